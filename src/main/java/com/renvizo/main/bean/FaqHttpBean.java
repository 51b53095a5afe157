/*
 * Gson target for one FAQ category: typeName gives its title and faqList its FaqBean entries, and
 * both are returned as parsed.
 */
package com.renvizo.main.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FaqHttpBean implements Serializable {
    @SerializedName("typeName")
    String mTitle;
    @SerializedName("faqList")
    List<FaqBean> mFaqBeanList;

    public final List<FaqBean> getFaqList() {
        return mFaqBeanList;
    }

    public final String getTitle() {
        return mTitle;
    }
}
