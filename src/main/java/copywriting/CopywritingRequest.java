package copywriting;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for AI copywriting (film frame, colour walk) about an uploaded photo, in a language.
 */
@Keep
public class CopywritingRequest {
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("language")
    public String language;

    public CopywritingRequest(String imageUrl, String language) {
        this.imageUrl = imageUrl;
        this.language = language;
    }
}
