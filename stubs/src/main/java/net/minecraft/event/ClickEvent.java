// Stand-in for Minecraft 1.8.9: what clicking a chat component does.
package net.minecraft.event;

public class ClickEvent {
    public enum Action { OPEN_URL, OPEN_FILE }

    private final String value;

    public ClickEvent(Action action, String value) {
        // The action is dropped; vanilla stores it.
        this.value = value;
    }

    public String func_150668_b() {
        return value;
    }
}
