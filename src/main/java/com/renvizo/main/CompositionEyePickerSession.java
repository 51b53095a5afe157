package com.renvizo.main;

/** The composition-eye page's one picker session: its state and id (guarded by itself). */
public final class CompositionEyePickerSession {
    public enum State {
        /** No picker open. */
        IDLE,
        /** The picker is open and waits for a photo. */
        PICKER_OPEN,
        /** A photo was chosen and is being prepared for the page. */
        PREPARING
    }

    public State state = State.IDLE;
    public long sessionId;
}
