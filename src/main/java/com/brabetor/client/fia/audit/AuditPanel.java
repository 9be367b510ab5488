/*
 * Builds a Swing panel for auditing fixed-income calculations: the user picks a portfolio, a
 * configuration linked to it, a date range and optionally an instrument, and each launch asks the
 * audit service for a result that is shown in a new closable, savable tab. All choices are backed
 * by one shared MoSet. Portfolios and configurations are loaded once, while configuration links,
 * calculation option values and instruments are reset in place when the portfolio changes or the
 * instrument list is refreshed. Selecting a portfolio reloads its links and refilters the
 * configuration combo, and selecting a configuration enables instrument refresh. The traces list
 * runs parallel to the tabs, so close and save can address a tab's text by its index.
 */
package com.brabetor.client.fia.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRRubricPanel;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.exception.ExceptionUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoViewPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.datamgt.operations.portfolio.InstrumentsFromPortfolioOperationContext;
import com.brabetor.interfaces.fia.ws.FixedIncomeAuditService;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TFactorBasedOptionType;
import com.brabetor.resources.IconsResource;
import com.brabetor.wservices.ServiceProxyFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditPanel extends AbstractJMoViewPanel {

    private static final Log log = LogFactory.getLog(AuditTauxFrame.class);
    private JMoFilterableCombo portfolioCombo;
    /**
     * Shared store behind every combo. Each object type in it is replaced separately through
     * reset, so refreshing instruments leaves portfolios and configurations in place.
     */
    private MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private JMoComboBox instrumentCombo;
    private GUIDateComboBox beginDateCombo;
    private GUIDateComboBox endDateCombo;
    private final ActionableTabbedPane tpAudit = new ActionableTabbedPane();
    /**
     * Holds one entry per audit tab, in tab order. Both launch and addPanel append one trace per
     * tab they add, and CloseAction removes a trace and its tab at the same index, so
     * traces.get(i) is the text of tab i.
     */
    private final List<String> traces = new ArrayList<>();
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Null until first use unless it is supplied to the package-private constructor;
     * getCalcService then creates a proxy lazily.
     */
    private FixedIncomeAuditService fixedIncomeAuditService;
    private JMoComboBox configCombo;
    private JMoEditorFactory editorFactory;
    private JButton refreshButton;

    public AuditPanel(MoAccess moAccess) {
        this(moAccess, null);
    }

    AuditPanel(final MoAccess moAccess, FixedIncomeAuditService fixedIncomeAuditService) {
        this.moAccess = moAccess;
        selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.fixedIncomeAuditService = fixedIncomeAuditService;

        // loadData must run first, because the editor factory built in createLayout reads moSet
        // and the combos it creates list what is already in it.
        loadData();
        createLayout();
    }

    protected void loadData() {
        // Starts from the cached objects of both configuration types, then adds the portfolios
        // matching the portfolio constraint, selecting only their code and name fields.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.getFromCache(
                new ObjectType[] { TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE })).addAll(moAccess.runQueries(
                new MoQuery[] { moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint()).select(
                        (Field) PortfolioType.CODE).select((Field) PortfolioType.NAME) })).getMoSet();
    }

    protected void createLayout() {
        // Created before any component, since every selection combo and the portfolio panel come
        // from this factory and share selectionHandler.
        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        setLayout(new BorderLayout());
        add(createSelectionPanel(), BorderLayout.NORTH);
        add(createAuditPanel(), BorderLayout.CENTER);
    }

    private ATRRubricPanel createAuditPanel() {
        tpAudit.setTabPlacement(JTabbedPane.TOP);
        ATRRubricPanel pnAudit = new ATRRubricPanel();
        pnAudit.setLayout(new GridBagLayout());
        pnAudit.add(tpAudit, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                                                                 GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        return pnAudit;
    }

    private JPanel createSelectionPanel() {
        // The refresh button is created before the configuration combo because that combo's
        // selection callback enables or disables refreshButton, and the callback may fire when the
        // first item is selected during creation.
        JButton refreshInstrumentsButton = createRefreshInstrumentsButton();
        JPanel intrumentPanel = GUIGridPanelBuilder.init().newRow().add(createInstrumentCombo()).add(
                refreshInstrumentsButton).add(new JPanel()).getFilledPanel();

        // Created before the portfolio panel, whose selection listener refreshes configCombo.
        final JMoComboBox configurationComboBox = createConfigurationComboBox();
        PortfolioPanel portfolioPanel = createPortfolioPanel();
        this.beginDateCombo = createDateCombo("beginDateCombo");
        this.endDateCombo = createDateCombo("endDateCombo");
        JPanel pnSelection = GUIGridPanelBuilder.init().addLabelWithoutOffset(
                new JLabel(ATRResource.getString("AuditTauxFrame.lbPortfolio")), 1).add(
                portfolioPanel, 3, new Insets(0, 0, 0, 0))
                .newRow()
                .addLabelWithoutOffset(new JLabel("Configuration"), 1)
                .add(configurationComboBox, 3).newRow().add(
                        new JLabel(ATRResource.getString("AuditTauxFrame.lbBeginDate"))).add(beginDateCombo).add(
                        new JLabel(ATRResource.getString("AuditTauxFrame.lbEndDate"))).add(endDateCombo).newRow().add(
                        new JLabel(ATRResource.getString("AuditTauxFrame.lbInstrument"))).add(intrumentPanel,
                        3, new Insets(0, 0, 0, 0))
                .insertBlank(1).add(
                        GUIGridPanelBuilder.initAnchorRight().add(createLaunchButton()).getFilledPanel())
                .getFilledPanel();
        pnSelection.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
                ATRResource.getString("AuditTauxFrame.Selection")));

        JComponentUtils.resizeComponent(refreshInstrumentsButton, new Dimension(30, 20));
        pnSelection.setName("pnSelection");
        return pnSelection;
    }

    private JMoComboBox createInstrumentCombo() {
        this.instrumentCombo = editorFactory.getSelectionComboBox((Field) InstrumentType.NAME, MoFilter.ALL, false, SelectionChange.NULL);
        instrumentCombo.setAutoResize();
        instrumentCombo.setPreferredSize(new Dimension(200, 20));
        instrumentCombo.setMinimumSize(new Dimension(150, 20));
        return instrumentCombo;
    }

    private GUIDateComboBox createDateCombo(String nameDateCombo) {
        GUIDateComboBox dateCombo = new GUIDateComboBox();
        dateCombo.setPreferredSize(new Dimension(100, 20));
        dateCombo.setName(nameDateCombo);
        return dateCombo;
    }

    private PortfolioPanel createPortfolioPanel() {
        PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
        portfolioCombo = portfolioPanel.getCombo();
        portfolioCombo.setPreferredSize(new Dimension(200, 20));
        portfolioCombo.setMaximumSize(new Dimension(250, 20));
        portfolioCombo.setMinimumSize(new Dimension(150, 20));
        // On each portfolio selection, the links and option values for that portfolio replace the
        // previous ones in moSet, and the configuration combo is refiltered against them. The
        // first linked configuration is then selected, or the selection is cleared when the
        // portfolio has no fixed-income link. A null selection is ignored, which leaves the
        // previous portfolio's configurations in the combo.
        selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfMo -> {
            if (portfMo == null) {
                return;
            }
            loadConfigAndCalcOptions((Integer) portfMo.get((Field) PortfolioType.ID));
            if (moSet.hasObjects(ATTRLinkAttrPtfBenchType.INSTANCE)) {
                configCombo.refresh();
                configCombo.setSelectedIndex(0);
            } else {
                configCombo.refresh();
                configCombo.clearSelection();
            }
        });
        return portfolioPanel;
    }

    private void loadConfigAndCalcOptions(Integer portfId) {
        // Runs two queries: one for the portfolio's fixed-income links, and one for the
        // calculation option values whose CALC_SETTING_ID matches a CALC_SETTING_ID of those same
        // links. As a result, only options of this portfolio's fixed-income settings come back.
        List<ManagedObject> mos = moAccess.runQueries(new MoQuery[] {
                moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.and(
                        Constraints.equal((Field) ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId), Constraints.equal(
                        (Field) ATTRLinkAttrPtfBenchType.IS_FIXED_INCOME, Boolean.TRUE))).selectAll(), moAccess.startQuery(
                        CalcOptionValueType.INSTANCE, Constraints.and(new Constraint[] { Constraints.equal(
                        (Field) CalcOptionValueType.CALC_SETTING_ID, (Field) ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                                                                                     Constraints.equal((Field) ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
                                                                                     Constraints.equal(
                                                                                     (Field) ATTRLinkAttrPtfBenchType.IS_FIXED_INCOME,
                                                                                     Boolean.TRUE) })).selectAll() });
        // Replaces only these two types in moSet. An empty result leaves no links, which the
        // configuration filter then reads as no eligible configuration.
        moSet.reset(new ObjectType[] { ATTRLinkAttrPtfBenchType.INSTANCE,
                CalcOptionValueType.INSTANCE }, mos);
    }

    private ManagedObject getSelectedConfigMo() {
        return (ManagedObject) configCombo.getModel().getSelectedItem();
    }

    private JMoComboBox createConfigurationComboBox() {
        // only configurations linked to the selected portfolio
        MoFilter configFilter = tPortfConfigMo -> tPortfConfigMo != null
                && MoUtils.getValues(moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE),
                        (Field) ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).contains(
                        tPortfConfigMo.get((Field) TPortfConfigType.ID));
        // A configuration is kept when its ID appears among the PORTF_CONFIG_ID values of the
        // loaded links; for example, links pointing to configurations 3 and 7 show only those two.
        // The callback enables refreshButton only while a configuration is selected.
        configCombo = editorFactory.getSelectionComboBox((Field) TPortfConfigType.ID, configFilter, false,
                mo -> refreshButton.setEnabled(mo != null));
        // Guards the initial selection, because setSelectedIndex(0) throws on an empty combo. At
        // construction no links are loaded yet.
        if (configCombo.getItemCount() > 0) {
            configCombo.setSelectedIndex(0);
        }
        configCombo.setPreferredSize(new Dimension(200, 20));
        configCombo.setMaximumSize(new Dimension(250, 20));
        configCombo.setMinimumSize(new Dimension(150, 20));
        configCombo.setName("configCombo");
        return configCombo;
    }

    private List<ManagedObject> getCalcOptionValueMos(Integer portfId,
            Integer configId) {
        // Returns only the FIA factor-based option rows for the given portfolio and configuration,
        // joining option values to links on CALC_SETTING_ID. The list may be empty.
        return moAccess.runQueries(new MoQuery[] {
                moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(new Constraint[] {
                        Constraints.equal((Field) CalcOptionValueType.CALC_SETTING_ID, (Field) ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                        Constraints.equal((Field) ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId),
                        Constraints.equal((Field) ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
                        Constraints.equal(
                        (Field) CalcOptionValueType.CALC_OPTION_CODE,
                        CalcOptionType.FIA_FACTOR_BASED_OPTION.getColumnName()) })).selectAll() });
    }

    private JButton createRefreshInstrumentsButton() {
        refreshButton = new JButton(IconsResource.getImageIcon("refresh.icon"));
        refreshButton.setToolTipText(ATRResource.getString("AuditTauxFrame.raffraichir_instruments"));
        refreshButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshInstruments();
            }
        });
        refreshButton.setName("refreshButton");
        // Starts disabled and is enabled by the configuration combo callback once a configuration
        // is selected, since refreshInstruments reads the selected configuration.
        refreshButton.setEnabled(false);
        return refreshButton;
    }

    private JButton createLaunchButton() {
        JButton launchButton = new JButton(ATRResource.getString("AuditTauxFrame.lbLaunch"), IconsResource.getImageIcon("execute-icon-btn"));
        launchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                launch();
            }
        });
        launchButton.setName("launchButton");
        return launchButton;
    }

    private void launch() {
        ManagedObject portfMo = portfolioCombo.getSelectedItem();
        Date beginDate = beginDateCombo.getDate();
        Date endDate = endDateCombo.getDate();
        ManagedObject instr = (ManagedObject) instrumentCombo.getSelectedItem();
        ManagedObject configMo = (ManagedObject) configCombo.getSelectedItem();

        // The instrument is optional, but every other criterion must be set; otherwise a dialog
        // reports incomplete criteria and no service call is made.
        if (beginDate == null || endDate == null || portfMo == null || configMo == null) {
            MessageDialog.showCritereIncompletedDialog(this);
            return;
        }

        String name;
        String audit;

        try {
            Integer portfolioId = (Integer) portfMo.get((Field) PortfolioType.ID);
            // A null instrId is passed through to the service when no instrument is chosen.
            Integer instrId = instr != null ? (Integer) instr.get((Field) InstrumentType.ID) : null;
            Integer configId = (Integer) configMo.get((Field) TPortfConfigType.ID);

            audit = getCalcService().computeForAudit(beginDate, endDate, portfolioId, instrId, configId);

            // The frame type depends on the factor-based option of the selected configuration; see
            // createAuditFrame.
            AuditFrame auditFrame = createAuditFrame(portfMo);
            // The tab title is the portfolio name, plus the instrument name when one is chosen.
            // Portfolio Alpha with instrument Bond X gives "Alpha - Bond X"; without an instrument
            // the title is just "Alpha".
            name = (String) portfMo.get((Field) PortfolioType.NAME) + (instr != null ? " - " + (String) instr.get((Field) InstrumentType.NAME) : "");
            JScrollPane jScrollPane = auditFrame.display(audit, instrId);
            // The trace kept for saving is the frame's HTML, not the raw service result.
            audit = auditFrame.getHtml();

            tpAudit.addTab("  " + name, jScrollPane, new Action[] { new AuditPanel.CloseAction(),
                    new AuditPanel.SaveAction() });
            // The new tab becomes the selected one, so Close and Save act on it first.
            tpAudit.setSelectedIndex(tpAudit.getTabCount() - 1);
            traces.add(audit);
        } catch (Exception e) {
            audit = ExceptionUtils.getExceptionContent(e);
            name = (String) portfMo.get((Field) PortfolioType.NAME) + (instr != null ? " - " + (String) instr.get((Field) InstrumentType.NAME) : "");
            addPanel(name, audit);
            traces.add(audit);
        }
    }

    private FixedIncomeAuditService getCalcService() {
        if (fixedIncomeAuditService == null) {
            fixedIncomeAuditService = ServiceProxyFactory.getProxyInstance(FixedIncomeAuditService.class);
        }
        return fixedIncomeAuditService;
    }

    private void addPanel(String name, String audit) {
        JScrollPane scrollPaneAudit = new JScrollPane();
        // Shows the text plainly in a text area, without going through an audit frame.
        scrollPaneAudit.setViewportView(new JTextArea(audit));
        tpAudit.addTab("  " + name, scrollPaneAudit, new Action[] { new AuditPanel.CloseAction(),
                new AuditPanel.SaveAction() });
        tpAudit.setSelectedIndex(tpAudit.getTabCount() - 1);
    }

    private AuditFrame createAuditFrame(ManagedObject portfMo) {
        Integer portfId = (Integer) portfMo.get((Field) PortfolioType.ID);
        ManagedObject configMo = getSelectedConfigMo();
        List<ManagedObject> calcOptionValueMos = getCalcOptionValueMos(portfId,
                (Integer) configMo.get((Field) TPortfConfigType.ID));

        // Reads the factor-based option value from the rows fetched just above.
        Integer factorBasedOptionValue = (Integer) CalcOptionType.getOptionValue(
                (Field) CalcOptionType.FIA_FACTOR_BASED_OPTION, calcOptionValueMos);

        // The key-rate analysis and MO_DAM values get a KeyRatesAuditFrame built with that value.
        // Any other value, including null, falls back to SpreadAuditFrame.
        if (TFactorBasedOptionType.MO_KRD_ANALYSIS.getId().equals(factorBasedOptionValue) || TFactorBasedOptionType.MO_DAM.getId().equals(factorBasedOptionValue)) {
            return new KeyRatesAuditFrame(factorBasedOptionValue, moAccess);
        }

        return new SpreadAuditFrame(moAccess);
    }

    private void refreshInstruments() {
        ManagedObject ptf = portfolioCombo.getSelectedItem();
        Date beginDate = beginDateCombo.getDate();
        Date endDate = endDateCombo.getDate();

        // Without a portfolio or both dates, the instrument list is left unchanged and nothing is
        // reported.
        if (ptf == null || beginDate == null || endDate == null) {
            return;
        }

        Integer portfId = (Integer) ptf.get((Field) PortfolioType.ID);
        log.debug("Security with ptf : " + portfId + " and dates :" + DateUtils.format(beginDate) + " | " + DateUtils.format(endDate));

        try {
            ManagedObject configMo = getSelectedConfigMo();
            // The operation context collects instruments for this portfolio and the selected
            // configuration over the date range; errors inside the operation are reported through
            // the callback dialog.
            InstrumentsFromPortfolioOperationContext context = new InstrumentsFromPortfolioOperationContext(portfId,
                    (Integer) configMo.get((Field) TPortfConfigType.ID), beginDate, endDate,
                    new MoOperationErrorCallbackDialog(this));
            moAccess.runOperation(context);

            List<ManagedObject> instrumentMos = context.getInstrumentMos();
            // The result is copied into a new list, and only the instrument objects in moSet are
            // replaced.
            this.moSet.reset(new ObjectType[] { InstrumentType.INSTANCE },
                    new ArrayList<>(instrumentMos));
            instrumentCombo.refresh();
            // An empty result disables the combo, so no instrument can be picked.
            instrumentCombo.setEnabled(!instrumentMos.isEmpty());

        } catch (Exception e) {
            // On failure the instrument list is emptied and the combo disabled, so no instrument
            // from an earlier refresh stays selectable.
            ExceptionDialog.showException(e);
            this.moSet.reset(new ObjectType[] { InstrumentType.INSTANCE },
                    Collections.<ManagedObject>emptyList());
            instrumentCombo.refresh();
            instrumentCombo.setEnabled(false);
        }
    }

    /**
     * Fills the criteria from outside, as when the frame is opened with parameters. It runs an
     * audit only when an instrument ID is given and that instrument is found after the refresh;
     * otherwise the fields are just filled. Nothing happens if the portfolio ID is not among the
     * loaded portfolios.
     */
    void updateValues(Integer portfId, Integer instrId, Date beginDate, Date endDate, Integer configId) {

        ManagedObject ptfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
        if (ptfMo == null) {
            return;
        }

        this.portfolioCombo.setSelectedItem(ptfMo);
        this.beginDateCombo.setDate(beginDate);
        this.endDateCombo.setDate(endDate);

        // A configuration ID missing from the cached set leaves the combo's current selection as
        // it is.
        ManagedObject configMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));
        if (configMo != null) {
            configCombo.setSelectedItem(configMo);
        }

        if (instrId != null) {
            // Instruments are loaded only here, after the portfolio, dates and configuration are
            // set, because refreshInstruments reads all of them.
            refreshInstruments();
            ManagedObject instrMo = moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, instrId));
            if (instrMo != null) {
                this.instrumentCombo.setSelectedItem(instrMo);
                launch();
            }
        }
    }

    private class CloseAction extends AbstractAction {

        private CloseAction() {
            super("", IconsResource.getImageIcon("cancelButton"));
        }

        public void actionPerformed(ActionEvent ae) {
            // The trace is removed before the tab, because removing the tab first could change the
            // selected index and drop the wrong trace.
            traces.remove(tpAudit.getSelectedIndex());
            tpAudit.remove(tpAudit.getSelectedIndex());
        }
    }

    private class SaveAction extends AbstractAction {

        private SaveAction() {
            super("");
            this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("tab.icon.button.Save"));
        }

        public void actionPerformed(ActionEvent ae) {
            SecurityManager backup = System.getSecurityManager();
            System.setSecurityManager(null);

            JFileChooser chooser = new JFileChooser();
            System.setSecurityManager(backup);

            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            int returnVal = chooser.showSaveDialog(AuditPanel.this);

            // save data to new file
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                // extract the path information
                String fileName = chooser.getSelectedFile().getAbsolutePath();
                try (FileOutputStream fileOut = new FileOutputStream(fileName)) {
                    // Takes the trace of the selected tab through its index alignment with traces.
                    // getBytes here uses the platform default charset.
                    String trace = traces.get(tpAudit.getSelectedIndex());
                    fileOut.write(trace.getBytes());
                } catch (Exception ex) {
                    // A failed write is logged and shown, and the success message is skipped.
                    log.error(ex);
                    ExceptionDialog.showException(ex);
                    return;
                }
                // This message appears only after a save whose write completed without error.
                JOptionPane.showMessageDialog(null,
                        ATRResource.getString("AuditTauxFrame.donnees_exportees"),
                        ATRResource.getString("AuditTauxFrame.sauvegarde"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
}
