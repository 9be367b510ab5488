/*
 * Holds the diversified and lever group parameters loaded for one portfolio and segmentation, and
 * lets callers look up a diversified group's parameter object by its user-defined group id.
 */
package com.brabetor.functionaltools.classification.services;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.param.AttrUdgroupParamType;

/**
 * Classification parameters.
 */
public class ClassificationParam {

    private final MoList diversifiedGroupMos;

    private final Integer leverGroupId;
    private final ManagedObject leverGroupMo;

    public ClassificationParam(MoList diversifiedGroupMos, Integer leverGroupId, ManagedObject leverGroupMo) {
        this.diversifiedGroupMos = diversifiedGroupMos;
        this.leverGroupId = leverGroupId;
        this.leverGroupMo = leverGroupMo;
    }

    /**
     * Scans the diversified list in order, comparing each entry's USER_DEFINED_GROUP_ID with
     * groupId through Utils.equals, and returns the first match. It returns null when nothing
     * matches or the list is empty.
     */
    public ManagedObject getDiversifiedParamMo(Integer groupId) {
        for (Object diversifiedGroupMo : diversifiedGroupMos) {
            ManagedObject mo = (ManagedObject) diversifiedGroupMo;
            if (Utils.equals(groupId, mo.get((Field) AttrUdgroupParamType.USER_DEFINED_GROUP_ID))) {
                return mo;
            }
        }
        return null;
    }

    public Integer getLeverGroupId() {
        return leverGroupId;
    }

    public ManagedObject getLeverGroupMo() {
        return leverGroupMo;
    }

}
