/*
 * Static helpers over a set of managed objects for asset breakdown settings. They find the setting
 * linked to a portfolio, list a setting's slots and ask the user for a new setting name.
 * getTargetSetting first finds the setting-to-portfolio link whose portfolio column equals the
 * portfolio's id. It then follows that link's SETTING field to the setting object in the same set.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingSlotType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingToPortfolioType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.Component;

class AssetBreakdownMoUtils {
   
    static ManagedObject getTargetSetting(ReadOnlyMoSet moSet, ManagedObject ptf) {
        ManagedObject settingToPtf = getSettingToPtfObject(moSet, ptf);
        return MoLinkUtils.findTargetMo(settingToPtf, AssetBreakdownSettingToPortfolioType.SETTING, moSet);
    }

    /**
     * Fails with a RuntimeException naming the portfolio when two or more links match. With none
     * it returns getFirstOrNull's result, and with one it returns that link.
     */
    static ManagedObject getSettingToPtfObject(ReadOnlyMoSet moSet, ManagedObject portfMo) {
        Integer portfId = portfMo.get(PortfolioType.ID);
        MoList settingMos = moSet.find(AssetBreakdownSettingToPortfolioType.INSTANCE, AssetBreakdownSettingToPortfolioType.PORTFOLIO, portfId);
        if (settingMos.size() > 1) {
            throw new RuntimeException("More than one setting for PTF " + portfMo.get(PortfolioType.NAME));
        }
        return settingMos.getFirstOrNull();
    }

   /**
    * Finds the slots whose asset allocation setting id column equals settingId.
    */
   public static MoList getSlotsForSetting(MoSet moSet, Integer settingId) {
        return moSet.find(AssetBreakdownSettingSlotType.INSTANCE, AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID, settingId);
    }

    /**
     * Asks through MoGuiUtils with the setting-name prompt, starting from currentName, and passes
     * the set along with the setting type's NAME field.
     */
    public static String askForNewSettingName(MoSet moSet, Component parentComponent, String currentName) {
        return MoGuiUtils.askForANewName(parentComponent, ATRResource.getString("AssetAllocationPanel.SettingName"),
                currentName, moSet, AssetBreakdownSettingType.INSTANCE, AssetBreakdownSettingType.NAME);
    }

}
