/*
 * Swing action that removes the gross-return setting of the last selected indicator. It deletes
 * every indicator-fees association whose INDICATOR_ID matches that indicator's ID from the shared
 * MoSet, then drops the indicator from the newly-created tracker. A selection listener registered
 * in the constructor keeps the action enabled only while there is a writable selection that has
 * such associations or is tracked as newly created. actionPerformed rereads the selection at click
 * time instead of keeping the listener's argument.
 */
package com.brabetor.client.totalreturn.externalperf.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.param.IndicatorFeesTypeAssocType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.resources.IconsResource;

import java.util.List;

class RemoveGrossReturnAction extends CustomAbstractAction {

    private final NewlyCreatedIndicatorsManager newlyCreatedIndicatorsManager;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;

    RemoveGrossReturnAction(final NewlyCreatedIndicatorsManager newlyCreatedIndicatorsManager, final MoSelectionHandler selectionHandler, final MoSet moSet,
            final boolean isRightReadOnly) {
        this.newlyCreatedIndicatorsManager = newlyCreatedIndicatorsManager;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.putValue(SMALL_ICON, IconsResource.getImageIcon("filter.less"));
        this.putValue(SHORT_DESCRIPTION, ATRResource.getString("grossReturn.removeSetting"));
        this.putValue(LONG_DESCRIPTION, ATRResource.getString("grossReturn.removeSetting"));
        // Starts disabled until the listener below sees a qualifying indicator selection.
        this.setEnabled(false);
        selectionHandler.addListener(TIndicatorType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(final ManagedObject indicatorMo) {

                // A cleared selection or read-only rights disable the action, whatever
                // associations exist.
                if (indicatorMo == null || isRightReadOnly) {
                    RemoveGrossReturnAction.this.setEnabled(false);
                } else {
                    final List<ManagedObject> indicatorFeesAssocMos = moSet.getAll(IndicatorFeesTypeAssocType.INSTANCE, new MoFieldFilter(
                            (Field) IndicatorFeesTypeAssocType.INDICATOR_ID, indicatorMo.get((Field) TIndicatorType.ID)));
                    // Enabled if the indicator has at least one fees association, or if it is
                    // newly created even with none, so actionPerformed can still remove it from
                    // the tracker.
                    RemoveGrossReturnAction.this.setEnabled(!indicatorFeesAssocMos.isEmpty() || newlyCreatedIndicatorsManager.isNewlyCreated(indicatorMo));
                }
            }
        });
    }

    @Override
    public void actionPerformed() {
        // Returns without any change when no indicator is selected.
        final ManagedObject selectedIndicatorMo = selectionHandler.getLastSelectedMo(TIndicatorType.INSTANCE);
        if (selectedIndicatorMo == null) {
            return;
        }
        final List<ManagedObject> indicatorFeesTypeAssocMos = this.moSet.getAll(IndicatorFeesTypeAssocType.INSTANCE, new MoFieldFilter(
                (Field) IndicatorFeesTypeAssocType.INDICATOR_ID, selectedIndicatorMo.get((Field) TIndicatorType.ID)));
        // Deletes each association by key; an empty list deletes nothing, but the tracker entry
        // below is still removed.
        for (final ManagedObject indicatorFeesTypeAssocMo : indicatorFeesTypeAssocMos) {
            this.moSet.delete(indicatorFeesTypeAssocMo.getKey());
        }
        newlyCreatedIndicatorsManager.removeIndicator((Integer) selectedIndicatorMo.get((Field) TIndicatorType.ID));
    }
}
