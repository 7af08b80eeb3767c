package com.welsaro.g;

import java.util.UUID;

/** One notification: what it says, its kind, how long it shows and, for messages, who sent it. */
public final class Notice {

    public enum Kind {
        /**
         * Colours are ARGB with full alpha.
         */
        INFO(0xFF7C5CFF),
        OK(0xFF3DDC84),
        ERROR(0xFFFF5C5C);

        private final int color;

        Kind(int color) {
            this.color = color;
        }

        /** Accent colour of the notice's side bar. */
        public int getColor() {
            return color;
        }
    }

    final String title;
    final String text;
    final Kind kind;
    final long durationMs;
    final UUID sender;
    /** When it was first drawn, or 0 before that; only the render thread touches it. */
    long shownAt;

    Notice(String title, String text, Kind kind, long durationMs, UUID sender) {
        // Null title, text or kind become empty strings and INFO, so drawing needs no null checks;
        // a null sender means no head is drawn.
        this.title = title == null ? "" : title;
        this.text = text == null ? "" : text;
        this.kind = kind == null ? Kind.INFO : kind;
        this.durationMs = durationMs;
        this.sender = sender;
    }
}
