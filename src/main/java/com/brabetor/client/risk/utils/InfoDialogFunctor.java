/*
 * Contract for building a calculation-option info dialog from option-value objects, the selected
 * portfolio object and a MoAccess handle.
 */
package com.brabetor.client.risk.utils;

import com.brabetor.client.dialogs.AbstractCalculationOptionInfoDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;

public interface InfoDialogFunctor {
    AbstractCalculationOptionInfoDialog process(MoList calcOptionValueMos, ManagedObject selectedPortfMo, MoAccess moAccess);
}
