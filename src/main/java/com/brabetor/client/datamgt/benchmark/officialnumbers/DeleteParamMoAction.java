/*
 * Removes the benchmark setting selected in the table by passing it to the handler's
 * deleteParamMos. Enabling follows the selection twice over: a listener switches the action on and
 * off as settings are selected, and specificallyEnabled asks the selection handler the same
 * question. Read-only users get Access.NONE.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

/**
 * Removes the setting selected in the table through the handler.
 */
class DeleteParamMoAction extends MoAction {
  private final BenchmarkSettingHandler handler;

  DeleteParamMoAction(BenchmarkSettingHandler handler, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
    super(BenchmarkUdSegmentSettingType.INSTANCE, selectionHandler, (isRightReadOnly ? Access.NONE : Access.FULL));
    this.handler = handler;
    putValue(Action.NAME, ATRResource.getString("button.Remove"));
    putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
    putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
    putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.Remove"));
    // Starts disabled until a setting is selected; the listener then follows the selection.
    setEnabled(false);

    selectionHandler.addListener(BenchmarkUdSegmentSettingType.INSTANCE, new MoSingleSelectionListener() {
      @Override
      public void moSelected(ManagedObject bmkUdSegmentSettingMo) {
        // A null selection disables the action and any non-null setting enables it.
        setEnabled(bmkUdSegmentSettingMo != null);
      }
    });
  }

  @Override
  public void actionPerformed() {
    // specificallyEnabled ensures a selection exists when the action can run.
    ManagedObject settingMo = getSelectionHandler().getLastSelectedMo(BenchmarkUdSegmentSettingType.INSTANCE);
    // The handler receives the setting object itself rather than its id, so the handler decides
    // which objects are removed.
    handler.deleteParamMos(settingMo);
  }

  @Override
  protected boolean specificallyEnabled() {
    // Reads the same selection handler the listener watches, so both paths agree on when the
    // action may run.
    return selectionHandler.getLastSelectedMo(BenchmarkUdSegmentSettingType.INSTANCE) != null;
  }

}
