package com.welsaro.g;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Creates and holds every module, and draws the enabled HUD modules each frame. */
public final class ModuleManager {

    /** Keyed by class, in creation order, so the config and menus list modules in a stable order. */
    private final Map<Class<? extends Module>, Module> modules = new LinkedHashMap<>();

    /**
     * Creation order here is the order of the map, so it fixes the order in which the config and
     * menus list modules and the HUD draws them.
     */
    public void init() {
        add(new Performance());
        add(new Waypoints());
        add(new ProjectileTrail());
        add(new TimeChanger());
        add(new ArmorStatus());
        add(new VoiceHud());
        add(new ChatMentions());
        add(new ChatTweaks());
        add(new Compass());
        add(new HudStyle());
        add(new HypixelFeatures());
        add(new QuickPlay());
        add(new BorderlessFullscreen());
        add(new HudEditorHome());
        add(new InputFixes());
        add(new NoHurtCam());
        add(new Zoom());
        add(new Breadcrumbs());
        add(new Freelook());
        add(new Tracers());
        add(new OwnNametag());
        add(new ItemMarkers());
        add(new ScoreboardModule());
        add(new WeatherChanger());
        add(new BadgeModule());
        add(new MessageToastModule());
        add(new EmotesModule());
        add(new SpotifyModule());
    }

    private void add(Module module) {
        // Keyed by the exact class, so a second module of the same class replaces the first one
        // but keeps its original place in the order.
        modules.put(module.getClass(), module);
    }

    /** The module of this class, or null when there is none. */
    public <T extends Module> T get(Class<T> type) {
        // Lookup is by exact class, so asking for a superclass or interface returns null; the cast
        // cannot fail because each value is stored under its own class.
        return type.cast(modules.get(type));
    }

    public Collection<Module> getModules() {
        return Collections.unmodifiableCollection(modules.values());
    }

    /** Switches every module to its default state; the saved config is applied afterwards. */
    public void applyDefaults() {
        for (Module module : modules.values()) {
            // setEnabled ignores an unchanged state, so only modules whose state actually changes
            // register, unregister or run their hooks.
            module.setEnabled(module.isDefaultEnabled());
        }
    }

    public void onShutdown() {
        for (Module module : modules.values()) {
            // Each module is shut down on its own, so one throwing module does not stop the rest.
            try {
                module.onShutdown();
            } catch (RuntimeException e) {
                Welsaro.LOGGER.error("Error shutting down module {}", module.getName(), e);
            }
        }
    }

    @Subscribe
    public void onRender2D(HudRenderEvent event) {
        // The HUD editor draws the modules itself (with their frames) while it is open.
        if (Welsaro.platform().currentScreen() instanceof HudEditorScreen) {
            return;
        }
        for (Module module : modules.values()) {
            if (!(module instanceof HudModule) || !module.isEnabled()) {
                continue;
            }
            // One failing module must not hide the others.
            try {
                ((HudModule) module).renderAt(event.getScaledWidth(), event.getScaledHeight(), event.getPartialTicks());
            } catch (RuntimeException e) {
                // The key is per module, so each failing module reports at most once per 15
                // seconds while the others keep drawing.
                DevLog.notifyThrottled("hud-" + module.getName(), module.getName(), "render error: " + e, 15_000L);
            }
        }
    }
}
