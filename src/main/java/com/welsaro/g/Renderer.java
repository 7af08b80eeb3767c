/*
 * Declares the drawing calls that the GUI code is written against: flat, gradient and rounded
 * shapes, shadows, circles, ring segments and lines, scissor and matrix push/pop, text in client
 * fonts and the game font, textures, items, effect icons and player or skin models. Callers such
 * as SkinLibraryScreen reach it through Welsaro.renderer().
 */
package com.welsaro.g;

/**
 * Drawing backend in scaled GUI pixels; colours are ARGB. Implemented by WelsaroRenderer.
 */
public interface Renderer {

    void rect(float x, float y, float width, float height, int color);

    void gradient(float x, float y, float width, float height, int startColor, int endColor, boolean horizontal);

    void roundedRect(float x, float y, float width, float height, float radius, int color);

    void roundedGradient(float x, float y, float width, float height, float radius, int startColor, int endColor);

    void roundedOutline(float x, float y, float width, float height, float radius, float thickness, int color);

    void shadow(float x, float y, float width, float height, float radius, float softness, int color);

    void circle(float x, float y, float radius, int color);

    void ringSegment(float x, float y, float radius, float innerRadius, float startAngle, float endAngle, int color);

    void line(float x1, float y1, float x2, float y2, float lineWidth, int color);

    void pushScissor(float x, float y, float width, float height);

    void popScissor();

    void pushMatrix();

    void popMatrix();

    void translate(float x, float y);

    void scale(float x, float y);

    /** Returns the x just past the drawn text. */
    float drawText(ClientFont font, String text, float x, float y, int color, boolean shadow);

    float textWidth(ClientFont font, String text);

    float textHeight(ClientFont font);

    float drawGameText(String text, float x, float y, int color, boolean shadow);

    int gameTextWidth(String text);

    /**
     * u0, v0 to u1, v1 pick the part of the texture that is drawn onto the rectangle.
     */
    void texture(TextureHandle texture, float x, float y, float width, float height,
                 float u0, float v0, float u1, float v1, int tint);

    void item(ItemInfo item, float x, float y);

    void effectIcon(EffectInfo effect, float x, float y, float size);

    void playerModel(float x, float y, float size, float bodyYaw, float pitch);

    /**
     * SkinLibraryScreen passes the model's horizontal centre as x and its top edge as y, uses size
     * as its height, and feeds the drag-driven spin in as rotationY.
     */
    void skinModel(TextureHandle skin, boolean slim, float x, float y, float size, float rotationY, float rotationX);

    void skinModelWithCosmetics(TextureHandle skin, boolean slim, float x, float y, float size,
                                float rotationY, float rotationX);

    void menuBackground(int screenWidth, int screenHeight);
}
