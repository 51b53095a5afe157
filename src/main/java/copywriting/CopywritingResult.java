package copywriting;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * A copywriting text the server wrote (or translated), with its language.
 */
@Keep
public class CopywritingResult {
    @SerializedName("text")
    public String text;
    @SerializedName("language")
    public String language;
}
