/*
 * Stand-in for ActiveAndroid (an ORM over Android's SQLite, not served by Maven Central):
 * the base of every stored model: save, delete, load by id and the rows that refer to it.
 */
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.lang.reflect.Constructor;
import java.util.List;

public abstract class Model {

    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        TableInfo table = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        try {
            if (mId == null) {
                mId = db.insertOrThrow(table.name, null, table.toValues(this));
            } else {
                db.update(table.name, table.toValues(this), table.idName + "=?", new String[]{String.valueOf(mId)});
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return mId;
    }

    public final void delete() {
        if (mId != null) {
            TableInfo table = TableInfo.of(getClass());
            ActiveAndroid.getDatabase(getClass()).delete(table.name, table.idName + "=?", new String[]{String.valueOf(mId)});
            mId = null;
        }
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        TableInfo table = TableInfo.of(type);
        return new Select().from(type).where(table.idName + "=?", id).executeSingle();
    }

    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(TableInfo.of(type).name + "." + foreignKey + "=?", getId()).execute();
    }

    /** Builds a model of the given type from the cursor's current row. */
    public static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            // Always builds a new instance, whereas ActiveAndroid first returns the instance it
            // caches for that table and id.
            T model = constructor.newInstance();
            TableInfo table = TableInfo.of(type);
            ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow(table.idName));
            table.load(model, cursor);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Model && mId != null) {
            Model other = (Model) obj;
            return mId.equals(other.mId) && TableInfo.of(getClass()).name.equals(TableInfo.of(other.getClass()).name);
        }
        return this == obj;
    }

    @Override
    public int hashCode() {
        return mId != null ? 31 * TableInfo.of(getClass()).name.hashCode() + mId.hashCode() : super.hashCode();
    }
}
