/*
 * Internal frame that hosts LOMPortfolioManagerPanel for the portfolio manager screen. The
 * constructor hides OK, shows Apply relabelled as Save, and gives Cancel the Close button's text.
 * It then builds the panel from the inherited moAccess and isRightReadOnly. Modification state and
 * saving are delegated to the panel, and selectPortfolioManager forwards the key from the frame
 * parameter.
 */
package com.brabetor.attrib.client.panels.portfolio.lom.characteristics;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

public class LOMPortfolioManagerFrame extends ATRInternalFrame {

  private final LOMPortfolioManagerPanel portfolioManagerPanel;

  @FrameBuilder
  public LOMPortfolioManagerFrame() {
    this(TechUnitRightType.PORTFOLIO_MANAGER, ScreenCodesType.PORTFOLIO_MANAGER);
  }

  public LOMPortfolioManagerFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
    super(unitRightMo, screenCodeMo);
    setTitle(ATRResource.getString("portfolio.manager"));
    getBtOk().setVisible(false);
    getBtApply().setVisible(true);
    getBtApply().setText(ATRResource.getString("button.Save"));
    getBtCancel().setText(getBtClose().getText());


    // Created after the super call so it receives the frame's moAccess and read-only state.
    portfolioManagerPanel = new LOMPortfolioManagerPanel(moAccess, isRightReadOnly);
    getContentPane().add(portfolioManagerPanel, BorderLayout.CENTER);

    setFrameIcon(IconsResource.getImageIcon("portfolio.manager"));

    setMinimumSize(JComponentUtils.MAX_DIMENSION);
    pack();
  }

  protected boolean isModified() {
    return portfolioManagerPanel.isModified();
  }

  /**
   * Any exception from the panel's commit is shown in an exception dialog and reported as a failed
   * commit (false) instead of propagating.
   */
  protected boolean commit() {
    try {
      return portfolioManagerPanel.commit();
    }
    catch (Exception ex) {
      ExceptionDialog.showException(ex);
      return false;
    }
  }

  /**
   * Frame initialiser: the key arrives as the frame parameter named portfolioManagerKey and is
   * passed to the panel unchanged.
   */
  @FrameInit
  public void selectPortfolioManager(@FrameParameter("portfolioManagerKey") Key portfolioManagerMoKey) {
    portfolioManagerPanel.selectPortfolioManager(portfolioManagerMoKey);
  }
}
