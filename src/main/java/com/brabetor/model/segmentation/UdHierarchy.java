/*
 * Links a user-defined group, by id, to its ancestor UdGroup object. of builds it from a
 * ManagedObject by resolving the ancestor id through a map of already built groups.
 * UdGroup.setUdHierarchy later overwrites groupId with the owning group's id.
 */
package com.brabetor.model.segmentation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.segmentation.UdHierarchyType;

import java.io.Serializable;
import java.util.Map;

public class UdHierarchy implements Serializable {

    public UdHierarchy() {

    }

    public UdHierarchy(UdGroup ancestor) {
        this.ancestorUdGroup = ancestor;
    }

    public static UdHierarchy of(ManagedObject mo, Map<Integer, UdGroup> udGroupById) {
        UdHierarchy udHierarchy = new UdHierarchy();
        udHierarchy.groupId = (Integer) mo.get((Field) UdHierarchyType.GROUP_ID);
        // The raw ancestor id is used as the map key, so an id missing from the map leaves the
        // ancestor null.
        udHierarchy.ancestorUdGroup = udGroupById.get(mo.get((Field) UdHierarchyType.ANCESTOR_ID));
        return udHierarchy;
    }

    private Integer groupId;
    private UdGroup ancestorUdGroup;

    public UdGroup getAncestor() {
        return ancestorUdGroup;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setAncestor(UdGroup group) {
        this.ancestorUdGroup = group;
    }

    public void setGroupId(Integer id) {
        this.groupId = id;
    }
}
