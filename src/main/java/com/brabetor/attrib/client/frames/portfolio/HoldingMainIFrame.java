/*
 * Wraps the holding main panel in an internal frame with Apply and a cancel button labelled like
 * Close. The frame manager builds it with default rights through the no-argument constructor. It
 * then calls initialise with an initialisation mode, which decides which of the portfolio, share,
 * group and date parameters the panel receives. Edits are checked and saved through the panel, and
 * commit shows any exception in an error dialog and returns false.
 */
package com.brabetor.attrib.client.frames.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.portfolio.holding.HoldingMainPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.HoldingMainFrameType;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.DefaultParentProvider;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class HoldingMainIFrame extends ATRInternalFrame
{

	private final HoldingMainPanel holdingMainPanel;

	@FrameBuilder
	public HoldingMainIFrame()
	{
		// These are the access right and screen code used when the frame manager builds the frame
		// without arguments.
		this(TechUnitRightType.VL_HOLDINGS, ScreenCodesType.PORTFOLIO_VL);
	}

	public HoldingMainIFrame(ManagedObject unitRightMo, ManagedObject codeMo)
	{
		super(unitRightMo, codeMo);
		setName(HoldingMainIFrame.class.getName());
		setTitle(ATRResource.getString("portfolio.Nav.Title"));
		setFrameIcon(IconsResource.getImageIcon("action.vl"));
		// Cancel keeps its role but takes the Close button's label.
		btCancel.setText(getBtClose().getText());
		getBtOk().setVisible(false);
		getBtApply().setVisible(true);
		holdingMainPanel = new HoldingMainPanel(moAccess, isRightReadOnly(), DefaultParentProvider.INSTANCE, TechWrapper.getInstance());
		getContentPane().add(holdingMainPanel, BorderLayout.CENTER);
		setMinimumSize(new Dimension(1000, 630));
		setPreferredSize(new Dimension(1000, 630));
		pack();
	}

	@FrameInit
	public void initialise(@FrameParameter("portfGroupId") Integer portfGroupId, @FrameParameter("portfId") Integer portfId, @FrameParameter("shareId") Integer portfShareId,
			@FrameParameter("fromDate") Date fromDate, @FrameParameter("toDate") Date toDate, @FrameParameter("initialisationMode") HoldingMainFrameType.InitialisationMode mode)
	{
		// mode must not be null, because switching on a null enum throws NullPointerException.
		// Each mode reads only some parameters and ignores the rest. For example, SHARE_ONLY
		// passes just the share id, while PORTF_GROUP passes the group id with both dates.
		switch (mode)
		{
			case PORTF_ONLY:
				holdingMainPanel.initialiseSelection(portfId);
				break;

			case SHARE_ONLY:
				holdingMainPanel.initialisePortfShareSelection(portfShareId);
				break;

			case PORTF_GROUP:
				holdingMainPanel.initialisePortfolioGroupSelection(portfGroupId, fromDate, toDate);
				break;

			case WITH_DATES:
				holdingMainPanel.initialiseSelection(portfId, portfShareId, fromDate, toDate);
				break;
		}
	}

	@Override
	protected boolean isModified()
	{
		return holdingMainPanel.isModified();
	}

	@Override
	protected boolean commit()
	{
		try
		{
			return holdingMainPanel.commit();
		}
		catch (Exception ex)
		{
			ExceptionDialog.showException(ex);
			return false;
		}
	}

}
