/*
 * Holds the client's single instance and every manager, and builds them in two steps. init creates
 * the managers under a "welsaro" folder in the game directory. start applies module defaults,
 * loads the saved config, registers listeners on the event bus, connects to the backend and starts
 * Discord presence. The created and initialized flags make each step run once and keep start from
 * running before init; post and shutdown do nothing until start has finished. Other code reaches
 * the platform and renderer statically through INSTANCE, and onTick turns key presses into
 * screens.
 */
package com.welsaro.g;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The client singleton. It owns every manager and is reached statically via
 * {@link #INSTANCE}. {@link #init} creates the managers and {@link #start}
 * registers the listeners and connects.
 *
 * <p>The game itself is reached through {@link #platform()}.
 */
public final class Welsaro {

    public static final String NAME = "Welsaro";
    public static final String VERSION = BuildConfig.VERSION;
    public static final Logger LOGGER = LogManager.getLogger("Welsaro");

    /**
     * Built when the class loads. The constructor only makes the ConsoleManager, so every other
     * getter returns null until init has run.
     */
    public static final Welsaro INSTANCE = new Welsaro();

    /**
     * Set by init; it makes later init calls return early and lets start proceed.
     */
    private boolean created;
    /**
     * Set only at the very end of start; post, shutdown and a second start check it.
     */
    private boolean initialized;

    private Platform platform;
    private File directory;

    private EventBus eventBus;
    private ClientKeys keys;
    private Notifications notificationManager;
    private EmoteManager emoteManager;
    private AccountManager accountManager;
    private SkinManager skinManager;
    private DiscordPresence discordPresence;
    private SpotifyClient spotifyManager;
    private ModuleManager moduleManager;
    private CosmeticManager cosmeticManager;
    private ConsoleManager consoleManager;
    private ProfileManager profileManager;
    private ConfigStore configManager;
    private SocketManager socketManager;
    private SocialState socialManager;
    private WorldShare worldShare;
    private Party partyManager;
    private VoiceChat voiceManager;
    private IntegrityMonitor integrityMonitor;

    private Welsaro() {
        consoleManager = new ConsoleManager();
    }

    /** Step 1 - create managers. Only the first call has any effect. */
    public void init(Platform platform) {
        if (this.created) {
            return;
        }
        // Set before any manager is built, so a repeated call returns at once.
        this.created = true;
        long start = System.currentTimeMillis();

        this.platform = platform;
        LOGGER.info("Starting {} Client v{} for Minecraft {}", NAME, VERSION, platform.minecraftVersion());

        directory = new File(platform.gameDirectory(), "welsaro");
        // A folder that cannot be made is only logged; the managers below still receive this path.
        if (!directory.exists() && !directory.mkdirs()) {
            LOGGER.warn("Could not create Welsaro directory at {}", directory.getAbsolutePath());
        }

        eventBus = new EventBus();
        notificationManager = new Notifications();
        keys = new ClientKeys(platform);
        spotifyManager = new SpotifyClient(directory);
        moduleManager = new ModuleManager();
        moduleManager.init();
        cosmeticManager = new CosmeticManager();
        emoteManager = new EmoteManager();

        // the emote manager takes its disabled set and emotes from the cosmetic manager
        emoteManager.setDisabled(cosmeticManager.getDisabled());
        emoteManager.setEmotes(cosmeticManager.getEmotes());
        socialManager = new SocialState();
        accountManager = new AccountManager(directory);
        skinManager = new SkinManager(directory);
        discordPresence = new DiscordPresence();
        worldShare = new WorldShare();
        partyManager = new Party();
        voiceManager = new VoiceChat();
        integrityMonitor = new IntegrityMonitor();
        socketManager = new SocketManager();
        // The saved settings live in config.json inside the welsaro folder.
        configManager = new ConfigStore(new File(directory, "config.json"));
        profileManager = new ProfileManager(directory);

        LOGGER.info("{} Client created in {}ms", NAME, System.currentTimeMillis() - start);
    }

    /**
     * Step 2 - register event listeners and connect. Does nothing before
     * {@link #init} or when already started.
     */
    public void start() {
        // Returns when start has already run, or when init has not.
        if (this.initialized || !this.created) {
            return;
        }
        long start = System.currentTimeMillis();

        // defaults first, so the loaded config overrides them
        moduleManager.applyDefaults();

        // Loads the saved config over the defaults applied just before.
        configManager.load();

        // Registering the instance itself is what delivers TickEvents to onTick below.
        eventBus.register(this);
        eventBus.register(ClientListener.INSTANCE);
        eventBus.register(moduleManager);
        eventBus.register(cosmeticManager);
        eventBus.register(emoteManager);
        eventBus.register(socialManager);
        eventBus.register(worldShare);
        eventBus.register(voiceManager);

        socketManager.connect(BuildConfig.SERVER_URL);
        discordPresence.setEnabled(true);
        discordPresence.start();

        // server config is refreshed on a daemon thread
        Thread config = new Thread(BackendConfig::refresh, "Welsaro Config");
        // As a daemon, this thread does not keep the JVM alive if the game exits while the refresh
        // is still running.
        config.setDaemon(true);
        config.start();

        // Set last, so events posted during start are not delivered to half-registered listeners.
        this.initialized = true;
        LOGGER.info("{} Client started in {}ms", NAME, System.currentTimeMillis() - start);
    }

    /** Called when the game is shutting down. */
    public void shutdown() {
        // Nothing to save or close when start never completed.
        if (!this.initialized) {
            return;
        }
        LOGGER.info("Shutting down {} Client", NAME);
        // The modules' shutdown hook runs before the save, so the saved config includes any
        // changes it makes.
        moduleManager.onShutdown();
        configManager.save();
        socketManager.disconnect();
    }

    /** Title shown on the game window. */
    public String getWindowTitle() {
        // Before init the platform is null, and the Minecraft version is then left out of the
        // title.
        return NAME + " Client " + VERSION + (platform == null ? "" : " (" + platform.minecraftVersion() + ")");
    }

    /** Client brand with its version and, when known, the Minecraft version. */
    public static String brand() {
        Platform fb = INSTANCE.platform;
        String mc = fb == null ? null : fb.minecraftVersion();
        // Unlike the window title, this also drops the suffix when the platform reports an empty
        // version.
        return "Welsaro Client (" + VERSION + ")" + (mc == null || mc.isEmpty() ? "" : " (" + mc + ")");
    }

    /** Checks the key bindings and opens the matching screens. */
    @Subscribe
    public void onTick(TickEvent event) {
        // All three keys are consumed every tick, even over an open screen, so a press made while
        // a screen is up is used up and does not open anything later.
        boolean modMenu = keys.getModMenu().consumeClick();
        boolean emoteWheel = keys.getEmoteWheel().consumeClick();
        boolean console = keys.getConsole().consumeClick();

        // never open anything over a screen that is already up
        if (platform.isScreenOpen()) {
            return;
        }

        // Only one screen opens per tick, in order of priority: mod menu, then emote wheel (only
        // in a world), then console (only when access is allowed). The mod menu key opens the HUD
        // editor instead when the HudEditorHome module exists and its opensHudEditor returns true.
        if (modMenu) {
            HudEditorHome hud = moduleManager.get(HudEditorHome.class);
            platform.openScreen(hud != null && hud.opensHudEditor() ? new HudEditorScreen(true) : new ModMenuScreen());
        } else if (emoteWheel && platform.inWorld()) {
            platform.openScreen(new EmoteWheelScreen(keys.getEmoteWheel()));
        } else if (console && consoleManager.isAllowed()) {
            platform.openScreen(new ConsoleScreen());
        }
    }

    /** Posts an event to every Welsaro listener. */
    public static <E extends Event> E post(E event) {
        // Before start finishes, the event is returned without reaching any listener. It is
        // returned either way so the caller can read it after the listeners have run.
        if (INSTANCE.initialized) {
            INSTANCE.eventBus.post(event);
        }
        return event;
    }

    public static Platform platform() {
        return INSTANCE.platform;
    }

    /**
     * Usable only after init, because the platform is null until then.
     */
    public static Renderer renderer() {
        return INSTANCE.platform.renderer();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public File getDirectory() {
        return directory;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public ClientKeys getKeys() {
        return keys;
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    public CosmeticManager getCosmeticManager() {
        return cosmeticManager;
    }

    public ConsoleManager getConsoleManager() {
        return consoleManager;
    }

    public EmoteManager getEmoteManager() {
        return emoteManager;
    }

    public Notifications getNotificationManager() {
        return notificationManager;
    }

    public SocketManager getSocketManager() {
        return socketManager;
    }

    public ConfigStore getConfigManager() {
        return configManager;
    }

    public SocialState getSocialManager() {
        return socialManager;
    }

    public ProfileManager getProfileManager() {
        return profileManager;
    }

    public SpotifyClient getSpotifyManager() {
        return spotifyManager;
    }

    public DiscordPresence getDiscordPresence() {
        return discordPresence;
    }

    public WorldShare getWorldShare() {
        return worldShare;
    }

    public Party getPartyManager() {
        return partyManager;
    }

    public VoiceChat getVoiceManager() {
        return voiceManager;
    }

    public IntegrityMonitor getIntegrityMonitor() {
        return integrityMonitor;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }
}
