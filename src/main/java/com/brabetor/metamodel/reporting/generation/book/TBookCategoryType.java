/*
 * Defines the typology table T_BOOK_CATEGORY for book categories, with an integer key, a required
 * name and an optional description. NAME is both the naming field and the functional key. A
 * post-init step links the type to TBookCategoryLgType so that NAME is translated per language.
 * The static block also seeds a placeholder category with id -1 and name "-".
 */
package com.brabetor.metamodel.reporting.generation.book;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * Represents the category of a book
 */
public class TBookCategoryType {

	private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("TBookCategory").setTableName("T_BOOK_CATEGORY").setAsTypology();
	public final static ObjectType INSTANCE = builder.getObjectType();

	// PK
	public static final IntegerField ID = FieldFactory.init(builder,"id", "BOOK_CATEGORY_ID").setNullAllowed(false).asInteger();
	
	// FIELDS
	public static final StringField NAME = FieldFactory.init(builder,"name","BOOK_CATEGORY_NAME").setNullAllowed(false).asString(255);
	public static final StringField DESCRIPTION = FieldFactory.init(builder,"description","BOOK_CATEGORY_DESCRIPTION").setNullAllowed(true).asText();
	
	static
	{
		// PK
		builder.addKey(ID);	
		builder.createIndexFromPk();
		
        TypeStringifiers.setNamingField(builder, NAME);
        

		// Registers NAME as the functional key, so a category is identified by its name as well as
		// its id.
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);

		// The lambda is handed to postInit instead of being run here. TBookCategoryLgType.INSTANCE
		// is therefore read only when the builder runs its post-init step. translateName maps this
		// NAME onto the per-language NAME column.
		builder.postInit(() -> builder.createLg(TBookCategoryLgType.INSTANCE)
				.translateName(TBookCategoryLgType.NAME));
		
	
		// Placeholder row -1 "-". TBookCategoryLgType seeds translations for the same id.
		new MoTBookCategoryType(-1, "-");		
	}	
	
	/**
	 * The constructor sets ID and NAME, then adds itself to the builder, so constructing an
	 * instance registers the row.
	 */
	static class MoTBookCategoryType extends WritableManagedObject {
		public MoTBookCategoryType(Integer id, String name) {
			super(INSTANCE);
			set(ID, id);
			set(NAME, name);
			builder.add(this);
		}	
	}
}
