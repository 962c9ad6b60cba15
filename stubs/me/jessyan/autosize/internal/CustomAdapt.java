/*
 * Stand-in for AndroidAutoSize (me.jessyan.autosize, not served by any registry): an Activity or
 * Fragment implementing this is adapted to its own design size instead of the global one.
 */
package me.jessyan.autosize.internal;

public interface CustomAdapt {

    /** true: the design size is a width; false: a height. */
    boolean isBaseOnWidth();

    /** The design width (or height) in dp that the screen's width (or height) stands for. */
    float getSizeInDp();
}
