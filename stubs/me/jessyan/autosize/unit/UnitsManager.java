/*
 * Stand-in for AndroidAutoSize (me.jessyan.autosize, not served by any registry): which units the
 * density adaptation changes (dp, sp, a subunit).
 */
package me.jessyan.autosize.unit;

public class UnitsManager {

    private boolean mSupportDP = true;
    private boolean mSupportSP = true;

    public UnitsManager setSupportDP(boolean supportDP) {
        mSupportDP = supportDP;
        return this;
    }

    public UnitsManager setSupportSP(boolean supportSP) {
        mSupportSP = supportSP;
        return this;
    }

    /** Only {@link Subunits#NONE} exists here: no subunit is adapted. */
    public UnitsManager setSupportSubunits(Subunits supportSubunits) {
        return this;
    }

    public boolean isSupportDP() {
        return mSupportDP;
    }

    public boolean isSupportSP() {
        return mSupportSP;
    }
}
