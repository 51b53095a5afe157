package appkit;

/** Log helper of the app: writes to android.util.Log. */
public final class StringConcat {
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    private StringConcat() {
    }
}
