/*
 * Writes one log line made of "analytics", the event and the value, separated by spaces, and does
 * nothing more.
 */
package kr.mirino.phoneusage.datastore.util;

import android.content.Context;

import kr.mirino.phoneusage.AppLog;

/**
 * Records an app event with its value (to the app log).
 */
public class Analytics {

    public static void send(Context context, String event, String value) {
        AppLog.log("analytics " + event + " " + value);
    }
}
