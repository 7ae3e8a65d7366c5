/*
 * Stores a product's URS state as string key/value pairs through get and put. These use
 * SharedPreferences when URSdk has a Context and otherwise this instance's map, so values written
 * before attach stay in memory and are not seen after it. The init kinds are bit flags OR-ed into
 * one stored number, and the id and key are shared by both kinds.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.loginapi.expose.vo.LoginOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个产品的 URS 状态：初始化得到的 id、key，登录得到的 token、用户名与账号类型。
 * 有 {@link URSdk#getContext()} 时存在设备上（SharedPreferences，每个产品一份），同一产品的各个实例共享；
 * 没有时只在本实例的内存里。
 */
public class NEConfig {

    /** Init done by /services/initMobApp. */
    public static final int INIT_OLD = 1;
    /** Init done by /yd/nonlogin/client/initSdk.do. */
    public static final int INIT_SDK = 2;

    /**
     * Preference keys; renaming one loses the values already stored under the old name.
     */
    private static final String K_ID = "id", K_KEY = "key", K_TOKEN = "token", K_USER = "username",
            K_ACCOUNT_TYPE = "accountType", K_INIT = "init";

    private static boolean sAllowMultipleSignatures;

    private final String product;
    private final Map<String, String> memory = new HashMap<>();

    public NEConfig(String product) {
        this.product = product;
    }

    public static boolean isAllowMultipleSignatures() {
        return sAllowMultipleSignatures;
    }

    public static void setAllowMultipleSignatures(boolean allow) {
        sAllowMultipleSignatures = allow;
    }

    public String getProduct() {
        return product;
    }

    public String getId() {
        return get(K_ID);
    }

    public void setId(String id) {
        put(K_ID, id);
    }

    public String getKey() {
        return get(K_KEY);
    }

    public void setKey(String key) {
        put(K_KEY, key);
    }

    public String getToken() {
        return get(K_TOKEN);
    }

    public void setToken(String token) {
        put(K_TOKEN, token);
    }

    public String getUserName() {
        return get(K_USER);
    }

    public void setUserName(String userName) {
        put(K_USER, userName);
    }

    public LoginOptions.AccountType getAccountType() {
        String type = get(K_ACCOUNT_TYPE);
        // valueOf throws IllegalArgumentException for a stored name that is not an AccountType
        // constant.
        return type == null ? null : LoginOptions.AccountType.valueOf(type);
    }

    public void setAccountType(LoginOptions.AccountType type) {
        put(K_ACCOUNT_TYPE, type == null ? null : type.name());
    }

    /**
     * True when the init of the given kind ({@link #INIT_OLD}, {@link #INIT_SDK}) has succeeded and
     * an id and key are held.
     */
    public boolean checkIfInit(int kind) {
        String flags = get(K_INIT);
        // The flags are a bitmask: after setInitResult(INIT_OLD, ...) and then
        // setInitResult(INIT_SDK, ...) they hold "3", so both kinds check true. The second call's
        // id and key have replaced the first's.
        return flags != null && (Integer.parseInt(flags) & kind) != 0
                && getId() != null && getKey() != null;
    }

    /** Records a successful init of the given kind with the id and key it issued. */
    public void setInitResult(int kind, String id, String key) {
        setId(id);
        setKey(key);
        String flags = get(K_INIT);
        // OR keeps the kinds already recorded: from "1", kind 2 stores "3", and repeating a kind
        // leaves the value unchanged.
        put(K_INIT, String.valueOf((flags == null ? 0 : Integer.parseInt(flags)) | kind));
    }

    /** Forgets the login: token, user name and account type. */
    public void clearLogin() {
        setToken(null);
        setUserName(null);
        setAccountType(null);
    }

    private SharedPreferences prefs() {
        Context context = URSdk.getContext();
        // A null product maps to the same file name as an empty product.
        return context == null ? null
                : context.getSharedPreferences("urs_config_" + (product == null ? "" : product), Context.MODE_PRIVATE);
    }

    private synchronized String get(String name) {
        SharedPreferences sp = prefs();
        return sp == null ? memory.get(name) : sp.getString(name, null);
    }

    private synchronized void put(String name, String value) {
        SharedPreferences sp = prefs();
        // In memory a null value is stored under its key, and get returns null for it just as for
        // a missing key.
        if (sp == null) {
            memory.put(name, value);
        } else if (value == null) {
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a following get sees the change.
            sp.edit().remove(name).apply();
        } else {
            sp.edit().putString(name, value).apply();
        }
    }
}
