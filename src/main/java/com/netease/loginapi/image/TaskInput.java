/*
 * Holds every option of one load request: where to read from, how to run, cache, compress and
 * transform, what to show meanwhile and on error, and who to tell. The package-private fields are
 * read by ImageReader.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

import com.netease.loginapi.image.cache.disc.LocalPathTranslator;

/**
 * 一次读取任务的参数；Image.TaskBuilder 填写，ImageReader 执行
 */
public class TaskInput implements Cloneable {
    /**
     * picSrc：网络地址（默认）、本地路径、res资源（uri 为 "res://资源id"）
     */
    public static final int SRC_NETWORK = 0;
    /**
     * With SRC_LOCAL, uri is a file path passed directly to BitmapFactory.decodeFile.
     */
    public static final int SRC_LOCAL = 1;
    public static final int SRC_RES = 3;
    /**
     * executeMode：默认依次执行，CONCURRENT 时与其他任务并发
     */
    public static final int EXECUTE_CONCURRENT = 2;

    public String afterPrefix;
    public String uri;
    /**
     * 调用方携带的对象，随任务交给监听器
     */
    public Object pkg;
    /**
     * 请求参数，供 ImageURLBuilder 构造地址
     */
    public Object params;
    public int executeMode;
    public int picSrc = SRC_NETWORK;
    /**
     * 请求来源标记
     */
    public int who;
    /**
     * True by default, so the memory cache is checked before any loading.
     */
    public boolean memoryAccess = true;
    /**
     * When set, the loaded bitmap is still delivered but not put in the memory cache.
     */
    public boolean notCacheInMem;
    /**
     * Only matters when a LocalPathTranslator gives a path; the file is then not written after
     * download.
     */
    public boolean notCacheToDisk;
    /**
     * Lets a later load recompute a Callable result that already exists for the same key.
     */
    public boolean callableResultCanOverride;
    /**
     * Null means decoding at full size without sampling or scaling.
     */
    public ImageCompressArgs compressArgs;
    public Animation anim;
    public ImageReader.Callable callable;
    public ImageTransformer transformer;

    private String imageId;
    /**
     * Bitmap、Drawable 或 Integer(drawable资源id)
     */
    Object defaultImage;
    /**
     * Same three accepted types as defaultImage; bound to the target when the load fails.
     */
    Object errorImage;
    LocalPathTranslator localPathTranslator;
    Progressable progressable;

    /**
     * Object.clone copies the fields shallowly, so listeners, bitmaps and arguments are shared
     * with the copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    /**
     * 内存缓存和Callable结果的键：有id用id，否则用地址
     */
    String cacheKey() {
        // An empty id counts as missing: imageId "" with uri "u" gives key "u".
        return (imageId == null || imageId.length() == 0) ? uri : imageId;
    }

    public void setDefaultBitmap(Bitmap bmp) {
        defaultImage = bmp;
    }

    public void setDefaultDrawable(int res) {
        defaultImage = res;
    }

    public void setDefaultDrawable(Drawable drawable) {
        defaultImage = drawable;
    }

    public void setErrorBitmap(Bitmap bmp) {
        errorImage = bmp;
    }

    public void setErrorDrawable(int res) {
        errorImage = res;
    }

    public void setErrorDrawable(Drawable drawable) {
        errorImage = drawable;
    }

    public void setLocalPathTranslator(LocalPathTranslator translator) {
        this.localPathTranslator = translator;
    }

    public void setProgressable(Progressable progressable) {
        this.progressable = progressable;
    }
}
