/*
 * Names the four kinds of dialog action that a caller can respond to.
 */
package com.lenovo.tv.widget.dialog.baseDialog;

public enum DialogAction {

  /**
   * 对话框的主要操作。.
   */
  POSITIVE,

  /**
   * 对话框的中性动作。.
   */
  NEUTRAL,

  /**
   * 对话框的负面操作。.
   */
  NEGATIVE,

  /**
   * 对话框的交互项。.
   */
  CONTENT
}
