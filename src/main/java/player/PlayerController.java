package player;

/**
 * The preview player an effect-parameter panel drives: told while the user is adjusting (so it
 * can hold its frame) and asked to render again.
 */
public interface PlayerController {
    void setAdjusting(boolean adjusting);

    void refresh(boolean notify);
}
