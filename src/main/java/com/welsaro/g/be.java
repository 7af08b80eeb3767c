package com.welsaro.g;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Creates and holds every module, and draws the enabled HUD modules each frame. */
public final class be {

    /** Keyed by class, in creation order, so the config and menus list modules in a stable order. */
    private final Map<Class<? extends bd>, bd> modules = new LinkedHashMap<>();

    public void init() {
        add(new cl());
        add(new cn());
        add(new de());
        add(new dj());
        add(new ArmorStatus());
        add(new cm());
        add(new ChatMentions());
        add(new ChatTweaks());
        add(new bl());
        add(new bn());
        add(new ca());
        add(new cc());
        add(new ce());
        add(new ck());
        add(new cq());
        add(new cr());
        add(new cv());
        add(new cz());
        add(new da());
        add(new dc());
        add(new dd());
        add(new df());
        add(new dg());
        add(new dk());
        add(new BadgeModule());
        add(new MessageToastModule());
        add(new EmotesModule());
        add(new SpotifyModule());
    }

    private void add(bd module) {
        modules.put(module.getClass(), module);
    }

    /** The module of this class, or null when there is none. */
    public <T extends bd> T get(Class<T> type) {
        return type.cast(modules.get(type));
    }

    public Collection<bd> getModules() {
        return Collections.unmodifiableCollection(modules.values());
    }

    /** Switches every module to its default state; the saved config is applied afterwards. */
    public void applyDefaults() {
        for (bd module : modules.values()) {
            module.setEnabled(module.isDefaultEnabled());
        }
    }

    public void onShutdown() {
        for (bd module : modules.values()) {
            try {
                module.onShutdown();
            } catch (RuntimeException e) {
                d.LOGGER.error("Error shutting down module {}", module.getName(), e);
            }
        }
    }

    @ao
    public void onRender2D(au event) {
        // The HUD editor draws the modules itself (with their frames) while it is open.
        if (d.platform().currentScreen() instanceof hc) {
            return;
        }
        for (bd module : modules.values()) {
            if (!(module instanceof bc) || !module.isEnabled()) {
                continue;
            }
            // One failing module must not hide the others.
            try {
                ((bc) module).renderAt(event.getScaledWidth(), event.getScaledHeight(), event.getPartialTicks());
            } catch (RuntimeException e) {
                ho.notifyThrottled("hud-" + module.getName(), module.getName(), "render error: " + e, 15_000L);
            }
        }
    }
}
