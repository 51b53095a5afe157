package com.renvizo.preview;

/** The import editor's border provider slot (the editor keeps a field for it; nothing reads it yet). */
public final class ImportBorderProvider {
}
