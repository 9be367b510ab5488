/*
 * Describes a system object type that is kept outside the database. Its non-null ID soft-links to
 * a composite return setting, and each row also carries a code, a name, soft links to typology
 * rows (return type, gross and net methods, fee methodology and category, excess return and return
 * series methods) and a default flag. The static block keys the type on ID, shows rows by NAME,
 * and installs a custom stringifier for RETURN_TYPE. That stringifier turns the linked typology
 * row into a localized label by looking up a description key built from the target type's name,
 * the ".indicator." segment and the row's code.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.typology.TFeeCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TFeesMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;

public class CompositeReturnSettingXmlType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "CompositeReturnSettingXml").setNotInDatabase().setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * A non-null soft link to a setting; it is also the only key field of this type.
     */
    public static final LinkField ID = FieldFactory.init(builder, "id", "ID")
            .setNullAllowed(false).asSoftLink(CompositeReturnSettingType.INSTANCE);

    public static final StringField CODE = FieldFactory.init(builder,
            "code", "CODE").setAsUnique().asString();

    public static final StringField NAME = FieldFactory.init(builder,
            "name", "NAME").setAsUnique().asString();

    public static final LinkField RETURN_TYPE = FieldFactory.init(builder,
            "returnType", "RETURN_TYPE").setNullAllowed(false).setDefaultValue(null)
            .asSoftLink(TGipsReturnTypeType.INSTANCE);

    /**
     * GROSS_METHOD, NET_METHOD, EXCESS_RETURN_METHOD and RETURN_SERIES_METHOD are all non-null
     * with a default of 0. The two fee links below accept null and declare no default.
     */
    public static final LinkField GROSS_METHOD = FieldFactory.init(builder,
            "grossMethod", "GROSS_METHOD").setNullAllowed(false).setDefaultValue(0)
            .asSoftLink(TCompositeGrossNetMethodType.INSTANCE);

    public static final LinkField NET_METHOD = FieldFactory.init(builder, "netMethod",
            "NET_METHOD").setNullAllowed(false).setDefaultValue(0)
            .asSoftLink(TCompositeGrossNetMethodType.INSTANCE);

    public static final LinkField FEE_METHODOLOGY = FieldFactory.init(builder,
            "feeMethodology", "FEE_METHODOLOGY").setNullAllowed(true)
            .asSoftLink(TFeesMethodologyType.INSTANCE);

    public static final LinkField FEE_CATEGORY = FieldFactory.init(builder,
            "feeCategory", "FEE_CATEGORY").setNullAllowed(true)
            .asSoftLink(TFeeCategoryType.INSTANCE);

    public static final LinkField EXCESS_RETURN_METHOD = FieldFactory.init(builder,
            "excessReturnMethod", "EXCESS_RETURN_METHOD").setNullAllowed(false).setDefaultValue(0)
            .asSoftLink(TStatisticsExcessReturnGeometricType.INSTANCE);

    public static final LinkField RETURN_SERIES_METHOD = FieldFactory.init(builder,
            "returnSeriesMethod", "RETURN_SERIES_METHOD").setNullAllowed(false).setDefaultValue(0)
            .asSoftLink(TLogarithmicReturnSerieType.INSTANCE);

    public static final BooleanField IS_DEFAULT = FieldFactory.init(builder,
            "isDefault", "IS_DEFAULT").setNullAllowed(false).setDefaultValue(false).asBoolean();

    static {
        builder.addKey(ID);
        {
            TypeStringifiers.setNamingField(builder, NAME);
        }
        {
            // Replaces the default rendering of RETURN_TYPE. The ".indicator." segment is placed
            // between the target type name and the code in the description key.
            FieldStringifiers.registerStringifier(RETURN_TYPE, new MoStringifierWithAdditionalEntryKey(RETURN_TYPE,
                    ".indicator."));
        }
    }

    /**
     * Renders a link field, or a row of the link's target type, as the localized name stored under
     * the key made of target type name, additionalKey and code. The target type and its code field
     * are resolved once, in the constructor.
     */
    private static class MoStringifierWithAdditionalEntryKey implements MoStringifier {

        private final ObjectType objectType;

        private final StringField codeField;

        private final LinkField linkField;

        private final String additionalKey;

        private MoStringifierWithAdditionalEntryKey(LinkField linkField, String additionalKey) {
            this.linkField = linkField;
            this.additionalKey = additionalKey;
            objectType = linkField.getTargetType();
            // Looked up only here, so every later call uses the code field that was registered for
            // the target type when this stringifier was built.
            codeField = TypeStringifiers.getCodeField(objectType);
        }

        @Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            if (mo == null || moSet == null)
                return "";
            // The description handler is picked from moSet's current locale, so the same row can
            // give different labels in sets with different locales.
            final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
            // Two inputs are handled. A row of the typology type itself has its code read
            // directly; any other row has the link followed to its target first. For a target type
            // named T and a code C, the key is T.indicator.C in both cases.
            if (mo.getObjectType().equals(objectType)) {
                return descriptionHandler.getName(objectType.getName() + additionalKey + mo.get(codeField));
            }

            ManagedObject typoMo = MoLinkUtils.findTargetMo(mo, linkField, moSet);
            // When findTargetMo returns no target, the result is the empty string, the same as for
            // a null mo or moSet above.
            if (typoMo == null)
                return "";
            return descriptionHandler.getName(objectType.getName() + additionalKey + typoMo.get(codeField));
        }
    }

}
