/*
 * Holds the paywall configuration that Gson fills from server JSON: instruction texts, the PRO
 * plans under "skus", the AI-Pro plans, the benefit rows of both tiers and their material strings.
 * Callers check hasAiPro before using the AI-Pro plans, and call prepareBenefits before reading
 * the benefit lists if they need them to be non-null. Every getter returns the stored field
 * itself, so changes made to a returned list show up in this bean.
 */
package com.renvizo.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SubscribeListBean implements Serializable {
    @SerializedName("paymentInstructions")
    private String paymentInstructions;
    @SerializedName("indexVipInstructions")
    private String indexVipInstructions;
    @SerializedName("indexNotVipInstructions")
    private String indexNotVipInstructions;
    @SerializedName("skus")
    List<SubscribeBean> mSkus;

    /** AI-Pro paywall: the AI-Pro plans (the PRO ones are skus), the benefit rows of both tiers and their materials. */
    @SerializedName("aiProSkus")
    List<SubscribeBean> mAiProSkus;
    @SerializedName("proBenefits")
    List<SubscribeBean> mProBenefits;
    @SerializedName("aiProBenefits")
    List<SubscribeBean> mAiProBenefits;
    @SerializedName("proVideoMaterial")
    private String proVideoMaterial;
    @SerializedName("aiProVideoMaterial")
    private String aiProVideoMaterial;
    @SerializedName("proBenefitsMaterial")
    private String proBenefitsMaterial;
    @SerializedName("aiProBenefitsMaterial")
    private String aiProBenefitsMaterial;

    public final String getPaymentInstructions() {
        return paymentInstructions;
    }

    /**
     * Returns the same list reference as getProSubscribeList, so both names see the same plans.
     */
    public final List<SubscribeBean> getSkus() {
        return mSkus;
    }

    /** The server offers the AI-Pro tier: it lists AI-Pro plans. */
    public final boolean hasAiPro() {
        // Both a null and an empty array mean the tier is not offered; an array with one plan
        // returns true.
        return mAiProSkus != null && !mAiProSkus.isEmpty();
    }

    public final List<SubscribeBean> getProSubscribeList() {
        return mSkus;
    }

    public final List<SubscribeBean> getAiProSubscribeList() {
        // Can be null when the server sends no aiProSkus, which is the case hasAiPro screens out.
        return mAiProSkus;
    }

    /** Benefit rows the server left out count as none. */
    public final void prepareBenefits() {
        // Only null lists are replaced; a list the server sent, even an empty one, is kept as it
        // is.
        if (mProBenefits == null) {
            mProBenefits = new java.util.ArrayList<>();
        }
        if (mAiProBenefits == null) {
            mAiProBenefits = new java.util.ArrayList<>();
        }
    }

    /**
     * Null until prepareBenefits runs if the payload had no proBenefits; getAiProBenefitList
     * behaves the same way.
     */
    public final List<SubscribeBean> getProBenefitList() {
        return mProBenefits;
    }

    public final List<SubscribeBean> getAiProBenefitList() {
        return mAiProBenefits;
    }

    public final String getProVideoMaterial() {
        return proVideoMaterial;
    }

    public final String getAiProVideoMaterial() {
        return aiProVideoMaterial;
    }

    public final String getProBenefitsMaterial() {
        return proBenefitsMaterial;
    }

    public final String getAiProBenefitsMaterial() {
        return aiProBenefitsMaterial;
    }
}
