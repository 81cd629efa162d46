/*
 * Converts colors between RGB and the HSL, HSV, CMYK and CIE Lab models, and packs or unpacks ARGB
 * ints. The models use different scales: HSL keeps all three parts in 0..1, HSV keeps hue in
 * degrees 0..360 with saturation and value in 0..1, and Lab gives lightness in 0..100. rgb2hsl,
 * hsl2rgb and copy return new arrays, while rgbToHsv, rgb2cmyk, cmyk2rgb, rgb2lab and lab2rgb
 * write into an array the caller passes, which must be long enough.
 */
package com.bridaren.pixelartspriteeditor.Utilities;

import android.graphics.Color;

public class ColorUtilities
{
    private static int[] rgb = new int[3];
    private static float[] tmp = new float[3];
    private static float[] hsl = new float[3];

    /**
     * Convert an array of red, green, blue values to HSL values as an array.
     *
     * @param rgb Array of red, green, blue values (of length 3).
     * @return The HSL value array containing hue (0.0-1.0), saturation (0.0-1.0) lightness (0.0-1.0) in that order.
     */
    public static float[] rgb2hsl(int[] rgb)
    {
        float r = rgb[0] / 255.0f;
        float g = rgb[1] / 255.0f;
        float b = rgb[2] / 255.0f;

        float min = Math.min(r, Math.min(g, b));
        float max = Math.max(r, Math.max(g, b));

        // Lightness is the midpoint of the largest and smallest channel, so (255, 0, 0) gives max
        // 1, min 0 and l 0.5.
        float l = (max + min) / 2;
        float h = 0, s = 0;
        if (max == min)
        {
            // Color is gray-scale (r = g = b), so the hue is zero by convention,
            // and the saturation is also zero since there is no spread between the channels.
        }
        else
        {
            float delta = max - min;

            // The spread is divided by the sum of the extremes when l is at most 0.5 and by 2
            // minus that sum above it, so pure red gets 1 / (1 + 0) = 1.
            s = delta / (l > 0.5f ? (2 - max - min) : (max + min));

            // These checks are not chained with else, so when two channels tie for the maximum the
            // later branch wins: magenta (255, 0, 255) matches red and blue and ends with the blue
            // result (0 + 4) / 6 = 5/6.
            if (max == r)
            {
                // Adding 6 when g < b keeps the hue from going negative, so it stays in 0..1 after
                // dividing by 6.
                h = ((g - b) / delta + (g < b ? 6 : 0)) / 6;
            }
            if (max == g)
            {
                h = ((b - r) / delta + 2) / 6;
            }
            if (max == b)
            {
                h = ((r - g) / delta + 4) / 6;
            }
        }
        return new float[]{h, s, l};
    }

    /**
     * Convert an array of HSL values to RGB values as an array.
     *
     * @param hsl The HSL value array containing hue (0.0-1.0), saturation (0.0-1.0) lightness (0.0-1.0) in that order.
     * @return The RGB value array containing red, green, blue values (of length 3).
     */
    public static int[] hsl2rgb(float[] hsl)
    {
        float q, p, r, g, b;
        if (hsl[1] == 0)
        {
            r = g = b = hsl[2]; // achromatic
        }
        else
        {
            // For (0, 1, 0.5) this gives q = 1 and p = 0; red, green and blue then sample hue2rgb
            // at h + 1/3, h and h - 1/3, returning 1, 0 and 0, i.e. (255, 0, 0).
            q = hsl[2] < 0.5f ? hsl[2] * (1 + hsl[1]) : hsl[2] + hsl[1] - hsl[2] * hsl[1];
            p = 2 * hsl[2] - q;
            r = hue2rgb(p, q, hsl[0] + 1f / 3f);
            g = hue2rgb(p, q, hsl[0]);
            b = hue2rgb(p, q, hsl[0] - 1f / 3f);
        }
        return new int[]{Math.round(r * 255), Math.round(g * 255), Math.round(b * 255)};
    }

    private static float hue2rgb(float p, float q, float t)
    {
        // One wrap suffices because hsl2rgb shifts a 0..1 hue by at most a third, so t lies in
        // -1/3..4/3.
        if (t < 0)
            t += 1;
        if (t > 1)
            t -= 1;
        // The curve rises from p to q over the first sixth, stays at q until one half, falls back
        // to p by two thirds and stays at p after that.
        if (t < 1.0f / 6.0f)
            return p + (q - p) * 6 * t;
        if (t < 1.0f / 2.0f)
            return q;
        if (t < 2.0f / 3.0f)
            return p + (q - p) * (2.0f / 3.0f - t) * 6;
        return p;
    }

    /**
     * For (255, 128, 0) max is 1 and min 0, so saturation is 1 and hue is (0.502 - 0) / 1 * 60,
     * about 30 degrees.
     */
    public static void rgbToHsv(int r, int g, int b, float[] hsv)
    {
        float delta;

        float r_l = r * (1f / 255f);
        float g_l = g * (1f / 255f);
        float b_l = b * (1f / 255f);
        float max, min;

        if (r_l > g_l)
            max = r_l;
        else
            max = g_l;

        if (b_l > max)
            max = b_l;

        if (r_l < g_l)
            min = r_l;
        else
            min = g_l;

        if (b_l < min)
            min = b_l;

        // Only hsv[2] keeps max; the steps below overwrite the saturation and the hue.
        hsv[0] = max;    // value
        hsv[1] = max;
        hsv[2] = max;

        delta = max - min;

        // Black has max 0, which would divide by zero, so its saturation is set to 0.
        hsv[1] = (max == 0) ? 0 : delta / max;

        if (max != min)
        {
            // Unlike rgb2hsl this is an else-if chain, so on a tie red takes precedence over green
            // and green over blue.
            if (max == r_l)
                hsv[0] = (g_l - b_l) / delta + (g_l < b_l ? 6 : 0);
            else if (max == g_l)
                hsv[0] = (b_l - r_l) / delta + 2;
            else
                hsv[0] = (r_l - g_l) / delta + 4;

            hsv[0] *= 60;
        }
        else
            hsv[0] = 0;
    }

    /**
     * Returns an opaque packed color. For (30, 1, 1): h = 0.5, sector i = 0, f = 0.5, p = 0 and q
     * = t = 127, so case 0 yields (255, 127, 0).
     */
    public static int hsvToRGB(float[] hsv)
    {
        int[] rgb = new int[3];

        int i;
        float f, p, q, t, h;

        if (hsv[1] > 0)
        {
            // A hue of 360 or more maps to 0; hues from 0 up to 360 give sectors 0 to 5 after the
            // int cast.
            h = (hsv[0] >= 360 ? 0 : hsv[0]) / 60f;

            i = (int) h;
            f = h - i;

            // p, q and t are truncated to whole channel values before the switch decides which of
            // them goes to which channel.
            p = (int) ((1 - hsv[1]) * hsv[2] * 255);
            q = (int) ((1 - hsv[1] * f) * hsv[2] * 255);
            t = (int) ((1 - hsv[1] * (1 - f)) * hsv[2] * 255);

            switch (i)
            {
                case 0:
                    rgb[0] = (int) (255 * hsv[2]);
                    rgb[1] = (int) t;
                    rgb[2] = (int) p;
                    break;

                case 1:
                    rgb[0] = (int) q;
                    rgb[1] = (int) (255 * hsv[2]);
                    rgb[2] = (int) p;
                    break;

                case 2:
                    rgb[0] = (int) p;
                    rgb[1] = (int) (255 * hsv[2]);
                    rgb[2] = (int) t;
                    break;

                case 3:
                    rgb[0] = (int) p;
                    rgb[1] = (int) q;
                    rgb[2] = (int) (255 * hsv[2]);
                    break;

                case 4:
                    rgb[0] = (int) t;
                    rgb[1] = (int) p;
                    rgb[2] = (int) (255 * hsv[2]);
                    break;

                default:        // case 5:
                    rgb[0] = (int) (255 * hsv[2]);
                    rgb[1] = (int) p;
                    rgb[2] = (int) q;
                    break;
            }

            return Color.rgb(rgb[0], rgb[1], rgb[2]);
        }
        else
        {
            // Zero saturation means gray: each channel is value * 255, truncated.
            int c = (int) (hsv[2] * 255);
            return Color.rgb(c, c, c);
        }
    }

    /**
     * Same conversion as hsvToRGB; only the gray branch packs with argb, which gives the same
     * opaque value for channels in 0..255.
     */
    public static int hsv2rgb(float[] hsv)
    {
        int[] rgb = new int[3];

        int i;
        float f, p, q, t, h;

        if (hsv[1] > 0)
        {
            h = (hsv[0] >= 360 ? 0 : hsv[0]) / 60f;

            i = (int) h;
            f = h - i;

            p = (int) ((1 - hsv[1]) * hsv[2] * 255);
            q = (int) ((1 - hsv[1] * f) * hsv[2] * 255);
            t = (int) ((1 - hsv[1] * (1 - f)) * hsv[2] * 255);

            switch (i)
            {
                case 0:
                    rgb[0] = (int) (255 * hsv[2]);
                    rgb[1] = (int) t;
                    rgb[2] = (int) p;
                    break;

                case 1:
                    rgb[0] = (int) q;
                    rgb[1] = (int) (255 * hsv[2]);
                    rgb[2] = (int) p;
                    break;

                case 2:
                    rgb[0] = (int) p;
                    rgb[1] = (int) (255 * hsv[2]);
                    rgb[2] = (int) t;
                    break;

                case 3:
                    rgb[0] = (int) p;
                    rgb[1] = (int) q;
                    rgb[2] = (int) (255 * hsv[2]);
                    break;

                case 4:
                    rgb[0] = (int) t;
                    rgb[1] = (int) p;
                    rgb[2] = (int) (255 * hsv[2]);
                    break;

                default:        // case 5:
                    rgb[0] = (int) (255 * hsv[2]);
                    rgb[1] = (int) p;
                    rgb[2] = (int) q;
                    break;
            }

            return Color.rgb(rgb[0], rgb[1], rgb[2]);
        }
        else
        {
            int c = (int) (hsv[2] * 255);
            return argb(255, c, c, c);
        }
    }

    public static int argb(int a, int r, int g, int b)
    {
        // Channels are not masked, so each must be in 0..255 or its bits spill into the
        // neighbouring channel.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public static int b(int argb)
    {
        return argb & 0xFF;
    }

    public static int g(int argb)
    {
        return (argb & 0xFF00) >> 8;
    }

    public static int r(int argb)
    {
        return (argb & 0xFF0000) >> 16;
    }

    // RGB -> CMYK
    public static void rgb2cmyk(int color, float[] cmyk)
    {
        float c, m, y, k;

        float r = r(color);
        float g = g(color);
        float b = b(color);

        r = r / 255.0f;
        g = g / 255.0f;
        b = b / 255.0f;

        // K is one minus the brightest channel; for 0xFF336699 the channels are 0.2, 0.4 and 0.6,
        // so k = 0.4, c = 0.4 / 0.6, about 0.667, m about 0.333 and y = 0. Alpha is ignored, and
        // cmyk needs at least four slots.
        k = 1 - Math.max(Math.max(r, g), b);

        // Pure black gives k = 1, where the scale would divide by zero, so c, m and y are set to 0
        // instead.
        if (k != 1.0f)
        {
            float scale = 1 / (1 - k);
            c = (1 - r - k) * scale;
            m = (1 - g - k) * scale;
            y = (1 - b - k) * scale;
        }
        else
        {
            c = 0;
            m = 0;
            y = 0;
        }

        cmyk[0] = c;
        cmyk[1] = m;
        cmyk[2] = y;
        cmyk[3] = k;
    }

    // CMYK -> RGB
    public static void cmyk2rgb(float c, float m, float y, float k, int[] rgb)
    {
        float cmyk_r, cmyk_g, cmyk_b;

        // Calculate the red, green, and blue components
        cmyk_r = (1 - c) * 255 * (1 - k);
        cmyk_g = (1 - m) * 255 * (1 - k);
        cmyk_b = (1 - y) * 255 * (1 - k);

        // The casts truncate toward zero rather than round.
        rgb[0] = (int) cmyk_r;
        rgb[1] = (int) cmyk_g;
        rgb[2] = (int) cmyk_b;
    }

    //------------------Conversion between RGB and CIE L*ab--------------------------------//
    public static void rgb2lab(float R, float G, float B, float[] lab)
    {
        float r, g, b, X, Y, Z, fx, fy, fz, xr, yr, zr;
        float Ls, as, bs;
        float eps = 0.008856f;
        float k = 7.787f;

        float Xr = 95.047f;  // reference white
        float Yr = 100.0f;   // reference white
        float Zr = 108.883f; // reference white

        // RGB to XYZ
        r = R / 255.f; //R 0..1
        g = G / 255.f; //G 0..1
        b = B / 255.f; //B 0..1

        // assuming sRGB (D65)
        if (r > 0.04045f)
            r = (float) Math.pow((r + 0.055f) / 1.055f, 2.4f);
        else
            r = r / 12.92f;

        if (g > 0.04045f)
            g = (float) Math.pow((g + 0.055f) / 1.055f, 2.4f);
        else
            g = g / 12.92f;

        if (b > 0.04045f)
            b = (float) Math.pow((b + 0.055f) / 1.055f, 2.4f);
        else
            b = b / 12.92f;

        // Scaling to 0..100 puts X, Y and Z on the same scale as the reference white; white (255,
        // 255, 255) gives about (95.05, 100, 108.9), so xr, yr and zr are about 1, L is 100 and a
        // and b are near 0.
        r = r * 100;
        g = g * 100;
        b = b * 100;

        X = 0.4124f * r + 0.3576f * g + 0.1805f * b;
        Y = 0.2126f * r + 0.7152f * g + 0.0722f * b;
        Z = 0.0193f * r + 0.1192f * g + 0.9505f * b;


        // XYZ to Lab
        xr = X / Xr;
        yr = Y / Yr;
        zr = Z / Zr;

        // Below eps the cube root gives way to the linear segment k * t + 16/116; lab2rgb inverts
        // the same pair.
        if (xr > eps)
            fx = (float) Math.pow(xr, 1 / 3f);
        else
            fx = xr * k + 16f / 116f;

        if (yr > eps)
            fy = (float) Math.pow(yr, 1 / 3f);
        else
            fy = yr * k + 16f / 116f;

        if (zr > eps)
            fz = (float) Math.pow(zr, 1 / 3f);
        else
            fz = zr * k + 16f / 116f;

        Ls = (116 * fy) - 16;
        as = 500 * (fx - fy);
        bs = 200 * (fy - fz);

        lab[0] = Ls;
        lab[1] = as;
        lab[2] = bs;
    }

    public static void lab2rgb(float L, float a, float b, int[] rgb)
    {
        float r, g, b_, X, Y, Z, fx, fy, fz, xr, yr, zr;
        float eps = 0.008856f;

        float Xr = 95.047f;  // reference white D65
        float Yr = 100.0f;   // reference white
        float Zr = 108.883f; // reference white

        // Lab to XYZ
        fy = (L + 16.f) / 116.f;
        fx = a / 500.f + fy;
        fz = fy - b / 200.f;

        xr = Math.pow(fx, 3) > eps ? (float) Math.pow(fx, 3) : (fx - 16.f / 116.f) / 7.787f;
        yr = Math.pow(fy, 3) > eps ? (float) Math.pow(fy, 3) : (fy - 16.f / 116.f) / 7.787f;
        zr = Math.pow(fz, 3) > eps ? (float) Math.pow(fz, 3) : (fz - 16.f / 116.f) / 7.787f;

        // Dividing by 100 puts X, Y and Z on a 0..1 scale here, unlike the 0..100 scale in
        // rgb2lab, to suit the matrix below.
        X = xr * Xr / 100f;
        Y = yr * Yr / 100f;
        Z = zr * Zr / 100f;

        // XYZ to RGB
        //assuming sRGB (D65)
        r = 3.2406f * X - 1.5372f * Y - 0.4986f * Z;
        g = -0.9689f * X + 1.8758f * Y + 0.0415f * Z;
        b_ = 0.0557f * X - 0.2040f * Y + 1.0570f * Z;

        // Negative linear values take the 12.92 branch, so Math.pow never gets a negative base.
        if (r > 0.0031308f)
            r = 1.055f * ((float) Math.pow(r, 1 / 2.4f)) - 0.055f;
        else
            r = 12.92f * r;

        if (g > 0.0031308f)
            g = 1.055f * ((float) Math.pow(g, 1 / 2.4f)) - 0.055f;
        else
            g = 12.92f * g;

        if (b_ > 0.0031308f)
            b_ = 1.055f * ((float) Math.pow(b_, 1 / 2.4f)) - 0.055f;
        else
            b_ = 12.92f * b_;

        // The casts truncate and nothing limits the results to 0..255, so Lab values outside the
        // sRGB range give channels outside it.
        rgb[0] = (int) (r * 255);
        rgb[1] = (int) (g * 255);
        rgb[2] = (int) (b_ * 255);
    }

    public static float[] copy(float[] input)
    {
        // A null input throws NullPointerException at input.length; an empty one yields an empty
        // array.
        float[] copy = new float[input.length];

        for (int i = 0; i < input.length; i++)
        {
            copy[i] = input[i];
        }

        return copy;
    }
}
