/*
 * Reflection helpers that reach members by name and switch off access checks before use.
 * getDeclaredField and getDeclaredMethod search only the exact class given, not its superclasses,
 * so callers must pass the class that declares the member.
 */
package com.weibo.game.sdk.dynamic.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射辅助类
 */
public class RefUtil {

    /**
     * Only for static methods: invoke receives null as its receiver.
     */
    public static Object invokeStaticMethod(Class<?> clazz, String name, Class<?>[] types, Object[] args) throws Exception {
        Method method = clazz.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    public static Object getFieldValue(Class<?> clazz, Object target, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void setFieldValue(Class<?> clazz, Object target, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
