/*
 * Creates objects by reflection and answers questions about types. newInstance and
 * newInstanceWithArgs resolve a constructor through findConstructor, which compares each
 * argument's runtime class with the parameter types through isAssignable, treating int, long,
 * float, double and boolean as equal to their wrappers. newInstance also picks default
 * implementations for collection interfaces and builds arrays. The other helpers test for or read
 * generic type arguments and check a class against the fixed SUPPORTED_TYPES list, filled once in
 * a static block.
 */
package com.netease.loginapi.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Class Reflection utility
 */
public class ReflectUtil {
    private static HashMap<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER = new HashMap<Class<?>, Class<?>>();

    static {
        PRIMITIVE_TO_WRAPPER.put(int.class, Integer.class);
        PRIMITIVE_TO_WRAPPER.put(float.class, Float.class);
        PRIMITIVE_TO_WRAPPER.put(boolean.class, Boolean.class);
        PRIMITIVE_TO_WRAPPER.put(long.class, Long.class);
        PRIMITIVE_TO_WRAPPER.put(double.class, Double.class);
    }

    // All supported types not contains arrays
    private static List<Class<?>> SUPPORTED_TYPES = new ArrayList<Class<?>>();

    static {
        // initalize supported types
        SUPPORTED_TYPES.add(String.class);
        // Primitive classes are listed apart from their wrappers because Class objects compare by
        // identity; short, byte and char are absent, so isSupportedType rejects them.
        SUPPORTED_TYPES.add(int.class);
        SUPPORTED_TYPES.add(float.class);
        SUPPORTED_TYPES.add(boolean.class);
        SUPPORTED_TYPES.add(long.class);
        SUPPORTED_TYPES.add(double.class);

        SUPPORTED_TYPES.add(Integer.class);
        SUPPORTED_TYPES.add(Float.class);
        SUPPORTED_TYPES.add(Boolean.class);
        SUPPORTED_TYPES.add(Long.class);
        SUPPORTED_TYPES.add(Double.class);
    }

    /**
     * 返回相应实例
     *
     * @param resultClz 类
     * @param args      参数
     * @return 结果
     */
    public static Object newInstance(Class<?> resultClz, Object... args) throws Exception {
        try {
            // For Set, List and Map only the interface itself is replaced by HashSet, ArrayList or
            // HashMap; a concrete collection class falls through to the constructor search below.
            if (Set.class.isAssignableFrom(resultClz)) {
                if (resultClz.isInterface()) {
                    return new HashSet();
                }
            } else if (List.class.isAssignableFrom(resultClz)) {
                if (resultClz.isInterface()) {
                    return new ArrayList();
                }
            } else if (Map.class.isAssignableFrom(resultClz)) {
                if (resultClz.isInterface()) {
                    return new HashMap();
                }
            } else if (resultClz.isArray()) {
                // The first argument is the length, e.g. newInstance(String[].class, 3) gives a
                // String[3]; with no arguments the array is empty, and a non-Integer first
                // argument throws ClassCastException.
                int size = args == null || args.length == 0 ? 0 : (Integer) args[0];
                return Array.newInstance(resultClz.getComponentType(), size);
            } else if (Iterator.class.isAssignableFrom(resultClz)) {
                if (resultClz.isInterface()) {
                    throw new UnsupportedOperationException("Iterator is not implements");
                }
            } else {
                // Any other interface yields null rather than an exception.
                if (resultClz.isInterface()) {
                    return null;
                }
            }

            // A constructor matching the arguments is preferred; if none matches, the arguments
            // are ignored and the no-argument path below is taken.
            if (args != null && args.length > 0) {
                Constructor<?> constructor = findConstructor(resultClz, args);
                if (constructor != null) {
                    constructor.setAccessible(true);
                    return constructor.newInstance(args);
                }
            }

            try {
                return resultClz.newInstance();
            } catch (Exception e) {
                // Used when the no-argument constructor fails: the first public constructor, in
                // the unspecified order getConstructors returns, is called with every argument
                // null. A primitive parameter cannot take null, so such a constructor throws and
                // that exception reaches the caller; with no public constructor the result is
                // null.
                Constructor<?>[] contructors = resultClz.getConstructors();
                if (contructors != null && contructors.length > 0) {
                    Constructor<?> constructor = contructors[0];
                    constructor.setAccessible(true);
                    return constructor
                            .newInstance(new Object[constructor.getParameterTypes() != null ? constructor.getParameterTypes().length : 0]);
                }
                return null;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 动态获取代理对象
     *
     * @param type      定义的变量类型
     * @param jsonArray JsonArray
     * @return null
     */
    public static Object resolveJsonArrayType(Type type, Object jsonArray) {
        if (jsonArray instanceof JSONArray) {
            if (type instanceof ParameterizedType) {
                ((ParameterizedType) type).getActualTypeArguments();
            }

        }

        return null;
    }

    /**
     * 返回类型字段是否支持
     *
     * @param clz 类
     * @return 是返回true，否则返回false
     */
    public static boolean isSupportedType(Class<?> clz) {
        // Exact class match: String and the five primitives and their wrappers pass, while arrays
        // and subclasses do not.
        return SUPPORTED_TYPES.contains(clz);
    }

    /**
     * 类型是否兼容
     *
     * @param type   类型
     * @param target 目标类型
     * @return 是否匹配
     */
    static boolean isAssignable(final Class type, final Class target) {
        // type is a constructor parameter type and target the runtime class of an argument; for
        // int, double, float, long and boolean the primitive and the wrapper count as the same,
        // e.g. an int parameter with an Integer argument is true but with a Long argument is
        // false.
        if (Integer.class.isAssignableFrom(type) || int.class.isAssignableFrom(type)) {
            if (Integer.class.isAssignableFrom(target)) {
                return true;
            }
            if (int.class.isAssignableFrom(target)) {
                return true;
            }

            return false;
        }
        if (Double.class.isAssignableFrom(type) || double.class.isAssignableFrom(type)) {
            if (Double.class.isAssignableFrom(target)) {
                return true;
            }
            if (double.class.isAssignableFrom(target)) {
                return true;
            }

            return false;
        }
        if (Float.class.isAssignableFrom(type) || float.class.isAssignableFrom(type)) {
            if (Float.class.isAssignableFrom(target)) {
                return true;
            }
            if (float.class.isAssignableFrom(target)) {
                return true;
            }
            return false;
        }

        if (Long.class.isAssignableFrom(type) || long.class.isAssignableFrom(type)) {
            if (Long.class.isAssignableFrom(target)) {
                return true;
            }
            if (long.class.isAssignableFrom(target)) {
                return true;
            }
            return false;
        }

        if (Boolean.class.isAssignableFrom(type) || boolean.class.isAssignableFrom(type)) {
            if (Boolean.class.isAssignableFrom(target)) {
                return true;
            }
            if (boolean.class.isAssignableFrom(target)) {
                return true;
            }
            return false;
        }

        if (type == null) {
            return target == null;
        }

        // Every other type needs exact equality, so an Object parameter does not accept a String
        // argument.
        return type.equals(target);
    }

    /**
     * 是否为泛型
     *
     * @param type 类型
     * @return
     */
    public static boolean isParameterizedType(final Type type) {
        if (type instanceof ParameterizedType) {
            return true;
        }
        return false;
    }

    /**
     * 获得泛型参数类型
     *
     * @param field 字段
     * @return
     */
    public static Type[] getGenericTypeArguments(Field field) {
        final Type type = field.getGenericType();
        if (type instanceof ParameterizedType) {
            ParameterizedType pType = (ParameterizedType) type;
            // e.g. a List<String> field gives [String.class]; a raw or non-generic field gives
            // null.
            return pType.getActualTypeArguments();
        }

        return null;
    }

    /**
     * 获得泛型参数类型
     *
     * @param type 字段
     * @return
     */
    public static Type[] getTypeArguments(ParameterizedType type) {
        return type.getActualTypeArguments();
    }

    /**
     * 实例化
     *
     * @param clz  类
     * @param args 参数
     * @return 返回实例
     * @throws NoSuchMethodException 如果当前无法实例化
     */
    public static Object newInstanceWithArgs(final Class<?> clz, Object... args) throws NoSuchMethodException {
        try {
            // With no arguments this needs a public no-argument constructor.
            final Constructor<?> constructor = findConstructor(clz, args);
            if (constructor == null) {
                throw new NoSuchMethodException("Can not find construct with given args " + Arrays.asList(args));
            }
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (final Exception e) {
            // Every failure, including a throwing constructor body or the no-match exception
            // above, is rethrown as NoSuchMethodException keeping only the message.
            throw new NoSuchMethodException("Can not find construct with given args " + e.getMessage());
        }
    }

    /**
     * 是否为泛型数据类型
     *
     * @param field 字段
     * @return 如果为泛型返回true, 否则返回false
     */
    public static boolean isFieldParameterized(final Field field) {
        return hasTypeArguments(field.getGenericType());
    }

    public static boolean hasTypeArguments(final Type type) {
        return type instanceof ParameterizedType;
    }

    private static Constructor<?> findConstructor(Class<?> clz, Object[] args) throws NoSuchMethodException {
        // getConstructor() throws NoSuchMethodException when there is no public no-argument
        // constructor.
        if (args == null || args.length == 0) {
            Constructor<?> cons = clz.getConstructor();
            cons.setAccessible(true);
            return cons;
        }
        // Only public constructors with as many parameters as arguments are tried, and the first
        // full match wins; a null argument matches any parameter. E.g. args ("a", 5) match
        // (String, int), since the Integer argument is accepted for int.
        for (final Constructor constructor : clz.getConstructors()) {
            int arguments = constructor.getParameterTypes() == null ? 0 : constructor.getParameterTypes().length;
            if (arguments > 0 && arguments == args.length) {
                int index = 0;
                boolean match = true;
                for (final Class type : constructor.getParameterTypes()) {
                    final Object arg = args[index++];
                    if (arg == null || isAssignable(type, arg.getClass())) {
                        continue;
                    }
                    match = false;
                    break;
                }
                if (match) {
                    return constructor;
                }
            }
        }
        return null;
    }
}
