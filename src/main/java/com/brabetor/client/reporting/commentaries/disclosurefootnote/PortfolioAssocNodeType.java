/*
 * Defines an in-memory object type, not stored in the database, for nodes that tie a disclosure
 * association to a user-defined group, portfolio or share class, along with a name, a code and
 * validity dates. The static initializer keys the type on ID and registers a stringifier, so a
 * node displays its group name whenever a group is linked.
 */
package com.brabetor.client.reporting.commentaries.disclosurefootnote;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;

class PortfolioAssocNodeType {

	/**
	 * Static fields initialize in textual order, so the builder exists before INSTANCE and before
	 * every field created from it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioAssocNode").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
	public static final LinkField DISCLOSURE_ID = FieldFactory.init(builder, "disclosure", "DISCLOSURE_ID").asLink(CommentType.INSTANCE);
	public static final LinkField DISCLOSURE_ASSOC_ID = FieldFactory.init(builder, "disclosureAssocId", "DISCLOSURE_ASSOC_ID").asLink(CommentAssocType.INSTANCE);
	public static final LinkField UD_GROUP_ID = FieldFactory.init(builder, "udGroupId", "UD_GROUP_ID").asLink(UdGroupType.INSTANCE);
	public static final StringField UD_GROUP_NAME = FieldFactory.init(builder, "udGroupName", "UD_GROUP_NAME").asString();
	/**
	 * The portfolio and share-class links explicitly allow null, and NAME forbids it; the other
	 * fields use the factory's defaults.
	 */
	public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").setNullAllowed(true).asLink(PortfolioType.INSTANCE);
	public static final LinkField PORTF_SHARE_ID = FieldFactory.init(builder, "portfShareId", "PORTF_SHARE_ID").setNullAllowed(true).asLink(PortfolioShareClassType.INSTANCE);
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();
	public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").asString();
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	static {
		// Runs after all the field initializers, so ID is already built when it is made the key.
		builder.addKey(ID);
		TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				// Any node with a group link shows UD_GROUP_NAME, even when a portfolio is also
				// set; otherwise NAME is shown.
				if (mo.get(UD_GROUP_ID) != null) {
					return mo.<String> get(UD_GROUP_NAME);
				}
				return mo.<String> get(NAME);
			}
		});
	}
}
