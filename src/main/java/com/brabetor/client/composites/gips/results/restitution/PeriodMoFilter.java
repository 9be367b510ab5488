/*
 * Decides which composite result rows a view shows. A row passes when it is the panel's root, or
 * when its frequency matches the period last selected in the selection handler and its end date
 * equals the one the provider supplies. Both the period and the date are read on each accept call,
 * so the filter follows the current selection without being rebuilt.
 */
package com.brabetor.client.composites.gips.results.restitution;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Date;

public class PeriodMoFilter implements MoFilter {
    
    /**
     * Queried on every accept call, so it must return the currently chosen date each time.
     */
    public interface EndDateProvider {
        Date getEndDate();
    }
    
    private final MoSelectionHandler selectionHandler;
    private final int rootPanelCompositeResultId;
    private final EndDateProvider endDateProvider;

    public PeriodMoFilter(MoSelectionHandler selectionHandler, int rootPanelCompositeResultId, EndDateProvider endDateProvider) {
        this.selectionHandler = selectionHandler;
        this.rootPanelCompositeResultId = rootPanelCompositeResultId;
        this.endDateProvider = endDateProvider;
    }
    
    @Override
    public boolean accept(ManagedObject compositeResultMo) {
        if(compositeResultMo == null)
            return false;
        // Root rows pass before any period or date check, so the root stays visible whatever is
        // selected.
        if(isRootMo(compositeResultMo))
            return true;
        Integer periodId = compositeResultMo.get(GipsCompositeResultType.FREQUENCY_ID);
        Date endDate = compositeResultMo.get(GipsCompositeResultType.THEORETICAL_END_DATE);
        
        // Example: a row with the selected frequency but a different end date is rejected; both
        // conditions must hold.
        return IntegerUtils.equals(periodId, getSelectedPeriodId()) && DateUtils.equals(endDate, endDateProvider.getEndDate());
    }

    private boolean isRootMo(ManagedObject compositeResultMo) {
        // Compares the row's ID as a long with the panel's int root id.
        return compositeResultMo != null && compositeResultMo.get(GipsCompositeResultType.ID).longValue() == rootPanelCompositeResultId;
    }
    
    private Integer getSelectedPeriodId() {
        // Takes the last selected frequency; with none selected, a null id is compared.
        ManagedObject selectedPeriodMo = selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
        if(selectedPeriodMo == null)
            return null;
        return selectedPeriodMo.get(TFrequencyType.ID);
    }
}
