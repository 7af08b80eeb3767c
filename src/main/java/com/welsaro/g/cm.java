package com.welsaro.g;

import java.util.Map;
import java.util.UUID;

/**
 * Voice chat HUD module; settings here are read by the voice engine through the accessors below.
 */
public class cm extends bc {

    private static final int ROW = 14;

    // -- talking to --
    private final dp talkTo = register(new dp("Talk To", "Nearby Players", "Nearby Players", "Party Only"));

    // -- controls --
    private final dp mode           = register(new dp("Mode", "Push to Talk", "Push to Talk", "Voice Activation"));
    private final do_ talkKey       = register(new do_("Push to Talk Key", 86)); // V
    private final do_ muteKey       = register(new do_("Mute Key", -1));
    private final do_ deafenKey     = register(new do_("Deafen Key", -1));

    // -- devices --
    private final dp inputDevice    = register(new dp("Microphone", "System Default", iu::inputs));
    private final dp outputDevice   = register(new dp("Speakers", "System Default", iu::outputs));
    private final dq micVolume      = register(new dq("Microphone Volume", 100, 0, 200, 5));
    private final dq outputVolume   = register(new dq("Voice Volume", 100, 0, 200, 5));
    private final dq activation     = register(new dq("Activation Level", 12, 1, 100, 1));

    // -- display --
    private final dl showSpeakers   = register(new dl("Show Who's Talking", true));

    public cm() {
        super("Voice Chat", "Talk to players near you or your party (push-to-talk: V)", bb.MISC,
                0.005f, 0.40f);
        setClientFeature();
        setIcon('\uEAF0');
        setDefaultEnabled(true);
        // Each mode hides the setting the other mode uses, so only the relevant control shows.
        talkKey.visibleWhen(() -> mode.is("Push to Talk"));
        activation.visibleWhen(() -> mode.is("Voice Activation"));
    }

    // ---- settings accessors used by the engine ----

    public boolean isProximity() { return talkTo.is("Nearby Players"); }

    public boolean isVoiceActivation() { return mode.is("Voice Activation"); }

    /** Is the push-to-talk key currently held (gated by not typing into a screen). */
    public boolean isPushToTalkHeld() {
        Platform platform = d.platform();
        // An unbound key or an open screen counts as not held, so typing into a chat box never
        // opens the mic.
        return talkKey.isBound() && !platform.isScreenOpen()
                && platform.isKeyDown(talkKey.get());
    }

    public boolean isMuteKey(int keyCode)   { return muteKey.isBound() && muteKey.get() == keyCode; }
    public boolean isDeafenKey(int keyCode) { return deafenKey.isBound() && deafenKey.get() == keyCode; }

    public String inputDevice()  { return inputDevice.get(); }
    public String outputDevice() { return outputDevice.get(); }
    /**
     * Sliders run 0 to 200 percent; dividing by 100 gives a gain of 0.0 to 2.0, so 150 becomes
     * 1.5.
     */
    public float micGain()       { return micVolume.getFloat() / 100f; }
    public float outputVolume()  { return outputVolume.getFloat() / 100f; }
    /**
     * Activation 12 on the 1 to 100 slider becomes a level of 0.12.
     */
    public float activationLevel(){ return activation.getFloat() / 100f; }

    // ---- overlay: who is talking ----

    private static final class Row {
        public final UUID uuid; public final String name;
        public Row(UUID u, String n) { this.uuid = u; this.name = n; }
    }

    /** Row(s) to show: a dummy "You" while the editor previews, otherwise who is speaking. */
    private java.util.List<Row> rows() {
        java.util.List<Row> out = new java.util.ArrayList<>();
        // While the editor is open the real speaker list is ignored and exactly one entry is
        // returned.
        if (isEditorOpen()) {
            // a single stand-in entry when placing the module so the editor shows a real HUD
            out.add(new Row(hs.self(),
                    d.platform().session() != null ? d.platform().session().getName() : "You"));
            return out;
        }
        iv vc = d.INSTANCE.getVoiceManager();
        // Hidden speakers or an inactive voice manager yield an empty list, which also collapses
        // the overlay to one row of height.
        if (!showSpeakers.get() || !vc.isActive()) return out;
        // Proximity lists the local player first, and only when a session exists to supply a name,
        // then nearby speakers; otherwise only party members who are speaking.
        if (vc.isProximity()) {
            UUID self = hs.self();
            if (vc.isSpeaking(self) && d.platform().session() != null)
                out.add(new Row(self, d.platform().session().getName()));
            for (Map.Entry<UUID, String> en : vc.getNearbyNames().entrySet())
                if (vc.isSpeaking(en.getKey())) out.add(new Row(en.getKey(), en.getValue()));
        } else {
            for (ex.Member m : d.INSTANCE.getPartyManager().getMembers())
                if (vc.isSpeaking(m.uuid)) out.add(new Row(m.uuid, m.name));
        }
        return out;
    }

    @Override public int getWidth() {
        int w = 40;
        for (Row r : rows()) w = Math.max(w, gs.getWidth(r.name));
        // Width is at least 40 plus 30, so an empty list still gives a 70-pixel box.
        return w + 30;   // room for the head on the left and the mic icon on the right
    }

    /**
     * At least one row high even with nobody speaking, so the mute indicator has space.
     */
    @Override public int getHeight() { return Math.max(ROW, rows().size() * ROW); }

    @Override
    public void render(float partialTicks) {
        iv vc = d.INSTANCE.getVoiceManager();
        java.util.List<Row> rows = rows();
        int w = getWidth();
        int y = 0;
        for (Row r : rows) {
            // Each row is 2 pixels shorter than the step, leaving a gap between rows.
            gw.drawRoundedRect(0, y, w, ROW - 2, bn.radius(), 0x6F000000);
            if (r.uuid != null) gw.drawHead(r.uuid, 2, y + 1, ROW - 4);
            gs.draw(r.name, 16, y + 2, -1, true);
            // right side: a quiet speaking mic
            gj.icons(7).drawIcon('\uEAF0', w - 7, y + 6, 0xFF3DDC84);
            y += ROW;
        }
        // mute/deafen indicator
        if (rows.isEmpty() && vc.isActive() && (vc.isMuted() || vc.isDeafened())) {
            char c = vc.isDeafened() ? '\uED1D' : '\uED16';
            gj.icons(9).drawIcon(c, 7f, 7f, -0x1AB7B3);
        }
    }
}
