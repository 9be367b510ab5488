/*
 * Builds a Swing action for editing a portfolio–manager association from the manager side, in one
 * of three kinds (both dates, begin date only, end date only). Each static factory picks an icon,
 * a tooltip and an EditionType and passes them, with the caller's context, to the private
 * constructor. The constructor hands everything except the read-only flag to EditAssociationAction
 * and keeps that flag for isRightReadOnly.
 */
package com.brabetor.attrib.client.panels.portfolio.lom.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.associations.EditionType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gips.PortfolioAssoc;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.PortfolioManagerAssocType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.ImageIcon;

/**
 * Edition d'un lien portefeuille - gérant
 *
 */
public class EditAssociationFromPortfolioManagerAction extends EditAssociationAction {

  // Si la colonne portefeuille est en lecture seule
  private final boolean isRightReadOnly;

  /**
   * Edits both dates at once, using EditionType.BOTH with the generic edit icon and the edit
   * label.
   */
  public static EditAssociationFromPortfolioManagerAction initForBeginAndEndDates(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet mainMoSet, boolean isManagerRightReadOnly, Component parent, PortfolioAssoc tableModel) {
    return new EditAssociationFromPortfolioManagerAction(IconsResource.getImageIcon("button-edit"), ATRResource.getString("button.Edit"), selectionHandler, moAccess, EditionType.BOTH, mainMoSet,
        isManagerRightReadOnly, parent, tableModel);
  }

  /**
   * Edits only the begin date, using EditionType.BEGIN_DATE with the begin date icon and label.
   */
  public static EditAssociationFromPortfolioManagerAction initForBeginDate(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet mainMoSet, boolean isManagerRightReadOnly, Component parent, PortfolioAssoc tableModel) {
    return new EditAssociationFromPortfolioManagerAction(IconsResource.getImageIcon("beginDate"), ATRResource.getString("edit.begin.date"), selectionHandler, moAccess, EditionType.BEGIN_DATE, mainMoSet,
        isManagerRightReadOnly, parent, tableModel);
  }

  /**
   * Edits only the end date, using EditionType.END_DATE with the end date icon and label.
   */
  public static EditAssociationFromPortfolioManagerAction initForEndDate(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet mainMoSet, boolean isManagerRightReadOnly, Component parent, PortfolioAssoc tableModel) {
    return new EditAssociationFromPortfolioManagerAction(IconsResource.getImageIcon("endDate"), ATRResource.getString("edit.end.date"), selectionHandler, moAccess, EditionType.END_DATE, mainMoSet,
        isManagerRightReadOnly, parent, tableModel);
  }

  /**
   * Private, so instances come only from the three factories, which keep the icon, tooltip and
   * edition type consistent with each other.
   */
  private EditAssociationFromPortfolioManagerAction(ImageIcon icon, String tooltip, MoSelectionHandler selectionHandler, MoAccess moAccess, EditionType editionType, MoSet mainMoSet, boolean isRightReadOnly,
      Component parent, PortfolioAssoc tableModel) {
    super(icon, tooltip, selectionHandler, moAccess, editionType, mainMoSet, parent, tableModel);
    this.isRightReadOnly = isRightReadOnly;
  }

  /**
   * Always true: accessibility is not derived from MoAccess here, unlike the read-only state,
   * which comes from the caller's flag.
   */
  @Override
  public boolean isAccessible() {
    return true;
  }

  /**
   * Returns the flag passed to the factory, so the caller alone decides whether this side is
   * read-only.
   */
  @Override
  public boolean isRightReadOnly() {
    return isRightReadOnly;
  }

  /**
   * Names the association's portfolio id as the link field to check, paired with the
   * duplicate-portfolio message below.
   */
  @Override
  public LinkField getFieldToCheck() {
    return PortfolioManagerAssocType.PORTFOLIO_ID;
  }

  /**
   * Message text used together with getFieldToCheck, read from the severalTimesSamePortfolio
   * resource key.
   */
  @Override
  public String getSeveralTimesSameFieldMessage() {
    return ATRResource.getString("severalTimesSamePortfolio");
  }
}
