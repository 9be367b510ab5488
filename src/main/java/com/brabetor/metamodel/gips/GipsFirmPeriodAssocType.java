/*
 * Defines the metamodel type for table GIPS_FIRM_PERIOD_ASSOC, which links a firm to a frequency
 * period and carries a COMPUTE_IRR flag that defaults to false. The static block keys the type on
 * ID and makes the firm/period pair unique. It also registers audit info whose key stringifier
 * loads a frequency row and formats it with the frequency type's stringifier for the JVM default
 * locale.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Locale;

public class GipsFirmPeriodAssocType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"GipsFirmPeriodAssoc")
					.setTableName("GIPS_FIRM_PERIOD_ASSOC");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
			.setNullAllowed(false).asInteger();
	public static final LinkField FIRM_ID = FieldFactory.init(builder, "firm", "FIRM_ID")
			.asLink(GipsFirmType.INSTANCE);
	public static final LinkField PERIOD_ID = FieldFactory.init(builder, "period",
			"PERIOD_ID").asLink(TFrequencyType.INSTANCE);
	public static final BooleanField COMPUTE_IRR =
			FieldFactory.init(builder, "computeIrr", "COMPUTE_IRR")
					.setNullAllowed(false).setDefaultValue(false).asBoolean();

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// Only one row may exist per firm and period, so COMPUTE_IRR is a single setting per pair.
		builder.createIndexUnique("IDX_FIRM_PERIOD_ASSOC").add(FIRM_ID)
				.add(PERIOD_ID);
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLinkedType.LinkedAuditInfo(
				FIRM_ID, PERIOD_ID, new AuditLinkedType.AuditKeyStringifier() {
			@Override
			public String stringifyKey(Db db, Key key) {

				// Loads at most one frequency row under the two constraints joined with AND;
				// executeAsUniqueMo reports problems through the default message functor.
				ManagedObject frequencyMo = db
						.getQueryBuilder(TFrequencyType.INSTANCE, Constraints.and(Constraints.equal(ID,
								key.getValue(ID)), Constraints.equal(TFrequencyType.ID, PERIOD_ID)))
						.selectAll()
						.getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

				// Every TFrequencyLg row is loaded without a filter and is placed in one set with
				// the frequency row, which gives the stringifier the related objects it reads
				// from.
				MoList moList = db
						.getQueryBuilder(TFrequencyLgType.INSTANCE)
						.selectAll().getQuery().executeAsMoList();
				MoSet moSet =
						MoSetBuilder.init().addAll(moList).add(frequencyMo).getMoSet();

				// The stringifier is looked up for the JVM default locale, not for a per-request
				// locale.
				MoStringifier stringifier =
						BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault()).getStringifier(TFrequencyType.INSTANCE);
				return stringifier.toString(frequencyMo, moSet);
			}
		}));
	}

}
