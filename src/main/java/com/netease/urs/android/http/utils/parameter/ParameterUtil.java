package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 把 {@link Parameterizable} 的字段转成请求参数
 */
public class ParameterUtil {

    /**
     * Each non-static, non-transient field of a simple type (String, number, boolean, char, enum)
     * with a non-null value becomes one pair named like the field, superclass fields first.
     * A null object gives an empty list.
     */
    public static List<NameValuePair> toNameValuePairs(Parameterizable obj) {
        List<NameValuePair> pairs = new ArrayList<>();
        if (obj == null) {
            return pairs;
        }
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !isSimple(f.getType())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(obj);
                    if (v != null) {
                        pairs.add(new BasicNameValuePair(f.getName(), String.valueOf(v)));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return pairs;
    }

    private static boolean isSimple(Class<?> t) {
        return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t)
                || t == Boolean.class || t == Character.class || t.isEnum();
    }
}
