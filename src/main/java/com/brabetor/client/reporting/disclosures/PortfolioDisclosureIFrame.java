/*
 * Internal frame that hosts one PortfolioDisclosureEditPanel, either on an existing comment or on
 * a new comment in a given default language. isModified and commit are handed to the panel, and
 * commit errors are shown to the user instead of being passed on.
 */
package com.brabetor.client.reporting.disclosures;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.reporting.disclosures.utils.CommentDefaultLanguage;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class PortfolioDisclosureIFrame extends ATRInternalFrame {

  private final PortfolioDisclosureEditPanel ptfDisclosurePanel;

  /**
   * Opens an existing comment; no default language is needed.
   */
  public PortfolioDisclosureIFrame(Integer commentId, ManagedObject unitRightMo) {
    this (commentId, null, unitRightMo);
  }

  /**
   * Starts a new comment in the given language.
   */
  public PortfolioDisclosureIFrame(String defaultLg, ManagedObject unitRightMo) {
    this (null, defaultLg, unitRightMo);
  }

  /**
   * Entry point that takes named frame parameters; moAccess and isRightReadOnly, used by
   * createPanel, are inherited from the base frame.
   */
  @FrameBuilder
  public PortfolioDisclosureIFrame(@FrameParameter("commentId")Integer commentId, @FrameParameter("defaultLg")String defaultLg, @FrameParameter("unitRightMo")ManagedObject unitRightMo) {
    super(unitRightMo);

    setTitle(ATRResource.getString("PortfolioDisclosure"));
    setFrameIcon(IconsResource.getImageIcon("comment-icon"));

    ptfDisclosurePanel = createPanel(commentId, defaultLg);
    getContentPane().add(ptfDisclosurePanel, BorderLayout.CENTER);
    // pack() then sizes the frame to the preferred 850x630, which cannot shrink below 500x400.
    setMinimumSize(new Dimension(500, 400));
    setPreferredSize(new Dimension(850, 630));
    pack();
  }

  @Override
  protected boolean isModified() {
    return ptfDisclosurePanel.isModified();
  }

  @Override
  protected boolean commit() {
    // Any exception from the panel's commit is shown in a dialog and reported as a failed commit
    // by returning false.
    try {
      return ptfDisclosurePanel.commit();
    } catch (Exception ex) {
      ExceptionDialog.showException(ex);
      return false;
    }
  }

  private PortfolioDisclosureEditPanel createPanel(Integer commentId, String defaultLg) {
    // A non-null commentId takes priority, so a defaultLg passed with it is ignored; each panel
    // gets its own new selection handler.
    if(commentId != null) {
      return new PortfolioDisclosureEditPanel(commentId, new MoSelectionHandler(), moAccess, isRightReadOnly);
    } else {
      return new PortfolioDisclosureEditPanel(new CommentDefaultLanguage(defaultLg, moAccess), new MoSelectionHandler(), moAccess, isRightReadOnly);
    }
  }


}
