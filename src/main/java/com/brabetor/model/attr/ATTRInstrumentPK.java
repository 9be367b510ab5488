/*
 * Composite key of an instrument version: the pair of id and release number, with equals, hashCode
 * and toString all built from those two values.
 */
package com.brabetor.model.attr;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ATTRInstrumentPK implements Serializable {

    private Integer id;
    private Integer releaseNumber;

    public Integer getId() {
        return this.id;
    }

    public Integer getReleaseNumber() {
        return this.releaseNumber;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setReleaseNumber(Integer releaseNumber) {
        this.releaseNumber = releaseNumber;
    }

    @Override
    public boolean equals(Object obj) {
        // Both parts must match; this key's id and releaseNumber are dereferenced, so they need
        // values before comparing.
        if (obj instanceof ATTRInstrumentPK) {
            return this.id.equals(((ATTRInstrumentPK) obj).getId())
                    && this.releaseNumber.equals(((ATTRInstrumentPK) obj)
                            .getReleaseNumber());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Commons-lang builder over id then releaseNumber, consistent with equals.
        return new HashCodeBuilder().append(id).append(releaseNumber)
                .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append(id).append(releaseNumber)
                .toString();
    }
}
