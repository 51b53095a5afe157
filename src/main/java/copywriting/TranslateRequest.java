/*
 * Gson body of a translation request: the text goes out under "text" and the wanted language under
 * "target_language", as the annotations name them.
 */
package copywriting;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for a copywriting text in another language.
 */
@Keep
public class TranslateRequest {
    @SerializedName("text")
    public String text;
    @SerializedName("target_language")
    public String targetLanguage;

    public TranslateRequest(String text, String targetLanguage) {
        this.text = text;
        this.targetLanguage = targetLanguage;
    }
}
