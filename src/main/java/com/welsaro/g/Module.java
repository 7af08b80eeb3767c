package com.welsaro.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A module: a named feature with settings that the player switches on and off. Its {@link Subscribe}
 * handlers only run while it is enabled, because enabling registers it on the client's event bus
 * and disabling takes it off again.
 */
public abstract class Module {

    private final String name;
    private final String description;
    private final Category category;
    private final List<Setting> settings = new ArrayList<>();
    private char icon;
    private boolean defaultEnabled;
    private boolean clientFeature;
    private boolean enabled;

    protected Module(String name, String description, Category category) {
        this.name = name;
        this.description = description;
        this.category = category;
    }

    /** The game, for subclasses and their static helpers. */
    public static Platform game() {
        return Welsaro.platform();
    }

    /**
     * Returns its argument so a setting can be registered where its field is declared; getSettings
     * lists settings in registration order.
     */
    protected <T extends Setting> T register(T setting) {
        settings.add(setting);
        return setting;
    }

    protected void setIcon(char icon) {
        this.icon = icon;
    }

    protected void setDefaultEnabled(boolean defaultEnabled) {
        this.defaultEnabled = defaultEnabled;
    }

    /** Client features belong to the client rather than a profile, so profiles skip them. */
    protected void setClientFeature() {
        this.clientFeature = true;
    }

    public boolean isClientFeature() {
        return clientFeature;
    }

    public boolean isDefaultEnabled() {
        return defaultEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Registers or unregisters the module on the event bus and runs its hook; no-op if unchanged. */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        // The flag changes before the bus call and the hook, so isEnabled already reports the new
        // state inside onEnable and onDisable, and a nested call with the same value returns at
        // once.
        this.enabled = enabled;
        // Outside a created client there is no bus; the state alone changes.
        EventBus bus = Welsaro.INSTANCE.getEventBus();
        if (enabled) {
            if (bus != null) {
                bus.register(this);
            }
            onEnable();
        } else {
            if (bus != null) {
                bus.unregister(this);
            }
            onDisable();
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Category getCategory() {
        return category;
    }

    /** Icon-font glyph, or '\0' when none was set. */
    public char getIcon() {
        return icon;
    }

    public List<Setting> getSettings() {
        // A read-only view; the only way to add a setting is register.
        return Collections.unmodifiableList(settings);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public void onShutdown() {
    }
}
