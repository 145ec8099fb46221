// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.util;

public class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = PI / 2;
    public static final float TWO_PI = PI * 2;
    public static final float DEG_TO_RAD = PI / 180;
    public static final float RAD_TO_DEG = 180 / PI;

    /**
     * Exact Math.sin and Math.cos here, whereas Minecraft reads a lookup table, so results can
     * differ slightly.
     */
    public static float sin(float a) { return (float) Math.sin(a); }

    public static float cos(float a) { return (float) Math.cos(a); }

    public static float sqrt(float a) { return (float) Math.sqrt(a); }

    /**
     * Exact Math.atan2, whereas Minecraft uses its own faster approximation.
     */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    public static int floor(double a) { return (int) Math.floor(a); }

    public static int ceil(double a) { return (int) Math.ceil(a); }

    public static int square(int a) { return a * a; }

    public static float square(float a) { return a * a; }

    public static double square(double a) { return a * a; }

    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }

    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static float lerp(float delta, float a, float b) { return a + delta * (b - a); }

    public static double lerp(double delta, double a, double b) { return a + delta * (b - a); }

    public static double clampedLerp(double a, double b, double delta) { return delta < 0 ? a : delta > 1 ? b : lerp(delta, a, b); }

    public static float frac(float a) { return a - (float) Math.floor(a); }

    public static float wrapDegrees(float degrees) {
        float d = degrees % 360;
        return d >= 180 ? d - 360 : d < -180 ? d + 360 : d;
    }

    public static double wrapDegrees(double degrees) {
        double d = degrees % 360;
        return d >= 180 ? d - 360 : d < -180 ? d + 360 : d;
    }

    public static float rotLerp(float delta, float a, float b) { return a + delta * wrapDegrees(b - a); }

    public static float approachDegrees(float current, float target, float maxStep) {
        return current + clamp(wrapDegrees(target - current), -maxStep, maxStep);
    }

    // Hue, saturation and value in 0..1 to 0xRRGGBB.
    public static int hsvToRgb(float hue, float saturation, float value) {
        // frac wraps any hue into 0..1 here, so 1.25 and -0.75 both act as 0.25; Minecraft does
        // not wrap the hue and throws when the sector falls outside 0..5.
        float h = frac(hue) * 6;
        int sector = (int) h;
        float f = h - sector, p = value * (1 - saturation), q = value * (1 - f * saturation), t = value * (1 - (1 - f) * saturation);
        float[] rgb = switch (sector) {
            case 0 -> new float[] {value, t, p};
            case 1 -> new float[] {q, value, p};
            case 2 -> new float[] {p, value, t};
            case 3 -> new float[] {p, q, value};
            case 4 -> new float[] {t, p, value};
            default -> new float[] {value, p, q};
        };
        return clamp((int) (rgb[0] * 255), 0, 255) << 16 | clamp((int) (rgb[1] * 255), 0, 255) << 8 | clamp((int) (rgb[2] * 255), 0, 255);
    }

    public static int murmurHash3Mixer(int h) {
        h ^= h >>> 16;
        h *= 0x85ebca6b;
        h ^= h >>> 13;
        h *= 0xc2b2ae35;
        return h ^ h >>> 16;
    }
}
