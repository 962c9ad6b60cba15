package com.lenovo.tv.ui.start;

/**
 * Runs one of four static handlers chosen by index. target must have the class that its index
 * expects, or the cast throws ClassCastException.
 */
public final class IndexedRunnable implements Runnable {
  public final int index;
  public final Object target;

  public IndexedRunnable(Object target, int index) {
    this.index = index;
    this.target = target;
  }

  @Override public final void run() {
    switch (index) {
      case 0: {
        LauncherActivity$7.runLanLoginRetry((LauncherActivity$7) target);
        break;
      }
      case 1: {
        LauncherActivity$8.runDeviceListRetry((LauncherActivity$8) target);
        break;
      }
      case 2: {
        LoginNetworkStateListener.refreshDeviceListDelayed((LoginNetworkStateListener) target);
        break;
      }
      // Any index other than 0 to 2 lands here.
      default: {
        LoginLanIpAccessListener.retryLanLogin((LoginLanIpAccessListener) target);
        break;
      }
    }
  }
}
