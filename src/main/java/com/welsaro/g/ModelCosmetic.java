/*
 * Loads a cosmetic's OBJ model, its material library and its textures on a background task the
 * first time it renders, then draws it every frame as quads attached to the head or body bone. The
 * background task parses the model, builds parts with config-driven pivots, parents and
 * animations, and decodes each texture image. It then hands finish to runOnMainThread, which
 * uploads the textures and publishes the parts. The volatile state field is the handoff: render
 * draws only in READY, and a FAILED load stays idle until retryIfFailed resets it.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Model cosmetic whose model, material library and texture files are fetched from the configured URL.
 */
public class ModelCosmetic extends Cosmetic {
    /**
     * Added after Y is negated in toModel, so an OBJ point at y=0 lands at model y 1.5 and higher
     * OBJ points move toward 0.
     */
    private static final float NECK = 1.5F;

    private final String modelUrl;
    private final JsonObject config;
    private final PoseTarget.Bone anchor;
    /**
     * Stored in pixels; render divides it by 16 and negates X and Y to match the flip in toModel.
     */
    private final float[] offset;
    /**
     * Pixels the model is moved down in render, applied only while the wearer has a helmet on.
     */
    private final float helmetOffset;
    private final int previewColor;

    private enum State { IDLE, LOADING, READY, FAILED }
    /**
     * Written by the background task and by finish, and read by render, so it is volatile.
     */
    private volatile State state = State.IDLE;

    /**
     * Stays null until finish assigns it, which happens before state becomes READY.
     */
    private List<Part> parts;
    /**
     * Keyed by texture file name; these handles are owned here and released by dispose.
     */
    private final Map<String, TextureHandle> textures = new HashMap<>();

    /**
     * Pivot is in model units; parent is resolved by name only after every part is built.
     */
    private static final class Part {
        String name;
        Part parent;
        String parentName;
        float[] pivot;
        final List<Animation> animations = new ArrayList<>();
        final List<Face> faces = new ArrayList<>();
    }

    /**
     * Positions hold four vertices as x,y,z triples; colors are unlit vertex colors, shaded has
     * baked directional brightness, and loaded is filled in by finish.
     */
    private static final class Face {
        float[] positions;
        float[] uvs;
        int[] colors;
        int[] shaded;
        String texture;
        TextureHandle loaded;
        boolean glow;
    }

    /**
     * Type "spin" rotates steadily, "bob" translates, and any other type swings with a sine.
     */
    private static final class Animation {
        String type;
        float[] axis;
        float angle;
        float amplitude;
        float speed;
        float phase;
        float airAmplitude;
        float airSpeed;
    }

    public ModelCosmetic(String id, String name, CosmeticSlot category, String modelUrl, JsonObject config) {
        super(id, name, category);
        this.modelUrl = BuildConfig.resolve(modelUrl);
        this.config = config;
        // Defaults to the body bone for WINGS and the head bone for everything else; any config
        // value except "body" picks the head.
        this.anchor = "body".equalsIgnoreCase(string(config, "anchor",
                category == CosmeticSlot.WINGS ? "body" : "head")) ? PoseTarget.Bone.BODY : PoseTarget.Bone.HEAD;
        this.offset = vector(config.get("offset"), new float[3]);
        this.helmetOffset = number(config, "helmetOffset", 0);
        // A missing, malformed or non-"#" value falls back to the default opaque color.
        this.previewColor = color(string(config, "previewColor", null), 0xFF7C5CFF);
    }

    /** True when both cosmetics load the same model with the same settings and name. */
    public boolean sameSource(ModelCosmetic other) {
        return modelUrl.equals(other.modelUrl) && config.equals(other.config) && getName().equals(other.getName());
    }

    @Override
    public int getPreviewColor() {
        return previewColor;
    }

    @Override
    public void render(PoseTarget scene, RenderContext snapshot) {
        // The first render starts the load; while LOADING or FAILED nothing is drawn.
        if (state == State.IDLE) startLoading();
        if (state != State.READY) return;

        scene.attach(anchor);
        scene.translate(-offset[0] / 16f, -offset[1] / 16f, offset[2] / 16f);
        if (snapshot.wearingHelmet && helmetOffset != 0) scene.translate(0, -helmetOffset / 16f, 0);

        // When the game supplies lighting the plain colors are used; otherwise the baked shading
        // stands in for it.
        boolean shaded = scene.litByGame();
        // Texture binding and glow are tracked so they change only when a face differs, and both
        // are reset after the loop.
        TextureHandle bound = null;
        boolean glow = false;
        for (Part part : parts) {
            // Push and pop keep each part's animation transforms from leaking into the next part.
            scene.push();
            animate(scene, part, snapshot, 0);
            for (Face face : part.faces) {
                TextureHandle texture = face.loaded;
                if (texture != bound) {
                    scene.texture(texture);
                    bound = texture;
                }
                if (face.glow != glow) {
                    scene.setGlow(face.glow);
                    glow = face.glow;
                }
                int[] colors = shaded ? face.colors : face.shaded;
                // Faces without a texture are drawn as a flat colored quad from the four
                // positions.
                if (texture == null) {
                    float[] p = face.positions;
                    scene.quad(p[0], p[1], p[2], colors[0],
                            p[3], p[4], p[5], colors[1],
                            p[6], p[7], p[8], colors[2],
                            p[9], p[10], p[11], colors[3]);
                } else {
                    scene.texturedQuad(face.positions, face.uvs, colors);
                }
            }
            scene.pop();
        }
        if (glow) scene.setGlow(false);
        if (bound != null) scene.texture(null);
    }

    /**
     * Ancestors are applied first so a parent's motion carries its children along. The depth cap
     * of 8 stops a parent cycle from recursing forever. Each rotation is wrapped in translations
     * to and from the pivot so the part turns around it.
     */
    private static void animate(PoseTarget scene, Part part, RenderContext snapshot, int depth) {
        if (part.parent != null && depth < 8) animate(scene, part.parent, snapshot, depth + 1);
        if (part.animations.isEmpty()) return;
        scene.translate(part.pivot[0], part.pivot[1], part.pivot[2]);
        for (Animation animation : part.animations) apply(scene, animation, snapshot);
        scene.translate(-part.pivot[0], -part.pivot[1], -part.pivot[2]);
    }

    /**
     * For a swing with angle 10, amplitude 20, speed 0.1, phase 0 at ageInTicks 15.7, sin(1.57) is
     * about 1, giving an angle of about 30. A bob amplitude is in pixels, so it is divided by 16.
     */
    private static void apply(PoseTarget scene, Animation animation, RenderContext snapshot) {
        float time = snapshot.ageInTicks;
        boolean airborne = !snapshot.onGround;
        float[] axis = animation.axis;
        switch (animation.type) {
            case "spin":
                scene.rotate(animation.angle + time * animation.speed, axis[0], axis[1], axis[2]);
                break;
            case "bob": {
                float offset = (float) Math.sin(time * animation.speed + animation.phase) * animation.amplitude / 16f;
                scene.translate(axis[0] * offset, axis[1] * offset, axis[2] * offset);
                break;
            }
            default: {
                // Air values replace ground values only when airborne and set to a nonzero value.
                float speed = airborne && animation.airSpeed != 0 ? animation.airSpeed : animation.speed;
                float amplitude = airborne && animation.airAmplitude != 0 ? animation.airAmplitude : animation.amplitude;
                float angle = animation.angle + (float) Math.sin(time * speed + animation.phase) * amplitude;
                scene.rotate(angle, axis[0], axis[1], axis[2]);
                break;
            }
        }
    }

    private void startLoading() {
        // Set before the task is queued so later renders do not start a second load.
        state = State.LOADING;
        Assets.background(() -> {
            try {
                ObjModel model = ObjModel.parse(text(Assets.fetch(modelUrl)));
                if (model.materialLibrary != null) {
                    // If the sibling URL cannot be resolved, materials are skipped and the faces
                    // keep their default colors.
                    String mtlUrl = Assets.sibling(modelUrl, model.materialLibrary);
                    if (mtlUrl != null) model.parseMaterials(text(Assets.fetch(mtlUrl)));
                }
                List<Part> built = build(model);
                Map<String, BufferedImage> decoded = new LinkedHashMap<>();
                for (Part part : built) for (Face face : part.faces) {
                    // Each texture name is decoded once; the insertion order of the LinkedHashMap
                    // fixes the upload index in finish.
                    if (face.texture == null || decoded.containsKey(face.texture)) continue;
                    String textureUrl = Assets.sibling(modelUrl, face.texture);
                    BufferedImage image = textureUrl == null ? null
                            : ImageIO.read(new ByteArrayInputStream(Assets.fetch(textureUrl)));
                    // An unresolvable or unreadable texture aborts the whole load and leads to
                    // FAILED.
                    if (image == null) throw new IllegalArgumentException("Can't read texture " + face.texture);
                    decoded.put(face.texture, image);
                }
                Welsaro.platform().runOnMainThread(() -> finish(built, decoded));
            } catch (Exception exception) {
                Welsaro.LOGGER.warn("Could not load cosmetic {} from {}: {}", getId(), modelUrl, exception.toString());
                state = State.FAILED;
            }
        });
    }

    private void finish(List<Part> built, Map<String, BufferedImage> decoded) {
        // Releases textures from any earlier load before new ones are uploaded.
        dispose();
        // An id such as "Cool Hat!" becomes the prefix "model/cool_hat_/", and the textures are
        // then named 0, 1 and so on.
        String prefix = "model/" + getId().toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_]", "_") + "/";
        int index = 0;
        for (Map.Entry<String, BufferedImage> entry : decoded.entrySet()) {
            textures.put(entry.getKey(), Welsaro.platform().uploadTexture(prefix + index++, entry.getValue()));
        }
        for (Part part : built) for (Face face : part.faces) {
            face.loaded = face.texture == null ? null : textures.get(face.texture);
        }
        // Parts are set before READY so render never sees READY with null parts.
        parts = built;
        state = State.READY;
    }

    public void dispose() {
        for (TextureHandle texture : textures.values()) Welsaro.platform().deleteTexture(texture);
        textures.clear();
    }

    /** Lets a failed load be attempted again on the next render. */
    public void retryIfFailed() {
        if (state == State.FAILED) state = State.IDLE;
    }

    private List<Part> build(ObjModel model) {
        float scale = unitScale(model);
        JsonObject partSpecs = config.has("parts") && config.get("parts").isJsonObject()
                ? config.getAsJsonObject("parts") : new JsonObject();
        String baseTexture = string(config, "texture", null);
        List<Part> built = new ArrayList<>();
        for (Map.Entry<String, List<ObjModel.Face>> entry : model.parts.entrySet()) {
            Part part = new Part();
            part.name = entry.getKey();
            JsonObject spec = partSpecs.has(entry.getKey()) && partSpecs.get(entry.getKey()).isJsonObject()
                    ? partSpecs.getAsJsonObject(entry.getKey()) : new JsonObject();
            part.parentName = string(spec, "parent", null);
            // The pivot is given in pixels and goes through the same flip and neck offset as the
            // vertices.
            part.pivot = toModel(vector(spec.get("pivot"), new float[3]), 0.0625f);
            if (spec.has("animations") && spec.get("animations").isJsonArray()) {
                for (JsonElement element : spec.getAsJsonArray("animations")) {
                    if (element.isJsonObject()) part.animations.add(animation(element.getAsJsonObject()));
                }
            }
            for (ObjModel.Face source : entry.getValue()) {
                ObjModel.Material material = source.material == null ? null : model.materials.get(source.material);
                Face face = new Face();
                face.positions = new float[12];
                for (int i = 0; i < 4; i++) {
                    float[] point = toModel(new float[]{source.positions[i * 3], source.positions[i * 3 + 1], source.positions[i * 3 + 2]}, scale);
                    System.arraycopy(point, 0, face.positions, i * 3, 3);
                }
                // A material's own texture wins over the config texture, and a face becomes
                // textured only if its source also has UVs.
                String texture = material != null && material.texture != null ? material.texture : baseTexture;
                if (texture != null && source.uvs != null) {
                    face.texture = texture;
                    face.uvs = source.uvs;
                }
                // Glow is chosen by a material name that starts with "glow", in any case.
                face.glow = source.material != null && source.material.toLowerCase(Locale.ROOT).startsWith("glow");
                // A tint of -1 is opaque white, which leaves the other color unchanged in
                // multiply.
                int tint = material == null ? -1 : material.color;
                face.colors = new int[4];
                for (int i = 0; i < 4; i++) face.colors[i] = multiply(source.colors == null ? -1 : source.colors[i], tint);
                // Glowing faces keep full brightness.
                float brightness = face.glow ? 1f : shade(source.positions);
                face.shaded = new int[4];
                for (int i = 0; i < 4; i++) face.shaded[i] = scale(face.colors[i], brightness);
                part.faces.add(face);
            }
            built.add(part);
        }
        // An unknown parent name leaves the parent null; if several parts share the name, the last
        // match wins, and a part never becomes its own parent.
        for (Part part : built) if (part.parentName != null) {
            for (Part candidate : built) if (candidate != part && candidate.name.equals(part.parentName)) part.parent = candidate;
        }
        return built;
    }

    /**
     * Explicit "pixel" or "block" units win. Otherwise a model whose largest bounding-box side is
     * over 4, for example 12, is treated as pixels (scale 0.0625), and one of 2 is treated as
     * blocks.
     */
    private float unitScale(ObjModel model) {
        String units = string(config, "units", "auto").toLowerCase(Locale.ROOT);
        if (units.startsWith("pixel")) return 0.0625f;
        if (units.startsWith("block")) return 1f;
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (List<ObjModel.Face> faces : model.parts.values()) for (ObjModel.Face face : faces) {
            for (int i = 0; i < 12; i++) {
                min[i % 3] = Math.min(min[i % 3], face.positions[i]);
                max[i % 3] = Math.max(max[i % 3], face.positions[i]);
            }
        }
        // With no faces the bounds never move, the extent comes out negative, and blocks are
        // assumed.
        float extent = Math.max(max[0] - min[0], Math.max(max[1] - min[1], max[2] - min[2]));
        return extent > 4f ? 0.0625f : 1f;
    }

    /**
     * For example, OBJ (2, 8, 0) at pixel scale becomes (-0.125, 1.0, 0).
     */
    private static float[] toModel(float[] obj, float scale) {
        return new float[]{-obj[0] * scale, NECK - obj[1] * scale, obj[2] * scale};
    }

    private static Animation animation(JsonObject spec) {
        Animation animation = new Animation();
        animation.type = string(spec, "type", "swing").toLowerCase(Locale.ROOT);
        float[] axis = vector(spec.get("axis"), new float[]{0, 1, 0});
        // X and Y are negated to match the vertex flip, so rotations turn the same way as in the
        // source model.
        animation.axis = new float[]{-axis[0], -axis[1], axis[2]};
        animation.angle = number(spec, "angle", 0);
        animation.amplitude = number(spec, "amplitude", 0);
        animation.speed = number(spec, "speed", 0);
        animation.phase = number(spec, "phase", 0);
        animation.airAmplitude = number(spec, "airAmplitude", 0);
        animation.airSpeed = number(spec, "airSpeed", 0);
        return animation;
    }

    /**
     * The normal comes from the cross product of the first two edges of the raw OBJ quad, so
     * vertex winding decides its sign. The dominant axis picks a brightness: 1 facing up, 0.5
     * facing down, 0.8 along Z and 0.65 along X. Ties favour Y, then Z.
     */
    private static float shade(float[] p) {
        float ux = p[3] - p[0], uy = p[4] - p[1], uz = p[5] - p[2];
        float vx = p[6] - p[0], vy = p[7] - p[1], vz = p[8] - p[2];
        float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        float x = Math.abs(nx), y = Math.abs(ny), z = Math.abs(nz);
        if (y >= x && y >= z) return ny >= 0 ? 1f : 0.5f;
        return z >= x ? 0.8f : 0.65f;
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Multiplies ARGB channels and divides by 255, so 0xFF808080 times 0xFFFF0000 gives
     * 0xFF800000.
     */
    private static int multiply(int a, int b) {
        int alpha = (a >>> 24) * (b >>> 24) / 0xFF;
        int red = ((a >> 16) & 0xFF) * ((b >> 16) & 0xFF) / 0xFF;
        int green = ((a >> 8) & 0xFF) * ((b >> 8) & 0xFF) / 0xFF;
        int blue = (a & 0xFF) * (b & 0xFF) / 0xFF;
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * Alpha is kept while RGB is multiplied, truncated and capped at 255; a red of 200 at 0.65
     * becomes 130.
     */
    private static int scale(int color, float factor) {
        int red = Math.min(0xFF, (int) (((color >> 16) & 0xFF) * factor));
        int green = Math.min(0xFF, (int) (((color >> 8) & 0xFF) * factor));
        int blue = Math.min(0xFF, (int) ((color & 0xFF) * factor));
        return color & 0xFF000000 | red << 16 | green << 8 | blue;
    }

    /**
     * Any primitive value is read as a string; a missing key or an object or array gives the
     * fallback.
     */
    private static String string(JsonObject json, String name, String fallback) {
        return json.has(name) && json.get(name).isJsonPrimitive() ? json.get(name).getAsString() : fallback;
    }

    /**
     * A non-numeric string makes getAsFloat throw NumberFormatException, which yields the
     * fallback.
     */
    private static float number(JsonObject json, String name, float fallback) {
        try {
            return json.has(name) && json.get(name).isJsonPrimitive() ? json.get(name).getAsFloat() : fallback;
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Fewer than three elements or any unreadable element gives the fallback; elements past the
     * third are ignored.
     */
    private static float[] vector(JsonElement element, float[] fallback) {
        if (element == null || !element.isJsonArray() || element.getAsJsonArray().size() < 3) return fallback;
        JsonArray array = element.getAsJsonArray();
        try {
            return new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    /**
     * A 7-character "#RRGGBB" gets full alpha added; other lengths are used as parsed, so
     * "#80FF0000" keeps alpha 0x80. Parsing as a long lets eight hex digits above 0x7FFFFFFF parse
     * without overflow.
     */
    private static int color(String hex, int fallback) {
        if (hex == null || !hex.startsWith("#")) return fallback;
        try {
            long value = Long.parseLong(hex.substring(1), 16);
            return hex.length() == 7 ? (int) (0xFF000000L | value) : (int) value;
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }
}
