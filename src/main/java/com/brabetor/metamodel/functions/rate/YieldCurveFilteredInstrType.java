/*
 * Maps the YC_FILTERED_INSTRUMENTS table, where each row pairs a yield curve with an instrument
 * and records its creation date and creating user. The curve and instrument ids together form the
 * key. A private audit info class translates that key into the matching fields of
 * AuditYieldCurveFilteredInstrType, builds a readable label for it, and supplies the join
 * constraint between audit rows and entity rows.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.audit.OldAuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.audit.AbstractAuditInfo;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class YieldCurveFilteredInstrType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("YieldCurveFilteredInstr").setTableName("YC_FILTERED_INSTRUMENTS");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField CURVE_ID = init(builder, "curveId", "YIELD_CURVE_ID").asSoftLink(YieldCurveType.INSTANCE);
	public static final LinkField INSTR_ID = init(builder, "instrId", "INSTR_ID").asSoftLink(InstrumentType.INSTANCE);
	/**
	 * The creation date is declared with asCreationDate, and the creating user may be null.
	 */
	public static final DateField CREATION_DATE = init(builder, "creationDate", "CREATION_DATE").asCreationDate();
	public static final LinkField CREATION_USER_ID = init(builder, "creationUserId", "CREATION_USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);

	static {
		// Two addKey calls make the key composite, curve first and then instrument; getKeyMapping
		// repeats that order for the audit fields.
		builder.addKey(CURVE_ID);
		builder.addKey(INSTR_ID);
		builder.createIndexFromPk();
		INSTANCE.registerAdditionalData(AuditInfo.ID, new YieldCurveFilteredInstrAuditInfo());
	}

	private static class YieldCurveFilteredInstrAuditInfo extends AbstractAuditInfo implements OldAuditInfo {

		/**
		 * The leading number and the audit field list go straight to AbstractAuditInfo; the list
		 * ends with the audit curve id, after the session id.
		 */
		private YieldCurveFilteredInstrAuditInfo() {
			super(5, AuditYieldCurveFilteredInstrType.FIELD_NAME, AuditYieldCurveFilteredInstrType.ID, AuditYieldCurveFilteredInstrType.MODIF_DATE, AuditYieldCurveFilteredInstrType.TECH_USER_ID,
			  AuditYieldCurveFilteredInstrType.NEW_VALUE, AuditYieldCurveFilteredInstrType.OLD_VALUE, AuditYieldCurveFilteredInstrType.DI_SESSION_ID, AuditYieldCurveFilteredInstrType.CURVE_ID);
		}

		/**
		 * Builds a new list on each call, pairing audit fields with entity key fields by position.
		 */
		public List<Field> getKeyMapping() {
			List<Field> keyFields = new ArrayList<>();
			keyFields.add(AuditYieldCurveFilteredInstrType.CURVE_ID);
			keyFields.add(AuditYieldCurveFilteredInstrType.INSTR_ID);
			return keyFields;
		}

		/**
		 * Copies one key component into an audit field: the curve id for the audit curve field,
		 * the instrument id for the audit instrument field, and null for any other field.
		 */
		public Object getValue(Key key, Field field) {
			if (AuditYieldCurveFilteredInstrType.CURVE_ID.equals(field)) {
				return key.getValue(YieldCurveFilteredInstrType.CURVE_ID);
			}

			if (AuditYieldCurveFilteredInstrType.INSTR_ID.equals(field)) {
				return key.getValue(YieldCurveFilteredInstrType.INSTR_ID);
			}

			return null;
		}

		@Override
		public String stringifyKey(Db db, Key key, ManagedObject modifiedMo) {
			MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
			Integer curveId = key.getValue(YieldCurveFilteredInstrType.CURVE_ID);
			Integer instrId = key.getValue(YieldCurveFilteredInstrType.INSTR_ID);

			return descriptionHandler.getName(key.getObjectType())
			        + " [" + descriptionHandler.getName(YieldCurveFilteredInstrType.CURVE_ID.getTargetType()) + " = " + curveId +
			        ", " + descriptionHandler.getName(YieldCurveFilteredInstrType.INSTR_ID.getTargetType()) + " = " + instrId + "]";
		}

		/**
		 * Joins audit rows to entity rows by equality on both key columns, combined with and.
		 */
		public Constraint getAuditedEntityConstraints(ObjectType objectType, String streamType) {
			List<Constraint> constraints = new ArrayList<>();
			constraints.add(Constraints.equal(AuditYieldCurveFilteredInstrType.CURVE_ID, YieldCurveFilteredInstrType.CURVE_ID));
			constraints.add(Constraints.equal(AuditYieldCurveFilteredInstrType.INSTR_ID, YieldCurveFilteredInstrType.INSTR_ID));

			return Constraints.and(constraints);
		}

		/**
		 * For the old audit format, the entity is identified by the audit curve id alone, and its
		 * type id is a fixed constant.
		 */
		public Field getOldEntityIdField() {
			return AuditYieldCurveFilteredInstrType.CURVE_ID;
		}

		public Integer getOldEntityTypeId() {
			return 48;
		}
	}
}
