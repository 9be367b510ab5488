/*
 * Defines REP_ITEM_BY_CAT, the association between reporting items and categories, whose key is
 * the pair of both links, and seeds one association row.
 */
package com.brabetor.metamodel.reporting.comment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.WritableManagedObject;

public class ReportingItemByCategoryType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReportingItemByCategory").setTableName("REP_ITEM_BY_CAT");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField ITEM_ID = FieldFactory.init(builder, "itemId", "RSI_ID").asLink(ReportingItemType.INSTANCE);
    public static final LinkField CATEGORY_ID = FieldFactory.init(builder, "categoryId", "RC_ID").asLink(ReportingCategoryType.INSTANCE);

    static {
	builder.addKey(ITEM_ID);
	builder.addKey(CATEGORY_ID);
	builder.createIndexFromPk();

	// Reading ReportingItemType.MO_OTHER and ReportingCategoryType.MO_AA_SLOT_OTHER initializes
	// those classes first, so both rows already exist; the category side gets id -1000. The key is
	// registered before this row is added.
	new MoAssoc(ReportingItemType.MO_OTHER.get(ReportingItemType.ID), ReportingCategoryType.MO_AA_SLOT_OTHER.get(ReportingCategoryType.ID));
    }

    static class MoAssoc extends WritableManagedObject {
	public MoAssoc(Integer itemId, Integer categoryId) {
	    super(INSTANCE);
	    set(ITEM_ID, itemId);
	    set(CATEGORY_ID, categoryId);
	    builder.add(this);
	}
    }
}
