package com.netease.loginapi.image;

/**
 * Each constant converts a quantity given in its own unit. The base methods return the input
 * unchanged and act as the identity when a unit converts to itself. For example, MB.toByte(1.5f)
 * gives 1.5 × 1024 × 1024 = 1572864.
 */
public enum CapacityUnit {
    MB {
        @Override
        public final long toByte(float capacity) {
            return (long) (toKB(capacity) * 1024.0);
        }

        @Override
        public final float toKB(float capacity) {
            return capacity * 1024;
        }

        @Override
        public final float toMB(float capacity) {
            return super.toMB(capacity);
        }
    }, KB {
        @Override
        public final long toByte(float capacity) {
            return (long) (toKB(capacity) * 1024.0);
        }

        @Override
        public final float toKB(float capacity) {
            return super.toKB(capacity);
        }

        @Override
        public final float toMB(float capacity) {
            return toKB(capacity) / 1024;
        }

    }, BYTE {
        @Override
        public final long toByte(float capacity) {
            return super.toByte(capacity);
        }

        @Override
        public final float toKB(float capacity) {
            // The fraction is cut off before dividing, so BYTE.toKB(1535.9f) gives 1535 / 1024 ≈
            // 1.499.
            return toByte((long) capacity) / 1024.0F;
        }

        @Override
        public final float toMB(float capacity) {
            return toKB(capacity) / 1024;
        }

    };

    /**
     * 默认实现
     *
     * @param capacity
     * @return
     */
    public float toKB(float capacity) {
        return capacity;
    }

    /**
     * 默认实现
     *
     * @param capacity
     * @return
     */
    public float toMB(float capacity) {
        return capacity;
    }

    /**
     * 默认实现
     *
     * @param capacity
     * @return
     */
    public long toByte(float capacity) {
        // This rounds to the nearest value instead of cutting off the fraction, so 2.5f becomes 3;
        // rounding as a double keeps sizes past 2 GB.
        return Math.round((double) capacity);
    }
}
