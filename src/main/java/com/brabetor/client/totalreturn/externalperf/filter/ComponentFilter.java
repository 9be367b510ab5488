package com.brabetor.client.totalreturn.externalperf.filter;

import com.brabetor.core.mo.ManagedObject;

import javax.swing.JComponent;

/*
 * Interface for filter which contains one component for user  interaction.
 */
interface ComponentFilter<T extends JComponent> {

    /**
     * Clear filter values.
     */
    void clear();

    /**
     * Applies the filter to the specified setting mo.
     *
     * @param settingMo setting mo
     * @return true, if filter is fulfilled.
     */
    boolean acceptSettingMo(ManagedObject settingMo);

    /**
     * Gets the component of the filter.
     *
     * @return the component
     */
    T getComponent();

    /**
     * Refreshes component.
     */
    void refresh();

    /**
     * Indicates whether the filter currently filters out some setting mos or not.
     *
     * @return true, if the filter currently filters.
     */
    boolean isFilterEnabled();

    /**
     * Sets the enabled for share filter.
     *
     * @param isEnabled the new enabled for share filter
     */
    void setEnabledForShareFilter(boolean isEnabled);
}
