/*
 * Posted from InMobiAdListener so that loadNextAd(false) runs on the lock ad view's message queue.
 */
package kr.mirino.phoneusage.lock;

 class AdLoadFailureRunnable implements Runnable {
    final InMobiAdListener adListener;
    
    AdLoadFailureRunnable(InMobiAdListener adListener)
    {
      this.adListener = adListener;
    }
    
    public void run()
    {
      adListener.lockAdView.loadNextAd(false);
    }
  }
