package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TLanguageType;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Serializable language record (T_LANGUAGE). Its id is the ISO code of the language, so unlike the
 * other typologies it is a String; identity rests on that id alone.
 */
@SuppressWarnings("serial")
public class TLanguage implements Serializable {

    /**
     * Entry that stands for "no language" in the lists, with "-" as code and name.
     */
    public static final TLanguage NULL_TLANGUAGE = new TLanguage(null, "-", "-");

    private String id;

    private String extCode;

    private String extName;

    public TLanguage() {
        // do nothing
    }

    public TLanguage(final String id, final String extCode, final String extName) {
        this.id = id;
        this.extCode = extCode;
        this.extName = extName;
    }

    public static TLanguage of(final ManagedObject mo) {
        final var dto = new TLanguage();
        dto.id = mo.get(TLanguageType.ID_ISO_CODE);
        dto.extCode = mo.get(TLanguageType.EXT_CODE);
        dto.extName = mo.get(TLanguageType.EXT_NAME);
        return dto;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getExtCode() {
        return extCode;
    }

    public void setExtCode(final String extCode) {
        this.extCode = extCode;
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(final String extName) {
        this.extName = extName;
    }

    @Override
    public String toString() {
        return extName;
    }

    @Override
    public boolean equals(final Object other) {
        if (other instanceof final TLanguage castOther) {
            return new EqualsBuilder().append(getId(), castOther.getId()).isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(getId()).toHashCode();
    }
}
