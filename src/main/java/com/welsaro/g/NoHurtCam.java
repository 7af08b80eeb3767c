package com.welsaro.g;

/** Removes the camera tilt when you take damage; MixinEntityRenderer cancels it while on. */
public class NoHurtCam extends Module {

    public NoHurtCam() {
        // No settings are registered; while the module is on, the tilt is cancelled outside this
        // class.
        super("No Hurt Cam", "Stops the screen shaking when you take damage", Category.VISUAL);
        setIcon('\uEB4D');
    }
}
