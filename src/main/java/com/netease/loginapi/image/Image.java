/*
 * Provides a static, fluent entry point for loading images, where a lazily built, process-wide
 * ImageReader does the work and Image only gathers options for it. name() or fromRes() starts a
 * TaskBuilder holding a fresh TaskInput, which is a clone of the default template when one is set.
 * Setters write into that TaskInput, and a create() overload fixes the URI and returns an
 * ImageTask that shares the same TaskInput. into() or read() then appends any collected query
 * pairs to http/https URIs and hands the TaskInput to the reader. The static helpers reach the
 * same reader for its memory cache, listeners and callable results, and destroy() drops it so the
 * next use builds a new one.
 */
package com.netease.loginapi.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.image.cache.disc.LocalPathTranslator;
import com.netease.loginapi.image.cache.memory.BitmapMemoryCache;
import com.netease.loginapi.image.cache.memory.impl.RUBitmapCache;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;
import com.netease.urs.android.http.utils.parameter.ParameterUtil;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.ArrayList;
import java.util.List;

public class Image {
    /**
     * Created eagerly; only its reader is created lazily, and destroy() can reset the reader.
     */
    private static Image sSingletone = new Image();
    private static ImageURLBuilder DEFAULT_URL_BUILDER;
    /**
     * Template for new TaskBuilders. Each builder works on its own clone, so fields a builder
     * assigns directly, such as pkg or uri, change only the clone.
     */
    private static TaskInput DEFAULT_TASKINPUT;
    private ImageReader mReader = null;

    private Image() {
    }

    /**
     * Creates the reader on first use, or again after destroy(), backed by RUBitmapCache.get().
     */
    static ImageReader getImageReader() {
        if (sSingletone.mReader == null) {
            sSingletone.mReader = new ImageReader(RUBitmapCache.get());
        }
        return sSingletone.mReader;
    }

    /**
     * 设置默认的URL构造器
     *
     * @param builder
     */
    public static void setDefaultImageURLBuilder(ImageURLBuilder builder) {
        DEFAULT_URL_BUILDER = builder;
    }

    /**
     * Affects only builders created after this call, because each builder clones the template in
     * its constructor.
     */
    public static void setDefaultTaskInput(TaskInput taskInput) {
        DEFAULT_TASKINPUT = taskInput;
    }

    public static TaskBuilder fromRes() {
        return new TaskBuilder(getImageReader(), null);
    }

    public static TaskBuilder name(Object identifier) {
        return name(identifier, null);
    }

    /**
     * The image id, which reload() uses as the memory-cache key, becomes identifier@afterPrefix
     * when afterPrefix is non-empty, e.g. name(42, "small") gives "42@small". A null identifier
     * becomes "", and afterPrefix is then left out of the id but still stored in the task input.
     */
    public static TaskBuilder name(Object identifier, String afterPrefix) {
        if (identifier == null) {
            identifier = "";
        } else if (!TextUtils.isEmpty(afterPrefix)) {
            identifier = identifier.toString() + "@" + afterPrefix;
        }
        TaskBuilder builder = new TaskBuilder(getImageReader(), identifier.toString());
        builder.taskInput.afterPrefix = afterPrefix;
        return builder;
    }

    /**
     * 仅读取
     *
     * @param name
     * @return
     */
    public static Bitmap readMemory(String name) {
        // Only consults the memory cache of the current reader, without starting any load.
        return getImageReader().getBitmapCache().get(name);
    }

    public static void register(ImageReader.OnImageReadListener l) {
        getImageReader().register(l);
    }

    public static void registerBindListener(ImageReader.OnImageBindListener l) {
        getImageReader().registerBindListener(l);
    }

    /**
     * Sets the cache on the current reader only. After destroy(), the new reader starts again with
     * RUBitmapCache.get().
     */
    public static void setImageCache(BitmapMemoryCache cache) {
        getImageReader().setBitmapCache(cache);
    }

    public static void unregister(ImageReader.OnImageReadListener l) {
        getImageReader().unregister(l);
    }

    public static void unregisterBindListener(ImageReader.OnImageBindListener l) {
        getImageReader().unregisterBindListener(l);
    }

    public static void abort() {
        getImageReader().abortAll();
    }

    public static void clearMemoryCache() {
        Image.getImageReader().getBitmapCache().clear();
    }

    public static Context getContext() {
        return URSdk.getContext();
    }

    /**
     * The cast is unchecked, so a wrong T only fails where the caller uses the result.
     */
    public static <T> T getCallableResult(String id) {
        return (T) getImageReader().getCallableResult(id);
    }

    public static <T> T removeCallableResult(String id) {
        return (T) getImageReader().removeCallableResult(id);
    }

    public static void clearCallableResult() {
        getImageReader().clearCallableResult();
    }

    /**
     * 销毁单例,防止泄露
     * */
    public static void destroy(){
        // If destory throws, the error is only traced and the old reader stays in place. On
        // success, the next helper that needs the reader builds a new one.
        try {
            getImageReader().destory();
            sSingletone.mReader = null;
        }catch (Exception e){
            Trace.pStack(Image.class, e);
        }
    }

    public static class TaskBuilder {
        private TaskInput taskInput;
        private ImageReader reader;
        private List<NameValuePair> urlQueryPairs;

        /**
         * A failed clone is ignored and falls back to a blank TaskInput, so the builder always has
         * one to write into.
         */
        private TaskBuilder(ImageReader reader, String imageId) {
            if (Image.DEFAULT_TASKINPUT != null) {
                try {
                    taskInput = (TaskInput) Image.DEFAULT_TASKINPUT.clone();
                } catch (CloneNotSupportedException e) {
                }
            }
            if (taskInput == null) {
                taskInput = new TaskInput();
            }
            this.reader = reader;
            this.taskInput.setImageId(imageId);
        }

        public TaskBuilder addURLQueryPair(String key, Object value) {
            if (urlQueryPairs == null) {
                urlQueryPairs = new ArrayList<NameValuePair>();
            }
            // value must not be null, because toString is called on it. Pairs accumulate in order,
            // and duplicate keys are kept.
            urlQueryPairs.add(new BasicNameValuePair(key, value.toString()));
            return this;
        }

        public TaskBuilder carry(Object v) {
            taskInput.pkg = v;
            return this;
        }

        public TaskBuilder concurrent() {
            taskInput.executeMode = TaskInput.EXECUTE_CONCURRENT;
            return this;
        }

        /**
         * 直接加载res资源
         *
         * @param resId
         * @return
         */
        public ImageTask create(int resId) {
            // Checked first so a resource load fails here rather than later without a Context.
            if (getContext() == null) {
                throw new NullPointerException("The Global Context Has Not Been Set!");
            }
            notCacheToDisk();
            taskInput.picSrc = TaskInput.SRC_RES;
            taskInput.compressArgs = null;
            return create("res://" + resId);
        }

        public ImageTask create(String url) {
            taskInput.uri = url;
            return new ImageTask();
        }

        public ImageTask create(ImageURLBuilder b) {
            // The URL builder receives the TaskInput as it stands, so options that affect the URL
            // must be set before this call.
            taskInput.uri = b.url(taskInput);
            return new ImageTask();
        }

        public ImageTask create() {
            // Needs setDefaultImageURLBuilder to have been called first.
            if (Image.DEFAULT_URL_BUILDER == null) {
                throw new NullPointerException("DefaultImageURLBuilder Not Set");
            }
            taskInput.uri = Image.DEFAULT_URL_BUILDER.url(taskInput);
            return new ImageTask();
        }

        /**
         * 渐变显示新图片
         *
         * @param duration
         * @return
         */
        public TaskBuilder fadeIn(int duration) {
            // Starts at 20% opacity rather than fully transparent. This replaces any animation set
            // earlier, and a later setAnimation replaces it.
            AlphaAnimation am = new AlphaAnimation(0.2f, 1.0f);
            am.setDuration(duration);
            setAnimation(am);
            return this;
        }

        public TaskBuilder fromLocal() {
            taskInput.picSrc = TaskInput.SRC_LOCAL;
            return this;
        }

        /**
         * 不读内存
         *
         * @return
         */
        public TaskBuilder notAccessMemory() {
            taskInput.memoryAccess = false;
            return this;
        }

        /**
         * 不缓存于内存中
         *
         * @return
         */
        public TaskBuilder notCacheInMem() {
            taskInput.notCacheInMem = true;
            return this;
        }

        /**
         * 不缓存于磁盘中
         *
         * @return
         */
        public TaskBuilder notCacheToDisk() {
            taskInput.notCacheToDisk = true;
            return this;
        }

        /**
         * Evicts the cached bitmap immediately, at build time, so the next load cannot hit memory
         * for this id. With an empty id, as from fromRes() or name(null), nothing is removed.
         */
        public TaskBuilder reload() {
            String key = taskInput.getImageId();
            if (!TextUtils.isEmpty(key)) {
                getImageReader().getBitmapCache().remove(key);
            }
            return this;
        }

        public TaskBuilder requestParams(Object params) {
            taskInput.params = params;
            return this;
        }

        public TaskBuilder setAnimation(Animation anim) {
            taskInput.anim = anim;
            return this;
        }

        public TaskBuilder setCallable(ImageReader.Callable c) {
            return setCallable(c, false);
        }

        /**
         * @param resultCanOverride whether the callable runs again when a result is already kept for the image
         */
        public TaskBuilder setCallable(ImageReader.Callable c, boolean resultCanOverride) {
            taskInput.callable = c;
            taskInput.callableResultCanOverride = resultCanOverride;
            return this;
        }

        public TaskBuilder setCompressArgs(ImageCompressArgs args) {
            taskInput.compressArgs = args;
            return this;
        }

        public TaskBuilder setCompressMode(ImageCompressArgs.CompressMode mode) {
            return setCompressArgs(new ImageCompressArgs(mode));
        }

        /**
         * @param mode
         * @param perferedConfig
         * @return
         */
        public TaskBuilder setCompressMode(ImageCompressArgs.CompressMode mode, Bitmap.Config perferedConfig) {
            return setCompressArgs(new ImageCompressArgs(mode, perferedConfig));
        }

        public TaskBuilder setDefaultBitmap(Bitmap bmp) {
            taskInput.setDefaultBitmap(bmp);
            return this;
        }

        public TaskBuilder setDefaultDrawable(int res) {
            taskInput.setDefaultDrawable(res);
            return this;
        }

        public TaskBuilder setDefaultDrawable(Drawable drawable) {
            taskInput.setDefaultDrawable(drawable);
            return this;
        }

        public TaskBuilder setErrorBitmap(Bitmap bmp) {
            taskInput.setErrorBitmap(bmp);
            return this;
        }

        public TaskBuilder setErrorDrawable(int res) {
            taskInput.setErrorDrawable(res);
            return this;
        }

        public TaskBuilder setErrorDrawable(Drawable drawable) {
            taskInput.setErrorDrawable(drawable);
            return this;
        }

        /**
         * 对图片在显示前进行变换
         *
         * @param transformer
         * @return
         */
        public TaskBuilder setImageTransformer(ImageTransformer transformer) {
            taskInput.transformer = transformer;
            return this;
        }

        /**
         * 网络Url到本地Url转换器
         *
         * @param l
         * @return
         */
        public TaskBuilder setLocalPathTranslater(LocalPathTranslator l) {
            taskInput.setLocalPathTranslator(l);
            return this;
        }

        /**
         * 标记，便于区别请求来源
         *
         * @param flag
         * @return
         */
        public TaskBuilder setOwner(int flag) {
            taskInput.who = flag;
            return this;
        }

        /**
         * 进度回调
         *
         * @param l
         * @return
         */
        public TaskBuilder setProgressable(Progressable l) {
            taskInput.setProgressable(l);
            return this;
        }

        /**
         * URL查询参数
         *
         * @param parameterizable
         * @return
         */
        public TaskBuilder setURLQueryParams(Parameterizable parameterizable) {
            // Replaces, rather than adds to, any pairs collected so far.
            urlQueryPairs = ParameterUtil.toNameValuePairs(parameterizable);
            return this;
        }

        public TaskBuilder setURLQueryParams(ArrayList<NameValuePair> pairs) {
            // The list is kept by reference, so later addURLQueryPair calls add to the caller's
            // list.
            urlQueryPairs = pairs;
            return this;
        }

        /**
         * Joins the pairs as name=value separated by &, with values written as given, so a=1 and
         * b=2 give "a=1&b=2". Both a null list and an empty list give null.
         */
        private String urlQuery() {
            if (this.urlQueryPairs == null) {
                return null;
            }
            StringBuilder sb = null;
            for (NameValuePair pair : this.urlQueryPairs) {
                if (sb != null) {
                    sb.append("&");
                } else {
                    sb = new StringBuilder();
                }
                sb.append(pair.getName());
                sb.append("=");
                sb.append(pair.getValue());
            }
            return sb == null ? null : sb.toString();
        }

        /**
         * As an inner class, each task reads and writes the TaskInput and query pairs of the
         * builder that created it.
         */
        public class ImageTask {
            void appendGetParams() {
                String query = TaskBuilder.this.urlQuery();
                if (TextUtils.isEmpty(query)) {
                    return;
                }
                if (taskInput.uri == null || (!taskInput.uri.startsWith("http://") &&
                        !taskInput.uri.startsWith("https://"))) {
                    return;
                }

                if (taskInput.uri.contains("?")) {
                    taskInput.uri = taskInput.uri + "&" + query;
                } else {
                    taskInput.uri = taskInput.uri + "?" + query;
                }
            }

            /**
             * The query is appended just before the job is submitted, so every builder option set
             * up to this point is included.
             */
            public void into(View v) {
                appendGetParams();
                TaskBuilder.this.reader.jobFrom(v, taskInput);
            }

            public void into(BitmapSetter bmp) {
                appendGetParams();
                TaskBuilder.this.reader.jobFrom(bmp, taskInput);
            }

            /**
             * 不指定显示目标，仅读取图片
             */
            public void read() {
                appendGetParams();
                TaskBuilder.this.reader.read(taskInput);
            }
        }
    }
}
