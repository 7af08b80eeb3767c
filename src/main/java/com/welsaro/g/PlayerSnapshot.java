package com.welsaro.g;

/** Live view of the local player; y is the bottom of the bounding box. */
public interface PlayerSnapshot {

    double x();

    double y();

    double z();

    float yaw();

    float pitch();

    int hurtTime();

    boolean onGround();

    boolean isSprinting();

    boolean hasMovementInput();
}
