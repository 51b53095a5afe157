package permission;

/**
 * Why the app asks for a permission: shown in a banner while the system asks.
 */
public final class PermissionStatement {
    public final String permission;
    public final String title;
    public final String description;
    public final int requestCode;

    public PermissionStatement(String permission, String title, String description, int requestCode) {
        this.permission = permission;
        this.title = title;
        this.description = description;
        this.requestCode = requestCode;
    }

    public PermissionStatement(String title, String description) {
        this(null, title, description, 0);
    }
}
