package com.google.android.gms.ads;

/**
 * Stand-in for Google Play Services' AdRequest, plain, for running the app under Robolectric.
 * It carries nothing: there is no ad network here.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Has no setters, unlike the real builder, which takes keywords.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
