package com.welsaro.g;

/** Removes the camera tilt when you take damage; MixinEntityRenderer cancels it while on. */
public class cr extends bd {

    public cr() {
        super("No Hurt Cam", "Stops the screen shaking when you take damage", bb.VISUAL);
        setIcon('\uEB4D');
    }
}
