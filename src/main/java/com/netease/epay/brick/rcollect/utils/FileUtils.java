/*
 * Zero-fills a file in place so its old contents cannot be read back. If the overwrite fails the
 * file is deleted, and the method reports whether the overwrite succeeded.
 */
package com.netease.epay.brick.rcollect.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class FileUtils {
    private static int DEFAULT_SIZE_KB = 128;
    private static final String TAG = "FileUtils";

    // Overwrites the file with zeros (at least DEFAULT_SIZE_KB blocks); deletes it if that fails
    public static boolean cleanTheDirtyFile(File dirty) {
        boolean result = false;
        FileOutputStream stream = null;

        try {
            byte[] defaultBuf = new byte[1024];
            Arrays.fill(defaultBuf, (byte) 0);
            long defaultLength = DEFAULT_SIZE_KB;
            long length = dirty.length();
            // Larger files are counted in whole 1 KB blocks, rounded up. For example, 200000 bytes
            // gives 195 full blocks plus one of 320 bytes, so 196 writes total exactly 200000
            // bytes.
            if (length > DEFAULT_SIZE_KB * 1024L) {
                defaultLength = length / 1024L;
                if (length % 1024L != 0L) {
                    ++defaultLength;
                }
            }

            // Passing false opens the file with truncation, so the loop rewrites it from offset
            // zero.
            stream = new FileOutputStream(dirty.getAbsoluteFile(), false);

            for (int index = 0; index < defaultLength; ++index) {
                // An empty file still gets 128 full blocks and ends at 131072 bytes.
                if (index + 1 == defaultLength && length % 1024L != 0L) {
                    stream.write(defaultBuf, 0, (int) (length % 1024L));
                } else {
                    stream.write(defaultBuf);
                }
            }

            stream.flush();
            result = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "FileManager cleanTheDirtyFile failed", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }

        }

        if (!result) {
            try {
                dirty.delete();
            } catch (Exception e) {
            }
        }

        return result;
    }
}
