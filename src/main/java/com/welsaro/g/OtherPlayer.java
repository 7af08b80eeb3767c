package com.welsaro.g;

import java.util.UUID;

/** Another player in the world; id is the cosmetics key from PlayerIdentity.forPlayer. */
public final class OtherPlayer {
    public final UUID id;
    public final String name;
    public final double x;
    public final double y;
    public final double z;

    public OtherPlayer(UUID id, String name, double x, double y, double z) {
        this.id = id;
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
