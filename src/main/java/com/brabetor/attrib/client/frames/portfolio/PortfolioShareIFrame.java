/*
 * Edits the shares of one portfolio in an internal frame titled with the portfolio's name, under
 * the portfolio share access right. The frame manager builds it from the portfolio managed object
 * and can then call selectPortfShareId to focus one share. getFrameName builds the same text from
 * the same parameter as the constructor's title, so the two must change together. Changes are
 * checked and saved by the share panel, and commit reports exceptions in a dialog and returns
 * false.
 */
package com.brabetor.attrib.client.frames.portfolio;

import com.brabetor.attrib.client.panels.portfolio.share.PortfolioShareMainPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class PortfolioShareIFrame extends ATRInternalFrame
{

	private final PortfolioShareMainPanel shareMainPanel;

	@FrameBuilder
	public PortfolioShareIFrame(@FrameParameter("portfMo") ManagedObject portfolio)
	{
		super(TechUnitRightType.PORTFOLIO_SHARE);
		// For a portfolio named Alpha, the title reads the Portfolio.Shares text followed by
		// 'Alpha' in single quotes.
		setTitle(ATRResource.getString("Portfolio.Shares") + " '" + portfolio.get(PortfolioType.NAME) + "'");
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);
		shareMainPanel = new PortfolioShareMainPanel(moAccess, portfolio, isRightReadOnly);
		getContentPane().add(shareMainPanel, BorderLayout.CENTER);
		setFrameIcon(IconsResource.getImageIcon("action.portfShare"));
		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
		pack();
		setHelpIDProvider(shareMainPanel.getHelpIDProvider());
	}

	@FrameName
	public static String getFrameName(@FrameParameter("portfMo") ManagedObject portfolio)
	{
		return ATRResource.getString("Portfolio.Shares") + " '" + portfolio.get(PortfolioType.NAME) + "'";
	}


	/**
	 * Gives public access to the panel's help provider, the same one the constructor registers on
	 * the frame.
	 */
	public HelpContextIDProvider getHelpIDProvider()
	{
		return shareMainPanel.getHelpIDProvider();
	}

	@Override
	protected boolean isModified()
	{
		return shareMainPanel.isModified();
	}

	@Override
	protected boolean commit()
	{
		try
		{
			return shareMainPanel.commit();
		}
		catch (Exception ex)
		{
			ExceptionDialog.showException(ex);
			return false;
		}
	}

	@FrameInit
	public void selectPortfShareId(@FrameParameter("shareId") Integer portfShareId)
	{
		shareMainPanel.selectEntity(portfShareId);
	}
}
