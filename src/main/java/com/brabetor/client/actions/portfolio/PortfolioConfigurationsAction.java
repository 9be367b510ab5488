/*
 * Swing action that opens the configuration assignment frame for the portfolio last passed to
 * moSelected, showing a busy state on the parent meanwhile. isEnabled and showConfigurationPanel
 * both read the stored selection, and the optional ptfIdField, to find the portfolio ID. A
 * portfolio-benchmark link row also passes its configuration ID and begin date to the frame. The
 * action is enabled only for a non-null ID other than the all-portfolios ID, and only when the
 * superclass also allows it.
 */
package com.brabetor.client.actions.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ConfigurationAssignementFrameType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.Date;

import javax.swing.Action;

/**
 * Special open frame action for Configurations
 * 
 */
public class PortfolioConfigurationsAction extends MoOpenFrameAction {

	/**
	 * Selection set by moSelected; while it is null the action is disabled and actionPerformed
	 * returns at once.
	 */
	private ManagedObject portfolioMo;
	private final Component parent;
	/**
	 * Optional field to read the portfolio ID from; when null, the ID comes from the link or
	 * portfolio type fields.
	 */
	private Field<Integer> ptfIdField;

	/**
	 * @param moAccess
	 * @param parent
	 */
	public PortfolioConfigurationsAction(MoAccess moAccess, Component parent) {
		this(moAccess, parent, false);
	}

	/**
	 * @param moAccess
	 * @param parent
	 *        the parent to set the busy on or off when this action is
	 *        triggered.
	 * @param noLabel
	 *        true if no label needs to be defined
	 */
	public PortfolioConfigurationsAction(MoAccess moAccess, Component parent, boolean noLabel) {
		super();
		this.parent = parent;
		// Callers passing noLabel true get an action with an icon and tooltip but no name text.
		if (!noLabel) {
			putValue(Action.NAME, ATRResource.getStringWithEllipse("Portfolio.Edit.Configs"));
		}
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfConfig"));
		putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfConfig"));
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("portfolio.configuration"));

		// The access computed for the portfolio configuration right is handed to changeAccess.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.PORTFOLIO_CONFIG));
	}

	/**
	 * @param ptfIdField
	 */
	public void setPtfIdField(Field<Integer> ptfIdField) {
		this.ptfIdField = ptfIdField;
	}

	@Override
	public void actionPerformed() {
		if (portfolioMo == null) {
			return;
		}
		try {
			// busyOff sits in finally, so the parent leaves the busy state even when opening the
			// frame throws.
			GUIUtils.busyOn(parent);
			showConfigurationPanel(portfolioMo);
		} finally {
			GUIUtils.busyOff(parent);
		}
	}

	/**
	 * Sets the currently selected portfolio, which the enabled state depends on
	 * 
	 * @param portfolioMo
	 *        the selected portfolio MO
	 */
	public void moSelected(ManagedObject portfolioMo) {
		this.portfolioMo = portfolioMo;
	}

	@Override
	public boolean isEnabled() {
		if (portfolioMo == null) {
			return false;
		}

		final Integer portfId;
		// ID lookup order: an explicit ptfIdField wins, then a link row's ATPTF_ID, else the
		// portfolio's own ID.
		if (ptfIdField != null) {
			portfId = portfolioMo.get(ptfIdField);
		} else if (portfolioMo.getObjectType().equals(ATTRLinkAttrPtfBenchType.INSTANCE)) {
			portfId = portfolioMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID);
		} else {
			portfId = portfolioMo.get(PortfolioType.ID);
		}

		// The all-portfolios ID disables the action just as a missing ID does; only after both
		// checks pass does the superclass decide.
		if (IntegerUtils.equals(portfId, PortfolioType.ALL_PORTFOLIOS_ID)) {
			return false;
		}
		if (portfId == null) {
			return false;
		}

		return super.isEnabled();
	}

	private void showConfigurationPanel(ManagedObject portfolioMo) {
		final ManagedObject frameMo;
		// Here the link-type test comes before ptfIdField, the reverse of isEnabled, so a link row
		// always opens with its ATPTF_ID, configuration ID and begin date, even if ptfIdField is
		// set.
		if (portfolioMo.getObjectType().equals(ATTRLinkAttrPtfBenchType.INSTANCE)) {
			final Integer portfId = portfolioMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID);
			final Integer configId = portfolioMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
			final Date beginDate = portfolioMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE);

			frameMo = ConfigurationAssignementFrameType.frameMo(portfId, configId, beginDate);
		} else {
			final Integer portfId;
			if (ptfIdField != null) {
				portfId = portfolioMo.get(ptfIdField);
			} else {
				portfId = portfolioMo.get(PortfolioType.ID);
			}
			frameMo = ConfigurationAssignementFrameType.frameMo(portfId);
		}

		FrameManager.open(frameMo);
	}
}
