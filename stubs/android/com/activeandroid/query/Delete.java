/** Stand-in for the ActiveAndroid ORM (not the real library): a DELETE over one model table. */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type);
    }

    static String[] toArgs(Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        String[] out = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            out[i] = a instanceof Boolean ? (((Boolean) a) ? "1" : "0") : String.valueOf(a);
        }
        return out;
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
            this.args = toArgs(args);
            return this;
        }

        public void execute() {
            ActiveAndroid.getDatabase().delete(Model.tableOf(type), where, args);
        }
    }
}
