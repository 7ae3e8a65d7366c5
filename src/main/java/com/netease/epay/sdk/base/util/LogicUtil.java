/*
 * Shared helpers for JSON, dialogs and text. json2Object fills public fields by reflection, with
 * fieldValue choosing a conversion per field type and recursing into json2Object for nested
 * objects and into json2Array for lists, so a whole object tree comes out of one call; inner
 * failures are logged and become null rather than thrown.
 */
package com.netease.epay.sdk.base.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用逻辑
 */
public class LogicUtil {

    /**
     * Three alternatives: 11 digits starting with 1, a 3-4 digit area code with a hyphen and 7-8
     * digits, or a 400 number with optional hyphens; with no word boundaries, a match can sit
     * inside a longer run of digits.
     */
    private static final Pattern PHONE_NUM = Pattern.compile("(1\\d{10})|(\\d{3,4}-\\d{7,8})|(400-?\\d{3}-?\\d{4})");

    /**
     * Returns the same object so puts can be chained; a rejected put, such as a non-finite double,
     * is logged and the key is left out.
     */
    public static JSONObject jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            LogUtil.e("jsonPut " + key, e);
        }
        return json;
    }

    /**
     * json 数组逐项解析成 clazz；解析失败返回 null
     */
    public static <T> ArrayList<T> json2Array(String json, Class<T> clazz) {
        try {
            return json2Array(new JSONArray(json), clazz);
        } catch (Exception e) {
            LogUtil.e("json2Array error", e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> json2Array(JSONArray array, Class<T> clazz) throws Exception {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // JSON objects are converted to clazz; other items such as strings or numbers are
            // added as they are by an unchecked cast, and an element that fails to convert is
            // added as null.
            Object item = array.opt(i);
            list.add(item instanceof JSONObject ? json2Object((JSONObject) item, clazz) : (T) item);
        }
        return list;
    }

    /**
     * 按同名 public 字段填充 clazz 的新实例（需无参构造），支持基本类型、String、
     * JSONObject/JSONArray、嵌套对象与 List/ArrayList；失败返回 null
     */
    public static <T> T json2Object(JSONObject json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            T obj = clazz.getConstructor().newInstance();
            for (Field field : clazz.getFields()) {
                // Static and final fields are skipped, and absent keys leave the value the
                // constructor gave.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
                        || !json.has(field.getName())) {
                    continue;
                }
                field.set(obj, fieldValue(json, field));
            }
            return obj;
        } catch (Exception e) {
            LogUtil.e("json2Object " + clazz.getName(), e);
            return null;
        }
    }

    private static Object fieldValue(JSONObject json, Field field) throws Exception {
        String name = field.getName();
        Class<?> type = field.getType();
        if (type == String.class) {
            // JSON null gives a null String, while the numeric and boolean branches give the opt
            // defaults (0, NaN or false), even for boxed types.
            return json.isNull(name) ? null : json.optString(name);
        } else if (type == boolean.class || type == Boolean.class) {
            return json.optBoolean(name);
        } else if (type == int.class || type == Integer.class) {
            return json.optInt(name);
        } else if (type == long.class || type == Long.class) {
            return json.optLong(name);
        } else if (type == double.class || type == Double.class) {
            return json.optDouble(name);
        } else if (type == JSONObject.class) {
            return json.optJSONObject(name);
        } else if (type == JSONArray.class) {
            return json.optJSONArray(name);
        } else if (List.class.isAssignableFrom(type)) {
            JSONArray array = json.optJSONArray(name);
            // The element class comes from the declared type argument, e.g. List<Foo> gives Foo; a
            // raw List or a wildcard argument falls back to Object.
            Type generic = field.getGenericType();
            Class<?> itemClass = Object.class;
            if (generic instanceof ParameterizedType
                    && ((ParameterizedType) generic).getActualTypeArguments()[0] instanceof Class) {
                itemClass = (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
            }
            return array == null ? null : json2Array(array, itemClass);
        } else {
            // Any other type is treated as a nested object; a missing or non-object value yields
            // null.
            return json2Object(json.optJSONObject(name), type);
        }
    }

    /**
     * 以对话框显示 fragment；activity 为空或已结束时不显示
     *
     * @param cancelable       点外部/返回键能否关闭
     * @param allowStateLoss   是否允许状态保存后提交
     */
    public static void showFragmentWithConfig(DialogFragment fragment, String tag, FragmentActivity activity,
                                              boolean cancelable, boolean allowStateLoss) {
        if (fragment == null || activity == null || activity.isFinishing()) {
            return;
        }
        fragment.setCancelable(cancelable);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Adding without a container lets the DialogFragment show itself as a dialog, as
        // DialogFragment.show does.
        ft.add(fragment, tag);
        if (allowStateLoss) {
            // commit throws once the activity has saved its state; commitAllowingStateLoss goes
            // ahead, but the dialog can be lost when that state is restored.
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

    /**
     * 文本中的第一个电话号码，没有时为 null
     */
    public static String catchPhoneNum(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PHONE_NUM.matcher(text);
        // find returns the earliest match in the text; e.g. "call 400-123-4567" fails the first
        // two alternatives at "400" and matches the third, giving "400-123-4567".
        return matcher.find() ? matcher.group() : null;
    }
}
