package com.lenovo.lsf.lenovoid;

/** Where the calling app puts its third-party sign-in handler. */
public class ThirdLoginConfig {
    private static final ThirdLoginConfig INSTANCE = new ThirdLoginConfig();

    public OnThirdLoginListener onThirdLoginListener;

    public static ThirdLoginConfig getInstance() {
        return INSTANCE;
    }
}
