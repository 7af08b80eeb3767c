/*
 * Collects 2D quads into one of two client-side float buffers and draws each batch with a single
 * glDrawArrays call. Rounded shapes are drawn through RoundedShader, and glyphs are drawn with one
 * texture. Only one kind of quad is pending at a time. Switching kind, switching glyph texture or
 * reaching 2048 quads flushes first, which keeps the order in which callers asked for drawing.
 * Between beginPass and endPass shapes accumulate; outside a pass each shape is drawn at once,
 * while glyphs wait for endText or flush. All state is static and shared by every caller.
 */
package com.welsaro.g;

import java.nio.FloatBuffer;

import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public final class DrawBatch {
   private static final int MAX_QUADS = 2048;
   private static final int SHAPE_FLOATS = 18;
   private static final int GLYPH_FLOATS = 8;
   /**
    * Sized for 2048 quads of 4 vertices at 18 floats each: 2048 × 4 × 18 = 147456.
    */
   private static final FloatBuffer SHAPES = BufferUtils.createFloatBuffer(147456);
   /**
    * Sized for 2048 quads of 4 vertices at 8 floats each: 2048 × 4 × 8 = 65536.
    */
   private static final FloatBuffer GLYPHS = BufferUtils.createFloatBuffer(65536);
   /**
    * Tells which buffer holds the pending quads, and quads counts them; NONE means nothing is
    * queued.
    */
   private static DrawBatch.Mode mode;
   private static int quads;
   /**
    * Texture id shared by every pending glyph quad; it starts at -1, so the first glyph call
    * always starts a fresh batch.
    */
   private static int glyphTexture;
   /**
    * Nesting depth of beginPass calls; a value of zero means shapes are drawn immediately.
    */
   private static int passDepth;

   private DrawBatch() {
   }

   /**
    * Flushes before the depth changes, so anything queued earlier is drawn first. Only the
    * outermost call notifies GuiScaleTracker.
    */
   public static void beginPass() {
      flush();
      passDepth++;
      if (passDepth == 1) {
         GuiScaleTracker.beginPass();
      }
   }

   /**
    * An extra endPass at depth zero still flushes but leaves the counter at zero instead of going
    * negative.
    */
   public static void endPass() {
      flush();
      if (passDepth > 0) {
         passDepth--;
         if (passDepth == 0) {
            GuiScaleTracker.endPass();
         }
      }
   }

   public static boolean inPass() {
      return passDepth > 0;
   }

   public static void shape(float x, float y, float width, float height, float radius, float blur, float blurRadius, float buttonState, int color1, int color2, float scale) {
      // Checking for 2048 quads here keeps the four vertices written below inside the buffer's
      // capacity.
      if (mode != DrawBatch.Mode.SHAPES || quads >= 2048) {
         flush();
         mode = DrawBatch.Mode.SHAPES;
      }

      // The drawn quad is grown by blur on every side. Example: x 10, y 10, width 20, height 10
      // and blur 2 give the box 8..32 by 8..22.
      float left = x - blur;
      float top = y - blur;
      float right = x + width + blur;
      float bottom = y + height + blur;
      // The half sizes and the offsets are in scaled units. With scale 2 the example above gives
      // half size 20 × 10 and grown half extents 24 × 14.
      float halfW = width * scale / 2.0F;
      float halfH = height * scale / 2.0F;
      float halfExtW = (width + 2.0F * blur) * scale / 2.0F;
      float halfExtH = (height + 2.0F * blur) * scale / 2.0F;
      // The radius is capped at half the shorter side before scaling. Example: radius 8 on a 20 ×
      // 10 shape becomes 5, then 10 at scale 2.
      float scaledRadius = Math.min(radius, Math.min(width, height) / 2.0F) * scale;
      // Colours are unpacked as ARGB. Example: 0x80FF0000 gives r 1, g 0, b 0 and a 128/255 ≈ 0.5.
      float r1 = (float)(color1 >> 16 & 255) / 255.0F;
      float g1 = (float)(color1 >> 8 & 255) / 255.0F;
      float b1 = (float)(color1 & 255) / 255.0F;
      float a1 = (float)(color1 >>> 24) / 255.0F;
      float r2 = (float)(color2 >> 16 & 255) / 255.0F;
      float g2 = (float)(color2 >> 8 & 255) / 255.0F;
      float b2 = (float)(color2 & 255) / 255.0F;
      float a2 = (float)(color2 >>> 24) / 255.0F;
      // The corners are written top-left, bottom-left, bottom-right, top-right for GL_QUADS. Each
      // corner carries its offset from the centre, ± the grown half extents.
      shapeVertex(left, top, -halfExtW, -halfExtH, halfW, halfH, scaledRadius, blurRadius, buttonState, r1, g1, b1, a1, r2, g2, b2, a2);
      shapeVertex(left, bottom, -halfExtW, halfExtH, halfW, halfH, scaledRadius, blurRadius, buttonState, r1, g1, b1, a1, r2, g2, b2, a2);
      shapeVertex(right, bottom, halfExtW, halfExtH, halfW, halfH, scaledRadius, blurRadius, buttonState, r1, g1, b1, a1, r2, g2, b2, a2);
      shapeVertex(right, top, halfExtW, -halfExtH, halfW, halfH, scaledRadius, blurRadius, buttonState, r1, g1, b1, a1, r2, g2, b2, a2);
      quads++;
      if (passDepth == 0) {
         flush();
      }
   }

   // Layout per vertex: position(2), offset+half size(4), radius/blur/state/pad(4), color1(4), color2(4)
   private static void shapeVertex(
      float x,
      float y,
      float offX,
      float offY,
      float halfW,
      float halfH,
      float radius,
      float blur,
      float buttonState,
      float r1,
      float g1,
      float b1,
      float a1,
      float r2,
      float g2,
      float b2,
      float a2
   ) {
      // The float order must match the attribute positions used in drawShapes: 0, 2, 6, 10 and 14.
      SHAPES.put(x)
         .put(y)
         .put(offX)
         .put(offY)
         .put(halfW)
         .put(halfH)
         .put(radius)
         .put(blur)
         .put(buttonState)
         .put(0.0F)
         .put(r1)
         .put(g1)
         .put(b1)
         .put(a1)
         .put(r2)
         .put(g2)
         .put(b2)
         .put(a2);
   }

   /**
    * Unlike shape, this method never flushes on its own outside a pass; callers finish a run of
    * glyphs with endText. A different texture forces a flush, because one batch binds only one
    * texture.
    */
   public static void glyph(int texture, float left, float top, float right, float bottom, float u0, float v0, float u1, float v1, float r, float g, float b, float a) {
      if (mode != DrawBatch.Mode.GLYPHS || texture != glyphTexture || quads >= 2048) {
         flush();
         mode = DrawBatch.Mode.GLYPHS;
         glyphTexture = texture;
      }

      // Each vertex is 8 floats: position (2), uv (2) and rgba (4).
      GLYPHS.put(left).put(top).put(u0).put(v0).put(r).put(g).put(b).put(a);
      GLYPHS.put(left).put(bottom).put(u0).put(v1).put(r).put(g).put(b).put(a);
      GLYPHS.put(right).put(bottom).put(u1).put(v1).put(r).put(g).put(b).put(a);
      GLYPHS.put(right).put(top).put(u1).put(v0).put(r).put(g).put(b).put(a);
      quads++;
   }

   public static void endText() {
      if (passDepth == 0) {
         flush();
      }
   }

   public static void flush() {
      // An empty flush only clears the mode, so calling it repeatedly costs nothing.
      if (quads == 0) {
         mode = DrawBatch.Mode.NONE;
      } else {
         if (mode == DrawBatch.Mode.SHAPES) {
            drawShapes();
         } else if (mode == DrawBatch.Mode.GLYPHS) {
            drawGlyphs();
         }

         quads = 0;
         mode = DrawBatch.Mode.NONE;
      }
   }

   /**
    * The stride is 72 bytes, which is 18 floats × 4. LWJGL takes each pointer's start from the
    * buffer's current position, so position is set before every pointer call. Offset and half size
    * go to texture unit 0, radius, blur and state go to unit 1, color2 goes to unit 2, and color1
    * becomes the vertex colour.
    */
   private static void drawShapes() {
      DrawUtil.begin();
      RoundedShader.bind();
      int stride = 72;
      // flip sets the limit to the floats written in this batch.
      SHAPES.flip();
      GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
      SHAPES.position(0);
      GL11.glVertexPointer(2, stride, SHAPES);
      GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
      GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
      SHAPES.position(2);
      GL11.glTexCoordPointer(4, stride, SHAPES);
      GL13.glClientActiveTexture(GL13.GL_TEXTURE1);
      GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
      SHAPES.position(6);
      GL11.glTexCoordPointer(4, stride, SHAPES);
      GL13.glClientActiveTexture(GL13.GL_TEXTURE2);
      GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
      SHAPES.position(14);
      GL11.glTexCoordPointer(4, stride, SHAPES);
      GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
      SHAPES.position(10);
      GL11.glColorPointer(4, stride, SHAPES);
      // Each quad has four vertices.
      GL11.glDrawArrays(GL11.GL_QUADS, 0, quads * 4);
      GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
      // Unit 2 is still the active client texture at this point, so this call turns off its array
      // before units 1 and 0 are handled.
      GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
      GL13.glClientActiveTexture(GL13.GL_TEXTURE1);
      GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
      GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
      // The calls end with unit 0 active again.
      GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
      GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
      // clear rewinds the buffer so the next batch starts writing at index 0.
      SHAPES.clear();
      RoundedShader.unbind();
      DrawUtil.end();
   }

   /**
    * The stride is 32 bytes, which is 8 floats × 4; the same position-then-pointer pattern as
    * drawShapes applies.
    */
   private static void drawGlyphs() {
      GlStateManager.func_179098_w();
      GlStateManager.func_179147_l();
      GlStateManager.func_179118_c();
      GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
      // The texture id recorded by glyph is passed here, so every quad in the batch uses it.
      GlStateManager.func_179144_i(glyphTexture);
      int stride = 32;
      GLYPHS.flip();
      GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
      GLYPHS.position(0);
      GL11.glVertexPointer(2, stride, GLYPHS);
      GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
      GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
      GLYPHS.position(2);
      GL11.glTexCoordPointer(2, stride, GLYPHS);
      GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
      GLYPHS.position(4);
      GL11.glColorPointer(4, stride, GLYPHS);
      GL11.glDrawArrays(GL11.GL_QUADS, 0, quads * 4);
      GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
      GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
      GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
      GLYPHS.clear();
      GlStateManager.func_179141_d();
      GlStateManager.func_179117_G();
      GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
   }

   static {
      // Starts with nothing queued, no glyph texture and no open pass.
      mode = DrawBatch.Mode.NONE;
      quads = 0;
      glyphTexture = -1;
      passDepth = 0;
   }

   private static enum Mode {
      NONE,
      SHAPES,
      GLYPHS;
   }
}
