package com.welsaro.client.v1_8.mixin;

import com.welsaro.g.ConsoleCommandPacket;
import com.welsaro.g.Notice;
import com.welsaro.g.Welsaro;

import net.minecraft.client.entity.EntityPlayerSP;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client chat commands: {@code .friend <u>} sends a friend request and
 * {@code .welsaro [cmd]} sends the command over the socket ({@code help} by default).
 * Anything else passes through to Minecraft untouched. Cancelled locally so the
 * dot-commands never hit vanilla chat.
 */
@Mixin(EntityPlayerSP.class)
public abstract class MixinEntityPlayerSP {

    @Inject(method = "sendChatMessage", at = @At("HEAD"), cancellable = true)
    private void welsaro$chatCommands(String message, CallbackInfo ci) {
        if (!Welsaro.INSTANCE.isInitialized()) return;
        // Messages without a leading dot return before any lowercasing or matching.
        if (!message.startsWith(".")) return;

        // Matching is case-insensitive, but the argument is cut from the original message, so
        // username case is kept.
        String msg = message.toLowerCase();

        if (msg.startsWith(".friend")) {
            // Cancelled before validation, so even a bad .friend command never reaches the server
            // chat.
            ci.cancel();
            String username = message.substring(".friend".length()).trim();
            if (username.isEmpty()) {
                Welsaro.INSTANCE.getNotificationManager()
                        .push("Friends", "Usage: .friend <username>", Notice.Kind.ERROR);
                return;
            }
            Welsaro.INSTANCE.getSocialManager().sendFriendRequest(username);
            return;
        }

        // Any prefix match counts, so ".welsaroX" sends the command "X".
        if (msg.startsWith(".welsaro")) {
            ci.cancel();
            String cmd = message.substring(".welsaro".length()).trim();
            if (cmd.isEmpty()) cmd = "help";
            Welsaro.INSTANCE.getSocketManager().send(new ConsoleCommandPacket(cmd));
            return;
        }
    }
}
