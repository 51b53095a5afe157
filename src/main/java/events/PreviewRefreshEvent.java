package events;

/**
 * Asks the media viewer that started an edit to show its result. The caller id names that viewer:
 * a MediaControlFragment by its tag, a PreviewFragmentActivity by its activity id.
 */
public class PreviewRefreshEvent {
    public final String path;
    public final String fragmentTag;
    public final String activityId;

    public PreviewRefreshEvent(String path, String callerId) {
        this.path = path;
        this.fragmentTag = callerId;
        this.activityId = callerId;
    }
}
