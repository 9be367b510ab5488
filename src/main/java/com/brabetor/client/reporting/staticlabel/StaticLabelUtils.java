/*
 * Tests whether a reporting item belongs to a reporting category by looking up their link row in
 * the MO-Set.
 */
package com.brabetor.client.reporting.staticlabel;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.reporting.comment.ReportingCategoryType;
import com.brabetor.metamodel.reporting.comment.ReportingItemByCategoryType;
import com.brabetor.metamodel.reporting.comment.ReportingItemType;

class StaticLabelUtils {
    static boolean isItemInCategory(ManagedObject item, ManagedObject currentCategory, MoSet moSet) {
        // The key pairs the item's ID with the category's ID, so a link that was never loaded into
        // moSet reads as absent and gives false.
        return moSet.findMo(KeyBuilder.init(ReportingItemByCategoryType.INSTANCE)
                .set(ReportingItemByCategoryType.ITEM_ID, item.get(ReportingItemType.ID))
                .set(ReportingItemByCategoryType.CATEGORY_ID, currentCategory.get(ReportingCategoryType.ID).intValue())
                .getKey()) != null;
    }
}
