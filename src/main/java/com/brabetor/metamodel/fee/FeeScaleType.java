/*
 * Declares the FeeScales object type on FEE_SCALES. Each row gives a non-null percent rate for a
 * band whose integer-formatted bounds may be null, linked to a fee version and a fee. Each row
 * also carries non-audited record dates and technical users. The static block keys the type on ID
 * and indexes FEE_VERSION_ID. It then registers a stringifier that renders a scale as its band in
 * the current locale, and audit data whose key text is the fee version name followed by its fee
 * date in brackets. As in FeeAssocType, the two technical user links are registered under
 * TechUserType's creation and modification keys.
 */
package com.brabetor.metamodel.fee;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.stringifier.DoubleStringifier;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.tech.TechUserType;

/**
 * Define the table of fee scales.
 */
public class FeeScaleType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FeeScales").setTableName("FEE_SCALES");
	
	/** The object type of mo. */
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	/** Unique Identifier of fee scale. */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	
	/** Id of the associated version. */
	public static final LinkField FEE_VERSION_ID = FieldFactory.init(builder, "feeVersionId", "FEE_VERSION_ID")
															   .asLink(FeeVersionType.INSTANCE);
	
	/** Id of the linked fee. */
	public static final LinkField FEE_ID = FieldFactory.init(builder, "feeId", "FEE_ID").asLink(FeeType.INSTANCE);

	/** Rate of the fee scale. */
	public static final DoubleField RATE = FieldFactory.init(builder, "rate", "RATE").setNullAllowed(false).asDouble(DoubleFormat.PERCENT);

	/** Start of the band. */
	public static final DoubleField BAND_MIN = FieldFactory.init(builder, "bandMin", "BAND_MIN").setNullAllowed(true)
														   .asDouble(DoubleFormat.INTEGER);

	/** End of the band. */
	public static final DoubleField BAND_MAX = FieldFactory.init(builder, "bandMax", "BAND_MAX").setNullAllowed(true)
														   .asDouble(DoubleFormat.INTEGER);
    
    /** Creation date. */
    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").setAuditable(false).asCreationDate();
    
    /** Modification date. */
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate();
	
    /** Technical User. */
    public static final LinkField TECH_USER = FieldFactory.init(builder, "techUser", "TECH_GUID").setDefaultValue(-1).setAuditable(false).asLink(TechUserType.INSTANCE);
	
	/** Technical User Modification. */
	public static final LinkField TECH_USER_MODIF = FieldFactory.init(builder, "techUserModif", "TECH_USER_MODIF").setDefaultValue(-1).setAuditable(false).asLink(TechUserType.INSTANCE);
	
    static {
		// Adds the key, then a separate index FEE_SCALES_IDX1 on the version link, then the
		// primary key index.
		builder.addKey(ID);
		builder.createIndex("FEE_SCALES_IDX1").add(FEE_VERSION_ID);
		builder.createIndexFromPk();
		
		// Display text for a scale is its band, not its rate.
		TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
			@Override
			public String toString(ManagedObject scaleMo, ReadOnlyMoSet moSet) {
				// A null scale renders as an empty string, before any resource or formatter is
				// created.
				if (scaleMo == null) {
					return "";
				}
				
				// Label texts come from the bundle for the locale of the set being rendered.
				ModelDescResource modelDescResource = ModelDescResource.getResource(moSet.getCurrentLocale());
				// Built from BAND_MIN, so that field's INTEGER format is applied to both bounds,
				// including the maximum.
				DoubleStringifier doubleStringifier = new DoubleStringifier(BAND_MIN);
				String min = doubleStringifier.toString(scaleMo.get(BAND_MIN));
				Double max = scaleMo.get(BAND_MAX);

				// A null or NaN maximum means the band is shown as its minimum alone. Otherwise
				// the text is the between.label value, the minimum, the and.label value and the
				// maximum, separated by single spaces.
				if (DoubleUtils.isNaNOrNull(max)) {
					return min;
				} else {
					StringBuilder sb = new StringBuilder();
					sb.append(modelDescResource.getBundleValue("between.label"));
					sb.append(" ");
					sb.append(min);
					sb.append(" ");
					sb.append(modelDescResource.getBundleValue("and.label"));
					sb.append(" ");
					sb.append(doubleStringifier.toString(max));

					return sb.toString();
				}
			}
		});
		
		// Unlike FeeAssocType, only FEE_ID is passed as the linked field here.
		INSTANCE.registerAdditionalData(AuditInfo.ID,
				new AuditLinkedType.LinkedAuditInfo(FEE_ID, new FeeScaleAuditKeyStringifier()));
		
		INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_USER);
		INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY,    TECH_USER_MODIF);
    }
    
	/**
	 * Builds audit key text for a scale from its fee version rather than from the scale's own
	 * columns.
	 */
	private static class FeeScaleAuditKeyStringifier implements AuditLinkedType.AuditKeyStringifier {
		@Override
		public String stringifyKey(Db db, Key key) {
			// Selects the scale by its whole key through getConstraintFromKey, reading only
			// FEE_VERSION_ID.
			ManagedObject feeScaleMo = db
					.getQueryBuilder(FeeScaleType.INSTANCE, Constraints.getConstraintFromKey(key))
					.select(FeeScaleType.FEE_VERSION_ID)
					.getQuery()
					.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
			Integer feeversionId = feeScaleMo.get(FeeScaleType.FEE_VERSION_ID);

			// Second query, by that version id, reads the version name and fee date.
			ManagedObject feeVersionMo = db
					.getQueryBuilder(FeeVersionType.INSTANCE,
									 Constraints.equal(FeeVersionType.ID, feeversionId))
					.select(FeeVersionType.NAME)
					.select(FeeVersionType.FEE_DATE)
					.getQuery()
					.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

			
			// Result has the form name [formatted fee date], for example a version named V1 gives
			// V1 followed by the date in square brackets.
			StringBuilder builder = new StringBuilder();
			builder.append(feeVersionMo.get(FeeVersionType.NAME)).append(" [")
				   .append(DateUtils.format(feeVersionMo.get(FeeVersionType.FEE_DATE))).append("]");
			
			return builder.toString();
		}
	};


}
