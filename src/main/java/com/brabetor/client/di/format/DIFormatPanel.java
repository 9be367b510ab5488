/*
 * Builds the Swing panel for editing data-import formats. It loads stream dictionaries from the
 * server and turns them into in-memory stream, section, field, transposition and rule objects. It
 * also loads transcos, treatments, groups, users, folders and formats into one shared MoSet
 * (`moSet`). The left side is a selection tree of formats and folders; the right side holds an
 * edition panel that is rebuilt each time a format is selected. Before a panel is discarded, and
 * when `isModified` or `commit` run, the panel's own MoSet is checked, written back as the
 * format's XML and audited into the shared set. `commit` then sends the shared set to the server.
 */
package com.brabetor.client.di.format;

import com.brabetor.client.di.format.check.InstrumentSourceIdCheck;
import com.brabetor.client.di.format.check.MandatoryFieldsCheck;
import com.brabetor.client.di.format.check.MultipleKeyFieldsCheck;
import com.brabetor.client.di.format.check.OneOfManyFieldsCheck;
import com.brabetor.client.di.format.helper.DisplayCheckResultsHelper;
import com.brabetor.client.di.format.rule.transco.TranscoParamsFieldsCheck;
import com.brabetor.client.di.format.transposition.TranspostionFieldType;
import com.brabetor.client.panels.selectiontree.DeleteSelectionTreeAction;
import com.brabetor.client.panels.selectiontree.SelectionTreePanelBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.fields.StringLinkField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryBuilder;
import com.brabetor.di.dictionaries.xml.XmlDictionaryParser;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.interfaces.datamgt.ws.AdministrationService;
import com.brabetor.interfaces.di.operations.DIDictionaryLoadOpContext;
import com.brabetor.interfaces.di.operations.DIFeedFamilyOperationContext;
import com.brabetor.interfaces.di.operations.ExternalDataSourceInfoOperationContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditMoSetChangeVisitor;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.di.DICompositeTranscoType;
import com.brabetor.metamodel.di.DIDynamicTranscoInputType;
import com.brabetor.metamodel.di.DIDynamicTranscoType;
import com.brabetor.metamodel.di.DIExternalTranscoAssocType;
import com.brabetor.metamodel.di.DIExternalTranscoInputType;
import com.brabetor.metamodel.di.DIExternalTranscoType;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.di.group.DataImportGroupType;
import com.brabetor.metamodel.di.group.DataImportUserType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.model.constraints.SecurityGroupAdditionalConstraint;
import com.brabetor.wservices.ServiceProxyFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.saxstack.utils.XmlUtils;

public class DIFormatPanel extends AbstractJMoPanel {
    /**
     * Being static, the value is shared by every instance of this panel. It is fetched lazily the
     * first time the dictionary-loading dialog opens. If that fetch throws, it stays null, so the
     * next opening tries again.
     */
    private static String dataBaseProductName = null; // Nom du SGBD, récupéré une seule fois auprès du serveur

    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;

    /**
     * Comes from the user's rights on the unit object. It sets read-only mode for the tree, and is
     * OR-ed with each format's own read-only flag when an edition panel is built.
     */
    private final boolean rightReadOnly;
    private final DIMessageHandler diMessageHandler;
    /**
     * Shared set of every loaded object plus pending format changes and audit records. Each
     * edition panel works on its own MoSet, which `applyLocalChangesInMoSet` merges back into this
     * one.
     */
    private MoSet moSet;

    private JPanel editionPanel;
    private DIFormatEditionPanel diFormatEditionPanel;
    private SelectionTreePanelBuilder.SelectionTreePanelDecorator selectionTreePanelDecorator;

    private Dictionary dictionary;
    private List<ManagedObject> dictionaryObjects;
    /**
     * Tab index saved when an edition panel is discarded and reapplied to the next one, so
     * switching formats keeps the same tab open.
     */
    private int lastSelectedTab = 0;

    /**
     * Set by `applyLocalChangesInMoSet` and required by `isModified`. While the last checks
     * reported errors, pending changes are neither reported as modified nor committed.
     */
    private boolean changedApplied = false;

    /**
     * Runs checks on `DIFormatType` objects of the shared set. It is created at the end of
     * `loadData` and reused for every flush.
     */
    private MoSetStatusHandler parentStatusHandler;
    /**
     * Initialised before the constructor body runs, so `loadData` can already create the transient
     * object that holds the stream chosen when adding a format.
     */
    private final DiFormatTransientType transientType = new DiFormatTransientType();

    /**
     * The order matters. `loadData` fills `dictionary` and `moSet`, which the layout needs.
     * `createLayout` creates `editionPanel`, which the selection listener added afterwards writes
     * into.
     */
    DIFormatPanel(MoAccess moAccess, ManagedObject unitRightMo, DIMessageHandler diMessageHandler) {
        this.moAccess = moAccess;
        this.diMessageHandler = diMessageHandler;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = moAccess.isRightReadOnly(unitRightMo);
        loadData();
        createLayout();
        addListeners();
    }

    DIFormatPanel(MoAccess moAccess, ManagedObject unitRightMo) {
        this(moAccess, unitRightMo, DIMessageHandler.NULL);
    }

    /**
     * The help ID follows the open edition panel, so it can depend on its active tab. With no
     * format open, it falls back to the screen code.
     */
    public HelpContextIDProvider getHelpIDProvider() {
        return new HelpContextIDProvider() {
            @Override
            public String getCurrentHelpID(String currentScreenCode) {
                if (diFormatEditionPanel != null) {
                    return diFormatEditionPanel.getHelpIDProvider().getCurrentHelpID(currentScreenCode);
                } else {
                    return HelpContextIDProvider.SCREEN_CODE_BASED.getCurrentHelpID(currentScreenCode);
                }
            }

            public String getModule() {
                return HelpModule.DATA_IMPORT.getModuleName();
            }
        };
    }

    /**
     * On every format selection, the current edition panel is flushed and removed first. A panel
     * is then built only for a non-null selection, so clearing the selection leaves the right side
     * empty.
     */
    private void addListeners() {
        selectionHandler.addListener(DIFormatType.INSTANCE, (MoSingleSelectionListener) formatMo -> {
            removeEditionPanel();
            if (formatMo != null) {
                editionPanel.add(createFormatEditionPanel(formatMo));
            }
            revalidate();
            repaint();
        });
    }

    /**
     * Local changes must be applied before `diFormatEditionPanel` is cleared, because applying
     * them reads that panel's MoSet and format.
     */
    private void removeEditionPanel() {
        applyLocalChangesInMoSet();
        editionPanel.removeAll();
        if (diFormatEditionPanel != null) {
            lastSelectedTab = diFormatEditionPanel.getCurrentTabIndex();
        }
        diFormatEditionPanel = null;
    }

    /**
     * There are three cases. If an open panel has changes, its source format is checked, written
     * back as XML and audited. If the open panel has no changes but the shared set does, only the
     * format-level checks run, and only for an already saved selected format. With no panel open,
     * `changedApplied` is simply set to true.
     */
    private void applyLocalChangesInMoSet() {
        if (diFormatEditionPanel != null) {
            MoSet diFormatEditionPanelMoSet = diFormatEditionPanel.getMoSet();
            if (diFormatEditionPanel.containsChanges()) {
                MoSetStatusHandler sourceFormatStatusHandler = initSourceFormatStatusHandler(diFormatEditionPanelMoSet);
                // Errors are displayed over a set that combines the shared set with the panel's
                // set, so messages can refer to objects from either.
                DisplayCheckResultsHelper.displayCheckResultsIfErrors(parentStatusHandler, sourceFormatStatusHandler, MoSetBuilder.init(moSet, diFormatEditionPanelMoSet).getMoSet(), descriptionHandler, this);
                List<ManagedObject> sourceFormatMos = diFormatEditionPanelMoSet.getAll(SourceFormatType.INSTANCE);
                // When there are zero or several source formats, nothing is written back and
                // `changedApplied` keeps its previous value. The edits then stay only in the
                // panel's MoSet.
                if (sourceFormatMos.size() != 1) {
                    // On s'arrête là s'il n'y a pas exactement un source format
                    return;
                }
                // This flag only gates `isModified` and `commit`. The XML below is written to the
                // shared set even when errors were found.
                changedApplied = !parentStatusHandler.hasErrors() && !sourceFormatStatusHandler.hasErrors();

                ManagedObject diFormatMo = diFormatEditionPanel.getFormatMo();
                // The XML is rebuilt from the panel's whole MoSet around its single source format,
                // under the format's current name.
                String xml = DIFormatEditionPanel.createXml(diFormatEditionPanelMoSet, sourceFormatMos.get(0), diFormatMo.get(DIFormatType.NAME));
                // Si au moins une modification a été faite sur un onglet,
                // on enregistre les modifications dans la moSet principale et on génère une trace
                moSet.update(diFormatMo.getKey(), DIFormatType.XML, xml);

                AuditMoSetChangeVisitor changeSetVisitor = AuditMoSetChangeVisitor.Builder.init(descriptionHandler)
                        .withEntityDescriptionInFieldName().get();
                // The visitor records each change as audit data. Rebasing afterwards makes the
                // current state the panel set's new baseline, so a later flush audits only newer
                // edits.
                diFormatEditionPanelMoSet.safeVisitChangesAndRebase(changeSetVisitor);

                // The audit objects are tied to the edited format's ID, which `commit` later uses
                // to filter them back out by `AuditType.ENTITY_ID`.
                List<ManagedObject> auditMos = changeSetVisitor.getAuditMos(diFormatEditionPanelMoSet, moAccess, diFormatMo.get(DIFormatType.ID), 44);
                addAuditMosToMoSet(auditMos);
            } else if (moSet.containsChanges()) {
                // With no selected format, or one that is still new and unsaved, the checks are
                // skipped and `changedApplied` is left as it was.
                ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(DIFormatType.INSTANCE);
                if (lastSelectedMo == null || moSet.isNew(lastSelectedMo.getKey())) {
                    return;
                }
                DisplayCheckResultsHelper.displayCheckResultsIfErrors(parentStatusHandler, moSet, descriptionHandler, this);
                changedApplied = !parentStatusHandler.hasErrors();
            }
        } else {
            changedApplied = true;
        }
    }

    private MoSetStatusHandler initSourceFormatStatusHandler(MoSet formatMoset) {
        MoSetStatusHandler statusHandler = new MoSetStatusHandler(formatMoset, new ObjectType[]{SourceFormatType.INSTANCE}, true, descriptionHandler);
        statusHandler.addCheck(new InstrumentSourceIdCheck(dictionary));
        statusHandler.addCheck(new MandatoryFieldsCheck(dictionary));
        statusHandler.addCheck(new OneOfManyFieldsCheck(dictionary));
        statusHandler.addCheck(new MultipleKeyFieldsCheck(dictionary, descriptionHandler, moAccess.getLocale()));
        statusHandler.addCheck(new TranscoParamsFieldsCheck());
        return statusHandler;
    }

    /**
     * Each audit object is recreated in the shared set by creating its key and then copying every
     * non-key field. They therefore become pending creations that `commit` sends along with the
     * format changes.
     */
    private void addAuditMosToMoSet(List<ManagedObject> auditMos) {
        for (ManagedObject managedObject : auditMos) {
            moSet.create(managedObject.getKey());
            List<Field> fields = managedObject.getObjectType().getFieldsWithoutKeyFields();
            for (Field fieldToUpdate : fields) {
                moSet.update(managedObject.getKey(), fieldToUpdate, managedObject.get(fieldToUpdate));
            }
        }
    }

    /**
     * The edition container is created before the tree. The tree's folder-edition hook and the
     * split pane's right side both need it.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());

        createFormatEditionPanel();
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(createComponentSelectionPanel());
        splitPane.setRightComponent(editionPanel);
        splitPane.setDividerLocation(230);
        splitPane.setContinuousLayout(true);
        splitPane.setOneTouchExpandable(true);
        add(splitPane);
    }

    /**
     * The panel is read-only when either the user's rights or the format's own flag say so. It
     * reopens the tab that was last in use.
     */
    private Component createFormatEditionPanel(ManagedObject formatMo) {
        boolean isFormatReadOnly = formatMo.get(DIFormatType.IS_READ_ONLY);
        diFormatEditionPanel = new DIFormatEditionPanel(formatMo, dictionary, dictionaryObjects, descriptionHandler, moSet, moAccess
                , rightReadOnly || isFormatReadOnly);
        diFormatEditionPanel.selectTabIndex(lastSelectedTab);
        return diFormatEditionPanel;
    }

    private JMoTreePanel createComponentSelectionPanel() {
        MoPanelContext panelContext = MoPanelContextBuilder.init(moAccess, moSet)
                .withMoSelectionHandler(selectionHandler)
                .withReadOnly(rightReadOnly)
                .getPanelContext();
        JMoEditorFactory editorFactory = new JMoEditorFactory(panelContext);
        JMoFilterableCombo streamCombo = createStreamCombo();
        streamCombo.setName("typeCombo");

        // The tree is keyed by format ID and folder ID and uses the same folder type value as the
        // folder query in `loadData`. The add-leaf panel also asks for a format code and a stream
        // (`STREAM_NAME` of the transient type), which the after-creation step reads back.
        selectionTreePanelDecorator = new SelectionTreePanelBuilder(panelContext, DIFormatType.ID, DIFormatType.FOLDER_ID, 6)
                .withAddFolderCreationFunctor(action -> {
                    // With Ctrl, Shift and Alt all held, the dialog opens and the functor returns
                    // false; any other modifier combination returns true.
                    int modifiers = action.getModifiers();
                    // Ctrl+Shift+Alt ouvre le chargement de dictionnaire au lieu de créer un dossier
                    if ((modifiers & InputEvent.CTRL_MASK) != 0 && (modifiers & InputEvent.SHIFT_MASK) != 0 && (modifiers & InputEvent.ALT_MASK) != 0) {
                        // When the panel has no `Frame` ancestor, this is null, and `JDialog` then
                        // uses a shared hidden owner.
                        Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
                        JDialog jDialog = new JDialog(frame, "Load dictionary");
                        // A failed fetch is rethrown unchecked and leaves the cached name null, so
                        // the next Ctrl+Shift+Alt click retries.
                        if (dataBaseProductName == null) {
                            try {
                                dataBaseProductName = getDataBaseProductName();
                            } catch (Exception ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                        jDialog.getContentPane().add(new DILoadDictionaryPanel(moAccess, dataBaseProductName));
                        // Being modal, `setVisible` blocks until the dialog is closed.
                        jDialog.setModal(true);
                        jDialog.pack();
                        jDialog.setVisible(true);
                        return false;
                    }
                    return true;
                }).withAddAfterCreationFunctor((selectionHandler, moSet, key) -> {
                    ManagedObject mo = moSet.getMo(key);
                    ManagedObject transientMo = selectionHandler.getLastSelectedMo(transientType.INSTANCE);
                    String streamName = transientMo.get(transientType.STREAM_NAME);
                    moSet.update(key, DIFormatType.XML, getDefaultXml(mo.get(DIFormatType.NAME), streamName));
                    selectionHandler.select(mo);
                }).withAfterDuplicateFunctor((selectionHandler, moSet, key) -> {
                    ManagedObject mo = moSet.getMo(key);
                    selectionHandler.forceSelect(mo);
                }).withDeleteOption(new DeleteSelectionTreeAction.DeleteOption() {
                    // A single read-only format anywhere in the selection refuses the whole
                    // delete. An empty list is allowed.
                    public boolean shouldDelete(MoList formatMos) {
                        // if any read-only format mo is in the list, we don't allow the delete operation
                        for (ManagedObject formatMo : formatMos) {
                            if (formatMo.get(DIFormatType.IS_READ_ONLY)) {
                                return false;
                            }
                        }
                        return true;
                    }
                }).withChecksOnAddLeafAction((mo, report, fieldConverter) -> {
                    String newName = mo.get((StringField) fieldConverter.apply(DETemplateType.NAME));
                    checkNewFormatName(newName, report, mo);
                    String newCode = mo.get((StringField) fieldConverter.apply(DETemplateType.CODE));
                    checkNewFormatCode(newCode, report, mo);
                }).withCustomLeafRenderer(new DIRenderer())
                .withAdditionalInputFields(Arrays.asList(DIFormatType.CODE, transientType.STREAM_NAME))
                .withObjectTypesForStringifierInAddLeafPanel(StreamsType.INSTANCE)
                .get();
        // Selecting a folder shows its editor inside the same right-hand container used for
        // formats.
        selectionTreePanelDecorator.createFolderEditionPanelOnFolderSelection(editorFactory, editionPanel);
        return selectionTreePanelDecorator.getTreePanel();
    }

    private String getDataBaseProductName() {
        AdministrationService administrationService = ServiceProxyFactory.getProxyInstance(AdministrationService.class);
        return administrationService.getDataBaseProductName();
    }

    /**
     * A null name skips every check. An empty name is warned about and still goes through the
     * duplicate test. The duplicate test covers all formats in the shared set, including unsaved
     * ones; for example, adding "Daily" when a format "Daily" exists adds the already-exists
     * warning.
     */
    private void checkNewFormatName(String newName, MoReport report, ManagedObject mo) {
        if (newName == null) {
            return;
        }
        if (newName.isEmpty()) {
            report.addMessage(mo.getKey(), DIFormatType.NAME, Message.warning("diformat.mustsupplyname"));
        }
        if (moSet.hasObjects(DIFormatType.INSTANCE, DIFormatType.NAME, newName)) {
            report.addMessage(mo.getKey(), DIFormatType.NAME, Message.warning("diformat.namealreadyexists"));
        }
    }

    /**
     * Works like the name check: null skips everything, while empty and duplicate codes each add a
     * warning on the new object's key.
     */
    private void checkNewFormatCode(String newCode, MoReport report, ManagedObject mo) {
        if (newCode == null) {
            return;
        }
        if (newCode.isEmpty()) {
            report.addMessage(mo.getKey(), DIFormatType.NAME, Message.warning("diformat.mustsupplyacode"));
        }
        if (moSet.hasObjects(DIFormatType.INSTANCE, DIFormatType.CODE, newCode)) {
            report.addMessage(mo.getKey(), DIFormatType.NAME, Message.warning("diformat.codealreadyexists"));
        }
    }

    private JMoFilterableCombo createStreamCombo() {
        return JMoFilterableComboBuilder.initWith(StreamsType.NAME, moSet, selectionHandler, descriptionHandler).getCombo();
    }

    /**
     * Emits one self-closing rule element per default-enabled rule, with no separator between
     * them, or an empty string when none is enabled. For example, a rule R1 on table T gives
     * `<rule name='R1' table='T' />`.
     */
    private String getXmlForEnabledRules(String streamName) {
        StringBuilder buffer = new StringBuilder();
        Dictionary.Stream stream = dictionary.getStream(streamName);
        RuleKey[] availableRules = stream.getRulesSettings().getAvailableRules();
        for (RuleKey availableRule : availableRules) {
            if (stream.getRulesSettings().isDefaultEnabled(availableRule)) {
                buffer.append("<rule name='").append(availableRule.getRuleName()) //
                        .append("' table='").append(availableRule.getDrimObjectType().getTableName()) //
                        .append("' />");
            }
        }
        return buffer.toString();
    }

    /**
     * Builds a minimal source with a CSV element and one format element carrying the name and
     * stream. Both values go through `XmlUtils.convertEntities` before being placed inside single
     * quotes, and the enabled rules are appended inside the format element.
     */
    private String getDefaultXml(String name, String streamName) {
        return "<source>" //
                + " <csv/>" //
                + " <format name='" + XmlUtils.convertEntities(name) + "' stream='" + XmlUtils.convertEntities(streamName) + "'>" //
                + getXmlForEnabledRules(streamName) //
                + " </format>" //
                + "</source>";
    }

    /**
     * The minimum size keeps the split pane's divider from squeezing the editor below 610 by 650
     * pixels.
     */
    private Component createFormatEditionPanel() {
        editionPanel = new JPanel(new BorderLayout());
        editionPanel.setMinimumSize(new Dimension(610, 650));
        return editionPanel;
    }

    /**
     * The dictionary must be computed first, because the in-memory stream objects derive from it.
     * Two server operations then fetch feed families and external source info; their errors are
     * reported through dialogs. Formats are loaded only through the security-group constraints,
     * one query per constraint, so no constraint means no formats. All results go into one new
     * shared set.
     */
    protected void loadData() {
        computeDictionnary();
        dictionaryObjects = getDictionaryObjects();

        DIFeedFamilyOperationContext rimesContext = new DIFeedFamilyOperationContext(new MoOperationErrorCallbackDialog(this));
        moAccess.runOperation(rimesContext);

        ExternalDataSourceInfoOperationContext externalDataSourceInfoOperationContext = new ExternalDataSourceInfoOperationContext(new MoOperationErrorCallbackDialog(this));
        moAccess.runOperation(externalDataSourceInfoOperationContext);

        final List<MoQuery> queries = new ArrayList<>(Arrays.asList(
                moAccess.startQuery(DIExternalTranscoType.INSTANCE).selectAll(),
                moAccess.startQuery(DICompositeTranscoType.INSTANCE).selectAll(),
                moAccess.startQuery(DIExternalTranscoInputType.INSTANCE).selectAll(),
                moAccess.startQuery(DIExternalTranscoAssocType.INSTANCE).selectAll(),
                moAccess.startQuery(DIDynamicTranscoType.INSTANCE).selectAll(),
                moAccess.startQuery(DIDynamicTranscoInputType.INSTANCE).selectAll(),
                moAccess.startQuery(TreatmentDefinitionType.INSTANCE).selectAll(),
                moAccess.startQuery(DataImportGroupType.INSTANCE).selectAll(),
                moAccess.startQuery(DataImportUserType.INSTANCE).selectAll(),
                moAccess.startQuery(FolderType.INSTANCE, Constraints.in(FolderType.TYPE_ID, new Object[]{6})).selectAll()
        ));

        for (Constraint constraint : SecurityGroupAdditionalConstraint.getConstraints(moAccess, DIFormatType.INSTANCE, DataImportUserType.INSTANCE)) {
            queries.add(moAccess.startQuery(DIFormatType.INSTANCE, constraint).selectAll());
        }

        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(queries.toArray(new MoQuery[0])))
                .addAll(rimesContext.getFeedFamilyMos())
                .addAll(rimesContext.getFeedMos())
                .addAll(rimesContext.getRimesFieldMos())
                .addAll(rimesContext.getRimesTypeMos())
                .addAll(externalDataSourceInfoOperationContext.getExternalDataSourceInfoMos())
                .addAll(dictionaryObjects);

        moSet = moSetBuilder.getMoSet();
        // The transient object for the add-leaf panel always has key 1. Rebasing right after
        // creating it keeps it from counting as a pending change in `isModified`.
        Key transientAddKey = KeyBuilder.createSingle(transientType.INSTANCE, 1);
        selectionHandler.select(moSet.create(transientAddKey));
        moSet.rebase(transientAddKey);

        // Only format objects are checked at this level; source-format details are checked per
        // edition panel.
        parentStatusHandler = new MoSetStatusHandler(moSet, new ObjectType[]{DIFormatType.INSTANCE}, true, descriptionHandler);
        // Stringifiers are registered after the dictionary exists, because each one reads it.
        registerStringifiers();
    }

    /**
     * Each stream's ID is its index in `getStreamNames`; for example, streams [A, B] get IDs 0 and
     * 1. Section, field and transposition-field IDs come from three providers shared across all
     * streams, so those IDs never repeat between streams. Hidden fields are skipped.
     */
    private MoList getDictionaryObjects() {
        MoList mos = new MoList();
        String[] streams = dictionary.getStreamNames();
        NextIdProvider categoryIdProvider = NextIdUtils.getNextIdProviderWithoutDb(0);
        NextIdProvider fieldIdProvider = NextIdUtils.getNextIdProviderWithoutDb(0);
        NextIdProvider transpositionFieldIdProvider = NextIdUtils.getNextIdProviderWithoutDb(0);
        for (int streamId = 0; streamId < streams.length; streamId++) {
            String streamName = streams[streamId];
            ManagedObject streamMo = ManagedObjectBuilder.init(StreamsType.INSTANCE) //
                    .set(StreamsType.NAME, streamName) //
                    .set(StreamsType.ID, streamId) //
                    .getMo();
            mos.add(streamMo);

            Dictionary.Stream stream = dictionary.getStream(streamName);
            Dictionary.StreamField[] fields = stream.getFields();
            // Reset for each stream, so a section name used in two streams yields two separate
            // section objects.
            Map<String, Integer> categoryIdByName = new HashMap<>();
            for (Dictionary.StreamField field : fields) {
                if (!field.isHidden()) {
                    String sectionName = field.getSectionName();
                    createCategory(mos, categoryIdProvider, streamId, categoryIdByName, sectionName);
                    int fieldId = fieldIdProvider.nextId();
                    ManagedObject fieldMo = ManagedObjectBuilder.init(StreamsFieldType.INSTANCE) //
                            .set(StreamsFieldType.ID, fieldId) //
                            .set(StreamsFieldType.CATEGORY_ID, categoryIdByName.get(sectionName)) //
                            .set(StreamsFieldType.STREAM_ID, streamId) //
                            .set(StreamsFieldType.NAME, field.getName())//
                            .getMo();
                    mos.add(fieldMo);
                }
            }
            // A transposition adds one extra field row marked with its name, plus one row per
            // input and per output field. An input row takes its target table from its first
            // targeted field, which must be a `LinkField`.
            Dictionary.Transposition transposition = stream.getTransposition();
            if (transposition != null) {
                String sectionName = transposition.getSectionName();
                createCategory(mos, categoryIdProvider, streamId, categoryIdByName, sectionName);
                int fieldId = fieldIdProvider.nextId();
                ManagedObject fieldMo = ManagedObjectBuilder.init(StreamsFieldType.INSTANCE) //
                        .set(StreamsFieldType.ID, fieldId) //
                        .set(StreamsFieldType.CATEGORY_ID, categoryIdByName.get(sectionName)) //
                        .set(StreamsFieldType.STREAM_ID, streamId) //
                        .set(StreamsFieldType.TRANSPOSITION, transposition.getName()) //
                        .set(StreamsFieldType.NAME, transposition.getName())//
                        .getMo();
                mos.add(fieldMo);

                for (Dictionary.StreamField streamField : transposition.getInputFields()) {
                    int transpositionFieldId = transpositionFieldIdProvider.nextId();
                    Field[] targetedDrimFields = streamField.getTargetedDrimFields();
                    ManagedObject transpositionFieldMo = ManagedObjectBuilder.init(TranspostionFieldType.INSTANCE) //
                            .set(TranspostionFieldType.ID, transpositionFieldId) //
                            .set(TranspostionFieldType.TARGET_TABLE_NAME, ((LinkField) targetedDrimFields[0]).getTargetType())//
                            .set(TranspostionFieldType.STREAM_ID, streamId) //
                            .set(TranspostionFieldType.IS_INPUT_FIELD, true) //
                            .set(TranspostionFieldType.NAME, streamField.getName()) //
                            .getMo();
                    mos.add(transpositionFieldMo);
                }
                for (Dictionary.StreamField streamField : transposition.getOutputFields()) {
                    int transpositionFieldId = transpositionFieldIdProvider.nextId();
                    ManagedObject transpositionFieldMo = ManagedObjectBuilder.init(TranspostionFieldType.INSTANCE) //
                            .set(TranspostionFieldType.ID, transpositionFieldId) //
                            .set(TranspostionFieldType.STREAM_ID, streamId) //
                            .set(TranspostionFieldType.IS_INPUT_FIELD, false) //
                            .set(TranspostionFieldType.NAME, streamField.getName()) //
                            .getMo();
                    mos.add(transpositionFieldMo);
                }
            }
            // Every available rule is listed, not just the default-enabled ones. A rule is marked
            // mandatory when the stream does not declare it optional.
            RuleKey[] availableRules = stream.getRulesSettings().getAvailableRules();
            for (RuleKey availableRule : availableRules) {
                ManagedObject fieldMo = ManagedObjectBuilder.init(StreamsRuleType.INSTANCE)
                        .set(StreamsRuleType.NAME, availableRule.getRuleName()) //
                        .set(StreamsRuleType.TABLE_NAME, availableRule.getDrimObjectType().getTableName()) //
                        .set(StreamsRuleType.IS_MANDATORY, !stream.getRulesSettings().isRuleOptionnal(availableRule)) //
                        .set(StreamsRuleType.STREAM_ID, streamId) //
                        .getMo();
                mos.add(fieldMo);
            }
        }
        return mos;
    }

    /**
     * Creates a section object only the first time a name is seen in the stream's map. For
     * example, fields in sections X, X, Y yield two sections with consecutive IDs from the shared
     * provider.
     */
    private void createCategory(MoList mos, NextIdProvider categoryIdProvider, int streamId, Map<String, Integer> categoryIdByName, String sectionName) {
        if (!categoryIdByName.containsKey(sectionName)) {
            int categoryId = categoryIdProvider.nextId();
            categoryIdByName.put(sectionName, categoryId);
            ManagedObject categoryMo = ManagedObjectBuilder.init(StreamsSectionType.INSTANCE) //
                    .set(StreamsSectionType.ID, categoryId) //
                    .set(StreamsSectionType.NAME, sectionName) //
                    .set(StreamsSectionType.STREAM_ID, streamId)//
                    .getMo();
            mos.add(categoryMo);
        }
    }

    /**
     * A failure in the server operation or while parsing the nth dictionary keeps whatever the
     * builder received from the earlier ones. The dictionary is always built, possibly empty.
     */
    private void computeDictionnary() {
        ObjectTypesRepository objectTypesRepository = BrabetorTypesRepository.get();
        DictionaryBuilder dictionaryBuilder = DictionaryBuilder.init(diMessageHandler, objectTypesRepository);
        try {
            DIDictionaryLoadOpContext context = DIDictionaryLoadOpContext.init(new MoOperationErrorCallbackDialog(this));
            moAccess.runOperation(context);
            String[] dicos = context.getDictionary();
            for (String dico : dicos) {
                XmlDictionaryParser.parse(dico, dictionaryBuilder, diMessageHandler, objectTypesRepository);
            }
        } catch (Exception e) {
            // les erreurs de chargement sont ignorées, on garde ce qui a déjà été lu
        }
        dictionary = dictionaryBuilder.get();
    }

    /**
     * Streams, sections, fields and transposition fields get type-level stringifiers. Rules get a
     * field-level one on their name field. All of them resolve names through this panel's
     * dictionary.
     */
    private void registerStringifiers() {
        TypeStringifiers.registerStringifier(StreamsType.INSTANCE, new DictionaryStringifier(dictionary, StreamsType.NAME, StreamsType.ID, Dictionary.NodeType.STREAM));
        TypeStringifiers.registerStringifier(StreamsSectionType.INSTANCE, new DictionaryStringifier(dictionary, StreamsSectionType.NAME, StreamsSectionType.STREAM_ID, Dictionary.NodeType.SECTION));
        TypeStringifiers.registerStringifier(StreamsFieldType.INSTANCE, new DictionaryStringifier(dictionary, StreamsFieldType.NAME, StreamsFieldType.STREAM_ID, Dictionary.NodeType.FIELDS));
        FieldStringifiers.registerStringifier(StreamsRuleType.NAME, new DictionaryStringifier(dictionary, StreamsRuleType.NAME, StreamsRuleType.STREAM_ID, Dictionary.NodeType.RULE));
        TypeStringifiers.registerStringifier(TranspostionFieldType.INSTANCE, new DictionaryStringifier(dictionary, TranspostionFieldType.NAME, TranspostionFieldType.STREAM_ID, Dictionary.NodeType.FIELDS));
    }

    /**
     * This flushes the open edition panel first, so calling it can write XML and audit objects
     * into the shared set. It returns true only when the shared set has changes and the last
     * checks passed.
     */
    public boolean isModified() {
        applyLocalChangesInMoSet();
        return moSet.containsChanges() && changedApplied;
    }

    @Override
    public boolean commit() {
        if (isModified()) {
            ManagedObject formatMo = selectionHandler.getLastSelectedMo(DIFormatType.INSTANCE);
            if (formatMo != null) {
                diFormatEditionPanel.refreshAuditMos(diFormatEditionPanel.getMoSet().getAll(AuditType.INSTANCE, new MoFieldFilter(AuditType.ENTITY_ID, formatMo.get(DIFormatType.ID))));
            }
            return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
        }
        return false;
    }

    /**
     * Has no effect until the tree decorator exists. After that, the tree selects the node whose
     * format ID matches.
     */
    void selectFormat(Integer formatId) {
        if (selectionTreePanelDecorator != null) {
            selectionTreePanelDecorator.selectInTree(formatId);
        }
    }

    /**
     * As an inner class, each panel defines its own non-database type. Its single object (key 1)
     * holds the stream name typed in the add-leaf panel; that name is a required soft link to a
     * stream name.
     */
    private class DiFormatTransientType {
        final ObjectTypeBuilder builder = ObjectTypeBuilder.init("DiFormatTransient").setNotInDatabase();
        final ObjectType INSTANCE = builder.getObjectType();
        final IntegerField ID = FieldFactory.init(builder, "id").asInteger();
        final StringLinkField STREAM_NAME = FieldFactory.init(builder, "streamName")
                .setNullAllowed(false)
                .asSoftStringLink(StreamsType.NAME);

        DiFormatTransientType() {
            builder.addKey(ID);
            // The stringifier looks up the stream type's stringifier only when it is called. It
            // therefore works even though it is registered before `registerStringifiers` runs in
            // `loadData`.
            FieldStringifiers.registerStringifier(STREAM_NAME, (mo, moSet) -> TypeStringifiers.getStringifier(StreamsType.INSTANCE).toString(mo, moSet));
        }
    }
}
