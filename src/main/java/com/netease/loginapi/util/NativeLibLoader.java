/*
 * Loads a native library by name, first from the system library path and, if that fails, by
 * copying the library out of the installed APK into a private app directory and loading it by
 * absolute path. loadLibrary drives the flow: getLibFile maps the name to the target file,
 * extractLibrary makes the copy with retries, and System.load runs last. The synchronized set
 * loaded is shared by every call and records a name after it loads, so later calls for that name
 * return early.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Native lib loader
 */
public class NativeLibLoader {
    // 5 times
    private static final int MAX_RETRIES = 5;

    // 4K
    private static final int BUFFER_SIZE = 4096;

    private static final String TAG = "m";

    /**
     * Context.getDir creates on demand and returns a private directory for this name, which holds
     * the extracted copies.
     */
    private static final String LIB_DIR_NAME = "lib";

    // names of the libraries loaded so far
    private static final Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());

    private static File getLibDir(final Context cxt) {
        return cxt.getDir(LIB_DIR_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Load library from the given name
     *
     * @param cxt Context
     * @param lib library name
     */
    public static void loadLibrary(Context cxt, String lib) {
        // Each name is loaded once; a later call for the same name returns at once.
        if (loaded.contains(lib)) {
            Trace.p("Relinker", "SO Already Loaded");
            return;
        }
        // Checked after the lookup in loaded, so a null or empty name is rejected here and never
        // recorded.
        if (TextUtils.isEmpty(lib)) {
            throw new IllegalArgumentException("Given library is empty");
        }
        try {
            System.loadLibrary(lib);
            // mapLibraryName turns a name such as foo into the platform file name, libfoo.so on
            // Android.
            Trace.p("Relinker", "Load library %s success", System.mapLibraryName(lib));
            loaded.add(lib);
        } catch (UnsatisfiedLinkError e) {
            Trace.pStack(TAG, e);
            // The context is needed only on this fallback path; a null context is accepted when
            // System.loadLibrary succeeds.
            if (cxt == null) {
                throw new IllegalArgumentException("context is empty");
            }
            final File libFile = getLibFile(cxt, lib);
            // Extracted afresh each time, so a copy left broken by an earlier try or by an older
            // install is replaced.
            extractLibrary(cxt, lib);
            // If extraction gave up without copying, this loads whatever file is at the path; an
            // UnsatisfiedLinkError here, like a MissingLibraryException from extractLibrary,
            // reaches the caller and the name is not added to loaded.
            System.load(libFile.getAbsolutePath());

            loaded.add(lib);
        }
    }

    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Trace.pStack(NativeLibLoader.class, e);
            }
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        int num;
        while ((num = in.read(buf)) != -1) {
            out.write(buf, 0, num);
        }
    }

    private static File getLibFile(Context cxt, String lib) {
        final String libPath = System.mapLibraryName(lib);
        return new File(getLibDir(cxt), libPath);
    }

    private static void extractLibrary(final Context context, final String lib) {
        ZipFile zipFile = null;
        int tries = 0;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            // tries++ < MAX_RETRIES allows exactly five attempts; if every open fails, zipFile
            // stays null and nothing is extracted.
            while (tries++ < MAX_RETRIES) {
                try {
                    zipFile = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);
                    break;
                } catch (IOException e) {
                    SdkLogger.e(NativeLibLoader.class, -30, e);
                }
            }

            if (zipFile != null) {
                // The counter is reset so the copy loop also gets five attempts.
                tries = 0;
                // each attempt looks up the entry again and retries the copy on I/O failure
                while (tries++ < MAX_RETRIES) {
                    ZipEntry libEntry = null;
                    String entryName = null;
                    // Before API 21, or with an empty ABI list, only CPU_ABI is tried; otherwise
                    // SUPPORTED_ABIS is searched in preference order and the first present entry
                    // wins, e.g. with {arm64-v8a, armeabi-v7a} and only an armeabi-v7a copy in the
                    // APK the entry is lib/armeabi-v7a/libfoo.so.
                    if (Build.VERSION.SDK_INT < 21 || Build.SUPPORTED_ABIS.length <= 0) {
                        entryName = "lib/" + Build.CPU_ABI + "/" + System.mapLibraryName(lib);
                        libEntry = zipFile.getEntry(entryName);
                    } else {
                        for (final String abi : Build.SUPPORTED_ABIS) {
                            entryName = "lib/" + abi + "/" + System.mapLibraryName(lib);
                            libEntry = zipFile.getEntry(entryName);
                            if (libEntry != null) {
                                break;
                            }
                        }
                    }
                    // A missing entry is not retried: the exception carries the last name tried
                    // and leaves this method once the finally has closed the archive.
                    if (libEntry == null) {
                        if (entryName != null) {
                            throw new MissingLibraryException(entryName);
                        } else {
                            throw new MissingLibraryException(lib);
                        }
                    }
                    final File libFile = getLibFile(context, lib);
                    // The old copy goes first; if it could not be deleted, createNewFile returns
                    // false and that attempt is spent.
                    libFile.delete();
                    try {
                        if (!libFile.createNewFile()) {
                            continue;
                        }
                    } catch (IOException e) {
                        continue;
                    }
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = zipFile.getInputStream(libEntry);
                        out = new FileOutputStream(libFile);
                        copyStream(in, out);
                    } catch (FileNotFoundException e) {
                        // Open or copy failures also use up one attempt while the finally closes
                        // both streams; after five failures the loop ends without any error.
                        continue;
                    } catch (IOException e) {
                        continue;
                    } finally {
                        closeQuietly(in);
                        closeQuietly(out);
                    }
                    // Readable and executable by all users, writable only by the owner because
                    // setWritable(boolean) is owner-only.
                    libFile.setReadable(true, false);
                    libFile.setExecutable(true, false);
                    libFile.setWritable(true);
                    break;
                }
            }
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Trace.pStack(NativeLibLoader.class, e);
                }
            }
        }
    }

    /**
     * Unchecked, so it passes through loadLibrary without a throws clause; its message is the APK
     * entry path or library name.
     */
    static class MissingLibraryException extends RuntimeException {
        public MissingLibraryException(final String lib) {
            super(lib);
        }
    }

}
