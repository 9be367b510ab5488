/*
 * Base for the per-selection-mode filter panels; each is both a Swing panel and a MoFilter over
 * total-return result rows. The public refresh gathers, from all result rows in the MoSet, the ids
 * of the periods, portfolios, shares, benchmarks and indexes present. It stores the selected
 * entity and date range, then hands over to the subclass refresh so combos can offer only values
 * found in the results. Selections in a panel's own selectionHandler drive accept through the
 * shared acceptForEntityMo and acceptForShareMo helpers.
 */
package com.brabetor.client.totalreturn.externalperf.results.filter;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.HashSet;

import javax.swing.JPanel;

abstract class MoFilterPanel extends JPanel implements MoFilter {
    final MoSet moSet;
    final MoAccess moAccess;
    final RefreshFunctor resultsRefreshFunctor;
    final MoDescriptionHandler descriptionHandler;
    /**
     * Each panel owns its selection handler, so a selection in one mode's panel does not appear in
     * another's.
     */
    final MoSelectionHandler selectionHandler;

    /**
     * These id sets are rebuilt on each refresh from the result rows, and subclasses read them in
     * their combo filters.
     */
    final HashSet<Integer> resultBenchmarkIds = new HashSet<>();
    final HashSet<Integer> resultIndexIds = new HashSet<>();
    final HashSet<Integer> resultPortfIds = new HashSet<>();
    final HashSet<Integer> resultShareIds = new HashSet<>();
    final HashSet<Integer> resultPeriodIds = new HashSet<>();

    /**
     * Entity chosen outside this panel, null until the first refresh. acceptForEntityMo does not
     * use it: its local of the same name holds the panel's own selection instead.
     */
    ManagedObject selectedEntityMo;
    Date beginDate;
    Date endDate;

    MoFilterPanel(final MoSet moSet, final MoAccess moAccess,
                  final RefreshFunctor resultsRefreshFunctor) {
        super(new BorderLayout());

        this.moSet = moSet;
        this.moAccess = moAccess;
        descriptionHandler = moAccess.getDescriptionHandler();
        this.resultsRefreshFunctor = resultsRefreshFunctor;
        selectionHandler = new MoSelectionHandler();

    }

    public void refresh(final ManagedObject selectedEntityMo, final Date beginDate, final Date endDate) {

        // Clearing first keeps ids from a previous result set out of the new one.
        emptyAllResultsIds();

        this.selectedEntityMo = selectedEntityMo;
        this.beginDate = beginDate;
        this.endDate = endDate;

        for (final ManagedObject resultMo : moSet.getAll(TotalReturnResultsTableType.INSTANCE)) {
            resultPeriodIds.add(resultMo.get(TotalReturnResultsTableType.FREQUENCY_ID));

            final Integer entityTypeId = resultMo.get(TotalReturnResultsTableType.ENTITY_TYPE_ID);
            // PORTF_SHARE rows add both portfolio id and share id, BENCHMARK adds benchmark ids,
            // and INDEX adds index ids. Other types only add their frequency id. A null type id throws
            // here.
            if (entityTypeId.equals(TEntityTypeType.PORTF_SHARE)) {
                resultPortfIds.add(resultMo.get(TotalReturnResultsTableType.PORTF_ID));
                resultShareIds.add(resultMo.get(TotalReturnResultsTableType.ENTITY_ID));

            } else if (entityTypeId.equals(TEntityTypeType.BENCHMARK)) {
                resultBenchmarkIds.add(resultMo.get(TotalReturnResultsTableType.ENTITY_ID));

            } else if (entityTypeId.equals(TEntityTypeType.INDEX)) {
                resultIndexIds.add(resultMo.get(TotalReturnResultsTableType.ENTITY_ID));
            }
        }
        // Runs last so the subclass sees the new entity, dates and id sets.
        refresh();
    }

    private void emptyAllResultsIds() {
        resultPeriodIds.clear();
        resultPortfIds.clear();
        resultShareIds.clear();
        resultBenchmarkIds.clear();
        resultIndexIds.clear();
    }


    protected abstract void refresh();

    protected abstract void clear();

    protected abstract void setPanelEnabled(boolean enabled);

    protected abstract boolean isFilterEnabled();

    /**
     * Returns true when nothing of entityObjectType is selected in this panel. Otherwise a row
     * passes only if its ENTITY_TYPE_ID equals entityTypeId and its ENTITY_ID equals the selected
     * object's idField value; for example, a selection with id 42 passes only rows of that type
     * with entity id 42.
     */
    boolean acceptForEntityMo(final ManagedObject resultMo, final ObjectType entityObjectType, final IntegerField idField, final int entityTypeId) {
        final ManagedObject selectedEntityMo = selectionHandler.getLastSelectedMo(entityObjectType);
        if (selectedEntityMo == null) {
            return true;
        }

        final Integer resultEntityTypeId = resultMo.get(TotalReturnResultsTableType.ENTITY_TYPE_ID);
        final Integer resultEntityId = resultMo.get(TotalReturnResultsTableType.ENTITY_ID);

        final Integer benchId = selectedEntityMo.get(idField);

        return resultEntityTypeId.equals(entityTypeId) && resultEntityId.equals(benchId);
    }

    /**
     * With only a portfolio selected, rows pass when their PORTF_ID matches it. Once a share is
     * selected, the share alone decides, whatever portfolio is selected.
     */
    boolean acceptForShareMo(final ManagedObject resultMo, final ManagedObject selectedPortfMo, final ManagedObject selectedShareMo) {
        if (selectedPortfMo == null && selectedShareMo == null) {
            return true;
        }
        if (selectedShareMo == null) {
            return selectedPortfMo.get(PortfolioType.ID).equals(resultMo.get(TotalReturnResultsTableType.PORTF_ID));
        }

        return acceptForEntityMo(resultMo, PortfolioShareClassType.INSTANCE, PortfolioShareClassType.PORTF_SHARE_ID, TEntityTypeType.PORTF_SHARE);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        setPanelEnabled(enabled);
    }
}
