/*
 * Reads the stored charge-locker switch; the stored preference must be a Boolean, since the loaded
 * value is cast to one.
 */
package kr.mirino.phoneusage.lock;

import android.content.Context;

import kr.mirino.phoneusage.PrefUtil;

/**
 * Whether this app's charge lock may show: off once the user stopped it from the lock's menu.
 */
public class ChargeLockManager {

    public static boolean isShowMyLockScreen(Context context) {
        return (Boolean) PrefUtil.load(context, "pref_key_bool_use_charge_locker");
    }
}
