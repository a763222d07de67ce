/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: how an entity class maps to a table.
 * The table is named after the class (SQLite ignores the case); each plain field is a column; the key is
 * the @Id field or the field named "id" / "_id", auto-incremented when it is an integer without @NoAutoIncrement. */
package com.lidroid.xutils.db.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Table {
    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();

    public final String name;
    public final Field id;
    public final boolean autoIncrement;
    public final List<Field> columns = new ArrayList<Field>();

    private Table(Class<?> type) {
        // The table takes the bare class name here, while xUtils, when no @Table annotation is
        // set, names it after the full class name with dots turned into underscores, so the two
        // use different tables for the same class.
        name = type.getSimpleName();
        Field key = null;
        List<Field> all = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                if (f.isAnnotationPresent(Id.class)
                        || (key == null && ("id".equals(f.getName()) || "_id".equals(f.getName())))) {
                    key = f;
                }
                all.add(f);
            }
        }
        id = key;
        Class<?> k = key == null ? null : key.getType();
        autoIncrement = key != null && !key.isAnnotationPresent(NoAutoIncrement.class)
                && (k == int.class || k == Integer.class || k == long.class || k == Long.class);
        if (key != null) columns.add(key);
        for (Field f : all) if (f != key) columns.add(f);
    }

    public static Table of(Class<?> type) {
        Table t = TABLES.get(type);
        if (t == null) {
            t = new Table(type);
            TABLES.put(type, t);
        }
        return t;
    }

    static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class || t == java.util.Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        if (t == byte[].class) return "BLOB";
        return null;
    }

    public String createSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (");
        for (int i = 0; i < columns.size(); i++) {
            Field f = columns.get(i);
            if (i > 0) sb.append(", ");
            sb.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            if (f == id) sb.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
        }
        return sb.append(')').toString();
    }

    public boolean hasAssignedId(Object entity) {
        Object v = get(id, entity);
        return v != null && !(autoIncrement && ((Number) v).longValue() == 0);
    }

    public ContentValues values(Object entity, boolean withId) {
        ContentValues cv = new ContentValues();
        for (Field f : columns) {
            if (f == id && !withId) continue;
            Object v = get(f, entity);
            if (v == null) cv.putNull(f.getName());
            else if (v instanceof Boolean) cv.put(f.getName(), (Boolean) v ? 1 : 0);
            else if (v instanceof java.util.Date) cv.put(f.getName(), ((java.util.Date) v).getTime());
            else if (v instanceof Float || v instanceof Double) cv.put(f.getName(), ((Number) v).doubleValue());
            else if (v instanceof Number) cv.put(f.getName(), ((Number) v).longValue());
            else if (v instanceof byte[]) cv.put(f.getName(), (byte[]) v);
            else cv.put(f.getName(), v.toString());
        }
        return cv;
    }

    public void setId(Object entity, long rowId) {
        if (!autoIncrement) return;
        try {
            if (id.getType() == int.class || id.getType() == Integer.class) id.set(entity, (int) rowId);
            else id.set(entity, rowId);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the row under the cursor into a new entity, matching columns to fields by name. */
    public <T> T read(Class<T> type, Cursor c) {
        try {
            java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T e = ctor.newInstance();
            for (Field f : columns) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0 || c.isNull(i)) continue;
                Class<?> t = f.getType();
                Object v;
                if (t == int.class || t == Integer.class) v = c.getInt(i);
                else if (t == long.class || t == Long.class) v = c.getLong(i);
                else if (t == short.class || t == Short.class) v = c.getShort(i);
                else if (t == boolean.class || t == Boolean.class) v = c.getInt(i) != 0;
                else if (t == float.class || t == Float.class) v = c.getFloat(i);
                else if (t == double.class || t == Double.class) v = c.getDouble(i);
                else if (t == java.util.Date.class) v = new java.util.Date(c.getLong(i));
                else if (t == byte[].class) v = c.getBlob(i);
                else if (t == char.class || t == Character.class) v = c.getString(i).isEmpty() ? null : c.getString(i).charAt(0);
                else v = c.getString(i);
                if (v != null) f.set(e, v);
            }
            return e;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
