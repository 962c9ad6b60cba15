/*
 * Sorts device product names and hardware model strings into families and CPU architectures. Each
 * predicate calls equalsIgnoreCase on a constant with the argument, so a null argument returns
 * false and never throws. Matching is on the whole string only: MODEL_T1 is the one literal
 * "L-SSC201-00/41/42", so "L-SSC201-41" matches MODEL_T1_D and not MODEL_T1. Every model constant
 * lies in exactly one of isX86 (six models) and isArm64 (ten), and unknown strings lie in neither.
 * The family predicates overlap, so one model can satisfy several of them.
 */
package com.lenovo.tv.constant;

public class ProductModels {

    /**
     * Short product names, checked by the isProduct* methods; they are a separate namespace from
     * the MODEL_* strings below.
     */
    public static final String PRODUCT_T1 = "T1";
    public static final String PRODUCT_T2 = "T2";
    public static final String PRODUCT_T20 = "T20";
    public static final String PRODUCT_X1 = "X1";
    public static final String PRODUCT_A1 = "A1";
    public static final String PRODUCT_X20 = "X20";
    public static final String PRODUCT_A1_S = "A1S";

    public static final String MODEL_T1 = "L-SSC201-00/41/42";
    public static final String MODEL_T2 = "L-SSC202-00";
    public static final String MODEL_T20 = "L-SSC310-00";
    public static final String MODEL_X1 = "L-SSC501-00";
    public static final String MODEL_A1 = "L-SSC101";
    public static final String MODEL_A1_D = "L-SSC-101-31";
    public static final String MODEL_T1_SE = "L-SSC211-00/41/42";
    public static final String MODEL_X20 = "L-SSC253-00";
    public static final String MODEL_A1_S = "L-SSC103-00";
    public static final String MODEL_T2_PRO = "L-SSC252-00";
    public static final String MODEL_X100_PRO = "L-SSC502-00";
    public static final String MODEL_T2_S = "L-SSC203-00";
    public static final String MODEL_T1_D = "L-SSC201-41";
    public static final String MODEL_X1_S = "L-SSC502-01";
    public static final String MODEL_X100_PRO_RAID = "L-SSC502-09";

    public static final String MODEL_A1_2G = "L-SSC121";


    /**
     * MODEL_T2_PRO is counted here along with the X-series models.
     */
    public static boolean isX86(String model) {
        return MODEL_T2_PRO.equalsIgnoreCase(model)
                || MODEL_X1.equalsIgnoreCase(model)
                || MODEL_X20.equalsIgnoreCase(model)
                || MODEL_X1_S.equalsIgnoreCase(model)
                || MODEL_X100_PRO.equalsIgnoreCase(model)
                || MODEL_X100_PRO_RAID.equalsIgnoreCase(model);
    }

    /**
     * Covers every A1 and T1 variant, plus T2, T2_S and T20.
     */
    public static boolean isArm64(String model) {
        return MODEL_A1.equalsIgnoreCase(model)
                || MODEL_A1_D.equalsIgnoreCase(model)
                || MODEL_A1_2G.equalsIgnoreCase(model)
                || MODEL_A1_S.equalsIgnoreCase(model)
                || MODEL_T1.equalsIgnoreCase(model)
                || MODEL_T1_D.equalsIgnoreCase(model)
                || MODEL_T1_SE.equalsIgnoreCase(model)
                || MODEL_T2.equalsIgnoreCase(model)
                || MODEL_T2_S.equalsIgnoreCase(model)
                || MODEL_T20.equalsIgnoreCase(model);
    }

    /**
     * True for all four A1 models, including A1_2G and A1_S.
     */
    public static boolean isModelA1(String model) {
        return MODEL_A1.equalsIgnoreCase(model) || MODEL_A1_D.equalsIgnoreCase(model) || MODEL_A1_2G.equalsIgnoreCase(model) || MODEL_A1_S.equalsIgnoreCase(model);
    }

    public static boolean isModelA1_N(String model) {
        return MODEL_A1.equalsIgnoreCase(model);
    }

    public static boolean isModelA1_D(String model) {
        return MODEL_A1_D.equalsIgnoreCase(model);
    }
    /**
     * True only for A1 and A1_D, so both A1_2G and A1_S return false.
     */
    public static boolean isModelA1Without2G(String model) {
        return MODEL_A1.equalsIgnoreCase(model) || MODEL_A1_D.equalsIgnoreCase(model) ;
    }
    public static boolean isModelA1s(String model) {
        return MODEL_A1_S.equalsIgnoreCase(model);
    }

    public static boolean isModelT1(String model) {
        return MODEL_T1.equalsIgnoreCase(model) || MODEL_T1_D.equalsIgnoreCase(model);
    }

    public static boolean isModelT1_N(String model) {
        return MODEL_T1.equalsIgnoreCase(model);
    }

    public static boolean isModelT1_D(String model) {
        return MODEL_T1_D.equalsIgnoreCase(model);
    }

    /**
     * Groups the "D" variants across two families: T1_D and A1_D.
     */
    public static boolean isModel_D(String model) {
        return MODEL_T1_D.equalsIgnoreCase(model) || MODEL_A1_D.equalsIgnoreCase(model);
    }

    /**
     * Mixes architectures: T2_PRO is x86 while T2, T2_S and T20 are arm64, so a true result says
     * nothing about the CPU.
     */
    public static boolean isModelT2(String model) {
        return MODEL_T2.equalsIgnoreCase(model) || MODEL_T2_PRO.equalsIgnoreCase(model) || MODEL_T2_S.equalsIgnoreCase(model) || MODEL_T20.equalsIgnoreCase(model);
    }

    /**
     * Also true for MODEL_X20; isOnlyModelT2PRO is the exact check.
     */
    public static boolean isModelT2PRO(String model) {
        return MODEL_T2_PRO.equalsIgnoreCase(model) || MODEL_X20.equalsIgnoreCase(model);
    }

    public static boolean isOnlyModelT2PRO(String model) {
        return MODEL_T2_PRO.equalsIgnoreCase(model);
    }

    public static boolean isModelT2S(String model) {
        return MODEL_T2_S.equalsIgnoreCase(model);
    }

    public static boolean isModelT20(String model) {
        return MODEL_T20.equalsIgnoreCase(model);
    }

    /**
     * Despite its name, this also accepts T20; it is the arm64 subset of isModelT2.
     */
    public static boolean isModelT2_T2S(String model) {
        return MODEL_T2.equalsIgnoreCase(model)||MODEL_T20.equalsIgnoreCase(model)||MODEL_T2_S.equalsIgnoreCase(model);
    }

    /**
     * Covers X1, X1_S, X100_PRO and X100_PRO_RAID, but not X20.
     */
    public static boolean isModelX1(String model) {
        return MODEL_X1.equalsIgnoreCase(model) || MODEL_X100_PRO.equalsIgnoreCase(model)
                || MODEL_X100_PRO_RAID.equalsIgnoreCase(model)
                || MODEL_X1_S.equalsIgnoreCase(model);
    }

    public static boolean isModelX1S(String model) {
        return MODEL_X1_S.equalsIgnoreCase(model);
    }

    public static boolean isOnlyModelX1(String model) {
        return MODEL_X1.equalsIgnoreCase(model);
    }

    /**
     * Accepts the same six models as isX86.
     */
    public static boolean isModelX1_T2PRO(String model) {
        return MODEL_X1.equalsIgnoreCase(model) || MODEL_T2_PRO.equalsIgnoreCase(model) || MODEL_X20.equalsIgnoreCase(model)||MODEL_X1_S.equalsIgnoreCase(model) || MODEL_X100_PRO.equalsIgnoreCase(model)
                || MODEL_X100_PRO_RAID.equalsIgnoreCase(model);
    }

    public static boolean isModelX20(String model) {
        return MODEL_X20.equalsIgnoreCase(model);
    }

    /**
     * Also true for "A1S"; isProductA1_S checks that name alone.
     */
    public static boolean isProductA1(String product) {
        return PRODUCT_A1.equalsIgnoreCase(product) || PRODUCT_A1_S.equalsIgnoreCase(product);
    }

    public static boolean isProductA1_S(String product) {
        return PRODUCT_A1_S.equalsIgnoreCase(product);
    }

    public static boolean isProductT1(String product) {
        return PRODUCT_T1.equalsIgnoreCase(product);
    }

    public static boolean isProductT2(String product) {
        return PRODUCT_T2.equalsIgnoreCase(product);
    }

    public static boolean isProductT20(String product) {
        return PRODUCT_T20.equalsIgnoreCase(product);
    }

    public static boolean isProductX1(String product) {
        return PRODUCT_X1.equalsIgnoreCase(product);
    }

    public static boolean isProductX20(String product) {
        return PRODUCT_X20.equalsIgnoreCase(product);
    }
}
