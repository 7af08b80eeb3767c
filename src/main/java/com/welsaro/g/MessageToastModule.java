package com.welsaro.g;

/** Shows a toast when a friend sends you a message; the unread count rises either way. */
public class MessageToastModule extends Module {

    public MessageToastModule() {
        super("Message Toasts", "Shows a notification when a friend messages you", Category.MISC);
        setIcon('\uEA35');
        setClientFeature();
        // On by default; it has no settings of its own.
        setDefaultEnabled(true);
    }

    public boolean showMessageToasts() {
        return isEnabled();
    }
}
