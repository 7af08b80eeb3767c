package com.welsaro.g;

/**
 * The client's own key bindings, registered with the game so they show (and can be changed) in
 * its controls screen under "Welsaro Client".
 */
public final class ClientKeys {

    private final GameKey modMenu;
    private final GameKey emoteWheel;
    private final GameKey console;
    private final GameKey zoom;

    /**
     * Registration happens here, so this is built once; the codes are only defaults the player can
     * rebind.
     */
    public ClientKeys(Platform platform) {
        modMenu = platform.registerKey("Mod Menu", 344); // Right Shift
        emoteWheel = platform.registerKey("Emote Wheel", 66); // B
        console = platform.registerKey("Console", 96); // `
        // C, the key OptiFine's zoom uses too (see OptiFineZoom)
        zoom = platform.registerKey("Zoom", 67);
    }

    public GameKey getModMenu() {
        return modMenu;
    }

    public GameKey getEmoteWheel() {
        return emoteWheel;
    }

    public GameKey getConsole() {
        return console;
    }

    public GameKey getZoom() {
        return zoom;
    }
}
