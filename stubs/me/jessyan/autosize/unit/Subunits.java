/*
 * Stand-in for AndroidAutoSize (me.jessyan.autosize, not served by any registry): the extra unit
 * (pt, in, mm) adapted besides dp and sp; NONE adapts none.
 */
package me.jessyan.autosize.unit;

public enum Subunits {
    NONE
}
