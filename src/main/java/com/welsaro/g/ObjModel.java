package com.welsaro.g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Wavefront OBJ model with its MTL materials, as ModelCosmetic draws it: faces grouped by o/g name, every
 * face a quad (triangles repeat their last corner; larger polygons become a fan of quads).
 * Supports v (with optional r g b colour), vt, f, o, g, mtllib and usemtl; the rest is skipped.
 */
public final class ObjModel {

    public static final class Face {
        /** 4 corners x, y, z. */
        public float[] positions;
        /** 4 corners u, v with v from the top of the image; null when a corner has no vt. */
        public float[] uvs;
        /** 4 ARGB vertex colours; null when the model has none. */
        public int[] colors;
        public String material;
    }

    public static final class Material {
        /** map_Kd file name, or null. */
        public String texture;
        /** ARGB from Kd and d; -1 = white. */
        public int color = -1;
    }

    public String materialLibrary;
    public final Map<String, List<Face>> parts = new LinkedHashMap<>();
    public final Map<String, Material> materials = new HashMap<>();

    public static ObjModel parse(String text) {
        ObjModel model = new ObjModel();
        List<float[]> positions = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        List<float[]> uvs = new ArrayList<>();
        boolean colored = false;
        String part = "default";
        String material = null;
        for (String raw : text.split("\r?\n")) {
            // A blank line splits to a single empty token, which falls to the default branch.
            String[] t = raw.trim().split("\\s+");
            switch (t[0]) {
                case "v":
                    positions.add(new float[] {f(t[1]), f(t[2]), f(t[3])});
                    // Missing colours are stored as -1 (white) so indexes stay aligned with
                    // positions; e.g. "v 0 0 0 1 0.5 0" stores 0xFFFF8000.
                    colors.add(t.length >= 7 ? 0xFF000000 | channel(t[4]) << 16 | channel(t[5]) << 8 | channel(t[6]) : -1);
                    // One coloured vertex anywhere makes every face carry colours, with white for
                    // vertices that had none.
                    colored |= t.length >= 7;
                    break;
                case "vt":
                    // OBJ counts v from the bottom of the image, so it is flipped; e.g. 0.25
                    // becomes 0.75.
                    uvs.add(new float[] {f(t[1]), 1 - f(t[2])});
                    break;
                case "o":
                case "g":
                    // The name comes from the raw line so names with spaces stay whole; a bare o
                    // or g goes back to "default".
                    part = t.length > 1 ? raw.trim().substring(t[0].length()).trim() : "default";
                    break;
                case "mtllib":
                    if (model.materialLibrary == null && t.length > 1) {
                        // Only the first mtllib is kept; later ones are ignored.
                        model.materialLibrary = t[1];
                    }
                    break;
                case "usemtl":
                    material = t.length > 1 ? t[1] : null;
                    break;
                case "f": {
                    int n = t.length - 1;
                    int[] vi = new int[n];
                    int[] ti = new int[n];
                    for (int i = 0; i < n; i++) {
                        String[] refs = t[i + 1].split("/");
                        // Indexes resolve against what has been read so far, so -1 is the last v
                        // above this face.
                        vi[i] = index(refs[0], positions.size());
                        // The "v//vn" form leaves the texture slot empty and the corner without a
                        // uv.
                        ti[i] = refs.length > 1 && !refs[1].isEmpty() ? index(refs[1], uvs.size()) : -1;
                    }
                    // Faces with the same name are gathered together even when groups interleave;
                    // names keep their first-seen order.
                    List<Face> faces = model.parts.computeIfAbsent(part, key -> new ArrayList<>());
                    // Fan of quads around corner 0: (0,1,2,3), (0,3,4,5), ...; a last quad with only
                    // three distinct corners repeats its final corner.
                    for (int start = 1; start + 1 < n; start += 2) {
                        // E.g. 3 corners give (0,1,2,2), 5 give (0,1,2,3) and (0,3,4,4); fewer
                        // than 3 corners give no face.
                        int[] corners = {0, start, start + 1, Math.min(start + 2, n - 1)};
                        // The material is the one in effect at this face line.
                        faces.add(face(corners, vi, ti, positions, uvs, colored ? colors : null, material));
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return model;
    }

    private static Face face(int[] corners, int[] vi, int[] ti, List<float[]> positions, List<float[]> uvs,
                             List<Integer> colors, String material) {
        Face face = new Face();
        face.positions = new float[12];
        face.uvs = new float[8];
        // Colours are copied only when the model has any; otherwise the face's colors stay null.
        face.colors = colors == null ? null : new int[4];
        face.material = material;
        for (int i = 0; i < 4; i++) {
            int c = corners[i];
            System.arraycopy(positions.get(vi[c]), 0, face.positions, i * 3, 3);
            if (face.colors != null) {
                face.colors[i] = colors.get(vi[c]);
            }
            if (ti[c] < 0) {
                // If any corner lacks a uv, the whole face has none and later corners skip the
                // copy.
                face.uvs = null;
            } else if (face.uvs != null) {
                System.arraycopy(uvs.get(ti[c]), 0, face.uvs, i * 2, 2);
            }
        }
        return face;
    }

    /** Reads an MTL file: newmtl, Kd (colour), d (opacity) and map_Kd (texture file). */
    public void parseMaterials(String text) {
        Material current = null;
        for (String raw : text.split("\r?\n")) {
            String[] t = raw.trim().split("\\s+");
            if (t[0].equals("newmtl") && t.length > 1) {
                current = new Material();
                materials.put(t[1], current);
            } else if (current == null) {
                continue;
            } else if (t[0].equals("Kd") && t.length > 3) {
                // Kd keeps the alpha and d keeps the colour, so their order does not matter; alpha
                // stays 255 until a d line.
                current.color = current.color & 0xFF000000 | channel(t[1]) << 16 | channel(t[2]) << 8 | channel(t[3]);
            } else if (t[0].equals("d") && t.length > 1) {
                // E.g. d 0.5 gives alpha 128.
                current.color = channel(t[1]) << 24 | current.color & 0xFFFFFF;
            } else if (t[0].equals("map_Kd") && t.length > 1) {
                // Options may precede the file name, which comes last.
                current.texture = t[t.length - 1];
            }
        }
    }

    /** A 1-based OBJ index, or negative counting back from the end, as a 0-based index. */
    private static int index(String ref, int count) {
        int i = Integer.parseInt(ref);
        // E.g. "3" gives 2, and "-1" with 10 read gives 9.
        return i < 0 ? count + i : i - 1;
    }

    private static float f(String value) {
        return Float.parseFloat(value);
    }

    /** 0..1 to 0..255, clamped. */
    private static int channel(String value) {
        // E.g. 1.2 gives 255 and 0.5 gives 128.
        return Math.max(0, Math.min(255, Math.round(f(value) * 255)));
    }
}
