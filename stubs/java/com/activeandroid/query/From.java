/*
 * Stand-in for ActiveAndroid (an ORM over Android's SQLite, not served by Maven Central):
 * the FROM part of a query, with its WHERE clauses (joined by AND), order and limit.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private final List<String> clauses = new ArrayList<>();
    private final List<String> arguments = new ArrayList<>();
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        clauses.add("(" + clause + ")");
        for (Object arg : args) {
            arguments.add(arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg));
        }
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    private String table() {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    private String where() {
        return clauses.isEmpty() ? null : String.join(" AND ", clauses);
    }

    /** Runs the query: the matching models, or for a Delete the rows removed (an empty list). */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = ActiveAndroid.getDatabase(type);
        List<T> models = new ArrayList<>();
        String[] args = arguments.toArray(new String[0]);
        if (delete) {
            db.delete(table(), where(), args);
            // Returns an empty list here, where ActiveAndroid returns null for a delete.
            return models;
        }
        try (Cursor cursor = db.query(table(), null, where(), args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                models.add((T) Model.fromCursor(type, cursor));
            }
        }
        return models;
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }

    public boolean exists() {
        return executeSingle() != null;
    }

    public int count() {
        return execute().size();
    }
}
