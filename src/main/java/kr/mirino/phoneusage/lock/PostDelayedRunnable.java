/*
 * Runnable that keeps a SendPacketTask reference. Its run body is empty.
 */
package kr.mirino.phoneusage.lock;

 class PostDelayedRunnable implements Runnable {
    final SendPacketTask task;
    
    PostDelayedRunnable(SendPacketTask task)
    {
      this.task = task;
    }
    
    public void run() {}
  }
