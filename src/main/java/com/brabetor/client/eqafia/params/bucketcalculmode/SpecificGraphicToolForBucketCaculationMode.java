/*
 * Bucket-calculation-mode variant of the segmentation parameter graphic tool. It builds the three
 * column plugins around one shared context, loads the off-benchmark bet and investment style
 * reference objects, and queries the calculation option values for those two options.
 * hasParameters, eraseGroupParams and activateAtLeastOneParam read or write the same three group
 * parameter fields: IS_CALCULATED, IS_ALLOCATION_ONLY and OFF_BENCHMARK_BET_ID. Most hide-returns
 * hooks do nothing, return an empty set, or return a filter that keeps every bucket.
 */
package com.brabetor.client.eqafia.params.bucketcalculmode;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.or;
import static com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints.getWithoutGipsConstraint;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.eqafia.params.segmentationparams.SegmentationParamContext;
import com.brabetor.client.eqafia.params.segmentationparams.SegmentationParamPlugin;
import com.brabetor.client.eqafia.params.segmentationparams.SpecificSegmentationParamGraphicTool;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.internaltypology.TInvestmentStyleType;
import com.brabetor.metamodel.typology.internaltypology.TOffBenchmarkBetType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class SpecificGraphicToolForBucketCaculationMode implements SpecificSegmentationParamGraphicTool {

    private final SegmentationParamContext context;

    public SpecificGraphicToolForBucketCaculationMode(final SegmentationParamContext context) {
        this.context = context;
    }

    @Override
    public List<SegmentationParamPlugin> createPlugins() {
        // All three plugins share this context; the list order is the order in which
        // createDefaultPanelForBucketCalculationMode adds their default fields.
        return Arrays.asList(
                new CalculatedEffectsColumnPlugin(context),
                new AllocationOnlyColumnPlugin(context),
                new OffBenchmarkBetColumnPlugin(context));
    }

    @Override
    public MoList getAdditionnalInitialMos() {
        // The initial objects of both reference types are combined into one list, starting from
        // the off-benchmark bet list.
        MoList moList = TOffBenchmarkBetType.INSTANCE.getInitialMos();
        moList.addAll(TInvestmentStyleType.INSTANCE.getInitialMos());
        return moList;
    }

    @Override
    public MoQuery createAdditionnalQuery(final MoAccess moAccess) {
        // Selects calculation option values whose option code is the off-benchmark bet or
        // investment style column name. Rows are joined through calculation setting, the
        // portfolio-benchmark link and portfolio, and restricted by
        // getWithoutGipsConstraint(true).
        return moAccess.startQuery(CalcOptionValueType.INSTANCE,
                and(
                        or(equal(CalcOptionValueType.CALC_OPTION_CODE,
                                CalcOptionType.BRINSON_OFF_BENCHMARK_BET.getColumnName()),
                                equal(CalcOptionValueType.CALC_OPTION_CODE,
                                        CalcOptionType.BRINSON_INVESTMENT_STYLE.getColumnName())
                        ),
                        equal(CalcOptionValueType.CALC_SETTING_ID, CalcSettingType.ID),
                        equal(CalcSettingType.ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                        equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID),
                        getWithoutGipsConstraint(true)
                )).selectAll();
    }

    @Override
    public boolean hasParameters(final MoSet moSet) {
        // A group parameter counts as set when allocation-only is non-null, a bet ID is non-null,
        // or IS_CALCULATED is true; matching any one is enough.
        MoFilter filter = new OrFilter(
                new IsNotNullFilter(AttrUdgroupParamType.IS_ALLOCATION_ONLY),
                new IsNotNullFilter(AttrUdgroupParamType.OFF_BENCHMARK_BET_ID),
                new MoFieldFilter(AttrUdgroupParamType.IS_CALCULATED, true)
        );
        MoList currentGroupParams = context.getCurrentGroupParams(filter, moSet);
        return currentGroupParams.isNotEmpty();
    }

    @Override
    public void eraseGroupParams(final MoSet moSet) {
        // Resets every current parameter record to values none of which match the hasParameters
        // filter: IS_CALCULATED false and the other two fields null. Afterwards hasParameters no
        // longer matches these records.
        context.getCurrentGroupParams(MoFieldFilter.ALL, moSet).forEachMoRun(item -> {
            ManagedObject mo = item;
            moSet.update(mo.getKey(), AttrUdgroupParamType.IS_CALCULATED, false);
            moSet.update(mo.getKey(), AttrUdgroupParamType.IS_ALLOCATION_ONLY, null);
            moSet.update(mo.getKey(), AttrUdgroupParamType.OFF_BENCHMARK_BET_ID, null);
        });
    }

    @Override
    public void activateAtLeastOneParam(final MoSet moSet) {
        // selectedSegmentMo.get is called without a null check, so a segment must be selected
        // before this method runs.
        ManagedObject selectedSegmentMo = context.getSelectedSegmentMo();
        // Only the first group of the selected segment is touched; if the segment has no group,
        // nothing changes.
        ManagedObject existingGroup = moSet.getAll(UdGroupType.INSTANCE,
                new MoFieldFilter(UdGroupType.UD_SEGMENT_ID, selectedSegmentMo.get(UdSegmentType.ID))
        ).getFirstOrNull();
        if (existingGroup != null) {
            // Storing false still makes IS_ALLOCATION_ONLY non-null, which is enough for the
            // hasParameters filter to match this group afterwards.
            context.updateOrCreateGroupParam(existingGroup, AttrUdgroupParamType.IS_ALLOCATION_ONLY, false, moSet);
        }
    }

    @Override
    public void createDefaultPanelForBucketCalculationMode(final List<SegmentationParamPlugin> plugins,
            final GUIGridPanelBuilder mainPanelBuilder) {
        // A separate builder gathers each plugin's default field into one sub-panel, which gets a
        // "default" titled border and is added to the main panel as its own row.
        GUIGridPanelBuilder defaultParamPanelBuilder = GUIGridPanelBuilder.init();
        for (SegmentationParamPlugin plugin : plugins) {
            plugin.addDefaultValuePanel(context.getDescriptionHandler(), defaultParamPanelBuilder);
        }
        JPanel defaultParamPanel = defaultParamPanelBuilder.getFilledPanel();
        defaultParamPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("default")));
        mainPanelBuilder.add(defaultParamPanel).newRow();
    }

    @Override
    public void addSearchActionToToolbarForBucketCalculationMode(final JMoTree tree,
            final HierarchyManager treeHierarchyManager, final JComponent parentComponent,
            final JToolBar parentToolBar, final ReadOnlyMoSet localStaticMoSet) {
        // The search action looks for UdGroupType objects in the tree, using the read-only static
        // set and the context's description handler.
        SearchMoAction searchAction = new SearchMoAction(
                new SearchMoAction.Context(tree, treeHierarchyManager, localStaticMoSet, context.getDescriptionHandler()),
                UdGroupType.INSTANCE, parentComponent);
        parentToolBar.add(searchAction);
        parentToolBar.addSeparator();
    }

    @Override
    public void addSearchActionToMenuForBucketCalculationMode(JMoTree tree, HierarchyManager treeHierarchyManager,
            JComponent parentComponent, JMoPopupMenu menu, ReadOnlyMoSet localStaticMoSet) {
        // The menu gets its own SearchMoAction instance, built the same way as the toolbar one.
        SearchMoAction searchAction = new SearchMoAction(
                new SearchMoAction.Context(tree, treeHierarchyManager, localStaticMoSet,
                        context.getDescriptionHandler()),
                UdGroupType.INSTANCE, parentComponent);
        menu.addAction(searchAction);
    }

    @Override
    public MoFilter createLeafBucketFilterForHideReturns(final MoSet moSet) {
        // Keeping every bucket means no leaf bucket is hidden in this mode.
        return MoFilter.ALL;
    }

    @Override
    public void resizeTable(final JMoTreeTable leftTreeTable, final JMoTreeTable rightTreeTable) {
        // Column 0 of the left table gets 400; columns 0 and 2 of the right table get 100 each.
        TableUtils.resizeColumn(leftTreeTable, 0, 400);
        TableUtils.resizeColumn(rightTreeTable, 0, 100);
        TableUtils.resizeColumn(rightTreeTable, 2, 100);
    }

    @Override
    public void fixHideReturnsOnParentBucketForHideReturns(final MoSet moSet) {
        // nothing to do
    }

    @Override
    public void createLeafBucketFilterTextFieldForHideReturns(final MoSet moSet) {
        // nothing to do
    }

    @Override
    public void addLeafBucketFilterToToolbarForHideReturns(final JToolBar parentToolbar) {
        // nothing to do
    }

    @Override
    public void clearLeafBucketFilterTextFieldForHideReturns() {
        // nothing to do

    }

    @Override
    public Set<ManagedObject> getLeafBucketFilterMosForHideReturns() {
        // An empty set, so no leaf bucket is ever reported as filtered; this matches the filter
        // that keeps every bucket.
        return Collections.emptySet();
    }

    @Override
    public void resizeLeafBucketFilterTextFieldForHideReturns() {
        // nothing to do
    }

    @Override
    public void enableToolbarElement(final MoSet moSet) {

        // nothing to do
    }
}
