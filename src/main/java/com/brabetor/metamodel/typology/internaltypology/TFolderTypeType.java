/*
 * Defines the folder-type typology: one builder named "TFolderType" supplies the object type and
 * its ID and EXT_CODE fields, and a static block then builds thirteen MoTInternalTypology rows
 * against that same builder. Each row pairs one of the public int ids with an external code
 * string. The row objects are not kept in fields, so callers use the int constants or the shared
 * INSTANCE type.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFolderTypeType {

    /**
     * Declared first because Java runs static initializers in textual order: INSTANCE, ID and
     * EXT_CODE read from this builder, and the static block passes it to every row.
     */
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFolderType", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * Ids run from 0 to 12 without gaps. A new folder type needs an unused number here and a
     * matching row in the static block.
     */
    public static final int UDP = 0;
    public static final int EFFECT_OVERRIDE = 1;
    public static final int DATA_EXTRACT = 2;
    public static final int INSTRUMENT_DATA_CHECKS = 3;
    public static final int AA_COMPONENT = 4;
    public static final int AA_TEMPLATE = 5;
    public static final int DATA_IMPORT = 6;
    public static final int INSTR_DATA_CHECK_RULE = 7;
    public static final int INSTRUMENT_CLASSIFICATION = 8;
    public static final int GROUP_CLASSIFICATION = 9;
    public static final int FILTERING_AXIS_CLASSIFICATION = 10;
    public static final int PORTFOLIO_CLASSIFICATION = 11;
    public static final int SHARE_CLASSIFICATION = 12;

    static {
        // Each row ties one id constant to its external code. The codes mix all-lowercase and
        // camelCase spellings, and some differ from the constant name (AA_COMPONENT is
        // "assetallocationcomponent"), so copy the exact string from here when comparing codes.
        new MoTInternalTypology(builder, UDP, "udp");
        new MoTInternalTypology(builder, EFFECT_OVERRIDE, "effectoverride");
        new MoTInternalTypology(builder, DATA_EXTRACT, "dataextract");
        new MoTInternalTypology(builder, INSTRUMENT_DATA_CHECKS, "instrumentdatachecks");
        new MoTInternalTypology(builder, AA_COMPONENT, "assetallocationcomponent");
        new MoTInternalTypology(builder, AA_TEMPLATE, "assetallocationtemplate");
        new MoTInternalTypology(builder, DATA_IMPORT, "dataimport");
        new MoTInternalTypology(builder, INSTR_DATA_CHECK_RULE, "instrumentdatacheckrules");
        new MoTInternalTypology(builder, INSTRUMENT_CLASSIFICATION, "instrumentClassification");
        new MoTInternalTypology(builder, GROUP_CLASSIFICATION, "groupClassification");
        new MoTInternalTypology(builder, FILTERING_AXIS_CLASSIFICATION, "filteringAxisClassification");
        new MoTInternalTypology(builder, PORTFOLIO_CLASSIFICATION, "portfolioClassification");
        new MoTInternalTypology(builder, SHARE_CLASSIFICATION, "shareClassification");
    }
}
