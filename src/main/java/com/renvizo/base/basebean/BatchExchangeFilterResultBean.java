/*
 * Holds a batch exchange response read by Gson: the counts plus one BatchRedeemResultItem per
 * submitted code. The helper methods walk results in list order and derive id lists, name lists or
 * a message from each item's success flag. Each helper treats a null results list as having no
 * items.
 */
package com.renvizo.base.basebean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BatchExchangeFilterResultBean implements Serializable
{
    @SerializedName("successCount")
    private int successCount;
    @SerializedName("failCount")
    private int failCount;
    @SerializedName("totalCount")
    private int totalCount;
    @SerializedName("results")
    private List<BatchRedeemResultItem> results;

    public final List<BatchRedeemResultItem> getResults()
    {
        return results;
    }

    public final int getSuccessCount()
    {
        return successCount;
    }

    /**
     * Builds a new list on each call and keeps only successful items whose filter id is non-null
     * and non-empty. For results [success "a", failure "b", success ""] it returns ["a"].
     */
    public final ArrayList<String> getSuccessFilterIds()
    {
        ArrayList<String> filterIds = new ArrayList<>();
        if (results != null) {
            for (BatchRedeemResultItem item : results) {
                if (item.isSuccess() && item.getFilterId() != null && !item.getFilterId().isEmpty()) {
                    filterIds.add(item.getFilterId());
                }
            }
        }
        return filterIds;
    }

    /**
     * Same filtering as getSuccessFilterIds, but collects filter names instead of ids.
     */
    public final ArrayList getSuccessFilterNames()
    {
        ArrayList names = new ArrayList();
        if (results != null) {
            for (BatchRedeemResultItem item : results) {
                if (item.isSuccess() && item.getFilterName() != null && !item.getFilterName().isEmpty()) {
                    names.add(item.getFilterName());
                }
            }
        }
        return names;
    }

    /**
     * Returns the error message of the first failed item that has a non-empty one, in list order.
     * If no failed item carries a message, it returns an empty string rather than null.
     */
    public final String getFirstErrorMessage()
    {
        if (results != null) {
            for (BatchRedeemResultItem item : results) {
                if (!item.isSuccess() && item.getErrorMsg() != null && !item.getErrorMsg().isEmpty()) {
                    return item.getErrorMsg();
                }
            }
        }
        return "";
    }

    public final int getTotalCount()
    {
        return totalCount;
    }
}
