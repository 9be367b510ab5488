/*
 * Defines the data-provider typology: id, code and name fields, a raw integer column, a soft link
 * to a provider-type typology and an XML rules field. Static setup seeds the -1 and -2 rows, then
 * registers a default filter, EXT_CODE as the functional key and a display stringifier. Helper
 * methods build filters on DATA_PROVIDER_TYPE_ID or test one MO. The fields must stay in their
 * current order, because the seeded rows read fields declared above them.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.ObjectTypeType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;

import java.util.Objects;

/**
 * TODO Is it possible to drop data provider to nested object ?
 */
public class TDataProviderType {

    // typology definition
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder
            .codeAsUnique("TDataProvider", "T_DATA_PROVIDER", "DATA_PROVIDER_ID");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();

    // field mapping DATA_PROV_TYPE
    public static final IntegerField DATA_PROVTYPE = FieldFactory.init(builder, "dataProvtype", "DATA_PROV_TYPE").asInteger();

    // links
    public static final LinkField DATA_PROVIDER_TYPE_ID = FieldFactory
            .init(builder, "dataProviderTypeId", "DATA_PROVIDER_TYPE_ID")
            .asSoftLink(TDataProviderTypeType.INSTANCE);

    // rules
    public static final StringField RULES = FieldFactory.init(builder, "rules", "RULES").asXml();

    /**
     * Id of the seeded source-setting row, kept apart from the -1 placeholder row.
     */
    public static final int DEFAULT_SOURCE_SETTING = -2;
    /**
     * Id of MO_UNDEFINED; isDefaultSource compares an MO's ID against it.
     */
    public static final int DEFAULT_PROVIDER = -1;
    /**
     * Compile-time constant stored in RULES on the -2 row. Its one instrumentGroup names '-' as
     * defaultSource, the same text used as the code of the -1 row.
     */
    public static final String XML_DEFAULT_SOURCE_SETTING_RULES = ""
              + "<rules>"
              + "  <instrumentGroup defaultSource='-'>"
              + "    <filter/>"
              + "    <fields/>"
              + "  </instrumentGroup>"
              + "</rules>";

    // Placeholder MO for an undefined data provider
    public static final MoTTypoType MO_UNDEFINED = builder.addInitialMo(DEFAULT_PROVIDER, "-", "-")
            .with(TDataProviderType.DATA_PROVIDER_TYPE_ID,
                    TDataProviderTypeType.DataProviderType.MO_PRIMARY_SOURCE.getId());

    static {
        // Seeds the -2 row with the source-setting type id and the default XML rules. Each with
        // call sets one field on the row that addInitialMo returns.
        builder.addInitialMo(DEFAULT_SOURCE_SETTING, "DEFAULT_SRC_SETTING", "Default Source Setting")
                .with(TDataProviderType.DATA_PROVIDER_TYPE_ID,
                        TDataProviderTypeType.DataProviderType.MO_SOURCE_SETTING.getId())
                .with(TDataProviderType.RULES, XML_DEFAULT_SOURCE_SETTING_RULES);

        // Registers under ObjectTypeType.DEFAULT_FILTER the NotFilter wrapping
        // getSourceSettingMoFilter. The -2 row seeded just above carries that source-setting type
        // id.
        TDataProviderType.INSTANCE.registerAdditionalData(
                ObjectTypeType.DEFAULT_FILTER, getNotSourceSettingMoFilter());

        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, EXT_CODE);

        // Display text: a null MO gives an empty string; otherwise EXT_NAME when it is set, else
        // the ID as text, else an empty string. For example, an MO with no name and ID 7 yields
        // "7".
        TypeStringifiers.registerStringifier(INSTANCE, (Mo, MoSet) -> {
            if (Mo == null) {
                return "";
            } else if (Mo.get(EXT_NAME) == null) {
                Integer id = Mo.get(ID);
                if (id == null) {
                    return "";
                } else {
                    return id.toString();
                }
            } else {
                return Mo.get(EXT_NAME);
            }
        });
    }



    public static MoFilter getNotSourceSettingMoFilter() {
        return new NotFilter(getSourceSettingMoFilter());
    }


    /**
     * Matches DATA_PROVIDER_TYPE_ID against the source-setting type id. The two filter methods
     * below differ only in the id they compare.
     */
    public static MoFilter getSourceSettingMoFilter() {
        return new MoFieldFilter(DATA_PROVIDER_TYPE_ID,
                TDataProviderTypeType.DataProviderType.MO_SOURCE_SETTING.getId());
    }

    public static MoFilter getPrimarySourceMoFilter() {
        return new MoFieldFilter(DATA_PROVIDER_TYPE_ID,
                TDataProviderTypeType.DataProviderType.MO_PRIMARY_SOURCE.getId());
    }

    public static MoFilter getMixedSourcesMoFilter() {
        return new MoFieldFilter(DATA_PROVIDER_TYPE_ID,
                TDataProviderTypeType.DataProviderType.MO_MIXED_SOURCE.getId());
    }

    /**
     * Objects.equals boxes -1 and returns false for a null ID. dataSourceMo itself must not be
     * null, because get is called on it.
     */
    public static boolean isDefaultSource(ManagedObject dataSourceMo) {
        return Objects.equals(DEFAULT_PROVIDER, dataSourceMo.get(TDataProviderType.ID));
    }

    /**
     * The id from MO_MIXED_SOURCE is the receiver of equals, so an MO whose type link is null
     * gives false.
     */
    public static boolean isMixedSource(ManagedObject dataSourceMo) {
        return TDataProviderTypeType.DataProviderType.MO_MIXED_SOURCE.getId()
                .equals(dataSourceMo.get(TDataProviderType.DATA_PROVIDER_TYPE_ID));
    }

    /**
     * Same check as isMixedSource, but against the source-setting id. For the -2 row seeded above
     * it returns true.
     */
    public static boolean isSourceSetting(ManagedObject dataSourceMo) {
        return TDataProviderTypeType.DataProviderType.MO_SOURCE_SETTING.getId()
                .equals(dataSourceMo.get(TDataProviderType.DATA_PROVIDER_TYPE_ID));
    }

}
