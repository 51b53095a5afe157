/*
 * Orders IdsBean values by type id for selectId2Str; a null type id on the first bean compares
 * equal to anything.
 */
package com.renvizo.preview.db.entity;

import com.renvizo.preview.bean.IdsBean;

import java.util.Comparator;

public final class TypeIdComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        IdsBean o1 = (IdsBean) obj;
        IdsBean o2 = (IdsBean) obj2;
        String typeId = o1.getTypeId();
        return typeId != null ? typeId.compareTo(o2.getTypeId()) : 0;
    }
}
