/*
 * Composite key of an id and a language ISO code for per-language rows. Equality, hashing and
 * ordering are built from both parts through the commons-lang builders, and subclasses supply
 * getId.
 */
package com.brabetor.model.commons;

import java.io.Serializable;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public abstract class AbstractLgPK implements Serializable, Comparable {

    protected Integer id;

    protected String languageIsoCode;

    /**
     * @return Returns the id.
     */
    public abstract Integer getId();

    /**
     * @param id
     *            The id to set.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return Returns the languageIsoCode.
     */
    public String getLanguageIsoCode() {
        return languageIsoCode;
    }

    /**
     * @param languageIsoCode
     *            The languageIsoCode to set.
     */
    public void setLanguageIsoCode(String languageIsoCode) {
        this.languageIsoCode = languageIsoCode;
    }

    public boolean equals(Object obj) {
        // Accepts any AbstractLgPK subclass, so keys of different concrete types with the same id
        // and language are equal; the builder treats two nulls as equal.
        if (obj instanceof AbstractLgPK) {
            AbstractLgPK pk = (AbstractLgPK) obj;
            return new EqualsBuilder().append(id, pk.getId()).append(languageIsoCode, pk.getLanguageIsoCode()).isEquals();
        }
        return false;
    }

    public int hashCode() {
        return new HashCodeBuilder().append(id).append(languageIsoCode).toHashCode();
    }

    public int compareTo(Object o) {
        AbstractLgPK other = (AbstractLgPK) o;
        // Orders by id, then by language code only when the ids tie, e.g. (1,"fr") sorts before
        // (2,"en").
        return new CompareToBuilder().append(getId(), other.getId()).append(getLanguageIsoCode(), other.getLanguageIsoCode())
                .toComparison();
    }

}
