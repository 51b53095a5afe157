package androidx.camera.camera2.internal;

/** The app's own outlined helper (R8 filed it under this name; not part of CameraX): joins two strings. */
public final class o0_2 {
    private o0_2() {
    }

    public static String c(String a, String b) {
        return a + b;
    }
}
