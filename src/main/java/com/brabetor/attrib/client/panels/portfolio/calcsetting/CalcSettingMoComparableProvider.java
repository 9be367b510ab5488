/*
 * Supplies sort keys for calculation setting objects. Each setting is wrapped in a comparable
 * holding its stringified text, and two keys compare case-insensitively by that text. A setting
 * whose ID is -1 is never stringified and keeps a null text.
 */
package com.brabetor.attrib.client.panels.portfolio.calcsetting;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.portfolio.CalcSettingType;

class CalcSettingMoComparableProvider implements MoComparableProvider {

    private final MoStringifier stringifier;

    CalcSettingMoComparableProvider(MoStringifier stringifier) {
        this.stringifier = stringifier;
    }

    public Comparable get(ManagedObject settingMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
        return new InternalComparable(settingMo, moSet);
    }

    private class InternalComparable implements Comparable {
        private String value = null;


        private InternalComparable(ManagedObject settingMo, ReadOnlyMoSet moSet) {
            final Integer settingId = settingMo.get(CalcSettingType.ID);
            // settingId is unboxed for this comparison, so a setting with a null ID throws
            // NullPointerException here.
            if (-1 != settingId) {
                value = stringifier.toString(settingMo, moSet);
            }
        }

        public int compareTo(Object o2) {
            // The cast means a key can only be compared with another key from this provider; how a
            // null text orders is decided by StringUtils.compareIgnoreCase.
            return StringUtils.compareIgnoreCase(value, ((InternalComparable) o2).value);
        }
    }
}
