/*
 * Defines the tenor-value typology: an object type with links to a data provider and a tenor
 * point, the id, code and name fields, a language companion, and twenty seeded rows with English
 * and French labels. Java runs the two static blocks in textual order. The first block therefore
 * creates every field, the unique index and the language instance before the second block adds
 * rows through newMoTTenorValueType and registers their translations. All rows and labels collect
 * in the one private builder.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.internaltypology.TTenorPointType;

public class TTenorValueType
{
    /**
     * Builder for table T_TENOR_VALUE with id column "ID", where the code is the unique key; every
     * field, row and label below is registered through this instance.
     */
    private final static TypologyTypeBuilder builder =
            TypologyTypeBuilder.codeAsUnique(
                    "TTenorValue",
                    "T_TENOR_VALUE",
                    "ID",
                    false,
                    true,
                    TypologyTypeBuilder.initCodeNameLength(20, 40));

    public final static ObjectType          INSTANCE;
    public final static LinkField           DATA_PROVIDER_ID;
    public final static LinkField           TENOR_POINT_ID;
    public final static IntegerField        ID;
    public final static StringField         EXT_CODE;
    public final static StringField         EXT_NAME;
    public final static LgObjectType        LG_INSTANCE;

    static
    {
        INSTANCE = builder.getObjectType();
        
        
        // Defaults to -1, and the seed helper also writes -1 explicitly, so every seeded row has
        // the same data provider value.
        DATA_PROVIDER_ID =
                FieldFactory.init(builder, "dataProviderId", "DATA_PROVIDER_ID")
                        .setDefaultValue(-1)
                        .asLink(TDataProviderType.INSTANCE);
                        
        // Declared with asSoftLink, unlike DATA_PROVIDER_ID, which uses asLink.
        TENOR_POINT_ID = 
                FieldFactory.init(builder, "tenorPointId", "TENOR_POINT_ID")
                        .asSoftLink(TTenorPointType.INSTANCE);

        // Unlike the two link fields, these come from the builder rather than from FieldFactory.
        ID = builder.getIdField();
        EXT_CODE = builder.getExtCodeField();
        EXT_NAME = builder.getExtNameField();
        
        // Created in the first block so it already exists when the second block calls addLgMo for
        // ids 1 to 20.
        LG_INSTANCE = builder.createLgInstance();
        
        // The pair (tenor point, data provider) must be unique. All seeded rows share provider -1
        // and use tenor points 1 to 20, each once, so they do not collide. A second row for tenor
        // point 3 with provider -1 would break the index.
        builder.createIndexUnique("T_TENOR_VALUE_UNIQUE_IDX")
               .add(TENOR_POINT_ID)
               .add(DATA_PROVIDER_ID);

        // Ranks 0 to 4 under FieldUtils.ORDER_KEY put the two link fields ahead of the id, code
        // and name fields.
        DATA_PROVIDER_ID.registerAdditionalData(FieldUtils.ORDER_KEY, 0);
        TENOR_POINT_ID.registerAdditionalData(FieldUtils.ORDER_KEY, 1);
        ID.registerAdditionalData(FieldUtils.ORDER_KEY, 2);
        EXT_CODE.registerAdditionalData(FieldUtils.ORDER_KEY, 3);
        EXT_NAME.registerAdditionalData(FieldUtils.ORDER_KEY, 4);

    }

    /**
     * Adds one seed row whose tenor point is the given id and whose data provider is fixed at -1.
     * It reads both link fields, so it must run only after the first static block. Callers discard
     * the returned object.
     */
    private static ManagedObject newMoTTenorValueType(int id, String extCode, String extName, int tenorPointId)
    {
        return builder.addInitialMo(id, extCode, extName)
                      .with(TENOR_POINT_ID, tenorPointId)
                      .with(DATA_PROVIDER_ID, -1);
    }

    static {
        // Ids run 1 to 20 without gaps, and each row's tenor point id equals its own id. The codes
        // skip 6Y: id 6 carries "7Y", and id 7 carries "10Y".
        newMoTTenorValueType(1, "1Y", "1Y", 1);
        newMoTTenorValueType(2, "2Y", "2Y", 2);
        newMoTTenorValueType(3, "3Y", "3Y", 3);
        newMoTTenorValueType(4, "4Y", "4Y", 4);
        newMoTTenorValueType(5, "5Y", "5Y", 5);
        newMoTTenorValueType(6, "7Y", "7Y", 6);
        newMoTTenorValueType(7, "10Y", "10Y", 7);
        newMoTTenorValueType(8, "15Y", "15Y", 8);
        newMoTTenorValueType(9, "20Y", "20Y", 9);
        newMoTTenorValueType(10, "25Y", "25Y", 10);
        newMoTTenorValueType(11, "30Y", "30Y", 11);
        // Ids 12 to 20 use the single-digit codes "1" to "9" with user-defined label names.
        newMoTTenorValueType(12, "1", "User Defined Tenor Label 1", 12);
        newMoTTenorValueType(13, "2", "User Defined Tenor Label 2", 13);
        newMoTTenorValueType(14, "3", "User Defined Tenor Label 3", 14);
        newMoTTenorValueType(15, "4", "User Defined Tenor Label 4", 15);
        newMoTTenorValueType(16, "5", "User Defined Tenor Label 5", 16);
        newMoTTenorValueType(17, "6", "User Defined Tenor Label 6", 17);
        newMoTTenorValueType(18, "7", "User Defined Tenor Label 7", 18);
        newMoTTenorValueType(19, "8", "User Defined Tenor Label 8", 19);
        newMoTTenorValueType(20, "9", "User Defined Tenor Label 9", 20);
        
        // Each seeded id gets one "en" and one "fr" label. The English label repeats the row's
        // name, and the French one uses "A" for the year suffix.
        builder.addLgMo(1, "en", "1Y");
        builder.addLgMo(1, "fr", "1A");

        builder.addLgMo(2, "en", "2Y");
        builder.addLgMo(2, "fr", "2A");

        builder.addLgMo(3, "en", "3Y");
        builder.addLgMo(3, "fr", "3A");

        builder.addLgMo(4, "en", "4Y");
        builder.addLgMo(4, "fr", "4A");

        builder.addLgMo(5, "en", "5Y");
        builder.addLgMo(5, "fr", "5A");

        builder.addLgMo(6, "en", "7Y");
        builder.addLgMo(6, "fr", "7A");

        builder.addLgMo(7, "en", "10Y");
        builder.addLgMo(7, "fr", "10A");

        builder.addLgMo(8, "en", "15Y");
        builder.addLgMo(8, "fr", "15A");

        builder.addLgMo(9, "en", "20Y");
        builder.addLgMo(9, "fr", "20A");

        builder.addLgMo(10, "en", "25Y");
        builder.addLgMo(10, "fr", "25A");

        builder.addLgMo(11, "en", "30Y");
        builder.addLgMo(11, "fr", "30A");
        
        builder.addLgMo(12, "en", "User Defined Tenor Label 1");
        builder.addLgMo(12, "fr", "Libellé maturité utilisateur 1");

        builder.addLgMo(13, "en", "User Defined Tenor Label 2");
        builder.addLgMo(13, "fr", "Libellé maturité utilisateur 2");

        builder.addLgMo(14, "en", "User Defined Tenor Label 3");
        builder.addLgMo(14, "fr", "Libellé maturité utilisateur 3");

        builder.addLgMo(15, "en", "User Defined Tenor Label 4");
        builder.addLgMo(15, "fr", "Libellé maturité utilisateur 4");

        builder.addLgMo(16, "en", "User Defined Tenor Label 5");
        builder.addLgMo(16, "fr", "Libellé maturité utilisateur 5");
        
        builder.addLgMo(17, "en", "User Defined Tenor Label 6");
        builder.addLgMo(17, "fr", "Libellé maturité utilisateur 6");

        builder.addLgMo(18, "en", "User Defined Tenor Label 7");
        builder.addLgMo(18, "fr", "Libellé maturité utilisateur 7");

        builder.addLgMo(19, "en", "User Defined Tenor Label 8");
        builder.addLgMo(19, "fr", "Libellé maturité utilisateur 8");

        builder.addLgMo(20, "en", "User Defined Tenor Label 9");
        builder.addLgMo(20, "fr", "Libellé maturité utilisateur 9");

    }

}
