/*
 * Makes the selected table model instance the only default among all instances that share its
 * model name. A selection listener keeps the action enabled only for a non-system instance. When
 * run, the action clears IS_DEFAULT on every instance of that model, sets it on the selected one
 * and then redraws the panel's tree.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.TableModelInstanceType;

import java.util.List;

import javax.swing.Action;

class SetDefaultTableModelInstanceAction extends MoAction {
  private final MoSelectionHandler moSelectionHandler;
  private final MoSet moSet;
  private final TableModelInstancePanel tableModelInstancePanel;

  SetDefaultTableModelInstanceAction(TableModelInstancePanel tableModelInstancePanel, MoSelectionHandler moSelectionHandler, MoSet moSet, Access access) {
    super(TableModelInstanceType.INSTANCE, moSelectionHandler, access);

    this.tableModelInstancePanel = tableModelInstancePanel;
    this.moSelectionHandler = moSelectionHandler;
    this.moSet = moSet;

    putValue(Action.NAME, ATRResource.getString("default"));
    putValue(Action.SMALL_ICON, IconsResource.getImageIcon("action.followup"));
    putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("default"));
    putValue(Action.LONG_DESCRIPTION, ATRResource.getString("default"));

    // Only a non-null selection whose IS_SYSTEM is not TRUE enables the action, so an instance
    // with a null IS_SYSTEM still counts as non-system.
    moSelectionHandler.addListener(TableModelInstanceType.INSTANCE, new MoSingleSelectionListener() {
      @Override
      public void moSelected(ManagedObject mo) {
        setEnabled(mo != null && !Boolean.TRUE.equals(mo.get(TableModelInstanceType.IS_SYSTEM)));
      }
    });
    // The action stays disabled until the first selection event arrives.
    setEnabled(false);
  }

  @Override
  public void actionPerformed() {
    // No null check is made here; the action is expected to run only while a non-system instance
    // is selected.
    ManagedObject instanceMo = moSelectionHandler.getLastSelectedMo(TableModelInstanceType.INSTANCE);
    // This list also holds system instances, so a system instance that was default loses the flag
    // as well.
    List<ManagedObject> brotherInstances = getAllSameTableModelInstanceIds(instanceMo);
    // Every sibling, the selected one included, is cleared first, so exactly one default remains
    // afterwards.
    for (ManagedObject tableModelInstanceMo : brotherInstances) {
      moSet.update(tableModelInstanceMo.getKey(), TableModelInstanceType.IS_DEFAULT, Boolean.FALSE);
    }
    // Set after the loop; setting it first would let the loop clear it again.
    moSet.update(instanceMo.getKey(), TableModelInstanceType.IS_DEFAULT, Boolean.TRUE);
    // The tree is redrawn so the new default shows at once.
    tableModelInstancePanel.refreshTree();
  }

  /**
   * Returns every instance, system ones included, whose MODEL_NAME equals the given instance's.
   */
  private List<ManagedObject> getAllSameTableModelInstanceIds(ManagedObject createdInstanceMo) {
    String rootType = createdInstanceMo.get(TableModelInstanceType.MODEL_NAME);
    return moSet.getAll(TableModelInstanceType.INSTANCE, mo -> StringUtils.equals(rootType, mo.get(TableModelInstanceType.MODEL_NAME)));
  }

  @Override
  protected boolean specificallyEnabled() {
    // This applies the same rule as the listener, checked against the latest selection when asked.
    ManagedObject mo = selectionHandler.getLastSelectedMo(TableModelInstanceType.INSTANCE);
    return mo != null && !Boolean.TRUE.equals(mo.get(TableModelInstanceType.IS_SYSTEM));
  }
}
