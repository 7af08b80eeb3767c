package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Notifications in the top right corner. Any thread may push; the render thread draws them. Each
 * notice slides in, stays for its time (counted from when it first shows) and slides out; at most
 * {@link #MAX_SHOWN} show at once and the rest wait their turn.
 */
public final class Notifications {

    private static final long DEFAULT_MS = 5_000L;
    private static final long SLIDE_MS = 250L;
    private static final int MAX_SHOWN = 5;
    private static final float WIDTH = 170.0F;
    private static final float MARGIN = 6.0F;
    private static final float PAD = 6.0F;
    private static final float HEAD = 16.0F;
    private static final int MAX_LINES = 3;

    /**
     * Copy-on-write lets any thread push while render iterates, and render may remove from the
     * list mid-loop because its iterator walks a snapshot.
     */
    private final List<Notice> notices = new CopyOnWriteArrayList<>();

    public void push(String title, String text) {
        push(title, text, Notice.Kind.INFO, DEFAULT_MS);
    }

    public void push(String title, String text, Notice.Kind kind) {
        push(title, text, kind, DEFAULT_MS);
    }

    public void push(String title, String text, long durationMs) {
        push(title, text, Notice.Kind.INFO, durationMs);
    }

    public void push(String title, String text, Notice.Kind kind, long durationMs) {
        notices.add(new Notice(title, text, kind, durationMs, null));
    }

    /** A message from a player, shown with their head. */
    public void push(String title, String text, UUID sender) {
        notices.add(new Notice(title, text, Notice.Kind.INFO, DEFAULT_MS, sender));
    }

    public boolean isEmpty() {
        return notices.isEmpty();
    }

    /** Draws the notices on a GUI-scaled screen of this width; called every frame. */
    public void render(int scaledWidth) {
        long now = System.currentTimeMillis();
        float y = MARGIN;
        int shown = 0;
        for (Notice notice : notices) {
            // Only the first MAX_SHOWN notices in push order are drawn; the rest keep shownAt at
            // 0, so their time has not started yet.
            if (shown++ >= MAX_SHOWN) {
                break;
            }
            if (notice.shownAt == 0L) {
                // The duration is counted from first draw, not from push, so a waiting notice
                // never expires unseen.
                notice.shownAt = now;
            }
            long age = now - notice.shownAt;
            if (age >= notice.durationMs) {
                notices.remove(notice);
                continue;
            }
            // 0 while off screen, 1 while fully in: rises on the way in, falls on the way out.
            float in = Math.min(1.0F, Math.min(age, notice.durationMs - age) / (float) SLIDE_MS);
            // At in 0 the left edge sits on the screen edge, fully off screen; at 1 it sits WIDTH
            // plus MARGIN (176) from the right.
            float height = draw(notice, scaledWidth - (MARGIN + WIDTH) * in, y);
            // The gap closes smoothly as a notice slides out, so the ones below move up.
            y += (height + MARGIN) * in;
        }
    }

    /** Draws one notice with its left edge at x and returns its height. */
    private static float draw(Notice notice, float x, float y) {
        ClientFont titleFont = Fonts.semibold(8.0F);
        ClientFont textFont = Fonts.regular(7.0F);
        // Text starts after the pad and the 3-pixel side bar, and after the head plus another pad
        // when there is a sender.
        float textX = x + PAD + 3.0F + (notice.sender != null ? HEAD + PAD : 0.0F);
        float textWidth = x + WIDTH - PAD - textX;
        List<String> lines = wrap(textFont, notice.text, textWidth);
        // Pad, title, a 2-pixel gap, one text height plus 1 per line, and pad.
        float height = PAD + titleFont.getHeight() + 2.0F + lines.size() * (textFont.getHeight() + 1.0F) + PAD;
        if (notice.sender != null) {
            // A notice with a head is at least 16 + 2 * 6 = 28 tall, even with little text.
            height = Math.max(height, HEAD + 2.0F * PAD);
        }
        Draw.drawRoundedRect(x, y, WIDTH, height, 5.0F, 0xE6141219);
        Draw.drawRoundedRect(x, y, 3.0F, height, 1.5F, notice.kind.getColor());
        if (notice.sender != null) {
            Draw.drawHead(notice.sender, x + PAD + 3.0F, y + PAD, HEAD);
        }
        titleFont.drawString(titleFont.trim(notice.title, textWidth), textX, y + PAD, -1);
        float lineY = y + PAD + titleFont.getHeight() + 2.0F;
        for (String line : lines) {
            textFont.drawString(line, textX, lineY, 0xFFB4B2C2);
            lineY += textFont.getHeight() + 1.0F;
        }
        return height;
    }

    /** Word-wraps text into at most MAX_LINES lines; the last one is cut with an ellipsis. */
    private static List<String> wrap(ClientFont font, String text, float width) {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            // A word wider than the line still goes onto an empty line by itself; the trim below
            // cuts it to width.
            if (font.getWidth(candidate) <= width || line.isEmpty()) {
                line = candidate;
            } else {
                lines.add(line);
                line = word;
            }
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        if (lines.size() > MAX_LINES) {
            List<String> kept = new ArrayList<>(lines.subList(0, MAX_LINES));
            // Past three lines, the fourth line is joined onto the third, and the trim below
            // shortens it to width.
            kept.set(MAX_LINES - 1, kept.get(MAX_LINES - 1) + " " + lines.get(MAX_LINES));
            lines = kept;
        }
        for (int i = 0; i < lines.size(); i++) {
            lines.set(i, font.trim(lines.get(i), width));
        }
        return lines;
    }
}
