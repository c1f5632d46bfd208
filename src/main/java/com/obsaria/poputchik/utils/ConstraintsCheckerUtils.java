/*
 * Walks an object graph by reflection and hands every non-static field it finds to a checker.
 * getDeclaredFields builds a tree of FieldInfo records by reading each field's value and recursing
 * into it; it stops at null, String and boxed primitive values, and for a List it expands each
 * element under an indexed path. checkConstraints then visits that tree depth-first, calling the
 * checker on a field before its children. The ready-made checker logs selected fields whose value
 * is null unless they are marked with JsonIgnore.
 */
package com.obsaria.poputchik.utils;

import android.util.Log;

import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Func1;
import com.obsaria.poputchik.fun.Func2;
import com.obsaria.poputchik.fun.Proc;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public class ConstraintsCheckerUtils {
    public static final IConstraintsChecker CONSTARINS_CHECKER = new IConstraintsChecker() {
        @Override
        public void check(FieldInfo info) {
            boolean isNotNullRequired;

            Class fType = info.fieldType;
            JsonIgnore jsonIgrore = (JsonIgnore) info.field.getAnnotation(JsonIgnore.class);
            isNotNullRequired   = (fType == int.class)
                                ||(fType == long.class)
                                ||(fType == boolean.class)
                                ||(fType == double.class)
                                ||(fType == float.class)
                                ||(fType == String.class)
                                ||(fType == List.class)
            ;
            if (isNotNullRequired && info.fieldValue == null && jsonIgrore == null) {
                Log.e("ConstraintsCheckerUtils", info.toString());
            }
        }
    };

    /**
     * Starts from an empty path, so top-level paths begin with a dot, e.g. a root field "name"
     * gets path ".name".
     */
    public static void checkConstraints (Object rootOfTheTree, final IConstraintsChecker checker) {
        checkConstraints(getDeclaredFields(rootOfTheTree, ""), checker);
    }

    /**
     * Pre-order walk: the checker sees a field, then that field's own nested records. An empty
     * list ends the recursion.
     */
    private static void checkConstraints (FunList<FieldInfo> fieldsInfo, final IConstraintsChecker checker) {
        fieldsInfo.foreach(new Proc<FieldInfo>() {
            @Override
            public void call(FieldInfo fieldInfo) {
                checker.check(fieldInfo);
                checkConstraints(fieldInfo.superFields, checker);
            }
        });
    }

    /**
     * Returns the records for the fields of o, each already holding its children. A List produces
     * no record of its own; its elements' records are concatenated. For example, parent path
     * ".trips" holding two objects with field "id" yields ".trips[0].id" and ".trips[1].id".
     */
    private static FunList<FieldInfo> getDeclaredFields (final Object o, final String parentFieldPath) {
        FunList<FieldInfo> result = null;

        if (o == null ||
            o instanceof String || o instanceof Integer || o instanceof Long || o instanceof Float ||
            o instanceof Double || o instanceof Boolean || o instanceof Character || o instanceof Short ||
            o instanceof Byte) {
            result = new FunList<FieldInfo> ();
        } else if (!(o instanceof List)) {
            result = getNonStaticMembers(o.getClass()).map(new Func1<Field, FieldInfo>() {
                @Override
                public FieldInfo call(Field field) {
                    try {
                        String fieldPath = String.format("%s.%s", parentFieldPath, field.getName());

                        // Without setAccessible, reading private fields would throw
                        // IllegalAccessException. The checked exception is wrapped because the
                        // mapping callback cannot declare it.
                        field.setAccessible(true);
                        return new FieldInfo(field, field.getName(), field.get(o), field.getType(), fieldPath,
                            getDeclaredFields(field.get(o), fieldPath));
                    } catch (IllegalAccessException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });
        } else if (o instanceof List) {
            // The two-argument callback receives the element index, which goes into the path as
            // "[index]".
            FunList<FunList<FieldInfo>> arrayInfo = new FunList<>((List<Object>) o).map(new Func2<Integer, Object, FunList<FieldInfo>>() {
                @Override
                public FunList<FieldInfo> call(Integer index, Object o) {
                    return getDeclaredFields(o, String.format("%s[%d]", parentFieldPath, index));
                }
            });
            result = toOneDimensionList(arrayInfo);
        }

        return result;
    }

    private static <T> FunList<T> toOneDimensionList (final FunList<FunList<T>> lists) {
        final FunList<T> result = new FunList<>();

        lists.foreach(new Proc<FunList<T>>() {
            @Override
            public void call(FunList<T> lst) {
                result.addAll(lst);
            }
        });
        return result;
    }

    /**
     * getDeclaredFields on the runtime class covers only fields declared on that class, not
     * inherited ones. Static fields are dropped so constants never enter the tree.
     */
    private static FunList<Field> getNonStaticMembers (Class tClass) {
        return new FunList<> (tClass.getDeclaredFields()).filter(new Func1<Field, Boolean>() {
            @Override
            public Boolean call(Field field) {
                return !Modifier.isStatic(field.getModifiers());
            }
        });
    }

    public static interface IConstraintsChecker {
        void check (FieldInfo info);
    }

    /**
     * One node of the tree: the field, its value and path, and in superFields the records for the
     * fields inside this value.
     */
    private static class FieldInfo {
        final Field field;
        final String fieldName;
        final Object fieldValue;
        final Class fieldType;
        final String fieldPath;
        final FunList<FieldInfo> superFields;

        public FieldInfo(Field field, String fieldName, Object fieldValue, Class fieldType, String fieldPath, FunList<FieldInfo> superFields) throws IllegalAccessException {
            this.field = field;
            this.fieldName = fieldName;
            this.fieldValue = fieldValue;
            this.fieldType = fieldType;
            this.fieldPath = fieldPath;
            this.superFields = superFields;
        }

        @Override
        public String toString() {
            // Used by the default checker as the log message.
            return String.format(".\nField Name: %s\nField Value: %s\n Field Type: %s\n Field Path: %s\n", fieldName, fieldValue, fieldType.getName(), fieldPath);
        }
    }
}
