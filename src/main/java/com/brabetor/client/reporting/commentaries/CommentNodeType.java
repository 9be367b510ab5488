/*
 * Declares CommentNode, the single object type used for category-type, category and comment rows
 * in the tree. Which of the three a node is depends only on which of CATEGORY_ID and COMMENT_ID
 * are null. The static block keys nodes by ID, names them by EXT_CODE and registers a comparator
 * over EXT_CODE and then ID.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.comments.CommentType;

public class CommentNodeType {

	/**
	 * Declared not-in-database, because nodes are built in memory by
	 * CategoriesAndCommentsTreePanelBuilder from the stored comment objects.
	 */
	private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("CommentNode").setNotInDatabase();

	public final static ObjectType INSTANCE = builder.getObjectType();

	public final static IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger(); //-nls
	/**
	 * Null for nodes hung directly under the hierarchy root; otherwise it holds the ID of another
	 * CommentNode.
	 */
	public final static IntegerField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID").setNullAllowed(true).asInteger(); //-nls

	public final static StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20); //-nls

	public final static IntegerField CATEGORY_ID = FieldFactory.init(builder, "categoryId", "CATEGORY_ID").setNullAllowed(false).asInteger(); //-nls

	public final static IntegerField CATEGORY_TYPE_ID = FieldFactory.init(builder, "categoryTypeId", "CATEGORY_TYPE_ID").setNullAllowed(false).asInteger(); //-nls

	/**
	 * This link is resolved by the builder's status filter to read the comment's STATUS_ID; it is
	 * null for category-type and category nodes.
	 */
	public final static LinkField COMMENT_ID = FieldFactory.init(builder, "commentId", "COMMENT_ID").setNullAllowed(true).asLink(CommentType.INSTANCE); //-nls

	public final static StringField SHORT_DEFINITION = FieldFactory.init(builder, "shortDefinition", "SHORT_DEFINITION").asText(); //-nls

	static {
		builder.addKey(ID);
		TypeStringifiers.setNamingField(builder, EXT_CODE);
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(EXT_CODE, ID));
	}

	/**
	 * For example, a node with no CATEGORY_ID is a category type, CATEGORY_ID 7 with no COMMENT_ID
	 * is a category, and any node with a COMMENT_ID is a comment. A null node returns false from
	 * all three checks.
	 */
	public static boolean isCategoryType(ManagedObject commentNodeMo) {
		return commentNodeMo != null && commentNodeMo.get(CATEGORY_ID) == null;
	}

	public static boolean isCategory(ManagedObject commentNodeMo) {
		return commentNodeMo != null && commentNodeMo.get(CATEGORY_ID) != null && commentNodeMo.get(COMMENT_ID) == null;
	}

	public static boolean isComment(ManagedObject commentNodeMo) {
		return commentNodeMo != null && commentNodeMo.get(COMMENT_ID) != null;
	}

}
