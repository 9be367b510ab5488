/*
 * Abstract Swing panel that shows fund universe analysis results narrowed to one chosen period and
 * one chosen currency. createFiltersPanel builds both combo boxes and ties them to the shared
 * selection handler. registerListeners then makes each change in either one refresh the results
 * and clear the selected result. createHierarchyManager adds a synthetic root and its association
 * objects to the MoSet and declares the tree levels over the result objects. Call order matters:
 * moSet, selectionHandler and descriptionHandler must be set first, and createFiltersPanel must
 * run before initDefaultValues or the setSelected*Mo methods, which use the combo boxes it
 * creates.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.classif.OpenClassificationGroupFrameAction;
import com.brabetor.client.actions.entities.OpenEntityValuationAction;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.metamodel.fua.FUAClassificationSorter;
import com.brabetor.metamodel.fua.FUAResultsType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import javax.swing.JPanel;

abstract class FUAResultsPanel extends JPanel {

    protected boolean isOutsourced;

    /**
     * None of these shared collaborators is assigned in this class, so a subclass must set them
     * before registerListeners, createFiltersPanel or the filters below run, since those
     * dereference them directly.
     */
    protected MoAccess moAccess;
    protected TechWrapper techWrapper;
    protected MoDescriptionHandler descriptionHandler;
    protected MoSelectionHandler selectionHandler;

    protected Integer modelId;
    /**
     * Holds the result objects that feed the filters and the hierarchy; createHierarchyManager
     * also resets the root and association types in it.
     */
    protected MoSet moSet;

    /**
     * Both stay null until createFiltersPanel runs.
     */
    protected JMoComboBox periodsComboBox;
    protected JMoComboBox currenciesComboBox;

    protected FUAResultsPanel() {
        super(new BorderLayout());
    }

    /**
     * Sets new modelId.
     *
     * Should init data after changing and refresh all components like combo
     * boxes, tables and trees.
     */
    abstract void setModelId(Integer modelId);

    /**
     * Refreshes combo boxes, table and tree rows.
     */
    abstract void refreshTable();

    /**
     * Retrieves current tree state.
     */
    abstract JMoTreeState getTreeState();

    /**
     * Sets new tree state.
     */
    abstract void setTreeState(JMoTreeState treeState);

    /**
     * Retrieves current precision (numbers of decimals in % values).
     */
    abstract int getPrecision();

    /**
     * Sets new precision (numbers of decimals in % values).
     */
    abstract void setPrecision(int precision);

    /**
     * Returns managed object linked to current entity row.
     */
    abstract ManagedObject getSelectedEntity();

    /**
     * Sets selected entity.
     */
    abstract void setSelectedEntity(ManagedObject selectedEntity);

    protected void registerListeners() {

        // A result selected under the old period may not match the new filter, so the result
        // selection is cleared after each refresh.
        selectionHandler.addListener(TFrequencyType.INSTANCE, (MoSingleSelectionListener) periodMo -> {
            refreshTable();
            selectionHandler.clearSelection(FUAResultsType.INSTANCE);
        });

        // Same rule as for the period: refresh, then drop the stale result selection.
        selectionHandler.addListener(TCurrencyType.INSTANCE, (MoSingleSelectionListener) currencyMo -> {
            refreshTable();
            selectionHandler.clearSelection(FUAResultsType.INSTANCE);
        });
    }

    /**
     * Sets default combo boxes values.
     * Selects the first period and the first currency when present.
     */
    protected void initDefaultValues() {
        // JComboBox.setSelectedIndex throws IllegalArgumentException for index 0 on an empty
        // model, hence the size guard.
        if (periodsComboBox.getModel().getSize() > 0) {
            periodsComboBox.setSelectedIndex(0);
        }
        if (currenciesComboBox.getModel().getSize() > 0) {
            currenciesComboBox.setSelectedIndex(0);
        }
    }

    protected JPanel createFiltersPanel() {
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        // The choices are only frequency objects whose id appears as a PERIOD_ID on some result.
        // That set is taken once, here, from the MoSet's current results, and changes are
        // published as the TFrequencyType selection that PeriodFilter reads.
        periodsComboBox = editorFactory.getSelectionComboBox(
                TFrequencyType.ID, new ExistingPeriodsFilter(moSet), false,
                new SelectionChange.Default(TFrequencyType.INSTANCE, selectionHandler));
        // Same scheme as periods: only currencies used by some result are offered, and the choice
        // becomes the TCurrencyType selection read by CurrencyFilter.
        currenciesComboBox = editorFactory.getSelectionComboBox(
                TCurrencyType.ID, new ExistingCurrenciesFilter(moSet), false,
                new SelectionChange.Default(TCurrencyType.INSTANCE, selectionHandler));
        final JPanel filtersPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(FUAResultsType.PERIOD_ID), periodsComboBox)
                .add(descriptionHandler.getName(FUAResultsType.CURRENCY_ID), currenciesComboBox)
                .getFilledPanel(ATRResource.getString("fua.results.filter.title"));
        JComboUtils.resize(periodsComboBox, moSet);
        JComboUtils.resize(currenciesComboBox, moSet);
        return filtersPanel;
    }

    protected Integer getModelId() {
        return modelId;
    }

    /**
     * Read from the selection handler rather than the combo box, so this returns the same value
     * that PeriodFilter tests.
     */
    protected ManagedObject getSelectedPeriodMo() {
        return selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
    }

    protected void setSelectedPeriodMo(ManagedObject periodMo) {
        periodsComboBox.setSelectedItem(periodMo);
    }

    protected ManagedObject getSelectedCurrencyMo() {
        return selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
    }

    protected void setSelectedCurrencyMo(ManagedObject currencyMo) {
        currenciesComboBox.setSelectedItem(currencyMo);
    }

    /**
     * levels construction :
     * 1 classification (segment)
     * 2 sub-classification (node)
     * 3 users def groups (node)
     * 4 entity (entity)
     * <p/>
     * Note : data are flatten : associations between classif and subClassif are linked from result mos (segment->node and subClassif->UDGroups)
     * a single root is created and associated with each root result (segment equal to its group).
     * E.g: for MMF universe and 2 entities :
     * 0 root
     * 1 MMF
     * 2 GlobMMF
     * 3 GlobMMF-usd MMF-usd
     * 4 OEPC-USD PC-USD
     */
    protected HierarchyManager createHierarchyManager(MoSet moSet) {

        // Must run before the builder, because the first declared level reads the root and
        // association objects that this call puts into moSet.
        final ManagedObject rootMo = createAssociationMos(moSet);

        // First level: root to top results through association objects. Second: group to sub-group
        // through the ancestor and group fields. Third: group results to entity results by
        // UD_GROUP_ID. Every result side is checked by FUAResultsFilter, which reads the current
        // selection, and is split on ENTITY_ID: null means a group row, non-null an entity row.
        return HierarchyManagerBuilder.init(moSet)
                .declare(HierarchyRootType.ID, FUAResultsType.ID,
                        HierarchyAssocType.ROOT_ID, HierarchyAssocType.ASSOCIATION_ID,
                        MoFilter.ALL, new AndFilter(new MoFilter[]{new FUAResultsFilter(), new IsNullFilter(FUAResultsType.ENTITY_ID)}))
                .declare(FUAResultsType.UD_GROUP_ID, FUAResultsType.UD_GROUP_ID,
                        UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID,
                        new AndFilter(new MoFilter[]{new FUAResultsFilter(), new IsNullFilter(FUAResultsType.ENTITY_ID)}),
                        new AndFilter(new MoFilter[]{new FUAResultsFilter(), new IsNullFilter(FUAResultsType.ENTITY_ID)}))
                .declare(FUAResultsType.UD_GROUP_ID, FUAResultsType.UD_GROUP_ID,
                        new AndFilter(new MoFilter[]{new FUAResultsFilter(), new IsNullFilter(FUAResultsType.ENTITY_ID)}),
                        new AndFilter(new MoFilter[]{new FUAResultsFilter(), new IsNotNullFilter(FUAResultsType.ENTITY_ID)}))
                .registerSorter(FUAResultsType.INSTANCE, new FUAClassificationSorter(moSet))
                .get(rootMo);
    }

    private ManagedObject createAssociationMos(MoSet moSet) {
        // Only one root exists per build; resetting the root type with just this object replaces
        // whatever root objects the MoSet held for that type.
        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));

        MoList associationMos = new MoList();
        // A top result is one whose segment equals its own group and whose period equals its
        // frequency. Example: SEGMENT_ID 7, UD_GROUP_ID 7, PERIOD_ID 3, FREQUENCY_ID 3 qualifies,
        // but UD_GROUP_ID 12 under segment 7 does not. The selected period and currency are not
        // tested here; the level filters apply them.
        MoList rootResultMos = moSet.getAll(FUAResultsType.INSTANCE,
                resultMo -> IntegerUtils.equals(resultMo.get(FUAResultsType.SEGMENT_ID), resultMo.get(FUAResultsType.UD_GROUP_ID))
                        && IntegerUtils.equals(resultMo.get(FUAResultsType.PERIOD_ID), resultMo.get(FUAResultsType.FREQUENCY_ID)));
        for (ManagedObject rootTechUserMo : rootResultMos) {
            // Each association links one top result id to the single root.
            ManagedObject associationMo = HierarchyAssocType.createAssociation(rootTechUserMo.get(FUAResultsType.ID), rootMo);
            associationMos.add(associationMo);
        }

        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, associationMos);
        return rootMo;
    }

    /**
     * Gives an entity valuation opened from a result row the window from that row's BEGIN_DATE to
     * its CALCUL_DATE.
     */
    static class FUAValuationDateProvider implements OpenEntityValuationAction.ValuationDateProvider {

        public Date getValuationBeginDate(ManagedObject tableMo) {
            return tableMo.get(FUAResultsType.BEGIN_DATE);
        }

        public Date getValuationEndDate(ManagedObject tableMo) {
            return tableMo.get(FUAResultsType.CALCUL_DATE);
        }
    }

    /**
     * Opens the classification group of the last selected result: SEGMENT_ID gives the
     * classification and UD_GROUP_ID the group, and both ids are null when no result is selected.
     */
    static class FUAOpenClassificationGroupFrameAction extends OpenClassificationGroupFrameAction {

        FUAOpenClassificationGroupFrameAction(final MoSelectionHandler selectionHandler, MoAccess moAccess) {
            super(moAccess, new GroupProvider() {

                public Integer getClassifId() {
                    final ManagedObject resultMo = selectionHandler.getLastSelectedMo(FUAResultsType.INSTANCE);
                    return resultMo == null ? null : (Integer) resultMo.get(FUAResultsType.SEGMENT_ID);
                }

                public Integer getUdGroupId() {
                    final ManagedObject resultMo = selectionHandler.getLastSelectedMo(FUAResultsType.INSTANCE);
                    return resultMo == null ? null : (Integer) resultMo.get(FUAResultsType.UD_GROUP_ID);
                }
            });
            // The enabled state is set once, at construction, from the action's accessibility.
            setEnabled(super.isAccessible());
        }
    }

    /**
     * A row passes only if it matches the selected period, the selected currency and its own
     * frequency. The && short-circuits, so later checks are skipped once one fails.
     */
    private class FUAResultsFilter implements MoFilter {
        private final PeriodFilter periodFilter;
        private final CurrencyFilter currencyFilter;
        private final ChainedLinkedFilter chainedLinkedFilter;

        FUAResultsFilter() {
            this.periodFilter = new PeriodFilter();
            this.currencyFilter = new CurrencyFilter();
            this.chainedLinkedFilter = new ChainedLinkedFilter();
        }

        public boolean accept(final ManagedObject fuaResultsMo) {
            return this.periodFilter.accept(fuaResultsMo)
                    && this.currencyFilter.accept(fuaResultsMo)
                    && this.chainedLinkedFilter.accept(fuaResultsMo);
        }
    }


    private class PeriodFilter implements MoFilter {
        public boolean accept(final ManagedObject fuaResultsMo) {
            // With no period selected, every row is rejected, so the hierarchy has no result rows
            // until a period is chosen.
            final ManagedObject selectedPeriodMo = selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
            return selectedPeriodMo != null
                    && IntegerUtils.equals(selectedPeriodMo.get(TFrequencyType.ID), fuaResultsMo.get(FUAResultsType.PERIOD_ID));
        }
    }

    private class CurrencyFilter implements MoFilter {
        public boolean accept(final ManagedObject fuaResultsMo) {
            // As with periods, having no currency selected rejects every row.
            final ManagedObject selectedCurrencyMo = selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
            return selectedCurrencyMo != null
                    && IntegerUtils.equals(selectedCurrencyMo.get(TCurrencyType.ID), fuaResultsMo.get(FUAResultsType.CURRENCY_ID));
        }
    }

    /**
     * Filters linked results->results by period: period is same that their frequency period.
     */
    private static class ChainedLinkedFilter implements MoFilter {
        /**
         * Keeps only rows whose period equals their frequency, the same test used for top results
         * in createAssociationMos.
         */
        public boolean accept(final ManagedObject fuaResultsMo) {
            return IntegerUtils.equals(fuaResultsMo.get(FUAResultsType.PERIOD_ID), fuaResultsMo.get(FUAResultsType.FREQUENCY_ID));
        }
    }

    private static class ExistingPeriodsFilter implements MoFilter {
        private final Set<Integer> existingPeriods;

        /**
         * The set is built once from the results present when the filter is created.
         */
        private ExistingPeriodsFilter(final MoSet moSet) {
            this.existingPeriods = moSet.getAll(FUAResultsType.INSTANCE)
                    .getUniqueValues(FUAResultsType.PERIOD_ID);
        }

        public boolean accept(final ManagedObject periodMo) {
            return existingPeriods.contains(periodMo.get(TFrequencyType.ID));
        }
    }

    private static class ExistingCurrenciesFilter implements MoFilter {
        private final Set<Integer> existingCurrencies;

        /**
         * Built once, like the period set, from the results present at creation.
         */
        private ExistingCurrenciesFilter(final MoSet moSet) {
            this.existingCurrencies = moSet.getAll(FUAResultsType.INSTANCE)
                    .getUniqueValues(FUAResultsType.CURRENCY_ID);
        }

        public boolean accept(final ManagedObject currencyMo) {
            return existingCurrencies.contains(currencyMo.get(TCurrencyType.ID));
        }
    }
}
