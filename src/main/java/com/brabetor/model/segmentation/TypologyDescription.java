/*
 * Describes one typology: the tables and columns holding its values, its names in several
 * languages, and how to read its value from a Segmentable. Instances are built by of from a
 * ManagedObject and a map of translations keyed by description id. Equality and hashing use only
 * typologyDescrId. toString computes the display name once and compareTo reuses it. Value reads go
 * through TypologyDescriptionAccessors, which picks the accessor by typologyDescrId.
 */
package com.brabetor.model.segmentation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TypologyDescription implements Serializable, Comparable {

    /**
     * Each column is read with an unchecked cast, so a field holding another type throws
     * ClassCastException here. Translations are then looked up by the id just read, and an id
     * absent from the map leaves lg null.
     */
    public static TypologyDescription of(ManagedObject mo, Map<Integer, Set<TypologyDescriptionLg>> lgByDescriptionId) {
        TypologyDescription dto = new TypologyDescription();
        dto.typologyDescrId = (Integer) mo.get((Field) TypologyDescriptionType.TYPOLOGY_DESCR_ID);
        dto.javaColumnName = (String) mo.get((Field) TypologyDescriptionType.ATTR_INSTRUMENT_COLUMN_NAME);
        dto.typologyTableName = (String) mo.get((Field) TypologyDescriptionType.TYPOLOGY_TABLE_NAME);
        dto.typologyIdColumnName = (String) mo.get((Field) TypologyDescriptionType.TYPOLOGY_ID_COLUMN_NAME);
        dto.typologyDescrColumnName = (String) mo.get((Field) TypologyDescriptionType.TYPOLOGY_DESCR_COLUMN_NAME);
        dto.typologyLangColumnName = (String) mo.get((Field) TypologyDescriptionType.TYPOLOGY_LANG_COLUMN_NAME);
        dto.instrumentColumnName = (String) mo.get((Field) TypologyDescriptionType.INSTRUMENT_COLUMN_NAME);
        dto.portfolioColumnName = (String) mo.get((Field) TypologyDescriptionType.PORTFOLIO_COLUMN_NAME);
        dto.typologyType = (Integer) mo.get((Field) TypologyDescriptionType.TYPOLOGY_TYPE);
        dto.typogenTypeId = (Integer) mo.get((Field) TypologyDescriptionType.TYPOGEN_TYPE_ID);
        dto.setLg(lgByDescriptionId.get(dto.typologyDescrId));
        return dto;
    }

    private Integer typologyDescrId;
    private String javaColumnName;
    private String typologyTableName;
    private String typologyIdColumnName;
    private Set<TypologyDescriptionLg> lg; // may be null and may contain null elements
    private String typologyDescrColumnName;
    private String typologyLangColumnName;
    private String instrumentColumnName;
    private String portfolioColumnName;
    private Integer typologyType;
    private Integer typogenTypeId;
    /**
     * Display name cached by the first toString call; no setter resets it, so later changes to the
     * id, typogen type or lg do not alter it.
     */
    private String name;

    public Integer getTypologyDescrId() {
        return typologyDescrId;
    }

    public void setTypologyDescrId(Integer id) {
        this.typologyDescrId = id;
    }

    public String getJavaColumnName() {
        return javaColumnName;
    }

    public void setJavaColumnName(String value) {
        this.javaColumnName = value;
    }

    public String getTypologyIdColumnName() {
        return typologyIdColumnName;
    }

    public void setTypologyIdColumnName(String value) {
        this.typologyIdColumnName = value;
    }

    public String getTypologyTableName() {
        return typologyTableName;
    }

    public void setTypologyTableName(String value) {
        this.typologyTableName = value;
    }

    public Set<TypologyDescriptionLg> getLg() {
        return lg;
    }

    public void setLg(Set<TypologyDescriptionLg> lg) {
        this.lg = lg;
    }

    public String getTypologyDescrColumnName() {
        return typologyDescrColumnName;
    }

    public String getTypologyLangColumnName() {
        return typologyLangColumnName;
    }

    public String getPortfolioColumnName() {
        return portfolioColumnName;
    }

    public void setPortfolioColumnName(String portfolioColumnName) {
        this.portfolioColumnName = portfolioColumnName;
    }

    public String getInstrumentColumnName() {
        return instrumentColumnName;
    }

    public void setInstrumentColumnName(String instrumentColumnName) {
        this.instrumentColumnName = instrumentColumnName;
    }

    public Integer getTypologyType() {
        return typologyType;
    }

    public void setTypologyType(Integer typologyType) {
        this.typologyType = typologyType;
    }

    public Integer getTypogenTypeId() {
        return typogenTypeId;
    }

    public void setTypogenTypeId(Integer typogenTypeId) {
        this.typogenTypeId = typogenTypeId;
    }

    @Override
    public String toString() {
        if (name != null) {
            return name;
        }
        // Fallback label, for example "25 - 7" for id 25 and typogen type 7, or "25 - " when the
        // typogen type is null.
        name = typologyDescrId + " - " + (typogenTypeId == null ? "" : typogenTypeId.toString());
        if (lg != null) {
            String lang = Locale.getDefault().getLanguage();
            // The loop does not stop at the first hit, so when more than one element matches the
            // default locale's language, the last one in the set's iteration order wins.
            for (TypologyDescriptionLg typoLg : lg) {
                if ((typoLg != null) && typoLg.getPk().getLanguageIsoCode().equals(lang)) {
                    // A matching translation with a null name makes toString return null, and
                    // since name stays null the next call recomputes it.
                    name = typoLg.getName();
                }

            }
        }
        return name;
    }

    @Override
    public int compareTo(Object o) {
        // Orders by display name; when this object's name is null the result is 1, which sorts it
        // after the other.
        return this.toString() != null ? this.toString().compareTo(o.toString()) : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null || getClass() != o.getClass())) {
            return false;
        }

        TypologyDescription that = (TypologyDescription) o;

        // Two descriptions with the same id are equal even if their columns or translations
        // differ, and two with null ids are equal as well.
        return typologyDescrId != null ? typologyDescrId.equals(that.typologyDescrId) : that.typologyDescrId == null;
    }

    @Override
    public int hashCode() {
        return typologyDescrId != null ? typologyDescrId.hashCode() : 0;
    }

    /**
     * Replaces lg with a HashSet copy before default serialization, so the stream holds a HashSet
     * whatever Set implementation was passed to setLg. The copy stays on this object afterwards.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        if (lg != null) {
            lg = new HashSet<TypologyDescriptionLg>(lg);
        }
        out.defaultWriteObject();
    }

    /**
     * Registered ids return the matching Segmentable getter's value, which may itself be null.
     * Unknown ids and the shared ids use SegmentableValue.NULL and so give null.
     */
    public Object getValue(Segmentable segmentable) {
        TypologyDescriptionAccessors.Info info = TypologyDescriptionAccessors.getInfo(typologyDescrId, typogenTypeId);
        return info.getSegmentableValue().get(segmentable);
    }

    /**
     * Gives the getter name registered for this id, for example "getMarketId" for 8 or "shared1"
     * for the first shared id, or an empty string for an unregistered id.
     */
    public String getInstrumentMethodName() {
        TypologyDescriptionAccessors.Info info = TypologyDescriptionAccessors.getInfo(typologyDescrId, typogenTypeId);
        return info.getInstrumentMethodName();
    }

    /**
     * Extracts a value from a Segmentable object.
     */
    public interface SegmentableValue {
        /**
         * Ignores its argument; used for the shared typologies and for unregistered ids.
         */
        SegmentableValue NULL = segmentable -> null;

        Object get(Segmentable segmentable);
    }

}
