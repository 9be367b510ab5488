/*
 * Combines child filters with AND for acceptance and OR for "enabled". clear, refresh and
 * setEnabledForShareFilter are forwarded to every child in insertion order. A currency filter is
 * held separately and refreshed only through refreshCurrencyCombo. It is not part of the list
 * unless it is also passed to add.
 */
package com.brabetor.client.totalreturn.externalperf.filter;

import com.brabetor.core.mo.ManagedObject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

class SettingFilterGroup implements ComponentFilter {

    private final List<ComponentFilter> filters = new ArrayList<>();
    private ComponentFilter<?> currencyFilter;

    @Override
    public void clear() {
        this.filters.forEach(ComponentFilter::clear);
    }

    @Override
    public boolean acceptSettingMo(final ManagedObject settingOrResultMo) {
        // Stops at the first rejecting child. An empty group accepts every object.
        for (final ComponentFilter filter : this.filters) {
            if (!filter.acceptSettingMo(settingOrResultMo)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public JComponent getComponent() {
        // A group has no component of its own; callers use each child's component.
        throw new UnsupportedOperationException();
    }

    @Override
    public void refresh() {
        this.filters.forEach(ComponentFilter::refresh);
    }

    @Override
    public boolean isFilterEnabled() {
        // True as soon as any child is enabled. An empty group returns false.
        for (final ComponentFilter filter : this.filters) {
            if(filter.isFilterEnabled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setEnabledForShareFilter(final boolean isEnabled) {
        for (final ComponentFilter filter : this.filters) {
            filter.setEnabledForShareFilter(isEnabled);
        }
    }

    void add(final ComponentFilter componentFilter) {
        this.filters.add(componentFilter);
    }

    public void refreshCurrencyCombo() {
        // setCurrencyFilter must have been called before this.
        this.currencyFilter.refresh();
    }

    public void setCurrencyFilter(final ComponentFilter<?> currencyFilter) {
        this.currencyFilter = currencyFilter;
    }
}
