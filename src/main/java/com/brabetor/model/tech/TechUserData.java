/*
 * Wraps a three-part key of user id, data type id and data id read from a ManagedObject row, and
 * has no other state. Equality, hashing and toString all defer to that key, so two instances match
 * exactly when all their TechUserDataPK fields match.
 */
package com.brabetor.model.tech;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUserDataType;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@SuppressWarnings("serial")
public class TechUserData implements Serializable {

    private TechUserDataPK pk;

    public static TechUserData of(final ManagedObject mo) {

        final var pk = new TechUserDataPK();
        pk.setTechUser(mo.get(TechUserDataType.TECH_USER_ID));
        pk.setDataTypeId(mo.get(TechUserDataType.DATA_TYPE_ID));
        pk.setDataId(mo.get(TechUserDataType.DATA_ID));

        final var dto = new TechUserData();
        dto.pk = pk;
        return dto;
    }

    @Override
    public boolean equals(final Object obj) {
        // A null argument fails the pattern match and returns false.
        if (!(obj instanceof final TechUserData rhs)) {
            return false;
        }
        // When both keys are null, EqualsBuilder treats them as equal.
        return new EqualsBuilder().append(pk, rhs.getPk()).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(pk).toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append(pk).toString();
    }

    public TechUserDataPK getPk() {
        return pk;
    }

    public void setPk(final TechUserDataPK pk) {
        this.pk = pk;
    }

}
