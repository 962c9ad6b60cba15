/*
 * Lists the file sort orders and converts between them and the integer codes 0 to 5. For the first
 * six constants these codes equal their ordinals.
 */
package com.lenovo.tv.model.deviceapi.bean;

public enum FileOrderType {
    NAME_ASC,
    NAME_DESC,

    TIME_ASC,
    TIME_DESC,

    SIZE_ASC,
    SIZE_DESC,

    CTTIME_DESC,
    CTTIME_ASC;

    /**
     * Only code 0, the code getTypeInter gives NAME_ASC, counts as name order; code 1 (NAME_DESC)
     * returns false, and the enum overload below likewise matches only NAME_ASC.
     */
    public static boolean isName(int orderType) {
        return orderType == 0;
    }

    public static boolean isName(FileOrderType orderType) {
        return orderType == NAME_ASC;
    }

    /**
     * Any code outside 0 to 5, including negatives, falls back to TIME_ASC, so this method never
     * returns CTTIME_DESC or CTTIME_ASC.
     */
    public static FileOrderType getType(int typeIndex) {
        if (typeIndex == 0) {
            return NAME_ASC;
        } else if (typeIndex == 1) {
            return NAME_DESC;
        } else if (typeIndex == 2) {
            return TIME_ASC;
        } else if (typeIndex == 3) {
            return TIME_DESC;
        } else if (typeIndex == 4) {
            return SIZE_ASC;
        } else if (typeIndex == 5) {
            return SIZE_DESC;
        } else {
            return TIME_ASC;
        }
    }

    /**
     * Both CTTIME constants and null map to 0, so getType(getTypeInter(CTTIME_DESC)) yields
     * NAME_ASC rather than the value passed in.
     */
    public static int getTypeInter(FileOrderType orderType) {
        if (orderType == NAME_ASC) {
            return 0;
        } else if (orderType == NAME_DESC) {
            return 1;
        } else if (orderType == TIME_ASC) {
            return 2;
        } else if (orderType == TIME_DESC) {
            return 3;
        } else if (orderType == SIZE_ASC) {
            return 4;
        } else if (orderType == SIZE_DESC) {
            return 5;
        } else {
            return 0;
        }
    }
}
