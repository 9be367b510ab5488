/*
 * Keys a group translation by its linked UdGroup and language code; getId reads the id from the
 * linked group.
 */
package com.brabetor.model.segmentation;

import com.brabetor.model.commons.AbstractLgPK;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class UdGroupLgPK extends AbstractLgPK {
    private UdGroup udGroup;

    public UdGroup getUdGroup() {
        return udGroup;
    }

    public void setUdGroup(UdGroup g) {
        udGroup = g;
    }

    @Override
    public Integer getId() {
        // Null while no group is linked.
        return (udGroup != null) ? udGroup.getId() : null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UdGroupLgPK) {
            UdGroupLgPK pk = (UdGroupLgPK) obj;
            return new EqualsBuilder().append(udGroup, pk.getUdGroup()).append(languageIsoCode, pk.getLanguageIsoCode()).isEquals();
        }

        return false;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(udGroup).append(languageIsoCode).toHashCode();
    }
}
