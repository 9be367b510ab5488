/*
 * Builds the portfolio characteristics frame, either to edit an existing portfolio or to create a
 * standard portfolio, a GIPS composite or a linked fund. The FrameBuilder constructor only sets
 * the access right. One of the FrameInit methods later sets the title, builds mainPanel through
 * PortfolioMainPanelBuilder and runs processCommonInit to add the panel, size the frame and link
 * help. dispose, commit, isModified and selectStrategyTab all read mainPanel, so they rely on one
 * of those init methods having run first.
 */
package com.brabetor.attrib.client.frames.portfolio;

import com.brabetor.attrib.client.panels.portfolio.characs.PortfolioMainPanel;
import com.brabetor.attrib.client.panels.portfolio.characs.PortfolioMainPanelBuilder;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioIconUtils;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.PortfolioFrameEditionType;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class PortfolioIFrame extends ATRInternalFrame
{

	/**
	 * Not final, because it is assigned in an init method after construction and not in the
	 * constructor.
	 */
	private PortfolioMainPanel mainPanel;

	public PortfolioIFrame(ManagedObject portfolio)
	{
		// The access right is looked up from the portfolio's type. Editing is then initialised
		// directly with that type and the portfolio's id.
		this(PortfolioFrameEditionType.getTechUnitRight(portfolio.get(PortfolioType.PORTFOLIO_TYPE)));
		initForEdition(portfolio.get(PortfolioType.PORTFOLIO_TYPE), portfolio.get(PortfolioType.ID));
	}

	@FrameBuilder
	public PortfolioIFrame(@FrameParameter("techUnitRight") TechUnitRightType.MoTechUnitRight techUnitRight)
	{
		super(techUnitRight);
	}

	@FrameInit(qualifier = "portfolioFrameEdition")
	public void initForEdition(@FrameParameter("portfTypeId") Integer portfTypeId, @FrameParameter("portfId") Integer portfolioId)
	{
		mainPanel = PortfolioMainPanelBuilder.init(isGipsAlone(), moAccess, isRightReadOnly).forEdition(portfolioId).get();
		ManagedObject selectedPortfMo = mainPanel.getSelectedPortfMo();
		// When the builder has no selected portfolio the name is empty, so the title ends with
		// just the label and separator.
		String portfName = selectedPortfMo == null ? "" : (String) selectedPortfMo.get(PortfolioType.NAME);

		String titleFrame;
		// portfolio type 2 is a GIPS composite
		if (Utils.equals(portfTypeId, Integer.valueOf(2)))
			titleFrame = ATRResource.getString("gips.portfolio") + " : " + portfName;
		else
			titleFrame = ATRResource.getString("Portfolio.Portfolio") + " " + portfName;
		setTitle(titleFrame);
		processCommonInit(portfTypeId);
	}

	@FrameInit(qualifier = "PortfolioFrameStandard")
	public void initStandard(@FrameParameter("jurididicalFormId") Integer jurididicalFormId, @FrameParameter("shareNavValuationTypeId") Integer shareNavValuationTypeId,
			@FrameParameter("entityGroupId") Integer entityGroupId, @FrameParameter("portfolioTypeId") Integer portfolioTypeId)
	{
		// jurididicalFormId fills the shared first slot of init. It passes no manager, false for
		// isAdministrative and no pooled fund type.
		init(jurididicalFormId, null, false, shareNavValuationTypeId, entityGroupId, portfolioTypeId, null);
	}

	@FrameInit(qualifier = "portfolioFrameComposition")
	public void initComposite(@FrameParameter("firmId") Integer firmId, @FrameParameter("portfolioManagerId") Integer portfolioManagerId,
			@FrameParameter("isAdministrative") boolean isAdministrative, @FrameParameter("shareNavValuationTypeId") Integer shareNavValuationTypeId,
			@FrameParameter("entityGroupId") Integer entityGroupId, @FrameParameter("portfolioTypeId") Integer portfolioTypeId,
			@FrameParameter("pooledFundTypeId") Integer pooledFundTypeId)
	{
		init(firmId, portfolioManagerId, isAdministrative, shareNavValuationTypeId, entityGroupId, portfolioTypeId, pooledFundTypeId);
	}

	/**
	 * Chooses the title and builder method from portfolioTypeId, which must not be null because
	 * equals is called on it. The first argument goes in as the builder's first parameter in all
	 * three branches. Only composite creation uses the manager, administrative flag and
	 * pooledFundTypeId, while the standard and linked fund branches use shareNavValuationTypeId
	 * instead.
	 */
	private void init(Integer firmIdOrJurididicalFormId, Integer portfolioManagerId, boolean isAdministrative, Integer shareNavValuationTypeId, Integer entityGroupId,
			Integer portfolioTypeId, Integer pooledFundTypeId)
	{
		// portfolio types: 2 = GIPS composite, 0 = standard, 3 = linked fund
		if (portfolioTypeId.equals(TPortfolioTypeType.GIPS_COMPOSITE))
		{
			setTitle(ATRResource.getString("new.gipsCompositePtf"));
			mainPanel = PortfolioMainPanelBuilder.init(isGipsAlone(), moAccess, isRightReadOnly).forCompositeCreation(firmIdOrJurididicalFormId, entityGroupId, portfolioManagerId,
					isAdministrative, pooledFundTypeId).get();
		}
		else if (portfolioTypeId.equals(TPortfolioTypeType.STANDARD))
		{
			setTitle(ATRResource.getString("new.ptf"));
			mainPanel = PortfolioMainPanelBuilder.init(isGipsAlone(), moAccess, isRightReadOnly).forStandardPortfolioCreation(firmIdOrJurididicalFormId, shareNavValuationTypeId,
					entityGroupId).get();
		}
		else if (portfolioTypeId.equals(TPortfolioTypeType.LINKED_FUND))
		{
			setTitle(ATRResource.getString("linkedFund.new"));
			mainPanel = PortfolioMainPanelBuilder.init(isGipsAlone(), moAccess, isRightReadOnly).forLinkedFundCreation(firmIdOrJurididicalFormId, shareNavValuationTypeId,
					entityGroupId).get();
		}
		else
			mainPanel = null;
		processCommonInit(portfolioTypeId);
	}

	@Override
	public void dispose()
	{
		// Releases the panel before the frame itself is disposed.
		mainPanel.dispose();
		super.dispose();
	}

	private void processCommonInit(Integer portfolioTypeId)
	{
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);

		setFrameIcon(PortfolioIconUtils.getIcon(portfolioTypeId));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		setMinimumSize(new Dimension(800, 600));
		// Narrow screens get a fixed preferred size. On a screen 1024 pixels wide the frame
		// prefers 930x600, and at 1050 or more it asks for JComponentUtils.MAX_DIMENSION.
		if (getToolkit().getScreenSize().getWidth() < 1050)
		{
			setPreferredSize(new Dimension(930, 600));
		}
		else
		{
			setPreferredSize(JComponentUtils.MAX_DIMENSION);
		}
		pack();
		// Help IDs depend on the portfolio type passed to processCommonInit.
		setHelpIDProvider(mainPanel.getHelpIDProvider(portfolioTypeId));
	}

	@Override
	protected boolean isModified()
	{
		return mainPanel.isModified();
	}

	@Override
	protected boolean commit()
	{
		try
		{
			return mainPanel.commit();
		}
		catch (Exception ex)
		{
			ExceptionDialog.showException(ex);
			return false;
		}
	}

	@FrameInit
	public void selectStrategyTab(@FrameParameter("focusStrategyTab") Boolean focusOnStrategy)
	{
		// A null parameter counts as false, because only Boolean.TRUE selects the strategy tab.
		mainPanel.selectGipsStrategyTab(Boolean.TRUE.equals(focusOnStrategy));
	}
}
