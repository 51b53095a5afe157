package event;

/**
 * Posted when the user takes up a recommendation push that names no theme: the camera screen
 * shows its recommendations.
 */
public final class BaseMediatorLiveData {
}
