/*
 * Turns a serializable getter reference into the property name and the receiving class it names,
 * for use by code elsewhere in the program. Both public methods read the reference's
 * SerializedLambda through serialized(): getProperty reads the implementation method name, and
 * getClass reads the instantiated method type.
 */
package com.jl;

import java.io.Serializable;
import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;
import java.util.function.Function;

public class JLLambda {

    /** A getter reference, such as User::getUserName, that can be read back through its SerializedLambda */
    public interface JLFunction<T, R> extends Function<T, R>, Serializable {
    }

    private static SerializedLambda serialized(JLFunction<?, ?> fn) {
        try {
            // Serializable lambdas carry a private writeReplace method that returns their
            // SerializedLambda. Any other implementation has none, and the NoSuchMethodException
            // is rethrown below as IllegalArgumentException.
            Method writeReplace = fn.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            return (SerializedLambda) writeReplace.invoke(fn);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("not a method reference: " + fn, e);
        }
    }

    /** getUserName -> userName, isActive -> active */
    public static String getProperty(JLFunction<?, ?> fn) {
        String name = serialized(fn).getImplMethodName();
        // Any name not starting with "is" loses three characters, so getDeptId becomes DeptId and
        // then, after the next line, deptId.
        name = name.startsWith("is") ? name.substring(2) : name.substring(3);
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** The class the getter is called on, also when it is inherited */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getClass(JLFunction<T, ?> fn) {
        String type = serialized(fn).getInstantiatedMethodType();
        // The instantiated type reads like (Lcom/jl/User;)Ljava/lang/Long;, so the text between
        // "(L" and the first ';' gives com.jl.User. For UserVo::getAge it gives UserVo, not User
        // where getAge is declared.
        String name = type.substring(type.indexOf("(L") + 2, type.indexOf(';')).replace('/', '.');
        try {
            // Passing false loads the class without running its static initializers. It uses the
            // lambda's own class loader.
            return (Class<T>) Class.forName(name, false, fn.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
