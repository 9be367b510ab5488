/*
 * A modal dialog lists the report templates allowed by a constraint and, when one is selected,
 * builds a prompt form from that template's variables, fills known prompts from the caller's
 * entity, frequency, configuration and dates, and runs the report. The inner panel loads every row
 * it needs once, in its constructor, into a single MoSet. The selection listener then rebuilds a
 * one-row prompt object type and the bottom panels for each selected template. ReportPromptVisitor
 * prefills each prompt and its list-of-values combo. The dialog and panel share one
 * MoSelectionHandler, and the launch button is gated by reportingStarted and templateSelectedOk.
 */
package com.brabetor.attrib.client.panels.reporting.reporter;

import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.panels.reporting.lov.LOVInfo;
import com.brabetor.attrib.client.panels.reporting.lov.LOVInterceptingFactory;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.interfaces.reporting.types.ReporterObjectTypeExtractor;
import com.brabetor.interfaces.tech.operations.lov.LovTmpObjectType;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPrompt;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPromptUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.format.TFormatTypeLgType;
import com.brabetor.metamodel.reporting.format.TFormatTypeType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateFormatAssocType;
import com.brabetor.metamodel.reporting.template.RepTemplateLgType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableLgType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Takes part in report runs as a LaunchReportingFollowup: reportingStarted and reportingFinished
 * switch the launch button off and back on around a run.
 */
public class LaunchReportingDialog extends ATRDialog implements LaunchReportingFollowup {

    /**
     * The only child panel; it owns the data, the prompt form and the actual launch.
     */
    private final LaunchReportingPanel lauchReportPanel;
    /**
     * True between the reportingStarted and reportingFinished callbacks; while it is true the
     * update functor keeps the launch button disabled.
     */
    private boolean reportingStarted;

    /**
     * Set only after a template's prompt form was built without an exception, and cleared when
     * that build throws.
     */
    private boolean templateSelectedOk = false;

    private final JMoButton launchReportingBtn;

    /**
     * Shared by the template table, the editors, the launch button and the panel listener, so a
     * selection made in one is seen by the others.
     */
    private final MoSelectionHandler selectionHandler = new MoSelectionHandler();

    public LaunchReportingDialog(final Integer entityId, final Integer frequencyId, final Date productionDate, final Date beginDate,
            Integer configId, final Constraint templateConstraint, ReportDisplayFunctor displayFunctor, Component parentPanel,
            MoAccess moAccess, List<TPromptTypeType.MoTPromptTypeType> supportedPromptTypes) {
        // The parent component's root must be a Frame, otherwise this cast throws
        // ClassCastException before the dialog exists.
        super((Frame) SwingUtilities.getRoot(parentPanel), ATRResource.getString("RestitutionAction.launchReporting"), true, 2);

        // The panel is built before the button, but its selection listener reads
        // launchReportingBtn only when it fires, after this constructor has assigned it.
        lauchReportPanel = new LaunchReportingPanel(entityId, frequencyId, productionDate, beginDate, configId, moAccess, displayFunctor,
                templateConstraint, supportedPromptTypes);
        lauchReportPanel.setName("prompts");

        // Reporting button
        launchReportingBtn = new JMoButton(ATRResource.getString("reporter.generation.launch"), IconsResource.getImageIcon("preview.icon"),
                RepTemplateType.INSTANCE, selectionHandler, mo -> {
                    // The launch runs first and the dialog is disposed straight after, so the user
                    // never returns to this dialog for the same run.
                    lauchReportPanel.launchReporting();
                    dispose();
                });
        launchReportingBtn.setName("launch");
        // Enabled only while no run is in progress and the last selected template produced a
        // usable prompt form.
        launchReportingBtn.setUpdateFunctor(mo -> !reportingStarted && templateSelectedOk);
        // Index 0 puts the launch button before any command buttons the base dialog already holds.
        getPnCommand().add(launchReportingBtn, 0);

        // Layout and placement are done last, once the panel and button both exist, so pack()
        // sizes a complete dialog.
        complete(lauchReportPanel, parentPanel);
    }

    private void complete(LaunchReportingPanel panel, Component parentPanel) {
        setName(LaunchReportingDialog.class.getName());
        getMainContainer().add(panel, BorderLayout.CENTER);
        // Dimension
        panel.setPreferredSize(new Dimension(500, 550));
        panel.setMinimumSize(new Dimension(500, 550));
        panel.setMaximumSize(new Dimension(500, 550));
        repaint();
        pack();
        setResizable(true);
        // Centres the dialog on the component that opened it.
        setLocationRelativeTo(parentPanel);
    }

    @Override
    public void reportingStarted() {
        // The flag and the explicit disable act together: the flag stops the update functor from
        // re-enabling the button during the run.
        reportingStarted = true;
        launchReportingBtn.setEnabled(false);
    }

    @Override
    public void reportingFinished() {
        // Clearing the flag lets the update functor enable the button again on its next check.
        reportingStarted = false;
        final ManagedObject templateMo = selectionHandler.getLastSelectedMo(RepTemplateType.INSTANCE);
        // Enables the button whenever a template is still the last selection in the shared
        // handler, and disables it when none is.
        launchReportingBtn.setEnabled(templateMo != null);
    }

    /**
     * Holds the template table above a bottom area that is rebuilt on each template selection; the
     * captured context values feed both the queries and the prompt prefill.
     */
    private class LaunchReportingPanel extends AbstractJMoPanel {

        private final Integer entityId;
        private final Integer frequencyId;
        private final Date productionDate;
        private final Date beginDate;
        private final Integer configId;
        private final MoAccess moAccess;
        private final ReportDisplayFunctor displayFunctor;
        private final List<TPromptTypeType.MoTPromptTypeType> supportedPromptTypes;
        /**
         * Filled once by loadData and reused for templates, formats, variables, lists of values
         * and the current prompt row.
         */
        private MoSet moSet;
        /**
         * The object type generated for the selected template's prompts, or null before any
         * selection; the listener resets its rows before replacing it.
         */
        private ObjectType promptObjectType;
        /**
         * Holds the scrolled prompt form; it is emptied and refilled on each selection.
         */
        private JPanel promptPanel;

        private final Constraint templateConstraint;
        /**
         * Exists only while a template for which TemplateViewer.isBirtTemplate is true is
         * selected; null means the standard PDF format is used.
         */
        private JMoComboBox formatCombo;

        /**
         * Receives the prompt panel in its centre and an optional format and log panel at its
         * north edge.
         */
        private JPanel bottomPanel;

        /**
         * Passed to PromptsPanelBuilder.getPromptsPanel with each prompt form it builds.
         */
        private static final boolean CHECK_IF_MODIFICATIONS_ALLOWED = true;

        /**
         * Written by order and then read by buildPromptPanel, so order must run first for each
         * template.
         */
        private HashSet<LovPrompt> lovPrompts;

        // LOG
        private JTextField clientTextField;
        private JTextField purposeTextField;

        private LaunchReportingPanel(Integer entityId, Integer frequencyId, Date productionDate, Date beginDate, Integer configId, MoAccess moAccess,
                ReportDisplayFunctor displayFunctor, Constraint templateConstraint, List<TPromptTypeType.MoTPromptTypeType> supportedPromptTypes) {
            this.templateConstraint = templateConstraint;
            this.entityId = entityId;
            this.frequencyId = frequencyId;
            this.productionDate = productionDate;
            this.beginDate = beginDate;
            this.configId = configId;
            this.moAccess = moAccess;
            this.displayFunctor = displayFunctor;
            this.supportedPromptTypes = supportedPromptTypes;
            // loadData must run before createLayout, because the template table is built over
            // moSet.
            loadData();
            setLayout(new BorderLayout());
            createLayout();
            initListeners();
        }

        protected void createLayout() {
            final JSplitPane splitPane = GUISplitPanelBuilder.initVertical().setTop(new JScrollPane(createTable())).setBottom(createBottomPanel())
                    .setDividerLocation(200).getSplitPane();
            add(splitPane);
        }

        private JPanel createBottomPanel() {
            bottomPanel = new JPanel(new BorderLayout());
            // The prompt panel starts at the north edge; after a selection the listener clears
            // bottomPanel and puts it back at the centre.
            bottomPanel.add(createPromptPanel(), BorderLayout.NORTH);
            return bottomPanel;
        }

        private JMoTable createTable() {
            // The table lists the templates in moSet and publishes the user's choice through the
            // shared selectionHandler.
            return JMoTableBuilder.init(RepTemplateType.INSTANCE, moSet, selectionHandler, moAccess.getDescriptionHandler(), MoStatusProvider.NULL,
                    true).addColumn(RepTemplateType.NAME).addColumn(RepTemplateType.DESCRIPTION).getTable();
        }

        private JPanel createPromptPanel() {
            promptPanel = new JPanel(new BorderLayout());
            return promptPanel;
        }

        /**
         * Builds a combo box that offers only the formats linked to the given template through the
         * template-format association rows.
         */
        private JPanel buildFormatPanel(ManagedObject templateMo) {
            JPanel formatPanel = new JPanel(new BorderLayout());
            formatPanel.setName("formats");

            // Keeps the association rows whose TEMPLATE_ID equals the selected template's ID, then
            // collects their REP_FORMAT_ID values; for example, rows pointing to formats 3 and 5
            // give the list [3, 5].
            final List<ManagedObject> assocMos = moSet.getAll(RepTemplateFormatAssocType.INSTANCE,
                    new MoFieldFilter(RepTemplateFormatAssocType.TEMPLATE_ID, templateMo.get(RepTemplateType.ID)));
            final List<Integer> repFormatMoIds = MoUtils.getValues(assocMos, RepTemplateFormatAssocType.REP_FORMAT_ID);

            final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
            // The filter rejects a null format row and any format whose ID is not in the collected
            // list, so a template with no associations gives an empty combo.
            formatCombo = editorFactory.getSelectionComboBox(RepFormatType.NAME,
                    repFormatMo -> repFormatMo != null && repFormatMoIds.contains(repFormatMo.get(RepFormatType.ID)), false, SelectionChange.NULL);
            formatCombo.setName("formatCombo");

            final JPanel panel = GUIGridPanelBuilder.init().add(ATRResource.getString("Reporter.Display.mode.format"), formatCombo).getFilledPanel();
            formatPanel.add(panel, BorderLayout.CENTER);
            formatPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Reporter.Display.mode")));

            formatPanel.repaint();
            return formatPanel;
        }

        /**
         * Builds the client name and purpose text inputs, whose text is handed to the launch as
         * log information.
         */
        private JPanel buildLogInformationPanel() {
            JPanel logInformationPanel = new JPanel(new BorderLayout());
            logInformationPanel.setName("logInformation");

            final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);

            // ClientName
            clientTextField = editorFactory.getJTextField();
            JScrollPane clientScrollPane = createScrollPane(clientTextField, "clientName");

            // Purpose
            purposeTextField = editorFactory.getJTextField();
            JScrollPane purposeScrollPane = createScrollPane(purposeTextField, "purpose");

            // ClientName and Purposes Panel
            final JPanel panel = GUIGridPanelBuilder.init()
                    .add(ATRResource.getString("Reporter.logInformation.clientName"), clientScrollPane).newRow()
                    .add(ATRResource.getString("Reporter.logInformation.purpose"), purposeScrollPane).newRow()
                    .getFilledPanel(ATRResource.getString("Reporter.logInformation"));

            logInformationPanel.add(panel, BorderLayout.CENTER);

            logInformationPanel.repaint();
            return logInformationPanel;
        }

        /**
         * Wraps a text field in a scroll pane 200 pixels wide and exactly one field high.
         */
        private JScrollPane createScrollPane(JTextField textField, String name) {
            // The height is read before the border is removed, so it still includes the field's
            // own border space.
            final double height = textField.getPreferredSize().getHeight();
            textField.setBorder(null);
            textField.setName(name);
            JScrollPane clientScrollPane = new JScrollPane(textField);
            // DoubleUtils.getInt turns the double height into the int that Dimension needs.
            clientScrollPane.setMaximumSize(new Dimension(200, DoubleUtils.getInt(height)));
            clientScrollPane.setPreferredSize(new Dimension(200, DoubleUtils.getInt(height)));
            return clientScrollPane;
        }

        /**
         * Registers the single listener that rebuilds the whole bottom area each time the template
         * selection changes, including a change to no selection.
         */
        private void initListeners() {
            selectionHandler.addListener(RepTemplateType.INSTANCE, (MoSingleSelectionListener) templateMo -> {
                // Everything from the previous template is removed first, and the three editor
                // fields are nulled so launchReporting and getSelectedRepFormatMo do not read
                // stale editors.
                bottomPanel.removeAll();
                promptPanel.removeAll();
                formatCombo = null;
                clientTextField = null;
                purposeTextField = null;
                revalidate();
                repaint();
                if (promptObjectType != null) {
                    // Empties the rows of the previous prompt type, so only the new template's
                    // prompt row stays in moSet.
                    moSet.reset(new ObjectType[] {promptObjectType}, Collections.emptyList());
                    promptObjectType = null;
                }
                if (templateMo != null) {
                    // Keeps only the variables of the selected template, matched on TEMPLATE_ID.
                    final List<ManagedObject> variableMos = MoUtils.filter(moSet.getAll(RepTemplateVariableType.INSTANCE),
                            RepTemplateVariableType.TEMPLATE_ID, templateMo.get(RepTemplateType.ID));

                    // create prompt object type and mo
                    promptObjectType = ReporterObjectTypeExtractor.extract(templateMo, variableMos);
                    final ManagedObjectBuilder builder = ManagedObjectBuilder.init(promptObjectType);
                    // The prompt row is always created with id 1; only one prompt row exists at a
                    // time because each reset replaces the previous one.
                    builder.set(promptObjectType.getField("id"), Integer.valueOf(1));
                    final ManagedObject promptMo = builder.getMo();
                    // The row has to be in moSet before editors bind to its key in
                    // buildPromptPanel.
                    moSet.reset(new ObjectType[] {promptObjectType}, Collections.singletonList(promptMo));

                    try {
                        // create the lov helper able to generate combo box
                        final LOVHelper lovHelper = LOVHelper.initWithLovMos(moSet, moAccess, findLovMosFrom(variableMos));
                        // display the prompt panel
                        final List<Field> orderedFields = order(templateMo.get(RepTemplateType.ID));
                        final List<LOVInfo> lovInfos = buildPromptPanel(templateMo, promptMo.getKey(), lovHelper, orderedFields);

                        bottomPanel.add(promptPanel, BorderLayout.CENTER);
                        // make the right choices according to the prompt value
                        for (Field promptField : orderedFields) {
                            // Each generated field carries, as additional data, the variable row
                            // it came from; its PROMPT_TYPE_ID chooses the visit method below.
                            final ManagedObject promptVariableMo = ReporterObjectTypeExtractor.ASSOCIATED_MO
                                    .getAdditionalData(promptField);
                            final Integer promptTypeId = promptVariableMo.get(RepTemplateVariableType.PROMPT_TYPE_ID);
                            TPromptTypeType.visit(promptTypeId, createPromptVisitor(builder, promptField, lovInfos, lovHelper));
                        }
                        templateSelectedOk = true;

                        JPanel beforPromtPanel = new JPanel(new BorderLayout());
                        // The format panel goes to the north and the log panel to the south of one
                        // wrapper, which then takes bottomPanel's north edge.
                        if (TemplateViewer.isBirtTemplate(templateMo)) {
                            JPanel formatPanel = buildFormatPanel(templateMo);
                            beforPromtPanel.add(formatPanel, BorderLayout.NORTH);
                        }
                        if (TemplateViewer.isLogActivated(templateMo, moSet)) {
                            JPanel logInformationPanel = buildLogInformationPanel();
                            beforPromtPanel.add(logInformationPanel, BorderLayout.SOUTH);
                        }
                        bottomPanel.add(beforPromtPanel, BorderLayout.NORTH);

                        revalidate();
                        repaint();

                        // Selecting the prompt row makes it the last selected row of
                        // promptObjectType, which launchReporting reads.
                        selectionHandler.forceSelect(moSet.getMo(promptMo.getKey()));
                    } catch (Exception exc) {
                        // Any failure while building the prompts disables the launch and shows the
                        // exception message in an error dialog; the bottom area stays as far as it
                        // was built.
                        templateSelectedOk = false;
                        launchReportingBtn.setEnabled(templateSelectedOk);
                        MessageDialog.showMessageErrorDialog(LaunchReportingDialog.this, ATRResource.getString("error"), exc.getLocalizedMessage());
                    }
                }
            });
        }

        /**
         * Collects the non-null LIST_OF_VALUE_ID of each variable and returns the list-of-values
         * rows with those IDs; with no such IDs the result is empty.
         */
        private MoList findLovMosFrom(List<ManagedObject> variableMos) {
            final List lovIdList = new ArrayList();
            for (ManagedObject variableMo : variableMos) {
                final Integer lovId = variableMo.get(RepTemplateVariableType.LIST_OF_VALUE_ID);
                if (lovId != null) {
                    lovIdList.add(lovId);
                }
            }
            // Duplicate IDs in the list are harmless, because contains only tests membership.
            return moSet.getAll(RepListOfValueType.INSTANCE, mo -> lovIdList.contains(mo.get(RepListOfValueType.ID)));
        }

        /**
         * Creates a visitor bound to one prompt field and the shared builder.
         */
        private TPromptTypeType.Visitor createPromptVisitor(ManagedObjectBuilder builder, Field promptField, List<LOVInfo> lovInfos,
                LOVHelper lovHelper) {
            return new ReportPromptVisitor(builder, promptField, lovInfos, lovHelper);
        }

        @Override
        protected void loadData() {
            // fetch the templates with all their references :
            // entity, lg, variables, lists of values, queries, prompt types and formats
            final MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale());
            // entityId is looked up both as a live portfolio and as a composite, and the firm is
            // reached by joining the firm ID to the composite's FIRM_ID, so whichever kind the id
            // names gets its rows.
            builder.addAll(moAccess.runQueries(
                    moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(Constraints.equal(PortfolioType.ID, entityId),
                            Constraints.equal(PortfolioType.IS_ALIVE, true))).select(PortfolioType.PORTFOLIO_TYPE).select(PortfolioType.CODE)
                            .select(PortfolioType.NAME),
                    moAccess.startQuery(GipsCompositeType.INSTANCE, Constraints.equal(GipsCompositeType.ID, entityId)).select(GipsCompositeType.FIRM_ID),
                    moAccess.startQuery(GipsFirmType.INSTANCE, Constraints.and(Constraints.equal(GipsFirmType.ID, GipsCompositeType.FIRM_ID),
                            Constraints.equal(GipsCompositeType.ID, entityId))).select(GipsFirmType.NAME).select(GipsFirmType.CODE),
                    moAccess.startQuery(RepTemplateType.INSTANCE, templateConstraint).selectAll(),
                    moAccess.startQuery(RepTemplateFormatAssocType.INSTANCE).selectAll(), moAccess.startQuery(RepFormatType.INSTANCE).selectAll(),
                    moAccess.startQuery(RepTemplateLgType.INSTANCE,
                            Constraints.and(Constraints.equal(RepTemplateLgType.ID, RepTemplateType.ID), templateConstraint)).selectAll(),
                    moAccess.startQuery(RepTemplateVariableType.INSTANCE,
                            Constraints.and(Constraints.equal(RepTemplateVariableType.TEMPLATE_ID, RepTemplateType.ID), templateConstraint)).selectAll(),
                    moAccess.startQuery(RepTemplateVariableLgType.INSTANCE,
                            Constraints.and(Constraints.equal(RepTemplateVariableLgType.ID, RepTemplateVariableType.ID),
                                    Constraints.equal(RepTemplateVariableType.TEMPLATE_ID, RepTemplateType.ID), templateConstraint)).selectAll(),
                    moAccess.startQuery(RepListOfValueType.INSTANCE).selectAll(), moAccess.startQuery(RepQueryType.INSTANCE).selectAll()));
            // These reference types come from the client cache instead of the database queries
            // above.
            builder.addAll(moAccess.getFromCache(new ObjectType[] {TechUserType.INSTANCE, TFrequencyType.INSTANCE, TPromptTypeType.INSTANCE,
                    TPortfConfigType.INSTANCE, TFormatTypeType.INSTANCE, TFormatTypeLgType.INSTANCE, TTemplateCategoryType.INSTANCE}));
            moSet = builder.getMoSet();
        }

        @Override
        public boolean isModified() {
            return false;
        }

        @Override
        public boolean commit() {
            return false;
        }

        /**
         * Builds the scrolled prompt form through an intercepting factory and returns the
         * list-of-values infos it recorded, which the visitor later uses to preselect entries.
         */
        private List<LOVInfo> buildPromptPanel(ManagedObject templateMo, Key reportMoKey, LOVHelper lovHelper, List<Field> fields) {
            final LOVInterceptingFactory editorFactory = new LOVInterceptingFactory(lovHelper, promptObjectType, moSet, selectionHandler, moAccess);
            final JPanel filledPanel = PromptsPanelBuilder.init(templateMo, lovHelper, lovPrompts, supportedPromptTypes, moSet, editorFactory, moAccess)
                    .getPromptsPanel(fields, reportMoKey, CHECK_IF_MODIFICATIONS_ALLOWED);
            final JScrollPane scrollPanel = new JScrollPane(filledPanel);
            // The border title is the prompts label followed by a space and the template name.
            scrollPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("RestitutionAction.prompts") + " "
                    + templateMo.get(RepTemplateType.NAME)));
            promptPanel.add(scrollPanel);
            revalidate();
            repaint();
            return editorFactory.getLovInfos();
        }

        /**
         * Orders the prompt type's non-key fields for the given template and, as a side effect,
         * stores that template's LOV prompts in lovPrompts.
         */
        private List<Field> order(Integer templateId) {
            final LovPromptUtils lovPromptUtils = LovPromptUtils.init(promptObjectType.getFieldsWithoutKeyFields(), templateId, moSet);
            lovPrompts = lovPromptUtils.getLovPrompts(templateId);
            return lovPromptUtils.getOrderedFields();
        }

        /**
         * Reads the current template and prompt row from the shared handler and hands them, with
         * the format and the optional log text, to TemplateViewer; the dialog itself is passed as
         * the followup.
         */
        private void launchReporting() {
            final ManagedObject templateMo = selectionHandler.getLastSelectedMo(RepTemplateType.INSTANCE);
            final ManagedObject promptMo = selectionHandler.getLastSelectedMo(promptObjectType);
            TemplateViewer.init(moSet, LaunchReportingDialog.this, displayFunctor, moAccess, LaunchReportingPanel.this).viewTemplate(templateMo,
                    promptMo, getSelectedRepFormatMo(), clientTextField != null ? clientTextField.getText() : null,
                    purposeTextField != null ? purposeTextField.getText() : null);
        }

        /**
         * Falls back to the standard PDF format when no format combo exists or nothing is selected
         * in it.
         */
        private ManagedObject getSelectedRepFormatMo() {
            if (formatCombo == null) {
                return RepFormatType.MO_STANDARD_PDF;
            }
            final ManagedObject formatMo = (ManagedObject) formatCombo.getSelectedItem();
            if (formatMo == null) {
                return RepFormatType.MO_STANDARD_PDF;
            } else {
                return formatMo;
            }
        }

        // PROMPT INITIALISATION

        private class ReportPromptVisitor implements TPromptTypeType.Visitor {
            /**
             * Builder and field pick the prompt to fill; lovInfos and lovHelper let a filled value
             * also select the matching list-of-values entry.
             */
            private final ManagedObjectBuilder builder;
            private final Field promptField;
            private final List<LOVInfo> lovInfos;
            private final LOVHelper lovHelper;

            private ReportPromptVisitor(ManagedObjectBuilder builder, Field promptField, List<LOVInfo> lovInfos, LOVHelper lovHelper) {
                this.builder = builder;
                this.promptField = promptField;
                this.lovInfos = lovInfos;
                this.lovHelper = lovHelper;
            }

            /**
             * Prompt types with no visit body leave the field unset and the LOV combo untouched.
             */
            public void visitOther() {
            }

            public void visitProductionDate() {
                // Dates are written directly, with no LOV selection; a null date stays null.
                builder.set(promptField, productionDate);
            }

            public void visitBeginDate() {
                builder.set(promptField, beginDate);
            }

            public void visitLanguage() {
                // The default JVM locale's language code, for example "en", is used, not the
                // locale of moAccess.
                final String language = Locale.getDefault().getLanguage();
                builder.set(promptField, language);
                setEnable(language);
            }

            public void visitPortfolio() {
                // With no entity, or no live portfolio row for it, the prompt stays empty.
                if (entityId == null) {
                    return;
                }
                final ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, entityId));
                if (portfolioMo == null) {
                    return;
                }
                // The portfolio CODE is both written to the prompt and used to select the LOV
                // entry.
                final String value = portfolioMo.get(PortfolioType.CODE);
                builder.set(promptField, value);
                setEnable(value);
            }

            public void visitPeriod() {
                // The frequency's EXT_CODE is used; nothing is set when there is no frequency id
                // or no cached row for it.
                if (frequencyId == null) {
                    return;
                }
                final ManagedObject frequencyMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, frequencyId));
                if (frequencyMo == null) {
                    return;
                }
                final String value = frequencyMo.get(TFrequencyType.EXT_CODE);
                builder.set(promptField, value);
                setEnable(value);
            }

            public void visitConfiguration() {
                // The configuration's EXT_CODE is used; nothing is set when there is no
                // configuration id or no cached row for it.
                if (configId == null) {
                    return;
                }
                final ManagedObject configMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));
                if (configMo == null) {
                    return;
                }
                final String value = configMo.get(TPortfConfigType.EXT_CODE);
                builder.set(promptField, value);
                setEnable(value);
            }

            public void visitPortfolioName() {
                if (entityId == null) {
                    return;
                }
                final ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, entityId));
                if (portfolioMo == null) {
                    return;
                }
                // Same lookup as visitPortfolio, but the portfolio NAME is used instead of its
                // CODE.
                final String value = portfolioMo.get(PortfolioType.NAME);
                builder.set(promptField, value);
                setEnable(value);
            }

            public void visitPeriodName() {
                if (frequencyId == null) {
                    return;
                }
                final ManagedObject frequencyMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, frequencyId));
                if (frequencyMo == null) {
                    return;
                }
                // Same lookup as visitPeriod, but EXT_NAME is used instead of EXT_CODE.
                final String value = frequencyMo.get(TFrequencyType.EXT_NAME);
                builder.set(promptField, value);
                setEnable(value);
            }

            public void visitConfigurationName() {
                if (configId == null) {
                    return;
                }
                final ManagedObject configMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));
                if (configMo == null) {
                    return;
                }
                // Same lookup as visitConfiguration, but EXT_NAME is used instead of EXT_CODE.
                final String value = configMo.get(TPortfConfigType.EXT_NAME);
                builder.set(promptField, value);
                setEnable(value);
            }

            public void visitUserId() {
                // The user id is turned into text by concatenation, so 42 becomes "42"; no LOV
                // entry is selected.
                builder.set(promptField, "" + moAccess.getUserId());
            }

            public void visitBenchmark() {
            }

            public void visitBenchmarkName() {
            }

            public void visitIndex() {
            }

            public void visitIndexName() {
            }

            public void visitWFTaskExecId() {
            }

            public void visitFirm() {
                if (entityId == null) {
                    return;
                }
                // The firm is reached by following the composite's FIRM_ID link in moSet; only the
                // resulting firm is checked for null.
                final ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, entityId));
                final ManagedObject firmMo = MoLinkUtils.findTargetMo(portfolioMo, GipsCompositeType.FIRM_ID, moSet);
                if (firmMo == null) {
                    return;
                }
                final String value = firmMo.get(GipsFirmType.CODE);
                builder.set(promptField, value);
                setEnable(value);
            }

            public void visitFirmName() {
                if (entityId == null) {
                    return;
                }
                final ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, entityId));
                final ManagedObject firmMo = MoLinkUtils.findTargetMo(portfolioMo, GipsCompositeType.FIRM_ID, moSet);
                if (firmMo == null) {
                    return;
                }
                // Same path as visitFirm, but the firm NAME is used instead of its CODE.
                final String value = firmMo.get(GipsFirmType.NAME);
                builder.set(promptField, value);
                setEnable(value);
            }

            public void visitComposite() {
                // A composite prompt reuses the portfolio lookup, so it is filled only when
                // entityId matches a live portfolio row.
                visitPortfolio();
            }

            public void visitCompositeName() {
                visitPortfolioName();
            }

            public void visitPath() {
            }

            public void visitCurrency() {
            }

            /**
             * Selects and enables the list-of-values entry of this prompt whose display or value column matches the given value.
             *
             * @param value the prompt value to look for
             */
            private void setEnable(String value) {
                // Only LOV infos whose prompt name equals this field's name are considered.
                for (LOVInfo lovInfo : lovInfos) {
                    if (lovInfo.getPromptName().equals(promptField.getName())) {
                        final MoSet internalMoSet = lovHelper.getInternalMoSet(lovInfo.getLovMo());
                        // The value is matched against the display column first and against the
                        // value column only when that finds nothing; for "EUR" a row displaying
                        // "EUR" is preferred over one whose stored value is "EUR".
                        MoList mos = internalMoSet.getAll(LovTmpObjectType.INSTANCE, new MoFieldFilter(LovTmpObjectType.DISPLAY_COLUMN, value));
                        if (mos.isEmpty()) {
                            mos = internalMoSet.getAll(LovTmpObjectType.INSTANCE, new MoFieldFilter(LovTmpObjectType.VALUE_COLUMN, value));
                            if (mos.isEmpty()) {
                                // With no match in either column the method returns at once, so
                                // later LOV infos in the list are not examined.
                                return;
                            }
                        }
                        // When several rows match, the first one found is selected.
                        lovInfo.getLovComboBox().setSelectedItem(mos.get(0));
                        lovInfo.getLovComboBox().setEnabled(true);
                    }
                }
            }

        }

    }
}
