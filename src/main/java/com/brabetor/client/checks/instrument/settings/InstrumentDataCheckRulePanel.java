/*
 * Builds a Swing editor for instrument data check rules, with a folder tree on the left and a rule
 * definition editor on the right. Both sides work on one MoSet that holds rules, templates, audit
 * rows and reference data. Each rule object has an XML-type twin with the same ID, and edits are
 * made on that twin. On commit, status checks run first and block saving if they report anything.
 * Otherwise each changed twin is serialized to XML, its code, name and XML are copied onto its
 * rule object, audit rows are added, and the set is applied.
 */
package com.brabetor.client.checks.instrument.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.panels.selectiontree.DeleteSelectionTreeAction;
import com.brabetor.client.panels.selectiontree.SelectionTreePanelBuilder;
import com.brabetor.client.utils.instrument.InstrumentClientUtils;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.client.utils.setting.XmlSettingUtils;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.operations.generic.CheckDeletionOperationContext;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.DefaultAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.ShowMessagesDialog;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.interfaces.checks.operations.ReadInstrumentCheckTemplateOperationContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditMoSetChangeVisitor;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateRuleAssocXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.instrument.checks.TInstrumentCheckCategoryTypeType;
import com.brabetor.metamodel.instrument.checks.TInstrumentCheckRuleChangeTypeType;
import com.brabetor.metamodel.instrument.checks.TInstrumentCheckRuleTypeType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeLgType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableType;
import com.brabetor.tablemodel.data.instruments.InstrFreeIndicatorsTableType;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;

/**
 * Holds a single MoSet that the tree, the definition panel, the status checks and commit all read
 * and change, so every part sees the same pending edits.
 */
public class InstrumentDataCheckRulePanel extends AbstractJMoPanel {
	private final MoAccess          moAccess;
	private final boolean           isRightReadOnly;
	private final MoSelectionHandler  selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSetStatusHandler statusProvider;

	private JMoTablePanel tablePanel;
	private final AlertLabel         alertLabel = new AlertLabel();
	/**
	 * Assigned by loadData and read by every other method, so it must be filled before the panel
	 * context or the status handler is built.
	 */
	MoSet               moSet;
	private final MoPanelContext             panelContext;
	/**
	 * Created by createRuleSelectionPanel and then used by createRuleConfigurationPanel and
	 * initialiseSelection, so the tree must be built first.
	 */
	private SelectionTreePanelBuilder.SelectionTreePanelDecorator treePanelDecorator;
	/**
	 * Created in createRuleConfigurationPanel and reused for every selected rule instead of being
	 * rebuilt each time.
	 */
	private InstrumentDataCheckRuleDefinitionPanel instrumentDataCheckRuleDefinitionPanel;

	/**
	 * The order is required: the MoSet is loaded, then the context and status handler are built on
	 * it, then the layout, then the listener that watches it.
	 */
	InstrumentDataCheckRulePanel(final MoAccess moAccess, final boolean isRightReadOnly) {
		super(new BorderLayout());
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();

		loadData();
		this.panelContext = MoPanelContextBuilder.init(moAccess, moSet)
				.withMoSelectionHandler(selectionHandler)
				.withReadOnly(isRightReadOnly)
				.getPanelContext();

		// Only objects of the XML rule type are checked, so any report message refers to an XML
		// twin and not to a rule object.
		statusProvider = new MoSetStatusHandler(moSet, descriptionHandler, new ObjectType[]{InstrumentCheckRuleXmlType.INSTANCE});
		statusProvider.addCheck(new DuplicateRuleMoCheck(moSet));
		statusProvider.addCheck(new StaticAcrossOneCriteriaRuleMoCheck());
		statusProvider.addCheck(new StaticAcrossSourcesRuleMoCheck());
		statusProvider.addCheck(new StaticConditionRuleMoCheck());
		statusProvider.addCheck(new CodeRuleChangeMoCheck(moSet));

		createLayout();
		initListener();
	}

	/**
	 * Keeps a rule object's NAME in step with its twin while the user types, so the tree label
	 * changes before commit. The other fields are copied over only in updateMoSetWithXml.
	 */
	private void initListener(){
		moSet.addUpdateChangeListener(InstrumentCheckRuleXmlType.INSTANCE, new MoUpdateListener() {
			@Override
			public void moUpdated(ManagedObject mo, Field field, Object o) {
				if (mo != null && InstrumentCheckRuleXmlType.NAME.equals(field)) {
					// Builds the rule key from the twin's ID, because both objects share the same
					// integer ID.
					Key key = KeyBuilder.createSingle(InstrumentCheckRuleType.INSTANCE, mo.get(InstrumentCheckRuleXmlType.ID));
					moSet.update(key, InstrumentCheckRuleType.NAME, mo.get((StringField) field));
				}
			}
		});
	}

	/**
	 * Runs the template read operation, which reports errors in a dialog, and then merges its
	 * result with every reference list the editors need into a single MoSet. Frequency rows pass
	 * through RuleCheckPeriodFilter. Audit rows are limited to the IDs of the rules just loaded.
	 * Third parties, composite indexes and benchmarks are loaded with their name column only.
	 * Folders are limited to type ID 7, the same folder type the tree builder uses.
	 */
	protected void loadData() {
		ReadInstrumentCheckTemplateOperationContext context = new ReadInstrumentCheckTemplateOperationContext(
				new MoOperationErrorCallbackDialog(this));
		moAccess.runOperation(context);
		MoList templateAndRulesMos = context.getResults();
		this.moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(templateAndRulesMos)
				.addAll(TInstrumentCheckCategoryTypeType.INSTANCE.getInitialMos())
				.addAll(TInstrumentCheckRuleTypeType.INSTANCE.getInitialMos())
				.addAll(TInstrumentCheckRuleChangeTypeType.INSTANCE.getInitialMos())
				.addAll(InstrumentClientUtils.loadTableModelMos(ATTRInstrumentTableType.INSTANCE.getName(), moAccess))
				.addAll(InstrumentClientUtils.loadTableModelMos(InstrFreeIndicatorsTableType.INSTANCE.getName(), moAccess))
				.addAll(new MoList(moAccess.getFromCache(TFrequencyType.INSTANCE)).filter(new RuleCheckPeriodFilter(TFrequencyType.ID)))
				.addAll(new MoList(moAccess.getFromCache(TFrequencyLgType.INSTANCE)).filter(new RuleCheckPeriodFilter(TFrequencyLgType.ID)))
				.addAll(moAccess.startQuery(AuditType.INSTANCE,Constraints.and(	Constraints.in(InstrumentCheckRuleType.ID, templateAndRulesMos.filter(InstrumentCheckRuleType.INSTANCE).getUniqueValues(InstrumentCheckRuleType.ID)),
						Constraints.equal(AuditType.ENTITY_ID, InstrumentCheckRuleType.ID),
						Constraints.equal(AuditType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT_CHECK_RULE))
				).selectAll().execute())
				.addAll(moAccess.startQuery(ThirdPartyType.INSTANCE).select(ThirdPartyType.NAME).execute())
				.addAll(moAccess.startQuery(CompositeIndexType.INSTANCE).select(CompositeIndexType.INDEX_NAME).execute())
				.addAll(moAccess.startQuery(BenchmarkType.INSTANCE).select(BenchmarkType.BENCH_NAME).execute())
				.addAll(moAccess.getFromCache(TTypogenTypeType.INSTANCE, TTypogenTypeLgType.INSTANCE, TTypogenClassType.INSTANCE, TDataProviderType.INSTANCE,
						TIndicatorTypeType.INSTANCE,TIndicatorTypeLgType.INSTANCE, TExternalCodeTypeType.INSTANCE, TExternalCodeTypeLgType.INSTANCE))
				.addAll(moAccess.startQuery(FolderType.INSTANCE, Constraints.in(FolderType.TYPE_ID, 7)).selectAll().execute())
				.getMoSet();
	}

	/**
	 * The left component is created first because the right panel calls treePanelDecorator, which
	 * is set only while the tree is built. The divider starts 230 pixels from the left.
	 */
	protected void createLayout() {
		final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(createRuleSelectionPanel());
		splitPane.setRightComponent(createRuleConfigurationPanel());
		splitPane.setDividerLocation(230);
		splitPane.setContinuousLayout(true);
		splitPane.setOneTouchExpandable(true);
		add(splitPane);
	}

	/**
	 * Delegates to the definition panel, so this works only after createLayout has run.
	 */
	public String getCurrentFilterXmlValue(){
		return this.instrumentDataCheckRuleDefinitionPanel.getCurrentFilterXmlValue();
	}


	/**
	 * Sets up one shared edition container. The tree decorator fills it with a folder editor when
	 * a folder is selected, and the selection listener below fills it with the rule definition
	 * panel when a rule is selected.
	 */
	private JPanel createRuleConfigurationPanel() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(panelContext);
		this.instrumentDataCheckRuleDefinitionPanel = new InstrumentDataCheckRuleDefinitionPanel(panelContext);
		JPanel editionPanel = new JPanel(new BorderLayout());
		editionPanel.setName("editionPanel");
		treePanelDecorator.createFolderEditionPanelOnFolderSelection(editorFactory, editionPanel);
		// On each rule selection the container is emptied and the definition panel is reloaded for
		// that rule. A null selection leaves the container empty. updateUI forces a repaint in
		// both cases.
		selectionHandler.addListener(InstrumentCheckRuleType.INSTANCE, (MoSingleSelectionListener) checkRuleMo -> {
			if (checkRuleMo != null) {
				editionPanel.setVisible(true);
				editionPanel.removeAll();
				instrumentDataCheckRuleDefinitionPanel.selectXmlMoAndCreatePanel(checkRuleMo);
				editionPanel.add(instrumentDataCheckRuleDefinitionPanel, BorderLayout.CENTER);
				editionPanel.updateUI();
			}
			else{
				editionPanel.setVisible(true);
				editionPanel.removeAll();
				editionPanel.updateUI();
			}
		});
		return editionPanel;
	}
	

	/**
	 * The tree is keyed by rule ID and FOLDER_ID under folder type 7. A newly created rule is
	 * selected at once. Deletion first gathers messages from checkUsagesForDeletion. After
	 * duplication, the twin is copied and then the copy is selected with forceSelect.
	 */
	private JPanel createRuleSelectionPanel() {
		treePanelDecorator = new SelectionTreePanelBuilder(panelContext, 	InstrumentCheckRuleType.ID, InstrumentCheckRuleType.FOLDER_ID, 7)
				.withAddAfterCreationFunctor((selectionHandler, moSet, key)-> {
					ManagedObject mo = moSet.getMo(key);
					selectionHandler.select(mo);
				})
				.withDeleteOption(new DeleteSelectionTreeAction.DeleteOption() {
					public List<String> doCustomCheck(MoList moList) {
						return checkUsagesForDeletion(moList);
					}
				})
				.withAfterDuplicateFunctor((selectionHandler, moSet, duplicateMoKey)-> {
					ManagedObject mo = moSet.getMo(duplicateMoKey);
					duplicateGraphicalMo(mo, moSet, selectionHandler);
					selectionHandler.forceSelect(mo);
				})
				.get();
		return treePanelDecorator.getTreePanel();
	}

	/**
	 * The source is the rule selected last, meaning the one that was duplicated, and its twin is
	 * found through the shared ID. A new twin is created under the duplicate's ID. CODE and NAME
	 * come from the duplicated rule, and every other non-key field is copied from the source twin.
	 * For example, duplicating a rule that has a PERIOD_ID gives the copy's twin the same
	 * PERIOD_ID but the duplicate's own code.
	 */
	private void duplicateGraphicalMo(ManagedObject duplicateCheckRuleMo, final MoSet moSet, final MoSelectionHandler selectionHandler) {
		ManagedObject sourceMo = selectionHandler.getLastSelectedMo(InstrumentCheckRuleType.INSTANCE);
		Key gfxSourceMoKey = KeyBuilder.createSingle(InstrumentCheckRuleXmlType.INSTANCE, sourceMo.get(InstrumentCheckRuleType.ID));
		ManagedObject gfxSourceMo = moSet.findMo(gfxSourceMoKey);
		Key duplicateXmlkey = KeyBuilder.createSingle(InstrumentCheckRuleXmlType.INSTANCE, duplicateCheckRuleMo.get(InstrumentCheckRuleType.ID));
		// The object must exist in the set before the updates below can target its key.
		moSet.create(duplicateXmlkey);
		for (Field field : InstrumentCheckRuleXmlType.INSTANCE.getFieldsWithoutKeyFields()) {
			if (field.equals(InstrumentCheckRuleXmlType.CODE)) {
				moSet.update(duplicateXmlkey, field, duplicateCheckRuleMo.getCode());
			}
			else if (field.equals(InstrumentCheckRuleXmlType.NAME)) {
				moSet.update(duplicateXmlkey, field, duplicateCheckRuleMo.getName());
			}
			else {
				moSet.update(duplicateXmlkey, field, gfxSourceMo.get(field));
			}
		}
	}



	private List<String> checkUsagesForDeletion(MoList checkRuleMos) {
		return checkUsages(checkRuleMos, true);
	}

	/**
	 * For each rule, reads the template IDs of its association rows as a set, so two rows that
	 * link a rule to the same template count once. A rule linked to templates 4 and 9 gives one
	 * message with count 2. Rules that no template uses add no message, so an empty list means no
	 * template is affected.
	 */
	private List<String> checkUsages(final MoList checkRuleMos, final boolean forDeletion) {
		final MoDescriptionHandler descriptionHandler = panelContext.getDescriptionHandler();
		List<String> reportMessages = new ArrayList<>();
		for (ManagedObject checkRuleMo : checkRuleMos) {
			Set<Integer> impactedTemplateIds = moSet.getAll(InstrumentCheckTemplateRuleAssocXmlType.INSTANCE,
					new MoFieldFilter(InstrumentCheckTemplateRuleAssocXmlType.RULE, checkRuleMo.get(InstrumentCheckRuleType.ID)))
					.getUniqueValues(InstrumentCheckTemplateRuleAssocXmlType.TEMPLATE);
			if (!impactedTemplateIds.isEmpty()) {
				String currentMessage = ATRResource.getMessage("msg.check.deletion",
						descriptionHandler.getName(InstrumentCheckRuleType.INSTANCE), StringUtils.toString(Integer.valueOf(impactedTemplateIds.size())), descriptionHandler.getName(InstrumentCheckTemplateType.INSTANCE));
				reportMessages.add(currentMessage);
			}
		}
		return reportMessages;
	}

	/**
	 * Joins the NAME of each reported twin into a quoted list. Reports on rules A and B give 'A',
	 * 'B'. The lookup uses getMo on each report key, which holds because the handler only checks
	 * twin objects.
	 */
	private void updateAlertLabel() {
		String nameList = statusProvider.getReportMessages()
				.stream()
				.map(reportMessage -> moSet.getMo(reportMessage.getMoKey()).get(InstrumentCheckRuleXmlType.NAME))
				.collect(Collectors.joining("', '", "'", "'"));
		Message message = Message.error("msg.checks.instrument.rule.inconsistent").set("RULE_NAME_LIST", nameList);
		alertLabel.warning(message.toString());
	}

	/**
	 * True when rule objects have pending changes or the definition panel holds edits it has not
	 * yet written to the set.
	 */
	public boolean isModified() {
		return moSet.containsChanges(InstrumentCheckRuleType.INSTANCE) || instrumentDataCheckRuleDefinitionPanel.isModified();
	}

	/**
	 * Returns false when nothing has changed, when the checks fail or when an exception occurs,
	 * and otherwise returns the result of applyChanges.
	 */
	public boolean commit() {
		if (!isModified()) {
			return false;
		}
		try{
			// Must come first so the panel's edits are in the MoSet before the checks read it.
			instrumentDataCheckRuleDefinitionPanel.commit();
			statusProvider.refresh();
			// Any check message stops the save. The dialog lists the problems and the alert label
			// names the affected rules, and the pending changes stay in the set.
			if(statusProvider.hasMessages()){
				JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), descriptionHandler, this).get().showDialog();

				alertLabel.clear();
				updateAlertLabel();
				return false;
			}
			alertLabel.clear();
			// Copies each twin onto its rule object before applying, so the saved rule carries the
			// freshly built XML.
			updateMoSetWithXml();
			boolean applyChanges = moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, InstrumentCheckRuleXmlType.INSTANCE);
			if (applyChanges) {
				// After a successful save, audit rows are replaced by a new query over every rule
				// of this entity type, not only the IDs loaded at start, so new audit entries
				// appear.
				moSet.reset(AuditType.INSTANCE,moAccess.startQuery(AuditType.INSTANCE, Constraints.equal(AuditType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT_CHECK_RULE)).selectAll().execute());
			}
			return applyChanges;
		}
		catch (Exception ex){
			ExceptionDialog.showException(ex);
			return false;
		}
	}

	/**
	 * A null ID leaves the current tree selection unchanged.
	 */
	public void initialiseSelection(Integer ruleId) {
		if (ruleId != null) {
			treePanelDecorator.selectInTree(ruleId);
		}
	}

	/**
	 * Walks the pending changes. For each created or updated twin, it serializes the twin and
	 * writes CODE, NAME and XML onto the rule with the same integer ID. Only keys of updated twins
	 * go to auditXmlType, so creations are not passed there. Deletions are not visited.
	 */
	private void updateMoSetWithXml() throws Exception {
		List<Key> moChangedKeys = new ArrayList<>();
		moSet.visitChanges(new ChangeSetVisitor() {
			public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) {
				if (InstrumentCheckRuleXmlType.INSTANCE.equals(moKey.getObjectType())) {
					ManagedObject ruleXmlMo = moSet.getMo(moKey);
					String xml = moToXml(ruleXmlMo);
					// findMoByIntId looks up the rule through the twin's ID, which is why both
					// objects must share that value.
					ManagedObject checkRuleMo = moSet.findMoByIntId(InstrumentCheckRuleType.INSTANCE, ruleXmlMo.get(InstrumentCheckRuleXmlType.ID));
					Key key = checkRuleMo.getKey();
					moSet.update(key, InstrumentCheckRuleType.CODE, ruleXmlMo.getCode());
					moSet.update(key, InstrumentCheckRuleType.NAME, ruleXmlMo.getName());
					moSet.update(key, InstrumentCheckRuleType.XML, xml);
				}
			}

			public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) {
				if (InstrumentCheckRuleXmlType.INSTANCE.equals(moKey.getObjectType())) {
					ManagedObject ruleXmlMo = moSet.getMo(moKey);
					String xml = moToXml(ruleXmlMo);
					ManagedObject checkRuleMo = moSet.findMoByIntId(InstrumentCheckRuleType.INSTANCE, ruleXmlMo.get(InstrumentCheckRuleXmlType.ID));
					Key key = checkRuleMo.getKey();
					moSet.update(key, InstrumentCheckRuleType.CODE, ruleXmlMo.getCode());
					moSet.update(key, InstrumentCheckRuleType.NAME, ruleXmlMo.getName());
					moSet.update(key, InstrumentCheckRuleType.XML, xml);
					moChangedKeys.add(key);
				}
			}

			public void visitDelete(Key moKey) {

			}
		});
		auditXmlType(moChangedKeys);
	}

	/**
	 * Writes the non-key fields as attributes of an "xml" root. PERIOD_ID and CHANGE_TYPE_ID go as
	 * codes on a child "rulePattern" tag, written only when either is set, and FILTER is added as
	 * a raw XML subtree. Any failure is rethrown as an unchecked exception, so nothing is stored.
	 */
	private String moToXml(ManagedObject ruleXmlMo) {
		StringWriter writer = new StringWriter();
		try {
			XmlTag xmlTag = XmlWriter.startTag(writer, "xml");
			for (Field field : InstrumentCheckRuleXmlType.INSTANCE.getFieldsWithoutKeyFields()) {
				if (!InstrumentCheckRuleXmlType.PERIOD_ID.equals(field) && !InstrumentCheckRuleXmlType.CHANGE_TYPE_ID.equals(field) && !InstrumentCheckRuleXmlType.FILTER.equals(field)) {
					XmlSettingUtils.addSimpleAttribute(ruleXmlMo, xmlTag, field, moSet);
				}
			}
			Integer periodId = ruleXmlMo.get(InstrumentCheckRuleXmlType.PERIOD_ID);
			Integer changeTypeId = ruleXmlMo.get(InstrumentCheckRuleXmlType.CHANGE_TYPE_ID);
			// For example, a set PERIOD_ID with a null CHANGE_TYPE_ID yields a rulePattern holding
			// only a PERIOD_ID attribute, provided its target is found and has a code.
			boolean withRulePattern = periodId != null || changeTypeId != null;
			if (withRulePattern) {
				XmlTag rulePattern = xmlTag.createChildTag("rulePattern");
				addLinkAttribute(ruleXmlMo, rulePattern, InstrumentCheckRuleXmlType.PERIOD_ID);
				addLinkAttribute(ruleXmlMo, rulePattern, InstrumentCheckRuleXmlType.CHANGE_TYPE_ID);
				rulePattern.end();
			}
			// FILTER already holds XML, so it is inserted as a subtree rather than escaped as an
			// attribute value.
			xmlTag.addXmlSubtree(ruleXmlMo.get(InstrumentCheckRuleXmlType.FILTER));
			xmlTag.end();
			return writer.toString();
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Resolves the link to its target object in the MoSet and writes that target's code under the
	 * field's name. A missing target or a null code writes nothing, so the rulePattern tag can end
	 * up empty.
	 */
	private void addLinkAttribute(ManagedObject ruleXmlMo, XmlTag xmlTag, Field field) throws IOException {
		ManagedObject mo = MoLinkUtils.findTargetMo(ruleXmlMo, (LinkField)field, moSet);
		if (mo != null) {
			StringField codeField = TypeStringifiers.getCodeField(mo.getObjectType());
			String code = mo.get(codeField);
			if (code != null) {
				xmlTag.addAttribute(field.getName(), code);
			}
		}
	}

	/**
	 * The visitor leaves out rule-type changes, so audit entries come from the other changed
	 * objects, such as the twins. For each updated rule ID, the audit rows the visitor builds with
	 * entity type 106 are created in the MoSet with all their non-key fields, so they are saved
	 * together with the rule changes.
	 */
	private void auditXmlType(List<Key> moChangedKeys) {
		AuditMoSetChangeVisitor changeSetVisitor = AuditMoSetChangeVisitor.Builder.init(descriptionHandler).exclude(InstrumentCheckRuleType.INSTANCE).get();
		moSet.safeVisitChanges(changeSetVisitor);
		for (Key moChangedKey : moChangedKeys) {
			List<ManagedObject> auditMos = changeSetVisitor.getAuditMos(moSet, moAccess, moChangedKey.getValue(InstrumentCheckRuleType.ID), 106);
			for (ManagedObject auditMo : auditMos) {
				moSet.create(auditMo.getKey());
				for (Field fieldToUpdate : AuditType.INSTANCE.getFieldsWithoutKeyFields()) {
					moSet.update(auditMo.getKey(), fieldToUpdate, auditMo.get(fieldToUpdate));
				}
			}
		}
	}

	/**
	 * Enabled from the twin selection and deletes the twin, but only when the server-side deletion
	 * check returns a true status.
	 */
	private class DeleteAction extends DefaultAction {
		private final JComponent parent;

		DeleteAction(boolean isRightReadOnly, JComponent parent) {
			super("button.delete", "button-delete", isRightReadOnly, selectionHandler, new ObjectType[]{InstrumentCheckRuleXmlType.INSTANCE});
			this.parent = parent;
		}

		public void actionPerformed() {
			ManagedObject ruleMo = selectionHandler.getLastSelectedMo(InstrumentCheckRuleXmlType.INSTANCE);
			Integer ruleId = ruleMo.get(InstrumentCheckRuleXmlType.ID);
			// Counts association rows, not distinct templates, so a rule linked twice to one
			// template gives 2 here.
			int count = moSet.getAll(InstrumentCheckTemplateRuleAssocXmlType.INSTANCE, new MoFieldFilter(InstrumentCheckTemplateRuleAssocXmlType.RULE, ruleId)).size();
			CheckDeletionOperationContext operationContext = CheckDeletionOperationContext.init(InstrumentCheckRuleType.INSTANCE, descriptionHandler, BrabetorTypesRepository.get(), new MoOperationErrorCallbackDialog(parent))
					.addKey(KeyBuilder.createSingle(InstrumentCheckRuleType.INSTANCE, ruleId))
					.addCustomMessage(count, descriptionHandler.getName(InstrumentCheckTemplateType.INSTANCE))
					.showMessage(new ShowMessagesDialog(parent));
			moAccess.runOperation(operationContext);
			if (operationContext.getResultStatus()) {
				moSet.delete(ruleMo.getKey());
			}
		}
	}
	
	/**
	 * Keeps only objects of the filtered field's own type whose ID is 115, 100, 101 or 103. Rows
	 * of any other type are rejected, so a filter built on TFrequencyType.ID drops
	 * TFrequencyLgType rows.
	 */
	private static class RuleCheckPeriodFilter implements MoFilter {
		private final Field periodIdField;

		RuleCheckPeriodFilter(Field periodIdField) {
			this.periodIdField = periodIdField;
		}
	
		@Override
		public boolean accept(ManagedObject periodMo) {
			if (periodMo != null && periodMo.getObjectType().equals(periodIdField.getObjectType())) {
				Integer periodId = (Integer)periodMo.get(periodIdField);
				return 115 == periodId.intValue() || 100 == periodId.intValue()
						|| 101 == periodId.intValue() || 103 == periodId.intValue();
			}
			return false;
		}
	}
}
