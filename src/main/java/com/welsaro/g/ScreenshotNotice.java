package com.welsaro.g;

/**
 * Screenshot notice: shows a Welsaro notification in place of vanilla's "Saved screenshot as ..."
 * chat line.
 */
public final class ScreenshotNotice {

    private ScreenshotNotice() {
    }

    /** Called when a screenshot was written; either argument may be null. */
    public static void onSaved(String path, String fileName) {
        // The log prefers the full path, while the notice prefers the file name.
        Welsaro.LOGGER.info("Screenshot saved: {}", path != null ? path : fileName);
        // The file name is the short form; the full path is shown only when no name is known.
        String text = fileName != null ? fileName : path != null ? path : "in your screenshots folder";
        // Even with both arguments null a notice is pushed, using the folder text.
        Welsaro.INSTANCE.getNotificationManager().push("Screenshot saved", text, Notice.Kind.OK);
    }
}
