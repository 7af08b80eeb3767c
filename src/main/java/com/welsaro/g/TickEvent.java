package com.welsaro.g;

/** Posted at the end of every client tick (20 a second). */
public final class TickEvent extends Event {
}
