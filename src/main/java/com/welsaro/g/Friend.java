/*
 * An immutable snapshot of one friend or request as read from the server; withUnread returns a
 * copy with a new unread count instead of changing this one, and describePresence builds the
 * status line.
 */
package com.welsaro.g;

import java.util.UUID;

/** A friend (or a friend request) as the server last described it. */
public final class Friend {

    private final UUID uuid;
    private final String name;
    private final boolean online;
    private final String presence;
    private final String server;
    private final int unread;
    private final Role role;

    public Friend(UUID uuid, String name, boolean online, String presence, String server, int unread, Role role) {
        this.uuid = uuid;
        this.name = name;
        this.online = online;
        this.presence = presence;
        this.server = server;
        this.unread = unread;
        this.role = role;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    public int getUnread() {
        return unread;
    }

    public Role getRole() {
        return role;
    }

    public Friend withUnread(int count) {
        return new Friend(uuid, name, online, presence, server, count, role);
    }

    /** What the friend is doing, as one line. */
    public String describePresence() {
        // Presence is read only for online friends: "ingame" with a null or empty server gives
        // "Playing singleplayer", "ingame" with server "hub" gives "Playing on hub", and any other
        // presence, null included, gives "In the menus".
        if (!online) {
            return "Offline";
        }
        if ("ingame".equals(presence)) {
            return server == null || server.isEmpty() ? "Playing singleplayer" : "Playing on " + server;
        }
        return "In the menus";
    }
}
