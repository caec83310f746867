// Stand-in for LitePal's LitePalSupport (not served): a model saves, updates and deletes its own row.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    /**
     * Updates the rows the where clause (conditions[0], then its arguments) matches with this model's values,
     * or inserts this model when none match; the model takes the row's id.
     */
    public boolean saveOrUpdate(String... conditions) {
        SQLiteDatabase db = LitePal.database(getClass());
        String table = LitePal.table(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.fields(getClass())) {
                if (field.getName().equals("id")) continue;
                Object value = field.get(this);
                String column = field.getName().toLowerCase();
                if (value == null) values.putNull(column);
                else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
                else if (value instanceof Number) values.put(column, value.toString());
                else values.put(column, (String) value);
            }
            long id = -1;
            // With no conditions this always inserts a new row, even for a model that is already
            // saved; LitePal's saveOrUpdate then acts as save, which updates the row of a saved
            // model.
            if (conditions.length > 0) {
                try (Cursor cursor = db.query(table, new String[]{"id"}, LitePal.where(conditions), LitePal.args(conditions), null, null, "id")) {
                    if (cursor.moveToFirst()) id = cursor.getLong(0);
                }
            }
            if (id >= 0) db.update(table, values, LitePal.where(conditions), LitePal.args(conditions));
            else id = db.insert(table, null, values);
            setId(id);
            return id >= 0;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deletes this model's row; 0 when it was never saved. */
    public int delete() {
        Field idField = idField();
        try {
            long id = idField == null ? 0 : ((Number) idField.get(this)).longValue();
            if (id <= 0) return 0;
            int count = LitePal.database(getClass()).delete(LitePal.table(getClass()), "id = ?", new String[]{String.valueOf(id)});
            setId(0);
            return count;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Field idField() {
        for (Field field : LitePal.fields(getClass())) {
            if (field.getName().equals("id")) return field;
        }
        return null;
    }

    private void setId(long id) throws IllegalAccessException {
        Field field = idField();
        if (field == null) return;
        if (field.getType() == int.class || field.getType() == Integer.class) field.set(this, (int) id);
        else field.set(this, id);
    }
}
