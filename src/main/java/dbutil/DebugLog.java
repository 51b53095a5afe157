package dbutil;

/** Log helper of the app: writes to android.util.Log. */
public final class DebugLog {
    /** Runs each SQL statement on the database, in order. */
    public static void executeStatements(androidx.sqlite.db.SupportSQLiteDatabase db, String... statements) {
        for (String sql : statements) {
            db.execSQL(sql);
        }
    }

    private DebugLog() {
    }
}
