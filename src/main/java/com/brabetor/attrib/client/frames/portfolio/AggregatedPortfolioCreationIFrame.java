/*
 * Opens a frame for creating an aggregated portfolio within a given entity group, under the
 * aggregated portfolio access right. The creation panel does the work, and isModified and commit
 * both delegate to it. commit turns any exception into an error dialog and a false result, so a
 * failure reaches the caller as false and not as a thrown exception. Apply is shown in place of
 * OK.
 */
package com.brabetor.attrib.client.frames.portfolio;

import com.brabetor.attrib.client.panels.portfolio.compositions.panel.AggregatedPortfolioCreationPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class AggregatedPortfolioCreationIFrame extends ATRInternalFrame
{

	private final AggregatedPortfolioCreationPanel creationPanel;

	public AggregatedPortfolioCreationIFrame(Integer entityGroupId)
	{
		super(TechUnitRightType.AGGREGATED_PORTFOLIO);

		getBtApply().setVisible(true);
		getBtOk().setVisible(false);

		setTitle(ATRResource.getString("new.aggregated.ptf"));
		setFrameIcon(IconRepository.MEMBERSHIP_PORTF_ICON);
		setName(AggregatedPortfolioCreationIFrame.class.getName());

		creationPanel = new AggregatedPortfolioCreationPanel(1,entityGroupId, moAccess);
		getContentPane().add(creationPanel, BorderLayout.CENTER);

		setMinimumSize(new Dimension(700, 400));

		// pack applies the 900x500 preferred size, and the 700x400 minimum limits later resizing.
		setPreferredSize(new Dimension(900, 500));

		pack();

		setHelpIDProvider(creationPanel.getHelpIDProvider());
	}

	@Override
	protected boolean isModified()
	{
		return creationPanel.isModified();
	}

	@Override
	protected boolean commit()
	{
		try
		{
			return creationPanel.commit();
		}
		catch (Exception ex)
		{
			ExceptionDialog.showException(ex);
			return false;
		}
	}

}
