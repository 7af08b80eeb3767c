package com.welsaro.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A snapshot of the sidebar objective for one frame: its title and its lines, highest score first.
 * Hidden entries are already left out by the caller.
 */
public final class SidebarSnapshot {

    /** The sidebar never shows more than 15 lines. */
    public static final int MAX_LINES = 15;

    private final String title;
    private final List<Line> lines;

    public SidebarSnapshot(String title, List<Line> lines) {
        // A null title becomes empty, so callers can measure and draw it without checks.
        this.title = title == null ? "" : title;
        // Lines come highest first, so keeping the first 15 keeps the highest scores.
        this.lines = Collections.unmodifiableList(new ArrayList<>(lines.subList(0, Math.min(MAX_LINES, lines.size()))));
    }

    public String getTitle() {
        return title;
    }

    public List<Line> getLines() {
        return lines;
    }

    /** One row: the (team-formatted) entry name and its score text. */
    public static final class Line {
        private final String name;
        private final String points;

        public Line(String name, String points) {
            // Null parts become empty strings, so joining "name: points" never yields "null".
            this.name = name == null ? "" : name;
            this.points = points == null ? "" : points;
        }

        public String getName() {
            return name;
        }

        public String getPoints() {
            return points;
        }
    }
}
