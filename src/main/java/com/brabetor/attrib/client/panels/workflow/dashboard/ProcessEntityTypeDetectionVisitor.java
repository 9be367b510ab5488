/*
 * Detects a process template's entity type as its base class does, except that composite templates
 * map to the portfolio object type.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;

public class ProcessEntityTypeDetectionVisitor extends TProcessTemplateTypeType.EntityTypeDetectionVisitor {
	@Override
	public void visitComposite() {
		entityType = PortfolioType.INSTANCE;
	}
}
