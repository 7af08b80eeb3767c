// Stand-in for Minecraft 1.8.9: draws each frame: the world's entities and particles from the camera
// (no terrain), the in-game overlay, then the open screen.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Vec3;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.Project;

public class EntityRenderer {
    private final Minecraft mc;
    private long lastActiveTime = Minecraft.func_71386_F();

    public EntityRenderer(Minecraft mc) {
        this.mc = mc;
    }

    /**
     * nanoTime is ignored here, unlike the game, which uses it to time the work of the frame.
     */
    public void func_181560_a(float partialTicks, long nanoTime) {
        boolean active = Display.isActive();
        if (active || !mc.field_71474_y.field_82881_y) {
            lastActiveTime = Minecraft.func_71386_F();
        } else if (Minecraft.func_71386_F() - lastActiveTime > 500L) {
            // The game pauses itself when the window lost focus half a second ago.
            mc.func_71385_j();
        }
        // Mouse movement turns the player while the game has the mouse (default sensitivity).
        int dx = Mouse.getDX();
        int dy = Mouse.getDY();
        if (mc.field_71415_G && active && mc.field_71439_g != null) {
            // The invert-mouse option is not applied here, unlike the game, which negates the
            // vertical movement when it is set.
            mc.field_71439_g.func_70082_c(dx, dy);
        }
        ScaledResolution resolution = new ScaledResolution(mc);
        int mouseX = Mouse.getX() * resolution.func_78326_a() / mc.field_71443_c;
        int mouseY = resolution.func_78328_b() - Mouse.getY() * resolution.func_78328_b() / mc.field_71440_d - 1;
        if (mc.field_71441_e != null) {
            renderWorld(partialTicks);
            if (!mc.field_71474_y.field_74319_N || mc.field_71462_r != null) {
                mc.field_71456_v.func_175180_a(partialTicks);
            }
        } else {
            GL11.glViewport(0, 0, mc.field_71443_c, mc.field_71440_d);
            func_78478_c();
        }
        if (mc.field_71462_r != null) {
            GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
            mc.field_71462_r.func_73863_a(mouseX, mouseY, partialTicks);
        }
    }

    /** Clears to the sky colour (darker at night) and draws the entities and tile entities in view, then the particles. */
    private void renderWorld(float partialTicks) {
        float angle = mc.field_71441_e.func_72826_c(partialTicks);
        float daylight = Math.max(0.0F, Math.min(1.0F, MathHelper.func_76134_b(angle * (float) Math.PI * 2.0F) * 2.0F + 0.5F));
        // Rain turns the sky grey and darker.
        float rain = mc.field_71441_e.func_72867_j(partialTicks) * 0.75F;
        float grey = (0.6F * 0.3F + 0.75F * 0.59F + 0.11F) * 0.6F * daylight * rain;
        GL11.glViewport(0, 0, mc.field_71443_c, mc.field_71440_d);
        GL11.glClearColor(0.6F * daylight * (1 - rain) + grey, 0.75F * daylight * (1 - rain) + grey, daylight * (1 - rain) + grey, 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        func_78479_a(partialTicks, 2);
        final Entity view = mc.func_175606_aa();
        double camX = view.field_70142_S + (view.field_70165_t - view.field_70142_S) * partialTicks;
        double camY = view.field_70137_T + (view.field_70163_u - view.field_70137_T) * partialTicks;
        double camZ = view.field_70136_U + (view.field_70161_v - view.field_70136_U) * partialTicks;
        final Vec3 eye = view.func_174824_e(partialTicks);
        final Vec3 look = view instanceof EntityLivingBase ? ((EntityLivingBase) view).func_70676_i(partialTicks) : new Vec3(0, 0, 1);
        final int perspective = mc.field_71474_y.field_74320_O;
        // In view when the box is not wholly behind the camera (third person sees all around it).
        ICamera camera = new ICamera() {
            @Override
            public boolean func_78546_a(AxisAlignedBB box) {
                double dx = (box.field_72340_a + box.field_72336_d) / 2.0D - eye.field_72450_a;
                double dy = (box.field_72338_b + box.field_72337_e) / 2.0D - eye.field_72448_b;
                double dz = (box.field_72339_c + box.field_72334_f) / 2.0D - eye.field_72449_c;
                return perspective != 0 || dx * look.field_72450_a + dy * look.field_72448_b + dz * look.field_72449_c > -2.0D;
            }
        };
        mc.func_175598_ae().field_78734_h = view;
        mc.func_175598_ae().field_78735_i = view.field_70126_B + (view.field_70177_z - view.field_70126_B) * partialTicks
                + (perspective == 2 ? 180.0F : 0.0F);
        mc.func_175598_ae().field_78732_j = view.field_70127_C + (view.field_70125_A - view.field_70127_C) * partialTicks;
        GlStateManager.func_179126_j();
        RenderHelper.func_74519_b();
        for (Entity entity : mc.field_71441_e.field_72996_f) {
            if (entity == view && perspective == 0 || !mc.func_175598_ae().func_178635_a(entity, camera, camX, camY, camZ)) {
                continue;
            }
            double x = entity.field_70142_S + (entity.field_70165_t - entity.field_70142_S) * partialTicks - camX;
            double y = entity.field_70137_T + (entity.field_70163_u - entity.field_70137_T) * partialTicks - camY;
            double z = entity.field_70136_U + (entity.field_70161_v - entity.field_70136_U) * partialTicks - camZ;
            mc.func_175598_ae().func_147940_a(entity, x, y, z, entity.field_70177_z, partialTicks);
        }
        TileEntityRendererDispatcher tileRenderer = TileEntityRendererDispatcher.field_147556_a;
        TileEntityRendererDispatcher.field_147554_b = camX;
        TileEntityRendererDispatcher.field_147555_c = camY;
        TileEntityRendererDispatcher.field_147552_d = camZ;
        for (TileEntity tileEntity : mc.field_71441_e.field_147482_g) {
            tileRenderer.func_180546_a(tileEntity, partialTicks, -1);
        }
        RenderHelper.func_74518_a();
        mc.field_71452_i.func_78874_a(view, partialTicks);
    }

    /** The field of view in degrees; the option applies only to the world view. */
    private float func_78481_a(float partialTicks, boolean useFovSetting) {
        // partialTicks is ignored and the setting is returned as it is, unlike the game, which
        // also scales it by the speed modifier and changes it underwater or while the entity is
        // dying.
        return useFovSetting ? mc.field_71474_y.field_74334_X : 70.0F;
    }

    /** The camera at the view entity's eyes, or 4 blocks behind (view 1) or in front (view 2). */
    private void func_78467_g(float partialTicks) {
        Entity entity = mc.func_175606_aa();
        int perspective = mc.field_71474_y.field_74320_O;
        if (perspective > 0) {
            // The front view turns the camera around and flips the pitch about the player.
            float flip = perspective == 2 ? 180.0F : 0.0F;
            GlStateManager.func_179114_b(flip, 0.0F, 1.0F, 0.0F);
            GlStateManager.func_179114_b(-flip, 1.0F, 0.0F, 0.0F);
            // The distance is always 4 blocks here, unlike the game, which shortens it when a
            // block lies between the camera and the entity.
            GlStateManager.func_179109_b(0.0F, 0.0F, -4.0F);
            GlStateManager.func_179114_b(flip, 1.0F, 0.0F, 0.0F);
        } else {
            GlStateManager.func_179109_b(0.0F, 0.0F, -0.1F);
        }
        float pitch = entity.field_70127_C + (entity.field_70125_A - entity.field_70127_C) * partialTicks;
        float yaw = entity.field_70126_B + (entity.field_70177_z - entity.field_70126_B) * partialTicks;
        GlStateManager.func_179114_b(pitch, 1.0F, 0.0F, 0.0F);
        GlStateManager.func_179114_b(yaw + 180.0F, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179109_b(0.0F, -entity.func_70047_e(), 0.0F);
    }

    public void func_78479_a(float partialTicks, int pass) {
        GlStateManager.func_179128_n(GL11.GL_PROJECTION);
        GlStateManager.func_179096_D();
        // The far plane is a fixed 256 blocks, unlike the game, which derives it from the render
        // distance; pass is ignored, which the game uses for anaglyph 3D.
        Project.gluPerspective(func_78481_a(partialTicks, true), (float) mc.field_71443_c / mc.field_71440_d, 0.05F, 256.0F);
        GlStateManager.func_179128_n(GL11.GL_MODELVIEW);
        GlStateManager.func_179096_D();
        // No view bobbing is applied here, unlike the game, which adds it when that option is on.
        func_78482_e(partialTicks);
        func_78467_g(partialTicks);
    }

    /** Tilts the view while the entity was just hurt. */
    private void func_78482_e(float partialTicks) {
        if (!(mc.func_175606_aa() instanceof EntityLivingBase)) {
            return;
        }
        float hurt = ((EntityLivingBase) mc.func_175606_aa()).field_70737_aN - partialTicks;
        if (hurt < 0.0F) {
            return;
        }
        // The fixed 10 stands where the game divides by the entity's own hurt duration; the turn
        // toward the side of the hit and the tilt while dying are left out.
        hurt /= 10.0F;
        hurt = MathHelper.func_76126_a(hurt * hurt * hurt * hurt * (float) Math.PI);
        GlStateManager.func_179114_b(-hurt * 14.0F, 0.0F, 0.0F, 1.0F);
    }

    /** A GUI-pixel projection over the window, y down. */
    public void func_78478_c() {
        ScaledResolution resolution = new ScaledResolution(mc);
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        GlStateManager.func_179128_n(GL11.GL_PROJECTION);
        GlStateManager.func_179096_D();
        GL11.glOrtho(0.0D, resolution.func_78326_a(), resolution.func_78328_b(), 0.0D, 1000.0D, 3000.0D);
        GlStateManager.func_179128_n(GL11.GL_MODELVIEW);
        GlStateManager.func_179096_D();
        GlStateManager.func_179109_b(0.0F, 0.0F, -2000.0F);
    }
}
