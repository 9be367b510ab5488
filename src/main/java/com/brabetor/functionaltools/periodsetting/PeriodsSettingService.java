/*
 * Resolves the period ids that apply, starting from a portfolio configuration's period setting,
 * from a setting id (optionally looked up in a supplied MoSet), or from a period group. Each
 * method returns the ids as a primitive int array.
 */
package com.brabetor.functionaltools.periodsetting;

import com.brabetor.core.mo.MoSet;
import com.brabetor.core.services.StatelessService;

import java.util.Date;

public interface PeriodsSettingService extends StatelessService<PeriodsSettingService> {
    int[] retievePeriodIdsOnConfig(final int portfId, final int portfConfigId, Date calculDate, final Date endDateForMultiDates,
            final int numberOfMultiDatesDone);

    int[] retievePeriodIdsInSetting(final int settingId, final Date calculDate, final Date endDateForMultiDates, final int numberOfMultiDatesDone);

    int[] retievePeriodIdsInSetting(final int settingId, final MoSet moSet, final Date calculDate, final Date endDateForMultiDates,
            final int numberOfMultiDatesDone);

    int[] retievePeriodIdsInGroup(final int groupId);
}
