/*
 * Defines the metamodel of an object that is classified as a firm, a composite or a return setting
 * of a composite, and gives static helpers that classify such an object. Every field constant
 * registers itself on one shared builder whose object type is exposed as INSTANCE, and ID is made
 * the key after all fields are declared. The classifiers read only ID, COMPOSITE_ID and
 * IS_SETTING. visitState dispatches to a visitor using the first classification that matches.
 */
package com.brabetor.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.gips.TCompositeGrossNetMethodType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.gips.TGipsReturnTypeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFeeCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TFeesMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;

public class CompositeAndSettingType {

    /**
     * Each field constant below registers itself on this builder as its initializer runs, so the
     * builder must stay the first static field.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CompositeAndSetting").setNotInDatabase();

    /**
     * INSTANCE is read from the builder before any field is added. PARENT_ID links to it, so it
     * must stay declared above PARENT_ID, or that link would receive null during class
     * initialization.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

    /**
     * Self-link to another object of this same type. It is nullable, so an object may have no
     * parent.
     */
    public static final LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID")
            .setNullAllowed(true)
            .asLink(INSTANCE);

    public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID")
            .setNullAllowed(false)
            .asLink(GipsFirmType.INSTANCE);

    public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID")
            .setNullAllowed(false)
            .asLink(PortfolioType.INSTANCE);

    public static final LinkField RETURN_SETTING_ID = FieldFactory.init(builder, "returnSettingId", "RETURN_SETTING_ID")
            .setNullAllowed(true)
            .asLink(CompositeReturnSettingType.INSTANCE);

    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "CREATION_DATE")
            .asDate();

    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID")
            .setNullAllowed(false)
            .asLink(TCurrencyType.INSTANCE);

    /**
     * Soft link with default 1. CompositeReturnSetting fills it from getReturnType().
     */
    public static final LinkField IS_NET_RETURN = FieldFactory.init(builder, "isNetReturn", "IS_NET_RETURN")
            .setDefaultValue(1)
            .setNullAllowed(false)
            .asSoftLink(TGipsReturnTypeType.INSTANCE);

    public static final LinkField REFERENCE_SLOT_ID = FieldFactory.init(builder, "referenceSlotId", "REFERENCE_SLOT_ID")
            .setDefaultValue(1)
            .setNullAllowed(false)
            .asLink(TConfigReferenceTypeType.INSTANCE);

    public static final BooleanField IS_SETTING = FieldFactory.init(builder, "isSetting", "IS_SETTING").asBoolean();

    public static final BooleanField IS_SELECTED = FieldFactory.init(builder, "isSelected", "IS_SELECTED").asBoolean();

    public static final BooleanField GROSS_UP = FieldFactory.init(builder, "grossUp", "GROSS_UP").asBoolean();

    public static final BooleanField NET_DOWN = FieldFactory.init(builder, "netDown", "NET_DOWN").asBoolean();

    /**
     * Both method fields default to -1 and may not be null. CompositeReturnSetting derives
     * GROSS_UP from GROSS_METHOD equal to 1, and NET_DOWN from NET_METHOD equal to 2.
     */
    public static final LinkField GROSS_METHOD = FieldFactory.init(builder, "grossMethod", "GROSS_METHOD")
            .setNullAllowed(false)
            .setDefaultValue(-1)
            .asSoftLink(TCompositeGrossNetMethodType.INSTANCE);

    public static final LinkField NET_METHOD = FieldFactory.init(builder, "netMethod", "NET_METHOD")
            .setNullAllowed(false)
            .setDefaultValue(-1)
            .asSoftLink(TCompositeGrossNetMethodType.INSTANCE);

    public static final LinkField FEE_METHODOLOGY = FieldFactory.init(builder, "feeMethodology", "FEE_METHODOLOGY")
            .setNullAllowed(true)
            .setDefaultValue(2)
            .asSoftLink(TFeesMethodologyType.INSTANCE);

    public static final LinkField FEE_CATEGORY = FieldFactory.init(builder, "feeCategory", "FEE_CATEGORY")
            .setNullAllowed(true)
            .asSoftLink(TFeeCategoryType.INSTANCE);

    public static final LinkField EXCESS_RETURN_METHOD = FieldFactory.init(builder, "excessReturnMethod", "EXCESS_RETURN_METHOD")
            .setNullAllowed(false)
            .setDefaultValue(0)
            .asSoftLink(TStatisticsExcessReturnGeometricType.INSTANCE);

    public static final LinkField RETURN_SERIES_METHOD = FieldFactory.init(builder, "returnSeriesMethod", "RETURN_SERIES_METHOD")
            .setNullAllowed(false)
            .setDefaultValue(0)
            .asSoftLink(TLogarithmicReturnSerieType.INSTANCE);

    public static final DateField COMPOSITE_END_DATE = FieldFactory.init(builder, "compositeEndDate", "COMPOSITE_END_DATE").asDate();

    /**
     * isFirmMo recognises a firm object by this ID together with a COMPOSITE_ID of UNDEFINED_ID.
     */
    public static final int ROOT_ID = -1000000000;
    private static final int UNDEFINED_ID = -1;

    static {
        // Static initialization follows textual order, so this runs only after every field
        // initializer above has registered its field.
        builder.addKey(ID);
    }

    /**
     * Returns true only when ID equals ROOT_ID and COMPOSITE_ID equals -1, both compared through
     * IntegerUtils.equals. A null object gives false.
     */
    public static boolean isFirmMo(ManagedObject compositeAndSettingMo) {
        if (compositeAndSettingMo == null) return false;
        return IntegerUtils.equals(Integer.valueOf(ROOT_ID), compositeAndSettingMo.get(ID))
                && IntegerUtils.equals(Integer.valueOf(UNDEFINED_ID), compositeAndSettingMo.get(COMPOSITE_ID));
    }

    /**
     * Boolean.TRUE.equals treats a null IS_SETTING as false, as well as an explicit false.
     */
    public static boolean isSettingMo(ManagedObject compositeAndSettingMo) {
        if (compositeAndSettingMo == null) return false;
        return Boolean.TRUE.equals(compositeAndSettingMo.get(IS_SETTING));
    }

    /**
     * Setting objects always give false. For any other object, the FIRM_ID target is resolved
     * within moSet, and its firm type is tested with TCompositeFirmTypeType.isLom.
     */
    public static boolean isCompositeInLom(ManagedObject compositeAndSettingMo, MoSet moSet) {
        if (isSettingMo(compositeAndSettingMo)) return false;

        return TCompositeFirmTypeType.isLom(MoLinkUtils.findTargetMo(compositeAndSettingMo, FIRM_ID, moSet));
    }

    /**
     * A composite is any non-null object that is neither a firm object nor a setting object.
     */
    public static boolean isCompositeMo(ManagedObject compositeAndSettingMo) {
        if (compositeAndSettingMo == null) return false;
        return !isFirmMo(compositeAndSettingMo) && !isSettingMo(compositeAndSettingMo);
    }

    /**
     * The checks run in this order, so an object that passes both the firm and the setting tests
     * is reported as a firm. isCompositeMo is the complement of the first two tests, so
     * visitIsOther is reached only for a null object.
     */
    public static void visitState(ManagedObject compositeAndSettingMo, CompositeAndSettingVisitor visitor) {
        if (isFirmMo(compositeAndSettingMo)) {
            visitor.visitIsFirmMo();
        } else if (isSettingMo(compositeAndSettingMo)) {
            visitor.visitIsSettingMo();
        } else if (isCompositeMo(compositeAndSettingMo)) {
            visitor.visitIsCompositeMo();
        } else {
            visitor.visitIsOther();
        }
    }

    /**
     * Callback with one method per classification. visitState calls exactly one of them per
     * invocation.
     */
    public interface CompositeAndSettingVisitor {
        void visitIsFirmMo();

        void visitIsSettingMo();

        void visitIsCompositeMo();

        void visitIsOther();
    }
}
