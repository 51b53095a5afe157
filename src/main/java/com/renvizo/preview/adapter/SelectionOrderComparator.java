/*
 * Orders MaterialPickAdapter.SelectedItem values by ascending order field, for rebuilding
 * selection ranks.
 */
package com.renvizo.preview.adapter;

import java.util.Comparator;

/**
 * 自定义比较器，用于按照order属性排序
 */
public final class SelectionOrderComparator implements Comparator {
    @Override
    public final int compare(Object obj1, Object obj2) {
        MaterialPickAdapter.SelectedItem item1 = (MaterialPickAdapter.SelectedItem) obj1;
        MaterialPickAdapter.SelectedItem item2 = (MaterialPickAdapter.SelectedItem) obj2;
        // The subtraction stays within int range while both orders are non-negative, as values
        // from selectionOrder are.
        return item1.order - item2.order;
    }
}
