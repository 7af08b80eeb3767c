// Stand-in for Minecraft 1.8.9: picks the renderer of each entity and draws it relative to the
// camera. Only players have a renderer in the stand-in.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.AxisAlignedBB;

import org.lwjgl.opengl.GL11;

public class RenderManager {
    public final TextureManager field_78724_e;
    public final FontRenderer field_78736_p;
    public Entity field_78734_h;
    public float field_78735_i;
    public float field_78732_j;
    private final Map<String, RenderPlayer> players = new HashMap<String, RenderPlayer>();
    private boolean debugBoundingBox;

    public RenderManager(TextureManager textureManager, FontRenderer font) {
        this.field_78724_e = textureManager;
        this.field_78736_p = font;
        players.put("default", new RenderPlayer(this, false));
        players.put("slim", new RenderPlayer(this, true));
    }

    /** The player renderers by skin type ("default", "slim"). */
    public Map<String, RenderPlayer> func_178636_j() {
        return players;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> Render<T> func_78713_a(Entity entity) {
        if (entity instanceof AbstractClientPlayer) {
            RenderPlayer render = players.get(((AbstractClientPlayer) entity).func_175154_l());
            return (Render<T>) (render != null ? render : players.get("default"));
        }
        return null;
    }

    /** Drawn when it has a renderer, is within view distance (64 blocks for a player) and in view. */
    public boolean func_178635_a(Entity entity, ICamera camera, double camX, double camY, double camZ) {
        AxisAlignedBB box = entity.func_174813_aQ();
        double range = ((box.field_72336_d - box.field_72340_a) + (box.field_72337_e - box.field_72338_b)
                + (box.field_72334_f - box.field_72339_c)) / 3.0D * 64.0D;
        return func_78713_a(entity) != null && entity.func_70092_e(camX, camY, camZ) < range * range
                && camera.func_78546_a(box);
    }

    public boolean func_147940_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        Render<Entity> render = func_78713_a(entity);
        if (render == null) {
            return false;
        }
        render.func_76986_a(entity, x, y, z, yaw, partialTicks);
        // The game also skips invisible entities here and adds an eye-height line and look vector
        // to the box.
        if (debugBoundingBox) {
            drawBox(entity, x, y, z);
        }
        return true;
    }

    public void func_178629_b(boolean debugBoundingBox) {
        this.debugBoundingBox = debugBoundingBox;
    }

    public void func_178631_a(float playerViewY) {
        this.field_78735_i = playerViewY;
    }

    /** Shadows fall on terrain, which the stand-in does not draw, so there are none to turn off. */
    public void func_178633_a(boolean renderShadow) {
    }

    /** The white outline of the entity's bounding box. */
    private static void drawBox(Entity entity, double x, double y, double z) {
        float halfWidth = entity.field_70130_N / 2.0F;
        GlStateManager.func_179090_x();
        GlStateManager.func_179140_f();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glBegin(GL11.GL_LINES);
        for (int edge = 0; edge < 12; edge++) {
            // Edges 0-3 run along x, 4-7 along y, 8-11 along z.
            for (int end = 0; end < 2; end++) {
                int a = edge < 4 ? end : edge & 1;
                int b = edge < 4 ? edge & 1 : edge < 8 ? end : edge >> 1 & 1;
                int c = edge < 8 ? edge >> 1 & 1 : end;
                GL11.glVertex3d(x + (a * 2 - 1) * halfWidth, y + b * entity.field_70131_O, z + (c * 2 - 1) * halfWidth);
            }
        }
        GL11.glEnd();
        GlStateManager.func_179098_w();
    }
}
