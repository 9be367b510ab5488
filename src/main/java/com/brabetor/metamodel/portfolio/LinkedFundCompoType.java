package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.EntityStringifierUtils;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.Arrays;
import java.util.List;

/**
 * Portfolios linked together through that type have some relation between them.
 */
public class LinkedFundCompoType
{
	/** type builder */
	private static final ObjectTypeBuilder builder;
	/** type instance */
	public static final ObjectType INSTANCE;

	/** Id */
	public static final IntegerField ID;
	/** Portfolio id linked to the id of the portfolio defining the link */
	public static final LinkField LINKED_FUND_ID;
	/** Id of the linked entity, -1 by default */
	public static final IntegerField ENTITY_ID;
	/** Type of the linked entity */
	public static final LinkField ENTITY_TYPE_ID;
	/** Source holding, only displayed for entity type 11 */
	public static final LinkField SOURCE_HOLDING_ID;
	/** Date at which the link begins */
	public static final DateField BEGIN_DATE;
	/** Date at which the link ends */
	public static final DateField END_DATE;

	/**
	 * Static initialisation builds the type once, when the class loads. Fields referencing other
	 * types (PortfolioType, TEntityTypeType) force those classes to load first.
	 */
	static
	{
		// build the entity using builder
		// types attributes
		builder = new ObjectTypeBuilder("LinkedFundCompo").setTableName("LINKED_FUND_COMPO"); //$NON-NLS-1$ //$NON-NLS-2$

		INSTANCE = builder.getObjectType();

		// attributes and primary key
		ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

		// Only the linked portfolio is stored here. The filter registered below restricts choices
		// to portfolios typed as linked funds.
		LINKED_FUND_ID = FieldFactory.init(builder, "linkedFundId", "LINKED_FUND_ID").asLink(PortfolioType.INSTANCE);

		// Not nullable and defaults to -1, so a row with no linked entity carries -1 rather than
		// null.
		ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setDefaultValue(-1).setNullAllowed(false).asInteger();

		ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);

		// Nullable because a source holding only applies when the entity type is 11. The
		// stringifier below returns an empty string for any other type.
		SOURCE_HOLDING_ID = FieldFactory.init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID").setNullAllowed(true).asLink(TSourceHoldingType.INSTANCE);

		BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate(); //$NON-NLS-1$ //$NON-NLS-2$

		END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate(); //$NON-NLS-1$ //$NON-NLS-2$

		builder.addKey(ID);

		// index on the primary key
		builder.createIndexFromPk();

		// Filters and stringifiers

		// the linked portfolio can only be a linked fund
		LinkFieldFilters.register(LINKED_FUND_ID, new MoFilter()
		{
			// Null is rejected here, so a link left empty never passes this filter.
			@Override
			public boolean accept(ManagedObject portfMo)
			{
				return portfMo != null && TPortfolioTypeType.isLinkedFund(portfMo);
			}
		});

		LinkFieldFilters.register(ENTITY_TYPE_ID, new MoFilter()
		{
			// Only entity types whose ID is in this list can be chosen. Adding a type here lets it
			// be picked. The stringifiers must also be able to render it.
			private final List<Integer> authorized_ENTITY_TYPE_ID = Arrays.asList(2, 4, 11, 96);

			@Override
			public boolean accept(ManagedObject entityTypeMo)
			{
				// No null check here, so a null entity type object would throw.
				return authorized_ENTITY_TYPE_ID.contains(entityTypeMo.get(TEntityTypeType.ID));
			}
		});

		// The text for ENTITY_ID depends on ENTITY_TYPE_ID, so both fields are passed in.
		FieldStringifiers.registerStringifier(ENTITY_ID, new EntityStringifierUtils.EntityStringifier(ENTITY_TYPE_ID, ENTITY_ID));

		FieldStringifiers.registerStringifier(SOURCE_HOLDING_ID, new MoStringifier()
		{
			@Override
			public String toString(ManagedObject compoMo, ReadOnlyMoSet moSet)
			{
				if (compoMo == null) { return ""; } //$NON-NLS-1$

				// Shows the source holding only when the entity type is 11. Any other type, or
				// null, yields an empty string even if SOURCE_HOLDING_ID is set.
				if (!IntegerUtils.equals(Integer.valueOf(11), compoMo.get(ENTITY_TYPE_ID))) { return ""; } //$NON-NLS-1$

				ManagedObject sourceHoldingMo = MoLinkUtils.findTargetMo(compoMo, LinkedFundCompoType.SOURCE_HOLDING_ID, moSet);

				// The target is resolved through moSet. If it is not found, rendering is left to
				// the source holding type stringifier.
				return TypeStringifiers.getStringifier(TSourceHoldingType.INSTANCE).toString(sourceHoldingMo, moSet);
			}
		});
	}
}
