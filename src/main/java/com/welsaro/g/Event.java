package com.welsaro.g;

/** Base of every event posted on the client's {@link EventBus}. */
public abstract class Event {
}
