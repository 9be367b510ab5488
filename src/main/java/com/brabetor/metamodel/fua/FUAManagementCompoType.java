/*
 * Declares the metamodel for FUA_MANAGEMENT_COMPO rows, each tying an entity (id plus type) to a
 * FUA management over an optional begin and end date, with an optional reference entity and source
 * holding. The static block adds a unique index over management, entity, type and both dates,
 * limits the entity types allowed as reference type, and registers display stringifiers for the
 * entity, reference and source-holding fields. FunctionnalKey and FunctionnalKeyList match rows by
 * their ids and crossing periods rather than by exact dates.
 */
package com.brabetor.metamodel.fua;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.metamodel.EntityStringifierUtils;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FUAManagementCompoType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FUAManagementCompo")
			.setTableName("FUA_MANAGEMENT_COMPO");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final LinkField FUA_MANAGEMENT_ID =
			FieldFactory.init(builder, "fuaManagementId", "FUA_MANAGEMENT_ID")
					.asLink(FUAManagementType.INSTANCE);

	public static final IntegerField ENTITY_ID =
			FieldFactory.init(builder, "entityId", "ENTITY_ID")
					.setDefaultValue(-1)
					.setNullAllowed(false)
					.asInteger();

	public static final LinkField ENTITY_TYPE_ID =
			FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID")
					.asLink(TEntityTypeType.INSTANCE);

	public static final IntegerField REFERENCE_ID =
			FieldFactory.init(builder, "referenceId", "REFERENCE_ID")
					.setNullAllowed(true)
					.asInteger();

	public static final LinkField REFERENCE_TYPE_ID =
			FieldFactory.init(builder, "referenceTypeId", "REFERENCE_TYPE_ID")
					.setNullAllowed(true)
					.asLink(TEntityTypeType.INSTANCE);

	public static final LinkField SOURCE_HOLDING_ID =
			FieldFactory.init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID")
					.setNullAllowed(true)
					.asLink(TSourceHoldingType.INSTANCE);

	public static final DateField BEGIN_DATE =
			FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
					.setNullAllowed(true)
					.asDate();

	public static final DateField END_DATE =
			FieldFactory.init(builder, "endDate", "END_DATE")
					.setNullAllowed(true)
					.asDate();

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// Rows with the same entity but different, crossing dates pass this index;
		// FunctionnalKey.equals treats them as the same key.
		builder.createIndexUnique("FUA_MANAGEMENT_COMPO_IDX")
				.add(FUA_MANAGEMENT_ID)
				.add(ENTITY_ID)
				.add(ENTITY_TYPE_ID)
				.add(BEGIN_DATE)
				.add(END_DATE);

		// Only these entity type ids may be chosen as reference type
		LinkFieldFilters.register(REFERENCE_TYPE_ID, new MoFilter() {
			// contains relies on Integer.equals, so an entity type whose ID is null is never
			// accepted.
			private final List<Integer> authorized_REFERENCE_ENTITY_TYPE = Arrays.asList(-1, 2, 4, 30, 84, 32);

			@Override
			public boolean accept(ManagedObject entityTypeMo) {
				return authorized_REFERENCE_ENTITY_TYPE.contains(entityTypeMo.get(TEntityTypeType.ID));
			}
		});

		// ENTITY_ID is shown using its entity type and id together, and REFERENCE_ID likewise uses
		// its own type and id.
		FieldStringifiers.registerStringifier(ENTITY_ID,
				new EntityStringifierUtils.EntityStringifier(ENTITY_TYPE_ID, ENTITY_ID));
		FieldStringifiers.registerStringifier(REFERENCE_ID,
				new EntityStringifierUtils.RefEntityStringifier(REFERENCE_TYPE_ID, REFERENCE_ID));
		FieldStringifiers.registerStringifier(SOURCE_HOLDING_ID, new MoStringifier() {
			@Override
			public String toString(ManagedObject managementCompoMo, ReadOnlyMoSet moSet) {
				if (managementCompoMo == null) {
					return "";
				}
				// A source holding is shown only when the row's entity type id equals 11; any
				// other type, like a null row, yields an empty string.
				if (!IntegerUtils.equals(Integer.valueOf(11),
						managementCompoMo.get(ENTITY_TYPE_ID))) {
					return "";
				}

				// The linked source-holding row is looked up in the moSet and rendered with that
				// type's registered stringifier.
				ManagedObject sourceHoldingMo = MoLinkUtils.findTargetMo(managementCompoMo, SOURCE_HOLDING_ID, moSet);
				return TypeStringifiers.getStringifier(TSourceHoldingType.INSTANCE).toString(sourceHoldingMo, moSet);
			}

		});
	}

	/**
	 * Identifies a composition by management, entity and entity type plus its period, and keeps
	 * the row it was built from.
	 */
	public static class FunctionnalKey {
		private final Integer fuaManagementId;
		private final Integer entityId;
		private final Integer entityTypeId;
		private final PeriodImpl period;
		private final ManagedObject compoMo;

		public FunctionnalKey(ManagedObject compoMo) {
			this.compoMo = compoMo;
			this.fuaManagementId = compoMo.get(FUA_MANAGEMENT_ID);
			this.entityId = compoMo.get(ENTITY_ID);
			this.entityTypeId = compoMo.get(ENTITY_TYPE_ID);

			period = new PeriodImpl(compoMo.get(BEGIN_DATE), compoMo.get(END_DATE));
		}

		public ManagedObject getMo() {
			return compoMo;
		}

		/**
		 * Two keys are equal when all three ids match, with null matching null, and their periods
		 * cross; for example, the same management, entity and type with crossing periods are equal
		 * even when their begin dates differ.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof FunctionnalKey))
				return false;

			FunctionnalKey that = (FunctionnalKey) o;

			if (entityId != null ? !entityId.equals(that.entityId) : that.entityId != null)
				return false;
			if (entityTypeId != null ? !entityTypeId.equals(that.entityTypeId) : that.entityTypeId != null)
				return false;
			if (fuaManagementId != null ? !fuaManagementId.equals(that.fuaManagementId) : that.fuaManagementId != null)
				return false;
			// cross is tried in both directions, so the outcome does not depend on which key
			// equals is called on.
			return period.cross(that.period) || that.period.cross(period);
		}
	}

	public static class FunctionnalKeyList extends ArrayList<FunctionnalKey> {
		/**
		 * indexOf uses FunctionnalKey.equals, so this returns the row of the first stored key with
		 * the same ids and a crossing period; with no match indexOf gives -1 and get throws
		 * IndexOutOfBoundsException.
		 */
		public ManagedObject getMo(FunctionnalKey key) {
			return get(indexOf(key)).getMo();
		}

		/**
		 * Wraps each row in a FunctionnalKey and appends the keys in list order.
		 */
		public void addAll(MoList compoMos) {
			for (ManagedObject compoMo : compoMos) {
				add(new FunctionnalKey(compoMo));
			}
		}
	}

}
