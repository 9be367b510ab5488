/*
 * Fluent builder contract for treatment objects: every method returns T, so a calculation mode and
 * period options can be chained.
 */
package com.brabetor.treatments.repository.perf;

import java.util.Date;

public interface TreatmentMoBuilder<T> {

    public T adHoc(Date calculDate);

    public T multiDate(Date calculDate, int frequencyId);

    public T withPeriods(int[] periodIds);

    public T withPeriodsSetting(int settingId);

    public T withPeriodsGroup(int periodLotId);

}
