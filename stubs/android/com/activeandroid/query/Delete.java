/** Stand-in for the ActiveAndroid ORM (not the real library): a DELETE over one model table. */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type);
    }

    public static class From {
        private final Class<? extends Model> type;

        From(Class<? extends Model> type) {
            this.type = type;
        }

        public void execute() {
            ActiveAndroid.getDatabase().delete(Model.tableOf(type), null, null);
        }
    }
}
