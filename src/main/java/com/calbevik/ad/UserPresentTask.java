/*
 * Runnable posted by ScreenStateReceiver after the screen is unlocked; it calls AdView.getAd to
 * load a new ad.
 */
package com.calbevik.ad;

/**
 * 画面ロック解除時にAdを再取得する
 *
 */
class UserPresentTask implements Runnable {
    final ScreenStateReceiver receiver;
    UserPresentTask(ScreenStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        this.receiver.adView.getAd();
    }
}
