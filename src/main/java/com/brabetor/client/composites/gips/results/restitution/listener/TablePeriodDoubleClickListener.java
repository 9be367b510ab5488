/*
 * Opens the elementary results frame for the single composite result behind a double-clicked row
 * of a periods analysis table. The row's portfolio, composite, return setting, reference slot and
 * currency are read through the field accessors of GipsPeriodsAnalysisTypeManager. The last
 * criterion depends on the constructor used: the frequency of a period object, or a theoretical
 * end date. Results whose ids are in the created-id set are left out. No match shows a no-data
 * dialog, and more than one match throws.
 */
package com.brabetor.client.composites.gips.results.restitution.listener;

import com.brabetor.client.composites.gips.results.restitution.GipsPeriodsAnalysisTypeManager;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GipsElementaryResultsFrameType;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.gui.mo.table.ColumnMouseListenerAdapter;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.awt.Component;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class TablePeriodDoubleClickListener extends ColumnMouseListenerAdapter {

    private final MoAccess moAccess;
    /**
     * Each constructor sets exactly one of date and periodMo; a null date selects the frequency
     * query in getResults.
     */
    private final Date date;
    private final ManagedObject periodMo;
    private final GipsPeriodsAnalysisTypeManager periodAnalysisTypeManager;
    private final MoSet moSet;
    private final TableModelInstanceProvider modelInstanceProvider;
    private final Set<Long> createdGipsResultIds;
    private final Component parent;

    /**
     * Matches results by the frequency held in periodMo; date is left null.
     */
    public TablePeriodDoubleClickListener(final MoAccess moAccess, final ManagedObject periodMo,
            final GipsPeriodsAnalysisTypeManager periodAnalysisTypeManager, final MoSet moSet,
            final TableModelInstanceProvider modelInstanceProvider, final Set<Long> createdGipsResultIds, final Component parent) {
        this.moAccess = moAccess;
        this.periodMo = periodMo;
        this.periodAnalysisTypeManager = periodAnalysisTypeManager;
        this.moSet = moSet;
        this.modelInstanceProvider = modelInstanceProvider;
        this.createdGipsResultIds = createdGipsResultIds;
        this.parent = parent;
        this.date = null;
    }

    /**
     * Matches results by theoretical end date; periodMo is left null, so date must be non-null
     * here or getResults would take the frequency branch without a period object.
     */
    public TablePeriodDoubleClickListener(final MoAccess moAccess, final Date date,
            final GipsPeriodsAnalysisTypeManager periodAnalysisTypeManager, final MoSet moSet,
            final TableModelInstanceProvider modelInstanceProvider, final Set<Long> createdGipsResultIds, final Component parent) {
        this.moAccess = moAccess;
        this.date = date;
        this.periodMo = null;
        this.periodAnalysisTypeManager = periodAnalysisTypeManager;
        this.moSet = moSet;
        this.modelInstanceProvider = modelInstanceProvider;
        this.createdGipsResultIds = createdGipsResultIds;
        this.parent = parent;

    }

    /**
     * Receives the managed object of the clicked row; the search runs against moSet at click time,
     * not at construction.
     */
    public void doubleClicked(final ManagedObject periodsResultMo) {

        final List<ManagedObject> resultMos = getResults(periodsResultMo);
        if (resultMos.isEmpty()) {
            MessageDialog.showNoDataDialog(this.parent);
            return;
        }
        // The filters are meant to identify one result, so several matches are treated as a
        // programming error and nothing is opened.
        if (resultMos.size() > 1) {
            throw new InvalidCodeException("Should Have only one Gips Composite Result");
        }
        final ManagedObject compositeResultMo = resultMos.get(0);
        // Opens the sole match with the MoAccess and table model provider given to this listener.
        FrameManager.open(GipsElementaryResultsFrameType.frameMo(this.moAccess, compositeResultMo, this.modelInstanceProvider, null));
    }

    /**
     * Both branches share the five row-derived criteria and the exclusion of created ids; they
     * differ only in the sixth filter. For example, with created ids {7, 9}, a matching result
     * with id 7 is skipped, and a row whose only match is id 7 leads to the no-data dialog.
     */
    private List<ManagedObject> getResults(final ManagedObject periodsResultMo) {
        if (this.date == null) {
            // Frequency branch: FREQUENCY_ID must equal the id of periodMo. The created-id set is
            // copied to an array on each call, so ids added after construction are excluded as
            // well.
            return this.moSet.getAll(GipsCompositeResultType.INSTANCE, new AndFilter(new MoFilter[] {// NOSONAR
                    new MoFieldFilter(GipsCompositeResultType.PORTFOLIO_ID, periodsResultMo.get(this.periodAnalysisTypeManager.getPortfolioField())),
                    new MoFieldFilter(GipsCompositeResultType.COMPOSITE_ID, periodsResultMo.get(this.periodAnalysisTypeManager.getCompositeField())),
                    new MoFieldFilter(GipsCompositeResultType.RETURN_SETTING, periodsResultMo
                            .get(this.periodAnalysisTypeManager.getReturnSettingField())),
                    new MoFieldFilter(GipsCompositeResultType.REFERENCE_SLOT_ID, periodsResultMo.get(this.periodAnalysisTypeManager
                            .getReferenceSlotField())),
                    new MoFieldFilter(GipsCompositeResultType.CURRENCY_ID, periodsResultMo.get(this.periodAnalysisTypeManager
                            .getCurrencyField())),
                    new MoFieldFilter(GipsCompositeResultType.FREQUENCY_ID, this.periodMo.get(TFrequencyType.ID)),
                    new NotInMoFilter(GipsCompositeResultType.ID, this.createdGipsResultIds.toArray(new Long[this.createdGipsResultIds.size()]))}));
        } else {
            // End-date branch: THEORETICAL_END_DATE must equal the date given at construction;
            // every other criterion matches the frequency branch.
            return this.moSet.getAll(GipsCompositeResultType.INSTANCE, new AndFilter(new MoFilter[] {// NOSONAR
                    new MoFieldFilter(GipsCompositeResultType.PORTFOLIO_ID, periodsResultMo.get(this.periodAnalysisTypeManager.getPortfolioField())),
                    new MoFieldFilter(GipsCompositeResultType.COMPOSITE_ID, periodsResultMo.get(this.periodAnalysisTypeManager.getCompositeField())),
                    new MoFieldFilter(GipsCompositeResultType.RETURN_SETTING, periodsResultMo
                            .get(this.periodAnalysisTypeManager.getReturnSettingField())),
                    new MoFieldFilter(GipsCompositeResultType.REFERENCE_SLOT_ID, periodsResultMo.get(this.periodAnalysisTypeManager
                            .getReferenceSlotField())),
                    new MoFieldFilter(GipsCompositeResultType.CURRENCY_ID, periodsResultMo.get(this.periodAnalysisTypeManager
                            .getCurrencyField())),
                    new MoFieldFilter(GipsCompositeResultType.THEORETICAL_END_DATE, this.date),
                    new NotInMoFilter(GipsCompositeResultType.ID, this.createdGipsResultIds.toArray(new Long[this.createdGipsResultIds.size()]))}));
        }
    }

}
