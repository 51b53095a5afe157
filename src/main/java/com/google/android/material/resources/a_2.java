/*
 * The app's outlined file helper (R8 filed it under this name): makes a new empty temp file.
 */
package com.google.android.material.resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;

public final class a_2 {
    private a_2() {
    }

    public static Path p(FileAttribute<?>[] attrs) throws IOException {
        return Files.createTempFile(null, null, attrs);
    }
}
