package com.welsaro.g;

/**
 * The emote wheel: the eight wheel slots as a ring around the screen centre. While the wheel key
 * is held the mouse direction picks a slot; releasing the key plays that slot's emote and closes
 * the wheel (the centre picks nothing).
 */
public class EmoteWheelScreen extends WelsaroScreen {
    private static final float OUTER = 92.0F;
    private static final float INNER = 38.0F;
    private static final float SLOT_DEGREES = 360.0F / EmoteManager.WHEEL_SLOTS;

    private final GameKey key;
    private int selected = -1;

    public EmoteWheelScreen(GameKey key) {
        this.key = key;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTick) {
        float cx = width / 2.0F;
        float cy = height / 2.0F;
        // Recomputed every frame, so tick plays whatever slot was under the mouse at the last
        // render.
        selected = slotAt(mouseX - cx, mouseY - cy);
        Draw.drawRect(0, 0, width, height, 0x60000000);

        EmoteManager emotes = Welsaro.INSTANCE.getEmoteManager();
        ClientFont font = Fonts.medium(7.0F);
        for (int slot = 0; slot < EmoteManager.WHEEL_SLOTS; slot++) {
            // Slot 0 is centred at the top (-90 degrees); slots follow clockwise.
            float start = -90.0F - SLOT_DEGREES / 2 + slot * SLOT_DEGREES;
            // One degree is trimmed off each end so neighbouring segments show a gap.
            Welsaro.renderer().ringSegment(cx, cy, OUTER, INNER, start + 1.0F, start + SLOT_DEGREES - 1.0F,
                    slot == selected ? 0xE07C5CFF : 0xC017161F);
            double mid = Math.toRadians(start + SLOT_DEGREES / 2);
            // Labels sit halfway between the inner and outer radius, 65 from the centre.
            float lx = cx + (float) Math.cos(mid) * (OUTER + INNER) / 2;
            float ly = cy + (float) Math.sin(mid) * (OUTER + INNER) / 2;
            Emote emote = emotes.getSlot(slot);
            String label = emote == null ? "Empty" : font.trim(emote.getName(), OUTER - INNER - 6.0F);
            font.drawCentered(label, lx, ly - font.getHeight() / 2, emote == null ? 0xFF6E6C80 : -1);
        }
        Emote chosen = selected < 0 ? null : emotes.getSlot(selected);
        ClientFont title = Fonts.semibold(8.0F);
        title.drawCentered(chosen == null ? "Emotes" : title.trim(chosen.getName(), INNER * 2 - 8.0F),
                cx, cy - title.getHeight() / 2, -1);
        super.render(mouseX, mouseY, partialTick);
    }

    /** The slot in the direction (dx, dy) from the centre, or -1 inside the inner circle. */
    private static int slotAt(float dx, float dy) {
        if (dx * dx + dy * dy < INNER * INNER) {
            return -1;
        }
        // Example with eight slots of 45 degrees: straight up gives -90 + 90 + 22.5 = 22.5, slot
        // 0; straight right gives 112.5, slot 2.
        double degrees = Math.toDegrees(Math.atan2(dy, dx)) + 90.0 + SLOT_DEGREES / 2;
        // Adding 360 before the second modulo maps negative angles into 0..360; the last modulo
        // keeps the index below WHEEL_SLOTS.
        return (int) (((degrees % 360.0) + 360.0) % 360.0 / SLOT_DEGREES) % EmoteManager.WHEEL_SLOTS;
    }

    @Override
    public void tick() {
        // Key releases are not forwarded to screens, so the key is polled.
        if (Welsaro.platform().isKeyDown(key.key())) {
            return;
        }
        // Read before close, so the choice made while the wheel was open is the one played.
        Emote emote = selected < 0 ? null : Welsaro.INSTANCE.getEmoteManager().getSlot(selected);
        close();
        if (emote != null) {
            Welsaro.INSTANCE.getEmoteManager().playLocal(emote);
        }
    }

    @Override
    public boolean pausesGame() {
        // The game keeps ticking while a slot is picked.
        return false;
    }
}
