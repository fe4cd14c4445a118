/*
 * Looks up the drawable for a spot type by its ordinal.
 */
package vn.tordavio.wifimaps.review;

import vn.tordavio.wifimaps.R;

/**
 * Maps spot types to their icons.
 */
public class PointFormatter {
    /**
     * Indexed by SpotType ordinal, so the order must match the enum; an enum value without an icon
     * here throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] ICONS = {
            R.drawable.icon_spot_unknown,
            R.drawable.icon_spot_cafe,
            R.drawable.icon_spot_restaurant,
            R.drawable.icon_spot_hotel,
            R.drawable.icon_spot_shop,
            R.drawable.icon_spot_public,
            R.drawable.icon_spot_transport};

    public static int getIconResource(SpotType type) {
        return ICONS[type.ordinal()];
    }
}
