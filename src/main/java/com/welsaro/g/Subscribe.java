package com.welsaro.g;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks an event handler; {@link EventBus} calls higher priorities first. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    /**
     * Handlers without a priority get 0, so negative values run after them.
     */
    int priority() default 0;
}
