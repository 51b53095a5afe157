package audio;

/** The import editor's sound on/off state (held by the editor; muting goes through its player). */
public class AudioController {
}
