/*
 * Defines the per-language table T_BOOK_CATEGORY_LG holding translated names and descriptions of
 * book categories. The key combines a link to TBookCategory with a language ISO code of at most 3
 * characters, so each category has at most one row per language. The static block builds that key
 * and its index, then seeds rows for the placeholder category -1.
 */
package com.brabetor.metamodel.reporting.generation.book;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TBookCategoryLgType {

	private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("TBookCategoryLg").setTableName("T_BOOK_CATEGORY_LG");
	public final static ObjectType INSTANCE = builder.getObjectType();
	
	// PK
	public static final LinkField ID = FieldFactory.init(builder, "id", "BOOK_CATEGORY_ID").asLink(TBookCategoryType.INSTANCE);		
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);		
	// FIELDS
	public static final StringField NAME = FieldFactory.init(builder, "name", "BOOK_CATEGORY_NAME").setNullAllowed(false).asString(255);
	public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "BOOK_CATEGORY_DESCRIPTION").setNullAllowed(true).asText();	
	
	static
	{
		// PK	
		builder.addKey(ID);		
		// Adding this second key makes the key composite (category, language), so "fr" and "en"
		// rows for the same category do not collide.
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();
		
		// Seeds "-" translations in French and English for category id -1, matching the
		// placeholder row seeded by TBookCategoryType.
		new MoTBookCategoryLgType(-1,"-","fr");
		new MoTBookCategoryLgType(-1,"-","en");
	}
	
	

	/**
	 * Each instance fills ID, NAME and LANGUAGE_ISO_CODE, then adds itself to the builder, so
	 * creating one is all it takes to register a row.
	 */
	static class MoTBookCategoryLgType extends WritableManagedObject {
		public MoTBookCategoryLgType(Integer id, String name, String isoCode) {
			super(INSTANCE);
			set(ID, id);
			set(NAME, name);
			set(LANGUAGE_ISO_CODE, isoCode);
			builder.add(this);
		}	
	}
}
