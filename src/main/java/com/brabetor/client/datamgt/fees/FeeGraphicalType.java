/*
 * Declares "FeeGraphical", a metamodel object type that is not stored in the database, with its
 * fields built on one shared builder as the static constants are initialised. Static field
 * initialisers run in the order they are written, before the static block, so ID already exists
 * when it is registered as the key. The static block also registers a stringifier so that
 * CURRENCY_ID links display through the currency ISO-code stringifier.
 */
package com.brabetor.client.datamgt.fees;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.fee.TOfficeType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

public class FeeGraphicalType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FeeGraphical").setNotInDatabase();
    /**
     * Taken from the builder before any field is declared; the fields below are added through the
     * same builder.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    
    public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").setAsUnique().asString();
    
    /**
     * A soft link to a fee-type record; unlike the other fields, its null rule is left at the
     * builder default.
     */
    public static final LinkField TYPE_ID = FieldFactory.init(builder, "typeId", "TYPE_ID").asSoftLink(TFeeTypeType.INSTANCE);
   
    /**
     * Office and currency links are explicitly nullable, so a record may have neither.
     */
    public static final LinkField OFFICE_ID = FieldFactory.init(builder, "officeId", "OFFICE_ID").setNullAllowed(true).asLink(TOfficeType.INSTANCE);
    
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(true).asLink(TCurrencyType.INSTANCE);
    
    /**
     * A required name; 250 is the length passed to asString.
     */
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(250);
    

    static {
        builder.addKey(ID);
        
        // Links in CURRENCY_ID are turned into text through the linked currency's ISO code rather
        // than a generic link rendering.
        FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
    }
}
