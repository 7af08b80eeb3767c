package com.welsaro.g;

/**
 * Sets the weather just for you. Only client worlds are changed (MixinWorld checks that); the
 * chosen weather replaces the real rain and thunder strength.
 */
public class WeatherChanger extends Module {

    private final ModeSetting weather = register(new ModeSetting("Weather", "Clear", "Clear", "Rain", "Thunder"));

    public WeatherChanger() {
        super("Weather Changer", "Sets the weather just for you (clear, rain, thunder)", Category.VISUAL);
        setIcon('\uEA70');
    }

    /** Rain strength 0..1: none when clear, full for rain and thunder. */
    public float overrideRain(float real) {
        // The real strength is ignored: only Clear gives 0, so Rain and Thunder both rain fully.
        return weather.is("Clear") ? 0f : 1f;
    }

    /** Thunder strength 0..1: full only for thunder. */
    public float overrideThunder(float real) {
        // Rain mode gives 0 here, so it rains without thunder.
        return weather.is("Thunder") ? 1f : 0f;
    }
}
