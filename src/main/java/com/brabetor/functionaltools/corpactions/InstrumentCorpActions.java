/*
 * Declares the corporate action queries for one instrument: dividend corporate actions by date or
 * date range, their tax decompositions (filtered or raw), and split coefficients at a date or
 * across a range.
 */
package com.brabetor.functionaltools.corpactions;

import com.brabetor.core.mo.ManagedObject;

import java.util.Date;
import java.util.List;

public interface InstrumentCorpActions {

    List<ManagedObject> getDividendCorpActionMosAtDate(Date date);

    List<ManagedObject> getDividendCorpActionMos(Date beginNavDate, Date endNavDate);

    List<ManagedObject> getDividendDecompositionMos(ManagedObject dividendCorpActionMo);

    List<ManagedObject> getRawDividendDecompositionMos(ManagedObject dividendCorpActionMo);

    double getSplitCoeffAtDate(Date date);

    double getSplitCoeffBetween(Date beginDate, Date endDate);
}
