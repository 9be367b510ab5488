/*
 * Lists the period selection modes shown in the launcher. Each mode carries a resource key, and
 * toString returns the translated text, so values can be placed directly in Swing combos.
 * getPeriodModes returns a new array per call, chosen by launch kind.
 */
package com.brabetor.client.panels.launcher.periods;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.resources.EnumWithResourceKey;

import org.jetbrains.annotations.PropertyKey;

enum GUIPeriodModes implements EnumWithResourceKey {

    CUSTOM_PERIODS("frequency.mode.manual"),
    ONE_PERIOD("frequency.mode.manual.one"),
    SELECTED_PERIODS_SETTING("frequency.mode.periods.selected.setting"),
    DEFAULT_PERIODS_SETTING("frequency.mode.periods.setting"),
    SELECTED_PERIOD_GROUP("frequency.mode.periods.selected.group"),
    AD_HOC("frequency.mode.adhoc"),
    FROM_SETTING_GROUP("frequency.mode.setting.groups"),
    LIFE_PERIOD_WIZARD("frequency.mode.life.periods");

    private final String key;

    /**
     * The annotation ties each key to the ATTRIB_TEXT bundle for tools that check property keys.
     */
    GUIPeriodModes(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return ATRResource.getString(getKey());
    }

    public static GUIPeriodModes[] getPeriodModes(boolean forTotalReturn, boolean forKiid, boolean withAdHoc) {
        // forKiid only counts when forTotalReturn is true, and the KIID list ignores withAdHoc.
        if (forTotalReturn) {
            if (forKiid) {
                return getKIIDPeriodModes();
            }
            return getTRPeriodModes(withAdHoc);
        }
        return getAttribPeriodModes(withAdHoc);
    }

    private static GUIPeriodModes[] getTRPeriodModes(boolean withAdHoc) {
        if (withAdHoc) {
            // For example, (true, false, true) yields seven modes ending with AD_HOC,
            // FROM_SETTING_GROUP and LIFE_PERIOD_WIZARD. LIFE_PERIOD_WIZARD appears only here.
            return new GUIPeriodModes[]{CUSTOM_PERIODS, ONE_PERIOD, SELECTED_PERIODS_SETTING, SELECTED_PERIOD_GROUP, AD_HOC, FROM_SETTING_GROUP, LIFE_PERIOD_WIZARD};
        }
        return new GUIPeriodModes[]{CUSTOM_PERIODS, ONE_PERIOD, SELECTED_PERIODS_SETTING, SELECTED_PERIOD_GROUP, FROM_SETTING_GROUP};
    }

    private static GUIPeriodModes[] getKIIDPeriodModes() {
        // Same five modes as the total-return list without ad hoc.
        return new GUIPeriodModes[]{CUSTOM_PERIODS, ONE_PERIOD, SELECTED_PERIODS_SETTING, SELECTED_PERIOD_GROUP, FROM_SETTING_GROUP};
    }

    private static GUIPeriodModes[] getAttribPeriodModes(boolean withAdHoc) {
        if (withAdHoc) {
            // Attribution lists are the only ones that include DEFAULT_PERIODS_SETTING, and they
            // never include FROM_SETTING_GROUP.
            return new GUIPeriodModes[]{CUSTOM_PERIODS, ONE_PERIOD, DEFAULT_PERIODS_SETTING, SELECTED_PERIODS_SETTING, SELECTED_PERIOD_GROUP, AD_HOC};
        }
        return new GUIPeriodModes[]{CUSTOM_PERIODS, ONE_PERIOD, DEFAULT_PERIODS_SETTING, SELECTED_PERIODS_SETTING, SELECTED_PERIOD_GROUP};
    }
}
