/*
 * Draws two panels from the social state each frame: drawSidebar lays out the rows built by
 * rows(), and drawConversation shows the selected friend's messages above an input. Clicks repeat
 * the same layout helpers (closeX, removeX, addY, acceptX, denyX, sendX) to hit-test, so moving
 * anything on screen means changing both the drawing and mouseClicked. The open conversation is
 * reported through setViewing on init and on select, and cleared on close. Wrapped message lines
 * are cached per Message and dropped whenever the bubble width changes.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Friends and messages. The sidebar holds your head, coins, a box to send a friend request by
 * name, the requests (accept, deny, cancel) and the friends with their presence and unread
 * counts; the main panel holds the open conversation, older pages loading at its top.
 */
public class FriendsScreen extends WelsaroScreen.Panels {

    /**
     * Heights in screen units: the panel header, a friend or request row, a section title row, one
     * line of message text, and the hint row above older messages.
     */
    private static final float HEADER = 40.0F;
    private static final float PAD = 10.0F;
    private static final float ROW = 26.0F;
    private static final float SECTION = 16.0F;
    private static final float LINE = 10.0F;
    private static final float OLDER_ROW = 16.0F;

    /** The screen open on the conversation with a friend. */
    public static WelsaroScreen chatWith(UUID friend) {
        // Setting selected before init means init reports this friend through setViewing as soon
        // as the screen opens.
        FriendsScreen screen = new FriendsScreen();
        screen.selected = friend;
        return screen;
    }

    /**
     * Holds the sidebar scroll: mouseScrolled and drawSidebar move and clamp its target, and
     * update gives the offset used for drawing.
     */
    private final AnimatedFloat listAnimation = new AnimatedFloat(0.0F, 14.0F);
    private final Input friendInput = new Input(16);
    private final Input messageInput = new Input(256);
    /**
     * Message text split into lines at wrappedWidth; drawMessages clears it when the bubble text
     * width changes, for example after a resize.
     */
    private final Map<Message, List<String>> wrapped = new HashMap<>();
    private float wrappedWidth;
    /**
     * UUID of the open conversation, or null. It may name someone not in the friend list; the
     * header then reads "Conversation" and no Remove button is shown.
     */
    private UUID selected;
    private float listScroll;
    /**
     * Set in drawSidebar each frame; mouseScrolled clamps to it, so before the first frame the
     * list cannot scroll.
     */
    private float maxListScroll;
    /** How far the conversation is scrolled up from its newest message. */
    private float chatScroll;
    /**
     * Set in drawMessages from the content height; chat scrolling clamps to it.
     */
    private float maxChatScroll;

    public FriendsScreen() {
        messageInput.focused = true;
    }

    @Override
    public void init() {
        if (selected != null) {
            social().setViewing(selected);
        }
    }

    @Override
    public void onClose() {
        social().setViewing(null);
    }

    private static SocialState social() {
        return Welsaro.INSTANCE.getSocialManager();
    }

    /**
     * Resets the chat to its newest message and moves typing to the message box; select(null)
     * closes the conversation and tells the social state nothing is viewed.
     */
    private void select(UUID friend) {
        selected = friend;
        chatScroll = 0.0F;
        social().setViewing(friend);
        friendInput.focused = false;
        messageInput.focused = true;
    }

    // ------------------------------------------------------------------ layout

    /** The sidebar is wider here than in the other screens. */
    @Override
    protected float leftWidth() {
        // Capped at 170; with a total width of 400 it is 136.
        return Math.min(170.0F, totalWidth() * 0.34F);
    }

    private float closeX() {
        // The close button is 18 wide and sits 12 from the right panel's edge; Remove is 52 wide
        // with a gap of 6 to its left.
        return rightX() + rightWidth() - 12.0F - 18.0F;
    }

    private float removeX() {
        return closeX() - 6.0F - 52.0F;
    }

    private float addY() {
        return panelY() + HEADER + 6.0F;
    }

    /**
     * The list starts 24 below the add row: the 18-high input plus 6.
     */
    private float listTop() {
        return addY() + 24.0F;
    }

    private float listHeight() {
        // The bottom 20 of the panel is left for the footer line.
        return panelY() + panelHeight() - 20.0F - listTop();
    }

    private float chatTop() {
        return panelY() + HEADER + 4.0F;
    }

    private float chatHeight() {
        // Leaves 38 under the messages for the input row, which starts 30 above the panel bottom
        // and is 20 high.
        return panelHeight() - HEADER - 4.0F - 38.0F;
    }

    private float inputY() {
        return panelY() + panelHeight() - 30.0F;
    }

    private float sendX() {
        return rightX() + rightWidth() - PAD - 50.0F;
    }

    /** One line of the sidebar list: a section title, a request or a friend. */
    private static final class Row {
        /**
         * A row with a title is a section header and has no friend; incoming is true only for
         * requests others sent. y is the offset from the list top before scrolling.
         */
        final String title;
        final Friend friend;
        final boolean incoming;
        final float y;

        Row(String title, Friend friend, boolean incoming, float y) {
            this.title = title;
            this.friend = friend;
            this.incoming = incoming;
            this.y = y;
        }

        float height() {
            return title != null ? SECTION : ROW;
        }
    }

    /** The sidebar rows with their offsets from the top of the list. */
    private List<Row> rows() {
        // The FRIENDS title is always added, so the list is never empty and drawSidebar can read
        // its last row. With one incoming request and two friends, the rows sit at 0 (REQUESTS),
        // 16, 42 (FRIENDS), 58 and 84, 110 high in all.
        SocialState social = social();
        List<Row> rows = new ArrayList<>();
        float y = 0.0F;
        if (!social.getIncoming().isEmpty() || !social.getOutgoing().isEmpty()) {
            rows.add(new Row("REQUESTS", null, false, y));
            y += SECTION;
            for (Friend friend : social.getIncoming()) {
                rows.add(new Row(null, friend, true, y));
                y += ROW;
            }
            for (Friend friend : social.getOutgoing()) {
                rows.add(new Row(null, friend, false, y));
                y += ROW;
            }
        }
        rows.add(new Row("FRIENDS - " + social.getOnlineFriendCount() + "/" + social.getFriends().size() + " ONLINE", null, false, y));
        y += SECTION;
        // Online friends first, each group in the server's order.
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 takes online friends and pass 1 offline ones, so each friend appears once.
            for (Friend friend : social.getFriends()) {
                if (friend.isOnline() == (pass == 0)) {
                    rows.add(new Row(null, friend, false, y));
                    y += ROW;
                }
            }
        }
        return rows;
    }

    // ------------------------------------------------------------------ drawing

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        beginMenu();
        drawSidebar(mouseX, mouseY);
        drawConversation(mouseX, mouseY);
        Draw.popMatrix();
        super.render(mouseX, mouseY, partialTick);
    }

    private void drawSidebar(int mouseX, int mouseY) {
        SocialState social = social();
        float x = leftX();
        float y = panelY();
        float w = leftWidth();
        float h = panelHeight();
        PanelStyle.drawPanel(x, y, w, h);
        Draw.drawRoundedGradient(x, y, w, HEADER, 8.0F, 0xFF7C5CFF, 0xFF5B3FD9);
        Draw.drawRect(x, y + HEADER - GAP - 2.0F, w, 8.0F, 0xFF5B3FD9);
        UUID self = PlayerIdentity.self();
        SessionInfo session = Welsaro.platform().session();
        Draw.drawHead(self, x + 8.0F, y + 8.0F, 24.0F);
        ClientFont nameFont = Fonts.bold(10.0F);
        String name = nameFont.trim(session == null ? "You" : session.getName(), w - 60.0F);
        nameFont.drawString(name, x + 38.0F, y + 9.5F, -1);
        // The badge sits 2 past the end of the trimmed name.
        drawBadge(social.getSelfRole(), x + 40.0F + nameFont.getWidth(name), y + 10.0F);
        Fonts.medium(6.5F).drawString(social.getCoins() + " " + social.getCoinsName(), x + 38.0F, y + 24.0F, 0xD0FFFFFF);

        // Send a friend request by name.
        friendInput.draw(x + 8.0F, addY(), w - 16.0F - 24.0F, 18.0F, "Add a friend by name");
        // The add button's 20-wide box; mouseClicked tests the same box as leftX()+leftWidth()-28.
        float addX = x + w - 8.0F - 20.0F;
        boolean addHovered = Draw.isHovered(mouseX, mouseY, addX, addY(), 20.0F, 18.0F);
        ButtonStyle.drawBackground("social-add", addX, addY(), 20.0F, 18.0F, ButtonStyle.Style.ACCENT, addHovered, true);
        ButtonStyle.drawLabel("social-add", "+", '\0', addX, addY(), 20.0F, 18.0F, ButtonStyle.Style.ACCENT, true);

        List<Row> rows = rows();
        Row last = rows.get(rows.size() - 1);
        // How far the list can scroll: the last row's bottom minus the visible height. For example
        // 110 - 80 = 30, or 0 when all rows fit.
        maxListScroll = Math.max(0.0F, last.y + last.height() - listHeight());
        // Clamping the target again each frame keeps the scroll in range after rows disappear or
        // the panel grows.
        listAnimation.setTarget(Math.max(0.0F, Math.min(maxListScroll, listAnimation.getTarget())));
        float scroll = listAnimation.update();
        boolean overList = Draw.isHovered(mouseX, mouseY, x, listTop(), w, listHeight());

        Draw.scissor(x, listTop(), w, listHeight());
        for (Row row : rows) {
            float rowY = listTop() + row.y - scroll;
            // Rows entirely above or below the visible area are skipped; partly visible ones are
            // drawn and cut off by the scissor.
            if (rowY + row.height() < listTop() || rowY > listTop() + listHeight()) {
                continue;
            }
            if (row.title != null) {
                Fonts.semibold(6.5F).drawString(row.title, x + 10.0F, rowY + 5.0F, 0xFF6E6C80);
                continue;
            }
            Friend friend = row.friend;
            boolean hovered = overList && Draw.isHovered(mouseX, mouseY, x + 4.0F, rowY, w - 8.0F, ROW - 2.0F);
            boolean active = friend.getUuid().equals(selected);
            // A row whose UUID is not in the friend list is a pending request, and such rows get
            // no hover highlight.
            boolean request = social.getFriend(friend.getUuid()) == null;
            // The key includes the UUID and the request flag, so each row animates its hover
            // separately.
            float hover = ButtonStyle.hover("social-row" + friend.getUuid() + request, hovered && !request);
            Draw.drawRoundedRect(x + 4.0F, rowY, w - 8.0F, ROW - 2.0F, 5.0F,
                    active ? ColorUtil.withAlpha(0xFF7C5CFF, 0x46) : ColorUtil.withAlpha(0xFF221F2E, (int) (0xE0 * hover)));
            Draw.drawHead(friend.getUuid(), x + 9.0F, rowY + 4.0F, 16.0F);
            ClientFont font = Fonts.medium(8.0F);
            // A request's buttons sit on its second line, so its name gets the whole width.
            float textWidth = w - 40.0F - (request ? 6.0F : 26.0F);
            String shownName = font.trim(friend.getName(), textWidth);
            font.drawString(shownName, x + 30.0F, rowY + 3.5F, -1);
            String detail;
            int detailColor = 0xFF6E6C80;
            if (request) {
                detail = row.incoming ? "Wants to be friends" : "Request sent";
                // On the second line the detail text stops before the buttons: 86 is reserved for
                // Accept and Deny, 46 for Cancel alone.
                textWidth = w - 40.0F - (row.incoming ? 86.0F : 46.0F);
                if (row.incoming) {
                    drawSmallButton("social-accept" + friend.getUuid(), "Accept", acceptX(), rowY + 11.0F, 36.0F, ButtonStyle.Style.ACCENT, mouseX, mouseY);
                }
                drawSmallButton("social-deny" + friend.getUuid(), row.incoming ? "Deny" : "Cancel", denyX(), rowY + 11.0F, 40.0F,
                        ButtonStyle.Style.DEFAULT, mouseX, mouseY);
            } else {
                drawBadge(friend.getRole(), x + 32.0F + font.getWidth(shownName), rowY + 4.0F);
                // Online state as a dot on the head's corner.
                Draw.drawCircle(x + 24.0F, rowY + 19.0F, 3.5F, 0xFF100E17);
                Draw.drawCircle(x + 24.0F, rowY + 19.0F, 2.5F, friend.isOnline() ? 0xFF3DDC84 : 0xFF6E6C80);
                detail = friend.describePresence();
                if (friend.isOnline()) {
                    detailColor = 0xFF3DDC84;
                }
                if (friend.getUnread() > 0) {
                    drawCount(friend.getUnread(), x + w - 10.0F, rowY + 6.0F);
                }
            }
            Fonts.regular(6.5F).drawString(Fonts.regular(6.5F).trim(detail, textWidth), x + 30.0F, rowY + 13.5F, detailColor);
        }
        Draw.endScissor();

        Fonts.regular(6.5F).drawString(Fonts.regular(6.5F).trim(footer(), w - 20.0F), x + 10.0F, y + h - 13.0F, 0xFF6E6C80);
    }

    /** The link's state under the list; while the backend refuses the player (banned, maintenance), its message. */
    String footer() {
        SocketManager socket = Welsaro.INSTANCE.getSocketManager();
        SocialState social = social();
        // While not authenticated, the blocked message takes precedence over the connection
        // state's name. Once authenticated, a negative online count means the count is unknown; 12
        // reads "12 players on Welsaro".
        return !socket.isAuthenticated() ? socket.getBlockedMessage() != null ? socket.getBlockedMessage()
                : "Welsaro: " + socket.getState().getDisplayName()
                : social.getOnlineCount() < 0 ? "Connected to Welsaro" : social.getOnlineCount() + " players on Welsaro";
    }

    private float acceptX() {
        // Accept is 36 wide and sits 4 left of Deny; Deny is 40 wide and 8 in from the sidebar's
        // right edge. Both drawing and clicking use these.
        return denyX() - 4.0F - 36.0F;
    }

    private float denyX() {
        return leftX() + leftWidth() - 8.0F - 40.0F;
    }

    private static void drawSmallButton(String key, String label, float x, float y, float w, ButtonStyle.Style style, int mouseX, int mouseY) {
        boolean hovered = Draw.isHovered(mouseX, mouseY, x, y, w, 12.0F);
        ButtonStyle.drawBackground(key, x, y, w, 12.0F, style, hovered, true);
        ButtonStyle.drawLabel(key, label, '\0', x, y, w, 12.0F, style, true);
    }

    /** The role's badge sprite when badges are on. */
    private static void drawBadge(Role role, float x, float y) {
        BadgeModule badges = Welsaro.INSTANCE.getModuleManager().get(BadgeModule.class);
        // Nothing is drawn for a null role, a missing BadgeModule, or badges switched off.
        if (role == null || badges == null || !badges.showBadges()) {
            return;
        }
        // Badges draws straight away, so the queued shapes beneath it go first.
        DrawBatch.flush();
        Badges.draw(role.getBadge(), x, y, 8.0F, 1.0F);
    }

    private void drawConversation(int mouseX, int mouseY) {
        SocialState social = social();
        float x = rightX();
        float y = panelY();
        float w = rightWidth();
        float h = panelHeight();
        PanelStyle.drawPanel(x, y, w, h);
        PanelStyle.drawClose("social-close", closeX(), y + 11.0F, mouseX, mouseY);

        if (selected == null) {
            Fonts.bold(12.0F).drawString("Messages", x + PAD + 4.0F, y + 11.0F, -1);
            Fonts.medium(8.0F).drawCentered(social.getFriends().isEmpty() ? "Add a friend by name to start chatting"
                    : "Pick a friend to start chatting", x + w / 2.0F, y + h / 2.0F, 0xFF6E6C80);
            return;
        }
        Friend friend = social.getFriend(selected);
        Draw.drawHead(selected, x + PAD + 2.0F, y + 9.0F, 22.0F);
        ClientFont nameFont = Fonts.bold(11.0F);
        String name = nameFont.trim(friend == null ? "Conversation" : friend.getName(), removeX() - x - PAD - 50.0F);
        nameFont.drawString(name, x + PAD + 30.0F, y + 9.0F, -1);
        if (friend != null) {
            drawBadge(friend.getRole(), x + PAD + 32.0F + nameFont.getWidth(name), y + 10.0F);
            Fonts.medium(6.5F).drawString(friend.describePresence(), x + PAD + 30.0F, y + 23.0F,
                    friend.isOnline() ? 0xFF3DDC84 : 0xFF6E6C80);
            boolean hovered = Draw.isHovered(mouseX, mouseY, removeX(), y + 11.0F, 52.0F, 18.0F);
            ButtonStyle.drawBackground("social-remove", removeX(), y + 11.0F, 52.0F, 18.0F, ButtonStyle.Style.DEFAULT, hovered, true);
            ButtonStyle.drawLabel("social-remove", "Remove", '\0', removeX(), y + 11.0F, 52.0F, 18.0F, ButtonStyle.Style.DEFAULT, true);
        }

        drawMessages(social.getConversation(selected));

        // The placeholder and the Send button's enabled look follow whether the socket is
        // authenticated.
        boolean connected = Welsaro.INSTANCE.getSocketManager().isAuthenticated();
        messageInput.draw(x + PAD, inputY(), sendX() - 6.0F - x - PAD, 20.0F,
                connected ? "Message " + (friend == null ? "" : friend.getName()) : "Not connected to Welsaro");
        boolean sendHovered = Draw.isHovered(mouseX, mouseY, sendX(), inputY(), 50.0F, 20.0F);
        ButtonStyle.drawBackground("social-send", sendX(), inputY(), 50.0F, 20.0F, ButtonStyle.Style.ACCENT, sendHovered, connected);
        ButtonStyle.drawLabel("social-send", "Send", '\0', sendX(), inputY(), 50.0F, 20.0F, ButtonStyle.Style.ACCENT, connected);
    }

    private void drawMessages(SocialState.Conversation conversation) {
        float x = rightX() + PAD;
        float w = rightWidth() - PAD * 2.0F;
        float top = chatTop();
        float height = chatHeight();
        ClientFont font = Fonts.regular(8.0F);
        // Text may use 70% of the panel width, less the bubble's 12 of horizontal padding.
        float bubbleText = w * 0.7F - 12.0F;
        if (bubbleText != wrappedWidth) {
            wrapped.clear();
            wrappedWidth = bubbleText;
        }

        List<Message> messages = conversation.getMessages();
        if (messages.isEmpty()) {
            Fonts.medium(8.0F).drawCentered(conversation.isLoaded() ? "No messages yet - say hi!" : "Loading messages...",
                    x + w / 2.0F, top + height / 2.0F, 0xFF6E6C80);
            return;
        }
        // content is the total height: the older-messages row when more pages exist, then lines x
        // 10 + 8 padding + 4 gap for each message. A one-line and a three-line message give 22 +
        // 42 = 64.
        float content = conversation.hasMore() ? OLDER_ROW : 0.0F;
        List<List<String>> lines = new ArrayList<>();
        for (Message message : messages) {
            List<String> wrap = wrapped.get(message);
            if (wrap == null) {
                wrap = wrap(font, message.getText(), bubbleText);
                wrapped.put(message, wrap);
            }
            lines.add(wrap);
            content += wrap.size() * LINE + 8.0F + 4.0F;
        }
        // Scroll is measured upward from the newest message and is clamped again whenever the
        // content changes size.
        maxChatScroll = Math.max(0.0F, content - height);
        chatScroll = Math.max(0.0F, Math.min(maxChatScroll, chatScroll));
        // At the top of what is held, the next older page is asked for.
        if (conversation.hasMore() && chatScroll >= maxChatScroll) {
            // This is requested on every frame while the view stays at the top and more pages
            // remain.
            social().loadOlder(selected);
        }

        UUID self = PlayerIdentity.self();
        Draw.scissor(x - 2.0F, top, w + 4.0F, height);
        // Messages are bottom-aligned. With 100 of height and 64 of content at scroll 0, the first
        // bubble starts 36 below the top and the last ends 4 above the bottom.
        float cursor = top + height - content + chatScroll;
        if (conversation.hasMore()) {
            Fonts.medium(6.5F).drawCentered(conversation.isLoading() ? "Loading older messages..." : "Scroll up for older messages",
                    x + w / 2.0F, cursor + 4.0F, 0xFF6E6C80);
            cursor += OLDER_ROW;
        }
        for (int i = 0; i < messages.size(); i++) {
            List<String> wrap = lines.get(i);
            float bubbleHeight = wrap.size() * LINE + 8.0F;
            // Bubbles wholly outside the view are skipped, but cursor still advances past them.
            if (cursor + bubbleHeight >= top && cursor <= top + height) {
                boolean mine = messages.get(i).getFrom().equals(self);
                float widest = 0.0F;
                for (String line : wrap) {
                    widest = Math.max(widest, font.getWidth(line));
                }
                float bubbleWidth = widest + 12.0F;
                // Your own messages hug the right edge, and each bubble is as wide as its widest
                // line plus 12.
                float bx = mine ? x + w - bubbleWidth : x;
                Draw.drawRoundedRect(bx, cursor, bubbleWidth, bubbleHeight, 6.0F, mine ? 0xFF7C5CFF : 0xE0221F2E);
                for (int line = 0; line < wrap.size(); line++) {
                    font.drawString(wrap.get(line), bx + 6.0F, cursor + 4.5F + line * LINE, -1);
                }
            }
            cursor += bubbleHeight + 4.0F;
        }
        Draw.endScissor();
    }

    /** Splits text into lines no wider than width, cutting words that are longer on their own. */
    private static List<String> wrap(ClientFont font, String text, float width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Greedy wrapping on single spaces: each word joins the current line if the result fits;
        // otherwise the line is closed and the word starts the next one. Empty text gives one
        // empty line.
        for (String word : text.split(" ")) {
            String joined = line.length() == 0 ? word : line + " " + word;
            if (font.getWidth(joined) <= width) {
                line.setLength(0);
                line.append(joined);
                continue;
            }
            if (line.length() > 0) {
                lines.add(line.toString());
                line.setLength(0);
            }
            // A word that is still too wide is cut at the longest prefix that fits, never shorter
            // than one character; a single character is kept even if it alone is too wide.
            while (word.length() > 1 && font.getWidth(word) > width) {
                int cut = word.length() - 1;
                while (cut > 1 && font.getWidth(word.substring(0, cut)) > width) {
                    cut--;
                }
                lines.add(word.substring(0, cut));
                word = word.substring(cut);
            }
            // What remains of the word starts the new line, so later words can still join it.
            line.append(word);
        }
        lines.add(line.toString());
        return lines;
    }

    // ------------------------------------------------------------------ input

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        if (button != 0) {
            return false;
        }
        SocialState social = social();
        float y = panelY();
        if (PanelStyle.isCloseHovered(closeX(), y + 11.0F, mouseX, mouseY)) {
            playClick();
            close();
            return true;
        }
        if (Draw.isHovered(mouseX, mouseY, leftX() + leftWidth() - 28.0F, addY(), 20.0F, 18.0F)) {
            playClick();
            sendRequest();
            return true;
        }
        // A left click that misses close and add moves focus: onto the friend box when it is hit,
        // otherwise onto the message box.
        friendInput.focused = Draw.isHovered(mouseX, mouseY, leftX() + 8.0F, addY(), leftWidth() - 40.0F, 18.0F);
        messageInput.focused = !friendInput.focused;
        if (friendInput.focused) {
            return true;
        }
        // Remove applies only to friends, and the conversation is closed afterwards.
        if (selected != null && social.getFriend(selected) != null
                && Draw.isHovered(mouseX, mouseY, removeX(), y + 11.0F, 52.0F, 18.0F)) {
            playClick();
            social.removeFriend(selected);
            select(null);
            return true;
        }
        if (selected != null && Draw.isHovered(mouseX, mouseY, sendX(), inputY(), 50.0F, 20.0F)) {
            playClick();
            sendMessage();
            return true;
        }
        if (!Draw.isHovered(mouseX, mouseY, leftX(), listTop(), leftWidth(), listHeight())) {
            return false;
        }
        // Hit tests use the offset drawn last, so rows match what the player sees.
        float scroll = listAnimation.getValue();
        for (Row row : rows()) {
            float rowY = listTop() + row.y - scroll;
            if (row.friend == null || !Draw.isHovered(mouseX, mouseY, leftX() + 4.0F, rowY, leftWidth() - 8.0F, ROW - 2.0F)) {
                continue;
            }
            UUID uuid = row.friend.getUuid();
            playClick();
            // A friend row selects that friend. On a request row only the Accept and Deny or
            // Cancel boxes act, but a click anywhere on the row still counts as handled.
            if (social.getFriend(uuid) != null) {
                select(uuid);
            } else if (row.incoming && Draw.isHovered(mouseX, mouseY, acceptX(), rowY + 11.0F, 36.0F, 12.0F)) {
                social.acceptFriend(uuid);
            } else if (Draw.isHovered(mouseX, mouseY, denyX(), rowY + 11.0F, 40.0F, 12.0F)) {
                // Denying an incoming request; for one we sent, removing takes it back.
                if (row.incoming) {
                    social.denyFriend(uuid);
                } else {
                    social.removeFriend(uuid);
                }
            }
            return true;
        }
        return false;
    }

    private void sendRequest() {
        // The trimmed name is sent; a blank one is ignored and the box keeps its text.
        String name = friendInput.get().trim();
        if (!name.isEmpty()) {
            social().sendFriendRequest(name);
            friendInput.clear();
        }
    }

    private void sendMessage() {
        // Only blank messages are refused; the text is sent as typed, untrimmed, and the view
        // jumps back to the newest message.
        if (selected != null && !messageInput.get().trim().isEmpty()) {
            social().sendMessage(selected, messageInput.get());
            messageInput.clear();
            chatScroll = 0.0F;
        }
    }

    @Override
    public void mouseScrolled(int mouseX, int mouseY, double direction) {
        // Scrolling left of the right panel moves the sidebar, anywhere else the chat. Each notch
        // moves 30 whatever its size, and a positive direction moves both views toward their top
        // by lowering the list offset and raising the chat's offset from the bottom.
        if (mouseX < rightX()) {
            listAnimation.setTarget(Math.max(0.0F, Math.min(maxListScroll, listAnimation.getTarget() - (float) Math.signum(direction) * 30.0F)));
        } else {
            chatScroll = Math.max(0.0F, Math.min(maxChatScroll, chatScroll + (float) Math.signum(direction) * 30.0F));
        }
    }

    @Override
    public boolean keyPressed(int key) {
        // Enter sends from whichever box has focus: a friend request or a chat message.
        if (key == KEY_ENTER || key == KEY_KEYPAD_ENTER) {
            if (friendInput.focused) {
                sendRequest();
            } else {
                sendMessage();
            }
            return true;
        }
        // The friend box gets the key first, then the message box, then the base screen.
        return friendInput.key(key) || messageInput.key(key) || super.keyPressed(key);
    }

    @Override
    public void charTyped(char character) {
        friendInput.type(character);
        // Without an open conversation there is nothing to type a message into.
        if (selected != null) {
            messageInput.type(character);
        }
    }
}
