/*
 * Declares the INDEX_COMMENT_LG table, which holds a free-text comment of up to 255 characters per
 * composite index and language, keyed by a language code of at most three characters and the index
 * link.
 */
package com.brabetor.metamodel.index;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class IndexCommentLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("IndexCommentLg").setTableName("INDEX_COMMENT_LG");
	public final static ObjectType INSTANCE = builder.getObjectType();
	
	public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID").asLink(CompositeIndexType.INSTANCE);
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);
	public static final StringField INDEX_COMMENT = FieldFactory.init(builder, "indexComment", "INDEX_COMMENT").asString(255);
	
	static {
		// Key order is language first, then index, and both are added before createIndexFromPk
		// runs.
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.addKey(INDEX_ID);
		builder.createIndexFromPk();
	}
	
	
	
}
