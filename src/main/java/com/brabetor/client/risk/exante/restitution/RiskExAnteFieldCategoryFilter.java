/*
 * Column filter for ex-ante tables that keeps columns whose field matches the tag and can always
 * drop CALCUL_DATE. toString gives the combo label: the "ShowAll" resource for a null tag,
 * otherwise the tag's key.
 */
package com.brabetor.client.risk.exante.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.gui.mo.table.tableModels.ColumnFilter;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType;

public class RiskExAnteFieldCategoryFilter implements ColumnFilter {
	
	private final Tag tag;
	private final boolean filterCalculDate;
	
	public RiskExAnteFieldCategoryFilter(Tag tag, boolean filterCalculDate) {
		this.tag = tag;
		this.filterCalculDate = filterCalculDate;
	}

	public Tag getTag() {
		return tag;
	}
	
	@Override
	public String toString() {
		if (tag == null) {
			return ATRResource.getString("ShowAll");
		}
		return ATRResource.getString(tag.getKey());
	}

	@Override
	public boolean accept(Field tableColumnField) {
		// The date check runs first, so CALCUL_DATE is hidden even when its tag matches.
		if (filterCalculDate && RiskExAnteTableType.CALCUL_DATE.equals(tableColumnField)) {
			return false;
		}
		return TableModels.isMatchingTag(tableColumnField, tag);
	}

}
