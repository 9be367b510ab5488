/*
 * Builds a tabbed Swing panel with one CheckResultMoPanel per entity kind, and the control phase
 * decides which tabs exist. The constructor first configures the shared MoAccess and reads the
 * user's review rights. createLayout then appends the tabs in a fixed order, and each create
 * method records the index its tab landed on. setEnable uses those indices and rights to enable
 * tabs and pick the initial selection. Callers later call initialiseSelection, which switches to
 * the tab matching an entity type id and passes the entity, dates and a flag to that tab's panel.
 */
package com.brabetor.attrib.client.panels.check;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.treatments.repository.BrabetorTreatmentsTypeRepository;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JTabbedPane;

public class CheckResultMainPanel extends AbstractJMoPanel
{
    /**
     * The portfolio panel is created first in every phase, so its tab always sits at index 0 and
     * needs no recorded index.
     */
    static final int PTF_TAB_INDEX = 0;
    /**
     * Each instance keeps its own indices; the initial values hold only until the matching create
     * method runs.
     */
    private int classifTabIndex = 1;
    int indexTabIndex = 2;
    int benchmarkTabIndex = 3;
    private int firmTabIndex = 3;
    private int gipsCompositeTabIndex = 3;
    /**
     * Read only by enableComponentsForDataAvailability, which runs only in the phase that also
     * creates the currency panel, so this default is always replaced before it is used.
     */
    int currencyTabIndex = 4;
    /**
     * Fixed at construction; it decides both which tabs createLayout builds and which branch of
     * setEnable runs.
     */
    private final ControlPhase phase;
    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    private JTabbedPane tabbedPane;
    private CheckResultMoPanel ptfCheckResultMoPanel;
    private CheckResultMoPanel indexCheckResultMoPanel;
    private CheckResultMoPanel benchmarkCheckResultMoPanel;
    private CheckResultMoPanel currencyCheckResultMoPanel;
    private CheckResultMoPanel classifCheckResultMoPanel;
    private CheckResultMoPanel firmCheckResultMoPanel;
    private CheckResultMoPanel gipsCompositeCheckResultMoPanel;
    /**
     * The rights are read once in the constructor, and setEnable, the only method that uses them
     * to enable tabs, runs only there.
     */
    private final boolean isPtfRight;
    private final boolean isIndexRight;
    /**
     * Not final because each is assigned only in some phases; wherever the assignment is skipped,
     * the value stays false.
     */
    private boolean isBenchmarkRight;
    private boolean hasCurrencyRight;
    private final boolean isGipsRight;

    public CheckResultMainPanel(ControlPhase phase, MoAccess moAccess)
    {
        this.phase = phase;
        this.moAccess = moAccess;
        // Done before createLayout, so every CheckResultMoPanel built there receives an access
        // object already configured this way.
        this.moAccess.loadCurrenciesWithValuationPoint();
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        descriptionHandler = moAccess.getDescriptionHandler();
        // The benchmark right depends on the phase: availability checks REVIEW_BENCHMARK_CHECK and
        // consistency checks its consistency variant. The currency right is read only in
        // availability, the only phase with a currency tab.
        if(ControlPhase.DATA_AVAILABILITY == phase) {
            isBenchmarkRight = moAccess.isAccessible(TechUnitRightType.REVIEW_BENCHMARK_CHECK);
            hasCurrencyRight = moAccess.isAccessible(TechUnitRightType.REVIEW_CURRENCY_CHECK);
        }
        if(ControlPhase.DATA_CONSISTENCY == phase) {
            isBenchmarkRight = moAccess.isAccessible(TechUnitRightType.REVIEW_BENCHMARK_CONSISTENCY_CHECK);
        }
        // Portfolio, index and GIPS rights are read in every phase, even where the matching tab is
        // never built.
        isPtfRight = moAccess.isAccessible(TechUnitRightType.REVIEW_PTF_CHECK);
        isIndexRight = moAccess.isAccessible(TechUnitRightType.REVIEW_INDEX_CHECK);
        isGipsRight = moAccess.isAccessible(TechUnitRightType.REVIEW_GIPS_CHECK);
        // createLayout must run before setEnable, because setEnable addresses tabs by the indices
        // createLayout records, and both need the rights read above.
        createLayout();
        setEnable();
    }

    /**
     * Routes a requested entity to a tab by its type id; entityTypeId is unboxed, so it must not
     * be null. The branches are independent ifs, so if several match, the last select call decides
     * which tab is shown. The index, benchmark, currency and classification helpers do nothing
     * when their panel was not built in this phase.
     */
    public void initialiseSelection(Integer entityId, Integer entityTypeId, Date beginDate, Date endDate, Integer treatmentDefId)
    {
        // Type ids 4 and 52 go to the index tab, whose panel is built with id 4. Reconciliation is
        // excluded because that phase builds no index panel.
        if(((4 == entityTypeId.intValue()) || (52 == entityTypeId.intValue())) && !isResultsReconciliationPhase()) {
            selectIndexTab(entityId, entityTypeId, beginDate, endDate);
        }
        if(((2 == entityTypeId.intValue()) || (15 == entityTypeId.intValue())) && !isResultsReconciliationPhase()) {
            selectBenchamrkTab(entityId, entityTypeId, beginDate, endDate);
        }
        // Id 58 is shared, and the treatment definition's own entity type picks the tab. For
        // example, 58 with a treatment whose entity type is 1 lands here, while 58 with a
        // treatment of type 60 goes to the composite branch below.
        if((1 == entityTypeId.intValue()) || (13 == entityTypeId.intValue())
                || ((58 == entityTypeId.intValue()) && isGipsPortfolioCheck(treatmentDefId))) {
            selectPortfolioTab(entityId, entityTypeId, beginDate, endDate);
            // The classification panel receives the same portfolio selection but is hidden again
            // afterwards, so the portfolio tab selected just above stays the one shown.
            if (classifCheckResultMoPanel != null) {
                classifCheckResultMoPanel.setVisible(true);
                classifCheckResultMoPanel.initialiseSelection(entityId, entityTypeId, beginDate, endDate, false);
                classifCheckResultMoPanel.setVisible(false);
            }
        }
        // isGipsFirmCheck unboxes treatmentDefId, so it must be non-null whenever the type id is
        // 58. For any other id, && stops before any treatment lookup.
        if((58 == entityTypeId.intValue()) && isGipsFirmCheck(treatmentDefId)) {
            selectFirmTab(entityId, entityTypeId, beginDate, endDate);
        }
        // True only for type 58 with a composite-typed treatment; a direct type 60 request passes
        // false as the panel's final flag.
        boolean isCompositeLot = (58 == entityTypeId.intValue()) && isGipsCompositeCheck(treatmentDefId);
        if((60 == entityTypeId.intValue()) || isCompositeLot) {
            selectGipsCompositeTab(entityId, entityTypeId, beginDate, endDate, isCompositeLot);
        }
        // The classification panel exists only in the consistency phase outside reconciliation;
        // otherwise nothing is selected.
        if(42 == entityTypeId.intValue()) {
            selectClassificationTab(entityId, entityTypeId, beginDate, endDate);
        }
        // Both 19 and 103 open the currency tab; selectCurrencyTab turns the difference into the
        // panel's final flag.
        if((19 == entityTypeId.intValue()) || (103 == entityTypeId.intValue())) {
            selectCurrencyTab(entityId, entityTypeId, beginDate, endDate);
        }
    }

    /**
     * Looks the treatment definition up in the treatments repository and tests whether its entity
     * type id is 1, the id the portfolio panel is built with.
     */
    private boolean isGipsPortfolioCheck(Integer treatmentDefId)
    {
        return Utils.equals(TreatmentsUtils.getEntityTypeId(treatmentDefId, BrabetorTreatmentsTypeRepository.get()), Integer.valueOf(1));
    }

    /**
     * Same lookup as isGipsPortfolioCheck, testing for 60, the id the composite panel is built
     * with.
     */
    private boolean isGipsCompositeCheck(Integer treatmentDefId)
    {
        return Utils.equals(TreatmentsUtils.getEntityTypeId(treatmentDefId, BrabetorTreatmentsTypeRepository.get()), Integer.valueOf(60));
    }

    /**
     * Treatment id 405 counts as a firm check outright; otherwise the treatment's entity type must
     * be 58, the id the firm panel is built with.
     */
    private boolean isGipsFirmCheck(Integer treatmentDefId)
    {
        return (405 == treatmentDefId.intValue())
                || Utils.equals(TreatmentsUtils.getEntityTypeId(treatmentDefId, BrabetorTreatmentsTypeRepository.get()), Integer.valueOf(58));
    }

    /**
     * Tabs are appended in call order, which gives these layouts: consistency has portfolio 0,
     * classification 1, index 2, benchmark 3. Availability has portfolio 0, index 1, benchmark 2,
     * currency 3. GIPS has portfolio 0, composite 1, firm 2. Reconciliation and risk have only
     * portfolio 0.
     */
    protected void createLayout()
    {
        setLayout(new BorderLayout());
        tabbedPane = new JTabbedPane();
        tabbedPane.setName("tabbedPane");
        createPortfolioPanel();
        if((ControlPhase.DATA_CONSISTENCY == phase) && !isResultsReconciliationPhase()) {
            createClassifPanel();
        }
        // Index and benchmark tabs exist in every phase except reconciliation, GIPS and risk.
        if(!isResultsReconciliationPhase() && !isGipsPhase() && !isRiskPhase()) {
            createIndexPanel();
            createBenchmarkPanel();
        }
        if(ControlPhase.DATA_AVAILABILITY == phase) {
            createCurrencyPanel();
        }
        if(isGipsPhase()) {
            createGipsCompositePanel();
            createFirmPanel();
        }
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Always reports no modifications; nothing in this class tracks edits.
     */
    public boolean isModified()
    {
        return false;
    }

    /**
     * Selects the tab only if the benchmark panel was created in the current layout.
     */
    public void selectBenchmarkTab()
    {
        if(benchmarkCheckResultMoPanel != null) {
            tabbedPane.setSelectedIndex(benchmarkTabIndex);
        }
    }

    /**
     * Performs no work and always returns false.
     */
    public boolean commit()
    {
        return false;
    }

    private void createPortfolioPanel()
    {
        ptfCheckResultMoPanel = new CheckResultMoPanel(Integer.valueOf(1), phase, moAccess);
        ptfCheckResultMoPanel.setName("ptfCheckResultMoPanel");
        // Inserted at index 0, which is also the end of the pane, since this is the first tab
        // createLayout adds.
        tabbedPane.add(ptfCheckResultMoPanel, PTF_TAB_INDEX);
        tabbedPane.setTitleAt(PTF_TAB_INDEX, descriptionHandler.getName(PortfolioType.INSTANCE));
    }

    private void createFirmPanel()
    {
        firmCheckResultMoPanel = new CheckResultMoPanel(Integer.valueOf(58), phase, moAccess);
        firmCheckResultMoPanel.setName("firmCheckResultMoPanel");
        // Reads the tab count before adding, so the tab is appended at the end and its position is
        // remembered. In the GIPS phase this gives 2, after portfolio at 0 and composite at 1.
        firmTabIndex = tabbedPane.getTabCount();
        tabbedPane.add(firmCheckResultMoPanel, firmTabIndex);
        tabbedPane.setTitleAt(firmTabIndex, descriptionHandler.getName(GipsFirmType.INSTANCE));
    }

    private void createGipsCompositePanel()
    {
        gipsCompositeCheckResultMoPanel = new CheckResultMoPanel(Integer.valueOf(60), phase, moAccess);
        gipsCompositeCheckResultMoPanel.setName("gipsCompositeCheckResultMoPanel");
        // In the GIPS phase this is 1, because only the portfolio tab precedes it.
        gipsCompositeTabIndex = tabbedPane.getTabCount();
        tabbedPane.add(gipsCompositeCheckResultMoPanel, gipsCompositeTabIndex);
        tabbedPane.setTitleAt(gipsCompositeTabIndex, descriptionHandler.getName(GipsCompositeType.INSTANCE));
    }

    private void createClassifPanel()
    {
        classifCheckResultMoPanel = new CheckResultMoPanel(Integer.valueOf(42), phase, moAccess);
        classifCheckResultMoPanel.setName("classifCheckResultMoPanel");
        // Always 1, since only the portfolio tab exists when the consistency phase reaches this.
        classifTabIndex = tabbedPane.getTabCount();
        tabbedPane.add(classifCheckResultMoPanel, classifTabIndex);
        tabbedPane.setTitleAt(classifTabIndex, descriptionHandler.getName(UdSegmentType.INSTANCE));
    }

    private void createIndexPanel()
    {
        indexCheckResultMoPanel = new CheckResultMoPanel(Integer.valueOf(4), phase, moAccess);
        indexCheckResultMoPanel.setName("indexCheckResultMoPanel");
        // Lands at 2 in the consistency phase, after classification, and at 1 in the availability
        // phase.
        indexTabIndex = tabbedPane.getTabCount();
        tabbedPane.add(indexCheckResultMoPanel, indexTabIndex);
        tabbedPane.setTitleAt(indexTabIndex, descriptionHandler.getName(CompositeIndexType.INSTANCE));
    }

    private void createBenchmarkPanel()
    {
        // The checker keeps the default minimum width and low bound but caps both the maximum
        // width and the high bound at 250.
        benchmarkCheckResultMoPanel = new CheckResultMoPanel(Integer.valueOf(2), phase, moAccess, new TableUtils.ColumnWidthChecker()
        {
            @Override
            public int getColumnMinWidth()
            {
                return DEFAULT.getColumnMinWidth();
            }

            @Override
            public int getColumnLowBound()
            {
                return DEFAULT.getColumnLowBound();
            }

            public int getColumnMaxWidth()
            {
                return 250;
            }

            public int getColumnHiBound()
            {
                return 250;
            }
        });
        benchmarkCheckResultMoPanel.setName("benchmarkCheckResultMoPanel");
        // Gives 3 in the consistency phase and 2 in the availability phase, right after the index
        // tab.
        benchmarkTabIndex = tabbedPane.getTabCount();
        tabbedPane.add(benchmarkCheckResultMoPanel, benchmarkTabIndex);
        tabbedPane.setTitleAt(benchmarkTabIndex, descriptionHandler.getName(BenchmarkType.INSTANCE));
    }

    private void createCurrencyPanel()
    {
        // Uses the same width limits as the benchmark panel: default minimum and low bound, with
        // maximum and high bound capped at 250.
        currencyCheckResultMoPanel = new CheckResultMoPanel(Integer.valueOf(19), phase, moAccess, new TableUtils.ColumnWidthChecker()
        {
            @Override
            public int getColumnMinWidth()
            {
                return DEFAULT.getColumnMinWidth();
            }

            @Override
            public int getColumnLowBound()
            {
                return DEFAULT.getColumnLowBound();
            }

            public int getColumnMaxWidth()
            {
                return 250;
            }

            public int getColumnHiBound()
            {
                return 250;
            }
        });
        currencyCheckResultMoPanel.setName("currencyCheckResultMoPanel");
        // The currency panel is created only in availability, where it lands at 3, after the
        // benchmark tab.
        currencyTabIndex = tabbedPane.getTabCount();
        tabbedPane.add(currencyCheckResultMoPanel, currencyTabIndex);
        tabbedPane.setTitleAt(currencyTabIndex, descriptionHandler.getName(TCurrencyType.INSTANCE));
    }

    private boolean isGipsPhase()
    {
        return (ControlPhase.GIPS_CHECK == phase);
    }

    private boolean isResultsReconciliationPhase()
    {
        return (ControlPhase.RESULTS_RECONCILIATION == phase);
    }

    private boolean isDataAvailabilityPhase()
    {
        return (ControlPhase.DATA_AVAILABILITY == phase);
    }

    private boolean isDataConsistencyPhase()
    {
        return (ControlPhase.DATA_CONSISTENCY == phase);
    }

    private boolean isRiskPhase()
    {
        return ControlPhase.RISK_MULTI_FACTORS == phase;
    }

    private void selectPortfolioTab(Integer entityId, Integer entityTypeId, Date beginDate, Date endDate)
    {
        // No null check is needed because the portfolio panel is built in every phase.
        tabbedPane.setSelectedIndex(PTF_TAB_INDEX);
        ptfCheckResultMoPanel.setVisible(true);
        ptfCheckResultMoPanel.initialiseSelection(entityId, entityTypeId, beginDate, endDate, false);
    }

    /**
     * Expects the firm panel to exist, which is the case only when createLayout ran in the GIPS
     * phase.
     */
    private void selectFirmTab(Integer entityId, Integer entityTypeId, Date beginDate, Date endDate)
    {
        tabbedPane.setSelectedIndex(firmTabIndex);
        firmCheckResultMoPanel.setVisible(true);
        firmCheckResultMoPanel.initialiseSelection(entityId, entityTypeId, beginDate, endDate, false);
    }

    private void selectGipsCompositeTab(Integer entityId, Integer entityTypeId, Date beginDate, Date endDate, boolean isCompositeLot)
    {
        tabbedPane.setSelectedIndex(gipsCompositeTabIndex);
        gipsCompositeCheckResultMoPanel.setVisible(true);
        gipsCompositeCheckResultMoPanel.initialiseSelection(entityId, entityTypeId, beginDate, endDate, isCompositeLot);
    }

    private void selectIndexTab(Integer entityId, Integer entityTypeId, Date beginDate, Date endDate)
    {
        if(indexCheckResultMoPanel != null) {
            tabbedPane.setSelectedIndex(indexTabIndex);
            indexCheckResultMoPanel.setVisible(true);
            indexCheckResultMoPanel.initialiseSelection(entityId, entityTypeId, beginDate, endDate, false);
        }
    }

    /**
     * Reuses the public selectBenchmarkTab for the guarded tab switch, then passes the selection
     * to the panel under the same null guard.
     */
    private void selectBenchamrkTab(Integer entityId, Integer entityTypeId, Date beginDate, Date endDate)
    {
        selectBenchmarkTab();
        if(benchmarkCheckResultMoPanel != null) {
            benchmarkCheckResultMoPanel.setVisible(true);
            benchmarkCheckResultMoPanel.initialiseSelection(entityId, entityTypeId, beginDate, endDate, false);
        }
    }

    private void selectCurrencyTab(Integer entityId, Integer entityTypeId, Date beginDate, Date endDate)
    {
        if(currencyCheckResultMoPanel != null) {
            tabbedPane.setSelectedIndex(currencyTabIndex);
            currencyCheckResultMoPanel.setVisible(true);
            // For example, type 103 passes true and type 19 passes false as the panel's final
            // flag.
            boolean isCurrencyLot = 103 == entityTypeId.intValue();
            currencyCheckResultMoPanel.initialiseSelection(entityId, entityTypeId, beginDate, endDate, isCurrencyLot);
        }
    }

    private void selectClassificationTab(Integer entityId, Integer entityTypeId, Date beginDate, Date endDate)
    {
        if(classifCheckResultMoPanel != null) {
            tabbedPane.setSelectedIndex(classifTabIndex);
            classifCheckResultMoPanel.setVisible(true);
            classifCheckResultMoPanel.initialiseSelection(entityId, entityTypeId, beginDate, endDate, false);
        }
    }

    /**
     * GIPS and reconciliation return early. Risk and any other phase match no branch, so every tab
     * keeps the enabled state JTabbedPane gives new tabs.
     */
    private void setEnable()
    {
        // Without the GIPS right, the portfolio, firm and composite tabs are all disabled;
        // with the right, none of the branches below apply, so nothing is changed here.
        if(isGipsPhase() && !isGipsRight) {
            enableComponentsForGips();
            return;
        }
        if(isResultsReconciliationPhase()) {
            // Reconciliation builds only the portfolio tab, so only that tab is toggled and
            // selected.
            tabbedPane.setEnabledAt(PTF_TAB_INDEX, isPtfRight);
            tabbedPane.setSelectedIndex(PTF_TAB_INDEX);
            return;
        }
        if(isDataAvailabilityPhase()) {
            enableComponentsForDataAvailability();
        }
        if(isDataConsistencyPhase()) {
            enableComponentsForDataConsistency();
        }
    }

    private void enableComponentsForDataConsistency()
    {
        // Classification is enabled without any right check. Here the tabs are portfolio 0,
        // classification 1, index 2, benchmark 3.
        tabbedPane.setEnabledAt(PTF_TAB_INDEX, isPtfRight);
        tabbedPane.setEnabledAt(classifTabIndex, true);
        tabbedPane.setEnabledAt(indexTabIndex, isIndexRight);
        tabbedPane.setEnabledAt(benchmarkTabIndex, isBenchmarkRight);
        // Selections run from lowest to highest priority, so the last applicable one wins:
        // portfolio if that right is held, else index, else benchmark. With none of these rights,
        // the selection stays at 0, where adding the first tab put it.
        if(isBenchmarkRight) {
            selectBenchmarkTab();
        }
        if(isIndexRight) {
            tabbedPane.setSelectedIndex(indexTabIndex);
        }
        if(isPtfRight) {
            tabbedPane.setSelectedIndex(PTF_TAB_INDEX);
        }
    }

    private void enableComponentsForDataAvailability()
    {
        // Here the tabs are portfolio 0, index 1, benchmark 2, currency 3.
        tabbedPane.setEnabledAt(benchmarkTabIndex, isBenchmarkRight);
        tabbedPane.setEnabledAt(PTF_TAB_INDEX, isPtfRight);
        tabbedPane.setEnabledAt(indexTabIndex, isIndexRight);
        tabbedPane.setEnabledAt(currencyTabIndex, hasCurrencyRight);
        // Uses the same last-wins order with currency lowest. For example, a user holding only the
        // currency and benchmark rights ends on the benchmark tab at 2.
        if(hasCurrencyRight) {
            tabbedPane.setSelectedIndex(currencyTabIndex);
        }
        if(isBenchmarkRight) {
            selectBenchmarkTab();
        }
        if(isIndexRight) {
            tabbedPane.setSelectedIndex(indexTabIndex);
        }
        if(isPtfRight) {
            tabbedPane.setSelectedIndex(PTF_TAB_INDEX);
        }
    }

    private void enableComponentsForGips()
    {
        tabbedPane.setEnabledAt(PTF_TAB_INDEX, isGipsRight);
        tabbedPane.setEnabledAt(firmTabIndex, isGipsRight);
        tabbedPane.setEnabledAt(gipsCompositeTabIndex, isGipsRight);
        // The portfolio tab is selected here even though the calls above have just disabled it.
        tabbedPane.setSelectedIndex(PTF_TAB_INDEX);
    }
}
