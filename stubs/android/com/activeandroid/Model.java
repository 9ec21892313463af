/** Stand-in for the ActiveAndroid ORM (not the real library): a row of a table named after the model class. */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Model {
    static final Set<String> CREATED = ConcurrentHashMap.newKeySet();

    transient Long id;

    public Long getId() {
        return id;
    }

    public void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(getClass())) {
                Object v = f.get(this);
                String n = f.getName();
                if (v == null) {
                    values.putNull(n);
                } else if (v instanceof Boolean) {
                    values.put(n, ((Boolean) v) ? 1L : 0L);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(n, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(n, ((Number) v).longValue());
                } else {
                    values.put(n, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = tableOf(getClass());
        String[] key = {String.valueOf(id)};
        if (id == null) {
            id = ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
        } else if (ActiveAndroid.getDatabase().update(table, values, "Id=?", key) == 0) {
            values.put("Id", id);
            ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
        }
    }

    public void delete() {
        if (id != null) {
            ActiveAndroid.getDatabase().delete(tableOf(getClass()), "Id=?", new String[] {String.valueOf(id)});
            id = null;
        }
    }

    /** The table name for a model class; creates the table the first time. */
    public static String tableOf(Class<? extends Model> type) {
        // The table is named after the class's simple name and created on first use, whereas
        // ActiveAndroid takes the name from the @Table annotation.
        String name = type.getSimpleName();
        if (CREATED.add(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(type)) {
                Class<?> t = f.getType();
                String sqlType = t == String.class ? "TEXT"
                        : t == double.class || t == float.class || t == Double.class || t == Float.class ? "REAL" : "INTEGER";
                sql.append(", ").append(f.getName()).append(' ').append(sqlType);
            }
            ActiveAndroid.getDatabase().execSQL(sql.append(')').toString());
        }
        return name;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> out = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    out.add(f);
                }
            }
        }
        return out;
    }

    /** A new model built from the cursor's current row. */
    public static <T extends Model> T load(Class<T> type, Cursor c) {
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T m = ctor.newInstance();
            m.id = c.getLong(c.getColumnIndexOrThrow("Id"));
            for (Field f : fields(type)) {
                int i = c.getColumnIndex(f.getName());
                Class<?> t = f.getType();
                if (i < 0 || c.isNull(i)) {
                    continue;
                } else if (t == String.class) {
                    f.set(m, c.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(m, c.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(m, c.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(m, c.getLong(i) != 0);
                } else if (t == double.class || t == Double.class) {
                    f.set(m, c.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(m, c.getFloat(i));
                }
            }
            return m;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
