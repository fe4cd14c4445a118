/*
 * Maps each image size to the suffix used in storage keys and JSON; IS_NO has an empty suffix.
 */
package vn.tordavio.wifimaps.attachment;

public enum ImageSize {
    IS_BIG,
    IS_MED,
    IS_SMALL,
    IS_NO;

    public String getSuffix() {
        switch (this) {
            case IS_MED: return "m";
            case IS_BIG: return "l";
            case IS_SMALL: return "s";
            default: return "";
        }
    }
}
