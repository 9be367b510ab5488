/*
 * Callback that receives the new stringifier on each stringification change; NULL ignores it.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.core.mo.utils.MoStringifier;

public interface StringificationSwitchFunctor {

    StringificationSwitchFunctor NULL = stringifier -> {
        //Aucune action
    };

    void onStringificationChange(MoStringifier stringifier);

}
