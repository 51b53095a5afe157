/*
 * The app's outlined file helper (R8 filed it under this name): deletes a file, throwing when it
 * can't.
 */
package androidx.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class a_2 {
    private a_2() {
    }

    public static void A(Path path) throws IOException {
        Files.delete(path);
    }
}
