/*
 * Offers 2D GUI drawing helpers: rectangles, outlines, shadows, rounded and gradient shapes,
 * circles, lines, ring segments, scissor clipping and a hover test. Shape helpers first try to
 * queue the shape through shader, which hands it to DrawBatch. When that path is refused, they
 * draw with immediate-mode GL11 between begin and end. Every immediate path calls DrawBatch.flush
 * first, so shapes queued earlier are drawn before it and the on-screen order matches the call
 * order. Lines and ring segments always use the immediate path.
 */
package com.welsaro.g;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.opengl.GL11;

public final class DrawUtil {
   private static final Minecraft mc = Minecraft.func_71410_x();

   private DrawUtil() {
   }

   /**
    * begin and end are used as a pair around every immediate-mode draw in this class and in
    * DrawBatch.drawShapes.
    */
   public static void begin() {
      GlStateManager.func_179147_l();
      GlStateManager.func_179090_x();
      GlStateManager.func_179129_p();
      GlStateManager.func_179118_c();
      GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
   }

   public static void end() {
      GlStateManager.func_179098_w();
      GlStateManager.func_179089_o();
      GlStateManager.func_179141_d();
      GlStateManager.func_179084_k();
      GlStateManager.func_179117_G();
      GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
   }

   /**
    * ColorUtil's channel values are divided by 255 to map them into the 0..1 range that glColor4f
    * takes.
    */
   public static void color(int rgba) {
      GL11.glColor4f(
         (float)ColorUtil.getRed(rgba) / 255.0F,
         (float)ColorUtil.getGreen(rgba) / 255.0F,
         (float)ColorUtil.getBlue(rgba) / 255.0F,
         (float)ColorUtil.getAlpha(rgba) / 255.0F
      );
   }

   /**
    * Passes radius 0 and the same colour twice, so the shader path draws a plain filled rectangle.
    */
   public static void drawRect(float x, float y, float width, float height, int color) {
      if (!shader(x, y, width, height, 0.0F, 0.0F, 0.0F, color, color)) {
         DrawBatch.flush();
         begin();
         color(color);
         GL11.glBegin(GL11.GL_QUADS);
         GL11.glVertex2f(x, y);
         GL11.glVertex2f(x, y + height);
         GL11.glVertex2f(x + width, y + height);
         GL11.glVertex2f(x + width, y);
         GL11.glEnd();
         end();
      }
   }

   // Queues the shape on the shader batch when available; returns false if the caller must draw it itself
   private static boolean shader(float x, float y, float width, float height, float radius, float vOffset, float outline, int color1, int color2) {
      // Zero or negative sizes, or RoundedShader.isAvailable() returning false, leave drawing to the caller.
      // spread is at least 1 scaled pixel, and blur is spread in unscaled units plus one pixel.
      // Example: scale 2 and vOffset 3 give spread 6 and blur 3.5. outline travels as buttonState.
      if (!(width <= 0.0F) && !(height <= 0.0F) && RoundedShader.isAvailable()) {
         float scale = GuiScaleTracker.current();
         float spread = Math.max(1.0F, vOffset * scale);
         // A negative radius is raised to 0 here; DrawBatch.shape then caps it at half the shorter
         // side.
         DrawBatch.shape(x, y, width, height, Math.max(0.0F, radius), spread / scale + 1.0F / scale, spread, outline, color1, color2, scale);
         return true;
      } else {
         return false;
      }
   }

   public static void drawShadow(float x, float y, float width, float height, float radius, float layers, int color) {
      // The shader path grows the box by half of layers on each side and moves it down by 0.35 ×
      // layers. Example: layers 4 gives offset 2, a box 4 units wider and taller, a net y shift of
      // −0.6, radius + 2 and vOffset 6.
      float offset = layers * 0.5F;
      if (!shader(x - offset, y - offset + layers * 0.35F, width + offset * 2.0F, height + offset * 2.0F, radius + offset, layers * 1.5F, 0.0F, color, color)) {
         // The fallback stacks rings from the widest (i = steps) to the narrowest, each 2 units
         // lower. Alpha per ring is alpha × (1 − i/(steps+1)) / steps × 2, capped at 255. Example:
         // alpha 200 and layers 4 give 20 for the outer ring and 80 for the inner ring.
         int steps = Math.max(1, (int)layers);
         int alpha = ColorUtil.getAlpha(color);

         for (int i = steps; i >= 1; i--) {
            float offset2 = i;
            float ratio = 1.0F - (float)i / (float)(steps + 1);
            int shadowAlpha = Math.min(255, (int)((float)alpha * ratio / (float)steps * 2.0F));
            drawRoundedRect(x - offset2, y - offset2 + 2.0F, width + offset2 * 2.0F, height + offset2 * 2.0F, radius + offset2, ColorUtil.withAlpha(color, shadowAlpha));
         }
      }
   }

   public static void drawOutline(float x, float y, float width, float height, float lineWidth, int color) {
      drawRect(x, y, width, lineWidth, color);
      drawRect(x, y + height - lineWidth, width, lineWidth, color);
      drawRect(x, y + lineWidth, lineWidth, height - lineWidth * 2.0F, color);
      drawRect(x + width - lineWidth, y + lineWidth, lineWidth, height - lineWidth * 2.0F, color);
   }

   public static void drawRoundedRect(float x, float y, float width, float height, float radius, int color) {
      if (!shader(x, y, width, height, radius, 0.0F, 0.0F, color, color)) {
         // The radius is clamped to 0..half the shorter side, so opposite corner arcs cannot
         // cross.
         float r = Math.max(0.0F, Math.min(radius, Math.min(width, height) / 2.0F));
         DrawBatch.flush();
         begin();
         color(color);
         GL11.glBegin(GL11.GL_POLYGON);
         roundedPath(x, y, width, height, r);
         GL11.glEnd();
         end();
      }
   }

   public static void drawRoundedOutline(float x, float y, float width, float height, float radius, float lineWidth, int color) {
      // The line width travels to the shader as buttonState and is raised to at least 1.
      if (!shader(x, y, width, height, radius, 0.0F, Math.max(1.0F, lineWidth), color, color)) {
         float r = Math.max(0.0F, Math.min(radius, Math.min(width, height) / 2.0F));
         DrawBatch.flush();
         begin();
         color(color);
         GL11.glEnable(GL11.GL_LINE_SMOOTH);
         GL11.glLineWidth(lineWidth);
         GL11.glBegin(GL11.GL_LINE_LOOP);
         roundedPath(x, y, width, height, r);
         GL11.glEnd();
         // Smoothing is switched off and the width reset to 1, so later GL line draws start from
         // defaults.
         GL11.glDisable(GL11.GL_LINE_SMOOTH);
         GL11.glLineWidth(1.0F);
         end();
      }
   }

   public static void drawRoundedGradient(float x, float y, float width, float height, float radius, int topColor, int bottomColor) {
      if (!shader(x, y, width, height, radius, 0.0F, 0.0F, topColor, bottomColor)) {
         float r = Math.max(0.0F, Math.min(radius, Math.min(width, height) / 2.0F));
         DrawBatch.flush();
         begin();
         GlStateManager.func_179103_j(GL11.GL_SMOOTH);
         GL11.glBegin(GL11.GL_POLYGON);

         // Each row holds a corner centre and the start angle of its 90° arc, in the same order as
         // roundedPath.
         for (float[] corner : new float[][]{
            {x + r, y + r, 180.0F}, {x + width - r, y + r, 270.0F}, {x + width - r, y + height - r, 0.0F}, {x + r, y + height - r, 90.0F}
         }) {
            for (int angle = 0; angle <= 90; angle += 10) {
               double radians = Math.toRadians((double)(corner[2] + (float)angle));
               float px = (float)((double)corner[0] + Math.cos(radians) * (double)r);
               float py = (float)((double)corner[1] + Math.sin(radians) * (double)r);
               // Each vertex's colour comes from its vertical position: t = (py − y) / height, so
               // 0 at the top edge and 1 at the bottom.
               color(ColorUtil.interpolate(topColor, bottomColor, (py - y) / height));
               GL11.glVertex2f(px, py);
            }
         }

         GL11.glEnd();
         GlStateManager.func_179103_j(GL11.GL_FLAT);
         end();
      }
   }

   public static void drawGradientRect(float x, float y, float width, float height, int topColor, int bottomColor, boolean horizontal) {
      // A horizontal gradient always takes the immediate path; only vertical ones are offered to
      // the shader.
      if (horizontal || !shader(x, y, width, height, 0.0F, 0.0F, 0.0F, topColor, bottomColor)) {
         DrawBatch.flush();
         begin();
         GlStateManager.func_179103_j(GL11.GL_SMOOTH);
         GL11.glBegin(GL11.GL_QUADS);
         color(topColor);
         GL11.glVertex2f(x, y);
         // For a vertical gradient the top two vertices get topColor and the bottom two get
         // bottomColor. For a horizontal one the left edge gets topColor and the right edge gets
         // bottomColor.
         color(horizontal ? topColor : bottomColor);
         GL11.glVertex2f(x, y + height);
         color(bottomColor);
         GL11.glVertex2f(x + width, y + height);
         color(horizontal ? bottomColor : topColor);
         GL11.glVertex2f(x + width, y);
         GL11.glEnd();
         GlStateManager.func_179103_j(GL11.GL_FLAT);
         end();
      }
   }

   public static void drawCircle(float centerX, float centerY, float radius, int color) {
      // The shader is given a square whose corner radius equals half its side.
      if (!shader(centerX - radius, centerY - radius, radius * 2.0F, radius * 2.0F, radius, 0.0F, 0.0F, color, color)) {
         DrawBatch.flush();
         begin();
         color(color);
         GL11.glBegin(GL11.GL_TRIANGLE_FAN);
         GL11.glVertex2f(centerX, centerY);

         // The loop runs from 0 to 360 in steps of 8, which gives 46 rim points. The last point
         // repeats the first, closing the fan.
         for (int i = 0; i <= 360; i += 8) {
            double radians = Math.toRadians((double)i);
            GL11.glVertex2f((float)((double)centerX + Math.cos(radians) * (double)radius), (float)((double)centerY + Math.sin(radians) * (double)radius));
         }

         GL11.glEnd();
         end();
      }
   }

   /**
    * This helper has no shader path, so it always flushes the batch and draws immediately.
    */
   public static void drawLine(float x1, float y1, float x2, float y2, float width, int color) {
      DrawBatch.flush();
      begin();
      color(color);
      GL11.glEnable(GL11.GL_LINE_SMOOTH);
      GL11.glLineWidth(width);
      GL11.glBegin(GL11.GL_LINES);
      GL11.glVertex2f(x1, y1);
      GL11.glVertex2f(x2, y2);
      GL11.glEnd();
      GL11.glDisable(GL11.GL_LINE_SMOOTH);
      GL11.glLineWidth(1.0F);
      end();
   }

   public static void drawRingSegment(
      float centerX, float centerY, float innerRadius, float outerRadius, float startAngle, float endAngle, int color
   ) {
      DrawBatch.flush();
      begin();
      color(color);
      GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
      // The step is 1/32 of the span, but never below 1°. Example: 0 to 90 gives a step of 2.8125
      // and 33 stations.
      float step = Math.max(1.0F, (endAngle - startAngle) / 32.0F);

      // The 0.01 tolerance lets accumulated float error still reach the last station, and Math.min
      // pins that station exactly to endAngle.
      for (float angle = startAngle; angle <= endAngle + 0.01F; angle += step) {
         double radians = Math.toRadians((double)Math.min(angle, endAngle));
         float cos = (float)Math.cos(radians);
         float sin = (float)Math.sin(radians);
         // Each station emits an outer vertex, then an inner vertex, which the triangle strip
         // joins into the band.
         GL11.glVertex2f(centerX + cos * outerRadius, centerY + sin * outerRadius);
         GL11.glVertex2f(centerX + cos * innerRadius, centerY + sin * innerRadius);
      }

      GL11.glEnd();
      end();
   }

   private static void roundedPath(float x, float y, float width, float height, float radius) {
      // With y growing downward, the angles 180, 270, 0 and 90 trace the top-left, top-right,
      // bottom-right and bottom-left corners clockwise. Straight edges join consecutive arcs.
      corner(x + radius, y + radius, radius, 180);
      corner(x + width - radius, y + radius, radius, 270);
      corner(x + width - radius, y + height - radius, radius, 0);
      corner(x + radius, y + height - radius, radius, 90);
   }

   private static void corner(float centerX, float centerY, float radius, int start) {
      // Emits 10 vertices from start to start + 90 inclusive.
      for (int angle = start; angle <= start + 90; angle += 10) {
         double radians = Math.toRadians((double)angle);
         GL11.glVertex2f((float)((double)centerX + Math.cos(radians) * (double)radius), (float)((double)centerY + Math.sin(radians) * (double)radius));
      }
   }

   public static void scissor(float x, float y, float width, float height) {
      // Flushes first, so geometry queued before this call is not clipped by the new box.
      DrawBatch.flush();
      int scale = GuiScaleTracker.guiScale();
      GL11.glEnable(GL11.GL_SCISSOR_TEST);
      // GUI units are multiplied by guiScale, and y is flipped against mc.field_71440_d because
      // glScissor counts from the bottom. Example: scale 2, y 10, height 20 and a value of 480
      // give a bottom edge of 480 − 60 = 420. Negative sizes become 0.
      GL11.glScissor(
         (int)(x * (float)scale),
         (int)((float)mc.field_71440_d - (y + height) * (float)scale),
         (int)Math.max(0.0F, width * (float)scale),
         (int)Math.max(0.0F, height * (float)scale)
      );
   }

   public static void endScissor() {
      // Flushes so queued geometry is drawn while the clip is still on.
      DrawBatch.flush();
      GL11.glDisable(GL11.GL_SCISSOR_TEST);
   }

   public static boolean isHovered(int mouseX, int mouseY, float x, float y, float width, float height) {
      // The test is half-open: the left and top edges count, the right and bottom edges do not.
      // Example: x 10 with width 5 accepts mouse x 10 to 14.
      return (float)mouseX >= x && (float)mouseX < x + width && (float)mouseY >= y && (float)mouseY < y + height;
   }
}
