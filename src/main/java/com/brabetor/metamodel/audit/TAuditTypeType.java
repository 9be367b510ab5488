/*
 * Declares the internal typology type TAuditType through InternalTypologyTypeBuilder and fills it
 * with one fixed row per audit kind. The type's id and ext-code fields come from the builder
 * rather than being declared here. The 24 int constants run from 0 through 23 with no gaps and
 * give callers the ids of those rows. The static block passes each constant, together with its own
 * name as text, to MoTInternalTypology, so every row's string spells the name of the constant that
 * holds its id.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TAuditTypeType {
    /**
     * Shared by the two exposed fields and by every row created in the static block.
     */
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TAuditType", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Both fields are read from the builder, so their names and columns are set by
     * InternalTypologyTypeBuilder and not in this class.
     */
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * Each constant is a row id. Because they are static final int literals, they are compile-time
     * constants copied into calling classes, so changing a value requires recompiling every class
     * that uses it. Values run 0 to 23, and each is registered exactly once in the static block.
     */
    public static final int ATTR_AUDIT_HOLDING = 0;
    public static final int ATTR_AUDIT_QUOTATION = 1;
    public static final int ATTR_AUDIT_WEIGHTINGS = 2;
    public static final int ATTR_INSTRUMENT_AUDIT = 3;
    public static final int ATTR_INSTR_TYPOGEN_AUDIT = 4;
    public static final int AUDIT_CURVE_FILT_INSTR = 5;
    public static final int AUDIT_ENTITY = 6;
    public static final int AUDIT_ENTITY_LG = 7;
    public static final int AUDIT_GIPS_DISCLOSURE_ASSOC = 8;
    public static final int  AUDIT_INSTR_DATA = 9;
    public static final int  AUDIT_LINKED = 10;
    public static final int AUDIT_REPORTING_TAG_ASSOC = 11;
    public static final int AUDIT_SHARE_NET_VALUE = 12;
    public static final int AUDIT_YIELD_CURVE_POINT  = 13;
    public static final int CLASSIF_AUDIT  = 14;
    public static final int CURRENCY_QUOTE_AUDIT  = 15;
    public static final int DI_AUDIT  = 16;
    public static final int GIPS_HISTORIC_CHARAC_AUDIT = 17;
    public static final int INSTRUMENT_TYPOGEN_AUDIT = 18;
    public static final int PORTFOLIO_COMPO_AUDIT  = 19;
    public static final int PORTFOLIO_TYPOGEN_AUDIT = 20;
    public static final int SETTING_AUDIT  = 21;
    public static final int PORTFOLIO_CONFIGURATION_AUDIT = 22;
    public static final int BENCHMARK_TYPOGEN_AUDIT = 23;

    static {
        // Registration follows the constant order, 0 to 23. The string argument is the constant's
        // name spelled exactly, so adding an id means adding both a new constant and a matching
        // call here.
        new MoTInternalTypology(builder,ATTR_AUDIT_HOLDING,"ATTR_AUDIT_HOLDING");
        new MoTInternalTypology(builder,ATTR_AUDIT_QUOTATION,"ATTR_AUDIT_QUOTATION");
        new MoTInternalTypology(builder,ATTR_AUDIT_WEIGHTINGS,"ATTR_AUDIT_WEIGHTINGS");
        new MoTInternalTypology(builder,ATTR_INSTRUMENT_AUDIT,"ATTR_INSTRUMENT_AUDIT");
        new MoTInternalTypology(builder,ATTR_INSTR_TYPOGEN_AUDIT,"ATTR_INSTR_TYPOGEN_AUDIT");
        new MoTInternalTypology(builder,AUDIT_CURVE_FILT_INSTR,"AUDIT_CURVE_FILT_INSTR");
        new MoTInternalTypology(builder,AUDIT_ENTITY,"AUDIT_ENTITY");
        new MoTInternalTypology(builder,AUDIT_ENTITY_LG,"AUDIT_ENTITY_LG");
        new MoTInternalTypology(builder,AUDIT_GIPS_DISCLOSURE_ASSOC,"AUDIT_GIPS_DISCLOSURE_ASSOC");
        new MoTInternalTypology(builder,AUDIT_INSTR_DATA,"AUDIT_INSTR_DATA");
        new MoTInternalTypology(builder,AUDIT_LINKED,"AUDIT_LINKED");
        new MoTInternalTypology(builder,AUDIT_REPORTING_TAG_ASSOC,"AUDIT_REPORTING_TAG_ASSOC");
        new MoTInternalTypology(builder,AUDIT_SHARE_NET_VALUE,"AUDIT_SHARE_NET_VALUE");
        new MoTInternalTypology(builder,AUDIT_YIELD_CURVE_POINT,"AUDIT_YIELD_CURVE_POINT");
        new MoTInternalTypology(builder,CLASSIF_AUDIT,"CLASSIF_AUDIT");
        new MoTInternalTypology(builder,CURRENCY_QUOTE_AUDIT,"CURRENCY_QUOTE_AUDIT");
        new MoTInternalTypology(builder,DI_AUDIT,"DI_AUDIT");
        new MoTInternalTypology(builder,GIPS_HISTORIC_CHARAC_AUDIT,"GIPS_HISTORIC_CHARAC_AUDIT");
        new MoTInternalTypology(builder,INSTRUMENT_TYPOGEN_AUDIT,"INSTRUMENT_TYPOGEN_AUDIT");
        new MoTInternalTypology(builder,PORTFOLIO_COMPO_AUDIT,"PORTFOLIO_COMPO_AUDIT");
        new MoTInternalTypology(builder,PORTFOLIO_TYPOGEN_AUDIT,"PORTFOLIO_TYPOGEN_AUDIT");
        new MoTInternalTypology(builder,SETTING_AUDIT,"SETTING_AUDIT");
        new MoTInternalTypology(builder,PORTFOLIO_CONFIGURATION_AUDIT,"PORTFOLIO_CONFIGURATION_AUDIT");
        new MoTInternalTypology(builder,BENCHMARK_TYPOGEN_AUDIT,"BENCHMARK_TYPOGEN_AUDIT");
    }
}
