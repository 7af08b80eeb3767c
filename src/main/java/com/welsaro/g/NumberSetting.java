package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** A number between a minimum and a maximum, snapped to its step. */
public class NumberSetting extends Setting {

    private final double min;
    private final double max;
    private final double step;
    private double value;

    public NumberSetting(String name, double defaultValue, double min, double max, double step) {
        super(name);
        this.min = min;
        this.max = max;
        this.step = step;
        set(defaultValue);
    }

    public double get() {
        return value;
    }

    public int getInt() {
        // Rounds half up, e.g. 2.5 gives 3.
        return (int) Math.round(value);
    }

    public float getFloat() {
        return (float) value;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getStep() {
        return step;
    }

    /**
     * Snaps to the nearest step counted from the minimum, then clamps; e.g. 0..6 step 0.5 makes
     * 2.3 into 2.5 and 9 into 6. NaN is ignored.
     */
    public void set(double value) {
        if (Double.isNaN(value)) {
            return;
        }
        // A step of zero or less skips snapping and only clamps.
        double snapped = step > 0 ? min + Math.round((value - min) / step) * step : value;
        // Rounding to 1e-6 drops the binary noise of steps such as 0.1.
        snapped = Math.round(snapped * 1e6) / 1e6;
        // Clamping comes last, so a snapped value past either bound ends up on the bound itself.
        this.value = Math.max(min, Math.min(max, snapped));
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value);
    }

    @Override
    public void fromJson(JsonElement json) {
        // Anything but a JSON number leaves the current value unchanged.
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            set(json.getAsDouble());
        }
    }
}
