/*
 * Edits existing associations picked through a MoSelectionHandler by reusing EditAssociationAction
 * and tailoring it to the portfolio-manager case. Three static factories pick the icon, label and
 * EditionType: both dates, begin date only, or end date only. The private constructor forces
 * callers through these factories. The overrides give the base class the portfolio-manager rights
 * captured at construction, the PORTFOLIO_MANAGER_ID link field and the matching several-times
 * message.
 */
package com.brabetor.attrib.client.panels.portfolio.lom.portfoliomanager.actions;

import com.brabetor.attrib.client.panels.portfolio.lom.actions.EditAssociationAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.associations.EditionType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gips.PortfolioAssoc;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.PortfolioManagerAssocType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.ImageIcon;

public class EditAssociationFromPortfolioAction extends EditAssociationAction {

	/**
	 * Both flags are read from the PORTFOLIO_MANAGER right when the action is built. isAccessible
	 * and isRightReadOnly return them unchanged afterwards.
	 */
	private final boolean isAccessible;
	private final boolean isRightReadOnly;

	public static EditAssociationFromPortfolioAction initForBeginAndEndDates(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet mainMoSet, Component parent, PortfolioAssoc portfolioAssoc) {
		return new EditAssociationFromPortfolioAction(IconsResource.getImageIcon("button-edit"), ATRResource.getString("button.Edit"), selectionHandler, moAccess, EditionType.BOTH, mainMoSet, parent, portfolioAssoc);
	}
	
	public static EditAssociationFromPortfolioAction initForBeginDate(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet mainMoSet, Component parent, PortfolioAssoc portfolioAssoc) {
		return new EditAssociationFromPortfolioAction(IconsResource.getImageIcon("beginDate"), ATRResource.getString("edit.begin.date"), selectionHandler, moAccess, EditionType.BEGIN_DATE, mainMoSet, parent, portfolioAssoc);
	}
	
	public static EditAssociationFromPortfolioAction initForEndDate(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet mainMoSet, Component parent, PortfolioAssoc portfolioAssoc) {
		return new EditAssociationFromPortfolioAction(IconsResource.getImageIcon("endDate"), ATRResource.getString("edit.end.date"), selectionHandler, moAccess, EditionType.END_DATE, mainMoSet, parent, portfolioAssoc);
	}
	
	/**
	 * Kept private so each instance gets its icon, label and edition type from one of the three
	 * factories, which keeps those values paired.
	 */
	private EditAssociationFromPortfolioAction(ImageIcon icon, String tooltip, MoSelectionHandler selectionHandler, MoAccess moAccess, EditionType editionType, MoSet mainMoSet, Component parent, PortfolioAssoc portfolioAssoc) {
		super(icon, tooltip, selectionHandler, moAccess, editionType, mainMoSet, parent, portfolioAssoc);
		
		this.isAccessible = moAccess.isAccessible(TechUnitRightType.PORTFOLIO_MANAGER);
		this.isRightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.PORTFOLIO_MANAGER);
	}
	
	@Override
	public boolean isAccessible() {
		return this.isAccessible;
	}
	
	@Override
	public boolean isRightReadOnly() {
		return this.isRightReadOnly;
	}
	
	/**
	 * Both this link field and the message from getSeveralTimesSameFieldMessage name the portfolio
	 * manager. Whatever the base class does with them is therefore applied to the manager link of
	 * the association.
	 */
	@Override
	public LinkField getFieldToCheck() {
		return PortfolioManagerAssocType.PORTFOLIO_MANAGER_ID;
	}
	
	@Override
	public String getSeveralTimesSameFieldMessage() {
		return ATRResource.getString("severalTimesSamePortfolioManager");
	}
}
