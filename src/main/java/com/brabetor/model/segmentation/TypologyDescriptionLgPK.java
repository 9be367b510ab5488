/*
 * Identifies a typology description translation by its id and language code.
 */
package com.brabetor.model.segmentation;

import com.brabetor.model.commons.AbstractLgPK;

import org.apache.commons.lang.builder.EqualsBuilder;

public class TypologyDescriptionLgPK extends AbstractLgPK {

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TypologyDescriptionLgPK) {
            TypologyDescriptionLgPK pk = (TypologyDescriptionLgPK) obj;
            // Both parts must match. EqualsBuilder treats two nulls as equal, so keys that are
            // null in the same parts compare equal.
            return new EqualsBuilder().append(id, pk.getId()).append(languageIsoCode, pk.getLanguageIsoCode()).isEquals();
        }

        return false;
    }

}
