package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Your skin library plus everything you can do with it: the skins listed in a
 * <code>library.json</code> file next to their PNGs, applying one to your
 * Minecraft account through Mojang's API, and toggling Classic/Slim.
 *
 * <p>Each library entry stores an id, a display name, the PNG file name and the
 * variant.
 */
public final class SkinManager {
    private static final String SERVICES = "https://api.minecraftservices.com/minecraft/profile";

    /** One skin in your library - a public API type, so its members are the API. */
    public static final class Skin {
        private final String id, name;
        private String variant;
        private final java.io.File file;
        private final BufferedImage image;
        /** Lazily-uploaded texture. */
        private TextureHandle texture;

        public Skin(String id, String name, String variant, java.io.File file, BufferedImage image) {
            this.id = id;
            this.name = name;
            this.variant = variant;
            this.file = file;
            this.image = image;
        }

        public String getId() { return id; }
        public String getName() { return name; }
        public boolean isSlim() { return "slim".equals(variant); }
        public BufferedImage getImage() { return image; }
    }

    /** Disk and network work runs here, never on the calling thread. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Welsaro Skins");
        thread.setDaemon(true);
        return thread;
    });

    private final java.io.File directory;
    private volatile List<Skin> library = Collections.emptyList();
    private volatile Skin current;
    /** Set while an upload or reset is running. */
    private volatile boolean busy;
    private volatile String status;

    /**
     * The local skin set the moment we upload, so your own body shows the new
     * skin right away. Kept as an image; the texture is made lazily.
     */
    private volatile BufferedImage overrideImage;
    /** Slim (Alex) vs classic (Steve) for the override. */
    private volatile boolean overrideSlim;
    /** The account name the override is for; it is ignored for other accounts. */
    private volatile String overrideOwner;
    private TextureHandle overrideTexture;

    public SkinManager(java.io.File config) {
        // Override the library location with -Dvelora.skinLibrary=...; otherwise
        // it lives in the skins folder of the given directory.
        String override = System.getProperty("welsaro.skinLibrary");
        this.directory = (override != null && !override.isEmpty())
                ? new java.io.File(override) : new java.io.File(config, "skins");
    }

    public java.io.File getDirectory() { return directory; }

    public List<Skin> getLibrary() { return library; }

    public Skin getCurrent() { return current; }

    public boolean isBusy() { return busy; }

    /** A one-line status for the panel, or null when idle. */
    public String getStatus() { return status; }

    /** Rebuild the library from disk and fetch your current skin, off-thread. */
    public void refresh() {
        worker.execute(() -> {
            library = readLibrary();
            fetchCurrent();
        });
    }

    private java.io.File libraryFile() { return new java.io.File(directory, "library.json"); }

    private JsonObject readJson() {
        java.io.File file = libraryFile();
        if (file.isFile()) {
            try (java.io.Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                // Any parse failure or a non-object top level falls through to a fresh, empty
                // library object below.
                JsonElement parsed = new JsonParser().parse(reader);
                if (parsed.isJsonObject()) return parsed.getAsJsonObject();
            } catch (Exception e) {
                Welsaro.LOGGER.warn("Could not read skin library {}: {}", file, e.toString());
            }
        }
        JsonObject fresh = new JsonObject();
        fresh.add("skins", new JsonArray());
        return fresh;
    }

    /**
     * Rebuild the in-memory library from library.json, converting each listed skin's
     * PNG to the modern form. Bad entries are skipped (logged), so one corrupt file
     * can't drop the rest of the library.
     */
    private List<Skin> readLibrary() {
        List<Skin> result = new ArrayList<>();
        JsonObject json = readJson();
        // A library.json that parses but has no "skins" array yields an empty library instead of
        // an error.
        if (!json.has("skins") || !json.get("skins").isJsonArray()) return result;
        for (JsonElement entry : json.getAsJsonArray("skins")) {
            if (!entry.isJsonObject()) continue;
            JsonObject o = entry.getAsJsonObject();
            try {
                java.io.File file = new java.io.File(directory, o.get("file").getAsString());
                // The canonical path must sit strictly inside the library folder; appending the
                // separator also stops a sibling folder whose name merely starts with the same
                // text from matching.
                if (!file.getCanonicalPath().startsWith(directory.getCanonicalPath() + java.io.File.separator)) continue; // no ../ escapes
                BufferedImage image = ImageIO.read(file);
                // Entries whose file is missing, unreadable or not a skin-shaped image are skipped
                // here rather than failing the whole read.
                if (!SkinImages.isSkin(image)) continue;
                result.add(new Skin(o.get("id").getAsString(), o.get("name").getAsString(),
                        o.has("variant") ? o.get("variant").getAsString() : "classic",
                        file, SkinImages.toModern(image)));
            } catch (Exception e) {
                Welsaro.LOGGER.warn("Skipping skin library entry {}: {}", o, e.toString());
            }
        }
        return result;
    }

    /** Flip a skin between Classic and Slim and persist it. Runs off-thread. */
    public void setSlim(Skin skin, boolean slim) {
        // The in-memory variant changes at once so the panel updates before the disk write
        // finishes; the JSON is reread on the worker so other entries are kept as they are on
        // disk.
        skin.variant = slim ? "slim" : "classic";
        worker.execute(() -> {
            JsonObject json = readJson();
            // Assumes readJson always returns a "skins" array; a file whose entries are not
            // objects would throw here on the worker thread.
            for (JsonElement entry : json.getAsJsonArray("skins")) {
                JsonObject o = entry.getAsJsonObject();
                // Every entry with a matching id is updated, so duplicate ids all get the new
                // variant.
                if (o.has("id") && skin.id.equals(o.get("id").getAsString())) {
                    o.addProperty("variant", skin.variant);
                }
            }
            try {
                //noinspection ResultOfMethodCallIgnored
                directory.mkdirs();
                try (java.io.Writer writer = Files.newBufferedWriter(libraryFile().toPath(), StandardCharsets.UTF_8)) {
                    writer.write(json.toString());
                }
            } catch (IOException e) {
                Welsaro.LOGGER.warn("Could not save the skin library: {}", e.toString());
            }
        });
    }

    /** The skin's texture, uploaded on first use. */
    public TextureHandle texture(Skin skin) {
        if (skin.texture == null) {
            // Characters outside a-z, 0-9 and underscore become underscores, so "Demo-Blue"
            // becomes "_emo__lue"; distinct ids can map to the same texture name.
            skin.texture = Welsaro.platform().uploadTexture("skin/" + skin.id.replaceAll("[^a-z0-9_]", "_"),
                    SkinImages.opaqueBase(skin.image));
        }
        return skin.texture;
    }

    /**
     * Write two starter skins into the library if there isn't one yet, so a fresh
     * install has something to preview right away. {@code library.json} doubles as
     * the flag - once it exists (even empty), we never regenerate.
     */
    public void createDemoLibrary() {
        // The library file doubles as the already-created flag, so deleting the demo PNGs alone
        // does not bring them back.
        if (libraryFile().isFile()) return;
        try {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
            String[][] demos = {
                    { "demo-blue", "Blue Hoodie", "classic", "2AA9BE" },
                    { "demo-rose", "Rose", "slim", "E05A8A" } };
            JsonArray entries = new JsonArray();
            for (String[] demo : demos) {
                java.io.File png = new java.io.File(directory, demo[0] + ".png");
                // The hex column is parsed as an RGB colour, for example "2AA9BE" becomes
                // 0x2AA9BE.
                ImageIO.write(SkinImages.demo(Integer.parseInt(demo[3], 16)), "png", png);
                JsonObject entry = new JsonObject();
                entry.addProperty("id", demo[0]);
                entry.addProperty("name", demo[1]);
                entry.addProperty("file", demo[0] + ".png");
                entry.addProperty("variant", demo[2]);
                entries.add(entry);
            }
            JsonObject lib = new JsonObject();
            lib.add("skins", entries);
            try (java.io.Writer writer = Files.newBufferedWriter(libraryFile().toPath(), StandardCharsets.UTF_8)) {
                writer.write(lib.toString());
            }
        } catch (IOException e) {
            Welsaro.LOGGER.warn("Could not create the demo skin library: {}", e.toString());
        }
        // Refresh runs even when writing failed, so the library is rebuilt from whatever reached
        // the disk.
        refresh();
    }

    // ---------------------------------------------------------------- apply a skin

    private static String sessionName() {
        SessionInfo session = Welsaro.platform().session();
        return session == null ? null : session.getName();
    }

    private String token() {
        SessionInfo session = Welsaro.platform().session();
        return session == null ? null : session.getAccessToken();
    }

    private void fetchCurrent() {
        String token = token();
        if (token == null || token.isEmpty()) return;
        try {
            Http.Response response = Http.getJson(SERVICES, token);
            if (!response.ok()) {
                // Only a 401 leaves a status message; any other failure clears it.
                status = response.status == 401 ? "Skin changes need a Microsoft account." : null;
                return;
            }
            // Cleared before the loop so an account with no active, valid skin ends with no
            // current skin.
            current = null;
            if (response.body.has("skins")) {
                for (JsonElement element : response.body.getAsJsonArray("skins")) {
                    JsonObject skin = element.getAsJsonObject();
                    if (!"ACTIVE".equals(skin.get("state").getAsString())) continue;
                    // Skin URLs may come back as plain http; they are upgraded to https before
                    // download.
                    byte[] png = Http.getBytes(skin.get("url").getAsString().replaceFirst("^http:", "https:"));
                    BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
                    if (SkinImages.isSkin(image)) {
                        // The variant is lowercased so isSlim's comparison with "slim" matches
                        // whatever case the service returns.
                        String variant = skin.has("variant") ? skin.get("variant").getAsString().toLowerCase() : "classic";
                        current = new Skin("current", "Current skin", variant, null, SkinImages.toModern(image));
                    }
                }
            }
        } catch (Exception e) {
            Welsaro.LOGGER.warn("Could not load the current skin: {}", e.toString());
        }
    }

    /** Apply one of the library skins to your account. Runs off-thread. */
    public void apply(Skin skin) {
        // Checked before the token so a second click during an upload does nothing, not even an
        // error notice.
        if (busy) return;
        String token = token();
        if (token == null || token.isEmpty()) {
            notify("Sign in with a Microsoft account to change your skin.", Notice.Kind.ERROR);
            return;
        }
        // Set on the calling thread before queueing, so a repeat call made before the worker
        // starts is already refused.
        busy = true;
        status = "Uploading " + skin.name + "...";
        worker.execute(() -> {
            try {
                // The synthetic "current" skin has no file, so applying it fails with "missing
                // file" instead of uploading.
                byte[] png = skin.file != null ? Files.readAllBytes(skin.file.toPath()) : null;
                if (png == null) throw new IOException("missing file");
                Map<String, String> fields = new HashMap<>();
                fields.put("variant", skin.isSlim() ? "slim" : "classic");
                Http.Response response = Http.postMultipart(SERVICES + "/skins", token, fields,
                        "file", "skin.png", "image/png", png);
                if (!response.ok()) throw new IOException(describe(response));
                // The current skin is set locally from the upload rather than refetched, saving a
                // round trip.
                current = new Skin("current", "Current skin", skin.variant, null, skin.image);
                // Show the new skin on your own body right away.
                setLocalOverride(skin.image, skin.isSlim());
                status = null;
                notify(skin.name + " is now your skin.", Notice.Kind.OK);
            } catch (Exception e) {
                status = e.getMessage();
                notify(e.getMessage(), Notice.Kind.ERROR);
            } finally {
                // Cleared in finally so a failed upload never leaves the manager stuck as busy.
                busy = false;
            }
        });
    }

    /** Throw away the custom skin and go back to the default one. */
    public void reset() {
        String token = token();
        // Unlike apply, a missing token or a running job makes reset return silently.
        if (busy || token == null || token.isEmpty()) return;
        busy = true;
        worker.execute(() -> {
            try {
                Http.Response response = Http.delete(SERVICES + "/skins/active", token);
                if (!response.ok()) throw new IOException(describe(response));
                current = null;
                clearLocalOverride();
                notify("You now have the default skin. Rejoin to see it in game.", Notice.Kind.OK);
            } catch (Exception e) {
                notify(e.getMessage(), Notice.Kind.ERROR);
            } finally {
                busy = false;
            }
        });
    }

    private static String describe(Http.Response response) {
        switch (response.status) {
            case 401: return "Skin changes need a Microsoft account (your session may have expired).";
            case 429: return "Too many skin changes - wait a minute and try again.";
            default: {
                // The error body is read only for codes other than 401 and 429, which get fixed
                // wording.
                String message = response.body.has("errorMessage") ? response.body.get("errorMessage").getAsString()
                        : "HTTP " + response.status;
                return "Mojang refused the skin change: " + message;
            }
        }
    }

    private static void notify(String message, Notice.Kind kind) {
        // Notifications are always pushed on the main thread because both apply and reset call
        // this from the worker.
        Welsaro.platform().runOnMainThread(
                () -> Welsaro.INSTANCE.getNotificationManager().push("Skins", message, kind));
    }

    // ------------------------------------------------------------ local override

    /** Replace the override with a copy of the given image, freeing the old texture. */
    private void setLocalOverride(BufferedImage modern, boolean slim) {
        // Keep our own copy; the texture is made lazily by getLocalOverride.
        BufferedImage copy = new BufferedImage(modern.getWidth(), modern.getHeight(), BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = copy.createGraphics();
        g.drawImage(modern, 0, 0, null);
        g.dispose();
        // Texture deletion and the field swap happen on the main thread, where getLocalOverride
        // uploads, so the old texture is freed before it is replaced.
        Welsaro.platform().runOnMainThread(() -> {
            if (overrideTexture != null) {
                Welsaro.platform().deleteTexture(overrideTexture);
                overrideTexture = null;
            }
            overrideImage = copy;
            overrideSlim = slim;
            // The owner is captured when the swap runs, so switching accounts later hides the
            // override without clearing it.
            overrideOwner = sessionName();
        });
    }

    /**
     * The texture for your own body after a skin change, or {@code null} if there
     * is none or it belongs to another account. Uploaded lazily.
     */
    public TextureHandle getLocalOverride() {
        if (overrideImage == null) return null;
        String owner = overrideOwner;
        // A null owner, as when no session existed at upload time, never matches, so the override
        // stays hidden.
        if (owner == null || !owner.equals(sessionName())) return null;
        if (overrideTexture == null) {
            overrideTexture = Welsaro.platform().uploadTexture("skin/self",
                    SkinImages.opaqueBase(overrideImage));
        }
        return overrideTexture;
    }

    public boolean isLocalOverrideSlim() { return overrideSlim; }

    /** Drop the override and free its texture. */
    public void clearLocalOverride() {
        Welsaro.platform().runOnMainThread(() -> {
            if (overrideTexture != null) Welsaro.platform().deleteTexture(overrideTexture);
            overrideTexture = null;
            overrideImage = null;
        });
    }
}
