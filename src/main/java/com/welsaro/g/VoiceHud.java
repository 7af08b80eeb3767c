/*
 * Holds the voice chat settings and draws the list of who is talking. VoiceChat reads the
 * accessors below on each tick and from its capture and playback threads, with percentage settings
 * turned into factors. rows() builds the overlay from VoiceChat's speaking times and nearby names,
 * or from the party list outside proximity mode. getWidth, getHeight and render each call rows()
 * afresh, so the box is sized to the names present at that moment.
 */
package com.welsaro.g;

import java.util.Map;
import java.util.UUID;

public class VoiceHud extends HudModule {

    private static final int ROW = 14;

    // -- talking to --
    private final ModeSetting talkTo = register(new ModeSetting("Talk To", "Nearby Players", "Nearby Players", "Party Only"));

    // -- controls --
    private final ModeSetting mode           = register(new ModeSetting("Mode", "Push to Talk", "Push to Talk", "Voice Activation"));
    private final KeySetting talkKey       = register(new KeySetting("Push to Talk Key", 86)); // V
    private final KeySetting muteKey       = register(new KeySetting("Mute Key", -1));
    private final KeySetting deafenKey     = register(new KeySetting("Deafen Key", -1));

    // -- devices --
    private final ModeSetting inputDevice    = register(new ModeSetting("Microphone", "System Default", AudioDevices::inputs));
    private final ModeSetting outputDevice   = register(new ModeSetting("Speakers", "System Default", AudioDevices::outputs));
    private final NumberSetting micVolume      = register(new NumberSetting("Microphone Volume", 100, 0, 200, 5));
    private final NumberSetting outputVolume   = register(new NumberSetting("Voice Volume", 100, 0, 200, 5));
    private final NumberSetting activation     = register(new NumberSetting("Activation Level", 12, 1, 100, 1));

    // -- display --
    private final BooleanSetting showSpeakers   = register(new BooleanSetting("Show Who's Talking", true));

    public VoiceHud() {
        super("Voice Chat", "Talk to players near you or your party (push-to-talk: V)", Category.MISC,
                0.005f, 0.40f);
        setClientFeature();
        setIcon('\uEAF0');
        setDefaultEnabled(true);
        // Only the setting that VoiceChat uses to decide whether to send a frame is shown for the
        // chosen mode.
        talkKey.visibleWhen(() -> mode.is("Push to Talk"));
        activation.visibleWhen(() -> mode.is("Voice Activation"));
    }

    // ---- settings accessors used by the engine ----

    public boolean isProximity() { return talkTo.is("Nearby Players"); }

    public boolean isVoiceActivation() { return mode.is("Voice Activation"); }

    /** Is the push-to-talk key currently held (gated by not typing into a screen). */
    public boolean isPushToTalkHeld() {
        Platform platform = Welsaro.platform();
        // A screen being open makes this false, so holding the key while typing in chat does not
        // transmit.
        return talkKey.isBound() && !platform.isScreenOpen()
                && platform.isKeyDown(talkKey.get());
    }

    /**
     * isBound is checked first, so an unbound key never matches any key code.
     */
    public boolean isMuteKey(int keyCode)   { return muteKey.isBound() && muteKey.get() == keyCode; }
    public boolean isDeafenKey(int keyCode) { return deafenKey.isBound() && deafenKey.get() == keyCode; }

    public String inputDevice()  { return inputDevice.get(); }
    public String outputDevice() { return outputDevice.get(); }
    /**
     * Percent settings become factors: 100 gives 1.0 and 200 doubles each sample before clipping.
     * An activation level of 12 needs a peak of 0.12 of full scale, about 3932 of 32768.
     */
    public float micGain()       { return micVolume.getFloat() / 100f; }
    public float outputVolume()  { return outputVolume.getFloat() / 100f; }
    public float activationLevel(){ return activation.getFloat() / 100f; }

    // ---- overlay: who is talking ----

    private static final class Row {
        public final UUID uuid; public final String name;
        public Row(UUID u, String n) { this.uuid = u; this.name = n; }
    }

    /** Row(s) to show: a dummy "You" while the editor previews, otherwise who is speaking. */
    private java.util.List<Row> rows() {
        java.util.List<Row> out = new java.util.ArrayList<>();
        // While the HUD editor is open, one row for our own player is shown whatever the voice
        // state, named from the session or "You" if there is none, so the box has a size to place.
        if (isEditorOpen()) {
            // a single stand-in entry when placing the module so the editor shows a real HUD
            out.add(new Row(PlayerIdentity.self(),
                    Welsaro.platform().session() != null ? Welsaro.platform().session().getName() : "You"));
            return out;
        }
        VoiceChat vc = Welsaro.INSTANCE.getVoiceManager();
        // With speakers hidden or voice inactive the list is empty, and getHeight still reserves
        // one row.
        if (!showSpeakers.get() || !vc.isActive()) return out;
        // In proximity mode our own row comes first, then nearby players heard in the last 300 ms
        // in map order. In party mode each member is checked by UUID, and a null UUID never
        // counts.
        if (vc.isProximity()) {
            UUID self = PlayerIdentity.self();
            if (vc.isSpeaking(self) && Welsaro.platform().session() != null)
                out.add(new Row(self, Welsaro.platform().session().getName()));
            for (Map.Entry<UUID, String> en : vc.getNearbyNames().entrySet())
                if (vc.isSpeaking(en.getKey())) out.add(new Row(en.getKey(), en.getValue()));
        } else {
            for (Party.Member m : Welsaro.INSTANCE.getPartyManager().getMembers())
                if (vc.isSpeaking(m.uuid)) out.add(new Row(m.uuid, m.name));
        }
        return out;
    }

    @Override public int getWidth() {
        // The width is the widest name, but at least 40, plus 30; a 52-pixel name gives 82.
        int w = 40;
        for (Row r : rows()) w = Math.max(w, GameText.getWidth(r.name));
        return w + 30;   // room for the head on the left and the mic icon on the right
    }

    /**
     * Each speaker gets a 14-pixel row, and an empty list still keeps 14 pixels.
     */
    @Override public int getHeight() { return Math.max(ROW, rows().size() * ROW); }

    @Override
    public void render(float partialTicks) {
        VoiceChat vc = Welsaro.INSTANCE.getVoiceManager();
        java.util.List<Row> rows = rows();
        int w = getWidth();
        int y = 0;
        for (Row r : rows) {
            // Boxes are 12 pixels tall, leaving a 2-pixel gap; the head is 10 pixels at x 2 and
            // the name starts at 16.
            Draw.drawRoundedRect(0, y, w, ROW - 2, HudStyle.radius(), 0x6F000000);
            if (r.uuid != null) Draw.drawHead(r.uuid, 2, y + 1, ROW - 4);
            GameText.draw(r.name, 16, y + 2, -1, true);
            // right side: a quiet speaking mic
            Fonts.icons(7).drawIcon('\uEAF0', w - 7, y + 6, 0xFF3DDC84);
            y += ROW;
        }
        // mute/deafen indicator
        if (rows.isEmpty() && vc.isActive() && (vc.isMuted() || vc.isDeafened())) {
            char c = vc.isDeafened() ? '\uED1D' : '\uED16';
            Fonts.icons(9).drawIcon(c, 7f, 7f, -0x1AB7B3);
        }
    }
}
