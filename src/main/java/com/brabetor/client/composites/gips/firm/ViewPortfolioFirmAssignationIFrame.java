/*
 * An internal frame that shows one portfolio's firm associations, with the panel filling its
 * center. The frame delegates the modified check and the save to that panel. The frame builder
 * creates it with the "portfMo" parameter. The constructor checks the access right and screen code
 * through the superclass, then builds the panel with the inherited moAccess and the right's
 * read-only flag.
 */
package com.brabetor.client.composites.gips.firm;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ViewPortfolioFirmAssignationIFrame extends ATRInternalFrame {

  private final ViewPortfolioFirmAssignationPanel viewPortfolioFirmAssignationPanel;

  @FrameBuilder
  public ViewPortfolioFirmAssignationIFrame(@FrameParameter("portfMo") ManagedObject portfolioMo) {
    super(TechUnitRightType.GIPS_VIEW_PORTF_FIRM_ASSOC, ScreenCodesType.GIPS_VIEW_PORTF_FIRM_ASSOC);

    setName(getFrameName(portfolioMo));
    setTitle(ATRResource.getString("gips.firms.belongings"));
    setFrameIcon(IconsResource.getImageIcon("gipsFirm"));

    // Apply is shown and relabelled Save, Cancel takes the Close text, and OK is hidden, so the
    // only save path left is Apply.
    getBtApply().setVisible(true);
    getBtApply().setText(ATRResource.getString("button.Save"));
    getBtCancel().setText(getBtClose().getText());
    getBtOk().setVisible(false);

    viewPortfolioFirmAssignationPanel =
        new ViewPortfolioFirmAssignationPanel(portfolioMo, moAccess, isRightReadOnly());
    getContentPane().add(viewPortfolioFirmAssignationPanel, BorderLayout.CENTER);

    // Sets the preferred size before pack() so that pack() lays the frame out at 600x400.
    setPreferredSize(new Dimension(600, 400));
    pack();
  }

  /**
   * Joins the class name and the portfolio NAME with "-". For a portfolio named "Growth" the
   * result is the fully qualified class name followed by "-Growth".
   */
  public static String getFrameName(@FrameParameter("portfMo") ManagedObject portfolioMo) {
    return ViewPortfolioFirmAssignationIFrame.class.getName() + "-" +
        portfolioMo.get(PortfolioType.NAME);
  }

  /**
   * The frame keeps no state of its own, so the dirty check and the save both come only from the
   * panel.
   */
  @Override
  protected boolean isModified() {
    return viewPortfolioFirmAssignationPanel.isModified();
  }

  @Override
  protected boolean commit() {
    return viewPortfolioFirmAssignationPanel.commit();
  }

}
