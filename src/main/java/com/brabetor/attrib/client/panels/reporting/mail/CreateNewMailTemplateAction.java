/*
 * Swing action that adds a new mail template to the shared set. It asks the user for a name, then
 * takes the next id from the object access layer and creates the template under that id in the
 * set. It writes the name and selects the template, so anything listening to the selection handler
 * receives it. A null answer from the prompt stops the action before any id is drawn or any object
 * is created.
 */
package com.brabetor.attrib.client.panels.reporting.mail;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailTemplateType;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CreateNewMailTemplateAction extends AbstractAction {

  private final Component parentComponent;

  private final MoSet moSet;

  private final MoSelectionHandler selectionHandler;

  private final MoAccess moAccess;

  /**
   * Fixed at construction, and it alone decides the enabled state.
   */
  private final boolean isRightReadOnly;

  public CreateNewMailTemplateAction(final Component parent, final MoSet moSet, final MoAccess moAccess, final MoSelectionHandler selectionHandler,
      final boolean isRightReadOnly) {
    parentComponent = parent;
    this.moSet = moSet;
    this.moAccess = moAccess;
    this.selectionHandler = selectionHandler;
    this.isRightReadOnly = isRightReadOnly;
  }

  public void actionPerformed(final ActionEvent e) {
    final String name = askNewNameForNewMailTemplate();
    if (name != null) {
      // An id is drawn only after a name has been given.
      Integer newId = moAccess.getNextId(RepDeliveryMailTemplateType.INSTANCE, 1);
      final Key key = KeyBuilder.createSingle(RepDeliveryMailTemplateType.INSTANCE, newId);
      final ManagedObject newMailTemplate = moSet.create(key);

      // The object is created first, because the update is addressed by the same key.
      moSet.update(key, (Field) RepDeliveryMailTemplateType.NAME, name);

      selectionHandler.select(newMailTemplate);

    }
  }

  /**
   * The argument is ignored: the action is enabled exactly when the user lacks read-only rights,
   * whatever the caller passes.
   */
  @Override
  public void setEnabled(final boolean newValue) {
    super.setEnabled(!isRightReadOnly);
  }

  /**
   * Question permettant à l'utilisateur de rentrer le nouveau nom du modèle de mail
   * 
   * @return le nouveau nom du modèle de mail
   */
  private String askNewNameForNewMailTemplate() {
    // The prompt shows the display name of the template name field and starts with an empty
    // answer.
    final String question = moAccess.getDescriptionHandler().getName((Field) RepDeliveryMailTemplateType.NAME);
    return MoGuiUtils.askForANewName(parentComponent, question, "", moSet, RepDeliveryMailTemplateType.INSTANCE, RepDeliveryMailTemplateType.NAME);
  }
}
