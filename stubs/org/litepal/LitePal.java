// Stand-in for LitePal (not served): models kept in Android's SQLite, a table per model class and a column per field.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tables and columns are the lowercased class and field names, as LitePal names them; a field "id" is the
 * row id. Values always go to SQLite as parameters.
 */
public final class LitePal {
    private static SQLiteOpenHelper helper;

    private LitePal() {
    }

    public static void initialize(Context context) {
        // The database name and version are fixed here, and the tables are made on first use,
        // while LitePal reads the name, version and model classes from litepal.xml.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        List<T> models = new ArrayList<>();
        try (Cursor cursor = database(modelClass).query(table(modelClass), null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields(modelClass)) {
                    int column = cursor.getColumnIndex(field.getName().toLowerCase());
                    if (column < 0 || cursor.isNull(column)) continue;
                    Class<?> type = field.getType();
                    if (type == String.class) field.set(model, cursor.getString(column));
                    else if (type == long.class || type == Long.class) field.set(model, cursor.getLong(column));
                    else if (type == int.class || type == Integer.class) field.set(model, cursor.getInt(column));
                    else if (type == boolean.class || type == Boolean.class) field.set(model, cursor.getInt(column) != 0);
                    else field.set(model, cursor.getDouble(column));
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return models;
    }

    /** conditions: a where clause and its arguments; none deletes every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return database(modelClass).delete(table(modelClass), where(conditions), args(conditions));
    }

    /** The database with the model's table in it. */
    public static SQLiteDatabase database(Class<?> modelClass) {
        if (helper == null) throw new IllegalStateException("LitePal.initialize was not called");
        // An existing table keeps its columns, so a field added later gets no column here; LitePal
        // adds such columns when the version in litepal.xml is raised.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(modelClass) + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(modelClass)) {
            if (field.getName().equals("id")) continue;
            Class<?> type = field.getType();
            String column = type == String.class ? "TEXT" : type == double.class || type == float.class
                    || type == Double.class || type == Float.class ? "REAL" : "INTEGER";
            sql.append(", ").append(field.getName().toLowerCase()).append(' ').append(column);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql.append(')').toString());
        return db;
    }

    public static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** The stored fields: those of the model's classes below LitePalSupport, neither static nor transient. */
    public static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                Class<?> type = field.getType();
                // Date fields are skipped and never stored here, unlike LitePal, which keeps them.
                if (!type.isPrimitive() && type != String.class && !Number.class.isAssignableFrom(type) && type != Boolean.class) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    public static String where(String... conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    public static String[] args(String... conditions) {
        return conditions.length <= 1 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
