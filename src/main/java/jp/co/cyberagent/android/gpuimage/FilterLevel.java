package jp.co.cyberagent.android.gpuimage;

/**
 * Strength step of a video effect. The value is what the shaders receive in their "level"
 * uniform.
 */
public enum FilterLevel {
    LEVEL_1(1),
    LEVEL_2(2),
    LEVEL_3(3);

    private final int value;

    FilterLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
