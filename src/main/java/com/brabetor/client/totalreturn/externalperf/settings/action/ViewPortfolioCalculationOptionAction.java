/*
 * Opens the calculation settings frame on its total return tab for a portfolio that a functor
 * supplies when the action runs. Whether the action is accessible depends on the calculation
 * options right, which is checked through AccessFactory at construction. When run, it asks the
 * functor for the portfolio, reads its total return calculation setting id and hands a frame
 * descriptor built from that id to FrameManager.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CalculationSettingFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

/**
 * Opens the total return calculation settings of a portfolio.
 */
public class ViewPortfolioCalculationOptionAction extends MoOpenFrameAction {

  /**
   * May be null, in which case the action does nothing when run.
   */
  private final PortfolioParametersFunctor functor;

  /**
   * Lets the owner supply the current portfolio at the moment the action runs rather than when it
   * is built.
   */
  public interface PortfolioParametersFunctor {
    /**
     * @return the PortfolioType mo, or null if there is none
     */
    ManagedObject getPortfolioMo();

  }

  public ViewPortfolioCalculationOptionAction(final MoAccess moAccess, final PortfolioParametersFunctor functor) {
    this.functor = functor;
    // Icon
    putValue(SMALL_ICON, IconsResource.getImageIcon("item.parametrage_options")); //$NON-NLS-1$
    // Tooltip
    putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("action.CalculOptions")); //$NON-NLS-1$
    // Description tooltip
    putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("action.CalculOptions")); //$NON-NLS-1$
    // string
    putValue(NAME, ATRResource.getStringWithEllipse("action.CalculOptions")); //$NON-NLS-1$
    // Ties the action's accessibility to the calculation options right, evaluated once with the
    // given MoAccess and its locale.
    changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
        .accessible(TechUnitRightType.CALCULATION_OPTIONS));
  }

  @Override
  public void actionPerformed() {
    if (this.functor == null) {
      return;
    }
    final ManagedObject portfolioMo = this.functor.getPortfolioMo();
    if (portfolioMo == null) {
      return;
    }
    // A portfolio without a total return setting gets -1 in place of the id, so the frame still
    // opens instead of the action stopping.
    Integer calcSettingId = portfolioMo.get(PortfolioType.TOTAL_RETURN_CALC_SETTING_ID);
    if (calcSettingId == null) {
      calcSettingId = Integer.valueOf(-1);
    }

    final ManagedObject frameMo = CalculationSettingFrameType.frameMo(calcSettingId,
        CalculationSettingFrameType.Tab.TOTAL_RETURN);
    FrameManager.open(frameMo);
  }

}
