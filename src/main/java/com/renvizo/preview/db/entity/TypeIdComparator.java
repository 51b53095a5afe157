/*
 * Orders IdsBean values by type id for selectId2Str; a null type id sorts before any non-null
 * type id.
 */
package com.renvizo.preview.db.entity;

import com.renvizo.preview.bean.IdsBean;

import java.util.Comparator;

public final class TypeIdComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        IdsBean o1 = (IdsBean) lhs;
        IdsBean o2 = (IdsBean) rhs;
        String typeId = o1.getTypeId();
        String typeId2 = o2.getTypeId();
        if (typeId == null) {
            return typeId2 == null ? 0 : -1;
        }
        return typeId2 != null ? typeId.compareTo(typeId2) : 1;
    }
}
