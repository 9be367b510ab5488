/*
 * Holds one translated name of a typology description, keyed by description id and language ISO
 * code. TypologyDescription.toString picks the entry whose code matches the default locale's
 * language.
 */
package com.brabetor.model.segmentation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionLgType;
import com.brabetor.model.commons.AbstractLg;

public class TypologyDescriptionLg extends AbstractLg {

    /**
     * Builds the key from the description id and language code fields of the ManagedObject, then
     * sets the translated name.
     */
    public static TypologyDescriptionLg of(ManagedObject mo) {
        TypologyDescriptionLgPK pk = new TypologyDescriptionLgPK();
        pk.setId((Integer) mo.get((Field) TypologyDescriptionLgType.TYPOLOGY_DESCRIPTION_ID));
        pk.setLanguageIsoCode((String) mo.get((Field) TypologyDescriptionLgType.LANGUAGE_ISO_CODE));

        TypologyDescriptionLg dto = new TypologyDescriptionLg();
        dto.setPk(pk);
        dto.setName((String) mo.get((Field) TypologyDescriptionLgType.NAME));
        return dto;
    }


    public TypologyDescriptionLgPK getPk() {
        return (TypologyDescriptionLgPK) lgPk;
    }

    public void setPk(TypologyDescriptionLgPK pk) {
        this.lgPk = pk;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TypologyDescriptionLg) {
            TypologyDescriptionLg lg = (TypologyDescriptionLg) obj;
            // Only the key is compared, so two translations with the same id and language but
            // different names are equal.
            return lgPk.equals(lg.getPk());
        }

        return false;
    }

}
