/*
 * A composite key of user, data id and data type id, all nullable Integers compared by value.
 */
package com.brabetor.model.tech;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang.builder.HashCodeBuilder;

@SuppressWarnings("serial")
public class TechUserDataPK implements Serializable {

    private Integer techUser;
    private Integer dataId;
    private Integer dataTypeId;

    public TechUserDataPK() {
        // do nothing
    }

    /**
     * The argument order is user, dataId, dataTypeId, and swapping the last two builds a different
     * key.
     */
    public TechUserDataPK(final Integer user, final Integer dataId,
            final Integer dataTypeId) {
        super();
        techUser = user;
        this.dataId = dataId;
        this.dataTypeId = dataTypeId;
    }

    public Integer getDataId() {
        return dataId;
    }

    public void setDataId(final Integer dataId) {
        this.dataId = dataId;
    }

    public Integer getDataTypeId() {
        return dataTypeId;
    }

    public void setDataTypeId(final Integer dataTypeId) {
        this.dataTypeId = dataTypeId;
    }

    public Integer getTechUser() {
        return techUser;
    }

    public void setTechUser(final Integer user) {
        techUser = user;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof TechUserDataPK) {
            // The cast makes the call below bind to the typed overload instead of recursing into
            // this method.
            final var pk = (TechUserDataPK) obj;
            return this.equals(pk);
        }
        return false;
    }

    /**
     * Compares each of this key's fields with the other key's, treating two null fields as equal
     * and a null field on only one side as unequal.
     */
    public boolean equals(final TechUserDataPK pk) {
        return Objects.equals(techUser, pk.getTechUser()) && Objects.equals(dataId, pk.getDataId())
                && Objects.equals(dataTypeId, pk.getDataTypeId());
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, in a fixed order, so equal keys
        // always hash alike, while (user 1, dataId 2, dataTypeId 3) and (1, 3, 2) usually hash
        // differently.
        return new HashCodeBuilder().append(techUser).append(dataId).append(dataTypeId).toHashCode();
    }

}
