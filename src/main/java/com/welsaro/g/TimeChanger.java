package com.welsaro.g;

/**
 * Sets the time of day just for you, like changing day to night. The real
 * world time is kept and only the point within the day is replaced.
 */
public class TimeChanger extends Module {

    private final ModeSetting time =
            register(new ModeSetting("Time", "Day", "Sunrise", "Day", "Noon", "Sunset", "Night", "Midnight", "Custom", "Fast Cycle"));
    /**
     * Half-hour steps from 0 to 23.5, so Custom gives ticks in steps of 500.
     */
    private final NumberSetting hour =
            register(new NumberSetting("Hour", 12.0, 0.0, 23.5, 0.5));
    /**
     * The period in seconds; the 2-second minimum keeps periodMs at 2000 or more, so the division
     * below never sees zero.
     */
    private final NumberSetting cycleSpeed =
            register(new NumberSetting("Cycle Speed", 10.0, 2.0, 60.0, 1.0));

    public TimeChanger() {
        super("Time Changer", "Sets the time of day just for you (day, night...)", Category.VISUAL);
        setIcon('\uea70');
        hour.visibleWhen(() -> time.is("Custom"));
        cycleSpeed.visibleWhen(() -> time.is("Fast Cycle"));
    }

    /**
     * The time of day to render at. We keep the real day count and only swap
     * in our chosen point in the day.
     */
    public long overrideTime(long real) {
        // floorDiv rounds negative times down too, so the day number stays correct before tick 0.
        long day = Math.floorDiv(real, 24000L);
        return day * 24000L + ticksOfDay();
    }

    /** Where in the 24000-tick day our chosen time sits. */
    private long ticksOfDay() {
        switch (time.get()) {
            case "Sunrise":
                // 800 ticks before tick 0, the 06:00 mark, so the sun is still rising.
                return 23200L;
            case "Noon":
                return 6000L;
            case "Sunset":
                return 12500L;
            case "Night":
                return 14500L;
            case "Midnight":
                return 18000L;
            case "Custom": {
                // hour -> a point in the day; tick 6000 is noon
                double t = hour.get();
                // Tick 0 is 06:00, so hour 0 gives floorMod(-6000) = 18000 and hour 23.5 gives
                // 17500.
                return Math.floorMod(Math.round((t - 6.0) * 1000.0), 24000L);
            }
            // Driven by the wall clock, not the game time, so only the day number of the real time
            // is kept.
            case "Fast Cycle": {
                // sweep the whole day, one full revolution every `cycleSpeed` seconds
                long periodMs = (long) (cycleSpeed.get() * 1000.0);
                // Fast Cycle always covers the whole day; with a 10 s period, each millisecond
                // moves the day on by 2.4 ticks.
                return (System.currentTimeMillis() * 24000L / periodMs) % 24000L;
            }
            case "Day":
            default:
                // Day, along with any value not listed above, uses tick 1000.
                return 1000L;
        }
    }
}
