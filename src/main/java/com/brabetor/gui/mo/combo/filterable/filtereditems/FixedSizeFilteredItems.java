/*
 * Contract for filtering managed objects into a possibly capped list, reporting whether further
 * matches were left out.
 */
package com.brabetor.gui.mo.combo.filterable.filtereditems;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;

public interface FixedSizeFilteredItems {

    public void addAllMathingFilter(MoFilter filter);

    public MoList getValues();

    public boolean needToAddNextItem();

}
