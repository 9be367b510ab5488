/*
 * Collects the simulation inputs and keeps the configuration and benchmark choices consistent with
 * the chosen portfolio and calculation date. The constructor builds the combos and then registers
 * listeners on the shared selection handler from the panel context. Selecting a portfolio, or
 * changing the date while a portfolio is selected, runs refreshPtfConfigs. That method rebuilds
 * allPtfConfigs and allIds from the context MoSet, refreshes the config combo and force-selects
 * its first entry. The config listener then uses allPtfConfigs to pick the benchmark, so the two
 * listeners depend on refreshPtfConfigs filling both collections first.
 */
package com.brabetor.client.assetallocation.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.components.benchmark.BenchmarkPanel;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Calculation date, portfolio, configuration, benchmark and component inputs. The configuration
 * combo lists only configs linked to the selected portfolio on the calculation date.
 */
class SimulationEntitiesParameters extends JPanel {

    private final MoPanelContext panelContext;
    /**
     * Shared with the portfolio, benchmark and config combos, so selections made in any of them
     * reach the listeners registered in addListener.
     */
    private final MoSelectionHandler selectionHandler;

    /**
     * Holds the portfolio-benchmark link objects that passed the last refreshPtfConfigs filter.
     * The list instance is kept and refilled in place, and the config listener searches it for the
     * selected config's benchmark.
     */
    private final MoList allPtfConfigs = MoList.empty();
    /**
     * Config IDs allowed in configurationCombo. It is rebuilt in refreshPtfConfigs and read by the
     * combo filter.
     */
    private final Set<Integer> allIds = new HashSet<>();
    /**
     * Its content depends on allIds, so it shows nothing useful until a portfolio has been
     * selected.
     */
    private JMoComboBox configurationCombo;
    private JMoFilterableCombo portfolioCombo;
    private JMoEditorFactory editorFactory;
    private GUIDateComboBox cmCalculDate;
    private JPanel simulationPanel;
    private JMoFilterableCombo benchmarkComboPanelCombo;

    SimulationEntitiesParameters(MoPanelContext panelContext) {
        this.panelContext = panelContext;
        this.selectionHandler = panelContext.getSelectionHandler();
        // createLayout must run first, because the listeners added next call methods on the combos
        // it creates.
        createLayout();
        addListener();
    }

    /**
     * Read on each refresh, so the config list always reflects the date shown at that moment.
     */
    public Date getCalculDate() {
        return cmCalculDate.getDate();
    }

    private void createLayout() {
        // Every Mo combo below is built from this factory, so they all read from and select into
        // the same panel context.
        editorFactory = new JMoEditorFactory(panelContext);
        createDateCombos();

        JMoFilterableCombo componentCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder
                .initWith(AssetAllocationReportComponentSettingType.NAME)
                .withMoFilter(mo -> mo.get(AssetAllocationReportComponentSettingType.ID) != -100));

        configurationCombo = createConfigCombo();
        // The portfolio combo publishes its selection through selectionHandler, which is what
        // triggers the portfolio listener in addListener.
        PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).withoutShortcuts()
                .get(panelContext.getMoAccess(), selectionHandler);
        portfolioCombo = portfolioPanel.getCombo();

        BenchmarkPanel benchmarkComboPanel = BenchmarkComboBoxBuilder.init(editorFactory).get(panelContext.getMoAccess(), selectionHandler);
        benchmarkComboPanelCombo = benchmarkComboPanel.getCombo();

        // Lays out three rows: date and portfolio, then configuration and benchmark, then the
        // component combo.
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("run.calculDate"), cmCalculDate)
                .add(new JLabel(ATRResource.getString("SimulationPanel.Label.Portfolio"))).add(portfolioPanel, 3, new Insets(1, 0, 0, 1))
                .newRow()
                .add(ATRResource.getString("configuration"), configurationCombo, 1)
                .add(panelContext.getDescriptionHandler().getName(BenchmarkType.INSTANCE), benchmarkComboPanel, 2)
                .newRow()
                .add(panelContext.getDescriptionHandler().getName(AssetAllocationReportComponentSettingType.INSTANCE), componentCombo, 4)
                ;
        // The titled grid is kept in a field and handed to callers through getSimulationPanel.
        simulationPanel = builder.getFilledPanel(ATRResource.getString("SimulationPanel.Title.Simulation"));

        setName("simulationSettings");
        Dimension dim = new Dimension(400, 20);
        // Both wide combos get the same fixed 400 by 20 size so long names do not stretch the
        // grid.
        JComponentUtils.resizeComponent(portfolioCombo, dim);
        JComponentUtils.resizeComponent(componentCombo, dim);

    }

    JPanel getSimulationPanel() {
        return simulationPanel;
    }

    Integer getSelectedPortfolioId() {
        ManagedObject portfMo = portfolioCombo.getSelectedItem();
        // Null means no portfolio is chosen, and callers must handle it.
        if (portfMo == null) {
            return null;
        }
        return portfMo.get(PortfolioType.ID);
    }

    Integer getSelectedConfigId() {
        ManagedObject configMo = (ManagedObject) configurationCombo.getSelectedItem();
        // Null when the combo has no selected entry, otherwise the ID of the selected config.
        if (configMo == null) {
            return null;
        }
        return configMo.get(TPortfConfigType.ID);
    }


    private void createDateCombos() {
        cmCalculDate = new GUIDateComboBox();
        Dimension dimension = new Dimension(85, 20);

        cmCalculDate.setPreferredSize(dimension);
        cmCalculDate.setName("calculDate");
        // The calculation date starts at the current date, so configs are filtered against today
        // until the user changes it.
        cmCalculDate.setDate(new Date());

    }

    private JMoComboBox createConfigCombo() {
        // The filter reads allIds each time it runs, so refreshPtfConfigs must fill the set before
        // calling refresh().
        MoFilter configComboFilter = mo -> allIds.contains(mo.get(TPortfConfigType.ID));
        // The combo shows configs by EXT_NAME and keeps only those accepted by configComboFilter.
        return editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, configComboFilter, false, SelectionChange.NULL);
    }

    private void addListener() {
        // A selected portfolio drives the config list; a cleared one leaves the last config list
        // in place but disables both dependent combos.
        selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) mo -> {
            // Clearing the portfolio disables the config and benchmark combos. Both are enabled
            // again when a portfolio is selected.
            if (mo == null) {
                configurationCombo.setEnabled(false);
                benchmarkComboPanelCombo.setEnabled(false);
            } else {
                configurationCombo.setEnabled(true);
                benchmarkComboPanelCombo.setEnabled(true);
                refreshPtfConfigs(mo);
            }
        });

        cmCalculDate.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Changing the date recomputes the valid configs for the last selected portfolio.
                ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                if (portfolioMo != null) {
                    refreshPtfConfigs(portfolioMo);
                }
            }
        });

        // Selecting a config selects the benchmark from its first matching link, or clears the
        // benchmark when none is found.
        selectionHandler.addListener(TPortfConfigType.INSTANCE, (MoSingleSelectionListener) (mo) -> {
            // When several links share the selected config ID, the first one in allPtfConfigs
            // decides the benchmark.
            ManagedObject ptfConfig = mo == null ? null : MoUtils.filter(allPtfConfigs, ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, mo.get(TPortfConfigType.ID))
                    .getFirstOrNull();
            // The benchmark must also be present in the context MoSet; if its BENCH_ID is not
            // found there, the benchmark selection is cleared.
            ManagedObject benchMo = ptfConfig == null ? null : panelContext.getMoSet().find(BenchmarkType.INSTANCE, BenchmarkType.BENCH_ID, ptfConfig.get(ATTRLinkAttrPtfBenchType.BENCH_ID))
                    .getFirstOrNull();
            if (benchMo != null) {
                panelContext.getSelectionHandler().select(benchMo);
            } else {
                panelContext.getSelectionHandler().clearSelection(BenchmarkType.INSTANCE);
            }
        });
    }

    /**
     * Keeps links for this portfolio where the begin date is before the calculation date and the
     * end date is after it or null. Both comparisons are strict.
     */
    private void refreshPtfConfigs(ManagedObject mo) {
        // Both collections are cleared first, so links from an earlier portfolio or date never
        // remain; if the new portfolio has no valid link, allIds stays empty and the combo lists
        // nothing.
        allPtfConfigs.clear();
        allIds.clear();
        Date calculDate = getCalculDate();
        // For example, a link that began before the calculation date and has no end date is kept,
        // while a link whose end date equals the calculation date is dropped.
        allPtfConfigs.addAll(panelContext.getMoSet().getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                new AndFilter(new MoFilter[]{new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, mo.get(PortfolioType.ID)),
                        new LesserThanFilter(ATTRLinkAttrPtfBenchType.BEGIN_DATE, calculDate),
                        new OrFilter(new MoFilter[]{
                                new GreaterThanFilter(ATTRLinkAttrPtfBenchType.END_DATE, calculDate),
                                new IsNullFilter(ATTRLinkAttrPtfBenchType.END_DATE)}
                        )})
        ));
        // Only distinct config IDs are kept, so two links to the same config make that config
        // appear once in the combo.
        allIds.addAll(MoUtils.getDistinctValues(allPtfConfigs, ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID));
        // The refresh runs configComboFilter again against the new allIds, so it must come after
        // allIds is filled.
        configurationCombo.refresh();
        // Selects the first entry and forces the selection, so the benchmark follows even when the
        // same config stays selected.
        configurationCombo.setSelectedIndex(0);
        panelContext.getSelectionHandler().forceSelect(configurationCombo.getSelectedMo());
    }


}
