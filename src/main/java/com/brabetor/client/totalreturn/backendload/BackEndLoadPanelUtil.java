/*
 * Builds the rate table for back-end loads and the text of its end-year column. Both the row
 * filter and the end-year stringifier read the last selected back-end load from the shared
 * MoSelectionHandler, so the caller must refresh the table whenever that selection changes.
 */
package com.brabetor.client.totalreturn.backendload;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.misc.BackEndLoadRateType;
import com.brabetor.metamodel.misc.BackEndLoadType;

public class BackEndLoadPanelUtil {

    public static JMoTable createBackEndLoadTable(final MoSet moSet, final MoSelectionHandler selectionHandler,
            MoDescriptionHandler descriptionHandler, boolean rightReadOnly) {
        // The columns are begin year, the computed end year and the rate, with multiple selection
        // allowed.
        return JMoTableBuilder.init(BackEndLoadRateType.INSTANCE, moSet, selectionHandler, descriptionHandler,
            MoStatusProvider.NULL, rightReadOnly).setFilter(new MoFilter() {
            @Override
            public boolean accept(ManagedObject backEndLoadRateMo) {
                // With no load selected, every rate is rejected and the table is empty. Otherwise
                // a rate is kept when its BEL_ID equals the selected load's ID, compared through
                // IntegerUtils.
                ManagedObject backEndLoadMo = selectionHandler.getLastSelectedMo(BackEndLoadType.INSTANCE);
                return backEndLoadMo != null
                    && IntegerUtils.equals(backEndLoadRateMo.get(BackEndLoadRateType.BEL_ID),
                        backEndLoadMo.get(BackEndLoadType.ID));
            }
        }).addColumn(ATRResource.getString("beginYear"), BackEndLoadRateType.YEAR_COUNT)
            .addColumn(ATRResource.getString("endYear"), new EndYearStringifier(selectionHandler)).setCurrentColumnAlign(4)
            .addColumn(BackEndLoadRateType.RATE).setSelectionMultiple(true).getTable();
    }

    /**
     * Derives a rate's end year as the begin year of another rate of the selected load that starts
     * strictly later.
     */
    static class EndYearStringifier implements MoStringifier {

        private final MoSelectionHandler localSelectionHandler;

        EndYearStringifier(MoSelectionHandler selectionHandler) {
            this.localSelectionHandler = selectionHandler;
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            ManagedObject lastSelectedMo = localSelectionHandler.getLastSelectedMo(BackEndLoadType.INSTANCE);
            if (lastSelectedMo == null) {
                return "";
            }
            // Takes the rates of the selected load whose YEAR_COUNT is strictly greater than this
            // row's. For example, if a load has rates starting at years 1 and 3 only, row 1 finds
            // the rate starting at 3 and row 3 finds none.
            MoList nextBackEndLoadRates = moSet.getAll(BackEndLoadRateType.INSTANCE, new AndFilter(new StrictlyGreaterThanFilter(BackEndLoadRateType.YEAR_COUNT, mo.get(BackEndLoadRateType.YEAR_COUNT)), new MoFieldFilter(BackEndLoadRateType.BEL_ID, lastSelectedMo.get(BackEndLoadType.ID))));
            // The candidates are sorted on YEAR_COUNT and the first one, if any, is used.
            ManagedObject nextBackEndLoadRateMo = nextBackEndLoadRates.sort(MoSorter.initWithField(BackEndLoadRateType.YEAR_COUNT)).getFirstOrNull();
            if (nextBackEndLoadRateMo != null) {
                return nextBackEndLoadRateMo.get(BackEndLoadRateType.YEAR_COUNT).toString();
            }
            // The last rate of a load, with no later start year, shows an empty end year.
            return "";
        }
    }

}
