/*
 * Contract for loading risk data: ex post indicators filtered by period, step, target and start
 * date, an indicator tree for a group, and the unassigned group id.
 */
package com.brabetor.client.risk;

import com.brabetor.model.segmentation.Segmented;

import java.util.Date;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public interface RiskLoader {

	List<Segmented> getExPostIndicators(Integer periodId,Integer calculationStepId, Integer calculationTargetId, Date startDate);
	
	DefaultMutableTreeNode loadIndics(Integer groupId,List<Segmented> segmentedAndIlTIndicsList);

	Integer getUnassignedGroupId();
}
