/** Stand-in for the ActiveAndroid ORM (not the real library): a SELECT over one model table. */
package com.activeandroid.query;

import android.database.Cursor;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import java.util.ArrayList;
import java.util.List;

public class Select {
    public From from(Class<? extends Model> type) {
        return new From(type);
    }

    public static class From {
        private final Class<? extends Model> type;
        private String where;
        private String[] args;

        From(Class<? extends Model> type) {
            this.type = type;
        }

        public From where(String clause, Object... args) {
            this.where = clause;
            this.args = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                this.args[i] = String.valueOf(args[i]);
            }
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends Model> List<T> execute() {
            String table = Model.tableOf(type);
            List<T> out = new ArrayList<T>();
            Cursor c = ActiveAndroid.getDatabase().query(table, null, where, args, null, null, null);
            try {
                while (c.moveToNext()) {
                    out.add((T) Model.load(type, c));
                }
            } finally {
                c.close();
            }
            return out;
        }

        public <T extends Model> T executeSingle() {
            // Reads every matching row and returns the first, whereas ActiveAndroid's
            // executeSingle limits the query to one row.
            List<T> rows = execute();
            return rows.isEmpty() ? null : rows.get(0);
        }
    }
}
