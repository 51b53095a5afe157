package editor;

/** The import editor's edit state (the editor keeps a slot for it; nothing reads it yet). */
public final class EditState {
}
