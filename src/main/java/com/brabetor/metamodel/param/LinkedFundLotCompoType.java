/*
 * Defines the LinkedFundLotCompo object type on table LINKED_FUND_LOT_COMPO, where each row places
 * one portfolio in one linked fund lot, with both links forming the primary key. The static block
 * also registers with LinkFieldFilters a filter for LINKED_FUND_ID that accepts only portfolios
 * for which TPortfolioTypeType.isLinkedFund is true. GroupUtils.getComponentFilter applies no
 * restriction of its own to this type.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

public class LinkedFundLotCompoType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"LinkedFundLotCompo")
			.setAsCompoLot()
			.setTableName("LINKED_FUND_LOT_COMPO");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Linked fund lot */
	public static final LinkField LINKED_FUND_LOT_ID = FieldFactory.init(builder,
			"linkedFundLotId", "LINKED_FUND_LOT_ID").asLink(LinkedFundLotType.INSTANCE);
	/** Portfolio */
	public static final LinkField LINKED_FUND_ID = FieldFactory.init(builder,
			"linkedFundId", "LINKED_FUND_ID").asLink(PortfolioType.INSTANCE);

	static {
		builder.addKey(LINKED_FUND_LOT_ID);
		builder.addKey(LINKED_FUND_ID);

		builder.createIndexFromPk();
		
		// Registered once during class initialization, after the keys and the index are set up.
		LinkFieldFilters.register(LINKED_FUND_ID, new MoFilter(){

			@Override
			public boolean accept(ManagedObject portfMo) {
				// The null test comes first, so isLinkedFund is never called with null and a
				// missing portfolio is rejected.
				return portfMo != null && TPortfolioTypeType.isLinkedFund(portfMo);
			}});
	}
}
