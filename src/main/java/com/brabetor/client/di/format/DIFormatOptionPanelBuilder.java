/*
 * Builds the Swing options panel for a source format and keeps its widgets in step with whichever
 * format is selected. The constructor creates the commit combo and registers selection listeners.
 * Those listeners use rulesTable, bestEffortCombo, loggingCombo and impactAnalysisModeCombo, which
 * exist only after createPanel has run, so createPanel must be called before any format or rule is
 * selected. Selecting a format filters the rules table to that format's stream and loads the
 * combos from the format's fields. Each combo writes its choice back to the last selected format
 * in moSet. Selecting a rule rebuilds the separate paramMoSet from the dictionary's defaults and
 * then lays any stored overrides from moSet over them. Edits in paramMoSet are copied back into
 * moSet.
 */
package com.brabetor.client.di.format;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.di.format.rule.FieldAggregationActionConverter;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceRuleParameterType;
import com.brabetor.di.metamodel.format.SourceRulesType;
import com.brabetor.di.metamodel.format.TImpactAnalysisModeType;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoStringifiedTextArea;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Build the {@link DIFormatOptionPanelBuilder} for Format dialog mask.
 *
 */
class DIFormatOptionPanelBuilder {

    /**
     * Main set from the panel context. Format options, rule activations and overridden rule
     * parameters are all written here.
     */
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final ManagedObject packageMo;
    private final Dictionary dictionary;
    /**
     * Read-only flag from the context. It is passed to every editor factory and table, and it also
     * decides whether the best-effort combo may be enabled.
     */
    private final boolean rightReadOnly;
    /**
     * Assigned in getActivatedRulesPanel during createPanel and null until then; the
     * format-selection listener filters it and the stream-selection listener refreshes it.
     */
    private JMoTable rulesTable;
    private JComboBox commitComboBox;
    private JComponent commitCount;
    private JPanel mappingPanel;
    /**
     * In-memory set that holds the parameters of the selected rule only; initTempMoSet replaces
     * its content on every rule selection, and changes in it reach moSet through the update
     * listener in addListener.
     */
    private final MoSet paramMoSet;
    private JMoTable ruleParamsTable;
    /**
     * Visibility group of the parameter table that holds the targeted-field column and its
     * select-field button column; refreshParamTable shows it only for the rule named
     * "aggregation".
     */
    private static final Integer FIELD_GROUP = 1;
    private JComboBox bestEffortCombo;
    private JComboBox loggingCombo;
    private JComboBox impactAnalysisModeCombo;

    /**
     * Construct the {@link DIFormatOptionPanelBuilder}.
     *
     * @param packageMo  given package in which the folder is selected.
     * @param dictionary {@link Dictionary} dictionary where translations are stored.
     * @param panelContext {@link MoPanelContext} panelContext.
     */
    DIFormatOptionPanelBuilder(final ManagedObject packageMo, final Dictionary dictionary, final MoPanelContext panelContext) {
        this.moSet = panelContext.getMoSet(); //NOPMD
        this.selectionHandler = panelContext.getSelectionHandler();
        this.descriptionHandler = panelContext.getDescriptionHandler();
        this.packageMo = packageMo;
        this.dictionary = dictionary;
        this.rightReadOnly = panelContext.isReadOnly();
        // The parameter set shares the main set's locale, so translations and display in the
        // parameter table match the rest of the panel.
        this.paramMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();
        // createPanel places commitComboBox and commitCount in the grid, so both must exist before
        // createPanel runs.
        createCommitCombo();
        // Listeners are registered here even though most widgets they touch are built later in
        // createPanel.
        addListener();
    }

    /**
     * Add listener on {@link MoSelectionHandler}.
     */
    private void addListener() {
        // Format selection: filters the rules, then reloads commit, best-effort, logging and
        // impact-analysis widgets from the selected format; a null selection leaves everything as
        // it was.
        this.selectionHandler.addListener(SourceFormatType.INSTANCE, (MoSingleSelectionListener) mo -> {
                    if (mo == null)
                        return;
                    // filter rules table on the stream of the selected format
                    rulesTable.setFilter(candidate -> {
                        ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
                        // Follows the rule's STREAM_ID link to its stream object; a rule is kept
                        // when that stream's NAME equals the format's STREAM value.
                        ManagedObject streamMo = MoLinkUtils.findTargetMo(candidate, StreamsRuleType.STREAM_ID, moSet);
                        return streamMo.get(StreamsType.NAME).equals(formatMo.get(SourceFormatType.STREAM));
                    });

                    // commit frequency
                    ActionListener[] actionListeners = commitComboBox.getActionListeners();
                    for (ActionListener actionListener : actionListeners) {
                        commitComboBox.removeActionListener(actionListener);
                    }
                    initCommitFrequency(mo);
                    for (ActionListener actionListener : actionListeners) {
                        commitComboBox.addActionListener(actionListener);
                    }
                    // Best effort is not available for asset allocation results
                    Dictionary.Stream stream = dictionary.getStream(mo.get(SourceFormatType.STREAM));
                    // For this stream the best-effort combo is disabled even with write rights;
                    // otherwise it follows the read-only flag.
                    if ("ASSET_ALLOCATION_RESULT".equals(stream.getName())) {
                        bestEffortCombo.setEnabled(false);
                    } else {
                        bestEffortCombo.setEnabled(!rightReadOnly);
                    }
                    // Best effort
                    Boolean isBestEffort = mo.get(SourceFormatType.IS_BEST_EFFORT);
                    if (isBestEffort != null && isBestEffort) {
                        bestEffortCombo.setSelectedIndex(1);
                    } else {
                        bestEffortCombo.setSelectedIndex(0);
                    }
                    // Debug mode
                    Boolean isDebug = mo.get(SourceFormatType.IS_DEBUG_MODE);
                    if (isDebug != null && isDebug) {
                        loggingCombo.setSelectedIndex(1);
                    } else {
                        loggingCombo.setSelectedIndex(0);
                    }
                    // Impact analysis mode
                    Integer impactAnalysisMode = mo.get(SourceFormatType.IMPACT_ANALYSIS_MODE);
                    // With no stored mode, the combo keeps whatever it showed for the previously
                    // selected format.
                    if (impactAnalysisMode != null) {
                        // The combo items are TImpactAnalysisModeType objects, so the stored
                        // integer id is turned back into its object before selection.
                        impactAnalysisModeCombo.setSelectedItem(moSet.findMoByIntId(TImpactAnalysisModeType.INSTANCE, impactAnalysisMode));
                    }
                }
        );

        // manage stream selection, refresh rules table
        this.selectionHandler.addListener(StreamsType.INSTANCE, (MoSingleSelectionListener) mo -> rulesTable.refresh());

        // manage Stream Rule selection
        this.selectionHandler.addListener(StreamsRuleType.INSTANCE, (MoSingleSelectionListener) mo -> {
            if (mo == null)
                return;
            // Column visibility is set first, then paramMoSet is rebuilt for the selected rule.
            refreshParamTable(mo);
            initTempMoSet(mo);
        });

        // listen to change in parameter and save user modifications
        this.paramMoSet.addUpdateChangeListener(SourceRuleParameterType.INSTANCE, (mo, field, value) -> {
            ManagedObject persistentMo = moSet.findMo(mo.getKey());
            // if no mo found
            if (persistentMo == null)
                moSet.create(mo.getKey());
            // update mo in persistent moset
            moSet.update(mo.getKey(), field, value);
        });
    }

    /**
     * Picks the combo index from the stored frequency. Only a value equal to the each-line default
     * (1) selects index 1; null or any other number, such as 75 or 200, selects the batch index 0.
     * updateCommitFrequency then normalises the stored value.
     */
    private void initCommitFrequency(final ManagedObject mo) {
        Integer commitFreq = mo.get(SourceFormatType.COMMIT_FREQUENCY);
        if (Integer.valueOf(CommitFrequency.EACH_LINE_COMMIT.getDefaultFrequency()).equals(commitFreq)) {
            commitComboBox.setSelectedIndex(CommitFrequency.EACH_LINE_COMMIT.comboIndex);
        } else {
            commitComboBox.setSelectedIndex(CommitFrequency.BATCH_COMMIT.comboIndex);
        }
        updateCommitFrequency(mo);
    }

    /**
     * Create the panel.
     *
     * @return {@link JPanel} the created panel
     */
    public JPanel createPanel() {

        // Builds every remaining widget and assigns the fields the listeners rely on; it returns
        // mappingPanel, which updateCommitFrequency later revalidates.
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);

        JTextField packageText = new JTextField(packageMo.get(FolderType.NAME));
        packageText.setEnabled(false);
        packageText.setName(MoGuiUtils.getFieldFullName(FolderType.NAME));

        JComponent formatNameText = factory.getEditor(SourceFormatType.FORMAT_NAME, false, true);
        JComponent streamTypeTxt = factory.getEditor(SourceFormatType.STREAM, false, true);
        JPanel impactAnalysisModePanel = createImpactAnalysisModePanel();

        JComponent transacCombo = createTransacCombo();
        JScrollPane activatedRulesPanel = getActivatedRulesPanel();

        // Rules list on top, parameter table and rule description below; the divider starts 150
        // pixels from the top.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setDividerLocation(150);
        splitPane.add(activatedRulesPanel, JSplitPane.TOP);

        splitPane.add(getFieldDescriptionPanel(), JSplitPane.BOTTOM);

        // Each row is a label followed by an editor spanning two or three grid cells; the commit
        // row puts the combo and the count editor side by side so the count can be hidden alone.
        mappingPanel = GUIGridPanelBuilder.init().add(factory.getLabel(SourceFormatType.FORMAT_NAME))
                .add(formatNameText, 2)
                .newRow()
                .add(new JLabel(ATRResource.getString("diformat.folder.field.name")))
                .add(packageText, 2)
                .newRow()
                .add(factory.getLabel(SourceFormatType.STREAM))
                .add(streamTypeTxt, 2)
                .newRow()
                .add(factory, SourceFormatType.ALLOW_TRUE_DOUBLE, true, 3)
                .newRow()
                .add(ATRResource.getString("format.option.panel.commitFrequency"), commitComboBox)
                .add(commitCount)
                .newRow()
                .add(ATRResource.getString("format.option.panel.errorMgt"), transacCombo, 3)
                .newRow()
                .add(ATRResource.getString("format.option.panel.logging"), createLoggingCombo(), 3)
                .newRow()
                .add(impactAnalysisModePanel, 3, new Insets(0, 0, 0, 0))
                .newRow()
                .add(splitPane, 3, true)
                .getFilledPanel();

        // Small preferred size so the split pane, not the rules list, decides how much height the
        // list gets.
        activatedRulesPanel.setPreferredSize(new Dimension(150, 50));

        JComponentUtils.resizeComponent(packageText, new Dimension(350, 20));
        JComponentUtils.resizeComponent(formatNameText, new Dimension(350, 20));
        JComponentUtils.resizeComponent(streamTypeTxt, new Dimension(350, 20));
        JComponentUtils.resizeComponent(commitComboBox, new Dimension(350, 20));
        JComponentUtils.resizeComponent(transacCombo, new Dimension(350, 20));

        mappingPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("format.option.panel")));
        // Aligns the panel's label widths, leaving out the label with the name given here.
        JComponentUtils.resizeAllPanelLabels(mappingPanel, new String[]{"reCalculationBestEffortLabel"});
        return mappingPanel;
    }

    /***
     * Create "best effort" combo box.
     *
     * @return the created combo box
     */
    private JComponent createTransacCombo() {
        // Index 0 means transactional load and index 1 means line-to-line, which is stored as
        // IS_BEST_EFFORT true.
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
        bestEffortCombo = factory.getJComboBox(new DefaultComboBoxModel<>(new String[] {ATRResource.getString("format.option.panel.transacLoad"), ATRResource.getString("format.option.panel.lineToLine")}));
        bestEffortCombo.setName("loadMgt");
        // Item listeners run for both the deselection and the selection event of one change; each
        // run writes the current index, so both write the same value to the last selected format.
        bestEffortCombo.addItemListener(e -> {
            ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            boolean bestEffort = bestEffortCombo.getSelectedIndex() == 1;
            moSet.update(formatMo.getKey(), SourceFormatType.IS_BEST_EFFORT, bestEffort);
        });
        return bestEffortCombo;
    }

    /***
     * Create "logging" combo box.
     *
     * @return the created combo box
     */
    private JComponent createLoggingCombo() {
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
        // Index 0 is production and index 1 is debug, stored as IS_DEBUG_MODE true.
        loggingCombo = factory.getJComboBox(new DefaultComboBoxModel<>(new String[] {ATRResource.getString("format.option.panel.production"), ATRResource.getString("format.option.panel.debug")}));
        loggingCombo.setName("messageMgt");
        loggingCombo.addItemListener(e -> {
            ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            Boolean isDebug = loggingCombo.getSelectedIndex() == 1 ? Boolean.TRUE : Boolean.FALSE;
            moSet.update(formatMo.getKey(), SourceFormatType.IS_DEBUG_MODE, isDebug);
        });
        return loggingCombo;
    }

    /**
     * Create "Impact analysis mode" panel.
     *
     * @return {@link JPanel}
     */
    private JPanel createImpactAnalysisModePanel() {
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
        // The factory's editor for this field is a combo whose items are TImpactAnalysisModeType
        // objects; the cast relies on that.
        impactAnalysisModeCombo = (JComboBox) factory.getEditor(SourceFormatType.IMPACT_ANALYSIS_MODE, false);
        impactAnalysisModeCombo.setName("impactAnalysisModeCombo");
        impactAnalysisModeCombo.addItemListener(e -> {
            ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            moSet.update(formatMo.getKey(), SourceFormatType.IMPACT_ANALYSIS_MODE, getImpactAnalysisModeComboValue());
        });
        JPanel impactAnalysisModePanel = GUIGridPanelBuilder.init().add(ATRResource.getString("format.option.panel.impactAnalysisMode"), impactAnalysisModeCombo).getFilledPanel();
        impactAnalysisModePanel.setName("impactAnalysisModePanel");

        return impactAnalysisModePanel;
    }

    /**
     * Falls back to WITHOUT_IMPACT_ANALYSIS when the combo is not built yet or nothing is
     * selected; otherwise returns the ID of the selected mode object.
     */
    private Integer getImpactAnalysisModeComboValue() {
        if (impactAnalysisModeCombo == null) {
            return TImpactAnalysisModeType.WITHOUT_IMPACT_ANALYSIS;
        }
        if (impactAnalysisModeCombo.getSelectedItem() == null) {
            return TImpactAnalysisModeType.WITHOUT_IMPACT_ANALYSIS;
        }
        return ((ManagedObject) impactAnalysisModeCombo.getSelectedItem()).get(TImpactAnalysisModeType.ID);
    }

    private void createCommitCombo() {
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
        // Item order must match CommitFrequency.comboIndex: batch at index 0, each-line at index
        // 1.
        commitComboBox = factory.getJComboBox(new DefaultComboBoxModel<>(new String[] {ATRResource.getString(CommitFrequency.BATCH_COMMIT.getResource()),
                ATRResource.getString(CommitFrequency.EACH_LINE_COMMIT.getResource())}));
        commitComboBox.setName("commitFrequency");
        commitComboBox.addActionListener(e -> {
            ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            updateCommitFrequency(formatMo);
        });
        // create commit count editor
        commitCount = factory.getEditor(SourceFormatType.COMMIT_FREQUENCY);
        commitCount.setEnabled(true);
        commitCount.setVisible(true);
    }

    /**
     * Turns the combo index into a stored frequency. Batch keeps any stored number and writes 75
     * only when none is stored, then shows the count editor. Each-line always writes 1 and hides
     * the editor. For example, a format with no frequency set to batch ends up with 75 and a
     * visible count of 75.
     */
    private void updateCommitFrequency(final ManagedObject formatMo) {
        CommitFrequency commitFrequency = CommitFrequency.fromIndex(commitComboBox.getSelectedIndex());
        if (commitFrequency != null) {
            switch (commitFrequency) {
                case BATCH_COMMIT:
                    // default value
                    Integer frequency = formatMo.get(SourceFormatType.COMMIT_FREQUENCY);
                    moSet.update(formatMo.getKey(), SourceFormatType.COMMIT_FREQUENCY,
                        frequency == null ? CommitFrequency.BATCH_COMMIT.getDefaultFrequency() : frequency.intValue());
                    commitCount.setEnabled(true);
                    commitCount.setVisible(true);
                    // Revalidates so the grid lays itself out again after the count editor's
                    // visibility changes.
                    mappingPanel.revalidate();
                    break;
                case EACH_LINE_COMMIT:
                    moSet.update(formatMo.getKey(), SourceFormatType.COMMIT_FREQUENCY, CommitFrequency.EACH_LINE_COMMIT.getDefaultFrequency());
                    commitCount.setEnabled(false);
                    commitCount.setVisible(false);
                    mappingPanel.revalidate();
                    break;
                default:
                    break;
            }
        }
    }

    private JScrollPane getActivatedRulesPanel() {
        // Rules table over StreamsRuleType rows; its first column is a tick box bound to a
        // SourceRules record per format, table and rule.
        rulesTable = JMoTableBuilder.init(StreamsRuleType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly)
                .addContainmentColumn("", new MoContainer() {

                    @Override
                    public boolean isDisplayed(final ManagedObject mo) {
                        // Mandatory rules show no tick box, so they cannot be switched off from
                        // here.
                        return !Boolean.TRUE.equals(mo.get(StreamsRuleType.IS_MANDATORY));
                    }

                    @Override
                    public boolean contains(final ManagedObject mo) {
                        // A rule counts as ticked only when its SourceRules record exists and
                        // IS_ACTIVATED is true; a missing record reads as unticked.
                        ManagedObject sourceRuleMo = moSet.findMo(getSourceRuleKey(mo));
                        return sourceRuleMo != null && Boolean.TRUE.equals(sourceRuleMo.get(SourceRulesType.IS_ACTIVATED));
                    }

                    @Override
                    public void add(final ManagedObject mo) {
                        // The first tick creates the SourceRules record; unticking later only
                        // clears IS_ACTIVATED and keeps the record.
                        Key sourceRuleKey = getSourceRuleKey(mo);
                        if (!moSet.contains(sourceRuleKey))
                            moSet.create(sourceRuleKey);
                        moSet.update(sourceRuleKey, SourceRulesType.IS_ACTIVATED, true);
                    }

                    @Override
                    public void remove(final ManagedObject mo) {
                        Key sourceRuleKey = getSourceRuleKey(mo);
                        moSet.update(sourceRuleKey, SourceRulesType.IS_ACTIVATED, false);
                    }

                    @Override
                    public List<ManagedObject> getMos() {
                        return Collections.emptyList();
                    }

                    @Override
                    public boolean isEnabled(final ManagedObject mo) {
                        return true;
                    }
                })
                .sortOnNextColumn()
                .addColumn(descriptionHandler.getName(StreamsRuleType.NAME), (MoStringifier) (mo, moSet) -> {
                    String ruleName = mo.get(StreamsRuleType.NAME);
                    ManagedObject streamMo = MoLinkUtils.findTargetMo(mo, StreamsRuleType.STREAM_ID, moSet);
                    String ruleTable = mo.get(StreamsRuleType.TABLE_NAME);
                    String translationKey = ruleName + "." + ruleTable;
                    Dictionary.Stream stream = dictionary.getStream(streamMo.get(StreamsType.NAME));
                    String translation = stream.getI18N().getTranslation(translationKey, moSet.getCurrentLocale(), Dictionary.NodeType.RULE);
                    if (translationKey.equals(translation))
                        return ruleName;
                    return translation;

                })
                .addColumn(StreamsRuleType.TABLE_NAME)
                .getTable();
        rulesTable.setName("ruleTable");
        // Column 0 holds only the tick box, so it is shrunk to icon width.
        TableUtils.resizeIconColumn(rulesTable, 0);
        return new JScrollPane(rulesTable);
    }

    private JComponent getFieldDescriptionPanel() {
        // Text area that follows StreamsRule selection and shows the text
        // RuleDescriptionStringifier builds for the selected rule.
        JMoStringifiedTextArea descriptionTextArea = new JMoStringifiedTextArea(RuleDescriptionStringifier.DESCRIPTION, StreamsRuleType.INSTANCE, new RuleDescriptionStringifier(), moSet, selectionHandler);

        DefaultCellEditorProvider editorProvider = new DefaultCellEditorProvider(SourceRuleParameterType.PARAM_VALUE);
        // A value cell is read-only when the parameter has USER_MODIF_ENABLED false.
        editorProvider.setReadOnlyProvider(mo -> !(boolean) mo.get(SourceRuleParameterType.USER_MODIF_ENABLED));

        // Same style for name and value cells: italic for parameters the user may not change,
        // plain for the others.
        RendererParameters rendererParams = mo -> new Style() {

            @Override
            public boolean isFullyFilled() {
                return true;
            }

            @Override
            public Color getForegroundColor(final boolean selected) {
                return null;
            }

            @Override
            public Color getBackgroundColor() {
                return null;
            }

            @Override
            public int getFontStyle() {
                return !(boolean) mo.get(SourceRuleParameterType.USER_MODIF_ENABLED) ? Font.ITALIC : Font.PLAIN;
            }

            @Override
            public Color getSelectedBackgroundColor() {
                return null;
            }

            @Override
            public Border getCellSelectionBorder() {
                return null;
            }
        };

        // Runs on paramMoSet, not moSet. Column order is 0 name, 1 targeted field, 2 select-field
        // button, 3 value, 4 aggregation button, 5 default-value button; the resize calls and
        // FIELD_GROUP (columns 1 and 2) depend on this order.
        ruleParamsTable = JMoTableBuilder.init(SourceRuleParameterType.INSTANCE, paramMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly)
                .addVisibilityGroup(FIELD_GROUP)
                .sortOnNextColumn()
                .addColorColumn(SourceRuleParameterType.PARAM_NAME, rendererParams)
                .addColumn(SourceRuleParameterType.PARAM_TARGETED_FIELD).addCurrentColumnToGroup(FIELD_GROUP)
                .addButtonColumn("", ATRResource.getString("di.parameters.select.field"), new FieldRuleActionConverter(paramMoSet, moSet, selectionHandler, descriptionHandler, rightReadOnly,
                        dictionary)).addCurrentColumnToGroup(FIELD_GROUP)
                .addEditableColumn(descriptionHandler.getName(SourceRuleParameterType.PARAM_VALUE), SourceRuleParameterType.PARAM_VALUE, editorProvider, rendererParams)
                .addButtonColumn("", "", new FieldAggregationActionConverter(paramMoSet, moSet, selectionHandler, descriptionHandler, rightReadOnly,
                        dictionary, mappingPanel))
                .addButtonColumn("", ATRResource.getString("format.parameters.defaultValue"), new DefaultValueActionConverter())
                .disableSort()
                .getTable();
        ruleParamsTable.setName("ruleParamsTable");
        TableUtils.resizeIconColumn(ruleParamsTable, 2);
        TableUtils.resizeIconColumn(ruleParamsTable, 4);
        TableUtils.resizeIconColumn(ruleParamsTable, 5);

        // The field columns start hidden until an "aggregation" rule is selected.
        ruleParamsTable.setVisible(FIELD_GROUP, false);
        JScrollPane tableSrollPane = new JScrollPane(ruleParamsTable);
        tableSrollPane.setPreferredSize(new Dimension(400, 100));
        descriptionTextArea.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        descriptionTextArea.setPreferredSize(new Dimension(400, 50));

        JPanel descriptionPanel = new JPanel(new BorderLayout(2, 5));
        descriptionPanel.add(tableSrollPane, BorderLayout.CENTER);
        descriptionPanel.add(descriptionTextArea, BorderLayout.SOUTH);
        descriptionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("mapping.rule.description")));

        return descriptionPanel;
    }

    private void refreshParamTable(ManagedObject streamRuleMo) {
        String ruleName = streamRuleMo.get(StreamsRuleType.NAME);
        // Shows the field group only when the rule name equals "aggregation"; any other name, or
        // null, hides it.
        ruleParamsTable.setVisible(FIELD_GROUP, StringUtils.equals("aggregation", ruleName));
    }

    /**
     * Builds one parameter object per dictionary parameter of the rule, with its default value,
     * targeted field and editability, under the selected format's name. It loads them into
     * paramMoSet and then replaces value and targeted field wherever moSet holds a record with the
     * same key.
     */
    private void initTempMoSet(ManagedObject ruleMo) {
        ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
        String ruleName = ruleMo.get(StreamsRuleType.NAME);
        String tableName = ruleMo.get(StreamsRuleType.TABLE_NAME);
        // The rule's object type comes from its table name; together with the rule name it forms
        // the RuleKey that the stream's rule settings are looked up by.
        ObjectType ruleObjectType = BrabetorTypesRepository.get().getObjectTypeFromTable(tableName);
        Dictionary.Stream stream = dictionary.getStream(formatMo.get(SourceFormatType.STREAM));
        RuleKey ruleKey = new RuleKey(ruleObjectType, ruleName);
        List<ManagedObject> paramMos = new ArrayList<>();
        Rule.RuleParameter[] parameters = stream.getRulesSettings().getParameters(ruleKey);
        for (Rule.RuleParameter parameter : parameters) {
            ManagedObject paramMo = ManagedObjectBuilder.init(SourceRuleParameterType.INSTANCE)
                    .set(SourceRuleParameterType.FORMAT_NAME, formatMo.get(SourceFormatType.FORMAT_NAME))
                    .set(SourceRuleParameterType.RULE_NAME, ruleName)
                    .set(SourceRuleParameterType.TABLE_NAME, tableName)
                    .set(SourceRuleParameterType.PARAM_NAME, parameter.getName())
                    .set(SourceRuleParameterType.PARAM_VALUE, parameter.getValue())
                    .set(SourceRuleParameterType.PARAM_TARGETED_FIELD, parameter.getField())
                    .set(SourceRuleParameterType.USER_MODIF_ENABLED, parameter.isUserModifEnabled())
                    .getMo();
            paramMos.add(paramMo);
        }
        // Reset drops the previous rule's parameters before the new ones are loaded.
        paramMoSet.reset(new ObjectType[]{SourceRuleParameterType.INSTANCE}, paramMos);

        // Overrides are applied after the reset, so values stored in moSet take precedence over
        // dictionary defaults.
        for (ManagedObject dicoParamMo : paramMos) {
            ManagedObject formatParamMo = moSet.findMo(dicoParamMo.getKey());
            // if param overriden, copy value
            if (formatParamMo != null) {
                paramMoSet.update(dicoParamMo.getKey(), SourceRuleParameterType.PARAM_VALUE, formatParamMo.get(SourceRuleParameterType.PARAM_VALUE));
                paramMoSet.update(dicoParamMo.getKey(), SourceRuleParameterType.PARAM_TARGETED_FIELD, formatParamMo.get(SourceRuleParameterType.PARAM_TARGETED_FIELD));
            }
        }
    }

    /**
     * Key of the SourceRules record for the current format, the rule's table and the rule name;
     * because it reads the last selected format, activation is tracked per format.
     */
    private Key getSourceRuleKey(final ManagedObject streamRuleMo) {
        ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
        String ruleName = streamRuleMo.get(StreamsRuleType.NAME);
        String tableName = streamRuleMo.get(StreamsRuleType.TABLE_NAME);
        return KeyBuilder.init(SourceRulesType.INSTANCE)
                .set(SourceRulesType.FORMAT_NAME, formatMo.get(SourceFormatType.FORMAT_NAME))
                .set(SourceRulesType.TABLE_NAME, tableName)
                .set(SourceRulesType.RULE_NAME, ruleName)
                .getKey();
    }

    /**
     * Default-value button in column 5. It puts the dictionary default back into paramMoSet and
     * removes the override from moSet; the delete comes after the update, so any record the update
     * listener writes into moSet is removed as well.
     */
    private class DefaultValueActionConverter implements ActionConverter {
        @Override
        public void process(final ManagedObject parameterMo) {

            ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            ManagedObject ruleMo = selectionHandler.getLastSelectedMo(StreamsRuleType.INSTANCE);
            String tableName = ruleMo.get(StreamsRuleType.TABLE_NAME);
            String ruleName = ruleMo.get(StreamsRuleType.NAME);
            ObjectType ruleObjectType = BrabetorTypesRepository.get().getObjectTypeFromTable(tableName);
            Dictionary.Stream stream = dictionary.getStream(formatMo.get(SourceFormatType.STREAM));
            RuleKey ruleKey = new RuleKey(ruleObjectType, ruleName);
            Rule.RuleParameter[] parameters = stream.getRulesSettings().getParameters(ruleKey);
            for (Rule.RuleParameter parameter : parameters) {
                // if parameter have same name as method arg
                if (parameter.getName().equals(parameterMo.get(SourceRuleParameterType.PARAM_NAME)))
                    // then reset parameter value to default one
                    paramMoSet.update(parameterMo.getKey(), SourceRuleParameterType.PARAM_VALUE, parameter.getValue());
            }
            // if param is overriden in moset, we delete it.
            if (moSet.contains(parameterMo.getKey())) {
                moSet.delete(parameterMo.getKey());
            }
        }

        @Override
        public boolean hasAction(final ManagedObject mo) {
            // Editable parameters are the only ones with an action, a visible button or an icon.
            return (boolean) mo.get(SourceRuleParameterType.USER_MODIF_ENABLED);
        }

        @Override
        public boolean isEnabled(final ManagedObject mo) {
            // The button is enabled only when an override exists in moSet, that is, once the value
            // differs from a dictionary default load.
            ManagedObject persistentMo = moSet.findMo(mo.getKey());
            return persistentMo != null;
        }

        @Override
        public boolean isVisible(final ManagedObject mo) {
            return (boolean) mo.get(SourceRuleParameterType.USER_MODIF_ENABLED);
        }

        @Override
        public String getToolTip(final ManagedObject mo) {
            return ATRResource.getString("format.parameters.defaultValue");
        }

        @Override
        public ImageIcon toIcon(final ManagedObject mo) {
            if ((boolean) mo.get(SourceRuleParameterType.USER_MODIF_ENABLED)) {
                return IconsResource.getImageIcon("clear.icon");
            }
            return null;
        }

        @Override
        public MoStringifier getStringifier() {
            return null;
        }
    }

    /**
     * Builds the key "ruleName.tableName.description" and translates it through the dictionary of
     * the rule's stream, which is found by the rule's STREAM_ID; a null rule gives an empty
     * string.
     */
    private class RuleDescriptionStringifier implements MoStringifier {

        private static final String DESCRIPTION = "description";

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
            if (mo == null)
                return "";
            Integer streamId = mo.get(StreamsRuleType.STREAM_ID);
            String ruleName = mo.get(StreamsRuleType.NAME);
            String tableName = mo.get(StreamsRuleType.TABLE_NAME);
            ManagedObject streamMo = moSet.getMo(KeyBuilder.createSingle(StreamsType.INSTANCE, streamId));
            String name = ruleName + "." + tableName + "." + DESCRIPTION;
            return dictionary.getStream(streamMo.get(StreamsType.NAME)).getI18N().getTranslation(name, moSet.getCurrentLocale(), Dictionary.NodeType.RULE);
        }
    }

    /**
     * comboIndex must match the item order in createCommitCombo. defaultFrequency is the value
     * written for the mode: 75 for a batch format with no stored value, and always 1 for
     * each-line.
     */
    private enum CommitFrequency {
        BATCH_COMMIT(0, "format.option.panel.commitEvery", 75),
        EACH_LINE_COMMIT(1, "format.option.panel.commitAll", 1);

        private final int comboIndex;
        private final String resource;
        private final int defaultFrequency;

        CommitFrequency(final int comboIndex, final String resource, final int defaultFrequency) {
            this.comboIndex = comboIndex;
            this.resource = resource;
            this.defaultFrequency = defaultFrequency;
        }

        String getResource() {
            return resource;
        }

        int getDefaultFrequency() {
            return defaultFrequency;
        }

        /**
         * Returns the constant whose comboIndex matches; any other index, including -1 for no
         * selection, falls back to BATCH_COMMIT, so the result is never null.
         */
        static CommitFrequency fromIndex(final int comboIndex) {
            for (CommitFrequency commitFrequency : values()) {
                if (commitFrequency.comboIndex == comboIndex) {
                    return commitFrequency;
                }
            }
            return BATCH_COMMIT;
        }
    }

}
