// Stand-in for the mobile ads SDK's LoadAdError: the reason a load failed.
package com.google.android.gms.ads;

/**
 * No getCode() or getMessage() here, unlike the SDK's class.
 */
public class LoadAdError {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
