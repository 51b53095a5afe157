package aimodel;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a pose coach invite redeem: the invite code the user typed.
 */
@Keep
public final class CancelStyleUpdateListener {
    @SerializedName("inviteCode")
    public final String inviteCode;

    public CancelStyleUpdateListener(String inviteCode) {
        this.inviteCode = inviteCode;
    }
}
