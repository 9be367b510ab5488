/*
 * The contract a workflow dashboard uses to get its definition objects, execution objects and
 * entities. It also gives the template type, the entity type, the portfolio classification and
 * flags for validation, execution details and production dates.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.client.components.classifications.PortfolioClassificationMode;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;

import java.util.List;

public interface DashboardInfosProvider {
	boolean processHasToBeValidated();
	boolean showProcessExecInformations();
	Integer getTemplateTypeId();
	ObjectType getEntityObjectType();
	PortfolioClassificationMode getPortfolioClassificationMode();
	List<ManagedObject> loadWFMos();
	List<ManagedObject> loadWFExecMos();
	List<ManagedObject> loadEntities();
	boolean useProductionDate();
}
