package com.welsaro.g;

/**
 * The camera of one rendered frame: world and dimension keys, the GUI size, the view position and
 * the combined projection x modelview matrix, so world points can be placed on the GUI.
 */
public final class CameraView {
    private final String worldKey;
    private final String dimensionKey;
    private final int width;
    private final int height;
    private final double camX;
    private final double camY;
    private final double camZ;
    /** projection x modelview, column-major like GL. */
    private final double[] matrix;

    private CameraView(String worldKey, String dimensionKey, int width, int height,
               double camX, double camY, double camZ, double[] matrix) {
        this.worldKey = worldKey;
        this.dimensionKey = dimensionKey;
        this.width = width;
        this.height = height;
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
        this.matrix = matrix;
    }

    /**
     * Both matrices are column-major, as glGetFloat returns them. Throws IllegalArgumentException
     * when one is missing, not 16 long or not finite.
     */
    public static CameraView fromMatrices(String worldKey, String dimensionKey, int width, int height,
                                  double camX, double camY, double camZ, float[] modelView, float[] projection) {
        check(modelView);
        check(projection);
        double[] combined = new double[16];
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                double sum = 0;
                for (int k = 0; k < 4; k++) {
                    // Element (row, column) is the sum over k of projection(row, k) times
                    // modelView(k, column), with index column*4+row.
                    sum += (double) projection[k * 4 + row] * modelView[column * 4 + k];
                }
                combined[column * 4 + row] = sum;
            }
        }
        return new CameraView(worldKey, dimensionKey, width, height, camX, camY, camZ, combined);
    }

    private static void check(float[] matrix) {
        if (matrix == null || matrix.length != 16) {
            throw new IllegalArgumentException("matrix must have 16 values");
        }
        for (float value : matrix) {
            // Rejecting NaN and infinity here keeps project() from returning NaN coordinates from
            // a broken matrix.
            if (Float.isNaN(value) || Float.isInfinite(value)) {
                throw new IllegalArgumentException("matrix is not finite");
            }
        }
    }

    public String worldKey() {
        return worldKey;
    }

    public String dimensionKey() {
        return dimensionKey;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /**
     * Places a world point on the GUI (y down). Points behind the camera give null; points beside
     * the screen are returned as they are, outside 0..width / 0..height.
     */
    public ScreenPoint project(double x, double y, double z) {
        // Points are made relative to the camera, so the matrices must describe a camera at the
        // origin.
        double dx = x - camX;
        double dy = y - camY;
        double dz = z - camZ;
        double[] m = matrix;
        // Only x, y and w are needed; depth is never computed.
        double clipX = m[0] * dx + m[4] * dy + m[8] * dz + m[12];
        double clipY = m[1] * dx + m[5] * dy + m[9] * dz + m[13];
        double clipW = m[3] * dx + m[7] * dy + m[11] * dz + m[15];
        // A w at or near zero means a point on or behind the camera plane; dividing would flip it
        // or blow up.
        if (clipW <= 1.0E-6) {
            return null;
        }
        // Normalised device coordinates run -1..1 with y up; the GUI runs 0..size with y down.
        float screenX = (float) ((clipX / clipW + 1.0) * 0.5 * width);
        // Example: NDC (0, 1) on a 320x240 GUI gives (160, 0), the top centre.
        float screenY = (float) ((1.0 - clipY / clipW) * 0.5 * height);
        return new ScreenPoint(screenX, screenY);
    }

    /** A point in GUI pixels. */
    public static final class ScreenPoint {
        public final float x;
        public final float y;

        public ScreenPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
