package com.welsaro.g;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Every packet type of the backend protocol. Incoming types map to a factory; every packet
 * class, in either direction, maps to the type it is sent under.
 */
public final class PacketRegistry {

    private static final Map<String, Supplier<? extends Packet>> INCOMING = new HashMap<>();
    private static final Map<Class<? extends Packet>, String> TYPES = new HashMap<>();

    static {
        incoming("auth_challenge", AuthChallengePacket.class, AuthChallengePacket::new);
        incoming("auth_result", AuthResultPacket.class, AuthResultPacket::new);
        incoming("friends", FriendsPacket.class, FriendsPacket::new);
        incoming("message", MessagePacket.class, MessagePacket::new);
        incoming("history", HistoryPacket.class, HistoryPacket::new);
        incoming("online_count", OnlineCountPacket.class, OnlineCountPacket::new);
        incoming("player_info", PlayerInfoPacket.class, PlayerInfoPacket::new);
        incoming("coins", CoinsPacket.class, CoinsPacket::new);
        incoming("integrity_rules", IntegrityRulesPacket.class, IntegrityRulesPacket::new);
        incoming("integrity_block", IntegrityBlockPacket.class, IntegrityBlockPacket::new);
        incoming("cosmetics", CosmeticsPacket.class, CosmeticsPacket::new);
        // The same class sends the local emote and receives other players' emotes.
        incoming("emote", EmotePacket.class, EmotePacket::new);
        incoming("console", ConsolePacket.class, ConsolePacket::new);
        incoming("party", PartyPacket.class, PartyPacket::new);

        TYPES.put(JoinPacket.class, "join");
        TYPES.put(ConsoleCommandPacket.class, "console_command");
        TYPES.put(FriendRequests.Request.class, "friend_request");
        TYPES.put(FriendRequests.Accept.class, "friend_accept");
        TYPES.put(FriendRequests.Deny.class, "friend_deny");
        TYPES.put(FriendRequests.Remove.class, "friend_remove");
        TYPES.put(HistoryRequest.class, "history_request");
        TYPES.put(SendMessageRequest.class, "send_message");
        TYPES.put(ReadRequest.class, "read");
        TYPES.put(PresenceRequest.class, "presence");
    }

    private PacketRegistry() {
    }

    private static <T extends Packet> void incoming(String type, Class<T> packet, Supplier<T> factory) {
        INCOMING.put(type, factory);
        TYPES.put(packet, type);
    }

    /** A fresh packet for an incoming type, or null when the type is unknown. */
    public static Packet create(String type) {
        Supplier<? extends Packet> factory = INCOMING.get(type);
        return factory == null ? null : factory.get();
    }

    /** The type a packet class is sent under, or null when it is not registered. */
    public static String getType(Class<? extends Packet> packet) {
        return TYPES.get(packet);
    }
}
