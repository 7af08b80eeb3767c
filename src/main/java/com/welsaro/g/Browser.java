package com.welsaro.g;

import java.awt.Desktop;
import java.net.URI;

/** Opens links in the system browser. */
public final class Browser {

    private Browser() {
    }

    /** Opens the URL with java.awt.Desktop, or with xdg-open where Desktop can't browse. */
    public static void openUrl(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Exception e) {
            // A headless AWT or a desktop without a browser handler lands here; xdg-open is tried next.
            Welsaro.LOGGER.debug("Desktop could not open {}: {}", url, e.toString());
        }
        try {
            // start() does not wait for xdg-open, so a failure after it launches is not reported;
            // only a failed launch is logged.
            new ProcessBuilder("xdg-open", url).start();
        } catch (Exception e) {
            Welsaro.LOGGER.warn("Could not open {} - no browser available ({})", url, e.toString());
        }
    }
}
