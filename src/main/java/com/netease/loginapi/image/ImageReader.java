/*
 * Loads an image on a worker thread from a network URL, a local file or a drawable resource, then
 * decodes, transforms and caches it. The result goes on the main thread to a View, a BitmapSetter
 * or only to listeners. All three public entry points go through start, which cancels the target's
 * previous job, answers at once from the memory cache, or shows the default image and submits a
 * Job. Job.run calls load and then decode, and posts finish, which drops the result of a cancelled
 * job and otherwise calls deliver or fail. mJobs and mTargets are touched from several threads,
 * and only under their own locks.
 */
package com.netease.loginapi.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.image.cache.memory.BitmapMemoryCache;
import com.netease.loginapi.util.Trace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 图片读取器：在工作线程中从网络地址、本地路径或res资源读取图片，按 ImageCompressArgs 压缩，
 * 存入内存缓存（除非任务要求不缓存），然后在主线程中显示到 View 或 BitmapSetter 并通知监听器。
 * 同一显示目标上的新任务会取消旧任务。
 */
public class ImageReader {
    private static final String TAG = "ImageReader";
    private static final String RES_PREFIX = "res://";
    /**
     * Connect and read timeout for downloads, in milliseconds, so 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Not final, because setBitmapCache can swap it; jobs read the field when they run, so a swap
     * affects jobs that are already queued.
     */
    private BitmapMemoryCache mCache;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs default-mode jobs one after another, in the order they were submitted.
     */
    private final ExecutorService mSerialExecutor = Executors.newSingleThreadExecutor(r -> newThread(r));
    private final ExecutorService mConcurrentExecutor = Executors.newCachedThreadPool(r -> newThread(r));
    /**
     * Copy-on-write lists let main-thread delivery iterate while other threads register or
     * unregister.
     */
    private final List<OnImageReadListener> mReadListeners = new CopyOnWriteArrayList<>();
    private final List<OnImageBindListener> mBindListeners = new CopyOnWriteArrayList<>();
    /**
     * Callable results keyed by TaskInput.cacheKey, so images with the same id or URL share one
     * entry.
     */
    private final Map<String, Object> mCallableResults = new ConcurrentHashMap<>();
    /**
     * Jobs submitted and not yet finished running; guarded by synchronizing on the set itself.
     */
    private final Set<Job> mJobs = new HashSet<>();
    /**
     * 每个显示目标最近的任务
     */
    private final Map<Object, Job> mTargets = new WeakHashMap<>();

    public ImageReader(BitmapMemoryCache cache) {
        this.mCache = cache;
    }

    private static Thread newThread(Runnable r) {
        Thread t = new Thread(r, TAG);
        // Daemon threads do not keep the process alive while loads are pending.
        t.setDaemon(true);
        return t;
    }

    public BitmapMemoryCache getBitmapCache() {
        return mCache;
    }

    public void setBitmapCache(BitmapMemoryCache cache) {
        this.mCache = cache;
    }

    public void register(OnImageReadListener l) {
        // Null and duplicate registrations are ignored, so a listener is called at most once per
        // event.
        if (l != null && !mReadListeners.contains(l)) {
            mReadListeners.add(l);
        }
    }

    public void unregister(OnImageReadListener l) {
        mReadListeners.remove(l);
    }

    public void registerBindListener(OnImageBindListener l) {
        if (l != null && !mBindListeners.contains(l)) {
            mBindListeners.add(l);
        }
    }

    public void unregisterBindListener(OnImageBindListener l) {
        mBindListeners.remove(l);
    }

    public Object getCallableResult(String id) {
        return mCallableResults.get(id);
    }

    public Object removeCallableResult(String id) {
        return mCallableResults.remove(id);
    }

    public void clearCallableResult() {
        mCallableResults.clear();
    }

    /**
     * 取消所有未完成的任务：它们不再缓存、显示或通知
     */
    public void abortAll() {
        // The set is copied and cleared under the lock, and the jobs are cancelled outside it;
        // each job's finally block also locks mJobs to remove itself.
        List<Job> jobs;
        synchronized (mJobs) {
            jobs = new ArrayList<>(mJobs);
            mJobs.clear();
        }
        for (Job job : jobs) {
            job.cancel();
        }
        synchronized (mTargets) {
            mTargets.clear();
        }
    }

    /**
     * 取消任务、停止工作线程并释放监听器和Callable结果；之后不能再使用
     */
    public void destory() {
        // Cancelling first sets every job's flag, so work interrupted by shutdownNow ends in
        // finish's cancelled check and is not delivered.
        abortAll();
        mSerialExecutor.shutdownNow();
        mConcurrentExecutor.shutdownNow();
        mReadListeners.clear();
        mBindListeners.clear();
        mCallableResults.clear();
    }

    public void jobFrom(View v, TaskInput input) {
        start(v, input);
    }

    public void jobFrom(BitmapSetter setter, TaskInput input) {
        start(setter, input);
    }

    public void read(TaskInput input) {
        start(null, input);
    }

    /**
     * target is a View, a BitmapSetter or null; null means only the read listeners hear the
     * result.
     */
    private void start(final Object target, final TaskInput input) {
        // Cancelling the target's earlier job keeps a slower, older load from overwriting the
        // image of a newer request.
        if (target != null) {
            Job old;
            synchronized (mTargets) {
                old = mTargets.remove(target);
            }
            if (old != null) {
                old.cancel();
            }
        }
        // With memoryAccess false the cache is not read, but the result is still stored unless
        // notCacheInMem is set.
        final Bitmap cached = input.memoryAccess ? mCache.get(input.cacheKey()) : null;
        if (cached != null) {
            // A cache hit creates no Job and no mTargets entry, and the default image is never
            // shown.
            onMain(() -> deliver(target, input, cached));
            return;
        }
        Job job = new Job(target, input);
        if (target != null) {
            // The default image is bound before the job can deliver; on the main thread this
            // happens immediately through onMain.
            onMain(() -> bind(target, input.defaultImage));
            synchronized (mTargets) {
                mTargets.put(target, job);
            }
        }
        synchronized (mJobs) {
            mJobs.add(job);
        }
        // Any executeMode other than EXECUTE_CONCURRENT, including the default 0, uses the serial
        // executor.
        ExecutorService executor = input.executeMode == TaskInput.EXECUTE_CONCURRENT ? mConcurrentExecutor : mSerialExecutor;
        // future is set only after submit returns, so a cancel before this point only raises the
        // flag, and finish still suppresses delivery.
        job.future = executor.submit(job);
    }

    private void onMain(Runnable r) {
        // Runs inline when already on the main thread, so a call from the UI thread binds
        // synchronously; otherwise the work is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }

    private void deliver(Object target, TaskInput input, Bitmap bitmap) {
        // Bind listeners fire only when there is a target; read listeners fire for every
        // successful load, including plain read calls.
        if (target != null) {
            bind(target, bitmap);
            if (input.anim != null && target instanceof View) {
                ((View) target).startAnimation(input.anim);
            }
            for (OnImageBindListener l : mBindListeners) {
                l.onImageBind(target, input, bitmap);
            }
        }
        for (OnImageReadListener l : mReadListeners) {
            l.onImageRead(input, bitmap);
        }
    }

    /**
     * Unlike deliver, no bind listener is told about the error image.
     */
    private void fail(Object target, TaskInput input, Exception e) {
        Trace.pStack(TAG, e);
        if (target != null) {
            bind(target, input.errorImage);
        }
        for (OnImageReadListener l : mReadListeners) {
            l.onImageReadError(input, e);
        }
    }

    /**
     * @param image Bitmap、Drawable 或 drawable资源id；BitmapSetter 只接收 Bitmap
     */
    private static void bind(Object target, Object image) {
        if (image == null) {
            return;
        }
        if (target instanceof BitmapSetter) {
            if (image instanceof Bitmap) {
                ((BitmapSetter) target).setBitmap((Bitmap) image);
            }
            return;
        }
        View v = (View) target;
        Drawable d;
        // An Integer is resolved through the View's own resources; anything that is neither Bitmap
        // nor Integer must be a Drawable, or the cast throws.
        if (image instanceof Bitmap) {
            d = new BitmapDrawable(v.getResources(), (Bitmap) image);
        } else if (image instanceof Integer) {
            d = v.getResources().getDrawable((Integer) image);
        } else {
            d = (Drawable) image;
        }
        // An ImageView gets the image as its content; any other View gets it as its background.
        if (v instanceof ImageView) {
            ((ImageView) v).setImageDrawable(d);
        } else {
            v.setBackground(d);
        }
    }

    /**
     * Picks the source in order: resource, local path, translated local file, then network
     * download.
     */
    private Bitmap load(Job job, final TaskInput input) throws IOException {
        final String uri = input.uri;
        if (input.picSrc == TaskInput.SRC_RES) {
            Context context = URSdk.getContext();
            final int resId = Integer.parseInt(uri.substring(RES_PREFIX.length()));
            return decode(o -> BitmapFactory.decodeResource(context.getResources(), resId, o), input);
        }
        if (input.picSrc == TaskInput.SRC_LOCAL) {
            return decode(o -> BitmapFactory.decodeFile(uri, o), input);
        }
        // Network images are read from the translated file when it already exists, which skips the
        // download.
        final String local = input.localPathTranslator == null ? null : input.localPathTranslator.translate(uri);
        if (local != null && new File(local).exists()) {
            return decode(o -> BitmapFactory.decodeFile(local, o), input);
        }
        final byte[] bytes = download(job, input);
        // The raw downloaded bytes are written to the translated path before decoding; missing
        // parent directories are created first.
        if (local != null && !input.notCacheToDisk) {
            File file = new File(local);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
        }
        return decode(o -> BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o), input);
    }

    /**
     * Reads the whole HTTP body into memory; any status other than 200 throws ImageException.
     */
    private static byte[] download(Job job, TaskInput input) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(input.uri).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ImageException("HTTP " + code + ": " + input.uri);
            }
            // getContentLength returns -1 when the length is unknown, and that value is passed as
            // total.
            long total = conn.getContentLength();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            long current = 0;
            try (InputStream in = conn.getInputStream()) {
                int n;
                while ((n = in.read(buf)) != -1) {
                    // The flag is checked after every chunk, so a cancelled job stops reading
                    // within one buffer's worth of data.
                    if (job.cancelled) {
                        throw new InterruptedIOException("Aborted: " + input.uri);
                    }
                    out.write(buf, 0, n);
                    // Progress is cumulative: chunks of 8192, 8192 and 100 bytes report 8192,
                    // 16384 and 16484.
                    current += n;
                    if (input.progressable != null) {
                        input.progressable.onProgress(current, total);
                    }
                }
            }
            return out.toByteArray();
        } finally {
            // The connection is released on every path, including errors and cancellation.
            conn.disconnect();
        }
    }

    /**
     * 先读尺寸，由压缩参数得出缩放比例，按不超过该比例的2的幂采样解码，再缩放到目标尺寸
     */
    private static Bitmap decode(Decoder decoder, TaskInput input) throws IOException {
        ImageCompressArgs args = input.compressArgs;
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Without compress arguments the image decodes at full size with default options.
        if (args == null) {
            return decoder.decode(o);
        }
        o.inJustDecodeBounds = true;
        // In bounds-only mode the decoder fills outWidth and outHeight without allocating pixels.
        decoder.decode(o);
        int w = o.outWidth;
        int h = o.outHeight;
        // Unreadable data yields no positive size, and the null return makes run throw "Not an
        // image".
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap.Config config = args.getPerferedConfig();
        float scale = args.getScale(args.getMode(), args.getValue(), w, h, config);
        o = new BitmapFactory.Options();
        o.inPreferredConfig = config;
        int sample = 1;
        // With scale >= 0.5, including enlargement, sample stays 1, and createScaledBitmap does
        // all the resizing.
        while (scale * sample * 2 <= 1) {
            sample *= 2;
        }
        o.inSampleSize = sample;
        Bitmap bmp = decoder.decode(o);
        if (bmp == null) {
            return null;
        }
        // Math.max keeps each side at least 1 pixel for very small scales.
        int tw = Math.max(1, Math.round(w * scale));
        int th = Math.max(1, Math.round(h * scale));
        if (bmp.getWidth() != tw || bmp.getHeight() != th) {
            Bitmap scaled = Bitmap.createScaledBitmap(bmp, tw, th, true);
            // createScaledBitmap can return the same instance when no scaling is needed, and
            // recycling it then would destroy the result.
            if (scaled != bmp) {
                bmp.recycle();
            }
            bmp = scaled;
        }
        return bmp;
    }

    private interface Decoder {
        Bitmap decode(BitmapFactory.Options options) throws IOException;
    }

    /**
     * One load request; the flag and future are shared by the caller that cancels it, the worker
     * thread and the main thread.
     */
    private class Job implements Runnable {
        final Object target;
        final TaskInput input;
        /**
         * Written from caller threads and read on the worker and main threads, hence volatile.
         */
        volatile boolean cancelled;
        volatile Future<?> future;

        Job(Object target, TaskInput input) {
            this.target = target;
            this.input = input;
        }

        /**
         * The flag is what stops caching and delivery; cancel(true) additionally interrupts a
         * running worker.
         */
        void cancel() {
            cancelled = true;
            Future<?> f = future;
            if (f != null) {
                f.cancel(true);
            }
        }

        @Override
        public void run() {
            try {
                Bitmap bmp = load(this, input);
                if (bmp != null && input.transformer != null) {
                    bmp = input.transformer.transform(bmp);
                }
                if (bmp == null) {
                    throw new ImageException("Not an image: " + input.uri);
                }
                // Checked before caching, so a job cancelled during loading leaves nothing in the
                // cache; a later cancellation is caught in finish.
                if (cancelled) {
                    return;
                }
                String key = input.cacheKey();
                if (!input.notCacheInMem) {
                    mCache.put(key, bmp);
                }
                // The callable runs when overriding is allowed or no result exists yet for the
                // key; a null result is not stored, and a thrown exception is only logged, so the
                // image is delivered anyway.
                if (input.callable != null && (input.callableResultCanOverride || !mCallableResults.containsKey(key))) {
                    try {
                        Object result = input.callable.call(input, bmp);
                        if (result != null) {
                            mCallableResults.put(key, result);
                        }
                    } catch (Exception e) {
                        Trace.pStack(TAG, e);
                    }
                }
                final Bitmap result = bmp;
                // run always executes on a worker thread, so the delivery is posted to the main
                // looper rather than routed through onMain.
                mMainHandler.post(() -> finish(() -> deliver(target, input, result)));
            } catch (final Exception e) {
                mMainHandler.post(() -> finish(() -> fail(target, input, e)));
            } finally {
                // The job leaves mJobs whatever the outcome, so abortAll only sees unfinished
                // jobs.
                synchronized (mJobs) {
                    mJobs.remove(this);
                }
            }
        }

        /**
         * 在主线程中：任务未被取消时交付结果，并释放它的显示目标
         */
        private void finish(Runnable delivery) {
            // A cancelled job's result or error is discarded, and it must not touch mTargets,
            // which a newer job may already own.
            if (cancelled) {
                return;
            }
            if (target != null) {
                synchronized (mTargets) {
                    // The entry is removed only if it still points to this job, so a newer job's
                    // entry for the same target survives.
                    if (mTargets.get(target) == this) {
                        mTargets.remove(target);
                    }
                }
            }
            delivery.run();
        }
    }

    /**
     * 任务完成（或失败）时在主线程中回调
     */
    public interface OnImageReadListener {
        void onImageRead(TaskInput input, Bitmap bitmap);

        /**
         * e may be an ImageException, an IOException or any other exception thrown while loading,
         * decoding or transforming.
         */
        void onImageReadError(TaskInput input, Exception e);
    }

    /**
     * 图片显示到目标（View 或 BitmapSetter）后在主线程中回调
     */
    public interface OnImageBindListener {
        void onImageBind(Object target, TaskInput input, Bitmap bitmap);
    }

    /**
     * 图片读取后在工作线程中对它进行计算，结果以图片id（无id时为地址）保存，由 Image.getCallableResult 取得；
     * 已有结果时仅在任务允许覆盖时再次计算
     */
    public interface Callable {
        /**
         * Only a non-null return is stored, under the image's cache key; a thrown exception is
         * logged and ignored.
         */
        Object call(TaskInput input, Bitmap bitmap) throws Exception;
    }
}
