package push;

/** A push channel of the app (one per vendor SDK); its token identifies this device to it. */
public interface PushClient {
    String getDeviceToken();
}
