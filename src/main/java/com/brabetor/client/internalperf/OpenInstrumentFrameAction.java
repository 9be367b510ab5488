/*
 * Opens the instrument linked to the performance row selected last. The supplier given to
 * OpenInstrumentAction reads the instrument id field, named by the PerfInfoProvider, from the
 * selection handler's last selected MO of the provider's object type. It yields null when nothing
 * is selected. The action starts disabled and is enabled or disabled each time the selection for
 * that type becomes non-null or null.
 */
package com.brabetor.client.internalperf;

import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;

class OpenInstrumentFrameAction extends OpenInstrumentAction {
  OpenInstrumentFrameAction(final MoSelectionHandler selectionHandler,
      final MoAccess moAccess, final PerfInfoProvider perfInfoProvider) {
    super(moAccess,
        () -> {
          final ManagedObject selectedMo =
              selectionHandler.getLastSelectedMo(perfInfoProvider.getObjectType());
          if (selectedMo == null) {
            return null;
          }
          return selectedMo.get(perfInfoProvider.getInstrIdField());
        });
    setEnabled(false);
    selectionHandler.addListener(
        perfInfoProvider.getObjectType(), (MoSingleSelectionListener) perfMo -> setEnabled(perfMo != null));
  }

}
