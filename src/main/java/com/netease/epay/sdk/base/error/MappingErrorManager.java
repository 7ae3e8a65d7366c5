/*
 * Keeps a lookup table from the code field of the error_code.json asset to a mapping code and a
 * level. startLoadFromDisk stores the application context and reads the file on a
 * BackgroundDispatcher thread; getMappingCode and getMappingLevel take mLock and wait until
 * loadFromDisk sets mLoaded, so an early lookup blocks its caller instead of missing the table. A
 * failed read still sets mLoaded, and lookups then return the input code and a null level.
 */
package com.netease.epay.sdk.base.error;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为原始错误码映射标准错误码服务
 */
public class MappingErrorManager {

    private static final String PATH = "error_code.json";

    private static final String TAG = "MappingErrorManager";

    private static MappingErrorManager INSTANCE;

    private Context mContext;
    private Map<String, ErrorCodeConfig> mMap;
    private final Object mLock = new Object();

    /**
     * Set when a load attempt ends, whether or not the file was read, so waiting lookups are
     * released either way.
     */
    private boolean mLoaded = false;

    private MappingErrorManager() {
    }

    public static MappingErrorManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MappingErrorManager();
        }
        return INSTANCE;
    }

    /**
     * 从assets目录下获取映射码表
     */
    public void startLoadFromDisk(Context context) {
        // A second call after loading does nothing. A null context never starts a load, and
        // lookups then answer without the table.
        if (mLoaded || context == null) {
            return;
        }
        // Setting mContext is what makes awaitLoadedLocked start waiting, so a lookup made after
        // this call waits for the background read.
        mContext = context.getApplicationContext();
        BackgroundDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadFromDisk();
            }
        });
    }

    /**
     * 从disk里异步读取映射码表到内存中
     */
    private void loadFromDisk() {
        synchronized (mLock) {
            // A second queued load, from two calls to startLoadFromDisk before the first finished,
            // stops here.
            if (mLoaded) {
                return;
            }
            AssetManager assetManager = mContext.getAssets();
            BufferedSource source = null;
            Buffer mappingfile = new Buffer();
            try {
                source = Okio.buffer(Okio.source(assetManager.open(PATH)));
                source.readAll(mappingfile);
            } catch (Exception exception) {
                LogUtil.d(TAG, "MappingFile load error!");
            } finally {
                if (source != null) {
                    try {
                        source.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // An empty or unreadable asset skips parsing and mMap stays null.
            if (mappingfile.size() > 0) {
                String content = null;
                try {
                    content = new String(mappingfile.snapshot().toByteArray(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                readFromJson(content);
            }
            mLoaded = true;
            // mLoaded is set before notifyAll, so every waiter that wakes leaves its loop.
            mLock.notifyAll();
        }
    }

    private void readFromJson(String content) {
        if (!TextUtils.isEmpty(content)) {
            if (mMap == null) {
                mMap = new HashMap<>(100);
            }
            try {
                JSONObject jsonObject = new JSONObject(content);
                JSONArray jsonArray = jsonObject.getJSONArray("errorCodes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ErrorCodeConfig errorCodeConfig = new ErrorCodeConfig();
                    errorCodeConfig.code = object.optString("code");
                    errorCodeConfig.mappingCode = object.optString("mappingCode");
                    errorCodeConfig.level = object.optString("level");
                    // Entries are keyed by code; a repeated code keeps the later entry. A
                    // JSONException partway through keeps the entries read before it.
                    mMap.put(errorCodeConfig.code, errorCodeConfig);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 等待映射码表加载完成，调用方需持有mLock
     * Returns at once when no load was started (no context yet).
     */
    private void awaitLoadedLocked() {
        // wait releases mLock, which lets loadFromDisk enter and finish; the loop checks mLoaded
        // again after each wake-up.
        while (!mLoaded && mContext != null) {
            try {
                mLock.wait();
            } catch (Exception e) {
            }
        }
    }

    public String getMappingCode(String orgCode) {
        synchronized (mLock) {
            awaitLoadedLocked();
            String code = orgCode;
            // With no table, no entry for orgCode, or an empty mappingCode, the input comes back
            // unchanged: FC0002 with no entry gives FC0002.
            if (mMap != null && !mMap.isEmpty()) {
                ErrorCodeConfig errorCodeConfig = mMap.get(orgCode);
                if (errorCodeConfig != null && !TextUtils.isEmpty(errorCodeConfig.mappingCode)) {
                    code = errorCodeConfig.mappingCode;
                }
            } else {
                LogUtil.d(TAG, "Mapping error is empty");
            }
            return code;
        }
    }

    public String getMappingLevel(String orgCode) {
        synchronized (mLock) {
            awaitLoadedLocked();
            // Stays null rather than an empty string when no level is configured, which
            // ErrorCodeUtil uses to omit the level field.
            String level = null;
            if (mMap != null && !mMap.isEmpty()) {
                ErrorCodeConfig errorCodeConfig = mMap.get(orgCode);
                if (errorCodeConfig != null && !TextUtils.isEmpty(errorCodeConfig.level)) {
                    level = errorCodeConfig.level;
                }
            }
            return level;
        }
    }
}
