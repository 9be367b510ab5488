/*
 * Declares the FeeAssoc object type on FEE_ASSOC. Each row ties a fee, an optional portfolio share
 * class and a fee category from a begin date, and carries non-audited record dates and creating
 * and modifying technical users. The static block keys the type on ID and adds a unique index over
 * fee, begin date, share class and category. It also registers, under AuditInfo.ID, a
 * LinkedAuditInfo built from FEE_ID, PORTF_SHARE_ID and the nested stringifier. That stringifier
 * turns an association's key into readable text from its portfolio name, share class name and
 * begin date. The two technical user links are registered under the creation and modification keys
 * defined by TechUserType.
 */
package com.brabetor.metamodel.fee;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.stringifier.DateStringifier;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TFeeCategoryType;

/**
 * Define the table of fee associations.
 */
public class FeeAssocType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FeeAssoc").setTableName("FEE_ASSOC");
	
	/** The object type of mo. */
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	/** Unique Identifier of fee association. */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	
	/** Fee id. */
	public static final LinkField FEE_ID = FieldFactory.init(builder, "feeId", "FEE_ID")
														.asLink(FeeType.INSTANCE);

	/** Share class id. */
	public static final LinkField PORTF_SHARE_ID = FieldFactory.init(builder, "portfShareId", "PORTF_SHARE_ID")
															   .setNullAllowed(true)
															   .asLink(PortfolioShareClassType.INSTANCE);

	/** Begin date of the association. */
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false)
															.asDate();

	/** Fee category id. */
	public static final LinkField FEE_CATEGORY_ID = FieldFactory.init(builder, "feeCategoryId", "FEE_CATEGORY_ID")
															    .setNullAllowed(false)
															    .setDefaultValue(-1)
															    .asLink(TFeeCategoryType.INSTANCE);
	
    /** Creation date. */
    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").setAuditable(false).asCreationDate();
    
    /** Modification date. */
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate();
	
    /** Technical User. */
    public static final LinkField TECH_USER = FieldFactory.init(builder, "techUser", "TECH_GUID").setDefaultValue(-1).setAuditable(false).asLink(TechUserType.INSTANCE);
	
	/** Technical User Modification. */
	public static final LinkField TECH_USER_MODIF = FieldFactory.init(builder, "techUserModif", "TECH_USER_MODIF").setDefaultValue(-1).setAuditable(false).asLink(TechUserType.INSTANCE);
	
    static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		
		// Registered on INSTANCE inside the static block, which runs after every field
		// initializer, so FEE_ID and PORTF_SHARE_ID are already set when passed here.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLinkedType.LinkedAuditInfo(FEE_ID, PORTF_SHARE_ID, new FeeAssocAuditKeyStringifier()));
		// A given fee, begin date, share class and category combination may appear in only one
		// row.
		builder.createIndexUnique("IDX_FEE_ASSOC_1").add(FEE_ID).add(BEGIN_DATE).add(PORTF_SHARE_ID).add(FEE_CATEGORY_ID);
		
		// These keys pair the type with the link fields that hold the creating and modifying
		// technical users.
		INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_USER);
		INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY,    TECH_USER_MODIF);
    }
    
	/**
	 * Produces the audit key text for one association, using up to three queries on the supplied
	 * Db.
	 */
	private static class FeeAssocAuditKeyStringifier implements AuditLinkedType.AuditKeyStringifier {
		@Override
		public String stringifyKey(Db db, Key key) {
			// Filters on the association id taken from the key, and compares the share class
			// PORTF_SHARE_ID with the association's PORTF_SHARE_ID across the two types.
			// getFirstOrNull yields null when no share class row matches.
			ManagedObject shareMo = db
					.getQueryBuilder(PortfolioShareClassType.INSTANCE,
									 Constraints.and(Constraints.equal(FeeAssocType.ID, key.getValue(FeeAssocType.ID)),
													 Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID,
															           FeeAssocType.PORTF_SHARE_ID)))
					.select(PortfolioShareClassType.NAME).select(PortfolioShareClassType.PORTF_ID)
					.getQuery()
					.executeAsMoList().getFirstOrNull();

			// Reuses the portfolio id of the share row found above, so it is skipped when that lookup
			// returns no row.
			ManagedObject portfMo = shareMo == null ? null : db
					.getQueryBuilder(PortfolioType.INSTANCE,
							Constraints.equal(PortfolioType.ID, shareMo.get(PortfolioShareClassType.PORTF_ID)))
					.select(PortfolioType.NAME).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

			// Looked up on its own because the begin date is printed whether or not a share class
			// was found.
			ManagedObject feeAssocMo = db
					.getQueryBuilder(FeeAssocType.INSTANCE, Constraints.equal(FeeAssocType.ID, key.getValue(FeeAssocType.ID)))
					.select(FeeAssocType.BEGIN_DATE).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

			DateStringifier dateStringifier = new DateStringifier();

			StringBuilder builder = new StringBuilder();
			// With a share class, the text reads portfolio name - share class name - begin date;
			// without one, it is the formatted begin date alone.
			if (shareMo != null) {
				builder.append(portfMo.get(PortfolioType.NAME));
				builder.append(" - ");
				builder.append(shareMo.get(PortfolioShareClassType.NAME));
				builder.append(" - ");
			}
			builder.append(dateStringifier.toString(feeAssocMo.get(FeeAssocType.BEGIN_DATE)));
			
			return builder.toString();
		}
	};


}
