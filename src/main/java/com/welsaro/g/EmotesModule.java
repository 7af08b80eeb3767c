package com.welsaro.g;

/** Emote options: whether emotes are drawn at all, and a switch to third person while you emote. */
public class EmotesModule extends Module {

    private final BooleanSetting showEmotes = register(new BooleanSetting("Show Emotes", true));
    private final BooleanSetting thirdPerson = register(new BooleanSetting("Third Person While Emoting", true));

    public EmotesModule() {
        super("Emotes", "Emotes on players, and the camera while you emote", Category.MISC);
        setIcon('\uEAF7');
        setClientFeature();
        setDefaultEnabled(true);
    }

    public boolean showEmotes() {
        // Both getters read false while the module is off, whatever the settings hold.
        return isEnabled() && showEmotes.get();
    }

    public boolean emoteThirdPerson() {
        // Same rule as showEmotes: off means no switch to third person.
        return isEnabled() && thirdPerson.get();
    }
}
