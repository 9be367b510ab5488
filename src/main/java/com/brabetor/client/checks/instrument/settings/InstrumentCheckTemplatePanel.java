/*
 * Provides a Swing editor for instrument check templates, with a folder and template tree on the
 * left and a card panel on the right whose visible card follows the tree selection. loadData fills
 * one MoSet once. The tree, the field editors, the filter panel, the perimeter chooser, the rule
 * dual table and the validation check all read and write that set, and they pass the current
 * template, folder, perimeter entity and rules between them through one shared MoSelectionHandler.
 * Selecting a template loads its filter, perimeter and rule links into the right side, and later
 * edits go straight into the MoSet. commit validates the pending template changes, adds generated
 * rows and audit rows to the set, and then applies changes for the template and rule association
 * types.
 */
package com.brabetor.client.checks.instrument.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.checks.instrument.InstrumentCheckTemplateTreePanelBuilder;
import com.brabetor.client.checks.instrument.InstrumentCheckTemplateTreePanelDecorator;
import com.brabetor.client.checks.instrument.settings.actions.InstrumentCheckRuleOpenAction;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.components.entities.SelectedEntity;
import com.brabetor.client.components.entities.SelectedEntityFactory;
import com.brabetor.client.components.entitiesloader.EntityChoiceSelectionManager;
import com.brabetor.client.components.instrument.filterPanel.InstrumentFilterPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.help.HelpedTabbedPane;
import com.brabetor.client.help.HelpedTabbedPaneBuilder;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.client.utils.instrument.InstrumentClientUtils;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.filter.TextFieldFilter;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.DualJMoActionInToolbar;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.interfaces.checks.operations.ReadInstrumentCheckTemplateOperationContext;
import com.brabetor.metamodel.audit.AuditMoSetChangeVisitor;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateRuleAssocXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateXmlType;
import com.brabetor.metamodel.instrument.checks.TInstrumentCheckCategoryTypeType;
import com.brabetor.metamodel.instrument.checks.TInstrumentCheckRuleTypeType;
import com.brabetor.metamodel.misc.FolderLgType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TThirdPartRoleType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableType;
import com.brabetor.tablemodel.data.instruments.InstrFreeIndicatorsTableType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * Callers only use the package-private constructor, isModified, commit, getHelpIDProvider,
 * initialiseSelection and getFilterXmlValue. Everything else is built in the constructor and
 * reacts to selection events afterwards.
 */
@SuppressWarnings({"ConstantConditions", "unchecked"})
public class InstrumentCheckTemplatePanel extends AbstractJMoPanel {
    // These card names are registered with rightCardLayout in createRightPanel. CardLayout.show
    // does nothing for a name it does not know, so every show call must use one of these exact
    // strings.
    private static final String EMPTY_CARD = "EMPTY";
    private static final String FOLDER_CARD = "FOLDER";
    private static final String TEMPLATE_CARD = "TEMPLATE";

    private final MoAccess moAccess;
    // This flag is passed to the editor factory, the tree builder and the dual table. It also
    // decides whether the fund-in-fund checkbox may be re-enabled when a real perimeter mode is
    // chosen.
    private final boolean isRightReadOnly;
    // Only one instance is used. The tree, the editors, the filter panel, the perimeter panel,
    // RulesFunctor and the listeners in initListeners all read or post the last selected object of
    // each type through it.
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    // It is limited to the template XML type. commit calls refresh to run its checks, including
    // the perimeter check added in the constructor.
    private final MoSetStatusHandler statusProvider;
    // This field is not final because it is assigned inside loadData and not directly in the
    // constructor. Every component built afterwards keeps a reference to this same set.
    private MoSet moSet;
    private JMoEditorFactory editorFactory;
    // It is set by createLeftPanel. initialiseSelection uses it to select a template, and the name
    // update listener uses it to refresh the tree.
    private InstrumentCheckTemplateTreePanelDecorator instrumentCheckTemplateTreePanelDecorator;
    private JPanel rightPanel;
    private CardLayout rightCardLayout;
    // It is taken from the perimeter panel. selectPerimeterFromEntityType uses it to put the combo
    // and entity chooser in line with a template's stored perimeter.
    private EntityChoiceSelectionManager entityChoiceSelectionManager;
    // It reports the id of the entity currently chosen in the perimeter panel. The perimeter
    // selection listener copies that id into PERIMETER_ID.
    private SelectedEntity selectedEntity;
    // It is refreshed each time a template is selected, so that RulesFunctor.isAssociated is
    // evaluated again against the new template.
    private JMoDualTablePanel ruleDualPanel;
    private InstrumentFilterPanel instrumentFilterPanel;
    private HelpContextIDProvider helpContextIDProvider;
    // The checkbox is bound to ACTIVATE_FUND_IN_FUND. Its enabled state is not derived from the
    // field. The perimeter listeners and selectPerimeterFromEntityType set it by hand.
    private JMoCheckBox fundInfundCheckbox;

    InstrumentCheckTemplatePanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        // The handler is created before anything else, so that the same instance reaches the
        // editor factory, the tree and the filter panel when createLayout builds them.
        selectionHandler = new MoSelectionHandler();
        // The description handler provides the field labels, the check message entity names and
        // the rule category stringifier used throughout the panel.
        descriptionHandler = moAccess.getDescriptionHandler();

        // loadData must run before statusProvider and createLayout, because both read moSet and it
        // is only assigned there.
        loadData();

        // The status handler wraps the shared moSet. The checks added here read the live rows, so
        // a refresh in commit sees every unsaved edit.
        statusProvider = new MoSetStatusHandler(moSet, new ObjectType[]{InstrumentCheckTemplateXmlType.INSTANCE}, false, descriptionHandler);
        // process receives a template row and writes its findings into the report. Example: a
        // template with the PORTFOLIO type and no PERIMETER_ID gets one error on PERIMETER_ID,
        // with ENTITY_NAME set to the portfolio type's name.
        statusProvider.addCheck(new AbstractMoCheck(InstrumentCheckTemplateXmlType.INSTANCE) {
            public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
                Integer perimeterTypeId = mo.get(InstrumentCheckTemplateXmlType.PERIMETER_TYPE_ID);
                Integer perimeterId = mo.get(InstrumentCheckTemplateXmlType.PERIMETER_ID);

                // The check only runs for perimeter types THIRD_PARTY, PORTFOLIO and PORTFOLIO_GROUP, the same ids
                // selectPerimeterFromEntityType maps to third party, portfolio and portfolio lot.
                // Any other type, including the full-scope one, needs no perimeter id. A null type
                // id throws here when it is unboxed.
                if (TEntityTypeType.THIRD_PARTY == perimeterTypeId && perimeterId == null) {
                    // For THIRD_PARTY the entity name comes from the "client" resource label,
                    // which matches the combo renderer's wording. The two portfolio cases use
                    // descriptionHandler names instead.
                    report.addMessage(mo.getKey(), InstrumentCheckTemplateXmlType.PERIMETER_ID, Message.error("msg.checks.instrument.perimeter.required")
                            .set("ENTITY_NAME", ATRResource.getString("checks.data.templates.perimeter.client")));
                }
                if (TEntityTypeType.PORTFOLIO == perimeterTypeId && perimeterId == null) {
                    report.addMessage(mo.getKey(), InstrumentCheckTemplateXmlType.PERIMETER_ID, Message.error("msg.checks.instrument.perimeter.required")
                            .set("ENTITY_NAME", InstrumentCheckTemplatePanel.this.descriptionHandler.getName(PortfolioType.INSTANCE)));
                }
                if (TEntityTypeType.PORTFOLIO_GROUP == perimeterTypeId && perimeterId == null) {
                    report.addMessage(mo.getKey(), InstrumentCheckTemplateXmlType.PERIMETER_ID, Message.error("msg.checks.instrument.perimeter.required")
                            .set("ENTITY_NAME", InstrumentCheckTemplatePanel.this.descriptionHandler.getName(PortfolioLotType.INSTANCE)));
                }
            }
        });

        // The layout has to be built before initListeners, which uses rightPanel,
        // instrumentFilterPanel, ruleDualPanel, selectedEntity and fundInfundCheckbox, all created
        // while the layout is built.
        createLayout();
        initListeners();
    }

    // This protected method is called from the constructor. An override therefore runs before
    // statusProvider, the layout fields and the listeners exist, and it must still assign moSet.
    @SuppressWarnings({"ConstantConditions"})
    protected void loadData() {
        // Errors from the read operation go to a dialog parented to this panel through the error
        // callback. The results are only read after runOperation returns.
        ReadInstrumentCheckTemplateOperationContext templateContext = new ReadInstrumentCheckTemplateOperationContext(new MoOperationErrorCallbackDialog(this));
        moAccess.runOperation(templateContext);

        // The operation results are the first rows added to the set, ahead of the lookups, the
        // table models, the queried entities and the cached typologies.
        List<ManagedObject> templateAndRulesMos = templateContext.getResults();

        // One shared MoSet holds the templates and rules, the category and rule type lists, both
        // table model families, the client third parties, portfolios, portfolio lots, type-3
        // folders with their language rows, and the cached typologies. The editors, the tree and
        // the status check all resolve links against this set.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(templateAndRulesMos)
                .addAll(TInstrumentCheckCategoryTypeType.INSTANCE.getInitialMos())
                .addAll(TInstrumentCheckRuleTypeType.INSTANCE.getInitialMos())
                .addAll(InstrumentClientUtils.loadTableModelMos(ATTRInstrumentTableType.INSTANCE.getName(), moAccess))
                .addAll(InstrumentClientUtils.loadTableModelMos(InstrFreeIndicatorsTableType.INSTANCE.getName(), moAccess))
                .addAll(moAccess.runQueries(new MoQuery[]{
                        moAccess.startQuery(ThirdPartyType.INSTANCE,
                                Constraints.equal(ThirdPartyType.THIRD_PART_ROLE_ID, TThirdPartRoleType.MO_CLIENT.getId()))
                                .select(ThirdPartyType.ID)
                                .select(ThirdPartyType.CODE)
                                .select(ThirdPartyType.NAME),
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint(false))
                                .select(PortfolioType.ID)
                                .select(PortfolioType.NAME)
                                .select(PortfolioType.CODE),
                        moAccess.startQuery(PortfolioLotType.INSTANCE).selectAll(),
                        moAccess.startQuery(FolderType.INSTANCE, Constraints.equal(FolderType.TYPE_ID, 3)).selectAll(),
                        moAccess.startQuery(FolderLgType.INSTANCE, Constraints.and(
                                Constraints.equal(FolderType.TYPE_ID, 3),
                                Constraints.equal(FolderType.ID, FolderLgType.ID)
                        )).selectAll()
                }))
                .addAll(moAccess.getFromCache(new ObjectType[]{
                        TEntityTypeType.INSTANCE,
                        TEntityTypeLgType.INSTANCE,
                        TTypogenTypeType.INSTANCE,
                        TTypogenTypeLgType.INSTANCE,
                        TTypogenClassType.INSTANCE,
                        TDataProviderType.INSTANCE
                })).getMoSet();
    }

    // The editor factory is created here because it needs the moSet that loadData has just
    // assigned. Both side panels take their editors from it.
    protected void createLayout() {
        this.setLayout(new BorderLayout());
        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        // Java evaluates the builder chain left to right, so createLeftPanel, and with it the tree
        // decorator, is built before createRightPanel. The divider starts 230 pixels from the
        // left.
        this.add(GUISplitPanelBuilder.initHorizontal()
                .setLeft(createLeftPanel())
                .setRight(createRightPanel())
                .setDividerLocation(230)
                .getSplitPane());
    }

    // Only changes to the template XML type and the template rule association XML type count as
    // modifications. Edits made only to other types in moSet do not make the panel dirty.
    public boolean isModified() {
        // commit calls this first, so edits limited to the other types never lead to validation or
        // apply.
        return moSet.containsChanges(new ObjectType[]{
                InstrumentCheckTemplateXmlType.INSTANCE,
                InstrumentCheckTemplateRuleAssocXmlType.INSTANCE
        });
    }

    // Returns true only when the changes were applied. It returns false when there is nothing to
    // save, when the checks report messages (these are shown in a dialog), when apply fails, or
    // when an exception is caught and displayed.
    public boolean commit() {
        // A false result means either no change or a failure. Callers cannot tell the two apart
        // from the return value alone.
        if (!isModified()) {
            return false;
        }

        try {
            // refresh runs the checks, including the perimeter check, over the current set before
            // any generated row is added.
            statusProvider.refresh();
            if (statusProvider.hasMessages()) {
                // The dialog lists each report message against moSet. Nothing has been written
                // yet, so the user can correct the template and commit again.
                JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), descriptionHandler, this).get().showDialog();
                return false;
            }

            // The XML-side rows and audit rows are added to moSet only after validation passes, so
            // a rejected commit never leaves generated rows behind.
            updateMoSetWithXml();

            // The type array names only the template XML and association XML types. The boolean
            // that applyChanges returns is passed back to the caller unchanged.
            boolean applyChanges = moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, new ObjectType[]{
                    InstrumentCheckTemplateXmlType.INSTANCE,
                    InstrumentCheckTemplateRuleAssocXmlType.INSTANCE
            });
            // After a successful apply, the audit rows for entity type 107 are reloaded from the
            // database, replacing the locally created ones.
            if (applyChanges) {
                moSet.reset(AuditType.INSTANCE,
                        moAccess.startQuery(AuditType.INSTANCE, Constraints.equal(AuditType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT_CHECK_TEMPLATE)).selectAll().execute());
            }
            return applyChanges;
        }
        catch (Exception ex) {
            // Any exception from refresh, updateMoSetWithXml, applyChanges or the audit reset ends
            // up here. If it happens after updateMoSetWithXml, the rows that method added stay in
            // moSet.
            ExceptionDialog.showException(ex);
            return false;
        }
    }

    // Each call returns a new provider. Its module name is the same one createHelpedTabbedPane
    // passes to the tabbed pane builder.
    public HelpContextIDProvider getHelpIDProvider() {
        return new HelpContextIDProvider() {
            @Override
            public String getCurrentHelpID(String currentScreenCode) {
                // This delegates to the provider captured in createRightPanel, so it only works
                // after the layout has been built.
                return helpContextIDProvider.getCurrentHelpID(currentScreenCode);
            }

            // The module is fixed and does not depend on the current screen code or on which tab
            // is showing.
            public String getModule() {
                return HelpModule.INSTRUMENT_DATA_CHECKS.getModuleName();
            }
        };
    }


    // The decorator exists by the time this runs, because the constructor has already built the
    // left panel. Selection and listener effects are up to the decorator.
    void initialiseSelection(Integer templateId) {
        instrumentCheckTemplateTreePanelDecorator.selectTemplate(templateId);
    }

    // This reads the filter panel, which the template selection listener initialises from the
    // selected template's FILTER field.
    String getFilterXmlValue() {
        return instrumentFilterPanel.getXmlFilter();
    }

    private void updateMoSetWithXml() throws Exception {
        List<Key> moTemplateChangedKeys = new ArrayList<Key>();
        MoList createdMos = new MoList();
        // This is a raw set filled by the change visitor. It is only passed to the visitor and is
        // not read again in this method.
        Set upToDateTemplateIds = new HashSet();
        // The visitor fills createdMos, upToDateTemplateIds and moTemplateChangedKeys from the
        // pending changes. Each created MO is then copied into moSet field by field, because
        // create only sets the key.
        moSet.visitChanges(new InstrumentCheckTemplateChangeVisitor(createdMos, upToDateTemplateIds, moTemplateChangedKeys, moSet));

        // create sets only the key fields, so every non-key field of the created row's own type is
        // then copied with one update call per field.
        for (ManagedObject createdMo : createdMos) {
            moSet.create(createdMo.getKey());
            for (Field field : createdMo.getObjectType().getFieldsWithoutKeyFields()) {
                moSet.update(createdMo.getKey(), field, createdMo.get(field));
            }
        }
        // Auditing runs after the generated rows exist, so the audit visitors walk the changes
        // with those rows included.
        auditXmlType();
    }

    // Template XML changes are audited with entity type 107. Rule associations are audited
    // separately by their own visitor, which is why they are excluded from the first visitor.
    private void auditXmlType() {
        // The non-XML template type is also excluded, so changes made to it produce no entries in
        // this first audit pass.
        AuditMoSetChangeVisitor changeSetVisitor = AuditMoSetChangeVisitor.Builder.init(descriptionHandler)
                .exclude(InstrumentCheckTemplateType.INSTANCE)
                .exclude(InstrumentCheckTemplateRuleAssocXmlType.INSTANCE).get();
        moSet.safeVisitChanges(changeSetVisitor);

        // Each entry pairs a freshly built audit row with the key of the row it audits. The loop
        // below keeps only the entries about template XML rows.
        List<AuditMoSetChangeVisitor.MoKeyAndAudit> moKeyAndAuditMos = changeSetVisitor.getMoKeysAndAudits(moSet, moAccess, 107);
        for (AuditMoSetChangeVisitor.MoKeyAndAudit moKeyAndAuditMo : moKeyAndAuditMos) {
            ManagedObject auditMo = moKeyAndAuditMo.getMo();
            Key auditedMoKey = moKeyAndAuditMo.getMoKey();
            // Only audits whose subject is a template XML row are kept. Their ENTITY_ID is then
            // forced to that template's id.
            if (InstrumentCheckTemplateXmlType.INSTANCE.equals(auditedMoKey.getObjectType())) {
                moSet.create(auditMo.getKey());
                for (Field fieldToUpdate : AuditType.INSTANCE.getFieldsWithoutKeyFields()) {
                    // The audit row is copied field by field in the same way as the generated rows
                    // in updateMoSetWithXml.
                    moSet.update(auditMo.getKey(), fieldToUpdate, auditMo.get(fieldToUpdate));
                }

                // ENTITY_ID is written after the copy loop, so the audited template's id replaces
                // whatever value the copy set.
                moSet.update(auditMo.getKey(), AuditType.ENTITY_ID, auditedMoKey.getValue(InstrumentCheckTemplateXmlType.ID));
            }
        }

        // This second visitor is given the association's template and rule link fields, so it can
        // describe which rule was linked to or unlinked from which template.
        AuditRuleAssocMoSetChangeVisitor assocChangeSetVisitor = AuditRuleAssocMoSetChangeVisitor.Builder.init(
                InstrumentCheckTemplateRuleAssocXmlType.TEMPLATE, InstrumentCheckTemplateRuleAssocXmlType.RULE).get();
        moSet.safeVisitChanges(assocChangeSetVisitor);

        // Unlike the first pass, these audit rows are all added without filtering on the audited
        // type.
        List<ManagedObject> auditMos = assocChangeSetVisitor.getAuditMos(moSet, moAccess);
        for (ManagedObject auditMo : auditMos) {
            moSet.create(auditMo.getKey());
            for (Field fieldToUpdate : AuditType.INSTANCE.getFieldsWithoutKeyFields()) {
                moSet.update(auditMo.getKey(), fieldToUpdate, auditMo.get(fieldToUpdate));
            }
        }
    }

    private JComponent createLeftPanel() {
        // The builder gets this panel as an argument to getEditableTreePanel. The decorator it
        // returns is kept for later selection and refresh calls.
        this.instrumentCheckTemplateTreePanelDecorator = new InstrumentCheckTemplateTreePanelBuilder(moAccess, moSet, selectionHandler, descriptionHandler, isRightReadOnly).getEditableTreePanel(this);
        return instrumentCheckTemplateTreePanelDecorator.getTreePanel();
    }

    private JComponent createRightPanel() {
        rightCardLayout = new CardLayout();
        rightPanel = new JPanel(rightCardLayout);

        // The filter panel edits the FILTER field of the selected template. Dynamic
        // characteristics are turned off before its layout is created.
        this.instrumentFilterPanel = InstrumentFilterPanel.init(selectionHandler, moAccess, moSet, MoFilterPanel.Type.STANDARD, InstrumentFilterPanel.FilterChoice.MAIN_CHARAC, SourceProvider.NULL);
        this.instrumentFilterPanel.withoutDynamicCharac();
        this.instrumentFilterPanel.createLayout(InstrumentCheckTemplateXmlType.FILTER, selectionHandler, moSet);

        this.fundInfundCheckbox = editorFactory.getJMoCheckBox(InstrumentCheckTemplateXmlType.ACTIVATE_FUND_IN_FUND);

        // The bottom half stacks the perimeter chooser, the fund-in-fund checkbox, a 15-pixel
        // empty row, and then the two table model combos under their own separator.
        JPanel bottomPanel = GUIGridPanelBuilder.init()
                .insertSeparator(descriptionHandler.getName(InstrumentCheckTemplateXmlType.PERIMETER_ID))
                .add(createPerimeterPanel()).newRow()
                .add(fundInfundCheckbox)
                .newEmptyRow(15)
                .insertSeparator(ATRResource.getString("checks.data.templates.tableModel"))
                .add(createResultViewPanel())
                .newRow()
                .getFilledPanel();

        JPanel panelWithInstrumentFilter = GUIGridPanelBuilder.init()
                .insertSeparator(descriptionHandler.getName(InstrumentCheckTemplateXmlType.FILTER))
                .add(instrumentFilterPanel, true)
                .getPanel();

        // The vertical split puts the filter editor on top, with the divider set to 250 pixels
        // below it.
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
                .setTop(panelWithInstrumentFilter)
                .setBottom(bottomPanel)
                .getSplitPane();
        splitPane.setDividerLocation(250);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        JPanel generalPanel = new JPanel(new BorderLayout());
        // The code, id and name editors sit above the split, so they stay visible whatever the
        // divider position.
        generalPanel.add(createInfoPanel(), BorderLayout.NORTH);
        generalPanel.add(splitPane, BorderLayout.CENTER);


        HelpedTabbedPane helpedTabbedPane = createHelpedTabbedPane(generalPanel);
        // This provider is the one that getHelpIDProvider delegates to.
        this.helpContextIDProvider = helpedTabbedPane.getHelpContextIDProvider();

        // Card names tie the right side to the selection. A template shows TEMPLATE_CARD, a folder
        // shows FOLDER_CARD, and no selection shows EMPTY_CARD, which is the initial card.
        rightPanel.add(helpedTabbedPane.getTabbedPane(), TEMPLATE_CARD);
        rightPanel.add(createFolderEditionPanel(), FOLDER_CARD);
        rightPanel.add(new JPanel(), EMPTY_CARD);
        // Nothing is selected at start-up, so the blank card is shown until a selection listener
        // switches it.
        rightCardLayout.show(rightPanel, EMPTY_CARD);
        return rightPanel;
    }

    @NotNull
    private HelpedTabbedPane createHelpedTabbedPane(JPanel generalPanel) {
        // The General tab holds the template fields. The Rules tab calls createRulesPanel while
        // the builder runs.
        return HelpedTabbedPaneBuilder.initHorizontal(HelpModule.INSTRUMENT_DATA_CHECKS.getModuleName())
                .add(ATRResource.getString("general.label"), generalPanel, "General")
                .add(ATRResource.getString("checks.data.templates.rules"), createRulesPanel(), "Rules")
                .getHelpedTabbedPane();
    }

    private JPanel createFolderEditionPanel() {
        // The cast assumes the factory returns a JMoTextField for FolderType.NAME. Any other
        // editor type raises a ClassCastException here.
        JMoTextField folderName = (JMoTextField) editorFactory.getEditor(FolderType.NAME);

        JPanel panel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(FolderType.NAME), folderName)
                .getFilledPanel(ATRResource.getString("deFormat.folder.definition"));

        // The folder name editor is resized after it has been placed in the form. It is fixed at
        // 350 by 20 pixels.
        JComponentUtils.resizeComponent(folderName, new Dimension(350, 20));
        panel.setName("folderEditionPanel");

        JPanel mainContainer = GUIGridPanelBuilder.init().getPanel();
        // The 200-column grid width and weight 1.0 let the folder form stretch across the full
        // row, anchored at the top left.
        mainContainer.add(panel, new GridBagConstraints(0, 0, 200, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        return mainContainer;
    }

    private JComponent createInfoPanel() {
        // Code and name are editable through the factory. The id is shown only as a label with a
        // light gray background.
        JComponent codeTextBox = editorFactory.getEditor(InstrumentCheckTemplateXmlType.CODE);
        JComponent nameTextBox = editorFactory.getEditor(InstrumentCheckTemplateXmlType.NAME);
        JMoLabel idLabel = editorFactory.getJMoLabel(InstrumentCheckTemplateXmlType.ID);
        idLabel.setBackground(Color.LIGHT_GRAY);
        JPanel idPanel = GUIGridPanelBuilder.initAnchorRight().add(
                descriptionHandler.getName(InstrumentCheckTemplateXmlType.ID), idLabel).getPanel();

        JPanel generalPanel = GUIGridPanelBuilder.init().add(descriptionHandler.getName(InstrumentCheckTemplateXmlType.CODE), codeTextBox)
                .add(idPanel)
                .insertFiller()
                .add(descriptionHandler.getName(InstrumentCheckTemplateXmlType.NAME), nameTextBox, 3)
                .getFilledPanel();
        generalPanel.setName("templatePanel");

        // The code and name editors get fixed sizes of 250 and 500 pixels wide, each 20 pixels
        // high.
        JComponentUtils.resizeComponent(codeTextBox, new Dimension(250, 20));
        JComponentUtils.resizeComponent(nameTextBox, new Dimension(500, 20));

        return generalPanel;
    }

    private JComponent createPerimeterPanel() {
        // The array order sets the combo order: full scope (EMPTY) first, then client, portfolio
        // and portfolio lot.
        EntitySelectionMode[] entitySelectionComboModel = new EntitySelectionMode[] {
                EntitySelectionMode.EMPTY,
                EntitySelectionMode.THIRD_PARTY,
                EntitySelectionMode.PORTFOLIO,
                EntitySelectionMode.PORTFOLIO_LOT
        };
        EntitiesChoicePanelBuilder entitiesChoicePanelBuilder = EntitiesChoicePanelBuilder.init(
                entitySelectionComboModel,
                editorFactory,
                selectionHandler,
                moAccess,
                this, moSet)
                .displayOnOneLine()
                .withoutBorder();

        // Picking a different perimeter type clears PERIMETER_ID before setting the new type, so
        // an id of the old entity kind is never kept under the new type. Choosing EMPTY also
        // disables fund-in-fund and forces it to false.
        entitiesChoicePanelBuilder.addListenerOnEntitySelection(entitySelectionMode -> {
            // This assumes a template is selected. A null selection would throw here.
            ManagedObject currentTemplateMo = selectionHandler.getLastSelectedMo(InstrumentCheckTemplateXmlType.INSTANCE);
            // Example: a template stored with THIRD_PARTY is switched to PORTFOLIO. The ids
            // differ, so PERIMETER_ID is cleared, the type is set, and
            // selectPerimeterFromEntityType runs with a null id. That shows the portfolio mode
            // with no entity and sets fund-in-fund to false. Choosing the same mode again skips
            // all of this.
            boolean hasPerimeterIdChanged = !IntegerUtils.equals(
                    currentTemplateMo.get(InstrumentCheckTemplateXmlType.PERIMETER_TYPE_ID),
                    entitySelectionMode.getEntityTypeId());
            Key selectedMoKey = currentTemplateMo.getKey();

            if (hasPerimeterIdChanged) {
                moSet.update(selectedMoKey, InstrumentCheckTemplateXmlType.PERIMETER_ID, null);
                moSet.update(selectedMoKey, InstrumentCheckTemplateXmlType.PERIMETER_TYPE_ID, entitySelectionMode.getEntityTypeId());

                // Passing null sends selectPerimeterFromEntityType into its no-entity branch,
                // which also disables fund-in-fund and sets it to false.
                selectPerimeterFromEntityType(entitySelectionMode.getEntityTypeId(), null);
            }

            if (EntitySelectionMode.EMPTY.getEntityTypeId() == entitySelectionMode.getEntityTypeId()) {
                fundInfundCheckbox.setEnabled(false);
                moSet.update(selectedMoKey, InstrumentCheckTemplateXmlType.ACTIVATE_FUND_IN_FUND, false);
            }
            else {
                // For a real perimeter mode the checkbox is re-enabled only when the panel is not
                // read-only. Its stored value is left unchanged.
                fundInfundCheckbox.setEnabled(!isRightReadOnly);
            }
        });

        EntitySelectionModeRetriever entitySelectionModeRetriever = entitiesChoicePanelBuilder.getEntitySelectionModeRetriever();
        // selectedEntity is built from the same mode retriever as the combo, so getEntityId
        // follows whichever mode is currently chosen.
        selectedEntity = SelectedEntityFactory.createSelectedEntity(entitySelectionModeRetriever, selectionHandler);

        EntitiesChoicePanel panel = entitiesChoicePanelBuilder.getPanel();
        // The selection manager is captured so that selectPerimeterFromEntityType can drive this
        // panel from stored template values.
        entityChoiceSelectionManager = panel.getEntityChoiceSelectionManager();

        JComboBox entitySelectionComboBox = panel.getEntitySelectionComboBox();
        // The original renderer is kept before it is replaced, because the wrapper hands it a
        // label string in place of the mode object.
        final ListCellRenderer renderer = entitySelectionComboBox.getRenderer();
        // The original renderer is wrapped so that only the labels change. EMPTY is shown as full
        // scope and THIRD_PARTY as client, and every other mode keeps its own toString.
        entitySelectionComboBox.setRenderer(new ListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                String valueToDisplay = value.toString();
                if (EntitySelectionMode.EMPTY == value) {
                    valueToDisplay = ATRResource.getString("checks.data.templates.perimeter.fullScope");
                }
                else if (EntitySelectionMode.THIRD_PARTY == value) {
                    valueToDisplay = ATRResource.getString("checks.data.templates.perimeter.client");
                }

                // The original renderer still draws the cell, so only the text differs from the
                // default look.
                return renderer.getListCellRendererComponent(list, valueToDisplay, index, isSelected, cellHasFocus);
            }
        });
        return panel;
    }

    private JComponent createResultViewPanel() {
        // The static combo is given category 0 and the dynamic combo category 1. Both choose from
        // the table model rows loaded in loadData.
        return GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(InstrumentCheckTemplateXmlType.STATIC_TABLE_MODEL_ID),
                        createTableModelCombo(InstrumentCheckTemplateXmlType.STATIC_TABLE_MODEL_ID, 0, editorFactory))
                .add(descriptionHandler.getName(InstrumentCheckTemplateXmlType.DYNAMIC_TABLE_MODEL_ID),
                        createTableModelCombo(InstrumentCheckTemplateXmlType.DYNAMIC_TABLE_MODEL_ID, 1, editorFactory))
                .getFilledPanel();
    }

    // Category 0 limits the combo to the static ATTR instrument table models. Any other value
    // limits it to the free-indicator models.
    private JMoComboBox createTableModelCombo(LinkField tableModelField, final Integer categoryId, JMoEditorFactory editorFactory) {
        // The lambda decides which table model rows the combo offers, by comparing MODEL_NAME to a
        // table type name. Example: categoryId 1 keeps only the rows whose MODEL_NAME is the
        // free-indicators table name.
        return (JMoComboBox) editorFactory.getEditor(tableModelField, true, tableModelMo -> {
            if (IntegerUtils.equals(0, categoryId)) {
                return ATTRInstrumentTableType.INSTANCE.getName().equals(tableModelMo.get(TableModelInstanceType.MODEL_NAME));
            }
            else {
                return InstrFreeIndicatorsTableType.INSTANCE.getName().equals(tableModelMo.get(TableModelInstanceType.MODEL_NAME));
            }
        });
    }

    private JComponent createRulesPanel() {
        // Each table gets its own action and its own RuleIdSupplier, so opening from one side
        // never reads the rule id last clicked on the other side.
        DualJMoActionInToolbar sourceAction = getDualTableAction();
        DualJMoActionInToolbar destinationAction = getDualTableAction();

        SearchTextField searchTextField = new SearchTextField();
        JComponentUtils.resizeComponent(searchTextField, new Dimension(150, 22));

        // RulesFunctor decides which rules count as linked to the selected template and turns add
        // and remove operations into association key creates and deletes.
        this.ruleDualPanel = JMoDualTablePanelBuilder.init(
                InstrumentCheckRuleXmlType.INSTANCE,
                selectionHandler,
                descriptionHandler,
                moSet,
                isRightReadOnly)
                .setMultipleFunctor(new RulesFunctor(moSet, selectionHandler, descriptionHandler))
                .addActionInSourceToolbar(sourceAction)
                .addComponentInSourceToolbar(new JToolBar.Separator())
                .addComponentInSourceToolbar(searchTextField)
                .addActionInDestinationToolbar(destinationAction)
                .setListLabel(ATRResource.getString("checks.data.templates.rulesDescription"))
                .setSelectedLabel(ATRResource.getString("checks.data.templates.selectedRules"))
                .get();

        // The search text filters only the source table on rule NAME. The callback refreshes that
        // table so the filter takes effect.
        ruleDualPanel.getSourceTable().setExternalFilter(new TextFieldFilter(searchTextField, InstrumentCheckRuleXmlType.NAME,
                () -> ruleDualPanel.getSourceTable().refresh()));

        // Any multi-selection in either table disables that side's open action, since the action
        // opens a single rule.
        ruleDualPanel.getSourceSelectionHandler().addListener(
                InstrumentCheckRuleXmlType.INSTANCE,
                new MoSelectionListener() {
                    public void moSelected(ManagedObject mo) {}
                    public void mosSelected(ManagedObject[] mos) {
                        sourceAction.setEnabled(false);
                    }
                });
        ruleDualPanel.getDestinationSelectionHandler().addListener(
                InstrumentCheckRuleXmlType.INSTANCE,
                new MoSelectionListener() {
                    public void moSelected(ManagedObject mo) {}
                    public void mosSelected(ManagedObject[] mos) {
                        destinationAction.setEnabled(false);
                    }
                });
        // Column 0 is the category icon column that RulesFunctor.addColumns adds first. It is
        // resized in both tables.
        TableUtils.resizeIconColumn(ruleDualPanel.getSourceTable(), 0);
        TableUtils.resizeIconColumn(ruleDualPanel.getDestinationTable(), 0);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(ruleDualPanel, BorderLayout.CENTER);
        return panel;
    }

    private void initListeners() {
        selectionHandler.addListener(FolderType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(ManagedObject mo) {
                // Selecting a folder shows the folder card, and clearing the folder selection
                // shows the blank card.
                rightCardLayout.show(rightPanel, mo != null ? FOLDER_CARD : EMPTY_CARD);
            }
        });
        selectionHandler.addListener(InstrumentCheckTemplateXmlType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(ManagedObject mo) {
                if (mo != null) {
                    rightCardLayout.show(rightPanel, TEMPLATE_CARD);

                    // The filter panel is loaded from the template's stored FILTER before the
                    // perimeter and rules are refreshed.
                    instrumentFilterPanel.getXmlFilterChange().init(mo.get(InstrumentCheckTemplateXmlType.FILTER));

                    // Unboxing to int throws if a template has no perimeter type id.
                    int perimeterTypeId = mo.get(InstrumentCheckTemplateXmlType.PERIMETER_TYPE_ID);
                    Integer perimeterId = mo.get(InstrumentCheckTemplateXmlType.PERIMETER_ID);

                    // When the template has no PERIMETER_ID, this call also writes false into its
                    // ACTIVATE_FUND_IN_FUND. Simply selecting such a template therefore issues an
                    // update.
                    selectPerimeterFromEntityType(perimeterTypeId, perimeterId);

                    // The tables are refreshed after the perimeter, so the rule split matches the
                    // newly selected template.
                    ruleDualPanel.refreshTables();
                }
                else {
                    rightCardLayout.show(rightPanel, EMPTY_CARD);
                }
            }
        });

        // Only NAME changes refresh the tree, because the names are what the tree shows. Updates
        // to any other field are ignored.
        MoUpdateListener updateListener = new MoUpdateListener() {
            public void moUpdated(ManagedObject mo, Field field, Object value) {
                if (InstrumentCheckTemplateXmlType.NAME.equals(field) || FolderType.NAME.equals(field)) {
                    instrumentCheckTemplateTreePanelDecorator.refreshTree();
                }
            }
        };
        moSet.addUpdateChangeListener(InstrumentCheckTemplateXmlType.INSTANCE, updateListener);
        moSet.addUpdateChangeListener(FolderType.INSTANCE, updateListener);

        // Choosing a third party, portfolio or lot writes its id into the selected template, but
        // only when the id differs, so no update is issued when nothing changed.
        MoSingleSelectionListener perimeterSelectionListener = new MoSingleSelectionListener() {
            public void moSelected(ManagedObject mo) {
                if (mo != null) {
                    // The listener relies on a template being selected. A null template here would
                    // throw on get. The new id comes from selectedEntity, not from the selected
                    // row itself.
                    ManagedObject currentTemplateMo = selectionHandler.getLastSelectedMo(InstrumentCheckTemplateXmlType.INSTANCE);
                    Integer selectedPerimeterId = selectedEntity.getEntityId();
                    boolean hasPerimeterIdChanged = !IntegerUtils.equals(
                            currentTemplateMo.get(InstrumentCheckTemplateXmlType.PERIMETER_ID),
                            selectedPerimeterId);

                    if (hasPerimeterIdChanged) {
                        moSet.update(currentTemplateMo.getKey(), InstrumentCheckTemplateXmlType.PERIMETER_ID, selectedPerimeterId);
                    }
                }
            }
        };

        // One listener serves all three perimeter entity types, since each of them ends in the
        // same PERIMETER_ID write.
        selectionHandler.addListener(ThirdPartyType.INSTANCE, perimeterSelectionListener);
        selectionHandler.addListener(PortfolioType.INSTANCE, perimeterSelectionListener);
        selectionHandler.addListener(PortfolioLotType.INSTANCE, perimeterSelectionListener);
    }

    // Entity types PORTFOLIO, PORTFOLIO_GROUP and THIRD_PARTY map to portfolio, portfolio lot and
    // third party. Any other id, such as the full-scope type, maps to EMPTY.
    private void selectPerimeterFromEntityType(int entityTypeId, Integer perimeterId) {
        // Example: (PORTFOLIO_GROUP, 12) selects the PORTFOLIO_LOT mode, then builds a
        // single-field key of the lot object type with id 12 and hands it to the selection
        // manager.
        EntitySelectionMode entitySelectionMode;
        switch (entityTypeId) {
            case TEntityTypeType.PORTFOLIO:
                entitySelectionMode = EntitySelectionMode.PORTFOLIO;
                break;
            case TEntityTypeType.PORTFOLIO_GROUP:
                entitySelectionMode = EntitySelectionMode.PORTFOLIO_LOT;
                break;
            case TEntityTypeType.THIRD_PARTY:
                entitySelectionMode = EntitySelectionMode.THIRD_PARTY;
                break;
            default:
                entitySelectionMode = EntitySelectionMode.EMPTY;
                break;
        }

        // With no perimeter id, fund-in-fund is disabled and reset to false on the current
        // template. With an id, the checkbox state is left as it is.
        if (perimeterId == null) {
            // The mode is selected with no entity key, which leaves the entity chooser empty.
            entityChoiceSelectionManager.select(entitySelectionMode, null, moSet, false);
            fundInfundCheckbox.setEnabled(false);
            ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(InstrumentCheckTemplateXmlType.INSTANCE);
            if (lastSelectedMo != null) {
                moSet.update(lastSelectedMo.getKey(), InstrumentCheckTemplateXmlType.ACTIVATE_FUND_IN_FUND, false);
            }
        }
        else {
            // The key is built on the mode's own object type, so the same integer is read as a
            // third party, portfolio or lot id depending on the mode.
            entityChoiceSelectionManager.select(entitySelectionMode, KeyBuilder.createSingle(entitySelectionMode.getObjectType(), perimeterId), moSet, false);
        }
    }

    private DualJMoActionInToolbar getDualTableAction() {
        // Each action gets its own supplier. processBeforeAction stores the clicked rule id, and
        // the open action reads it when it runs. A null row keeps the previous id.
        final RuleIdSupplier supplier = new RuleIdSupplier();
        // The open action is given the supplier rather than an id, so it reads whatever id was
        // stored most recently when it runs.
        MoOpenFrameAction action = InstrumentCheckRuleOpenAction.create(
                moAccess,
                supplier);

        return new JMoDualTablePanel.DefaultDualJMoActionInToolbar(action) {
            public void processBeforeAction(ManagedObject mo) {
                if (mo != null) {
                    // Only the rule ID is stored. The row object itself is not kept.
                    supplier.set(mo.get(InstrumentCheckRuleXmlType.ID));
                }
            }
        };
    }

    // This holds the last rule id pushed by processBeforeAction. It is null until a rule has been
    // clicked.
    private static class RuleIdSupplier implements Supplier<Integer> {
        private Integer ruleId;

        @Override public Integer get() {
            return ruleId;
        }

        /**
         * Although set is private, the enclosing class can still call it, and that is how the
         * anonymous action in getDualTableAction stores the id.
         */
        private void set(Integer ruleId) {
            this.ruleId = ruleId;
        }
    }

    // Rules are linked to the selected template through association keys made of the rule id and
    // template id. Adding or removing a rule creates or deletes that key in moSet.
    private static class RulesFunctor implements JMoDualTablePanel.AddRemoveInterceptor {
        private final MoSet moSet;
        private final MoSelectionHandler selectionHandler;
        private final MoDescriptionHandler descriptionHandler;

        private RulesFunctor(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler) {
            this.moSet = moSet;
            this.selectionHandler = selectionHandler;
            this.descriptionHandler = descriptionHandler;
        }

        @SuppressWarnings("unchecked")
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            IconConverter iconConverter = new IconConverter() {
                public ImageIcon toIcon(ManagedObject mo) {
                    Integer categoryTypeId = mo.get(InstrumentCheckRuleXmlType.CATEGORY_TYPE_ID);
                    // Category 1 gets the dynamic icon and category 0 the static one. Any other
                    // category gets no icon, and a null category throws here.
                    if (categoryTypeId.equals(1)) {
                        return IconsResource.getImageIcon("instrument.check.rule.dynamic");
                    }
                    else if (categoryTypeId.equals(0)) {
                        return IconsResource.getImageIcon("instrument.check.rule.static");
                    }
                    return null;
                }

                // With the NULL stringifier the icon cell has no text. The category is available
                // only through the tooltip set below.
                public MoStringifier getStringifier() {
                    return MoStringifier.NULL;
                }
            };
            // The tooltip looks up the category row by id in the category type's initial rows,
            // then formats it with that type's stringifier.
            MoStringifier categoryStringifier = (mo, moSet) -> {
                ManagedObject categoryMo = TInstrumentCheckCategoryTypeType.INSTANCE.getInitialMos()
                        .findMo(TInstrumentCheckCategoryTypeType.ID, mo.get(InstrumentCheckRuleXmlType.CATEGORY_TYPE_ID));
                return descriptionHandler.getStringifier(TInstrumentCheckCategoryTypeType.INSTANCE).toString(categoryMo, moSet);
            };
            // The icon column header has no title text. Its header tooltip shows the category
            // field's name in its place.
            builder.addIconColumn("", iconConverter)
                    .setCurrentColumnHeaderToolTip(descriptionHandler.getName(InstrumentCheckRuleXmlType.CATEGORY_TYPE_ID))
                    .setCurrentColumnToolTip(categoryStringifier)
                    .sortOnNextColumn()
                    .addColumn(InstrumentCheckRuleXmlType.CODE)
                    .addColumn(InstrumentCheckRuleXmlType.NAME)
                    .addColumn(InstrumentCheckRuleXmlType.RULE_TYPE_ID);
        }

        /**
         * With no template selected, no rule counts as associated, so every rule appears only in
         * the source table.
         */
        public boolean isAssociated(ManagedObject mo) {
            ManagedObject selectedTemplateMo = selectionHandler.getLastSelectedMo(InstrumentCheckTemplateXmlType.INSTANCE);
            if (selectedTemplateMo == null) {
                return false;
            }

            // Example: rule 5 with template 9 selected builds the association key (RULE 5,
            // TEMPLATE 9). The rule counts as associated only when moSet contains that key.
            Key key = KeyBuilder.init(InstrumentCheckTemplateRuleAssocXmlType.INSTANCE)
                    .set(InstrumentCheckTemplateRuleAssocXmlType.RULE, mo.get(InstrumentCheckRuleXmlType.ID))
                    .set(InstrumentCheckTemplateRuleAssocXmlType.TEMPLATE, selectedTemplateMo.get(InstrumentCheckTemplateXmlType.ID))
                    .getKey();
            return moSet.contains(key);
        }

        public void addMo(ManagedObject mo) {
            // addMo and removeMo assume a template is selected. A null selection throws here.
            Key newAssocKey = KeyBuilder.init(InstrumentCheckTemplateRuleAssocXmlType.INSTANCE)
                    .set(InstrumentCheckTemplateRuleAssocXmlType.RULE, mo.get(InstrumentCheckRuleXmlType.ID))
                    .set(InstrumentCheckTemplateRuleAssocXmlType.TEMPLATE, selectionHandler.getLastSelectedMo(InstrumentCheckTemplateXmlType.INSTANCE).get(InstrumentCheckTemplateXmlType.ID))
                    .getKey();
            // Adding a rule creates only the association key. No other field is set on the new
            // row.
            moSet.create(newAssocKey);
        }

        public void removeMo(ManagedObject mo) {
            Key removedAssocKey = KeyBuilder.init(InstrumentCheckTemplateRuleAssocXmlType.INSTANCE)
                    .set(InstrumentCheckTemplateRuleAssocXmlType.RULE, mo.get(InstrumentCheckRuleXmlType.ID))
                    .set(InstrumentCheckTemplateRuleAssocXmlType.TEMPLATE, selectionHandler.getLastSelectedMo(InstrumentCheckTemplateXmlType.INSTANCE).get(InstrumentCheckTemplateXmlType.ID))
                    .getKey();
            // Removing a rule deletes the association key built from the same rule and template
            // values as addMo.
            moSet.delete(removedAssocKey);
        }

        public void addMos(ManagedObject[] mos) {
            // Each rule is handled by addMo in array order, so every rule gets its own association
            // key.
            for (ManagedObject mo : mos) {
                addMo(mo);
            }
        }

        public void removeMos(ManagedObject[] mos) {
            // Each rule goes through removeMo, which deletes its association key for the selected
            // template.
            for (ManagedObject mo : mos) {
                removeMo(mo);
            }
        }

        public ObjectType getLeadingObjectType() {
            // The dual table lists rows of this type on both sides.
            return InstrumentCheckRuleXmlType.INSTANCE;
        }
    }


}
