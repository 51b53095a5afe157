package androidx.navigation;

import android.content.Intent;
import android.view.View;

import com.renvizo.common.utils.ClickUtils;
import com.renvizo.main.R;
import com.renvizo.main.WebViewActivity;

import config.AgreementLinks;

/**
 * The app's click listeners merged into one class, picked by index (7: the privacy policy on the
 * About page; 8: back on the Contact-us page; 19: a filter name in the film filter list).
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
            case 7: {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                android.app.Activity activity = (android.app.Activity) target;
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("web_title", activity.getString(R.string.common_privacy_policy));
                intent.putExtra("web_url", AgreementLinks.privacyPolicyUrl);
                activity.startActivity(intent);
                break;
            }
            case 8:
                ((android.app.Activity) target).finish();
                break;
            case 19: {
                // The name of a filter row of the film filter list.
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder =
                        (androidx.recyclerview.widget.RecyclerView.ViewHolder) target;
                Object adapter = holder.getBindingAdapter();
                if (adapter instanceof com.renvizo.preview.adapter.FilmFilterAdapter) {
                    ((com.renvizo.preview.adapter.FilmFilterAdapter) adapter).dispatchClick(holder, 2);
                }
                break;
            }
            default:
                throw new IllegalStateException("no click listener " + index);
        }
    }
}
