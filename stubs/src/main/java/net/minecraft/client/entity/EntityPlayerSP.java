// Stand-in for Minecraft 1.8.9: the local player, moved by the movement keys on a flat plane.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.util.MathHelper;
import net.minecraft.util.MovementInput;
import net.minecraft.world.World;

public class EntityPlayerSP extends AbstractClientPlayer {
    public MovementInput field_71158_b = new MovementInput();
    public final NetHandlerPlayClient field_71174_a;
    private final Minecraft mc;

    public EntityPlayerSP(Minecraft mc, World world, NetHandlerPlayClient connection, GameProfile profile) {
        super(world, profile);
        this.mc = mc;
        this.field_71174_a = connection;
        this.field_70122_E = true;
    }

    public void func_71165_d(String message) {
        field_71174_a.sendChat(func_70005_c_(), message);
    }

    /** Turns the view by mouse movement (degrees / 0.15); pitch stays within +-90. */
    public void func_70082_c(float yaw, float pitch) {
        // Unlike the game's Entity.setAngles, which also moves the previous yaw and pitch by the
        // same change, this stub leaves them as they are.
        field_70177_z += yaw * 0.15F;
        field_70125_A = Math.max(-90.0F, Math.min(90.0F, field_70125_A - pitch * 0.15F));
    }

    /** Reads the movement keys (none while a screen is open), then walks along the ground. */
    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        GameSettings settings = mc.field_71474_y;
        boolean keys = mc.field_71462_r == null;
        field_71158_b.field_78900_b = keys ? axis(settings.field_74351_w.func_151470_d(), settings.field_74368_y.func_151470_d()) : 0.0F;
        field_71158_b.field_78902_a = keys ? axis(settings.field_74370_x.func_151470_d(), settings.field_74366_z.func_151470_d()) : 0.0F;
        field_71158_b.field_78901_c = keys && settings.field_74314_A.func_151470_d();
        func_70095_a(keys && settings.field_74311_E.func_151470_d());
        func_70031_b(keys && settings.field_151444_V.func_151470_d() && field_71158_b.field_78900_b > 0.0F);
        float speed = func_70051_ag() ? 0.28F : func_70093_af() ? 0.065F : 0.215F;
        float sin = MathHelper.func_76126_a(field_70177_z * (float) Math.PI / 180.0F);
        float cos = MathHelper.func_76134_b(field_70177_z * (float) Math.PI / 180.0F);
        float strafe = field_71158_b.field_78902_a * speed;
        float forward = field_71158_b.field_78900_b * speed;
        // Unlike the game, the position moves straight by a fixed step each tick (0.28 sprinting,
        // 0.065 sneaking, else 0.215), with no acceleration, friction, gravity or collision.
        field_70165_t += strafe * cos - forward * sin;
        field_70161_v += forward * cos + strafe * sin;
    }

    private static float axis(boolean positive, boolean negative) {
        return (positive ? 1.0F : 0.0F) - (negative ? 1.0F : 0.0F);
    }
}
