/*
 * Listens on the Forge event bus and reposts received chat and the local player's attacks as
 * ChatEvent and AttackEvent; register subscribes one instance, and both handlers return early
 * until the client reports it is initialized.
 */
package com.welsaro.g;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.MovingObjectPosition;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

// Raw chat/combat events → platform-neutral client API events.
public final class ForgeEvents {

    /**
     * Chat of type 2 is skipped, so only the other chat types reach ChatEvent.
     */
    private static final int ACTION_BAR = 2;

    private ForgeEvents() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new ForgeEvents());
    }

    /**
     * LOW priority lets higher-priority handlers run first; a cancelled ChatEvent cancels the
     * Forge event, otherwise a prefix a listener set goes in front of the original message.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public void onChat(ClientChatReceivedEvent event) {
        if (event.type == ACTION_BAR || event.message == null || !Welsaro.INSTANCE.isInitialized()) {
            return;
        }
        String plain = EnumChatFormatting.func_110646_a(event.message.func_150260_c());
        ChatEvent chat = Welsaro.post(new ChatEvent(plain == null ? "" : plain));
        if (chat.isCancelled()) {
            event.setCanceled(true);
        } else if (chat.getPrefix() != null) {
            event.message = new ChatComponentText(chat.getPrefix()).func_150257_a(event.message);
        }
    }

    @SubscribeEvent
    public void onAttack(AttackEntityEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        if (event.entityPlayer != mc.field_71439_g || event.target == null || !Welsaro.INSTANCE.isInitialized()) {
            return;
        }
        // Stays -1 unless the current hit result names the attacked entity and carries a position;
        // only then is a distance measured.
        double distance = -1.0D;
        MovingObjectPosition hit = mc.field_71476_x;
        if (hit != null && hit.field_72308_g == event.target && hit.field_72307_f != null) {
            distance = mc.field_71439_g.func_174824_e(1.0F).func_72438_d(hit.field_72307_f);
        }
        Welsaro.post(new AttackEvent(distance, event.target instanceof EntityPlayer));
    }
}
