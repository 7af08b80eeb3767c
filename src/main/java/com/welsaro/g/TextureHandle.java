package com.welsaro.g;

/** A texture uploaded through the Platform; sizes in pixels. */
public interface TextureHandle {

    int width();

    int height();
}
