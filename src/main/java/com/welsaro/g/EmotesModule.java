package com.welsaro.g;

/** Emote options: whether emotes are drawn at all, and a switch to third person while you emote. */
public class EmotesModule extends bd {

    private final dl showEmotes = register(new dl("Show Emotes", true));
    private final dl thirdPerson = register(new dl("Third Person While Emoting", true));

    public EmotesModule() {
        super("Emotes", "Emotes on players, and the camera while you emote", bb.MISC);
        setIcon('\uEAF7');
        setClientFeature();
        setDefaultEnabled(true);
    }

    public boolean showEmotes() {
        return isEnabled() && showEmotes.get();
    }

    public boolean emoteThirdPerson() {
        return isEnabled() && thirdPerson.get();
    }
}
