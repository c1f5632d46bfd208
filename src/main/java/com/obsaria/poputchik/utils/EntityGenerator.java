/*
 * Prints Java source snippets for typed JSON accessors. For each key and type pair it builds a
 * getter that calls the matching getXxxSafe helper with an upper-cased key constant, and it builds
 * the declaration of that constant. It prints all getters first, then an empty line, then all
 * constants.
 */
package com.obsaria.poputchik.utils;

import java.util.ArrayList;
import java.util.List;

public class EntityGenerator {

    /**
     * Each row holds a simple class name, a getter template filled with the method name and
     * constant name, and a constant template filled with the constant name and JSON key. A type
     * without a row produces no output for its pair.
     */
    public static String[][] cNamePattern = new String[][]{
            {"Integer", "public Integer %s(){return getIntSafe(%s);}", "public static final String %s = \"%s\";"},
            {"Long", "public Long %s(){return getLongSafe(%s);}", "public static final String %s = \"%s\";"},
            {"String", "public String %s(){return getStringSafe(%s);}", "public static final String %s = \"%s\";"},
            {"Double", "public Double %s(){return getDoubleSafe(%s);}", "public static final String %s = \"%s\";"},
            {"Boolean", "public Boolean %s(){return getBooleanSafe(%s);}", "public static final String %s = \"%s\";"}
    };

    public static void print(Object o) {
        System.out.println(o);
    }

    public static void makeMathodByJsonKey(List<Utils.Touple2<String, Class<?>>> str) {
        List<String> fields = new ArrayList<String>();
        List<String> methods = new ArrayList<String>();
        for (Utils.Touple2<String, Class<?>> s : str) {
            String fName = s.first;
            Class<?> c = s.second;
            String methodName = String.format("get%s", toCamelCase(fName)); // file -> getFile
            String typeName = c.getSimpleName(); // Integer
            for (String[] ss : cNamePattern) {
                // For key file_name with String.class this yields public String
                // getFileName(){return getStringSafe(FILE_NAME);} and public static final String
                // FILE_NAME = "file_name";
                if (typeName.equals(ss[0])) { // matches class name
                    // getter declaration
                    fields.add(String.format(ss[1], methodName, fName.toUpperCase()));
                    // key constant declaration
                    methods.add(String.format(ss[2], fName.toUpperCase(), fName));
                }
            }

        }
        // print them
        for (String f : fields) {
            print(f);
        }
        print("");
        for (String m : methods) {
            print(m);
        }
    }

    /**
     * Splits on underscores, upper-cases each segment's first character and lower-cases the rest,
     * so "user_ID" becomes "UserId". An empty segment, as from a leading or doubled underscore,
     * makes charAt(0) throw.
     */
    private static String toCamelCase(String s) {
        String result = "";
        String[] strs = s.split("_");
        for (String st : strs) {
            // building word
            char fChar = st.charAt(0);
            st = st.toLowerCase();
            st = Character.toUpperCase(fChar) + st.substring(1);

            result += st;
        }
        return result;
    }
}
