/*
 * Attaches English and French names and descriptions, plus a SQL XML section, to metamodel fields
 * and object types as additional data stored under private keys. On first use, the register
 * methods create one map per key per target, keyed by the language code "en" or "fr". Later calls
 * add to that same map, and the getters read it back. A getter returns null when nothing was
 * registered for the target, or when the map lacks the requested language. Values that
 * StringUtils.isEmptyString reports as empty are not stored, so any earlier value for that
 * language stays in place.
 */
package com.brabetor.core.metamodel.metadescription;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.sql.xml.Section;
import com.brabetor.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public final class ExtendedDescription {
    public static final int DEFAULT_EXTENDED_CHARAC_ID = -1;

    public static final KeyInfo<Integer> EXT_COL_ID = TypeKeyInfoGenerator.createKey();

    /**
     * The name and description keys each map a language code to text, so one key holds both
     * languages for a target.
     */
    private static final KeyInfo<Map<String, String>> EXTENDED_NAME_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<Map<String, String>> EXTENDED_DESC_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<Section> EXTENDED_SECTION_KEY = TypeKeyInfoGenerator.createKey();

    public static void registerSection(Field field, Section section) {
        // A section with an empty code is not attached, so a section registered earlier on the
        // field stays.
        if (StringUtils.isEmptyString(section.getCodeSection())) {
            return;
        }
        field.registerAdditionalData(EXTENDED_SECTION_KEY, section);
    }

    public static Section getSection(Field field) {
        return EXTENDED_SECTION_KEY.getAdditionalData(field);
    }

    /**
     * Stores each language separately in the one name map. For example, registerName(type,
     * "Portfolio", "Portefeuille") leaves that map with two entries, "en" and "fr".
     */
    public static void registerName(ObjectType objectType, String en, String fr) {
        register(objectType, "en", en, EXTENDED_NAME_KEY);
        register(objectType, "fr", fr, EXTENDED_NAME_KEY);
    }

    public static void registerName(Field field, String en, String fr) {
        register(field, "en", en, EXTENDED_NAME_KEY);
        register(field, "fr", fr, EXTENDED_NAME_KEY);
    }

    public static void registerDescription(ObjectType objectType, String en, String fr) {
        register(objectType, "en", en, EXTENDED_DESC_KEY);
        register(objectType, "fr", fr, EXTENDED_DESC_KEY);
    }

    /**
     * Reads the map through the key for fields. If none exists, it creates and registers a new map
     * so the call for the other language adds to the same instance. A second call for the same
     * language overwrites the earlier text.
     */
    private static void register(Field field, String lgIsoCode, String name, KeyInfo<Map<String, String>> keyInfo) {
        if (StringUtils.isEmptyString(name)) {
            return;
        }
        Map<String, String> nameByLgcode = keyInfo.getAdditionalData(field);
        if (nameByLgcode == null) {
            nameByLgcode = new HashMap<>();
            field.registerAdditionalData(keyInfo, nameByLgcode);
        }
        nameByLgcode.put(lgIsoCode, name);
    }

    /**
     * Object-type counterpart of the Field overload. The raw KeyInfo makes getAdditionalData
     * return a plain object, hence the unchecked cast to the map type.
     */
    private static void register(ObjectType objectType, String lgIsoCode, String name, KeyInfo keyInfo) {
        if (StringUtils.isEmptyString(name)) {
            return;
        }

        Map<String, String> nameByLgcode = (Map<String, String>) objectType.getAdditionalData(keyInfo);
        if (nameByLgcode == null) {
            nameByLgcode = new HashMap<>();
            objectType.registerAdditionalData(keyInfo, nameByLgcode);
        }
        nameByLgcode.put(lgIsoCode, name);
    }

    /**
     * Returns null both when no name map was ever registered on the type and when the map has no
     * entry for lgIsoCode.
     */
    public static String getName(ObjectType objectType, String lgIsoCode) {
        Map<String, String> nameByLgcode = objectType.getAdditionalData(EXTENDED_NAME_KEY);
        if (nameByLgcode == null) {
            return null;
        }
        return nameByLgcode.get(lgIsoCode);
    }

    /**
     * Reads the description map, which only object types can receive, since no description
     * registration exists for fields.
     */
    public static String getDescription(ObjectType objectType, String lgIsoCode) {
        Map<String, String> nameByLgcode = objectType.getAdditionalData(EXTENDED_DESC_KEY);
        if (nameByLgcode == null) {
            return null;
        }
        return nameByLgcode.get(lgIsoCode);
    }

    /**
     * Field lookup reads through the key rather than the target, with the same null results as the
     * object-type version.
     */
    public static String getName(Field field, String lgIsoCode) {
        Map<String, String> nameByLgcode = EXTENDED_NAME_KEY.getAdditionalData(field);
        if (nameByLgcode == null) {
            return null;
        }
        return nameByLgcode.get(lgIsoCode);
    }
}
