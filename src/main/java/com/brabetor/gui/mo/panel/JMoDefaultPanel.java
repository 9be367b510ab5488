/*
 * Shows a caller-supplied panel and ties it to a MoSet. selectEntity finds a managed object by
 * type and id and hands it to the selection handler. commit checks the set through a status
 * handler built in the constructor: if it reports messages, they are shown in an error dialog and
 * nothing is saved; otherwise the changes are applied through MoAccess.
 */
package com.brabetor.gui.mo.panel;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JMoDefaultPanel extends AbstractJMoPanel {

  private final MoSet moSet;
  private final MoAccess moAccess;
  private final MoSetStatusHandler statusHandler;
  private final MoSelectionHandler selectionHandler;
  private final JPanel panel;

  JMoDefaultPanel(MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess,
      ObjectType objectType,
      JPanel panel) {
    this.selectionHandler = selectionHandler;
    this.panel = panel;
    this.moSet = moSet;
    this.moAccess = moAccess;
    // The status handler is scoped to the single object type given to the constructor, so checks
    // at commit cover only that type.
    statusHandler =
        new MoSetStatusHandler(moSet, new ObjectType[] {objectType}, false,
            moAccess.getDescriptionHandler()
        );
    // Runs after the panel field is assigned, because createLayout adds that panel.
    createLayout();
  }

  public void selectEntity(ObjectType objectType, Integer id) {
    // The id becomes a one-field key; an unknown id finds nothing and leaves the current selection
    // unchanged.
    ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(objectType, id));
    if (mo != null) {
      selectionHandler.select(mo);
    }

  }

  @Override
  public boolean commit() {
    if (statusHandler != null) {
      statusHandler.refresh();
      // Any message blocks saving: commit shows the report and returns false without applying
      // changes.
      if (statusHandler.hasMessages()) {
        JMoStatusTableDialog
            .init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this)
            .withTitle(GUIResource.getGuiString("error"))
            .get()
            .showDialog();
        return false;
      } else {
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, new ObjectType[0]);
      }
    }

    return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, new ObjectType[0]);
  }

  @Override
  public boolean isModified() {
    return moSet.containsChanges(new ObjectType[0]);
  }

  @Override
  protected void loadData() {

  }

  @Override
  protected void createLayout() {
    setLayout(new BorderLayout());
    add(panel, BorderLayout.CENTER);
  }

}
