package com.welsaro.g;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * The game as the client sees it: session, world, players, keys, screens and textures. Keys are
 * GLFW-style codes (see KeyCodes); screen sizes are in scaled GUI pixels.
 */
public interface Platform {

    /** Vanilla screens the client can open; values past REALMS open the options screen. */
    enum VanillaScreen {
        SINGLEPLAYER, MULTIPLAYER, REALMS, OPTIONS
    }

    String minecraftVersion();

    File gameDirectory();

    void runOnMainThread(Runnable task);

    void quit();

    int fps();

    String getClipboard();

    void setClipboard(String value);

    void playClickSound();

    SessionInfo session();

    void setSession(SessionInfo account);

    boolean inWorld();

    boolean isSingleplayer();

    String serverAddress();

    int ping();

    List<String> loadedMods();

    void sendChat(String message);

    /** The local player, or null outside a world. */
    PlayerSnapshot player();

    List<UUID> worldPlayers();

    boolean supportsParticleLimit();

    boolean supportsTileEntityCulling();

    boolean supportsBorderlessFullscreen();

    /** 1.8.9 has no elytra. */
    default boolean supportsElytra() {
        return false;
    }

    List<OtherPlayer> otherPlayers();

    List<TrackedEntity> projectiles();

    List<TrackedEntity> droppedItems();

    List<ItemInfo> armor();

    ItemInfo heldItem();

    List<ItemInfo> previewItems();

    List<EffectInfo> effects();

    List<EffectInfo> previewEffects();

    int perspective();

    void setPerspective(int value);

    boolean smoothCamera();

    void setSmoothCamera(boolean value);

    double gamma();

    void setGamma(double value);

    boolean debugScreenOpen();

    GameKey gameKey(GameKey.Vanilla vanilla);

    GameKey registerKey(String description, int key);

    boolean isKeyDown(int key);

    /** Opens a client screen; null closes whatever is open. */
    void openScreen(WelsaroScreen screen);

    void closeScreen(WelsaroScreen screen);

    WelsaroScreen currentScreen();

    boolean isScreenOpen();

    void openVanilla(VanillaScreen which, WelsaroScreen returnTo);

    void connectToServer(String name, String address, WelsaroScreen returnTo);

    /** The LAN port, or -1 when the world cannot be opened. */
    int openToLan();

    String worldName();

    int screenWidth();

    int screenHeight();

    /** The camera captured this frame, or null when there is none or it is stale. */
    CameraView worldRenderView(float partialTicks);

    Renderer renderer();

    void setPlayerHitboxesEnabled(boolean enabled);

    TextureHandle uploadTexture(String name, BufferedImage image);

    TextureHandle uploadSmoothTexture(String name, BufferedImage image);

    void deleteTexture(TextureHandle texture);
}
