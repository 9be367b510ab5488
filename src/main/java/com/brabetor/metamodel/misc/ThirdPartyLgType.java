/*
 * Describes the THIRD_PARTY_LG table, which holds per-language names, a short name and six address
 * lines for a third party. The key is the language code followed by T_ID. The static block seeds
 * one row with T_ID -1 for "en" and another for "fr". The two rows differ only by language, which
 * keeps their keys distinct.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class ThirdPartyLgType
{

	 private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ThirdPartyLg").setTableName("THIRD_PARTY_LG");
	 public static final ObjectType INSTANCE = builder.getObjectType();
	    
	 public static final IntegerField T_ID = FieldFactory.init(builder, "tId", "T_ID").setNullAllowed(false).asInteger();
	 /**
	  * Limited to three characters and never null.
	  */
	 public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").
			 													setNullAllowed(false).asString(3);
	 public static final StringField T_NAME2 = FieldFactory.init(builder, "tName2", "T_NAME2").asString(255);
	 /**
	  * These fields use asString() with no length, unlike T_NAME2.
	  */
	 public static final StringField T_SHORT = FieldFactory.init(builder, "tShort", "T_SHORT").asString();
	 public static final StringField ADRS_LINE1 = FieldFactory.init(builder, "adrsLine1", "ADRS_LINE1").asString();
	 public static final StringField ADRS_LINE2 = FieldFactory.init(builder, "adrsLine2", "ADRS_LINE2").asString();
	 public static final StringField ADRS_LINE3 = FieldFactory.init(builder, "adrsLine3", "ADRS_LINE3").asString();
	 public static final StringField ADRS_LINE4 = FieldFactory.init(builder, "adrsLine4", "ADRS_LINE4").asString();
	 public static final StringField ADRS_LINE5 = FieldFactory.init(builder, "adrsLine5", "ADRS_LINE5").asString();
	 public static final StringField ADRS_LINE6 = FieldFactory.init(builder, "adrsLine6", "ADRS_LINE6").asString();
	   
	    static
	    {
	        // The key order is language first and then T_ID, and the index follows the same order.
	        builder.addKey(LANGUAGE_ISO_CODE);
	        builder.addKey(T_ID);
	        builder.createIndexFromPk();
	        
	        new MoThirdPartyLgType(-1,"en");
	        new MoThirdPartyLgType(-1,"fr");
	    }

	    static class MoThirdPartyLgType extends WritableManagedObject
	    {
	        /**
	         * Besides the key pair, every text field is set to an empty string rather than null.
	         * The object then adds itself to the builder.
	         */
	        public MoThirdPartyLgType (int id, String languageIsoCode)
	        {
	            super (INSTANCE);
	            set(T_ID,id);
	            set(LANGUAGE_ISO_CODE,languageIsoCode);
	            set(T_SHORT,"");
		        set(T_NAME2,"");
		        set(ADRS_LINE1,"");
		        set(ADRS_LINE2,"");
		        set(ADRS_LINE3,"");
		        set(ADRS_LINE4,"");
		        set(ADRS_LINE5,"");
		        set(ADRS_LINE6,"");
		        builder.add (this);
	        }
	    }
	   
}
