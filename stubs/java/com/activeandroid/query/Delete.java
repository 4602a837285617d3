/*
 * Stand-in for ActiveAndroid (an ORM over Android's SQLite, not served by Maven Central): DELETE.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
