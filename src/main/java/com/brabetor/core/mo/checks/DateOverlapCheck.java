/*
 * Reports one error per other object of the target type whose period overlaps the current
 * object's, among objects that a subclass-defined unicity filter groups with it. Overlap is
 * strict: periods that only touch at a boundary date are not reported.
 */
package com.brabetor.core.mo.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;

import java.util.Date;

public abstract class DateOverlapCheck extends AbstractMoCheck {

    protected final DateField beginDateField;
    protected final DateField endDateField;

    protected DateOverlapCheck(ObjectType objectType, DateField beginDateField, DateField endDateField) {
        super(objectType);
        this.beginDateField = beginDateField;
        this.endDateField = endDateField;
    }

    @Override
    public void process(ManagedObject currentMo, Date beginDate, Date endDate, ReadOnlyMoSet readOnlyMoSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {

        final MoList existingMos = this.getExistingMos(currentMo, readOnlyMoSet);
        // The current object may match its own overlap query, so its key is removed to avoid
        // reporting it against itself.
        existingMos.remove(currentMo.getKey());

        if (existingMos.isNotEmpty()) {
            // un message par période existante qui chevauche
            for (ManagedObject existingMo : existingMos) {
                // Messages go on the current object's key with no field.
                report.addMessage(currentMo.getKey(), null, this.getErrorMessage(currentMo, existingMo, readOnlyMoSet));
            }
        }

    }

    private MoList getExistingMos(ManagedObject currentMo, ReadOnlyMoSet moSet) {
        final Date beginDate = currentMo.get(this.beginDateField);
        final Date endDate = currentMo.get(this.endDateField);
        // With no end date the current period is open, so any begin date can overlap.
        MoFilter beginDateFilter = MoFilter.ALL;
        if (endDate != null) {
            beginDateFilter = new StrictlyLesserThanFilter<>(this.beginDateField, endDate);
        }
        // Keeps objects whose begin is strictly before the current end and whose end is null or
        // strictly after the current begin; e.g. current days 10 to 20 excludes one ending on day
        // 10 or starting on day 20.
        return moSet.getAll(this.getTargetType(), new AndFilter(this.getUnicityMoFilter(currentMo), beginDateFilter, new OrFilter(new IsNullFilter(this.endDateField),
            new StrictlyGreaterThanFilter<>(this.endDateField, beginDate))));
    }

    protected abstract MoFilter getUnicityMoFilter(ManagedObject mo);

    protected abstract Message getErrorMessage(ManagedObject currentMo, ManagedObject existingMo, ReadOnlyMoSet moSet);

}
