/*
 * Turns a request bean into a field-name to value map by reflection, walking from the bean's class
 * up through its superclasses.
 */
package com.nortatra.familytree.okhttp.https.bean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过反射读取请求bean的字段
 */
public class BeanFieldsGetter {

    /**
     * @return field name -> value of every non-null instance field of the bean,
     * its superclasses included up to ReqBean
     */
    public static Map<String, Object> testReflect(Object bean) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (bean == null) {
            return map;
        }
        // Classes are inserted at the front, so for Child extends Parent extends ReqBean the order
        // is ReqBean, Parent, Child, and inherited fields come first. The walk stops at ReqBean or
        // before Object.
        List<Class<?>> classes = new ArrayList<Class<?>>();
        Class<?> cls = bean.getClass();
        while (cls != null && cls != Object.class) {
            classes.add(0, cls);
            if (cls == ReqBean.class) {
                break;
            }
            cls = cls.getSuperclass();
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields such as serialVersionUID and synthetic fields are not bean data.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(bean);
                    if (value != null) {
                        // A subclass field with a superclass field's name overwrites its value but
                        // keeps the earlier position in the LinkedHashMap.
                        map.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }
}
