/*
 * Runnable posted by ScreenStateReceiver when the screen turns off; it calls AdView.removeAdView
 * to remove the current ad web view.
 */
package com.calbevik.ad;

/**
 * 画面消灯時にAdを取り除く
 *
 */
class ScreenOffTask implements Runnable {
    final ScreenStateReceiver receiver;
    ScreenOffTask(ScreenStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        this.receiver.adView.removeAdView();
    }
}
