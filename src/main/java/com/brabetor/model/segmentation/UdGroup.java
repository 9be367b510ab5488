/*
 * Represents a user-defined group with an external code, an external name and an owning segment
 * id. It can be linked to a hierarchy entry that names its ancestor group. setUdHierarchy stamps
 * this group's id onto the hierarchy it receives. compareTo sorts by code, then name, then id, and
 * hasError is a flag set only from outside.
 */
package com.brabetor.model.segmentation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.model.commons.AbstractTypologyLg;

import org.apache.commons.lang.builder.CompareToBuilder;

public class UdGroup extends AbstractTypologyLg {

    /**
     * Reads only id, code, name and segment; the hierarchy stays null and hasError stays false
     * until set.
     */
    public static UdGroup of(ManagedObject mo) {
        UdGroup dto = new UdGroup();
        dto.id = (Integer) mo.get((Field) UdGroupType.ID);
        dto.extCode = (String) mo.get((Field) UdGroupType.EXT_CODE);
        dto.extName = (String) mo.get((Field) UdGroupType.EXT_NAME);
        dto.udSegment = (Integer) mo.get((Field) UdGroupType.UD_SEGMENT_ID);
        return dto;
    }

    private Integer udSegment;

    private UdHierarchy udHierarchy;

    private boolean hasError = false;


    public Integer getUdSegment() {
        return udSegment;
    }

    public void setUdSegment(Integer s) {
        udSegment = s;
    }


    public UdHierarchy getUdHierarchy() {
        return udHierarchy;
    }

    /**
     * Overwrites the hierarchy's groupId with this group's current id, so the id must be set
     * before this call. Passing null clears the link and leaves any earlier hierarchy untouched.
     */
    public void setUdHierarchy(UdHierarchy hierarchy) {
        this.udHierarchy = hierarchy;
        if (udHierarchy != null) {
            udHierarchy.setGroupId(getId());
        }
    }

    public boolean hasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    /**
     * Compares code, then name, then id, with a null field ordering before a non-null one. When all
     * three match (or are null on both sides), the result is 0.
     */
    @Override
    public int compareTo(Object o) {
        UdGroup other = (UdGroup) o;
        CompareToBuilder compareToBuilder = new CompareToBuilder();
        // For example, codes "A" and "B" give a negative result without looking at names. Equal
        // codes fall through to the name, then to the id.
        if ((this.extCode != null) || (other.extCode != null)) {
            compareToBuilder.append(this.extCode, other.extCode);
        }
        if ((this.extName != null) || (other.extName != null)) {
            compareToBuilder.append(this.extName, other.extName);
        }
        if ((this.id != null) || (other.id != null)) {
            compareToBuilder.append(this.id, other.id);
        }
        return compareToBuilder.toComparison();
    }
}
