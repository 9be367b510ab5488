/*
 * Declares the metamodel for FEE_VERSION rows, each a dated, named version of a fee reached
 * through FEE_ID. A unique index on FEE_ID plus FEE_DATE allows at most one version per fee per
 * date. Two nested stringifiers supply display text: one renders a loaded version for the caller's
 * locale, the other queries the database to label an audit key. Both read NAME and FEE_DATE, and
 * the static block registers them once all fields are initialized.
 */
package com.brabetor.metamodel.fee;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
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
import com.brabetor.core.util.stringifier.DateStringifier;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.Date;
import java.util.Locale;

public class FeeVersionType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FeeVersion")
			.setTableName("FEE_VERSION");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final LinkField FEE_ID =
			FieldFactory.init(builder, "feeId", "FEE_ID")
					.asLink(FeeType.INSTANCE);

	public static final DateField FEE_DATE =
			FieldFactory.init(builder, "feeDate", "FEE_DATE")
					.setNullAllowed(false).asDate();

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME")
			.setNullAllowed(false)
			.asString(250);

	public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE")
			.setAuditable(false)
			.asCreationDate();

	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE")
			.setAuditable(false)
			.asModificationDate();

	public static final LinkField TECH_USER = FieldFactory.init(builder, "techUser", "TECH_GUID")
			.setDefaultValue(-1)
			.setAuditable(false)
			.asLink(TechUserType.INSTANCE);

	public static final LinkField TECH_USER_MODIF = FieldFactory.init(builder, "techUserModif", "TECH_USER_MODIF")
			.setDefaultValue(-1)
			.setAuditable(false)
			.asLink(TechUserType.INSTANCE);

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// Inserting a second version for the same fee and the same date violates this index.
		builder.createIndexUnique("IDX_FEE_VERSION")
				.add(FEE_ID)
				.add(FEE_DATE);

		// The audit link uses FEE_ID rather than the version's own ID, and
		// FeeVersionAuditKeyStringifier turns a version key into readable text.
		INSTANCE.registerAdditionalData(AuditInfo.ID,
				new AuditLinkedType.LinkedAuditInfo(FEE_ID, new FeeVersionAuditKeyStringifier()));
		TypeStringifiers.registerStringifier(INSTANCE, new FeeVersionMoStringifier());
		INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_USER);
		INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, TECH_USER_MODIF);
	}

	/**
	 * Builds "<From.label> <date>[ <name>]"; for example label From, a formatted date and name
	 * Standard give "From <date> Standard", and a version without FEE_DATE yields an empty string.
	 */
	private static class FeeVersionMoStringifier implements MoStringifier {
		/**
		 * One DateStringifier is reused across calls and relocalised on each call, because the
		 * locale comes from the moSet passed in.
		 */
		private final DateStringifier dateStringifier = new DateStringifier();

		@Override
		public String toString(ManagedObject feeVersionMo, ReadOnlyMoSet moSet) {
			Locale currentLocale = moSet.getCurrentLocale();
			ModelDescResource modelDescResource = ModelDescResource.getResource(currentLocale);

			Date date = feeVersionMo.get(FEE_DATE);
			if (date == null) {
				return "";
			}

			dateStringifier.localise(currentLocale);
			return modelDescResource.getBundleValue("From.label") + " "
					+ dateStringifier.toString(date)
					+ getVersionName(feeVersionMo);
		}

		/**
		 * Returns the name with a leading space so it can be appended directly, or an empty string
		 * when NAME is null, which leaves no trailing space.
		 */
		private String getVersionName(ManagedObject feeVersionMo) {
			String name = feeVersionMo.get(NAME);
			if (name == null) {
				return "";
			}
			return " " + name;
		}
	}

	private static class FeeVersionAuditKeyStringifier implements AuditLinkedType.AuditKeyStringifier {
		@Override
		public String stringifyKey(Db db, Key key) {
			// Loads only NAME and FEE_DATE for the row matching the audit key, expecting exactly
			// one result.
			ManagedObject feeVersionMo = db.getQueryBuilder(INSTANCE, Constraints.getConstraintFromKey(key))
					.select(NAME)
					.select(FEE_DATE)
					.getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
			// Yields "<name> [<date>]", with the date formatted by DateUtils instead of the
			// locale-aware stringifier.
			return feeVersionMo.get(NAME) + " [" + DateUtils.format(feeVersionMo.get(FEE_DATE)) + "]";
		}
	}

}
