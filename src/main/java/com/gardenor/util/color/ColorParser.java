/*
 * Turns a hex color string, with or without a leading '#', into a packed ARGB int, adding full
 * alpha when only six digits are given.
 */
package com.gardenor.util.color;

import android.text.TextUtils;

public final class ColorParser {

    public static int parseColor(String colorString) {

        if (TextUtils.isEmpty(colorString)) {
            throwUnknownColor();
        }
        int index = colorString.charAt(0) == '#' ? 1 : 0;
        int length = colorString.charAt(0) == '#' ? colorString.length() - 1 : colorString.length();

        // Non-hex text throws NumberFormatException here, before any length check; "#ff0000"
        // parses to 0xff0000, then opaque alpha makes it 0xffff0000.
        long color = Long.parseLong(colorString.substring(index), 16);

        if (length == 6) {
            // 6 digits: no alpha given, make it opaque
            color |= 0xffffffffff000000L;
        } else if (length != 8) {
            throwUnknownColor();
        }

        return (int) color;
    }

    private static void throwUnknownColor() {
        throw new IllegalArgumentException("Unknown color");
    }
}
