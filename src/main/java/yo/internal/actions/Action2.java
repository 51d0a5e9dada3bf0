/*
 * Abstract action that keeps two fixed int values and that subclasses run against a SqlDatabase.
 */
package yo.internal.actions;

import app.db.SqlDatabase;

public abstract class Action2 {

    public final int first;

    public final int second;

    public Action2(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public abstract void run(SqlDatabase sqlDatabase);
}
