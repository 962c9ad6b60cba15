package com.lenovo.tv.ui.start;

/**
 * Runs one of four static handlers chosen by kind. target must have the class that its kind
 * expects, or the cast throws ClassCastException.
 */
public final class IndexedRunnable implements Runnable {
  public final int kind;
  public final Object target;

  public IndexedRunnable(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override public final void run() {
    switch (kind) {
      case 0: {
        LauncherLanLoginRetry.runLanLoginRetry((LauncherLanLoginRetry) target);
        break;
      }
      case 1: {
        LauncherDeviceListRetry.runDeviceListRetry((LauncherDeviceListRetry) target);
        break;
      }
      case 2: {
        LoginNetworkStateListener.refreshDeviceListDelayed((LoginNetworkStateListener) target);
        break;
      }
      // Any kind other than 0 to 2 lands here.
      default: {
        LoginLanIpAccessListener.retryLanLogin((LoginLanIpAccessListener) target);
        break;
      }
    }
  }
}
