/*
 * Internal frame that hosts a ReferenceAssociationPanel for one composite. The frame manager
 * passes compositeMo to the builder constructor and the optional selection ids to the @FrameInit
 * method. Modification checks and saving are handed to the panel. commit turns any exception into
 * an error dialog and a false result.
 */
package com.brabetor.client.composites.gips.referenceassociation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ReferenceAssociationFrame extends ATRInternalFrame {

  private final ReferenceAssociationPanel panel;

  @FrameBuilder
  public ReferenceAssociationFrame(@FrameParameter("compositeMo") ManagedObject compositeMo) {
    super(TechUnitRightType.GIPS_COMPOSITE_ASSOC_BMK, ScreenCodesType.COMPOSITE_ASSOC_BMK);
    setName(ATRResource.getString("gips.bmk.assoc.title"));
    // Only Apply and Cancel are shown: Apply is relabelled Save, and Cancel takes Close's label,
    // read from the hidden Close button.
    getBtApply().setVisible(true);
    getBtOk().setVisible(false);
    getBtClose().setVisible(false);
    getBtCancel().setVisible(true);
    getBtApply().setText(ATRResource.getString("button.Save"));
    getBtCancel().setText(getBtClose().getText());
    setFrameIcon(IconRepository.GIPS_COMPOSITE_ASSOC_BMK_ICON);
    // The panel gets the composite's id, not the composite object; the title below reads the name
    // separately.
    panel = new ReferenceAssociationPanel(compositeMo.get(PortfolioType.ID), moAccess, isRightReadOnly);
    setTitle(ATRResource.getString("gips.bmk.assoc.title") + ": " + compositeMo.get(PortfolioType.NAME));
    getContentPane().add(panel, BorderLayout.CENTER);
    // pack runs first, so the frame is sized from the panel's preferred size. The dimensions set
    // afterwards act as a floor and a hint for later layout and do not resize the frame now.
    pack();
    setMinimumSize(new Dimension(700, 500));
    setPreferredSize(new Dimension(700, 500));
  }

  @Override
  protected boolean isModified() {
    return panel.isModified();
  }

  @Override
  protected boolean commit() {
    try {
      return panel.commit();
    } catch (Exception ex) {
      ExceptionDialog.showException(ex);
      return false;
    }
  }

  @FrameInit
  public void select(@FrameParameter("gipsRefAssocId") Integer gipsReferenceAssocId,
      @FrameParameter("referenceSlotId") Integer referenceSlotId) {
    // Selection is optional: nothing to select when neither id is given.
    if (gipsReferenceAssocId != null || referenceSlotId != null) {
      panel.select(gipsReferenceAssocId, referenceSlotId);
    }
  }

}
