/*
 * Describes a field selected in a graphical format as an object type keyed on ID, with a required
 * link to its format, optional formatter settings, ordering, filtering, grouping and formula data.
 * The static block registers display text: a selected field shows as its field name and section
 * name, and its section unique name shows as the section's own text. To find the section,
 * getSectionMo follows FORMAT_ID to the format, reads the format's universe unique name, finds
 * that universe, and then matches a section on both unique name and universe id within the given
 * ReadOnlyMoSet. The predicates at the end classify a row as a formula or an aggregated formula.
 */
package com.brabetor.interfaces.dataextract.model.format;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.MoLinkUtils.findTargetMo;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.universes.DEFieldType;
import com.brabetor.interfaces.dataextract.model.universes.DESectionType;
import com.brabetor.interfaces.dataextract.model.universes.DEUniverseType;

/**
 * Field selected in a graphical format
 */
public class DEGfxFormatSelectedFieldType {

    /**
     * The two non-null results of getFormulaMode; isAggregatedFormula compares the transient
     * EDITABLE_FORMULA_MODE against the aggregation value.
     */
    public static final String CUSTOM_USER_FORMULA = "CUSTOM_USER_FORMULA";
    public static final String AGGREGATION_USER_FORMULA = "AGGREGATION_USER_FORMULA";

    /**
     * Every field below is created through init on this builder, and Java runs static initializers
     * in textual order, so the builder must stay declared above all fields.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DEGfxFormatSelectedField").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = init(builder, "id", "FIELD_ID").setNullAllowed(false).asInteger();
    /** full unique name of the field */
    public static final StringField FIELD_UNIQUE_NAME = init(builder, "fieldUniqueName", "FIELD_UNIQUE_NAME").setNullAllowed(false).asString(512);
    /**
     * getSectionMo follows this link to the format so it can read the format's universe unique
     * name.
     */
    public static final LinkField FORMAT_ID = init(builder, "formatId", "FORMAT_ID").setNullAllowed(false).asLink(DEGfxFormatType.INSTANCE);
    public static final IntegerField ORDER = init(builder, "order", "ORDER").setNullAllowed(false).asInteger();
    public static final BooleanField IS_HIDDEN = init(builder, "isHidden", "IS_HIDDEN").setNullAllowed(false).setDefaultValue(false).asBoolean();

    public static final StringField COLUMN_NAME = init(builder, "columnName", "COLUMN_NAME").setNullAllowed(true).asString(80);
    public static final StringField VARIABLE_NAME = init(builder, "variableName", "VARIABLE_NAME").setNullAllowed(true).asString(80);

    public static final IntegerField ORDER_BY_INDEX = init(builder, "orderByIndex", "ORDER_BY_INDEX").setNullAllowed(false).asInteger();
    public static final BooleanField ORDER_BY_ASC = init(builder, "orderByAsc", "ORDER_BY_ASC").setNullAllowed(false).setDefaultValue(false).asBoolean();
    public static final StringField FILTER = init(builder, "filter", "FILTER").setNullAllowed(true).asString(512);

    /** unique name of the section the field belongs to */
    public static final StringField SECTION_UNIQUE_NAME = init(builder, "sectionUniqueName", "SECTION_UNIQUE_NAME").setNullAllowed(true).asString(512);


    public static final BooleanField IS_SYSTEM_FORMULA = init(builder, "isSystemFormula", "IS_SYSTEM_FORMULA").setNullAllowed(false).setDefaultValue(false).asBoolean();
    public static final BooleanField IS_USER_FORMULA = init(builder, "isUserFormula", "IS_USER_FORMULA").setNullAllowed(false).setDefaultValue(false).asBoolean();
    public static final BooleanField IS_GROUP_BY = init(builder, "isGroupBy", "IS_GROUP_BY").setNullAllowed(false).setDefaultValue(false).asBoolean();
    public static final StringField USER_FORMULA = init(builder, "userFormula", "USER_FORMULA").setNullAllowed(true).asString(1024);
    /**
     * The field's data type is stored as a DataType blob and may not be null.
     */
    public static final BlobField<DataType> TYPE_ID = init(builder, "typeId", "TYPE_ID").setNullAllowed(false).asBlob(DataType.class);
    /**
     * Optional link to formatter settings; the settings type's own stringifier searches selected
     * fields by this link to choose its audit label.
     */
    public static final LinkField SETTING_ID = init(builder, "settingId", "SETTING_ID").setNullAllowed(true).asLink(DEGfxFormatterSettingsType.INSTANCE);
    /**
     * Together with IS_USER_FORMULA this decides the formula mode: getFormulaMode returns the
     * aggregation mode only when a group-by function is present.
     */
    public static final LinkField GROUP_BY_FUNCTION = init(builder, "groupByFunction", "GROUP_BY_FUNCTION").setNullAllowed(true).asLink(DEGfxAggregationModeType.INSTANCE);
    public static final BooleanField IS_DISTINCT = init(builder, "isDistinct", "IS_DISTINCT").setNullAllowed(false).setDefaultValue(false).asBoolean();


    public static final StringField AGGREGATED_FIELD_VARIABLE_NAME = init(builder, "aggregatedFieldVariableName", "AGGREGATED_FIELD_VARIABLE_NAME").setNullAllowed(true).asString(80);

    /** transient */
    public static final StringField EDITABLE_HEADER_NAME = init(builder, "headerEdition").setNullAllowed(true).asString(80);
    /**
     * No column name or length is given; holds one of the two mode constants or null, and is the
     * only value isAggregatedFormula reads.
     */
    public static final StringField EDITABLE_FORMULA_MODE = init(builder, "formulaMode").setNullAllowed(true).asString();

    /**
     * Non-user formulas always give null, whatever groupByFunction is. For example, (true, 3)
     * gives AGGREGATION_USER_FORMULA, (true, null) gives CUSTOM_USER_FORMULA, and (false, 3) gives
     * null.
     */
    public static String getFormulaMode(boolean userFormula, Integer groupByFunction) {
        if (userFormula && groupByFunction != null) {
            return AGGREGATION_USER_FORMULA;
        } else if (userFormula) {
            return CUSTOM_USER_FORMULA;
        } else {
            return null;
        }

    }

    static {
        // ID is the sole key of this type.
        builder.addKey(ID);

        // Any failed step of the section lookup (no format, no universe, no matching section)
        // yields the placeholder text instead of a section name.
        FieldStringifiers.registerStringifier(SECTION_UNIQUE_NAME, (gfxFormatSelectedFieldMo, moSet) -> {

            ManagedObject sectionMo = getSectionMo(gfxFormatSelectedFieldMo, moSet);
            if (sectionMo == null) {
                return "???????";
            }

            return getSectionName(sectionMo, moSet);
        });

        // The same stringifier class serves the header's display text (false) and its tooltip
        // (true).
        FieldStringifiers.registerStringifier(EDITABLE_HEADER_NAME, new ColumnNameStringifier(false));
        FieldStringifiers.registerTooltipStringifier(EDITABLE_HEADER_NAME, new ColumnNameStringifier(true));

        TypeStringifiers.setCodeField(builder, FIELD_UNIQUE_NAME);
        // Produces localized "Field '<field>' of '<section>'". If the section cannot be resolved
        // the whole text is empty, even when the field itself would resolve; an unresolved field
        // alone leaves empty quotes.
        TypeStringifiers.setNamingField(builder, FIELD_UNIQUE_NAME, (mo, moSet) -> {
            ManagedObject sectionMo = getSectionMo(mo, moSet);
            if (sectionMo == null) {
                return "";
            }
            return ATRResource.getString("Field") + " '" + getFieldName(mo, moSet) + "' " + ATRResource.getString("of") + " '" + getSectionName(sectionMo, moSet) + "'";
        });
    }

    /**
     * Returns null for a null MO, an unresolved format or an unresolved universe. Otherwise it
     * returns the first section whose unique name and universe id both match, so sections with the
     * same name in other universes are excluded, or null if none matches.
     */
    public static ManagedObject getSectionMo(ManagedObject gfxFormatSelectedFieldMo, ReadOnlyMoSet moSet) {
        if (gfxFormatSelectedFieldMo == null) {
            return null;
        }
        String sectionUniqueName = gfxFormatSelectedFieldMo.get(SECTION_UNIQUE_NAME);
        ManagedObject gfxFormatMo = findTargetMo(gfxFormatSelectedFieldMo, DEGfxFormatSelectedFieldType.FORMAT_ID, moSet);
        if (gfxFormatMo == null) {
            return null;
        }
        String universeUniqueName = gfxFormatMo.get(DEGfxFormatType.UNIVERSE_UNIQUE_NAME);

        // The universe is matched on unique name only, and the first hit is used.
        ManagedObject universeMo = moSet.find(DEUniverseType.INSTANCE, DEUniverseType.UNIQUE_NAME, universeUniqueName).getFirstOrNull();
        if (universeMo == null) {
            return null;
        }


        // The universe's ID is read here so the section filter can be limited to that universe.
        return moSet.getAll(DESectionType.INSTANCE, new AndFilter(
                new MoFieldFilter(DESectionType.UNIQUE_NAME, sectionUniqueName),
                new MoFieldFilter(DESectionType.UNIVERSE_ID, universeMo.get(DEUniverseType.ID))
        )).getFirstOrNull();
    }

    /**
     * A null section gives the "???" placeholder; otherwise the text comes from whatever
     * stringifier is registered for DESectionType.
     */
    public static String getSectionName(ManagedObject sectionMo, ReadOnlyMoSet moSet) {
        if (sectionMo == null) {
            return "???";
        }
        MoStringifier sectionStringifier = TypeStringifiers.getStringifier(DESectionType.INSTANCE);
        return sectionStringifier.toString(sectionMo, moSet);
    }

    /**
     * Looks up the DEField by unique name across the whole MO set, not limited to the format's
     * universe, and returns an empty string when no field matches.
     */
    public static String getFieldName(ManagedObject gfxFormatSelectedFieldMo, ReadOnlyMoSet moSet) {

        ManagedObject fieldMo = moSet.find(DEFieldType.INSTANCE, DEFieldType.UNIQUE_NAME,
                gfxFormatSelectedFieldMo.get(FIELD_UNIQUE_NAME)).getFirstOrNull();
        MoStringifier stringifier = TypeStringifiers.getStringifier(DEFieldType.INSTANCE);
        if (fieldMo == null) {
            return "";
        }
        return stringifier.toString(fieldMo, moSet);
    }

    /**
     * The constant is placed first in equals, so a null formula mode yields false instead of
     * throwing; a null MO also yields false.
     */
    public static boolean isAggregatedFormula(ManagedObject mo) {
        if (mo == null) {
            return false;
        }
        return AGGREGATION_USER_FORMULA.equals(mo.get(EDITABLE_FORMULA_MODE));
    }

    /**
     * True when either the user flag or the system flag is set; both flags are non-null with a
     * default of false.
     */
    public static boolean isFormula(ManagedObject mo) {
        if (mo == null) {
            return false;
        }
        return mo.get(IS_USER_FORMULA) || mo.get(IS_SYSTEM_FORMULA);
    }

}
