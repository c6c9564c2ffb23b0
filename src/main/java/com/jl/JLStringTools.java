/*
 * Converts names between camel case and underscore form. Table and column names are written with
 * underscores and Java names in camel case.
 */
package com.jl;

public class JLStringTools {

    /** userName -> user_name */
    public static String humpToLine(String str) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            if (Character.isUpperCase(c)) {
                // Every uppercase letter gets an underscore, a leading one too: "Id" becomes
                // "_id".
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** sys_dept -> sysDept */
    public static String toCamelCase(String str) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : str.toCharArray()) {
            // Runs of underscores collapse, and a trailing underscore is dropped. For example,
            // "a__b_" gives "aB".
            if (c == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }
}
