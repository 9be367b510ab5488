/*
 * Static factories that build the left-aligned buttons of a portfolio dashboard, each tied to the
 * given selection handler and the portfolio type. The deactivate button comes from the editor
 * factory and works on the IS_ALIVE field of the given MoSet. The characteristics button wraps an
 * action built from the MoAccess. The compositions button reuses an open-frame action supplied by
 * the caller and enables itself only for certain portfolio kinds.
 */
package com.brabetor.attrib.client.panels.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.DesactiveJMoButton;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import javax.swing.SwingConstants;

public class DashboardActionUtils {

	public static DesactiveJMoButton createDesactivatePortfolioButton(MoFunctor functor, JMoEditorFactory editorFactory, MoSelectionHandler selectionHandler, MoSet moSet) {
		DesactiveJMoButton desactivateButton = editorFactory.getDesactiveJMoButton(moSet, PortfolioType.IS_ALIVE, selectionHandler, functor, false);
		desactivateButton.setName("desactivatePtf");
		desactivateButton.setHorizontalAlignment(SwingConstants.LEFT);
		// EMPTY_ICON replaces whatever icon the factory may have set on the button.
		desactivateButton.setIcon(IconRepository.EMPTY_ICON);
		return desactivateButton;
	}
	
	public static JMoFrameButton createCharacteristicsButton(boolean isComposite, MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess) {
		// The builder marks the MoSet to be rebased when the action is applied, and isComposite
		// selects the composite variant of the action; the label comes from the resource bundle
		// with an ellipsis appended.
		PortfolioCharacteristicsAction portfolioCharacteristicsAction = PortfolioCharacteristicsAction.Builder
				.initialise(moAccess).forComposite(isComposite)
				.needMoSetRebasedOnApply(moSet)
				.withLabel(ATRResource.getStringWithEllipse("dashboard.Characteristics"))
				.getAction();
		JMoFrameButton frameButton = new JMoFrameButton(portfolioCharacteristicsAction, PortfolioType.INSTANCE, selectionHandler);
		frameButton.setHorizontalAlignment(SwingConstants.LEFT);
		return frameButton;
	}
	
	public static JMoFrameButton createCompositionsButton(MoOpenFrameAction openFrameAction, MoSelectionHandler selectionHandler) {
		JMoFrameButton frameButton = new JMoFrameButton(openFrameAction, PortfolioType.INSTANCE, selectionHandler);
		// The functor decides enablement for each managed object: the button is enabled only for a
		// GIPS composite, an aggregated portfolio or a linked fund, as judged by
		// TPortfolioTypeType, and disabled for any other portfolio type.
		frameButton.setUpdateFunctor(new JMoButton.Functor() {
			
			@Override
			public boolean shouldEnabled(ManagedObject mo) {
				return TPortfolioTypeType.isGipsComposite(mo)
						|| TPortfolioTypeType.isAggregated(mo)
						|| TPortfolioTypeType.isLinkedFund(mo);
			}
		});
		frameButton.setHorizontalAlignment(SwingConstants.LEFT);
		return frameButton;
	}
}
