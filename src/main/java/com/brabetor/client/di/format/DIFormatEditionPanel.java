/*
 * Builds a Swing editor for one data-import format. The format's XML is parsed into managed
 * objects, merged with reference data from the parent set and with server query results into a
 * private MoSet, and shown in six tabs that share one panel context. The constructor needs its
 * order: loadData builds the set, fixes transco parameters and registers stringifiers;
 * createLayout builds the tabs; every SourceFormat MO is then selected; last, a listener copies
 * DIFormat edits back to the parent set. The static createXml turns an edited set back into XML.
 */
package com.brabetor.client.di.format;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.di.format.mapping.DIFormatMappingPanelBuilder;
import com.brabetor.client.di.format.rule.transco.DIFormatTranscosPanelBuilder;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.help.HelpedTabbedPane;
import com.brabetor.client.help.HelpedTabbedPaneBuilder;
import com.brabetor.client.model.CharactersType;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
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
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.formats.ExpertFilter;
import com.brabetor.di.formats.ExpertFilterFactory;
import com.brabetor.di.formats.xml.SourceCheckerFromDictionary;
import com.brabetor.di.formats.xml.XmlSourceBuilder;
import com.brabetor.di.formats.xml.XmlSourceParser;
import com.brabetor.di.metamodel.format.ExternalDataSourceInfoType;
import com.brabetor.di.metamodel.format.FeedAssocType;
import com.brabetor.di.metamodel.format.FeedFamilyType;
import com.brabetor.di.metamodel.format.FeedType;
import com.brabetor.di.metamodel.format.RimesFieldType;
import com.brabetor.di.metamodel.format.RimesTypeType;
import com.brabetor.di.metamodel.format.SourceAdditionnalProcessType;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.di.metamodel.format.SourceRuleParameterType;
import com.brabetor.di.metamodel.format.SourceRulesType;
import com.brabetor.di.metamodel.format.SourceTranscoParamType;
import com.brabetor.di.metamodel.format.SourceTranspositionValueType;
import com.brabetor.di.metamodel.format.TImpactAnalysisModeType;
import com.brabetor.di.metamodel.format.TSourceTypeType;
import com.brabetor.di.metamodel.format.XmlPathType;
import com.brabetor.di.sources.factories.rimes.RimesSettingsLocator;
import com.brabetor.di.utils.RecordingMessageHandler;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.interfaces.di.operations.RimesSettingsLoadOperationContext;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.di.DICompositeTranscoType;
import com.brabetor.metamodel.di.DIExternalTranscoType;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.di.group.DataImportGroupType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TTreatmentTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JPanel;

public class DIFormatEditionPanel extends JPanel {
	/**
	 * Assigned once in loadData and then shared by every tab, listener and stringifier;
	 * refreshAuditMos later replaces only its audit objects.
	 */
	private MoSet moSet;
    private final ManagedObject formatMo;
    /**
     * Resolved through the format's FOLDER_ID link in the parent set and given to every tab
     * builder except the definition one.
     */
    private final ManagedObject folderMo;
    private final Dictionary dictionary;
    private final MoDescriptionHandler descriptionHandler;
    private final MoAccess moAccess;
    private final boolean rightReadOnly;
    /**
     * SourceStringifier reads the last selected SourceFormat MO from this handler to find the
     * stream used for translations, so it must be filled before any field is rendered.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Set when parsing the stored XML produced messages, so containsChanges returns true even
     * before the user edits anything.
     */
    private boolean autoFixChanges = false;
    private HelpContextIDProvider helpContextIDProvider;
    private HelpedTabbedPane helpedTabbedPane;

    /**
     * loadData must run before createLayout, because the panel context built there wraps the moSet
     * that loadData assigns.
     */
    DIFormatEditionPanel(ManagedObject formatMo, Dictionary dictionary, List<ManagedObject> dictionaryObjects, MoDescriptionHandler descriptionHandler, MoSet parentMoSet, MoAccess moAccess, boolean rightReadOnly) {
        this.formatMo = formatMo;
        this.folderMo = MoLinkUtils.findTargetMo(formatMo, DIFormatType.FOLDER_ID, parentMoSet);
        this.dictionary = dictionary;
        this.descriptionHandler = descriptionHandler;
        this.moAccess = moAccess;
        this.rightReadOnly = rightReadOnly;
        this.selectionHandler = new MoSelectionHandler();
        loadData(formatMo, dictionaryObjects, parentMoSet);
        createLayout();

        // Selecting every source format leaves the last one in list order as the one
        // SourceStringifier uses.
        List<ManagedObject> allSourceFormatMos = moSet.getAll(SourceFormatType.INSTANCE);
        for (ManagedObject sourceFormatMo : allSourceFormatMos) {
            selectionHandler.select(sourceFormatMo);
        }
        // Registered only after the set, the transco parameter fixes and the tabs exist.
        initListeners(parentMoSet);
    }

    private void initListeners(MoSet parentMoSet) {
        // Each edit of a DIFormat MO in the local set is replayed on the parent set under the same
        // key and field, so the parent's copy of the format stays in step.
        moSet.addUpdateChangeListener(DIFormatType.INSTANCE, (mo, field, value) -> {
            parentMoSet.update(mo.getKey(), field, value);
        });
    }

    private void loadData(ManagedObject formatMo, List<ManagedObject> dictionaryObjects, MoSet parentMoSet) {
        // Audit rows already in the parent set are matched on the format ID only; getAuditMos
        // below also fetches audits from the server, matched on entity type and ID, and both lists
        // go into the set.
        MoList auditMos = parentMoSet.getAll(AuditType.INSTANCE, new MoFieldFilter(AuditType.ENTITY_ID, formatMo.get(DIFormatType.ID)));

        MoList packageMos = parentMoSet.getAll(FolderType.INSTANCE);

        // The parser gets every treatment definition from the parent, while the set itself only
        // keeps those accepted by TreatmentDefFilter.
        String xml = formatMo.get(DIFormatType.XML);
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(getFormatMos(xml, parentMoSet.getAll(TreatmentDefinitionType.INSTANCE)))
                .addAll(TSourceTypeType.INSTANCE.getInitialMos())
                .addAll(TImpactAnalysisModeType.INSTANCE.getInitialMos())
                .add(formatMo)
                .addAll(parentMoSet.getAll(TreatmentDefinitionType.INSTANCE, new TreatmentDefFilter()))
                .addAll(parentMoSet.getAll(FeedType.INSTANCE))
                .addAll(parentMoSet.getAll(FeedFamilyType.INSTANCE))
                .addAll(parentMoSet.getAll(RimesFieldType.INSTANCE))
                .addAll(parentMoSet.getAll(RimesTypeType.INSTANCE))
                .addAll(parentMoSet.getAll(DataImportGroupType.INSTANCE))
                .addAll(parentMoSet.getAll(ExternalDataSourceInfoType.INSTANCE))
                .addAll(packageMos)
                .addAll(CharactersType.ALL)
                .addAll(dictionaryObjects)
                .addAll(auditMos)
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(DIExternalTranscoType.INSTANCE).selectAll(),
                        moAccess.startQuery(DICompositeTranscoType.INSTANCE).selectAll(),
                        moAccess.startQuery(TechUserType.INSTANCE).select(TechUserType.NAME),
                        getAuditMos(formatMo)
                )).getMoSet();
        installStringifiers();
        // Runs after the set is complete, because it looks up transcos by name and creates or
        // deletes parameter MOs in moSet.
        completeWithTranscoParamMos();
    }

    private MoQuery getAuditMos(ManagedObject formatMo) {
        // Selects audits whose entity type is data import and whose entity ID is this format's ID.
        return moAccess.startQuery(AuditType.INSTANCE, Constraints.and(Constraints.equal(AuditType.ENTITY_TYPE_ID, TEntityTypeType.DATA_IMPORT), Constraints.equal(AuditType.ENTITY_ID, formatMo.get(DIFormatType.ID)))).selectAll();
    }

    /**
     * For each parameter naming a transco, makes the count of SourceTranscoParam MOs that target
     * its field equal the transco's INPUT_COUNT. With INPUT_COUNT 3 and one existing, orders 1 and
     * 2 are added. With INPUT_COUNT 2 and four existing, all four are deleted and orders 0 and 1
     * are rebuilt. Equal counts are left as they are.
     */
    private void completeWithTranscoParamMos() {
        RecordingMessageHandler recordingMessageHandler = new RecordingMessageHandler();

        List<ManagedObject> paramMos = moSet.getAll(SourceParametersType.INSTANCE);
        for (ManagedObject paramMo : paramMos) {
            String transcoName = paramMo.get(SourceParametersType.TRANSCO);
            if (transcoName == null) {
                continue;
            }

            MoList transcoMos = moSet.getAll(DIExternalTranscoType.INSTANCE, new MoFieldFilter(DIExternalTranscoType.NAME, transcoName));
            // An unknown transco is recorded under the parameter's field name and skipped, and all
            // such messages are shown together after the loop.
            if (transcoMos.isEmpty()) {
                recordingMessageHandler.addMessage(paramMo.get(SourceParametersType.FIELD), Message.error("msg.di.transco.notFound").set("NAME", transcoName));
                continue;
            }

            String fieldName = paramMo.get(SourceParametersType.FIELD);
            MoList transcoParamMos = moSet.find(SourceTranscoParamType.INSTANCE, SourceTranscoParamType.TARGET_FIELD, fieldName);
            ManagedObject transcoMo = transcoMos.getFirstOrNull();
            Integer inputCount = transcoMo.get(DIExternalTranscoType.INPUT_COUNT);
            if (inputCount < transcoParamMos.size()) {
                deleteAll(transcoParamMos);
                createNeededTranscoParam(inputCount, fieldName, paramMo.get(SourceParametersType.FORMAT_NAME), 0);
            } else if (inputCount > transcoParamMos.size()) {
                createNeededTranscoParam(inputCount, fieldName, paramMo.get(SourceParametersType.FORMAT_NAME), transcoParamMos.size());
            }
        }

        registerTranscoListener();
        if (!recordingMessageHandler.getMessages().isEmpty()) {
            showMessages(recordingMessageHandler.getMessages());
        }
    }

    /**
     * When the user changes a parameter's TRANSCO, every param targeting that field is deleted
     * first and then rebuilt from order 0 to the transco's INPUT_COUNT. Clearing the transco
     * leaves none. An unknown name throws InvalidDataException after the deletions have already
     * run.
     */
    private void registerTranscoListener() {
        moSet.addUpdateChangeListener(SourceParametersType.INSTANCE, (mo, field, value) -> {
            if (!SourceParametersType.TRANSCO.equals(field)) {
                return;
            }
            // delete all transco params
            String fieldName = mo.get(SourceParametersType.FIELD);
            MoList transcoParamMos = moSet.find(SourceTranscoParamType.INSTANCE, SourceTranscoParamType.TARGET_FIELD, fieldName);
            deleteAll(transcoParamMos);

            // create needed
            String transcoName = (String) value;
            if (!StringUtils.isEmptyString(transcoName)) {
                MoList transcoMos = moSet.find(DIExternalTranscoType.INSTANCE, DIExternalTranscoType.NAME, transcoName);
                if (transcoMos.isEmpty()) {
                    throw new InvalidDataException(Message.error("msg.di.transco.notFound").set("NAME", transcoName));
                }
                ManagedObject transcoMo = transcoMos.getFirstOrNull();
                Integer count = transcoMo.get(DIExternalTranscoType.INPUT_COUNT);
                createNeededTranscoParam(count, fieldName, mo.get(SourceParametersType.FORMAT_NAME), 0);
            }
        });
    }

    /**
     * The key is format name, order and target field, so orders startIndex to inputCount minus one
     * are created. Each new param's INPUT_FIELD starts as the target field name. Nothing is
     * created when startIndex is at least inputCount.
     */
    private void createNeededTranscoParam(Integer inputCount, String fieldName, String formatName, int startIndex) {
        for (int i=startIndex; i<inputCount; i++) {
            Key moKey = KeyBuilder.init(SourceTranscoParamType.INSTANCE)
                    .set(SourceTranscoParamType.FORMAT_NAME, formatName)
                    .set(SourceTranscoParamType.ORDER, i)
                    .set(SourceTranscoParamType.TARGET_FIELD, fieldName)
                    .getKey();

            moSet.create(moKey);
            moSet.update(moKey, SourceTranscoParamType.INPUT_FIELD, fieldName);
        }
    }

    private void deleteAll(List<ManagedObject> transcoParamMos) {
        for (ManagedObject transcoParamMo : transcoParamMos) {
            moSet.delete(transcoParamMo.getKey());
        }
    }

    /**
     * The dialog text is the generic format error, a blank line, then one message per line, shown
     * modally with this panel as the owner.
     */
    private void showMessages(List<Message> messages) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Message.error("msg.di.formatError").toString());
        buffer.append("\n\n");
        for (Message msg : messages) {
            buffer.append(msg.toString());
            buffer.append("\n");
        }
        MessageDialog.showMessageDialog(this, buffer.toString());
    }

    /**
     * @param xml : the xml to parse
     * @param treatmentDefMos : the list of "Traitement" mo
     * @return a list of manageObjects (all MOs Builted from xml)
     */
    private MoList getFormatMos(String xml, MoList treatmentDefMos) {
        // Problems found while checking the XML against the dictionary are recorded here rather
        // than thrown. The Rimes locator loads its settings from the server only if the parser
        // asks for them.
        RecordingMessageHandler messageHandler = new RecordingMessageHandler();
        MoSet moSetForTreatmentDefMos = MoSetBuilder.init(moAccess.getLocale()).addAll(treatmentDefMos).getMoSet();
        MoList mos = XmlSourceParser.parseToMos(xml, new SourceCheckerFromDictionary(dictionary, messageHandler), dictionary, moSetForTreatmentDefMos, new RimesSettingsClientLocator(moAccess, this));

        // Messages are shown during construction, before the panel is displayed.
        if (!messageHandler.getMessages().isEmpty()) {
            showMessages(messageHandler.getMessages());
            autoFixChanges = true;
        }

        MoList formatMos = mos.filter(SourceFormatType.INSTANCE);
        MoList mappingMos = mos.filter(SourceMappingType.INSTANCE);
        MoList parameterMos = mos.filter(SourceParametersType.INSTANCE);

        // crée les parameterMo manquants pour les champs mappés sans paramètre
        mappingMos.sort(new MoFieldComparator(SourceMappingType.POSITION));
        for (ManagedObject mappingMo : mappingMos) {
            String field = mappingMo.get(SourceMappingType.FIELD);
            List parameters = MoUtils.filter(parameterMos, SourceParametersType.FIELD, field);
            if (parameters.isEmpty()) {
                // The new parameter takes its format name from the mapping that needed it.
                ManagedObject parameterMo = ManagedObjectBuilder.init(SourceParametersType.INSTANCE).set(SourceParametersType.FIELD, field).set(SourceParametersType.FORMAT_NAME, mappingMo.get(SourceMappingType.FORMAT_NAME)).getMo();
                mos.add(parameterMo);
            }
        }

        // crée les blanks
        List<ManagedObject> blanks = new ArrayList<ManagedObject>();
        int currentPos = 0;
        // Fills every unmapped position before each mapping with a blank row whose FIELD is null.
        // Positions 0, 3 and 4 give blanks 1 and 2, and currentPos ends at 5. Mappings without a
        // position are skipped, and a repeated position adds nothing because it is below
        // currentPos.
        for (ManagedObject mappingMo : mappingMos) {
            Integer position = mappingMo.get(SourceMappingType.POSITION);
            if (position == null) {
                continue;
            }
            int pos = position;
            if (pos > currentPos) {
                for (int j=currentPos; j<pos; j++) {
                    ManagedObject blankMo = ManagedObjectBuilder.init(SourceMappingType.INSTANCE).set(SourceMappingType.FIELD, null).set(SourceMappingType.POSITION, j).set(SourceMappingType.FORMAT_NAME, mappingMo.get(SourceMappingType.FORMAT_NAME)).getMo();
                    blanks.add(blankMo);
                }
            }
            currentPos = pos+1;
        }
        mos.addAll(blanks);

        // Recomputed from the full list so the blanks count. maxPos stays at -1 when there is no
        // mapping.
        mappingMos = MoUtils.filter(mos, SourceMappingType.INSTANCE);
        int maxPos = -1;
        for (ManagedObject mappingMo : mappingMos) {
            Integer position = mappingMo.get(SourceMappingType.POSITION);
            maxPos = Math.max(maxPos, position);
        }

        // Without a SourceFormat MO, everything parsed, the blanks included, is dropped.
        if (formatMos.isEmpty()) {
            return MoList.empty();
        }
        ManagedObject sourceFormatMo = formatMos.get(0);
        String expertFilter = sourceFormatMo.get(SourceFormatType.EXPERT_FILTER);
        String streamName = sourceFormatMo.get(SourceFormatType.STREAM);
        Dictionary.Stream stream = dictionary.getStream(streamName);
        // Finds the highest column position that the expert filter refers to, skipping column
        // variables whose position cannot be read. If maxPos is 4 and the filter uses column 7,
        // blanks 5, 6 and 7 are added. Nothing is added when no referenced column lies beyond
        // maxPos.
        if (!StringUtils.isEmptyString(expertFilter)) {
            ExpertFilter filter = ExpertFilterFactory.create(expertFilter, stream, messageHandler);
            String[] params = filter.getParams();
            int maxColumnPosition = -1;
            for (String param : params) {
                if (filter.isColumnVariable(param)) {
                    try {
                        Integer columnPosition = filter.getColumnPosition(param);
                        maxColumnPosition = Math.max(columnPosition, maxColumnPosition);
                    } catch (Exception e) {
                        continue;
                    }
                }
            }

            // create pseudo mos for position between mapping maxpos & maxColumnPosition
            blanks = new ArrayList<ManagedObject>();
            for (int j=maxPos+1; j<=maxColumnPosition; j++) {
                // These blanks take the format name from the source format, not from a mapping.
                ManagedObject blankMo = ManagedObjectBuilder.init(SourceMappingType.INSTANCE).set(SourceMappingType.FIELD, null).set(SourceMappingType.POSITION, j).set(SourceMappingType.FORMAT_NAME, sourceFormatMo.get(SourceFormatType.FORMAT_NAME)).getMo();
                blanks.add(blankMo);
            }
            mos.addAll(blanks);
        }

        return mos;
    }

    /**
     * Registered through a static call keyed by field, not on this moSet; each stringifier holds
     * this panel's dictionary and selection handler.
     */
    private void installStringifiers() {
        FieldStringifiers.registerStringifier(SourceFormatType.STREAM, new SourceStringifier(SourceFormatType.STREAM, Dictionary.NodeType.STREAM));
        FieldStringifiers.registerStringifier(SourceMappingType.FIELD, new SourceStringifier(SourceMappingType.FIELD, Dictionary.NodeType.FIELDS));
        FieldStringifiers.registerStringifier(SourceTranspositionValueType.FIELD, new SourceStringifier(SourceTranspositionValueType.FIELD, Dictionary.NodeType.FIELDS));
        FieldStringifiers.registerStringifier(SourceParametersType.FIELD, new SourceStringifier(SourceParametersType.FIELD, Dictionary.NodeType.FIELDS));
    }

    private void createLayout() {
        setLayout(new BorderLayout());

        // One context serves all tabs, so they edit the same moSet, share the same selection and
        // follow the same read-only flag.
        MoPanelContext panelContext = MoPanelContextBuilder.init(moAccess, moSet).withMoSelectionHandler(
                selectionHandler
        ).overrideMoDescriptionHandler(descriptionHandler)
                .withReadOnly(rightReadOnly)
                .getPanelContext();

        Optional<JPanel> definitionPanel = new DIFormatDefinitionPanelBuilder(dictionary, panelContext).createDefinitionPanel();

        helpedTabbedPane = HelpedTabbedPaneBuilder.initHorizontal(HelpModule.DATA_IMPORT.getModuleName())
                .add(ATRResource.getString("format.definition"), IconsResource.getImageIcon("di.format"), definitionPanel.orElse(new JPanel()), "def")
                .add(ATRResource.getString("format.mapping"), IconsResource.getImageIcon("mapping"), new DIFormatMappingPanelBuilder(folderMo, dictionary, panelContext).createPanel(), "Mapping")
                .add(ATRResource.getString("format.transcos"), IconsResource.getImageIcon("transco"), new DIFormatTranscosPanelBuilder(folderMo, dictionary, panelContext).createPanel(), "Transformations")
                .add(ATRResource.getString("format.options"), IconsResource.getImageIcon("rules"), new DIFormatOptionPanelBuilder(folderMo, dictionary, panelContext).createPanel(), "Rules")
                .add(ATRResource.getString("format.additionnalProcess"), IconsResource.getImageIcon("additionnalTreatment"), new DIFormatProcessPanelBuilder(folderMo, panelContext).createPanel(), "AddProcess")
                .add(ATRResource.getString("format.audit"), IconsResource.getImageIcon("preview.icon"), new DIFormatAuditPanelBuilder(folderMo, panelContext).createPanel(), "Audit")
                .getHelpedTabbedPane();
        this.helpContextIDProvider = helpedTabbedPane.getHelpContextIDProvider();
        // The tabbed pane is added only when a definition panel was built; otherwise this panel
        // stays empty, while helpContextIDProvider is still set.
        definitionPanel.ifPresent(jPanel -> add(helpedTabbedPane.getTabbedPane()));
    }

    public int getCurrentTabIndex() {
        // Returns -1 when no tab is selected, as JTabbedPane does.
        return helpedTabbedPane.getTabbedPane().getSelectedIndex();
    }

    public void selectTabIndex(int index) {
        // JTabbedPane rejects an index outside the tab range with IndexOutOfBoundsException,
        // except -1, which clears the selection.
        helpedTabbedPane.getTabbedPane().setSelectedIndex(index);
    }

    public HelpContextIDProvider getHelpIDProvider() {
        return helpContextIDProvider;
    }

    /**
     * Works on any read-only set, so it can save a set without a panel. Blank mapping rows, whose
     * FIELD is null, are left out. When a classification.creation rule exists, the hidden
     * parameters it needs are added first.
     */
    public static String createXml(ReadOnlyMoSet moSet, ManagedObject formatMo, String newFormatName) {
        MoList all = new MoList();

        List<ManagedObject> mappingMos = moSet.getAll(SourceMappingType.INSTANCE, mo -> {
            return mo.get(SourceMappingType.FIELD) != null;
        });

        ManagedObject sourceForClassificationCreationMo = moSet.getAll(SourceRulesType.INSTANCE, new MoFieldFilter(SourceRulesType.RULE_NAME, "classification.creation")).getFirstOrNull();
        Optional.ofNullable(sourceForClassificationCreationMo)
                .map(sourceMo -> createParametersForClassificationCreationRules(formatMo, all, moSet));

        all.addAll(mappingMos);
        all.add(formatMo);
        all.addAll(moSet.getAll(SourceTranspositionValueType.INSTANCE));
        all.addAll(moSet.getAll(SourceAdditionnalProcessType.INSTANCE));
        all.addAll(moSet.getAll(SourceRulesType.INSTANCE));
        all.addAll(moSet.getAll(SourceRuleParameterType.INSTANCE));
        all.addAll(moSet.getAll(SourceParametersType.INSTANCE));
        all.addAll(moSet.getAll(SourceTranscoParamType.INSTANCE));
        all.addAll(moSet.getAll(XmlPathType.INSTANCE));
        all.addAll(moSet.getAll(FeedAssocType.INSTANCE));
        all.addAll(moSet.getAll(FeedType.INSTANCE));
        all.addAll(moSet.getAll(FeedFamilyType.INSTANCE));
        return XmlSourceBuilder.buildXml(all, newFormatName);
    }

    private static MoList createParametersForClassificationCreationRules(ManagedObject formatMo, MoList all, ReadOnlyMoSet moSet) {
        // formatMo's FORMAT_NAME and a fixed field name form the key. The hidden parameter is
        // added only when the set has no object with that key, so the set itself is never changed.
        KeyBuilder storedClassifKey = KeyBuilder.init(SourceParametersType.INSTANCE).set(SourceParametersType.FORMAT_NAME, formatMo.get(SourceFormatType.FORMAT_NAME)).set(SourceParametersType.FIELD, "STORED_CLASSIF_CODE");
        if (!moSet.contains(storedClassifKey.getKey())) {
            ManagedObject mo = ManagedObjectBuilder.init(storedClassifKey.getKey()).set(SourceParametersType.IS_HIDDEN, true).getMo();
            all.add(mo);
        }
        KeyBuilder bucketCodeKey = KeyBuilder.init(SourceParametersType.INSTANCE).set(SourceParametersType.FORMAT_NAME, formatMo.get(SourceFormatType.FORMAT_NAME)).set(SourceParametersType.FIELD, "BUCKET_CODE");
        if (!moSet.contains(bucketCodeKey.getKey())) {
            ManagedObject mo = ManagedObjectBuilder.init(bucketCodeKey.getKey()).set(SourceParametersType.IS_HIDDEN, true).getMo();
            all.add(mo);
        }

        return all;
    }

    public ManagedObject getFormatMo() {
        return formatMo;
    }

    public MoSet getMoSet() {
        return moSet;
    }

    /**
     * Runs the Rimes settings load on the server on the first call and caches the XML it returns.
     * Errors go to a dialog owned by the given component. A null result is not cached, so the next
     * call runs the load again.
     */
    private static class RimesSettingsClientLocator implements RimesSettingsLocator {
        private final MoAccess moAccess;
        private final Component parent;
        private String xmlRimesFileContent;

        private RimesSettingsClientLocator(MoAccess moAccess, Component parent) {
            this.moAccess = moAccess;
            this.parent = parent;
        }

        public String getXmlRimesFileContent() {
            if (xmlRimesFileContent == null) {
                RimesSettingsLoadOperationContext context = new RimesSettingsLoadOperationContext(new MoOperationErrorCallbackDialog(parent));
                moAccess.runOperation(context);
                xmlRimesFileContent = context.getXmlRimesSetting();
            }
            return xmlRimesFileContent;
        }
    }

    /**
     * Accepts only treatment definitions whose DI_RESTRICTED is TRUE and whose type is one of
     * three complement-process types; a null flag is rejected.
     */
    private static class TreatmentDefFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject mo) {
            Boolean restricted = mo.get(TreatmentDefinitionType.DI_RESTRICTED);
            Integer type = mo.get(TreatmentDefinitionType.TYPE);
            if (Boolean.TRUE.equals(restricted)) {
                return TTreatmentTypeType.COMPL_PROCESS_BASED_ON_FREE_SQL_ID.equals(type) ||
                        TTreatmentTypeType.COMPL_PROCESS_BASED_ON_BATCH_ID.equals(type) ||
                        TTreatmentTypeType.COMPL_PROCESS_BASED_ON_STORED_PROC_ID.equals(type);
            }
            return false;
        }
    }

    /**
     * Shows a field name as its translation from the dictionary stream of the selected source
     * format, in the set's locale and for the given node type.
     */
    private class SourceStringifier implements MoStringifier {
        private final StringField nameField;
        private final Dictionary.NodeType nodeType;

        private SourceStringifier(StringField nameField, Dictionary.NodeType nodeType) {
            this.nameField = nameField;
            this.nodeType = nodeType;
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            // An empty string is returned for a null object, when no source format is selected, or
            // when the stream is not in the dictionary.
            if (mo == null) {
                return "";
            }

            ManagedObject localFormatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            if (localFormatMo == null) {
                return "";
            }
            String streamName = localFormatMo.get(SourceFormatType.STREAM);
            Dictionary.Stream stream = dictionary.getStream(streamName);
            if (stream == null) {
                return "";
            }
            String name = mo.get(nameField);
            return stream.getI18N().getTranslation(name, moSet.getCurrentLocale(), nodeType);
        }
    }

    public boolean containsChanges() {
        // Also true after loading reported problems, even if the user has not changed anything.
        return moSet.containsChanges() || autoFixChanges;
    }

    public void refreshAuditMos(List<ManagedObject> auditMos) {
        // Replaces only the audit objects in the local set with the given list; all other objects
        // stay as they are.
        this.moSet.reset(new ObjectType[]{AuditType.INSTANCE}, auditMos);
    }
}
