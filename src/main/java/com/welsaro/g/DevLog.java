package com.welsaro.g;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Logger;

/** Developer-facing logging. Everything goes to the log; staff also get a toast. */
public final class DevLog {

    private static final Logger LOGGER = Welsaro.LOGGER;
    /**
     * One timestamp per throttle key, kept for the life of the process.
     */
    private static final Map<String, Long> lastNotify = new ConcurrentHashMap<>();

    private DevLog() {
    }

    public static boolean isStaff() {
        // Returns false until the client is initialized and has a social manager, so logging early
        // in startup does not fail.
        if (!Welsaro.INSTANCE.isInitialized() || Welsaro.INSTANCE.getSocialManager() == null) {
            return false;
        }
        Role role = Welsaro.INSTANCE.getSocialManager().getSelfRole();
        // A missing role maps to "", which matches neither id.
        String id = role == null ? "" : role.getId();
        // Only the exact lowercase ids "owner" and "admin" count as staff.
        return "owner".equals(id) || "admin".equals(id);
    }

    /** Log-only, never a toast. */
    public static void log(String tag, String message) {
        // Uses Log4j placeholders, so tag and message are only formatted if info is enabled.
        LOGGER.info("[Welsaro/Debug/{}] {}", tag, message);
    }

    public static void log(String tag, String message, Throwable error) {
        // The throwable is passed as the last argument, so Log4j prints its stack trace; this
        // overload logs at warn rather than info.
        LOGGER.warn("[Welsaro/Debug/" + tag + "] " + message, error);
    }

    /** Logs, and for staff also raises a small toast so a developer notices it live. */
    public static void notify(String tag, String message) {
        log(tag, message);
        pushStaffToast(tag, message);
    }

    /**
     * Like {@link #notify}, but the staff toast is rate-limited per key so a
     * per-tick failure does not flood the notification stack every frame. The
     * log line is emitted every call regardless — only the visual is throttled.
     */
    public static void notifyThrottled(String key, String tag, String message, long cooldownMs) {
        log(tag, message);
        // Wall-clock time: if the clock steps back, now - last is negative and the key stays
        // throttled until time catches up.
        long now = System.currentTimeMillis();
        Long last = lastNotify.get(key);
        // Within the cooldown the message is only logged. The first call for a key is never
        // throttled.
        if (last != null && now - last < cooldownMs) {
            return;
        }
        // The timestamp is recorded even for non-staff, so the cooldown runs from the last
        // attempted toast.
        lastNotify.put(key, now);
        pushStaffToast(tag, message);
    }

    private static void pushStaffToast(String tag, String message) {
        if (!isStaff()) {
            return;
        }
        // Failures from the toast push are swallowed, so logging never throws into the caller.
        try {
            Welsaro.INSTANCE.getNotificationManager().push("Debug · " + tag, message,
                    Notice.Kind.INFO, 4_000L);
        } catch (RuntimeException ignored) {
        }
    }
}
