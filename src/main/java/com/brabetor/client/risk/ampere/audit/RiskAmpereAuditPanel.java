/*
 * Builds a Swing panel that shows the result of a risk audit for one portfolio, configuration and
 * calculation date supplied by the audit loader. The constructor fills a shared MoSet with cached
 * typologies, the portfolio name, calculation option values and an info object, then builds a
 * header of labels bound to one selection handler. It then starts a background thread that runs
 * the loader while a spinning glass pane fills the bottom area. When the loader finishes, audit
 * rows, dates, benchmark and instruments are reset into the MoSet on the event thread. The bottom
 * area then shows an error label or ex-ante and/or ex-post tabs, and threads waiting on the
 * panel's monitor are notified.
 */
package com.brabetor.client.risk.ampere.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.risk.ampere.launcher.RiskAmpereCalculationOptionInfoDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.audit.RiskAmpereAuditType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TMissingQuoteMethodType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.repository.risk.RiskAmpereCalculMethod;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RiskAmpereAuditPanel extends AbstractJMoPanel {

    private static final Log LOG = LogFactory.getLog(RiskAmpereAuditPanel.class);
    private static final boolean IS_RESIZABLE = true;
    private final MoAccess moAccess;
    private final RiskAmpereAuditLoader auditLoader;
    private MoSet moSet;
    private final MoSelectionHandler mainSelectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private InfiniteProgressPanel glassPane;
    private JPanel bottomPanel;
    /**
     * Set to true under the panel's lock just before notifyAll, once the bottom area holds either
     * the tabs or the error label, so a thread waiting on this panel can test it to know the
     * result is displayed.
     */
    protected boolean tableShown = false;

    /**
     * The order is required: createLayout builds editors over the moSet filled by loadData,
     * initSelections looks up the info object that loadData added, and the audit thread starts
     * last so bottomPanel and glassPane already exist when startGlassPane runs.
     */
    public RiskAmpereAuditPanel(MoAccess moAccess, RiskAmpereAuditLoader auditLoader) {
        this.moAccess = moAccess;
        this.auditLoader = auditLoader;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        mainSelectionHandler = new MoSelectionHandler();
        loadData();
        createLayout();
        initSelections();
        launchAuditAndWait();
    }

    public void createLayout() {
        setLayout(new BorderLayout());
        // The bottom area starts as an empty filled panel; the glass pane created below is only
        // placed into it by startGlassPane.
        bottomPanel = new JPanel();
        bottomPanel.add(GUIGridPanelBuilder.init().getFilledPanel());
        glassPane = new InfiniteProgressPanel();
        add(GUIGridPanelBuilder.init().add(createInfosPanel()).newRow().add(bottomPanel, IS_RESIZABLE).getPanel());
    }

    @Override
    protected void loadData() {
        // The calculation option query links option values to the portfolio-benchmark link table
        // through the calc setting id, keeping only rows for the loader's configuration and
        // portfolio; these are the values the info button later shows.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE,
                        TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE, TDataProviderType.INSTANCE,
                        TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE))
                .addAll(moAccess.runQueries(
                                moAccess.startQuery(PortfolioType.INSTANCE,
                                        Constraints.equal(PortfolioType.ID, auditLoader.getPortfolioId()))
                                        .select(PortfolioType.NAME),
                                moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                                        Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, auditLoader.getConfigurationId()),
                                        Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, auditLoader.getPortfolioId()))).selectAll()
                        )
                )
                .addAll(TMissingQuoteMethodType.INSTANCE.getInitialMos())
                .add(createRiskAmpereAuditInfoMo())
                .getMoSet();

    }

    /**
     * Runs the audit off the calling thread so the constructor returns at once. The busy cursor
     * and glass pane are always undone in the finally block, even when the load throws. The
     * panel, moSet and the selections that its editors show are changed on the event thread.
     */
    private void launchAuditAndWait() {
        Thread thread = new Thread() {
            public void run() {
                GUIUtils.busyOn(RiskAmpereAuditPanel.this);
                try {
                    // Queued rather than run directly because this is not the event thread; the
                    // spinner may appear after load has already begun.
                    SwingUtilities.invokeLater(RiskAmpereAuditPanel.this::startGlassPane);
                    auditLoader.load(moSet);
                    // invokeAndWait makes the MoSet reset finish before the finally block queues
                    // the display step, so the tab panels built there see the audit objects; if
                    // load throws, this step is skipped but the result area is still replaced.
                    SwingUtilities.invokeAndWait(RiskAmpereAuditPanel.this::updateMoSetWithAuditMos);
                } catch (Exception e) {
                    LOG.error(e);
                } finally {
                    SwingUtilities.invokeLater(() -> {
                        stopGlassPaneAndDisplayResult();
                        GUIUtils.busyOff(RiskAmpereAuditPanel.this);
                    });
                }
            }
        };
        thread.start();
    }

    private void updateMoSetWithAuditMos() {
        final List<ManagedObject> ampereAuditMos = auditLoader.getRiskAmpereAuditMos();
        // reset swaps out every object of the given type, so running the audit again would replace
        // rather than accumulate rows.
        moSet.reset(RiskAmpereAuditType.INSTANCE, ampereAuditMos);
        moSet.reset(RiskAmpereAuditDateType.INSTANCE, auditLoader.getRiskAmpereAuditDateMos());
        moSet.reset(BenchmarkType.INSTANCE, moAccess.startQuery(BenchmarkType.INSTANCE, Constraints.equal(BenchmarkType.BENCH_ID, auditLoader.getBenchmarkId())).select(BenchmarkType.BENCH_NAME).execute());
        // Only instruments that appear as entity ids in the audit rows are fetched, and only their
        // names are selected.
        final Set<Integer> entitiesIds = MoUtils.getDistinctValues(ampereAuditMos, RiskAmpereAuditType.ENTITY_ID);
        moSet.reset(InstrumentType.INSTANCE, moAccess.startQuery(InstrumentType.INSTANCE, Constraints
                .in(InstrumentType.ID, entitiesIds)).select(InstrumentType.NAME).execute());
        // Selections are redone because the benchmark is only in the MoSet from this point; during
        // construction initSelections found no benchmark and returned before selecting it.
        initSelections();
    }

    private void initSelections() {
        // The info object is found by a single key made from the portfolio id alone; the
        // portfolio, configuration and benchmark are each selected on the same handler so editors
        // bound to any of these types follow.
        ManagedObject riskAmpereAuditInfoMo = moSet.findMo(KeyBuilder.createSingle(RiskAmpereAuditInfoType.INSTANCE, auditLoader.getPortfolioId()));
        mainSelectionHandler.select(riskAmpereAuditInfoMo);
        ManagedObject selectedPtfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, auditLoader.getPortfolioId()));
        mainSelectionHandler.select(selectedPtfMo);
        final ManagedObject selectedConfigMo = moSet.findMo(KeyBuilder
                .createSingle(TPortfConfigType.INSTANCE, auditLoader.getConfigurationId()));
        mainSelectionHandler.select(selectedConfigMo);
        final ManagedObject benchMo = moSet.findMo(KeyBuilder
                .createSingle(BenchmarkType.INSTANCE, auditLoader.getBenchmarkId()));
        // Null during construction, since loadData does not load benchmarks; after the audit the
        // benchmark has been reset into the MoSet and is found.
        if (benchMo == null) {
            return;
        }
        mainSelectionHandler.select(benchMo);
    }

    /**
     * Carries the portfolio id, configuration id and calculation date that the three header labels
     * display.
     */
    private ManagedObject createRiskAmpereAuditInfoMo() {
        return ManagedObjectBuilder.init(RiskAmpereAuditInfoType.INSTANCE)
                .set(RiskAmpereAuditInfoType.PORTFOLIO_ID, auditLoader.getPortfolioId())
                .set(RiskAmpereAuditInfoType.CONFIG_ID, auditLoader.getConfigurationId())
                .set(RiskAmpereAuditInfoType.CALCUL_DATE, auditLoader.getCalculDate())
                .getMo();
    }

    private JPanel createInfosPanel() {
        // The factory shares moSet and mainSelectionHandler, so each label shows the value from
        // the currently selected info object.
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, mainSelectionHandler, moAccess.getDescriptionHandler(), true);
        final JMoLabel ptfLabel = editorFactory.getJMoLabel(RiskAmpereAuditInfoType.PORTFOLIO_ID);

        final JPanel parametersLaunchPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(RiskAmpereAuditInfoType.PORTFOLIO_ID), ptfLabel)
                .add(descriptionHandler.getName(RiskAmpereAuditInfoType.CONFIG_ID), editorFactory.getJMoLabel(RiskAmpereAuditInfoType.CONFIG_ID))
                .add(descriptionHandler.getName(RiskAmpereAuditInfoType.CALCUL_DATE), editorFactory.getJMoLabel(RiskAmpereAuditInfoType.CALCUL_DATE))
                .add(createViewCalcOptionInfoButton(), new Insets(5, 15, 5, 5))
                .add((JComponent) Box.createGlue())
                .getFilledPanel();

        ptfLabel.setMinimumSize(new Dimension(250, 20));
        ptfLabel.setPreferredSize(new Dimension(250, 20));
        parametersLaunchPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("risk.ampere.launch.parameters")));
        parametersLaunchPanel.setName("parametersLaunchPanel");
        return parametersLaunchPanel;
    }

    private JMoButton createViewCalcOptionInfoButton() {
        // The selected configuration passed in is ignored; the dialog always receives every
        // calculation option value that loadData fetched.
        final MoFunctor actionFunctor = new MoFunctor() {
            @Override
            public void accept(ManagedObject configMo) {
                final List<ManagedObject> calcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE);
                RiskAmpereCalculationOptionInfoDialog optionInfoDialog = new RiskAmpereCalculationOptionInfoDialog(calcOptionValueMos, mainSelectionHandler, moAccess);
                optionInfoDialog.show(SwingUtilities.getRoot(RiskAmpereAuditPanel.this));
            }
        };
        // The button is bound to configuration selection; its enable check returns true for any
        // object, and it starts disabled below, so enabling is left to JMoButton's handling of the
        // selected configuration.
        final JMoButton viewInfoBtn = new JMoButton("", IconsResource.getImageIcon("help.icon"),
                new ObjectType[]{TPortfConfigType.INSTANCE}, mainSelectionHandler,
                actionFunctor, new JMoButton.Functor() {
            @Override
            public boolean shouldEnabled(ManagedObject mo) {
                return true;
            }
        });
        viewInfoBtn.setPreferredSize(new Dimension(30, 20));
        viewInfoBtn.setEnabled(false);
        viewInfoBtn.setName("viewInfoBtn");
        viewInfoBtn.setToolTipText(descriptionHandler.getName(CalcOptionType.INSTANCE) + " " + ATRResource.getString("Restitution.Informations"));
        return viewInfoBtn;
    }

    /**
     * The panel is read-only: it never reports changes.
     */
    public boolean isModified() {
        return false;
    }

    /**
     * Nothing is saved; commit always returns false.
     */
    public boolean commit() {
        return false;
    }

    /**
     * The bottom panel's size is read before its contents are removed, so the glass pane takes the
     * space the placeholder occupied.
     */
    private void startGlassPane() {
        final Dimension size = getSizeBottomPanel();
        glassPane.setSize(size);
        glassPane.setPreferredSize(size);
        bottomPanel.removeAll();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.add(glassPane, BorderLayout.CENTER);
        glassPane.start();
        revalidate();
    }

    /**
     * Before the first layout getSize returns 0 by 0, so 991 by 512 is used; only the height is
     * tested, so a size of 0 by 300 would be returned unchanged.
     */
    private Dimension getSizeBottomPanel() {
        final Dimension size = bottomPanel.getSize();
        // Panel not laid out yet: fall back to a default size
        if (size.getHeight() == 0) {
            return new Dimension(991, 512);
        }
        return size;
    }

    /**
     * Runs on the event thread after the loader, whether it succeeded or threw; the spinner is
     * stopped before the contents are replaced, and waiters are notified before the final
     * revalidate.
     */
    private void stopGlassPaneAndDisplayResult() {
        glassPane.stop();
        bottomPanel.removeAll();
        bottomPanel.setLayout(new BorderLayout());
        // The error label is placed at the top with insets of 20 pixels from top and left;
        // otherwise the tabs fill the whole area.
        if (auditLoader.endWithError()) {
            bottomPanel.add(GUIGridPanelBuilder.init().add(new JLabel(ATRResource.getString("risk.ampere.audit.error")), new Insets(20, 20, 0, 0)).getFilledPanel(), BorderLayout.NORTH);
        } else {
            bottomPanel.add(createTabPanes(), BorderLayout.CENTER);
        }
        bottomPanel.repaint();
        // The flag is written while holding the panel's monitor, so a thread in wait() on this
        // panel wakes and sees it true.
        synchronized (this) {
            tableShown = true;
            notifyAll();
        }
        bottomPanel.revalidate();
    }

    private JTabbedPane createTabPanes() {
        final JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.setName("exAnteExPostTabbedPane");
        // EX_ANTE gives one ex-ante tab and EX_POST one ex-post tab, each with a plain gray
        // border; any other method value gives both tabs under a titled border showing the
        // reference date. Every tab panel receives the same loader, moSet and moAccess.
        if (RiskAmpereCalculMethod.EX_ANTE == auditLoader.getCalculMethod()) {
            tabbedPane.add(ATRResource.getString("tag.ampere.exAnte"), new RiskAmpereAuditExAntePanel(auditLoader, moSet, moAccess));
            tabbedPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        } else if (RiskAmpereCalculMethod.EX_POST == auditLoader.getCalculMethod()) {
            tabbedPane.add(ATRResource.getString("tag.ampere.exPost"), new RiskAmpereAuditExPostPanel(auditLoader, moSet, moAccess));
            tabbedPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        } else {
            tabbedPane.add(ATRResource.getString("tag.ampere.exAnte"), new RiskAmpereAuditExAntePanel(auditLoader, moSet, moAccess));
            tabbedPane.add(ATRResource.getString("tag.ampere.exPost"), new RiskAmpereAuditExPostPanel(auditLoader, moSet, moAccess));
            tabbedPane.setBorder(BorderFactory.createTitledBorder(createTitleTabs()));
        }
        return tabbedPane;
    }

    private String createTitleTabs() {
        // The title is the resource label, then " : ", then the loader's reference date formatted
        // for the current locale.
        return ATRResource.getString("risk.ampere.dateReference") + " : " + DateUtils.formatLocalised(auditLoader.getReferenceDate());
    }
}
