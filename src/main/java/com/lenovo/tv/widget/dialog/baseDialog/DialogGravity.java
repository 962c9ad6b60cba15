/*
 * Maps three dialog alignment choices to Android Gravity flags, and getGravity returns the flag so
 * it can be applied to a view.
 */
package com.lenovo.tv.widget.dialog.baseDialog;

import android.view.Gravity;

public enum DialogGravity {

  /**
   * 设置视图居中的重力标志
   */
  CENTER(Gravity.CENTER),

  /**
   * 设置视图居右的重力标志
   */
  RIGHT(Gravity.RIGHT),

  /**
   * 设置视图居左的重力标志
   */
  LEFT(Gravity.LEFT);
  private final int gravity;

  DialogGravity(int gravity) {
    this.gravity = gravity;
  }

  public int getGravity() {
    return this.gravity;
  }

}
