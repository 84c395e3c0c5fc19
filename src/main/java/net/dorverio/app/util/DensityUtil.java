/*
 * Converts dp to pixels with AppConfig.density, rounding half up for positive values.
 */
package net.dorverio.app.util;

import net.dorverio.app.AppConfig;

/**
 * dp 与像素换算
 */
public final class DensityUtil {

    public static int dp(float dp) {
        return (int) (dp * AppConfig.density + 0.5f);
    }
}
