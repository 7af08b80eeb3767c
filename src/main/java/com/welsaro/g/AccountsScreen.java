package com.welsaro.g;

import java.util.List;
import java.util.UUID;

/** Accounts: the saved accounts with their heads; add an offline one by name, switch, remove. */
public class AccountsScreen extends WelsaroScreen {

    private static final float PAD = 14.0F;
    private static final float ROW = 30.0F;
    private static final float ROW_GAP = 4.0F;

    /** The add field: the name of an offline account. */
    private final Input name = new Input(16);
    /** Why the last add or switch failed, or null. */
    private String status;

    private float panelWidth() {
        return Math.min(width - 24, 360);
    }

    private float panelHeight() {
        return Math.min(height - 24, 300);
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        beginMenu();

        float w = panelWidth();
        float h = panelHeight();
        float x = (width - w) / 2.0F;
        float y = (height - h) / 2.0F;
        PanelStyle.drawPanel(x, y, w, h);
        Fonts.bold(12.0F).drawString("Accounts", x + PAD, y + 11.0F, -1);
        PanelStyle.drawClose("accounts-close", x + w - 12.0F - 18.0F, y + 11.0F, mouseX, mouseY);
        hit(x + w - 30.0F, y + 11.0F, 18.0F, 18.0F, this::close);

        SessionInfo session = Welsaro.platform().session();
        Draw.drawRoundedRect(x + PAD, y + 34.0F, w - PAD * 2.0F, 32.0F, 6.0F, 0xCC17161F);
        if (session != null && session.getUuid() != null) {
            Draw.drawHead(session.getUuid(), x + PAD + 6.0F, y + 40.0F, 20.0F);
        } else {
            Fonts.icons(14.0F).drawIcon('\ueb4d', x + PAD + 16.0F, y + 50.0F, 0xFF6E6C80);
        }
        Fonts.regular(6.5F).drawString("Playing as", x + PAD + 32.0F, y + 40.0F, 0xFF6E6C80);
        Fonts.semibold(9.0F).drawString(session == null ? "Not signed in" : session.getName(), x + PAD + 32.0F, y + 50.0F, -1);

        drawList(x, y + 74.0F, w, y + h - 50.0F - (y + 74.0F), session, mouseX, mouseY);

        if (status != null) {
            Fonts.regular(6.5F).drawString(status, x + PAD, y + h - 44.0F, 0xFFFF6B6B);
        }
        float fieldWidth = w - PAD * 2.0F - 66.0F;
        name.draw(x + PAD, y + h - 30.0F, fieldWidth, 18.0F, "Add an offline account by name");
        hit(x + PAD, y + h - 30.0F, fieldWidth, 18.0F, () -> name.focused = true);
        button("accounts-add", "Add", x + w - PAD - 60.0F, y + h - 30.0F, 60.0F, ButtonStyle.Style.ACCENT, !name.get().trim().isEmpty(),
                mouseX, mouseY, this::addAccount);
        Draw.popMatrix();
        super.render(mouseX, mouseY, partialTick);
    }

    private void drawList(float x, float top, float w, float height, SessionInfo session, int mouseX, int mouseY) {
        List<AccountManager.Account> accounts = Welsaro.INSTANCE.getAccountManager().list();
        if (accounts.isEmpty()) {
            Fonts.medium(8.0F).drawCentered("No saved accounts yet", x + w / 2.0F, top + height / 2.0F - 8.0F, 0xFF6E6C80);
            Fonts.regular(6.5F).drawCentered("Add one by name below.", x + w / 2.0F, top + height / 2.0F + 4.0F, 0xFF6E6C80);
            return;
        }
        maxScroll = Math.max(0.0F, accounts.size() * (ROW + ROW_GAP) - ROW_GAP - height);
        float scroll = scroll();

        scissor(x, top, w, height);
        for (int i = 0; i < accounts.size(); i++) {
            AccountManager.Account account = accounts.get(i);
            float ry = top + i * (ROW + ROW_GAP) - scroll;
            if (ry + ROW < top || ry > top + height) continue;
            float rx = x + PAD;
            float rw = w - PAD * 2.0F;
            boolean current = isCurrent(account, session);
            float hover = ButtonStyle.hover(account, Draw.isHovered(mouseX, mouseY, rx, ry, rw, ROW));
            Draw.drawRoundedRect(rx, ry, rw, ROW, 6.0F, ColorUtil.interpolate(0xCC17161F, 0xE0221F2E, hover));
            Draw.drawRoundedOutline(rx, ry, rw, ROW, 6.0F, current ? 1.5F : 1.0F, current ? 0xFF7C5CFF : 0x1CFFFFFF);
            Draw.drawHead(account.getUuid(), rx + 6.0F, ry + 6.0F, 18.0F);
            Fonts.semibold(8.0F).drawString(account.getName(), rx + 30.0F, ry + 6.0F, -1);
            Fonts.regular(6.5F).drawString(account.isOffline() ? "Offline account" : "Signed-in account", rx + 30.0F, ry + 17.0F, 0xFF6E6C80);

            float bx = rx + rw - 6.0F - 50.0F;
            button("account-remove" + account.getUuid(), "Remove", bx, ry + 6.0F, 50.0F, ButtonStyle.Style.DEFAULT, true, mouseX, mouseY,
                    () -> Welsaro.INSTANCE.getAccountManager().remove(account));
            bx -= 56.0F;
            if (current) {
                Fonts.semibold(7.0F).drawCentered("Current", bx + 25.0F, ry + 11.0F, 0xFF3DDC84);
            } else {
                button("account-switch" + account.getUuid(), "Switch", bx, ry + 6.0F, 50.0F, ButtonStyle.Style.ACCENT, true, mouseX, mouseY,
                        () -> switchTo(account));
            }
        }
        endScissor();
    }

    private static boolean isCurrent(AccountManager.Account account, SessionInfo session) {
        if (session == null) return false;
        UUID uuid = session.getUuid();
        return uuid != null ? uuid.equals(account.getUuid()) : account.getName().equalsIgnoreCase(session.getName());
    }

    private void switchTo(AccountManager.Account account) {
        try {
            Welsaro.INSTANCE.getAccountManager().switchTo(account);
            status = null;
            Welsaro.INSTANCE.getNotificationManager().push("Switched account", "Now playing as " + account.getName(), Notice.Kind.OK);
        } catch (RuntimeException e) {
            status = "Couldn't switch to " + account.getName() + ".";
            Welsaro.LOGGER.warn("Could not switch account: {}", e.toString());
        }
    }

    private void addAccount() {
        if (Welsaro.INSTANCE.getAccountManager().add(name.get().trim()) == null) {
            status = "A name is 3 to 16 letters, digits or underscores.";
            return;
        }
        status = null;
        name.clear();
        name.focused = false;
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // A click anywhere but the field takes its focus away.
        if (button == 0) name.focused = false;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode) {
        if (name.focused) {
            if (keyCode == KEY_ESCAPE) {
                name.focused = false;
            } else if (keyCode == KEY_ENTER || keyCode == KEY_KEYPAD_ENTER) {
                addAccount();
            }
            name.key(keyCode);
            return true;
        }
        return super.keyPressed(keyCode);
    }

    @Override
    public void charTyped(char c) {
        name.type(c);
    }
}
