/*
 * Deletes the currently selected benchmark definition period from the shared MoSet in the order
 * dependents, then the period, then the chain repair. The action's enabled state follows the
 * period selection through a listener registered in the constructor. The neighbouring period is
 * found by matching its end date to the deleted period's begin date, so this relies on the chain
 * being contiguous.
 */
package com.brabetor.client.datamgt.benchmark.characs.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionGraphicType;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionPeriodType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.misc.BenchmarkDefinitionDescriptionLgType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

/**
 * Removes the selected period together with its graphic definitions and its language descriptions,
 * then closes the gap in the period chain.
 */
public class DeleteBenchmarkPeriodAction extends CustomAbstractAction {

    /**
     * Used only to narrow the description lookup, since descriptions carry a benchmark id rather
     * than a period id.
     */
    private final int benchmarkId;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;

    public DeleteBenchmarkPeriodAction(int benchmarkId, MoSelectionHandler selectionHandler, MoSet moSet, boolean rightReadonly) {
        this.benchmarkId = benchmarkId;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        putValue(LONG_DESCRIPTION, ATRResource.getString("button.Remove"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
        // Re-evaluated on each period selection change, so the button is enabled only while a
        // period is selected and the user has write rights.
        selectionHandler.addListener(BenchmarkDefinitionPeriodType.INSTANCE, (MoSingleSelectionListener) mo -> setEnabled(mo != null && !rightReadonly));
        // Starts disabled because no period is selected when the action is built.
        setEnabled(false);
    }

    @Override
    public void actionPerformed() {
        final ManagedObject benchDefPeriodMo = selectionHandler.getLastSelectedMo(BenchmarkDefinitionPeriodType.INSTANCE);

        // Both dates are read before the period is deleted because the chain repair below still
        // needs them.
        final Date beginDate = benchDefPeriodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE);
        final Date endDate = benchDefPeriodMo.get(BenchmarkDefinitionPeriodType.END_DATE);

        // Dependent graphic definitions go first so none is left pointing at a removed period id.
        final MoList benchDefGraphicMos = moSet.find(BenchmarkDefinitionGraphicType.INSTANCE,
                BenchmarkDefinitionGraphicType.PERIOD_ID, benchDefPeriodMo.get(BenchmarkDefinitionPeriodType.ID));
        for (ManagedObject benchDefGraphicMo : benchDefGraphicMos) {
            moSet.delete(benchDefGraphicMo.getKey());
        }

        // Descriptions are tied to the period by benchmark id and begin date, not by period id, so
        // both must match.
        final MoList descriptionLgMos = moSet.getAll(BenchmarkDefinitionDescriptionLgType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(BenchmarkDefinitionDescriptionLgType.BENCHMARK_ID, benchmarkId),
                        new MoFieldFilter(BenchmarkDefinitionDescriptionLgType.BEGIN_DATE, benchDefPeriodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE)))
        );
        for (ManagedObject descriptionLgMo : descriptionLgMos) {
            moSet.delete(descriptionLgMo.getKey());
        }

        moSet.delete(benchDefPeriodMo.getKey());

        // Extend the preceding period over the deleted one
        final ManagedObject previousBenchDefPeriodMo = moSet.find(BenchmarkDefinitionPeriodType.INSTANCE, BenchmarkDefinitionPeriodType.END_DATE, beginDate).getFirstOrNull();
        // Null when the deleted period was the first one; nothing is then extended.
        if (previousBenchDefPeriodMo != null) {
            // If the deleted period was the open-ended last one, endDate is null and the previous
            // period becomes open-ended. For example, deleting [Apr, Jul) from [Jan, Apr), [Apr,
            // Jul), [Jul, open) gives [Jan, Jul).
            moSet.update(previousBenchDefPeriodMo.getKey(), BenchmarkDefinitionPeriodType.END_DATE, endDate);
        }
    }

}
