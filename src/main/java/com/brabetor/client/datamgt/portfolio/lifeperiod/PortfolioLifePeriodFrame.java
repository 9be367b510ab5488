/*
 * Internal frame that hosts PortfolioLifePeriodPanel and passes the frame's save logic to it. The
 * no-argument constructor supplies the life-period unit right and screen code. The main
 * constructor swaps the default OK/Close buttons for Apply, relabelled Save, and Cancel, which
 * borrows Close's label. The frame manager passes a "portfolioId" parameter to
 * initialiseSelection, which forwards it to the panel. isModified and commit answer entirely from
 * the panel.
 */
package com.brabetor.client.datamgt.portfolio.lifeperiod;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class PortfolioLifePeriodFrame extends ATRInternalFrame {

  private final PortfolioLifePeriodPanel panel;

  @FrameBuilder
  public PortfolioLifePeriodFrame() {
    this(TechUnitRightType.PORTFOLIO_LIFE_PERIOD, ScreenCodesType.PORTFOLIO_LIFE_PERIOD);
  }

  @FrameInit
  public void initialiseSelection(@FrameParameter("portfolioId") Integer portfolioId) {
    panel.initialiseSelection(portfolioId);
  }

  public PortfolioLifePeriodFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
    super(unitRightMo, screenCodeMo);

    //modification des boutons
    pnCommand.remove(getBtOk());
    // The Close button is only removed from the command bar, not discarded, so its label can still
    // be read for Cancel below.
    pnCommand.remove(getBtClose());

    getBtApply().setVisible(true);
    getBtApply().setText(ATRResource.getString("button.Save"));

    getBtCancel().setVisible(true);
    getBtCancel().setText(getBtClose().getText());

    //chargement de la page principale
    panel = new PortfolioLifePeriodPanel(moAccess, isRightReadOnly);
    getContentPane().add(panel, BorderLayout.CENTER);

    setFrameIcon(IconsResource.getImageIcon("total.return.portfolio.period"));

    //gestion de la taille de la frame
    setTitle(ATRResource.getString("menus.portfolio.lifePeriod"));
    // The minimum is 400x300 and the preferred size is 600x400; pack() below sizes the frame to
    // the preferred size.
    setMinimumSize(new Dimension(400, 300));
    setPreferredSize(new Dimension(600, 400));

    pack();
  }

  @Override
  protected boolean isModified() {
    // The frame's unsaved-changes state is exactly the panel's, so any change in what the panel
    // counts as modified changes when the frame warns.
    return panel.isModified();
  }

  @Override
  protected boolean commit() {
    // Returns the panel's result, so a failed check or a cancelled impact dialog keeps the frame
    // open with its edits.
    return panel.commit();
  }

}
