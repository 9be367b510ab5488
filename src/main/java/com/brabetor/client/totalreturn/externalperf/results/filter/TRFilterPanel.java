package com.brabetor.client.totalreturn.externalperf.results.filter;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;

import java.util.Date;

import javax.swing.JButton;

/**
 * Implementations act as result-row filters through getMoFilter(); refresh() rebuilds the combo
 * choices and clearFilters() empties the selections.
 */
public interface TRFilterPanel {


    /**
     * @return true if filter panel is enabled
     */
    public boolean isFilterEnabled();

    /**
     * 
     * @return the JButton
     */
    public JButton getClearButton();

    /**
     * 
     * @return the MoFilter
     */
    public MoFilter getMoFilter();

    /**
     * 
     * Refresh combos in the panel
     * 
     * @param entitySelectionMode
     * @param selectedEntityMo
     * @param beginDate
     * @param endDate
     */
    public void refresh(EntitySelectionMode entitySelectionMode, ManagedObject selectedEntityMo, Date beginDate,
            Date endDate);

    /**
     * 
     * Clears the filters of the panel
     * 
     */
    public void clearFilters();

}
