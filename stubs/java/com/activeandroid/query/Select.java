/*
 * Stand-in for ActiveAndroid (an ORM over Android's SQLite, not served by Maven Central): SELECT.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
