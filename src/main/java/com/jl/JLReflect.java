package com.jl;

import com.jl.JLTuple.Tuple3;
import com.jl.JLTuple.Tuple4;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class JLReflect {

    public static class PropertyReflect {

        /** The non-static fields of a class and its superclasses */
        private static List<Field> fields(Class<?> clazz) {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        }

        private static Object value(Field field, Object obj) {
            try {
                return field.get(obj);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** (name, null, type) of each field of the class */
        public static List<Tuple3<String, Object, Class<?>>> getProperty(Class<?> clazz) {
            List<Tuple3<String, Object, Class<?>>> list = new ArrayList<>();
            for (Field field : fields(clazz)) {
                list.add(new Tuple3<>(field.getName(), null, field.getType()));
            }
            return list;
        }

        /** (name, value, type) of each field of the object */
        public static List<Tuple3<String, Object, Class<?>>> getProperty(Object obj) {
            List<Tuple3<String, Object, Class<?>>> list = new ArrayList<>();
            for (Field field : fields(obj.getClass())) {
                list.add(new Tuple3<>(field.getName(), value(field, obj), field.getType()));
            }
            return list;
        }

        /** The named field of the object, or null where it has none */
        private static Field field(Object obj, String name) {
            for (Field field : fields(obj.getClass())) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
            return null;
        }

        /** (name, value, type) of the named field, or null where the object has none */
        public static Tuple3<String, Object, Class<?>> getProperty(Object obj, String name) {
            Field field = field(obj, name);
            return field == null ? null : new Tuple3<>(name, value(field, obj), field.getType());
        }

        /** (name, value, type, annotation) of each field that carries the annotation */
        public static <A extends Annotation> List<Tuple4<String, Object, Class<?>, A>> getProperty(Object obj, Class<A> annotation) {
            List<Tuple4<String, Object, Class<?>, A>> list = new ArrayList<>();
            for (Field field : fields(obj.getClass())) {
                A a = field.getAnnotation(annotation);
                if (a != null) {
                    list.add(new Tuple4<>(field.getName(), value(field, obj), field.getType(), a));
                }
            }
            return list;
        }

        public static void setPropertyValue(Object obj, String name, Object value) throws IllegalAccessException {
            Field field = field(obj, name);
            if (field != null) {
                field.set(obj, value);
            }
        }
    }
}
