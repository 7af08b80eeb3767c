package com.welsaro.g;

/**
 * Section-sign formatting codes in text. A section sign followed by any character is one code of
 * length 2 and takes no width, so the badge codes of Badges are skipped like colour codes.
 */
public final class FormattingCodes {
    private static final String COLOR_CODES = "0123456789abcdef";
    /** The vanilla palette for codes 0..f. */
    private static final int[] COLORS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    private FormattingCodes() {
    }

    /** Length of the code at i (2), or 0 when none starts there; a trailing section sign is text. */
    public static int length(String text, int i) {
        // Example: in "§cRed", index 0 gives 2. A section sign at the last index gives 0, because
        // no code character follows it.
        return i + 1 < text.length() && text.charAt(i) == '\u00a7' ? 2 : 0;
    }

    /** 0xRRGGBB for a colour code, -2 for the reset code r, -1 for anything else. */
    public static int color(String text, int i) {
        if (length(text, i) == 0) {
            return -1;
        }
        // Codes are case-insensitive, so C and c give the same colour.
        char code = Character.toLowerCase(text.charAt(i + 1));
        if (code == 'r') {
            return -2;
        }
        int index = COLOR_CODES.indexOf(code);
        // Example: c is index 12 and gives 0xFF5555; k and other format codes give -1.
        return index < 0 ? -1 : COLORS[index];
    }
}
