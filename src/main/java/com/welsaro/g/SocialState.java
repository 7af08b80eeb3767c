package com.welsaro.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All social data the client holds: friends, what we know of each player's role,
 * and the open conversations.
 */
public final class SocialState {
    // ----------------------------------------------------------------- roles
    private final Map<UUID, Role> roles = new ConcurrentHashMap<>();
    private Role selfRole = Role.DEFAULT;

    /** Record a player's role. Keeps the {@link Role#DEFAULT} holders out of the map. */
    public void setRole(UUID uuid, Role role) {
        // Default roles are removed rather than stored, so a player demoted back to default stops
        // holding a map entry.
        if (role == null || role.isDefault()) roles.remove(uuid);
        else roles.put(uuid, role);
    }

    /** The role to render for someone - the cached one, or {@link Role#DEFAULT}. */
    public Role getRole(UUID uuid) {
        Role role = uuid == null ? null : roles.get(uuid);
        return role == null ? Role.DEFAULT : role;
    }

    /** Your own role (delivered with the auth handshake). */
    public Role getSelfRole() {
        return selfRole;
    }

    public void setSelfRole(Role role) {
        // A null role is stored as DEFAULT; your own UUID is also written to the shared map so
        // getRole on yourself agrees.
        this.selfRole = role == null ? Role.DEFAULT : role;
        UUID self = PlayerIdentity.self();
        if (self != null) setRole(self, selfRole);
    }

    // ------------------------------------------------------------- badges
    /** Players we know run Welsaro. Badges show only on these, plus the local user. */
    private final Set<UUID> welsaroUsers =
            Collections.newSetFromMap(new ConcurrentHashMap<UUID, Boolean>());

    /** True if this player is a known Welsaro user. */
    public boolean isWelsaroUser(UUID uuid) {
        return uuid != null && welsaroUsers.contains(uuid);
    }

    /** Mark a player as running Welsaro. */
    public void markWelsaroUser(UUID uuid) {
        if (uuid != null) welsaroUsers.add(uuid);
    }

    /**
     * The role badge to render for a player, or {@code null}. Gated by the badges
     * feature (off = no badges anywhere) and by Welsaro-user visibility: a badge is
     * shown only on Welsaro users and on you yourself - never on non-Welsaro players.
     */
    public String badgeFor(UUID uuid) {
        if (uuid == null) return null;
        BadgeModule badges = Welsaro.INSTANCE.getModuleManager().get(BadgeModule.class);
        if (badges == null || !badges.showBadges()) return null;
        // You see your own badge even before the server marks you as a Welsaro user.
        if (!welsaroUsers.contains(uuid) && !uuid.equals(PlayerIdentity.self())) return null;
        return getRole(uuid).getBadge();
    }

    // --------------------------------------------------------------- friends
    private List<Friend> friends = Collections.emptyList();
    private List<Friend> incoming = Collections.emptyList();
    private List<Friend> outgoing = Collections.emptyList();

    /** Replace the whole friend/request list. */
    public void setFriends(List<Friend> friends, List<Friend> incoming, List<Friend> outgoing) {
        // The conversation we're currently reading is read by definition -
        // otherwise its badge would come back every time the list refreshes.
        if (viewing != null) {
            // Works on a copy so the caller's list is never modified; only the open conversation's
            // unread count is zeroed.
            List<Friend> adjusted = new ArrayList<>(friends);
            for (int i = 0; i < adjusted.size(); i++) {
                if (adjusted.get(i).getUuid().equals(viewing) && adjusted.get(i).getUnread() > 0) {
                    adjusted.set(i, adjusted.get(i).withUnread(0));
                }
            }
            friends = adjusted;
        }
        // Defensive copies mean later changes to the passed lists never show through the getters.
        this.friends = Collections.unmodifiableList(new ArrayList<>(friends));
        this.incoming = Collections.unmodifiableList(new ArrayList<>(incoming));
        this.outgoing = Collections.unmodifiableList(new ArrayList<>(outgoing));
    }

    public List<Friend> getFriends() { return friends; }

    public List<Friend> getIncoming() { return incoming; }

    public List<Friend> getOutgoing() { return outgoing; }

    /** How many of your friends are online. */
    public int getOnlineFriendCount() {
        int count = 0;
        for (Friend friend : friends) if (friend.isOnline()) count++;
        return count;
    }

    public void sendFriendRequest(String name) {
        Welsaro.INSTANCE.getSocketManager().send(FriendRequests.request(name));
    }

    public void acceptFriend(UUID uuid) {
        Welsaro.INSTANCE.getSocketManager().send(FriendRequests.accept(uuid));
    }

    public void denyFriend(UUID uuid) {
        Welsaro.INSTANCE.getSocketManager().send(FriendRequests.deny(uuid));
    }

    public void removeFriend(UUID uuid) {
        Welsaro.INSTANCE.getSocketManager().send(FriendRequests.remove(uuid));
    }

    public Friend getFriend(UUID uuid) {
        for (Friend friend : friends) if (friend.getUuid().equals(uuid)) return friend;
        return null;
    }

    // ---------------------------------------------------------- conversations
    /** Everything we know about one DM conversation. */
    public static final class Conversation {
        private final List<Message> messages = new ArrayList<>();
        private boolean loaded;
        private boolean loading;
        private boolean more;

        /** Ascending order - oldest first. */
        public List<Message> getMessages() {
            return Collections.unmodifiableList(messages);
        }

        public boolean isLoaded() { return loaded; }

        public boolean isLoading() { return loading; }

        public boolean hasMore() { return more; }

        private boolean contains(String id) {
            for (Message message : messages) if (message.getId().equals(id)) return true;
            return false;
        }
    }

    private final Map<UUID, Conversation> conversations = new HashMap<>();

    /** The conversation with a friend, opening it (loading history) on first use. */
    public Conversation getConversation(UUID friend) {
        Conversation convo = conversations.get(friend);
        if (convo == null) {
            convo = new Conversation();
            conversations.put(friend, convo);
        }
        // History is requested at most once per conversation and only while authenticated; an
        // unauthenticated call just returns the empty conversation, and a later call retries.
        if (!convo.loaded && !convo.loading && Welsaro.INSTANCE.getSocketManager().isAuthenticated()) {
            convo.loading = true;
            // A timestamp of 0 asks for the newest page.
            Welsaro.INSTANCE.getSocketManager().send(new HistoryRequest(friend, 0L));
        }
        return convo;
    }

    /** Load the page of history older than what we already hold. */
    public void loadOlder(UUID friend) {
        Conversation convo = conversations.get(friend);
        // Nothing is sent while a page is in flight, after the server said there is no more, or
        // before the first page arrived.
        if (convo == null || convo.loading || !convo.more || convo.messages.isEmpty()) return;
        convo.loading = true;
        // The oldest held message's time is the cursor, since messages are kept oldest first.
        Welsaro.INSTANCE.getSocketManager().send(new HistoryRequest(friend, convo.messages.get(0).getTime()));
    }

    public void sendMessage(UUID to, String text) {
        text = text == null ? "" : text.trim();
        if (!text.isEmpty()) {
            Welsaro.INSTANCE.getSocketManager().send(new SendMessageRequest(to, text));
        }
    }

    // ------------------------------------------------------------- unread dots
    /** The conversation currently open on screen - its messages are read on arrival. */
    private UUID viewing;

    public void setViewing(UUID friend) {
        this.viewing = friend;
        if (friend != null) markRead(friend);
    }

    private void markRead(UUID friend) {
        Friend entry = getFriend(friend);
        if (entry != null && entry.getUnread() > 0) {
            // The server is told only when there was something unread, so reopening a read
            // conversation sends nothing.
            replaceFriend(entry.withUnread(0));
            // Tell the server the conversation is read.
            Welsaro.INSTANCE.getSocketManager().send(new ReadRequest(friend));
        }
    }

    /** Total unread messages across all friends. */
    public int getUnreadTotal() {
        int total = 0;
        for (Friend friend : friends) total += friend.getUnread();
        return total;
    }

    /** Swap one friend entry in place. */
    private void replaceFriend(Friend updated) {
        List<Friend> copy = new ArrayList<>(friends);
        for (int i = 0; i < copy.size(); i++) {
            // Every entry with the matching UUID is replaced, so duplicates stay consistent.
            if (copy.get(i).getUuid().equals(updated.getUuid())) copy.set(i, updated);
        }
        friends = Collections.unmodifiableList(copy);
    }

    // --------------------------------------------------------------- callbacks
    public void onMessage(Message message, String fromName) {
        UUID self = PlayerIdentity.self();
        UUID other = message.partner(self);

        // Only store what we don't have, and only count incoming ones as unread.
        Conversation convo = conversations.get(other);
        // Messages are stored only in conversations already opened; otherwise the history load
        // brings them in later. The id check drops repeats.
        if (convo != null && !convo.contains(message.getId())) convo.messages.add(message);

        // Your own sent messages are stored but never counted as unread or toasted.
        if (message.getFrom().equals(self)) return;

        if (other.equals(viewing)) {
            // It's open on screen - read it.
            Welsaro.INSTANCE.getSocketManager().send(new ReadRequest(other));
        } else {
            Friend friend = getFriend(other);
            // A message from someone not on the friend list raises no unread count, though a toast
            // can still show.
            if (friend != null) replaceFriend(friend.withUnread(friend.getUnread() + 1));
            // Message toasts can be turned off; the unread count still rises.
            MessageToastModule toastModule = Welsaro.INSTANCE.getModuleManager().get(MessageToastModule.class);
            // With no toast module registered, toasts show by default.
            if (toastModule == null || toastModule.showMessageToasts()) {
                Welsaro.INSTANCE.getNotificationManager().push(fromName, message.getText(), other);
            }
        }
    }

    public void onHistory(UUID friend, List<Message> page, boolean more) {
        Conversation convo = conversations.get(friend);
        if (convo == null) {
            convo = new Conversation();
            conversations.put(friend, convo);
        }
        List<Message> fresh = new ArrayList<>();
        // Already-held messages are dropped, then the rest are put in front, as each page is older
        // than what is held.
        for (Message message : page) if (!convo.contains(message.getId())) fresh.add(message);
        convo.messages.addAll(0, fresh);
        convo.loaded = true;
        convo.loading = false;
        convo.more = more;
    }

    /** Tell the server where we are right now. */
    public void sendPresence() {
        sendPresence(Welsaro.platform().inWorld());
    }

    /** Send the presence for the given in-world state. */
    private void sendPresence(boolean inWorld) {
        Platform platform = Welsaro.platform();
        if (!inWorld) {
            Welsaro.INSTANCE.getSocketManager().send(new PresenceRequest("menu", null));
        } else {
            Welsaro.INSTANCE.getSocketManager().send(new PresenceRequest("ingame",
                    platform.isSingleplayer() ? null : platform.serverAddress()));
        }
    }

    @Subscribe
    public void onWorldChange(WorldChangeEvent event) {
        sendPresence(event.isInWorld());
    }

    public void onAuthenticated(Role role) {
        setSelfRole(role);
        sendPresence();
        DevLog.notify("Welsaro", "Debug logging active (v" + Welsaro.VERSION + ")");
    }

    public void onDisconnected() {
        conversations.clear();
        friends = Collections.emptyList();
        incoming = Collections.emptyList();
        outgoing = Collections.emptyList();
        // -1 restores the unknown state that getOnlineCount reports before any count arrives.
        onlineCount = -1;
        coins = 0;
        Welsaro.INSTANCE.getPartyManager().onDisconnected();
        Welsaro.INSTANCE.getConsoleManager().onDisconnected();
    }

    // ----------------------------------------------------------------- stats
    private int onlineCount = -1;

    /** Live Welsaro-online count. -1 = unknown. */
    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    // ---------------------------------------------------------------- wallet
    private int coins = 0;
    private String coinsName = "Coins";

    /** Welsaro currency balance. */
    public int getCoins() { return coins; }

    public String getCoinsName() { return coinsName; }

    /** Set the balance (never below zero) and remember the currency's display name. */
    public void setCoins(int amount, String name) {
        // Negative balances are clamped to 0; an empty or null name keeps the previous currency
        // name.
        this.coins = Math.max(0, amount);
        if (name != null && !name.isEmpty()) this.coinsName = name;
    }
}
