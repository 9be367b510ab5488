/*
 * Accepts a portfolio only when its target setting, resolved through AssetBreakdownMoUtils from
 * the shared MoSet, has the same key as the asset breakdown setting last selected in the selection
 * handler. The selection is read again on every accept call, so the filter follows selection
 * changes without being rebuilt.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;

/**
 * A filter that selects only portfolios assigned to the selected AssetBreakdownSetting.
 */
class AssignedPortfoliosFilter implements MoFilter {

  private final MoSet moSet;
  private final MoSelectionHandler selectionHandler;

  AssignedPortfoliosFilter(MoSet moSet, MoSelectionHandler selectionHandler) {
    this.moSet = moSet;
    this.selectionHandler = selectionHandler;
  }

  @Override
  public boolean accept(ManagedObject ptf) {
    ManagedObject setting = selectionHandler.getLastSelectedMo(AssetBreakdownSettingType.INSTANCE);
    // With no setting selected, every portfolio is rejected.
    if (setting == null) {
      return false;
    }
    ManagedObject targetSettingForPtf = AssetBreakdownMoUtils.getTargetSetting(moSet, ptf);
    // A portfolio without a target setting never matches, whatever is selected.
    if (targetSettingForPtf == null) {
      return false;
    }

    return targetSettingForPtf.getKey().equals(setting.getKey());
  }
}
