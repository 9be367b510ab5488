/*
 * Dialog that hosts an EditAssociationPanel for creating or re-dating associations between
 * portfolios and a firm or manager, with an alert label below it. Callers pick one of three static
 * factories, which set the title, the portfolio id field and the EditionType before calling the
 * private constructor. display shows the dialog, and Apply closes it only when the panel's commit
 * succeeds. The panel reports problems through AlertHandler callbacks, which write into the label
 * and repack the dialog.
 */
package com.brabetor.client.components.portfolio.associations;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.gips.PortfolioAssoc;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

public class EditAssociationDialog extends ATRDialog {

  private EditAssociationPanel editPortfoliosAssocPanel;

  /**
   * Shows the latest error or warning sent by the panel. Its text changes the preferred size,
   * which is why a pack follows each message.
   */
  private final AlertLabel alertLabel = new AlertLabel();
  private final MoDescriptionHandler descriptionHandler;
  private final MoSet moSet;
  private final NextIdProvider assocNextIdProvider;
  private final DataLockingManager dataLockingManager;
  private final Component parent;

  /**
   * Creates a dialog for create an association for a selected owner (firm, manager or portfolio) and many composed
   * entity
   */
  public static EditAssociationDialog initForCreationFromPortfolio(Integer associatedId, MoList selectedPortfolioMos,
      NextIdProvider assocNextIdProvider, MoSet mainMoSet, MoDescriptionHandler descriptionHandler,
      DataLockingManager dataLockingManager, Component parent, PortfolioAssoc porfolioAssoc) {
    // Passes the given associatedId with the portfolio ID field and BOTH dates. With that field,
    // AssociatedEntityPortfolioAssocUpdater runs in creation mode.
    return new EditAssociationDialog(ATRResource.getString("Portfolio.compositions.new"), associatedId,
        selectedPortfolioMos, PortfolioType.ID, assocNextIdProvider, EditionType.BOTH, mainMoSet, descriptionHandler,
        dataLockingManager, parent, porfolioAssoc);
  }

  /**
   * Creates a dialog for create an association for many owner (firm, manager or portfolio) and a selected composed
   * entity
   */
  public static EditAssociationDialog initForCreationFromAssociated(MoList selectedPortfolioMos,
      NextIdProvider assocNextIdProvider, MoSet mainMoSet, MoDescriptionHandler descriptionHandler,
      DataLockingManager dataLockingManager, Component parent, PortfolioAssoc portfolioAssoc) {
    // Passes a null associatedId with the portfolio ID field and BOTH dates. The title depends on
    // whether the association points to firms or to managers.
    return new EditAssociationDialog(getTitle(portfolioAssoc), null, selectedPortfolioMos, (Field) PortfolioType.ID,
        assocNextIdProvider, EditionType.BOTH, mainMoSet, descriptionHandler, dataLockingManager, parent,
        portfolioAssoc);
  }

  /**
   * Creates a dialog in edition mode (change begin dates/end dates of an existing association)
   */
  public static EditAssociationDialog initForEdition(Integer associatedId, MoList selectedAssocMos,
      EditionType editionType, MoSet mainMoSet, MoDescriptionHandler descriptionHandler,
      DataLockingManager dataLockingManager, Component parent, PortfolioAssoc portfolioAssoc) {
    // Passes the association's own portfolio-id field and a null id provider; the title is chosen
    // from editionType.
    return new EditAssociationDialog(getEditionTitle(editionType), associatedId, selectedAssocMos,
        portfolioAssoc.getPortfolioIdField(), null, editionType, mainMoSet, descriptionHandler, dataLockingManager,
        parent, portfolioAssoc);
  }

  public void display() {
    setVisible(true);
  }

  /**
   * Called when Apply is pressed; the result is exactly the panel's commit result.
   */
  @Override
  protected boolean accept() {
    if (!this.editPortfoliosAssocPanel.commit()) {
      // If the commit returns false, the dialog must not be closed
      return false;
    }
    return true;
  }

  private EditAssociationDialog(String dialogTitle, Integer associatedId, MoList selectedMos, Field portfField,
      NextIdProvider assocNextIdProvider, EditionType editionType, MoSet moSet,
      MoDescriptionHandler descriptionHandler, DataLockingManager dataLockingManager, Component parent,
      PortfolioAssoc porfolioAssoc) {
    // The owner frame is resolved from parent, while parent itself is kept for positioning in
    // createLayout.
    super(JComponentUtils.getParentFrameForComponent(parent), dialogTitle, true);
    this.descriptionHandler = descriptionHandler;
    this.moSet = moSet;
    this.dataLockingManager = dataLockingManager;
    this.parent = parent;
    this.assocNextIdProvider = assocNextIdProvider;

    // The fields must be assigned before this call, since createLayout hands them to the panel.
    createLayout(associatedId, selectedMos, portfField, editionType, porfolioAssoc);
  }

  private void createLayout(Integer associatedId, MoList selectedMos, Field portfField, EditionType editionType,
      PortfolioAssoc porfolioAssoc) {
    // The panel receives all dependencies plus an AlertHandler bound to this dialog's label.
    this.editPortfoliosAssocPanel = new EditAssociationPanel(associatedId, selectedMos, portfField,
        this.descriptionHandler, this.moSet, editionType, this.assocNextIdProvider, this.dataLockingManager,
        porfolioAssoc, new AlertHandler() {

          @Override
          public void error(String errorMessage) {
            EditAssociationDialog.this.alertLabel.error(errorMessage);
            // Repacks so the dialog fits the new message text.
            EditAssociationDialog.this.pack();
          }

          @Override
          public void warning(String warningMessage) {
            // Unlike errors, warnings carry the closed icon.
            EditAssociationDialog.this.alertLabel.warning(warningMessage, IconsResource.getImageIcon("closed"));
            EditAssociationDialog.this.pack();
          }
        });
    final JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(this.editPortfoliosAssocPanel, BorderLayout.CENTER);

    mainPanel.add(this.alertLabel, BorderLayout.SOUTH);

    getMainContainer().add(mainPanel, BorderLayout.CENTER);

    // Relabels the inherited OK button as Apply.
    this.btOk.setText(ATRResource.getString("Apply"));
    this.btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
    this.btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
    // Sets a floor on the size computed by this pack and by the packs in the alert callbacks.
    this.setMinimumSize(new Dimension(300, 80));

    pack();

    // Resizing by the user is turned off after the first pack; later size changes come only from
    // the pack calls in the alert callbacks.
    setResizable(false);
    setLocationRelativeTo(this.parent);
  }

  private static String getEditionTitle(EditionType editionType) {
    // BOTH, or any other value, falls back to the generic edit title.
    if (editionType == EditionType.BEGIN_DATE) {
      return ATRResource.getString("Portfolio.compositions.begin.edit");
    } else if (editionType == EditionType.END_DATE) {
      return ATRResource.getString("Portfolio.compositions.end.edit");
    }
    return ATRResource.getString("Portfolio.compositions.edit");
  }

  private static String getTitle(PortfolioAssoc portfolioAssoc) {
    String titre;
    // Any associated type other than the firm type gets the manager title.
    if (GipsFirmType.INSTANCE.equals(portfolioAssoc.getAssociatedObjectType())) {
      titre = ATRResource.getString("Portfolio.firm.compositions.new");
    } else {
      titre = ATRResource.getString("Portfolio.manager.compositions.new");
    }
    return titre;
  }

  /**
   * Lets the panel report messages without depending on this dialog class.
   */
  static interface AlertHandler {
    void error(String errorMessage);

    void warning(String warningMessage);
  }

}
