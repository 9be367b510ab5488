/*
 * Shows the portfolio dashboard panel in an internal frame with Apply in place of OK. The caller
 * supplies the access right and screen code. The panel receives the isGipsAlone result, the
 * inherited moAccess and read-only flag, and a new selection handler. isModified and commit
 * delegate to the panel, and commit exceptions are shown in a dialog and returned as false.
 */
package com.brabetor.attrib.client.frames.portfolio;

import com.brabetor.attrib.client.panels.portfolio.PortfolioDashboardPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class PortfolioDashboardIFrame extends ATRInternalFrame
{

	private final PortfolioDashboardPanel dashboardPanel;

	public PortfolioDashboardIFrame(ManagedObject unitRightMo, ManagedObject codeMo)
	{
		super(unitRightMo,codeMo);
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);
		setTitle(ATRResource.getString("Portfolio.Dashboard"));
		dashboardPanel = new PortfolioDashboardPanel(isGipsAlone(), moAccess, new MoSelectionHandler(), isRightReadOnly);
		getContentPane().add(dashboardPanel, BorderLayout.CENTER);
		setMinimumSize(new Dimension(500, 600));
		setPreferredSize(new Dimension(600, 600));
		pack();
	}

	@Override
	protected boolean isModified()
	{
		return dashboardPanel.isModified();
	}

	@Override
	protected boolean commit()
	{
		try
		{
			return dashboardPanel.commit();
		}
		catch (Exception ex)
		{
			ExceptionDialog.showException(ex);
			return false;
		}
	}

}
