/*
 * Chooses which community input tag to guide the user to. pickGuideTag first keeps the online
 * community tags. If a saved JSON guide record exists in prefs, each record's show time and shown
 * flag are copied onto the matching tag. It then returns the earliest due tag, preferring one not
 * yet shown. The filtered list stays in communityTags until resetGuide clears it.
 */
package com.renvizo.preview.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.widget.CustomGuideHelper;
import com.renvizo.network.bean.OperationTagBean;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class PreviewGuideHelper extends CustomGuideHelper {

    public ArrayList communityTags;

    public PreviewGuideHelper(Activity activity, SpUtils prefs) {
        super(activity, prefs);
    }

    @Override
    public final void resetGuide() {
        if (communityTags != null) {
            communityTags.clear();
            communityTags = null;
        }
        super.resetGuide();
    }

    public final OperationTagBean pickGuideTag(List<OperationTagBean> tags) {
        if (tags == null || tags.isEmpty()) return null;

        // Both names point at one new list, so the filtering below fills communityTags too.
        final ArrayList<OperationTagBean> guideTags = communityTags = new ArrayList<>();
        for (OperationTagBean tag : tags) {
            if (tag.isCommunityInputTag() && tag.isOnline()) {
                guideTags.add(tag);
            }
        }
        String guideRecord = prefs.getString("config_community_guide_record");
        // Every tag here already passed isOnline, so this returns the first filtered tag, or null
        // only when none passed.
        if (TextUtils.isEmpty(guideRecord)) {
            for (OperationTagBean tag : guideTags) {
                if (tag.isOnline()) {
                    return tag;
                }
            }
        } else {
            //merge
            // a tag with show strategy 4 is only used as the fallback
            OperationTagBean feedTag = null;
            HashMap<String, OperationTagBean> map = new HashMap<>(guideTags.size());
            for (OperationTagBean tag : guideTags) {
                // When several tags use strategy 4, the last one in list order becomes the
                // fallback.
                if (tag.getShowStrategy() == 4) {
                    feedTag = tag;
                }
                // Ids are keyed as strings to match GuideRecord.id, and a later tag with the same
                // id replaces the earlier one.
                map.put(String.valueOf(tag.getId()), tag);
            }
            Type type = new GuideRecordListToken().getType();
            List<GuideRecord> guideRecords = GsonUtils.getGson().fromJson(guideRecord, type);
            for (GuideRecord record : guideRecords) {
                OperationTagBean tag = map.get(record.id);
                if (tag != null) {
                    // This writes into the caller's own tag objects; a record whose id matches no
                    // filtered tag is skipped.
                    tag.setShowTime(record.showTime);
                    tag.setShowed(record.isShowed);
                }
            }
            //sort by show time and filter
            guideTags.sort(Comparator.comparingLong(OperationTagBean::getShowTime));
            long now = System.currentTimeMillis();
            ArrayList<OperationTagBean> dueTags = new ArrayList<>();
            for (OperationTagBean tag : guideTags) {
                // Strategy-4 tags never count as due. Example with now 300: A has showTime 100 and
                // was shown, B has showTime 200 and was not. B is returned; if B was shown too, A,
                // the earliest, is returned.
                if (tag.getShowStrategy() != 4 && tag.getShowTime() < now) {
                    dueTags.add(tag);
                }
            }
            if (!dueTags.isEmpty()) {
                OperationTagBean target = null;
                for (OperationTagBean tag : dueTags) {
                    if (!tag.isShowed()) {
                        target = tag;
                        break;
                    }
                }
                if (target == null) {
                    target = dueTags.get(0);
                }
                return target;
            }
            return feedTag;
        }
        return null;
    }

    /**
     * pickGuideTag reads only id, showTime and isShowed.
     */
    public static class GuideRecord implements Serializable {
        public String id;
        public int showFreq;
        public long updateTime;
        public long showTime;
        public boolean isShowed;
    }

}
