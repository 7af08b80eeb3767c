// Stand-in for Forge 1.8.9: base of the events on the Forge event bus.
package net.minecraftforge.fml.common.eventhandler;

public class Event {
    private boolean canceled;

    /** Only events whose class is marked @Cancelable can be canceled. */
    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new IllegalArgumentException("Attempted to cancel a non cancelable event");
        }
        this.canceled = cancel;
    }
}
