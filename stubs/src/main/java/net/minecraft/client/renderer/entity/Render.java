// Stand-in for Minecraft 1.8.9: draws one kind of entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public abstract class Render<T extends Entity> {
    protected final RenderManager field_76990_c;

    protected Render(RenderManager renderManager) {
        this.field_76990_c = renderManager;
    }

    /**
     * Abstract in this stub, whereas Minecraft's Render gives this method a body that draws the
     * entity's name.
     */
    public abstract void func_76986_a(T entity, double x, double y, double z, float yaw, float partialTicks);

    protected abstract ResourceLocation func_110775_a(T entity);

    public void func_110776_a(ResourceLocation location) {
        field_76990_c.field_78724_e.func_110577_a(location);
    }

    /** Draws text above the entity, facing the camera, within maxDistance blocks of it. */
    protected void func_147906_a(Entity entity, String text, double x, double y, double z, int maxDistance) {
        // Minecraft measures the entity's distance to the viewing entity, while this stub uses the
        // length of the x, y, z offset from the camera.
        if (x * x + y * y + z * z > maxDistance * maxDistance) {
            return;
        }
        FontRenderer font = field_76990_c.field_78736_p;
        float scale = 0.016666668F * 1.6F;
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b((float) x, (float) y + entity.field_70131_O + 0.5F, (float) z);
        GL11.glNormal3f(0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(-field_76990_c.field_78735_i, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(field_76990_c.field_78732_j, 1.0F, 0.0F, 0.0F);
        GlStateManager.func_179152_a(-scale, -scale, scale);
        GlStateManager.func_179140_f();
        GlStateManager.func_179132_a(false);
        GlStateManager.func_179097_i();
        GlStateManager.func_179147_l();
        GlStateManager.func_179120_a(770, 771, 1, 0);
        int half = font.func_78256_a(text) / 2;
        GlStateManager.func_179090_x();
        WorldRenderer buffer = Tessellator.func_178181_a().func_178180_c();
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
        buffer.func_181662_b(-half - 1, -1, 0.0D).func_181669_b(0, 0, 0, 64).func_181675_d();
        buffer.func_181662_b(-half - 1, 8, 0.0D).func_181669_b(0, 0, 0, 64).func_181675_d();
        buffer.func_181662_b(half + 1, 8, 0.0D).func_181669_b(0, 0, 0, 64).func_181675_d();
        buffer.func_181662_b(half + 1, -1, 0.0D).func_181669_b(0, 0, 0, 64).func_181675_d();
        Tessellator.func_178181_a().func_78381_a();
        GlStateManager.func_179098_w();
        // Faint through walls first, then solid where not hidden.
        font.func_78276_b(text, -half, 0, 0x20FFFFFF);
        GlStateManager.func_179126_j();
        GlStateManager.func_179132_a(true);
        font.func_78276_b(text, -half, 0, -1);
        GlStateManager.func_179145_e();
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179121_F();
    }
}
