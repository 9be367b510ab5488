/*
 * Strategies that add date columns to a table builder, chosen by the caller for each table. NONE
 * adds nothing. DATE adds a single date column showing the start date. PERIOD adds a begin column
 * and an end column.
 */
package com.brabetor.client.tech.processes.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;

public interface ColumnFunctor
{
    void complete(JMoTableBuilder builder);

    static final ColumnFunctor NONE = (final JMoTableBuilder builder) -> {
    };

    static final ColumnFunctor DATE = (final JMoTableBuilder builder) -> builder
            .addColumn(ATRResource.getString("columnName." +
                    "Date"), TreatmentResultType.TREAT_START_DATE)
            .setCurrentColumnComparableProvider(new MoComparableProviderImpl(TreatmentResultType.TREAT_END_DATE));

    /**
     * Each PERIOD column sorts by the same field it displays.
     */
    static final ColumnFunctor PERIOD = builder -> {
        builder.addColumn(ATRResource.getString("CalculErrorPanel.Column.BeginDate"),
                        TreatmentResultType.TREAT_START_DATE)
                .setCurrentColumnComparableProvider(new MoComparableProviderImpl(TreatmentResultType.TREAT_START_DATE));

        builder.addColumn(ATRResource.getString("CalculErrorPanel.Column.EndDate"),
                TreatmentResultType.TREAT_END_DATE)
                .setCurrentColumnComparableProvider(new MoComparableProviderImpl(TreatmentResultType.TREAT_END_DATE));

    };
}
