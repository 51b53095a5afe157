/*
 * Ranks ratio items by their entry in the controller's RATIO_ORDER_MAP, and a ratio missing from
 * the map ranks as 0.
 */
package com.renvizo.preview;

import com.renvizo.preview.bean.RatioItemInfo;

import java.util.Comparator;
import java.util.Map;

/**
 * Sorts ratio items by descending configured order, then by descending ratio value.
 */
public final class RatioItemComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        RatioItemInfo item1 = (RatioItemInfo) o1;
        RatioItemInfo item2 = (RatioItemInfo) o2;
        int order1 = 0;
        int order2 = 0;

        Map<Integer, Integer> ratioOrderMap = PreviewPanelController.RATIO_ORDER_MAP;
        Integer orderInteger1 = ratioOrderMap.get(item1.mVideoRatio);
        if (orderInteger1 != null) {
            order1 = orderInteger1;
        }

        Integer orderInteger2 = ratioOrderMap.get(item2.mVideoRatio);
        if (orderInteger2 != null) {
            order2 = orderInteger2;
        }

        // Each item scores order*1000 + ratio, and the higher score sorts first. For example,
        // order 2 with ratio 3 scores 2003 and beats order 1 with ratio 5 at 1005, so compare
        // returns -998. Order outranks ratio only while ratio values stay within 1000 of each
        // other.
        return order2 * 1000 + item2.mVideoRatio - (order1 * 1000 + item1.mVideoRatio);
    }
}
