/*
 * Frame-opening action whose label, icon and access right follow the type of the selected
 * portfolio. moSelected relabels the action and sets its access through changeAccess for
 * aggregated portfolios and linked funds. The no-argument actionPerformed reads the last selected
 * portfolio and opens either the aggregated composition view or the linked fund constituents
 * frame. For any other portfolio type, moSelected keeps the previous labels and access, and
 * actionPerformed opens nothing.
 */
package com.brabetor.attrib.client.panels.portfolio.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.LinkedFundConstituentsFrameType;
import com.brabetor.client.framemanager.types.PortfCompositionViewFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

public class PortfolioCompositionsAction extends MoOpenFrameAction {

  private final MoAccess moAccess;

  private final MoSelectionHandler selectionHandler;

  public PortfolioCompositionsAction(MoAccess moAccess, MoSelectionHandler selectionHandler) {
    super();
    this.moAccess = moAccess;
    this.selectionHandler = selectionHandler;
    // The constructor starts with the aggregated-portfolio texts and icon; access is only changed
    // once moSelected runs.
    putValue(NAME, ATRResource.getStringWithEllipse("Portfolio.Edit.Composition"));
    putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.composition"));
    putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.composition"));
    putValue(SMALL_ICON, IconRepository.MEMBERSHIP_PORTF_ICON);
  }

  public void actionPerformed() {
    ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
    // With no selected portfolio, nothing opens.
    if (portfolioMo == null) {
      return;
    }
    Integer portfId = portfolioMo.get(PortfolioType.ID);
    // The two checks are separate ifs on the same type id. An aggregated portfolio opens the
    // composition view with false and its id, and a linked fund opens the constituents frame with
    // its id.
    Integer portfolioTypeId = portfolioMo.get(PortfolioType.PORTFOLIO_TYPE);
    // aggregated portfolio
    if (IntegerUtils.equals(Integer.valueOf(TPortfolioTypeType.AGGREGATED), portfolioTypeId)) {
      ManagedObject frameMo = PortfCompositionViewFrameType.frameMo(false, portfId);
      FrameManager.open(frameMo);
    }
    // linked fund
    if (IntegerUtils.equals(Integer.valueOf(TPortfolioTypeType.LINKED_FUND), portfolioTypeId)) {
      ManagedObject frameMo = LinkedFundConstituentsFrameType.frameMo(portfId);
      FrameManager.open(frameMo);
    }
  }

  /**
   * Rewrites the name, both descriptions and the icon for the given portfolio's type. It then
   * recomputes access from the right tied to that type. A null portfolio leaves the current state
   * unchanged.
   */
  public void moSelected(ManagedObject portfolioMo) {
    if (portfolioMo == null) {
      return;
    }
    Integer portfolioTypeId = portfolioMo.get(PortfolioType.PORTFOLIO_TYPE);
    if (IntegerUtils.equals(Integer.valueOf(TPortfolioTypeType.AGGREGATED), portfolioTypeId)) {
      putValue(NAME, ATRResource.getStringWithEllipse("Portfolio.Edit.Composition"));
      putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.composition"));
      putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.composition"));
      putValue(SMALL_ICON, IconRepository.MEMBERSHIP_PORTF_ICON);
      // Access is asked of AccessFactory, initialised with moAccess and its locale, for the
      // aggregated-portfolio right. The answer is handed to changeAccess.
      changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
          TechUnitRightType.AGGREGATED_PORTFOLIO));
    }
    if (IntegerUtils.equals(Integer.valueOf(TPortfolioTypeType.LINKED_FUND), portfolioTypeId)) {
      putValue(NAME, ATRResource.getStringWithEllipse("linkedFund.constituents.button"));
      putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("linkedFund.constituents.edit"));
      putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("linkedFund.constituents.edit"));
      putValue(SMALL_ICON, IconRepository.LINKED_FUND_CONSTITUENTS_ICON);
      // Linked funds are checked against the LINKED_FUND right instead, so the two variants depend
      // on different rights.
      changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
          TechUnitRightType.LINKED_FUND));
    }
  }

}
