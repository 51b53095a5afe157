package com.renvizo.preview;

/** The import editor's edit session (the editor keeps a slot for it; nothing reads it yet). */
public final class EditSession {
}
