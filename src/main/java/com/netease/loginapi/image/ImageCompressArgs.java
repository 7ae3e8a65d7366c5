/*
 * Describes how a bitmap should be scaled before display and computes that scale for given bitmap
 * dimensions. An instance stores a mode code, taken from the bit-valued constants that
 * CompressMode mirrors, and an optional value. getScale maps the mode, the value and the bitmap
 * size to one factor, where 1 means unchanged. Screen-based modes read the screen size, which is
 * cached per instance, and every enlarging result passes through getSafeScale so the enlarged
 * bitmap stays within BitmapUtils.MAX_BITMAP_SIZE.
 */
package com.netease.loginapi.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.netease.loginapi.URSdk;

import java.lang.reflect.Field;

public class ImageCompressArgs implements Cloneable {
    /**
     * Each mode has its own bit, but getScale matches exact values only. A combined value such as
     * MAX_MEMORY | MAX_LENGTH (3) falls to the default and gives 1.
     */
    public static final int NO_COMPRESS = 0b0;
    public static final int MAX_MEMORY = 0b1;
    public static final int MAX_LENGTH = 0b10;
    public static final int MATCH_SCREEN_WIDTH = 0b100;
    public static final int MATCH_SCREEN_HEIGHT = 0b1000;
    public static final int ICON_LARGE = 0b10000;
    public static final int ICON_MIDDLE = 0b100000;
    public static final int ICON_SMALL = 0b1000000;
    public static final int ICON_TINY = 0b10000000;
    /**
     * Divisors of the shorter screen side for the icon modes. On a 720-pixel side, the targets are
     * 360, 180, 120 and 90 pixels.
     */
    public static final int ICON_LARGE_SCALE = 0x2;
    public static final int ICON_MIDDLE_SCALE = 0x4;
    public static final int ICON_SMALL_SCALE = 0x6;
    public static final int ICON_TINY_SCALE = 0x8;
    /**
     * 默认优先使用的色彩模式
     */
    public static Bitmap.Config PERFERED_CONFIG = Bitmap.Config.RGB_565;
    private static final int INVALID = -1;
    /**
     * Every constructor ends in the int constructor, which overwrites these initial values. mValue
     * is INVALID (-1) when a constructor without a value is used.
     */
    int mMode = INVALID;
    float mValue = INVALID;
    Bitmap.Config mPerferedConfig = PERFERED_CONFIG;
    private ImageSize screenSize;

    public ImageCompressArgs(CompressMode mode) {
        this(mode, PERFERED_CONFIG);
    }

    public ImageCompressArgs(CompressMode mode, float value) {
        this(mode.modeCode, value, PERFERED_CONFIG);
    }

    public ImageCompressArgs(CompressMode mode, float value, Bitmap.Config perferedConfig) {
        this(mode.modeCode, value, perferedConfig);
    }

    public ImageCompressArgs(CompressMode mode, Bitmap.Config perferedConfig) {
        this(mode.modeCode, INVALID, perferedConfig);
    }

    /**
     * @param mode
     * @param value
     * @param perferedConfig
     */
    public ImageCompressArgs(int mode, float value, Bitmap.Config perferedConfig) {
        super();
        this.mMode = mode;
        this.mValue = value;
        this.mPerferedConfig = perferedConfig;
        // Only negative modes are rejected. An unknown non-negative code is accepted, and getScale
        // then returns 1 for it.
        if (this.mMode < 0) {
            throw new ImageException("ImageCompressArgs" + "输入参数非法");
        }
    }

    /**
     * 返回最短边的长度和 是否横屏
     *
     * @return
     */
    private int[] getMinorLengthOfScreen() {
        // The second element is 1 when the width is the longer side and 0 otherwise: 1280x720
        // gives {720, 1}, and 720x1280 gives {720, 0}.
        final ImageSize screenSize = getScreenSize();
        int min = Math.min(screenSize.width, screenSize.height);
        return new int[]{min, (min - screenSize.width) != 0 ? 1 : 0};
    }

    /**
     * Object.clone copies the fields, so the clone keeps the mode, value, config and any screen
     * size already cached.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses mode and value only, ignoring the preferred config. Any object of another
        // type is unequal.
        if (obj != null && obj instanceof ImageCompressArgs) {
            ImageCompressArgs arg = (ImageCompressArgs) obj;
            return arg.mMode == this.mMode && arg.mValue == this.mValue;
        }
        return super.equals(obj);
    }

    public int getMode() {
        return mMode;
    }

    public Bitmap.Config getPerferedConfig() {
        // A null config falls back to the static default as it is at call time.
        return (mPerferedConfig == null) ? ImageCompressArgs.PERFERED_CONFIG : mPerferedConfig;
    }

    float getSafeScale(int length, boolean atXORY, int width, int height, Bitmap.Config config) {
        // Ratio of the target length to the measured side. Above 1 the bitmap would be enlarged,
        // and only in that case is memory checked.
        float fscale = (float) length / (atXORY ? width : height);
        if (fscale > 1) {
            // E.g. length 1080 on a 540x960 bitmap gives fscale 2 and a new other side of 1920, so
            // memory is checked for 1080x1920. A safe scale of 0.8 would then give 1.6, and the
            // result here never drops below 1.
            float value = (atXORY ? height : width) * fscale;
            // The byte limit is converted to MB because MAX_MEMORY takes its value in MB.
            float safeScale = getScale(MAX_MEMORY, CapacityUnit.BYTE.toMB(BitmapUtils.MAX_BITMAP_SIZE), length, (int) value, config);
            if (safeScale < 1) {
                float f = fscale * safeScale;
                return f < 1 ? 1 : f;
            }
        }
        return fscale;
    }

    public float getScale(int mode, float value, int bitmapWidth, int bitmapheight, Bitmap.Config config) {
        int length;
        switch (mode) {
            case NO_COMPRESS:
                return 1f;
            case MATCH_SCREEN_WIDTH: {
                length = getScreenSize().width;
                return getSafeScale(length, true, bitmapWidth, bitmapheight, config);
            }
            case MATCH_SCREEN_HEIGHT: {
                length = getScreenSize().height;
                return getSafeScale(length, false, bitmapWidth, bitmapheight, config);
            }
            case ICON_LARGE: {
                int[] minor = getMinorLengthOfScreen();
                length = minor[0] / ICON_LARGE_SCALE;
                // Icon modes fit the bitmap's width when the width is the shorter screen side and
                // its height otherwise. E.g. ICON_LARGE on a 720x1280 screen fits the width to
                // 360.
                return getSafeScale(length, minor[1] == 0, bitmapWidth, bitmapheight, config);
            }
            case ICON_MIDDLE: {
                int[] minor = getMinorLengthOfScreen();
                length = minor[0] / ICON_MIDDLE_SCALE;
                return getSafeScale(length, minor[1] == 0, bitmapWidth, bitmapheight, config);
            }
            case ICON_SMALL: {
                int[] minor = getMinorLengthOfScreen();
                length = minor[0] / ICON_SMALL_SCALE;
                return getSafeScale(length, minor[1] == 0, bitmapWidth, bitmapheight, config);
            }
            case ICON_TINY: {
                int[] minor = getMinorLengthOfScreen();
                length = minor[0] / ICON_TINY_SCALE;
                return getSafeScale(length, minor[1] == 0, bitmapWidth, bitmapheight, config);
            }
            // value is in MB. Scaling both sides by 1/sqrt(ratio) divides the pixel count, and so
            // the memory, by that ratio. 8 MB against a 2 MB limit gives a ratio of 4 and a scale
            // of 0.5.
            case MAX_MEMORY: {
                float scale = 1;
                final long byteSize = BitmapUtils.bitmapSize(bitmapWidth, bitmapheight, config);
                long limit = CapacityUnit.MB.toByte(value);
                if (byteSize > limit) {
                    scale = (float) (1 / Math.sqrt((double) byteSize / limit));
                }
                return scale;
            }
            // The target is the longest side, limited to value, so this mode never enlarges. A
            // square bitmap is measured by its width.
            case MAX_LENGTH: {
                int max = Math.max(bitmapWidth, bitmapheight);
                length = max > value ? (int) value : max;
                if (max == bitmapWidth) {
                    return getSafeScale(length, true, bitmapWidth, bitmapheight, config);
                }
                return getSafeScale(length, false, bitmapWidth, bitmapheight, config);
            }
            default:
                return 1f;
        }
    }

    public ImageSize getScreenSize() {
        // Without a Context, a fixed 1280x720 is returned and not cached. With one, the first size
        // read is cached for this instance, so a later rotation does not change it.
        Context context = URSdk.getContext();
        if (context == null) {
            // 无Context时使用默认屏幕尺寸
            return new ImageSize(1280, 720);
        }
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (screenSize == null) {
            return screenSize = new ImageSize(wm.getDefaultDisplay().getWidth(), wm
                    .getDefaultDisplay().getHeight());
        }
        return screenSize;
    }

    public float getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "压缩模式为:" + CompressMode.findEnum(mMode) + " 值为:" + mValue;
    }

    public enum CompressMode {
        NO_COMPRESS(0),
        MAX_MEMORY(1),
        MAX_LENGTH(2),
        MATCH_SCREEN_WIDTH(4),
        MATCH_SCREEN_HEIGHT(8),
        ICON_LARGE(16),
        ICON_MIDDLE(32),
        ICON_SMALL(64),
        ICON_TINY(128);

        public int modeCode;

        CompressMode(int param) {
            this.modeCode = param;
        }

        /**
         * Looks up the constant by code through reflection over the declared enum constants. An
         * unknown code or a reflection failure gives null, which toString prints as "null".
         */
        public static CompressMode findEnum(int code) {
            try {
                for (Field field : CompressMode.class.getDeclaredFields()) {
                    if (field.isEnumConstant() &&
                            (field.get(null) instanceof CompressMode)) {
                        CompressMode mode = (CompressMode) field.get(null);
                        if (mode.modeCode == code) {
                            return mode;
                        }
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }
    }
}
