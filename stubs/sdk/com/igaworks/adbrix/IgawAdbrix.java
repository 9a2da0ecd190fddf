// Stand-in for IGAWorks Adbrix (com.igaworks.adbrix.IgawAdbrix): only the member the app calls.
package com.igaworks.adbrix;

import android.util.Log;

public class IgawAdbrix {

    /** Records a retention event (to the log). */
    public static void retention(String activityName) {
        Log.d("IgawAdbrix", "retention " + activityName);
    }
}
