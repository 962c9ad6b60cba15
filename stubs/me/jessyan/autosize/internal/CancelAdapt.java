/*
 * Stand-in for AndroidAutoSize (me.jessyan.autosize, not served by any registry): an Activity or
 * Fragment implementing this is left out of the automatic adaptation.
 */
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
