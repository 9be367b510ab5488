/*
 * Single-method callback that receives a built MoFilter to apply.
 */
package com.brabetor.gui.mo.table.filter;

import com.brabetor.core.mo.utils.MoFilter;

public interface FilterFunctor {

    void apply(MoFilter filter);

}
