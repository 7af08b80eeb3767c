/*
 * Keeps a list of waypoints that is read lazily from a JSON file under the game directory, written
 * back after each successful change, and drawn as labelled markers over the world view. The first
 * call to any edit method, getWaypoints or canEdit runs ensureLoaded; if the file exists but
 * cannot be read or fails validation, the module turns read-only so the stored file is left as it
 * was. Key presses are edge-detected each tick to add a waypoint at the player's block, remove the
 * nearest one or open the manager screen. A static reference to the enabled instance lets
 * tickActive and renderActive reach it from outside the event subscriptions.
 */
package com.welsaro.g;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Waypoints module; stores waypoints in welsaro/waypoints.json under the game directory and draws
 * them as screen markers.
 */
public final class Waypoints extends Module {
    /**
     * Pretty printing keeps the saved file readable by hand; the same instance both parses and
     * writes Store.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Logger LOGGER = Logger.getLogger("Welsaro/Waypoints");
    /**
     * Enforced in add, where going past it throws, and on load, where a longer list rejects the
     * whole file.
     */
    private static final int MAX_WAYPOINTS = 1024;

    /**
     * Set in onEnable and cleared on disable or shutdown only while it still points at this
     * instance, so the static hooks reach an enabled module or nothing.
     */
    private static Waypoints active;

    private final ButtonSetting manage = register(new ButtonSetting("Manage Waypoints", () -> "Open",
            () -> game().openScreen(new WaypointsScreen(this))));
    /**
     * A code of -1 means unbound; isDown treats it as never pressed.
     */
    private final KeySetting createKey = register(new KeySetting("Create Waypoint", -1));
    private final KeySetting removeKey = register(new KeySetting("Remove Nearest Waypoint", -1));
    private final KeySetting menuKey = register(new KeySetting("Open Waypoint Menu", -1));
    private final BooleanSetting showDistance = register(new BooleanSetting("Show Distance", true));
    private final BooleanSetting background = register(new BooleanSetting("Background", true));
    /**
     * Whatever alpha this holds, waypoints created with it are made fully opaque in add.
     */
    private final ColorSetting waypointColor = register(new ColorSetting("New Waypoint Colour", 0xFFB38CFF));

    private final List<Waypoint> waypoints = new ArrayList<>();
    /**
     * Set on the first ensureLoaded call and never reset, so the file is read at most once per
     * instance.
     */
    private boolean initialized;
    /**
     * False after a failed load; from then on every edit returns false or null and save writes
     * nothing, leaving the file on disk untouched.
     */
    private boolean writable;
    /**
     * Key states seen on the previous tick, used to turn a held key into a single press.
     */
    private boolean createHeld;
    private boolean removeHeld;
    private boolean menuHeld;
    /**
     * Message of the last load or save failure, cleared by a successful save; the screen shows it.
     */
    private String lastError;

    public Waypoints() {
        super("Waypoints", "Shows saved locations in the world",
                Category.SURVIVAL);
        setIcon('\uEAE8');
    }

    @Override
    public void onEnable() {
        // Loading here means the list is ready before the first tick or render.
        ensureLoaded();
        // Seeding the held flags with the current state stops a key already down at enable time
        // from counting as a fresh press.
        createHeld = isDown(createKey);
        removeHeld = isDown(removeKey);
        menuHeld = isDown(menuKey);
        active = this;
    }

    @Override
    public void onDisable() {
        // Only clears the static hook if it refers to this instance.
        if (active == this) active = null;
        createHeld = false;
        removeHeld = false;
    }

    @Override
    public void onShutdown() {
        if (active == this) active = null;
    }

    @Subscribe
    public void onClientTick(TickEvent event) {
        // Runtime errors are handed to DevLog.notifyThrottled instead of escaping the event
        // handler.
        try { tick(); }
        catch (RuntimeException e) { DevLog.notifyThrottled("wp-tick", "Waypoints", "tick error: " + e, 15_000); }
    }

    @Subscribe
    public void onRender2D(HudRenderEvent event) {
        try { renderMarkers(game().worldRenderView(event.getPartialTicks())); }
        catch (RuntimeException e) { DevLog.notifyThrottled("wp-render", "Waypoints", "marker render error: " + e, 15_000); }
    }

    /**
     * True when any listed module needs world-to-screen projection: this module, Breadcrumbs,
     * ProjectileTrail or Tracers when enabled, ItemMarkers when it says so, or Compass when
     * enabled and showing waypoints; false before a module manager exists.
     */
    public static boolean projectionNeeded() {
        ModuleManager mods = Welsaro.INSTANCE.getModuleManager();
        if (mods == null) return false;
        Waypoints self = mods.get(Waypoints.class);
        if (self != null && self.isEnabled()) return true;
        Breadcrumbs path = mods.get(Breadcrumbs.class);
        if (path != null && path.isEnabled()) return true;
        ProjectileTrail esp = mods.get(ProjectileTrail.class);
        if (esp != null && esp.isEnabled()) return true;
        Tracers tracers = mods.get(Tracers.class);
        if (tracers != null && tracers.isEnabled()) return true;
        ItemMarkers item = mods.get(ItemMarkers.class);
        if (item != null && item.needsProjection()) return true;
        Compass ee = mods.get(Compass.class);
        return ee != null && ee.isEnabled() && ee.showsWaypoints();
    }

    public static void tickActive() {
        // Lets code outside the event subscriptions drive the active instance; does nothing when
        // none is enabled.
        if (active != null && active.isEnabled()) active.tick();
    }

    public static void renderActive(float partialTick) {
        if (active != null && active.isEnabled()) active.renderMarkers(game().worldRenderView(partialTick));
    }

    private void tick() {
        boolean create = isDown(createKey);
        boolean remove = isDown(removeKey);
        boolean menu = isDown(menuKey);
        // A press is a key down now that was up last tick; a key held on ticks 1 to 3 gives one
        // press, on tick 1.
        boolean createPress = create && !createHeld;
        boolean removePress = remove && !removeHeld;
        boolean menuPress = menu && !menuHeld;
        // The held flags update before the early return below, so a press made in a menu or out of
        // a world is used up and does not fire later.
        createHeld = create;
        removeHeld = remove;
        menuHeld = menu;
        if (!game().inWorld() || game().isScreenOpen() || game().player() == null) return;
        // Actions only fire on the press, and only out of a screen so they never swallow typing;
        // the menu key takes precedence over the edit actions.
        if (menuPress) game().openScreen(new WaypointsScreen(this));
        else if (createPress) addHere("Waypoint " + (waypoints.size() + 1));
        else if (removePress) removeNearest();
    }

    private boolean isDown(KeySetting key) {
        int code = key.get();
        return code != -1 && game().isKeyDown(code);
    }

    /**
     * Puts the waypoint at the centre of the player's block horizontally and at its floor
     * vertically: a player at x = -3.2 gives floor -4 + 0.5 = -3.5. Returns null out of a world,
     * without a player or view, or when add refuses.
     */
    public Waypoint addHere(String name) {
        CameraView view = game().worldRenderView(0);
        PlayerSnapshot player = game().player();
        if (!game().inWorld() || player == null || view == null) return null;
        return add(name, view.worldKey(), view.dimensionKey(),
                Math.floor(player.x()) + 0.5, Math.floor(player.y()), Math.floor(player.z()) + 0.5, waypointColor.get());
    }

    /**
     * Returns null when read-only, throws IllegalStateException at the cap and
     * IllegalArgumentException for empty keys or non-finite coordinates; otherwise appends, saves
     * and returns the new waypoint with a random UUID as its id.
     */
    public Waypoint add(String name, String worldKey, String dimensionKey, double x, double y, double z, int color) {
        ensureLoaded();
        if (!writable) return null;
        if (waypoints.size() >= MAX_WAYPOINTS) throw new IllegalStateException("Too many waypoints");
        // The name is cleaned and the colour made opaque before validation, so valid can only fail
        // here on the keys or coordinates.
        Waypoint waypoint = new Waypoint(UUID.randomUUID().toString(), cleanName(name), worldKey, dimensionKey,
                x, y, z, color | 0xFF000000);
        if (!valid(waypoint)) throw new IllegalArgumentException("Invalid waypoint data");
        waypoints.add(waypoint);
        // The waypoint stays in memory even if this save fails; the failure only shows through
        // lastError.
        save();
        DevLog.log("Waypoints", "added '" + waypoint.name + "' at " + (int) x + "," + (int) y + "," + (int) z
                + " in " + dimensionKey + " (total " + waypoints.size() + ")");
        return waypoint;
    }

    /**
     * Removes the first entry with the given id and saves; returns false when read-only or when no
     * id matches.
     */
    public boolean remove(String id) {
        ensureLoaded();
        if (!writable) return false;
        for (int i = 0; i < waypoints.size(); i++) {
            if (!waypoints.get(i).id.equals(id)) continue;
            // The logged total is taken before the removal, hence size() - 1.
            DevLog.log("Waypoints", "removed '" + waypoints.get(i).name + "' (total " + (waypoints.size() - 1) + ")");
            waypoints.remove(i);
            save();
            return true;
        }
        return false;
    }

    /**
     * Hidden waypoints fail matches, so they are neither drawn nor chosen by removeNearest, but
     * they are still saved.
     */
    public boolean setVisible(String id, boolean visible) {
        ensureLoaded();
        if (!writable) return false;
        for (Waypoint waypoint : waypoints) {
            if (!waypoint.id.equals(id)) continue;
            waypoint.visible = visible;
            save();
            return true;
        }
        return false;
    }

    public boolean rename(String id, String newName) {
        ensureLoaded();
        if (!writable) return false;
        for (Waypoint waypoint : waypoints) {
            if (!waypoint.id.equals(id)) continue;
            // cleanName never returns an empty name, so blank input becomes "Waypoint".
            waypoint.name = cleanName(newName);
            save();
            DevLog.log("Waypoints", "renamed to '" + waypoint.name + "'");
            return true;
        }
        return false;
    }

    public boolean setCoordinates(String id, double x, double y, double z) {
        ensureLoaded();
        if (!writable) return false;
        // Non-finite values are refused so the saved file still passes valid on the next load.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) return false;
        for (Waypoint waypoint : waypoints) {
            if (!waypoint.id.equals(id)) continue;
            waypoint.x = x;
            waypoint.y = y;
            waypoint.z = z;
            save();
            DevLog.log("Waypoints", "moved '" + waypoint.name + "' to " + (int) x + "," + (int) y + "," + (int) z);
            return true;
        }
        return false;
    }

    public boolean setColor(String id, int color) {
        ensureLoaded();
        if (!writable) return false;
        for (Waypoint waypoint : waypoints) {
            if (!waypoint.id.equals(id)) continue;
            // Alpha is forced opaque, as in add.
            waypoint.color = color | 0xFF000000;
            save();
            return true;
        }
        return false;
    }

    public List<Waypoint> getWaypoints() {
        ensureLoaded();
        // A read-only copy, so callers can iterate it while the module's own list changes.
        return Collections.unmodifiableList(new ArrayList<>(waypoints));
    }

    public int defaultColor() {
        return waypointColor.get();
    }

    /**
     * Loads first, so the answer reflects whether the file could be read.
     */
    public boolean canEdit() {
        ensureLoaded();
        return writable;
    }

    public String getLastError() {
        return lastError;
    }

    /**
     * Picks the visible waypoint in the current world and dimension with the smallest squared
     * distance; the strict comparison keeps the earliest one on a tie, and squares keep the order
     * without a square root.
     */
    private void removeNearest() {
        CameraView view = game().worldRenderView(0);
        PlayerSnapshot player = game().player();
        if (view == null || player == null) return;
        Waypoint nearest = null;
        double best = Double.POSITIVE_INFINITY;
        for (Waypoint waypoint : waypoints) {
            if (!waypoint.matches(view)) continue;
            double distance = waypoint.distanceSquared(player.x(), player.y(), player.z());
            if (distance >= best) continue;
            best = distance;
            nearest = waypoint;
        }
        if (nearest != null) remove(nearest.id);
    }

    /**
     * Projects each matching waypoint one block above its stored y and skips it when projection
     * gives null; views narrower or shorter than 40 pixels draw nothing.
     */
    public void renderMarkers(CameraView view) {
        if (!isEnabled() || view == null || !game().inWorld() || game().isScreenOpen()) return;
        PlayerSnapshot player = game().player();
        if (player == null || view.width() < 40 || view.height() < 40) return;
        for (Waypoint waypoint : waypoints) {
            if (!waypoint.matches(view)) continue;
            CameraView.ScreenPoint point = view.project(waypoint.x, waypoint.y + 1.0, waypoint.z);
            if (point == null) continue;
            // Distance is rounded to whole metres: a squared distance of 30.25 gives 5.5, shown as
            // "6 m".
            long distance = Math.round(Math.sqrt(waypoint.distanceSquared(player.x(), player.y(), player.z())));
            drawMarker(view, point, waypoint.name, distance, waypoint.color);
        }
    }

    private void drawMarker(CameraView view, CameraView.ScreenPoint point, String name, long distance, int color) {
        // The anchor dot is pinned at least 3 px inside the view on each axis.
        int screenX = Math.max(3, Math.min(view.width() - 3, Math.round(point.x)));
        int screenY = Math.max(3, Math.min(view.height() - 3, Math.round(point.y)));
        int maxWidth = view.width() - 20;
        String title = fit(name, maxWidth);
        String distanceText = fit(distance + " m", maxWidth);
        boolean showDistance = this.showDistance.get();
        int contentWidth = GameText.getWidth(title);
        if (showDistance) contentWidth = Math.max(contentWidth, GameText.getWidth(distanceText));
        int width = contentWidth + 10;
        int height = showDistance ? 25 : 15;
        // The label is centred on the anchor and sits 8 px above it, then kept 4 px from every
        // edge; a 60 px label at screenX 10 would start at -20 and is moved to 4.
        int x = Math.max(4, Math.min(view.width() - width - 4, screenX - width / 2));
        int y = Math.max(4, Math.min(view.height() - height - 4, screenY - height - 8));
        if (background.get()) {
            // Dark rounded plate with a 2 px strip in the waypoint colour along its left edge.
            Draw.drawRoundedRect(x, y, width, height, 4, 0xBC171121);
            Draw.drawRoundedRect(x, y, 2, height, 1, color);
        }
        GameText.draw(title, x + (width - GameText.getWidth(title)) / 2, y + 4, color, true);
        if (showDistance) GameText.draw(distanceText, x + (width - GameText.getWidth(distanceText)) / 2, y + 14, 0xFFECE5F5, true);
        Draw.drawRoundedRect(screenX - 3, screenY - 3, 6, 6, 3, color);
        Draw.drawRoundedRect(screenX - 1, screenY - 1, 2, 2, 1, 0xFFFFFFFF);
    }

    /**
     * Drops one code point at a time until the rest plus "..." fits; if nothing fits, only "..."
     * is returned. Stepping by code points keeps surrogate pairs whole.
     */
    private static String fit(String text, int width) {
        if (GameText.getWidth(text) <= width) return text;
        String value = text;
        while (!value.isEmpty() && GameText.getWidth(value + "...") > width) {
            value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
        }
        return value + "...";
    }

    private Path file() {
        return game().gameDirectory().toPath().resolve("welsaro").resolve("waypoints.json");
    }

    /**
     * Runs once per instance and sets writable before reading, so a missing file gives an empty,
     * editable list. Any size, read, parse or validation error leaves the list empty and turns the
     * module read-only, so no later save can replace the file that failed to load.
     */
    private void ensureLoaded() {
        if (initialized) return;
        initialized = true;
        writable = true;
        Path path = file();
        if (!Files.exists(path)) return;
        try {
            // Files over 2 MiB (2 097 152 bytes) are refused before parsing.
            if (Files.size(path) > 2_097_152L) throw new IOException("Waypoint file is too large");
            Store store;
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                store = GSON.fromJson(reader, Store.class);
            }
            // Only version 1 is accepted; a missing list, or one longer than the cap, fails the
            // whole load.
            if (store == null || store.version != 1 || store.waypoints == null || store.waypoints.size() > MAX_WAYPOINTS) {
                throw new IOException("Invalid or unsupported waypoint file");
            }
            // Every entry must be valid and carry an id not seen before; one bad entry rejects the
            // file, so nothing is loaded in part.
            Set<String> ids = new HashSet<>();
            for (Waypoint waypoint : store.waypoints) {
                if (!valid(waypoint) || !ids.add(waypoint.id)) throw new IOException("Invalid waypoint entry");
            }
            waypoints.addAll(store.waypoints);
        } catch (IOException | JsonParseException e) {
            writable = false;
            fail("Could not load waypoints; the existing file was preserved", e);
        }
    }

    /**
     * Writes the whole list to a temp file in the target's directory and then moves it over the
     * target, atomically where the file system allows, so an interrupted write leaves the old file
     * whole. The finally block removes the temp file when the move did not happen.
     */
    private void save() {
        if (!writable) return;
        Path temp = null;
        try {
            Path target = file();
            Files.createDirectories(target.getParent());
            temp = Files.createTempFile(target.getParent(), "waypoints-", ".tmp");
            Store store = new Store();
            store.version = 1;
            // The live list is serialised as it is.
            store.waypoints = waypoints;
            try (Writer writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                GSON.toJson(store, writer);
            }
            try {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            }
            lastError = null;
        } catch (IOException e) {
            fail("Could not save waypoints", e);
        } finally {
            if (temp != null) {
                try { Files.deleteIfExists(temp); } catch (IOException ignored) { }
            }
        }
    }

    /**
     * Records the message for the screen and logs the cause at WARNING.
     */
    private void fail(String message, Exception e) {
        lastError = message;
        LOGGER.log(Level.WARNING, message, e);
    }

    /**
     * Keeps up to 64 characters, skipping control characters and the section sign, then trims;
     * null input, or input with nothing left, becomes "Waypoint". The 64 limit matches valid, so a
     * cleaned name passes its length check.
     */
    private static String cleanName(String value) {
        if (value == null) return "Waypoint";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length() && out.length() < 64; i++) {
            char c = value.charAt(i);
            if (!Character.isISOControl(c) && c != '\u00A7') out.append(c);
        }
        String clean = out.toString().trim();
        return clean.isEmpty() ? "Waypoint" : clean;
    }

    /**
     * Rules every stored waypoint must keep: non-empty id, a name of 1 to 64 characters, non-empty
     * world and dimension keys, and finite coordinates. Colour and visibility are not checked.
     */
    private static boolean valid(Waypoint w) {
        return w != null && w.id != null && !w.id.isEmpty() && w.name != null && !w.name.isEmpty()
                && w.name.length() <= 64 && w.worldKey != null && !w.worldKey.isEmpty()
                && w.dimensionKey != null && !w.dimensionKey.isEmpty()
                && Double.isFinite(w.x) && Double.isFinite(w.y) && Double.isFinite(w.z);
    }

    /**
     * Root shape of the JSON file: a format version and the waypoint list.
     */
    private static final class Store {
        public int version;
        public List<Waypoint> waypoints;
    }

    /**
     * Gson fills these private fields through the no-argument constructor, so visible keeps its
     * default of true when a file leaves it out; only the module changes the fields.
     */
    public static final class Waypoint {
        private String id;
        private String name;
        private String worldKey;
        private String dimensionKey;
        private double x;
        private double y;
        private double z;
        private int color;
        private boolean visible = true;

        private Waypoint() { }

        private Waypoint(String id, String name, String worldKey, String dimensionKey,
                double x, double y, double z, int color) {
            this.id = id;
            this.name = name;
            this.worldKey = worldKey;
            this.dimensionKey = dimensionKey;
            this.x = x;
            this.y = y;
            this.z = z;
            this.color = color;
        }

        /**
         * A waypoint takes part in drawing and nearest-removal only when visible and in the view's
         * world and dimension.
         */
        private boolean matches(CameraView view) {
            return visible && worldKey.equals(view.worldKey()) && dimensionKey.equals(view.dimensionKey());
        }

        private double distanceSquared(double px, double py, double pz) {
            double dx = x - px;
            double dy = y - py;
            double dz = z - pz;
            return dx * dx + dy * dy + dz * dz;
        }

        public String id() { return id; }
        public String name() { return name; }
        public String worldKey() { return worldKey; }
        public String dimensionKey() { return dimensionKey; }
        public double x() { return x; }
        public double y() { return y; }
        public double z() { return z; }
        public int color() { return color; }
        public boolean visible() { return visible; }
    }
}
