package effect;

/** The import editor's effect session (the editor keeps a slot for it; nothing reads it yet). */
public final class EffectSession {
}
