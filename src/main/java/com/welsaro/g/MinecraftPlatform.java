/*
 * Adapts the running Minecraft 1.8.9 client under Forge to the Platform interface, so the rest of
 * the client reads game state and drives the game only through it. Most methods read the client
 * object held in mc on each call and return plain values, lists or small wrappers (LegacyKey,
 * LegacyItem, LegacyEffect, LegacyTexture) instead of game types. Key bindings made by registerKey
 * are queued in pendingKeys and join the game's key list only when finishKeyRegistration runs.
 * Welsaro screens are shown inside WrappedScreen objects that carry a screen to return to. A
 * camera view for waypoints is stored by captureWaypointView and handed back by worldRenderView
 * only while the world and the screen size still match.
 */
package com.welsaro.g;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.GuiMainMenu;
import net.minecraft.client.gui.GuiMultiplayer;
import net.minecraft.client.gui.GuiOptions;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiSelectWorld;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.multiplayer.GuiConnecting;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.network.NetworkPlayerInfo;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.I18n;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.entity.projectile.EntityFireball;
import net.minecraft.entity.projectile.EntityFishHook;
import net.minecraft.entity.projectile.EntityThrowable;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.realms.RealmsBridge;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Session;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.ModContainer;

import org.apache.commons.lang3.ArrayUtils;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public final class MinecraftPlatform implements Platform {
    /**
     * Category label for the bindings this class creates; registerKey passes the same text as a
     * literal, so the two must be changed together.
     */
    private static final String KEY_CATEGORY = "Welsaro Client";
    /**
     * The client object is fetched once, when the platform is built, and every method below reads
     * it.
     */
    private final Minecraft mc = Minecraft.func_71410_x();
    private final WelsaroRenderer renderer = new WelsaroRenderer();
    /**
     * Bindings wait here between registerKey and finishKeyRegistration; a key registered after
     * that call stays here until the next call.
     */
    private final List<KeyBinding> pendingKeys = new ArrayList<KeyBinding>();
    /**
     * Last view stored by captureWaypointView, or null.
     */
    private CameraView waypointView;
    /**
     * World object that was current when waypointView was stored; worldRenderView drops the view
     * as soon as the client's world object is a different one.
     */
    private World waypointViewWorld;

    @Override
    public String minecraftVersion() {
        // A fixed string, not read from the running game.
        return "1.8.9";
    }

    @Override
    public File gameDirectory() {
        return this.mc.field_71412_D;
    }

    @Override
    public void runOnMainThread(Runnable task) {
        // Hands the task to the client's own scheduling call; setPlayerHitboxesEnabled relies on
        // this to change render state from any thread.
        this.mc.func_152344_a(task);
    }

    @Override
    public void quit() {
        this.mc.func_71400_g();
    }

    @Override
    public int fps() {
        return Minecraft.func_175610_ah();
    }

    @Override
    public String getClipboard() {
        return GuiScreen.func_146277_j();
    }

    @Override
    public void setClipboard(String value) {
        GuiScreen.func_146275_d(value);
    }

    @Override
    public void playClickSound() {
        // Plays the "gui.button.press" sound with a value of 1.0 passed to the record factory.
        this.mc.func_147118_V().func_147682_a(PositionedSoundRecord.func_147674_a(new ResourceLocation("gui.button.press"), 1.0f));
    }

    @Override
    public SessionInfo session() {
        Session session = this.mc.func_110432_I();
        // No session object means no account info at all, so callers must handle null.
        if (session == null) {
            return null;
        }
        UUID uuid = session.func_148256_e().getId();
        // The profile UUID can be missing; the local player entity's UUID is then used, and if
        // there is no player either the result keeps a null UUID.
        if (uuid == null && this.mc.field_71439_g != null) {
            uuid = this.mc.field_71439_g.func_110124_au();
        }
        return new SessionInfo(session.func_111285_a(), uuid, session.func_148254_d());
    }

    @Override
    public void setSession(SessionInfo account) {
        // The UUID is written without dashes, so a 36-character UUID becomes 32 hex characters.
        // This line runs before the try, so a null UUID or name problem surfaces as its own
        // exception rather than the wrapped one below.
        Session session = new Session(account.getName(), account.getUuid().toString().replace("-", ""), account.getAccessToken(), "mojang");
        try {
            // The session field has no setter, so it is replaced by type via reflection.
            Field[] fields;
            // Only the first field of type Session is replaced; after it is set, a collection held
            // by the client is cleared and the method returns at once.
            for (Field field : fields = Minecraft.class.getDeclaredFields()) {
                if (field.getType() != Session.class) continue;
                field.setAccessible(true);
                field.set(this.mc, session);
                this.mc.func_181037_M().clear();
                return;
            }
            // Reached only when Minecraft declares no Session field; the catch below wraps it, so
            // callers see one RuntimeException for both this case and reflection failures.
            throw new IllegalStateException("Session field not found");
        }
        catch (Exception e) {
            throw new RuntimeException("Failed to switch session", e);
        }
    }

    @Override
    public boolean inWorld() {
        // Both the world and the player must exist; during loading one may be set without the
        // other.
        return this.mc.field_71441_e != null && this.mc.field_71439_g != null;
    }

    @Override
    public boolean isSingleplayer() {
        return this.mc.func_71356_B();
    }

    @Override
    public String serverAddress() {
        // Null in singleplayer and when no server data is stored; otherwise the address string
        // exactly as stored.
        return this.mc.func_147104_D() == null || this.mc.func_71356_B() ? null : this.mc.func_147104_D().field_78845_b;
    }

    @Override
    public int ping() {
        // Returns 0 with no player, no connection handler or in singleplayer, so 0 also means
        // "unknown".
        if (this.mc.field_71439_g == null || this.mc.func_147114_u() == null || this.mc.func_71356_B()) {
            return 0;
        }
        // Looks up the local player's own entry in the connection's player list by UUID; a missing
        // entry also yields 0.
        NetworkPlayerInfo info = this.mc.func_147114_u().func_175102_a(this.mc.field_71439_g.func_110124_au());
        return info == null ? 0 : info.func_178853_c();
    }

    @Override
    public List<String> loadedMods() {
        ArrayList<String> mods = new ArrayList<String>();
        // Mod ids come back in the order of Forge's active mod list.
        for (ModContainer mod : Loader.instance().getActiveModList()) {
            mods.add(mod.getModId());
        }
        return mods;
    }

    @Override
    public void sendChat(String message) {
        // Null or empty messages, or no player, are dropped without error.
        if (this.mc.field_71439_g != null && message != null && !message.isEmpty()) {
            this.mc.field_71439_g.func_71165_d(message);
        }
    }

    @Override
    public PlayerSnapshot player() {
        // The returned object reads the captured player entity on every call instead of copying
        // values, so it follows later movement and keeps pointing at this entity even if the
        // client later replaces its player.
        final EntityPlayerSP player = this.mc.field_71439_g;
        if (player == null || this.mc.field_71441_e == null) {
            return null;
        }
        return new PlayerSnapshot(){

            @Override
            public double x() {
                return player.field_70165_t;
            }

            @Override
            public double y() {
                return player.func_174813_aQ().field_72338_b;
            }

            @Override
            public double z() {
                return player.field_70161_v;
            }

            @Override
            public float yaw() {
                return player.field_70177_z;
            }

            @Override
            public float pitch() {
                return player.field_70125_A;
            }

            @Override
            public int hurtTime() {
                return player.field_70737_aN;
            }

            @Override
            public boolean onGround() {
                return player.field_70122_E;
            }

            @Override
            public boolean isSprinting() {
                return player.func_70051_ag();
            }

            @Override
            public boolean hasMovementInput() {
                // False when the input object is absent; true when either of the two float inputs
                // is non-zero or the boolean flag is set.
                return player.field_71158_b != null && (player.field_71158_b.field_78900_b != 0.0f || player.field_71158_b.field_78902_a != 0.0f || player.field_71158_b.field_78901_c);
            }
        };
    }

    @Override
    public List<UUID> worldPlayers() {
        if (this.mc.field_71441_e == null) {
            return Collections.emptyList();
        }
        ArrayList<UUID> out = new ArrayList<UUID>();
        // Includes the local player; PlayerIdentity.forPlayer gets a flag that is true only for
        // that entry.
        for (EntityPlayer player : this.mc.field_71441_e.field_73010_i) {
            out.add(PlayerIdentity.forPlayer(player.func_110124_au(), player == this.mc.field_71439_g));
        }
        return out;
    }

    @Override
    public boolean supportsParticleLimit() {
        return true;
    }

    @Override
    public boolean supportsTileEntityCulling() {
        return true;
    }

    @Override
    public boolean supportsBorderlessFullscreen() {
        // Decided from the "os.name" property; a missing property reads as "" and gives false.
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
    }

    @Override
    public List<OtherPlayer> otherPlayers() {
        if (this.mc.field_71441_e == null) {
            return Collections.emptyList();
        }
        ArrayList<OtherPlayer> out = new ArrayList<OtherPlayer>();
        for (EntityPlayer player : this.mc.field_71441_e.field_73010_i) {
            // The local player is skipped by object identity, so only other entities are listed,
            // each passed to forPlayer with false.
            if (player == this.mc.field_71439_g) continue;
            out.add(new OtherPlayer(PlayerIdentity.forPlayer(player.func_110124_au(), false), player.func_70005_c_(), player.field_70165_t, player.field_70163_u, player.field_70161_v));
        }
        return out;
    }

    @Override
    public List<TrackedEntity> projectiles() {
        if (this.mc.field_71441_e == null) {
            return Collections.emptyList();
        }
        ArrayList<TrackedEntity> out = new ArrayList<TrackedEntity>();
        for (Entity entity : this.mc.field_71441_e.field_72996_f) {
            // Only arrows, throwables, fireballs and fishing hooks are kept; every other entity
            // type is skipped.
            if (!(entity instanceof EntityArrow) && !(entity instanceof EntityThrowable) && !(entity instanceof EntityFireball) && !(entity instanceof EntityFishHook)) continue;
            // The last TrackedEntity argument is always 0 here, as it is for dropped items.
            out.add(new TrackedEntity(entity.func_145782_y(), entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, 0));
        }
        return out;
    }

    @Override
    public List<TrackedEntity> droppedItems() {
        if (this.mc.field_71441_e == null) {
            return Collections.emptyList();
        }
        ArrayList<TrackedEntity> out = new ArrayList<TrackedEntity>();
        for (Entity entity : this.mc.field_71441_e.field_72996_f) {
            if (!(entity instanceof EntityItem)) continue;
            out.add(new TrackedEntity(entity.func_145782_y(), entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, 0));
        }
        return out;
    }

    @Override
    public List<ItemInfo> armor() {
        ArrayList<ItemInfo> out = new ArrayList<ItemInfo>();
        if (this.mc.field_71439_g == null) {
            return out;
        }
        // Four slots, indexes 0 to 3; empty slots are skipped, so the list holds between zero and
        // four items.
        ItemStack[] armor = this.mc.field_71439_g.field_71071_by.field_70460_b;
        // Helmet first: armor slots are stored boots-to-helmet.
        for (int i = 3; i >= 0; --i) {
            if (armor[i] == null) continue;
            out.add(new LegacyItem(armor[i]));
        }
        return out;
    }

    @Override
    public ItemInfo heldItem() {
        // Null both when there is no player and when the hand is empty.
        ItemStack held = this.mc.field_71439_g == null ? null : this.mc.field_71439_g.func_70694_bm();
        return held == null ? null : new LegacyItem(held);
    }

    @Override
    public List<ItemInfo> previewItems() {
        ArrayList<ItemInfo> out = new ArrayList<ItemInfo>();
        // Five fixed items for previews, built fresh on each call and independent of the player.
        Item[] items = new Item[]{Items.field_151161_ac, Items.field_151163_ad, Items.field_151173_ae, Items.field_151175_af, Items.field_151048_u};
        for (Item item : items) {
            out.add(new LegacyItem(new ItemStack(item)));
        }
        return out;
    }

    @Override
    public List<EffectInfo> effects() {
        ArrayList<EffectInfo> out = new ArrayList<EffectInfo>();
        if (this.mc.field_71439_g == null) {
            return out;
        }
        for (PotionEffect effect : this.mc.field_71439_g.func_70651_bq()) {
            out.add(new LegacyEffect(effect));
        }
        return out;
    }

    @Override
    public List<EffectInfo> previewEffects() {
        ArrayList<EffectInfo> out = new ArrayList<EffectInfo>();
        // Two fixed sample effects: 1800 ticks with amplifier 1 and 900 ticks with amplifier 0,
        // which at 20 ticks a second is 90 and 45 seconds.
        out.add(new LegacyEffect(new PotionEffect(Potion.field_76424_c.field_76415_H, 1800, 1)));
        out.add(new LegacyEffect(new PotionEffect(Potion.field_76420_g.field_76415_H, 900, 0)));
        return out;
    }

    @Override
    public int perspective() {
        return this.mc.field_71474_y.field_74320_O;
    }

    @Override
    public void setPerspective(int value) {
        // No range check is made, so callers must pass a value the game's settings accept.
        this.mc.field_71474_y.field_74320_O = value;
    }

    @Override
    public boolean smoothCamera() {
        return this.mc.field_71474_y.field_74326_T;
    }

    @Override
    public void setSmoothCamera(boolean value) {
        this.mc.field_71474_y.field_74326_T = value;
    }

    @Override
    public double gamma() {
        return this.mc.field_71474_y.field_74333_Y;
    }

    @Override
    public void setGamma(double value) {
        // Stored as a float, so the double loses precision on the way in.
        this.mc.field_71474_y.field_74333_Y = (float)value;
    }

    @Override
    public boolean debugScreenOpen() {
        return this.mc.field_71474_y.field_74330_P;
    }

    @Override
    public GameKey gameKey(GameKey.Vanilla vanilla) {
        // A null argument throws from the switch itself; any constant not listed falls through to
        // the binding returned after the switch.
        switch (vanilla) {
            case FORWARD: {
                return new LegacyKey(this.mc.field_71474_y.field_74351_w);
            }
            case LEFT: {
                return new LegacyKey(this.mc.field_71474_y.field_74370_x);
            }
            case BACK: {
                return new LegacyKey(this.mc.field_71474_y.field_74368_y);
            }
            case RIGHT: {
                return new LegacyKey(this.mc.field_71474_y.field_74366_z);
            }
            case JUMP: {
                return new LegacyKey(this.mc.field_71474_y.field_74314_A);
            }
            case SNEAK: {
                return new LegacyKey(this.mc.field_71474_y.field_74311_E);
            }
            case SPRINT: {
                return new LegacyKey(this.mc.field_71474_y.field_151444_V);
            }
            case ATTACK: {
                return new LegacyKey(this.mc.field_71474_y.field_74312_F);
            }
        }
        return new LegacyKey(this.mc.field_71474_y.field_74313_G);
    }

    @Override
    public GameKey registerKey(String description, int key) {
        // The key is turned from this client's key codes into an LWJGL 2 code; the wrapper works
        // on the binding at once, but the binding is not in the game's key list until
        // finishKeyRegistration runs.
        KeyBinding binding = new KeyBinding(description, KeyCodes.toLwjgl2(key), "Welsaro Client");
        this.pendingKeys.add(binding);
        return new LegacyKey(binding);
    }

    public void finishKeyRegistration() {
        // Appends every queued binding to the settings' key array; clearing the queue afterwards
        // means a second call does not add the same bindings twice, and the two calls that follow
        // run only once the new bindings are in the array.
        this.mc.field_71474_y.field_74324_K = ArrayUtils.addAll(this.mc.field_71474_y.field_74324_K, this.pendingKeys.toArray(new KeyBinding[0]));
        this.pendingKeys.clear();
        this.mc.field_71474_y.func_74300_a();
        KeyBinding.func_74508_b();
    }

    @Override
    public boolean isKeyDown(int key) {
        // -1 stands for an unbound key and is never down.
        if (key == -1) {
            return false;
        }
        if (KeyCodes.isMouse(key)) {
            // MouseSideButtons returns null when it has no answer, and only then is the LWJGL
            // mouse state asked.
            Boolean special = MouseSideButtons.isSideButtonDown(KeyCodes.mouseButton(key));
            return special != null ? special.booleanValue() : Mouse.isButtonDown(KeyCodes.mouseButton(key));
        }
        int lwjgl2 = KeyCodes.toLwjgl2(key);
        // Codes that translate to 0 or below count as not pressed rather than being passed to
        // Keyboard.
        return lwjgl2 > 0 && Keyboard.isKeyDown(lwjgl2);
    }

    @Override
    public void openScreen(WelsaroScreen screen) {
        if (screen == null) {
            // A null screen closes whatever is open, Welsaro or vanilla.
            this.mc.func_147108_a(null);
            return;
        }
        // The wrapper's return target decides where closing leads, as closeScreen shows.
        GuiScreen current = this.mc.field_71462_r;
        // An open Welsaro screen hands over its own return target, so chains of Welsaro screens
        // never nest: closing any of them goes back to the screen that was open before the first
        // one.
        GuiScreen parent = current instanceof WrappedScreen ? ((WrappedScreen)current).getReturnTo() : current;
        this.mc.func_147108_a(new WrappedScreen(screen, parent));
    }

    @Override
    public void closeScreen(WelsaroScreen screen) {
        GuiScreen current = this.mc.field_71462_r;
        // Only closes back to the return target when the given screen is the one on top; otherwise
        // whatever is open, even an unrelated vanilla screen, is closed with no screen behind it.
        if (current instanceof WrappedScreen && ((WrappedScreen)current).getScreen() == screen) {
            this.mc.func_147108_a(((WrappedScreen)current).getReturnTo());
        } else {
            this.mc.func_147108_a(null);
        }
    }

    @Override
    public WelsaroScreen currentScreen() {
        // Null both when nothing is open and when a vanilla screen is open.
        return this.mc.field_71462_r instanceof WrappedScreen ? ((WrappedScreen)this.mc.field_71462_r).getScreen() : null;
    }

    @Override
    public boolean isScreenOpen() {
        return this.mc.field_71462_r != null;
    }

    @Override
    public void openVanilla(Platform.VanillaScreen which, WelsaroScreen returnTo) {
        // The vanilla screen's back button leads to this parent, which parentFor may build from
        // returnTo.
        GuiScreen parent = this.parentFor(returnTo);
        switch (which) {
            case SINGLEPLAYER: {
                this.mc.func_147108_a(new GuiSelectWorld(parent));
                break;
            }
            case MULTIPLAYER: {
                this.mc.func_147108_a(new GuiMultiplayer(parent));
                break;
            }
            case REALMS: {
                // Realms is opened through RealmsBridge instead of setting the screen directly.
                new RealmsBridge().switchToRealms(parent);
                break;
            }
            // Any other value opens the options screen.
            default: {
                this.mc.func_147108_a(new GuiOptions(parent, this.mc.field_71474_y));
            }
        }
    }

    private GuiScreen parentFor(WelsaroScreen returnTo) {
        // If returnTo is already on top, its existing wrapper is reused, keeping its return
        // target; otherwise a new wrapper with no return target is made, and a null returnTo gives
        // a null parent.
        if (this.mc.field_71462_r instanceof WrappedScreen && ((WrappedScreen)this.mc.field_71462_r).getScreen() == returnTo) {
            return this.mc.field_71462_r;
        }
        return returnTo == null ? null : new WrappedScreen(returnTo, null);
    }

    @Override
    public void connectToServer(String name, String address, WelsaroScreen returnTo) {
        GuiScreen parent = this.parentFor(returnTo);
        // When a world is loaded it is shut down through these two calls before connecting; with
        // no parent, a multiplayer list over a new main menu becomes the connecting screen's
        // parent.
        if (this.mc.field_71441_e != null) {
            this.mc.field_71441_e.func_72882_A();
            this.mc.func_71403_a(null);
            if (parent == null) {
                parent = new GuiMultiplayer(new GuiMainMenu());
            }
        }
        this.mc.func_147108_a(new GuiConnecting(parent, this.mc, new ServerData(name, address, false)));
    }

    @Override
    public int openToLan() {
        IntegratedServer server = this.mc.func_71401_C();
        // -1 means there is no integrated server, world or player controller, so nothing can be
        // opened.
        if (server == null || this.mc.field_71441_e == null || this.mc.field_71442_b == null) {
            return -1;
        }
        // If the server is already open, the port stored earlier is returned without opening it
        // again.
        if (server.func_71344_c()) {
            return LanPort.get();
        }
        // Opens the server with arguments taken from the player controller and the world's info,
        // and stores the result in LanPort for later calls.
        LanPort.set(server.func_71206_a(this.mc.field_71442_b.func_178889_l(), this.mc.field_71441_e.func_72912_H().func_76086_u()));
        return LanPort.get();
    }

    @Override
    public String worldName() {
        // Only singleplayer worlds have a name here; multiplayer gives null.
        if (!this.mc.func_71356_B() || this.mc.field_71441_e == null) {
            return null;
        }
        return this.mc.field_71441_e.func_72912_H().func_76065_j();
    }

    @Override
    public int screenWidth() {
        // A new ScaledResolution is built per call, so the size is in GUI-scaled units and follows
        // window and scale changes.
        return new ScaledResolution(this.mc).func_78326_a();
    }

    @Override
    public int screenHeight() {
        return new ScaledResolution(this.mc).func_78328_b();
    }

    @Override
    public CameraView worldRenderView(float partialTicks) {
        // A view is returned only for the world object it was captured in; any mismatch also
        // clears the cache.
        if (this.mc.field_71441_e == null || this.mc.field_71439_g == null || this.mc.field_71441_e != this.waypointViewWorld) {
            this.clearWaypointView();
            return null;
        }
        CameraView view = this.waypointView;
        // A view captured at a different screen size is stale.
        if (view != null && view.width() == this.screenWidth() && view.height() == this.screenHeight()) {
            return view;
        }
        return null;
    }

    /**
     * Stores a view only when world, player, both keys and a positive screen size are present; any
     * missing one clears the cache instead.
     */
    public void captureWaypointView(double cameraX, double cameraY, double cameraZ, float[] modelView, float[] projection) {
        if (this.mc.field_71441_e == null || this.mc.field_71439_g == null) {
            this.clearWaypointView();
            return;
        }
        String worldKey = this.waypointWorldKey();
        String dimensionKey = this.waypointDimensionKey();
        int width = this.screenWidth();
        int height = this.screenHeight();
        if (worldKey == null || dimensionKey == null || width <= 0 || height <= 0) {
            this.clearWaypointView();
            return;
        }
        try {
            // A RuntimeException from CameraView.fromMatrices clears the cache rather than leaving
            // a view from an earlier frame. The world is stored only after the view is built.
            this.waypointView = CameraView.fromMatrices(worldKey, dimensionKey, width, height, cameraX, cameraY, cameraZ, modelView, projection);
            this.waypointViewWorld = this.mc.field_71441_e;
        }
        catch (RuntimeException ignored) {
            this.clearWaypointView();
        }
    }

    public void clearWaypointView() {
        this.waypointView = null;
        this.waypointViewWorld = null;
    }

    private String waypointWorldKey() {
        if (this.mc.func_71356_B()) {
            IntegratedServer server = this.mc.func_71401_C();
            // Singleplayer keys use a value from the integrated server, prefixed "singleplayer:";
            // null if no server is running.
            return server == null ? null : "singleplayer:" + server.func_71270_I();
        }
        ServerData data = this.mc.func_147104_D();
        if (data == null || data.field_78845_b == null || data.field_78845_b.trim().isEmpty()) {
            return null;
        }
        // The address is trimmed and lower-cased, so "  MyServer " becomes "server:myserver"; a
        // blank address gives null.
        return "server:" + data.field_78845_b.trim().toLowerCase(Locale.ROOT);
    }

    private String waypointDimensionKey() {
        // Built from the world's provider id, so an id of -1 becomes "dim:-1".
        return this.mc.field_71441_e == null ? null : "dim:" + this.mc.field_71441_e.field_73011_w.func_177502_q();
    }

    @Override
    public Renderer renderer() {
        return this.renderer;
    }

    @Override
    public void setPlayerHitboxesEnabled(final boolean enabled) {
        // The change runs later on the main thread, not before this method returns.
        this.runOnMainThread(new Runnable(){

            @Override
            public void run() {
                MinecraftPlatform.this.mc.func_175598_ae().func_178629_b(enabled);
            }
        });
    }

    @Override
    public TextureHandle uploadTexture(String name, BufferedImage image) {
        DynamicTexture texture = new DynamicTexture(image);
        // Slashes become underscores, so "icons/logo" registers as "welsaro_icons_logo".
        ResourceLocation location = this.mc.func_110434_K().func_110578_a("welsaro_" + name.replace('/', '_'), texture);
        return new LegacyTexture(location, image.getWidth(), image.getHeight());
    }

    @Override
    public TextureHandle uploadSmoothTexture(String name, BufferedImage image) {
        // Every character outside a-z, 0-9, "_", "/", "." and "-" becomes "_", so "Icons/Logo
        // 2.png" becomes "dynamic/_cons/_ogo_2.png" under the "welsaro" domain; the same name
        // always maps to the same location.
        ResourceLocation location = new ResourceLocation("welsaro", "dynamic/" + name.replaceAll("[^a-z0-9_/.-]", "_"));
        this.mc.func_110434_K().func_110579_a(location, new BufferedImageTexture(image));
        return new LegacyTexture(location, image.getWidth(), image.getHeight());
    }

    @Override
    public void deleteTexture(TextureHandle texture) {
        // Handles of any other type are ignored.
        if (texture instanceof LegacyTexture) {
            this.mc.func_110434_K().func_147645_c(((LegacyTexture)texture).getLocation());
        }
    }

    public static final class LegacyKey
    implements GameKey {
        private final KeyBinding binding;

        public LegacyKey(KeyBinding binding) {
            this.binding = binding;
        }

        @Override
        public boolean isDown() {
            return this.binding.func_151470_d();
        }

        @Override
        public boolean consumeClick() {
            return this.binding.func_151468_f();
        }

        /**
         * Sets the pressed state through the static KeyBinding call by the binding's key code
         * rather than on the binding object.
         */
        @Override
        public void setDown(boolean down) {
            KeyBinding.func_74510_a(this.binding.func_151463_i(), down);
        }

        @Override
        public int key() {
            // Converts the binding's LWJGL 2 code back into this client's key codes.
            return KeyCodes.fromLwjgl2(this.binding.func_151463_i());
        }

        @Override
        public String keyName() {
            int code = this.binding.func_151463_i();
            // Negative codes are mouse buttons.
            if (code < 0) {
                return KeyCodes.name(code);
            }
            String name = Keyboard.getKeyName(code);
            // Codes LWJGL has no name for are shown as "?".
            return name == null ? "?" : name;
        }
    }

    public static final class LegacyEffect
    implements EffectInfo {
        private final PotionEffect effect;

        public LegacyEffect(PotionEffect effect) {
            this.effect = effect;
        }

        public PotionEffect getEffect() {
            return this.effect;
        }

        @Override
        public String name() {
            // The effect's name is passed through I18n for the current language.
            return I18n.func_135052_a(this.effect.func_76453_d(), new Object[0]);
        }

        @Override
        public int amplifier() {
            return this.effect.func_76458_c();
        }

        @Override
        public String duration() {
            // The duration text is produced by Potion's own formatter, not computed here.
            return Potion.func_76389_a(this.effect);
        }
    }

    public static final class LegacyItem
    implements ItemInfo {
        /**
         * Keeps the stack reference as given, so later changes to that stack show through these
         * getters.
         */
        private final ItemStack stack;

        public LegacyItem(ItemStack stack) {
            this.stack = stack;
        }

        public ItemStack getStack() {
            return this.stack;
        }

        @Override
        public boolean isDamageable() {
            return this.stack.func_77984_f();
        }

        @Override
        public int maxDamage() {
            return this.stack.func_77958_k();
        }

        @Override
        public int damage() {
            return this.stack.func_77952_i();
        }
    }

    public static final class LegacyTexture
    implements TextureHandle {
        /**
         * Location passed to the texture manager; deleteTexture uses it to release the texture.
         */
        private final ResourceLocation location;
        /**
         * Width and height are taken from the image at upload time and never updated.
         */
        private final int width;
        private final int height;

        public LegacyTexture(ResourceLocation location, int width, int height) {
            this.location = location;
            this.width = width;
            this.height = height;
        }

        public ResourceLocation getLocation() {
            return this.location;
        }

        @Override
        public int width() {
            return this.width;
        }

        @Override
        public int height() {
            return this.height;
        }
    }
}
