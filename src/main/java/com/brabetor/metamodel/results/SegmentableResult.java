/*
 * Gives generic code a way to find the id, segment, group, calculation date and head-stock or
 * child-portfolio fields of any segmentable result. ID reuses the ROOT_ID key, so lookups by
 * either key resolve alike.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;

/**
 * Interface for all segmentable results (auditable).
 * 
 */
public interface SegmentableResult extends AuditableResult {

	KeyInfo<SegmentableResult> ID = ROOT_ID;
	
	LongField getId();
	
	LinkField getUdSegmentField();
	
	LinkField getUserDefinedGroupField();
	
	DateField getCalculDateField();
	
	LinkField getChildPortfolioField();
	
	LinkField getHeadStockIdField();

	BooleanField getIsHeadStockField();
}
