/*
 * Handles clicks for two pages, chosen by index; the target must be the activity that matches the
 * index, or the cast fails. Case 4 opens the user agreement in WebViewActivity from the About
 * page. Case 5 stores the trimmed name from the edit-name page and closes that page. Any other
 * index does nothing.
 */
package clicks;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.renvizo.common.utils.ClickUtils;
import com.renvizo.main.AboutActivity;
import com.renvizo.main.EditNameActivity;
import com.renvizo.main.R;
import com.renvizo.main.WebViewActivity;

import config.AgreementLinks;

/**
 * Click listeners picked by index: 4 the user agreement on the About page, 5 "confirm" on the
 * edit-name page.
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final Object target;
    public final int index;

    public IndexedClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 4: {
                // When ClickUtils reports a fast click, the tap is ignored and no web page opens.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                AboutActivity activity = (AboutActivity) target;
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("web_title", activity.getString(R.string.common_user_agreement));
                intent.putExtra("web_url", AgreementLinks.userAgreementUrl);
                activity.startActivity(intent);
                break;
            }
            case 5: {
                EditNameActivity activity = (EditNameActivity) target;
                String name = activity.nameEdit.getText().toString().trim();
                // A blank name leaves the page open and stores nothing; for example, "  " trims to
                // empty.
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                activity.spUtils.putString("user_name", name);
                activity.finish();
                break;
            }
            default:
                break;
        }
    }
}
