// Stand-in for Minecraft 1.8.9: the game: window, start-up (with Forge mod loading), the loop of
// 20 ticks a second and one frame per pass, screens, and the local world.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mojang.authlib.properties.PropertyMap;

import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiChat;
import net.minecraft.client.gui.GuiDownloadTerrain;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiIngameMenu;
import net.minecraft.client.gui.GuiMainMenu;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.particle.EffectRenderer;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.shader.Framebuffer;
import net.minecraft.entity.Entity;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.ScreenShotHelper;
import net.minecraft.util.Session;
import net.minecraft.world.WorldSettings;
import net.minecraft.world.storage.WorldInfo;
import net.minecraftforge.fml.client.SplashProgress;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.ProgressManager;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.LWJGLException;
import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;
import org.lwjgl.util.glu.GLU;

/**
 * Runs the game: run() calls startGame, which opens the LWJGL window, sets the GL defaults, builds
 * the renderers, loads the Forge mods and shows the main menu, then repeats runGameLoop until
 * func_71400_g clears running. Each pass first runs the tasks that other threads queued through
 * func_152344_a. It then runs the ticks that are due (func_71407_l: the screen, mouse and
 * keyboard, then the world), draws one frame into the framebuffer and shows it. Screens and worlds
 * change through func_147108_a and func_71353_a, which keep the mouse grab and the local player in
 * step.
 */
public class Minecraft {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final long TICK_NANOS = 50000000L;
    private static Minecraft theMinecraft;
    private static int debugFPS;

    public final File field_71412_D;
    public GameSettings field_71474_y;
    public int field_71443_c;
    public int field_71440_d;
    private int field_71436_X;
    private int field_71435_Y;
    private boolean field_71431_Q;
    private int field_71429_W;
    public GuiScreen field_71462_r;
    public EntityPlayerSP field_71439_g;
    public WorldClient field_71441_e;
    public PlayerControllerMP field_71442_b;
    public FontRenderer field_71466_p;
    /** What the crosshair points at: the stand-in world has no blocks or other entities to hit. */
    public MovingObjectPosition field_71476_x;
    public GuiIngame field_71456_v;
    public EntityRenderer field_71460_t;
    public EffectRenderer field_71452_i;
    public boolean field_71415_G;

    private final Session session;
    private final PropertyMap profileProperties = new PropertyMap();
    /** Resources come from the class path, under assets/<domain>/<path>. */
    private final IResourceManager resourceManager = new IResourceManager() {
        @Override
        public InputStream func_110536_a(ResourceLocation location) {
            // Only the class path is read here, unlike the game, whose resource manager also takes
            // the resource packs chosen in the options and lets later packs override earlier ones.
            return Minecraft.class.getResourceAsStream("/assets/" + location.func_110624_b() + "/" + location.func_110623_a());
        }
    };
    private final SoundHandler soundHandler = new SoundHandler();
    private final Queue<FutureTask<?>> scheduledTasks = new ArrayDeque<FutureTask<?>>();
    private final Thread thread = Thread.currentThread();
    private TextureManager textureManager;
    private RenderManager renderManager;
    private RenderItem renderItem;
    private Framebuffer framebuffer;
    private IntegratedServer integratedServer;
    private NetHandlerPlayClient netHandler;
    private ServerData serverData;
    private Entity renderViewEntity;
    private volatile boolean running = true;
    private boolean crashed;
    private long lastTick;
    private long fpsSecond = func_71386_F();
    private int frames;

    public Minecraft(File gameDir, Session session, int width, int height, boolean fullscreen) {
        theMinecraft = this;
        this.field_71412_D = gameDir;
        this.session = session;
        this.field_71443_c = this.field_71436_X = Math.max(1, width);
        this.field_71440_d = this.field_71435_Y = Math.max(1, height);
        this.field_71431_Q = fullscreen;
    }

    public static Minecraft func_71410_x() {
        return theMinecraft;
    }

    /** Starts the game and runs frames until shutdown is asked for or the window is closed. */
    public void run() {
        try {
            startGame();
            lastTick = System.nanoTime();
            while (running) {
                runGameLoop();
            }
        } catch (Throwable e) {
            LOGGER.fatal("Unreported exception thrown!", e);
            crashed = true;
        } finally {
            func_71405_e();
        }
    }

    private void startGame() throws Exception {
        field_71474_y = new GameSettings(field_71412_D);
        if (field_71474_y.field_74353_u) {
            field_71431_Q = true;
        }
        Display.setResizable(true);
        Display.setTitle("Minecraft 1.8.9");
        Display.setDisplayMode(new DisplayMode(field_71443_c, field_71440_d));
        try {
            Display.create(new PixelFormat().withDepthBits(24));
        } catch (LWJGLException e) {
            LOGGER.error("Couldn't set pixel format", e);
            Display.create();
        }
        if (field_71431_Q) {
            field_71431_Q = false;
            func_71352_k();
        }
        Display.setVSyncEnabled(field_71474_y.field_74352_v);
        LOGGER.info("LWJGL Version: {}", Sys.getVersion());
        LOGGER.info("OpenGL: {} version {}", GL11.glGetString(GL11.GL_RENDERER), GL11.glGetString(GL11.GL_VERSION));

        GlStateManager.func_179098_w();
        GlStateManager.func_179103_j(GL11.GL_SMOOTH);
        GL11.glClearDepth(1.0D);
        GlStateManager.func_179126_j();
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GlStateManager.func_179141_d();
        GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);
        GL11.glCullFace(GL11.GL_BACK);
        GL11.glViewport(0, 0, field_71443_c, field_71440_d);

        framebuffer = new Framebuffer(field_71443_c, field_71440_d);
        textureManager = new TextureManager(resourceManager);
        field_71466_p = new FontRenderer();
        renderManager = new RenderManager(textureManager, field_71466_p);
        renderItem = new RenderItem(textureManager);
        field_71460_t = new EntityRenderer(this);
        field_71452_i = new EffectRenderer(field_71441_e, textureManager);
        field_71456_v = new GuiIngame(this);

        // Forge: the loading screen shows while the mods are found and constructed, then initialised.
        SplashProgress.start();
        ProgressManager.ProgressBar bar = ProgressManager.push("Loading", 2);
        bar.step("Constructing mods");
        Loader.instance().loadMods(Minecraft.class.getClassLoader());
        bar.step("Initializing mods");
        Loader.instance().initializeMods(new FMLInitializationEvent());
        ProgressManager.pop(bar);
        SplashProgress.finish();
        func_147108_a(new GuiMainMenu());
    }

    private void runGameLoop() throws IOException {
        if (Display.isCloseRequested()) {
            func_71400_g();
        }
        synchronized (scheduledTasks) {
            while (!scheduledTasks.isEmpty()) {
                FutureTask<?> task = scheduledTasks.poll();
                task.run();
                try {
                    task.get();
                } catch (ExecutionException | InterruptedException e) {
                    LOGGER.fatal("Error executing task", e);
                }
            }
        }
        long now = System.nanoTime();
        // At most 10 ticks catch up after a stall; the rest of the time is dropped.
        int ticks = (int) Math.min(10L, (now - lastTick) / TICK_NANOS);
        lastTick = ticks == 10 ? now : lastTick + ticks * TICK_NANOS;
        for (int i = 0; i < ticks; i++) {
            func_71407_l();
        }
        float partialTicks = (now - lastTick) / (float) TICK_NANOS;

        GlStateManager.func_179094_E();
        framebuffer.func_147610_a(true);
        GL11.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        field_71460_t.func_181560_a(partialTicks, now);
        framebuffer.func_147609_e();
        GlStateManager.func_179121_F();
        framebuffer.func_147615_c(field_71443_c, field_71440_d);
        func_175601_h();
        func_71361_d("Post render");

        frames++;
        if (func_71386_F() >= fpsSecond + 1000L) {
            debugFPS = frames;
            frames = 0;
            fpsSecond += 1000L;
        }
        int limit = func_90020_K();
        if (limit < 260) {
            Display.sync(limit);
        }
    }

    /** One game tick: input, the open screen, then the world. */
    public void func_71407_l() throws IOException {
        // Unlike the game, a singleplayer world that is opened to LAN still pauses here, because
        // the integrated server's public flag is not checked.
        boolean paused = func_71356_B() && field_71462_r != null && field_71462_r.func_73868_f();
        if (!paused) {
            field_71456_v.func_73831_a();
        }
        if (field_71462_r != null) {
            field_71429_W = 10000;
            field_71462_r.func_146269_k();
            if (field_71462_r != null) {
                field_71462_r.func_73876_c();
            }
        }
        if (field_71462_r == null) {
            while (Mouse.next()) {
                int button = Mouse.getEventButton();
                KeyBinding.func_74510_a(button - 100, Mouse.getEventButtonState());
                if (Mouse.getEventButtonState()) {
                    KeyBinding.func_74507_a(button - 100);
                }
                if (field_71462_r != null) {
                    field_71462_r.func_146274_d();
                } else if (!field_71415_G && Mouse.getEventButtonState()) {
                    func_71381_h();
                }
            }
            if (field_71429_W > 0) {
                field_71429_W--;
            }
            while (Keyboard.next()) {
                int key = Keyboard.getEventKey() == 0 ? Keyboard.getEventCharacter() + 256 : Keyboard.getEventKey();
                KeyBinding.func_74510_a(key, Keyboard.getEventKeyState());
                if (Keyboard.getEventKeyState()) {
                    KeyBinding.func_74507_a(key);
                }
                if (field_71462_r != null) {
                    field_71462_r.func_146282_l();
                    continue;
                }
                func_152348_aa();
                if (Keyboard.getEventKeyState() && key == Keyboard.KEY_ESCAPE) {
                    func_71385_j();
                } else if (Keyboard.getEventKeyState() && key == Keyboard.KEY_F1) {
                    field_71474_y.field_74319_N = !field_71474_y.field_74319_N;
                } else if (Keyboard.getEventKeyState() && key == Keyboard.KEY_F3) {
                    field_71474_y.field_74330_P = !field_71474_y.field_74330_P;
                }
            }
            while (field_71474_y.field_151457_aa.func_151468_f()) {
                field_71474_y.field_74320_O = (field_71474_y.field_74320_O + 1) % 3;
            }
            while (field_71474_y.field_74310_D.func_151468_f() && field_71462_r == null) {
                func_147108_a(new GuiChat());
            }
            while (field_71474_y.field_74312_F.func_151468_f()) {
                func_147116_af();
            }
            // The miss delay only lasts while the attack key stays held.
            if (field_71462_r != null || !field_71474_y.field_74312_F.func_151470_d() || !field_71415_G) {
                field_71429_W = 0;
            }
        }
        if (field_71441_e != null && !paused) {
            field_71441_e.func_72835_b();
            field_71441_e.func_72939_s();
            field_71452_i.func_78868_a();
        }
    }

    /** An attack click: with nothing under the crosshair it misses, which outside creative starts the miss delay. */
    private void func_147116_af() {
        // Here a non-null field_71476_x does nothing. In the game, an entity under the crosshair
        // is attacked and a block under it starts being mined.
        if (field_71429_W <= 0 && field_71476_x == null && field_71442_b != null && field_71442_b.func_78762_g()) {
            field_71429_W = 10;
        }
    }

    /** Screenshot (F2) and fullscreen (F11) keys, which work with screens open too. */
    public void func_152348_aa() {
        int key = Keyboard.getEventKey() == 0 ? Keyboard.getEventCharacter() + 256 : Keyboard.getEventKey();
        if (key == 0 || Keyboard.isRepeatEvent() || !Keyboard.getEventKeyState()) {
            return;
        }
        if (key == field_71474_y.field_152395_am.func_151463_i()) {
            func_71352_k();
        } else if (key == field_71474_y.field_151447_Z.func_151463_i()) {
            field_71456_v.func_146158_b().func_146227_a(
                    ScreenShotHelper.func_148259_a(field_71412_D, null, field_71443_c, field_71440_d, framebuffer));
        }
    }

    public void func_147108_a(GuiScreen screen) {
        if (screen == null && field_71441_e == null) {
            screen = new GuiMainMenu();
        }
        if (field_71462_r != null && screen != field_71462_r) {
            field_71462_r.func_146281_b();
        }
        field_71462_r = screen;
        if (screen != null) {
            func_71364_i();
            ScaledResolution resolution = new ScaledResolution(this);
            screen.func_146280_a(this, resolution.func_78326_a(), resolution.func_78328_b());
        } else {
            func_71381_h();
        }
    }

    /** Back to the game: the mouse is caught for looking around. */
    public void func_71381_h() {
        if (Display.isActive() && !field_71415_G) {
            field_71415_G = true;
            Mouse.setGrabbed(true);
            func_147108_a(null);
            field_71429_W = 10000;
        }
    }

    public void func_71364_i() {
        if (field_71415_G) {
            KeyBinding.func_74506_a();
            field_71415_G = false;
            Mouse.setGrabbed(false);
        }
    }

    public void func_71385_j() {
        if (field_71462_r == null) {
            func_147108_a(new GuiIngameMenu());
        }
    }

    /** Starts a singleplayer world: a local world with the player in it (no terrain). */
    public void func_71371_a(String folderName, String worldName, WorldSettings settings) {
        func_71403_a(null);
        new File(field_71412_D, "saves/" + folderName).mkdirs();
        LOGGER.info("Starting integrated server for {}", worldName);
        integratedServer = new IntegratedServer(folderName);
        field_71442_b = new PlayerControllerMP(settings.func_77162_e());
        // The client world is made here at once, with no connection. The game instead starts the
        // integrated server on its own thread, waits for it to start, joins it through a local
        // network link, and gets the world from the server's join packet.
        func_71403_a(new WorldClient(new NetHandlerPlayClient(this, null, session.func_148256_e()),
                new WorldInfo(settings, worldName)));
        func_147108_a(new GuiDownloadTerrain());
    }

    public void func_71403_a(WorldClient world) {
        func_71353_a(world, "");
    }

    /** Switches to the world (spawning the local player), or leaves the current one on null. */
    public void func_71353_a(WorldClient world, String loadingMessage) {
        if (world == null) {
            if (integratedServer != null) {
                integratedServer.func_71263_m();
            }
            integratedServer = null;
            netHandler = null;
            serverData = null;
            field_71442_b = null;
        }
        renderViewEntity = null;
        field_71441_e = world;
        if (field_71452_i != null) {
            field_71452_i.func_78870_a(world);
        }
        if (world != null) {
            netHandler = world.field_73035_a;
            field_71439_g = new EntityPlayerSP(this, world, netHandler, session.func_148256_e());
            // The player always spawns at a fixed place, (0, 64, 0). In the game, the player's
            // position comes from the server.
            field_71439_g.func_70107_b(0.0D, 64.0D, 0.0D);
            world.func_72838_d(field_71439_g);
            renderViewEntity = field_71439_g;
        } else {
            field_71439_g = null;
        }
    }

    public void func_71400_g() {
        running = false;
    }

    /** Shuts the game down and exits the process (status -1 after a crash, as the game does). */
    public void func_71405_e() {
        try {
            LOGGER.info("Stopping!");
            func_71403_a(null);
        } finally {
            Display.destroy();
            System.exit(crashed ? -1 : 0);
        }
    }

    public void func_71352_k() {
        try {
            field_71431_Q = !field_71431_Q;
            field_71474_y.field_74353_u = field_71431_Q;
            if (field_71431_Q) {
                Display.setDisplayMode(Display.getDesktopDisplayMode());
                field_71443_c = Display.getDisplayMode().getWidth();
                field_71440_d = Display.getDisplayMode().getHeight();
            } else {
                Display.setDisplayMode(new DisplayMode(field_71436_X, field_71435_Y));
                field_71443_c = field_71436_X;
                field_71440_d = field_71435_Y;
            }
            field_71443_c = Math.max(1, field_71443_c);
            field_71440_d = Math.max(1, field_71440_d);
            if (field_71462_r != null) {
                func_71370_a(field_71443_c, field_71440_d);
            } else {
                func_147119_ah();
            }
            Display.setFullscreen(field_71431_Q);
            Display.setVSyncEnabled(field_71474_y.field_74352_v);
            func_175601_h();
        } catch (Exception e) {
            LOGGER.error("Couldn't toggle fullscreen", e);
        }
    }

    /** A new window size: the open screen is laid out again. */
    public void func_71370_a(int width, int height) {
        field_71443_c = Math.max(1, width);
        field_71440_d = Math.max(1, height);
        if (field_71462_r != null) {
            ScaledResolution resolution = new ScaledResolution(this);
            field_71462_r.func_146280_a(this, resolution.func_78326_a(), resolution.func_78328_b());
        }
        func_147119_ah();
    }

    private void func_147119_ah() {
        framebuffer.func_147613_a(field_71443_c, field_71440_d);
    }

    /** Shows the frame and follows window resizes. */
    public void func_175601_h() {
        Display.update();
        if (!field_71431_Q && Display.wasResized()) {
            field_71436_X = Display.getWidth();
            field_71435_Y = Display.getHeight();
            func_71370_a(field_71436_X, field_71435_Y);
        }
    }

    private void func_71361_d(String message) {
        int error = GL11.glGetError();
        if (error != 0) {
            LOGGER.error("########## GL ERROR ##########");
            LOGGER.error("@ {}", message);
            LOGGER.error("{}: {}", error, GLU.gluErrorString(error));
        }
    }

    /** Menus without a world draw at 30 frames a second. */
    public int func_90020_K() {
        return field_71441_e == null && field_71462_r != null ? 30 : field_71474_y.field_74350_i;
    }

    public ListenableFuture<Object> func_152344_a(Runnable task) {
        Callable<Object> callable = Executors.callable(task);
        if (Thread.currentThread() != thread) {
            ListenableFutureTask<Object> future = ListenableFutureTask.create(callable);
            synchronized (scheduledTasks) {
                scheduledTasks.add(future);
            }
            return future;
        }
        try {
            return Futures.immediateFuture(callable.call());
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    public static long func_71386_F() {
        return Sys.getTime() * 1000L / Sys.getTimerResolution();
    }

    public static int func_175610_ah() {
        return debugFPS;
    }

    public static boolean func_71382_s() {
        return theMinecraft == null || !theMinecraft.field_71474_y.field_74319_N;
    }

    /** The stand-in never forces the Unicode font. */
    public boolean func_152349_b() {
        return false;
    }

    public boolean func_71372_G() {
        return field_71431_Q;
    }

    public boolean func_71356_B() {
        return integratedServer != null;
    }

    public IntegratedServer func_71401_C() {
        return integratedServer;
    }

    public NetHandlerPlayClient func_147114_u() {
        return netHandler;
    }

    public ServerData func_147104_D() {
        return serverData;
    }

    public void func_71351_a(ServerData data) {
        this.serverData = data;
    }

    public Entity func_175606_aa() {
        return renderViewEntity;
    }

    public Session func_110432_I() {
        return session;
    }

    public PropertyMap func_181037_M() {
        return profileProperties;
    }

    public TextureManager func_110434_K() {
        return textureManager;
    }

    public RenderManager func_175598_ae() {
        return renderManager;
    }

    public RenderItem func_175599_af() {
        return renderItem;
    }

    public SoundHandler func_147118_V() {
        return soundHandler;
    }

    public Framebuffer func_147110_a() {
        return framebuffer;
    }

    /** Reloads the resources (the textures). */
    public void func_110436_a() {
        // Only the textures reload here. The game's refresh reloads the resource packs and every
        // registered listener, such as sounds, language and models.
        textureManager.func_110549_a(resourceManager);
    }
}
