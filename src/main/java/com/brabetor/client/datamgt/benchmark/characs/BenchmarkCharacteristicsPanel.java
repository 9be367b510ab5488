/*
 * Builds the benchmark editing screen: a header with optional technical-entity selectors and a
 * description box, above tabs for main, composition, additional, free and, when an extended type
 * exists, extended characteristics, all editing one shared MoSet. On commit, the display rows
 * (rebalancing graphic rows, definition graphic rows and period rows) are turned into stored
 * rebalancing and definition rows, the benchmark type is recomputed, and the status checks and a
 * server-side constituent check run. The save then goes through a duplicate-name test, a prompt on
 * index versus classification weights, a possible deletion of benchmark values and a resync of
 * classification group parameters before MoAccess applies the set. Each check helper returns true
 * to stop the commit, which then returns false.
 */
package com.brabetor.client.datamgt.benchmark.characs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.GuiOperationErrorFunctor;
import com.brabetor.client.datamgt.benchmark.characs.checks.ConstituentWeightingMustNotBeNullCheck;
import com.brabetor.client.datamgt.benchmark.characs.checks.FirstRebalancingDateCheck;
import com.brabetor.client.datamgt.benchmark.characs.checks.IndexWeightingEquals100Check;
import com.brabetor.client.datamgt.benchmark.characs.checks.PeriodDatesBetweenBenchmarkDatesCheck;
import com.brabetor.client.datamgt.benchmark.characs.checks.UniqueIndexForPeriodCheck;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionGraphicType;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionPeriodType;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkRebalancingGraphicType;
import com.brabetor.client.datamgt.benchmark.officialnumbers.BenchmarkSettingHandlerImpl;
import com.brabetor.client.datamgt.benchmark.officialnumbers.BenchmarkSettingSynchronizer;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.dialogs.NoteDialog;
import com.brabetor.client.extended.ExtendedModelPanel;
import com.brabetor.client.framemanager.types.BenchmarkFrameType;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.NotEmptyFieldMoCheck;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.stringifier.DoubleStringifier;
import com.brabetor.framework.baas.client.TechEntityPanelUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.tip.BalloonContentComponentProviderDefault;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.datamgt.operations.benchmark.BenchmarkConstituentCheckOperationContext;
import com.brabetor.interfaces.datamgt.operations.benchmark.DeleteBenchmarkValuesContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkRebalancingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupAssocType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupParamType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

/**
 * Edits one benchmark through a MoSet shared by every tab; edits stay in the set until commit
 * applies them through MoAccess.
 */
public final class BenchmarkCharacteristicsPanel extends AbstractJMoPanel {
	private final MoSet moSet;
	private final boolean isGipsAlone;
	private final MoPanelContext moPanelContext;
	private final MoAccess moAccess;
	private final boolean isRightReadonly;
	private final BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider;
	private final BenchmarkFrameType.OnCommitFunctor onCommitFunctor;
	private final CurrentDateProvider currentDateProvider;
	private final int defaultTab;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	/**
	 * Benchmark row found in the set by the id given to the constructor; the status checks, the
	 * composition tab and the note listener all read this same object.
	 */
	private final ManagedObject benchMo;
	private final Integer benchId;
	/**
	 * Technical entity linked to the benchmark when the panel was built; commit passes it to
	 * TechEntityPanelUtils.createEntityGroupAssoc with the current state of the set.
	 */
	private final ManagedObject initialTechEntityMo;

	private BenchmarkCharacteristicsTabPanel characteristicsPanel;
	private BenchmarkCompositionTabPanel compositionPanel;
	private JButton openNoteButton;
	private NoteDialog noteDialog;
	private MoSetStatusHandler moSetStatusHandler;
	private BenchmarkFreeCharacPanel freeCharacPanel;

	/**
	 * These three header widgets are created only when TechEntityPanelUtils reports the technical
	 * entity as visible; otherwise they stay null and are passed as null to the
	 * TechEntityPanelUtils calls.
	 */
	private JMoComboBox techEntityCombo;
	private JLabel entityGroupLabel;
	private JMoComboBox entityGroupComboBox;

	BenchmarkCharacteristicsPanel(boolean isGipsAlone, int benchId, MoPanelContext moPanelContext,
			BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider, BenchmarkFrameType.OnCommitFunctor onCommitFunctor,
			CurrentDateProvider currentDateProvider, int defaultTab) {
		this.isGipsAlone = isGipsAlone;
		this.moPanelContext = moPanelContext;
		this.moSet = moPanelContext.getMoSet();
		this.moAccess = moPanelContext.getMoAccess();
		this.isRightReadonly = moPanelContext.isReadOnly();
		this.benchmarkGraphicDataIdProvider = benchmarkGraphicDataIdProvider;
		this.onCommitFunctor = onCommitFunctor;
		this.currentDateProvider = currentDateProvider;
		this.descriptionHandler = moPanelContext.getDescriptionHandler();
		this.selectionHandler = moPanelContext.getSelectionHandler();
		this.benchMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId));
		this.benchId = benchId;
		this.defaultTab = defaultTab;
		this.initialTechEntityMo = MoLinkUtils.findTargetMo(benchMo, BenchmarkType.TECH_ENTITY_ID, moSet);

		// The order matters: the status handler needs benchMo, the listener and the selection use
		// the note button and the tabs built by createLayout, and the selection runs last so every
		// tab starts on this benchmark.
		initMoSetStatusHandler();
		createLayout();
		initialiseListeners();
		initialiseSelection(benchMo);
	}

	protected void createLayout() {
		setLayout(new BorderLayout());

		// Tabs are added in a fixed order (main 0, composition 1, additional 2, free 3, then
		// extended 4 only when an extended type exists), and defaultTab is an index into that
		// order.
		JTabbedPane jTabbedPane = new JTabbedPane();

		// CARACTS PANEL
		characteristicsPanel = new BenchmarkCharacteristicsTabPanel(isGipsAlone, moSet, moAccess, isRightReadonly);
		jTabbedPane.add(ATRResource.getString("mainCharac.label"), characteristicsPanel);

		// COMPOSITION PANEL
		compositionPanel = new BenchmarkCompositionTabPanel(benchMo, moSet, moAccess, selectionHandler, currentDateProvider,
				benchmarkGraphicDataIdProvider, isRightReadonly);
		jTabbedPane.add(ATRResource.getString("benchmark.composition"), compositionPanel);

		// ADDITIONAL CHARAC PANEL
		BenchmarkAdditionalCharacPanel additionalCharacPanel = new BenchmarkAdditionalCharacPanel(moSet, descriptionHandler,
				selectionHandler, isRightReadonly);
		jTabbedPane.add(ATRResource.getString("additional.charac"), additionalCharacPanel);

		// FREE CHARACTS PANEL
		freeCharacPanel = new BenchmarkFreeCharacPanel(moSet, selectionHandler, moAccess, isRightReadonly);
		jTabbedPane.add(ATRResource.getString("typogenAudit"), freeCharacPanel);

		ObjectType extObjectType = ExtendedModel.getExtendedType(BenchmarkType.INSTANCE);
		if (extObjectType != null) {
			ExtendedModelPanel extendedBenchmarkPanel = new ExtendedModelPanel(BenchmarkType.INSTANCE, extObjectType, moAccess, moSet,
					isRightReadonly, selectionHandler, descriptionHandler);
			jTabbedPane.addTab(ATRResource.getString("extended.data.title"), new JScrollPane(extendedBenchmarkPanel));
		}

		add(createHeaderPanel(), BorderLayout.NORTH);
		add(jTabbedPane, BorderLayout.CENTER);

		// JTabbedPane throws IndexOutOfBoundsException for an index below -1 or at least the tab
		// count, so defaultTab 4 fails when there is no extended type.
		jTabbedPane.setSelectedIndex(defaultTab);
	}

	/*****************************
	 * ABSTRACT METHOD
	 *****************************/

	@Override
	public boolean isModified() {
		// True when the shared set holds any pending change, whichever tab made it.
		return moSet.containsChanges();
	}

	@Override
	public boolean commit() {
		// Runs the composition tab's rebalancing test before anything else; when it fails, nothing
		// in the set has been derived or changed yet.
		if (!compositionPanel.checkRebalancingOption()) {
			return false;
		}

		if (!isModified()) {
			return false;
		}

		// Stored rebalancing and definition rows are rebuilt from the display rows first, so the
		// status checks and the constituent check below see the rows that will be saved.
		updateBenchmarkRebalancingMos();
		List<ReportMessage> messages = updateBenchmarkDefinitionMos();

		// The benchmark type depends on the definition rows rebuilt just above, so it must follow
		// them.
		updateBenchmarkType();
		// Refreshes after all derived rows are written, then merges the handler's messages with
		// the empty-composition warnings so one dialog can show them all.
		moSetStatusHandler.refresh();
		messages.addAll(moSetStatusHandler.getReportMessages());

		if (checkBenchmarkConstituentDefWithOperation(messages)) {
			return false;
		}

		if (checkIndexWeightingClassifUpdated()) {
			return false;
		}

		if (checkAndApplyBenchmarkChanges()) {
			return false;
		}

		// Runs only after every stopping check has passed, so the classification parameters are
		// resynced against the final definition rows.
		ClassificationIndicesSynchronizeAfterIndicesDeleted();

		TechEntityPanelUtils.createEntityGroupAssoc(benchId, initialTechEntityMo, moSet, moAccess, selectionHandler, 2,
				false);

		// The callback passed to applyChanges runs the frame's commit functor with the benchmark
		// row and re-evaluates the entity combo state; the three display types are passed as extra
		// arguments.
		return moAccess.applyChanges(moSet, () -> {
			onCommitFunctor.run(benchMo);
			TechEntityPanelUtils.disableEntityComboBox(benchMo, techEntityCombo, entityGroupLabel, entityGroupComboBox, moSet, moAccess,
					BenchmarkType.TECH_ENTITY_ID);
		}, BenchmarkDefinitionGraphicType.INSTANCE, BenchmarkDefinitionPeriodType.INSTANCE, BenchmarkRebalancingGraphicType.INSTANCE);
	}

	public HelpContextIDProvider getHelpIDProvider() {
		// Help context built from the pre-calculation module name, the key "charac" and the
		// benchmark management screen code.
		return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName(), "charac", ScreenCodesType.BENCHMARK_MANAGEMENT.getCode());
	}

	/*****************************
	 * PRIVATE METOD
	 *****************************/

	/**
	 * @return true if we have to stop save of changes
	 */
	private boolean checkAndApplyBenchmarkChanges() {
		// Collects the pending changes of the set in one visit; the visitor reports whether the
		// name changed, whether benchmark values must be deleted, and the earliest date involved.
		MoSetChangesVisitor changesVisitor = new MoSetChangesVisitor(moSet);
		moSet.safeVisitChanges(changesVisitor);

		// The uniqueness query runs only when the name was edited, so an unchanged name never
		// blocks a save.
		if (changesVisitor.benchmarkNameHasChanged() && benchmarkNameIsNotUnique(benchMo.get(BenchmarkType.BENCH_NAME))) {
			MessageDialog.showMessageDialog(this, Message.error("msg.benchmark.name.is.not.unique"));
			return true;
		}

		// The deletion operation runs here, before applyChanges, from the visitor's minimum date;
		// its errors go to a dialog callback and the method still returns false, so the save goes
		// on.
		if (changesVisitor.haveToDeleteBenchmarkValues()) {
			DeleteBenchmarkValuesContext context = new DeleteBenchmarkValuesContext(benchId, changesVisitor.getMinDate(),
					new MoOperationErrorCallbackDialog(this));
			moAccess.runOperation(context);
		}
		return false;
	}

	private void ClassificationIndicesSynchronizeAfterIndicesDeleted() {
		// update UD_GROUP_PARAM
		List<ManagedObject> newBmkDefMos = new ArrayList<>(moSet.getAll(BenchmarkDefinitionType.INSTANCE));
		BenchmarkSettingHandlerImpl settingHandler = new BenchmarkSettingHandlerImpl(moSet, moAccess, this, isRightReadonly);
		settingHandler.setBenchmarkId(benchId);
		MoList bmkGroupParamMos = moSet.getAll(BenchmarkUdGroupParamType.INSTANCE);
		// Every distinct segment id among the group-parameter rows in the set is passed on, so
		// each segment is resynced.
		Set<Integer> segmentIds = MoUtils.getDistinctValues(bmkGroupParamMos, BenchmarkUdGroupParamType.UD_SEGMENT_ID);
		BenchmarkSettingSynchronizer.initialise(settingHandler, moSet).updateBenchmarkUdGroupParamMos(newBmkDefMos, moAccess, segmentIds);
	}

	/**
	 * Returns true to stop the commit. Warnings alone only show the dialog; it blocks when the
	 * status handler has errors or the server operation returned any message.
	 */
	private boolean checkBenchmarkConstituentDefWithOperation(List<ReportMessage> messages) {
		MessageParamStringifier messageParamStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler,
				BrabetorObjectTypeProvider.get(), moAccess.getLocale());
		BenchmarkConstituentCheckOperationContext constituentCheckOperationContext = new BenchmarkConstituentCheckOperationContext(
				benchId, new GuiOperationErrorFunctor(this, messageParamStringifier));

		// Sends each definition row as entity id, entity type and begin date; the server answers
		// with messages keyed by the rows it rejects.
		for (ManagedObject benchmarkDefinitionMo : moSet.getAll(BenchmarkDefinitionType.INSTANCE)) {
			constituentCheckOperationContext.addConstituent(benchmarkDefinitionMo.get(BenchmarkDefinitionType.ENTITY_ID),
					benchmarkDefinitionMo.get(BenchmarkDefinitionType.ENTITY_TYPE_ID), benchmarkDefinitionMo.get(BenchmarkDefinitionType.BEGIN_DATE));
		}
		moAccess.runOperation(constituentCheckOperationContext);
		
		Map<Key, Message> constituentCheckMessages = constituentCheckOperationContext.getMessages();
		for (Map.Entry<Key, Message> messageEntry : constituentCheckMessages.entrySet()) {
			// Each server message is attached to the ENTITY_ID field of its keyed row, so the
			// status dialog points at the offending constituent.
			messages.add(new ReportMessage(messageEntry.getKey(), BenchmarkDefinitionType.ENTITY_ID, messageEntry.getValue()));
		}
		
		// With no messages at all, no dialog is shown and the commit goes on.
		if (!messages.isEmpty()) {
			JMoStatusTableDialog.init(moSet, messages, descriptionHandler, this).withTitle(ATRResource.getString("label.warning")).get()
					.showDialog();
			if (moSetStatusHandler.hasErrors() || !constituentCheckMessages.isEmpty()) {
				return true;
			}
		}
		return false;

	}

	private void updateBenchmarkType() {
		// Type 1 when any definition row has an entity type other than INDEX, else 0; an
		// index-only composition, or none at all, gives 0.
		int benchmarkType = moSet.getAll(BenchmarkDefinitionType.INSTANCE, new NotFilter(
				new MoFieldFilter(BenchmarkDefinitionType.ENTITY_TYPE_ID, TEntityTypeType.INDEX))).isNotEmpty()
						? 1
						: 0;

		moSet.update(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId), BenchmarkType.BENCHMARK_TYPE, benchmarkType);
	}

	/**
	 * Compares the weight of each index in the selected composition period with the weights of its
	 * classification group assocs for the same begin date, asking the user how to resolve any
	 * difference. Returns true only on Cancel.
	 */
	private boolean checkIndexWeightingClassifUpdated() {
		ManagedObject selectionDefinitionPeriodMo = compositionPanel.getSelectionDefinitionPeriodMo();
		// With no period selected in the composition tab, nothing is compared and the commit goes
		// on.
		if (selectionDefinitionPeriodMo == null) {
			return false;
		}
		Date compositionBeginDate = selectionDefinitionPeriodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE);

		// Group parameters of this benchmark that start on the selected period's begin date; only
		// assocs under these parameter ids are compared.
		Set<Integer> paramIds = moSet
				.getAll(BenchmarkUdGroupParamType.INSTANCE,
						new AndFilter(new MoFieldFilter(BenchmarkUdGroupParamType.BENCHMARK_ID, benchId),
								new MoFieldFilter(BenchmarkUdGroupParamType.BEGIN_DATE, compositionBeginDate)))
				.getUniqueValues(BenchmarkUdGroupParamType.PARAM_ID);

		// The two flags remember the user's answer for the current index only and are cleared
		// after each index.
		boolean changeWeight = false;
		boolean noDialogDisplay = false;
		MoList benchDefinitionGraphMos = moSet.getAll(BenchmarkDefinitionGraphicType.INSTANCE,
				new AndFilter(new MoFieldFilter(BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID, TEntityTypeType.INDEX),
						new MoFieldFilter(BenchmarkDefinitionGraphicType.PERIOD_ID,
								selectionDefinitionPeriodMo.get(BenchmarkDefinitionPeriodType.ID))));

		for (ManagedObject benchGraphDef : benchDefinitionGraphMos) {
			Double indexWeight = benchGraphDef.get(BenchmarkDefinitionGraphicType.CONSTITUENT_WEIGHTING);
			Integer indiceId = benchGraphDef.get(BenchmarkDefinitionGraphicType.ENTITY_ID);

			MoList indexWeightClassificationMos = moSet.getAll(BenchmarkUdGroupAssocType.INSTANCE,
					new AndFilter(new MoFieldFilter(BenchmarkUdGroupAssocType.INDEX_ID, indiceId),
							new InMoFilter(BenchmarkUdGroupAssocType.PARAM_ID, paramIds)));

			for (ManagedObject indexWeightClassificationMo : indexWeightClassificationMos) {
				Double indexClassifWeight = indexWeightClassificationMo.get(BenchmarkUdGroupAssocType.WEIGHT);

				// Example: index weight 40 with assoc weights 35 and 30; Yes on the first prompt
				// sets both to 40 without asking again, No skips both, Cancel stops the commit.
				if (!DoubleUtils.equals(indexClassifWeight, indexWeight)) {
					if (changeWeight) {
						moSet.update(indexWeightClassificationMo.getKey(), BenchmarkUdGroupAssocType.WEIGHT, indexWeight);
						continue;
					}
					if (noDialogDisplay) {
						continue;
					}

					ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(benchGraphDef.get(BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID));
					ManagedObject entityMo = moSet.getMo(KeyBuilder.createSingle(objectType, indiceId));
					Message message = Message.warning("msg.incorrect.index.weightings.for.composite")
							.set("INDEX_NAME", entityMo.get(CompositeIndexType.INDEX_NAME))
							.set("CLASSIF_WEIGHT", new DoubleStringifier(BenchmarkUdGroupAssocType.WEIGHT).toString(indexClassifWeight));

					MessageDialog.YesNoCancel yesNoCancel = MessageDialog.showConfirmOrCancelDialog(this, message);

					// A null answer, from a dialog closed without choosing, skips this assoc only,
					// so the next mismatch of the same index asks again.
					if (yesNoCancel == null) {
						continue;
					}

					switch (yesNoCancel) {
					case YES:
						changeWeight = true;
						moSet.update(indexWeightClassificationMo.getKey(), BenchmarkUdGroupAssocType.WEIGHT, indexWeight);
						break;
					case NO:
						noDialogDisplay = true;
						break;
					case CANCEL:
						return true;
					default:
						break;
					}
				}
			}
			// Clears the remembered answer so the next index is asked afresh.
			changeWeight = false;
			noDialogDisplay = false;
		}
		return false;
	}

	private JPanel createHeaderPanel() {
		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
		// The entity selectors share one editor factory, so they edit the benchmark's
		// TECH_ENTITY_ID in the same set and selection.
		if (TechEntityPanelUtils.isTechEntityVisible(moSet, moAccess)) {
			JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadonly);
			techEntityCombo = (JMoComboBox) editorFactory.getEditor(BenchmarkType.TECH_ENTITY_ID, false);
			entityGroupLabel = new JLabel(descriptionHandler.getName(EntityGroupType.INSTANCE));
			entityGroupComboBox = TechEntityPanelUtils.createEntityGroupComboBox(editorFactory, selectionHandler);
			builder.add(TechEntityPanelUtils.createEntityPanel(moPanelContext, techEntityCombo, entityGroupLabel, entityGroupComboBox,
					TechEntityPanelUtils.NULL_FUNCTOR), new Insets(0, 0, 0, 0));
		}
		builder.add(createNotePanel());
		return builder.getFilledPanel();
	}

	private JPanel createNotePanel() {
		// Read-only is forced to false here because this factory only builds display labels.
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		// The balloon tip's content comes from createBenchmarkInformationsPanel, which queries the
		// server when the provider asks for it.
		JMoLabel benchIdLabel = editorFactory.getJMoLabelWithBalloonTip(BenchmarkType.BENCH_ID, new BalloonContentComponentProviderDefault() {
			@Override
			public JComponent getContentComponent() {
				return createBenchmarkInformationsPanel();
			}
		});
		JPanel descriptionPanel = GUIGridPanelBuilder.init().add(ATRResource.getString("Id"), benchIdLabel).add(createOpenNoteButton())
				.insertBlank().getFilledPanel();

		descriptionPanel.setBorder(new TitledBorder("Description"));

		return descriptionPanel;
	}

	private JButton createOpenNoteButton() {
		openNoteButton = new JButton(IconsResource.getImageIcon("note"));
		openNoteButton.setName("noteButton");
		openNoteButton.setToolTipText(ATRResource.getString("edit.note"));

		// One note dialog is built per panel and reused on each click; dispose releases it.
		noteDialog = new NoteDialog(BenchmarkType.NOTE, this, moSet, selectionHandler, descriptionHandler, isRightReadonly);
		openNoteButton.addActionListener(e -> {
			// Places the dialog at the button's screen position, which needs the button to be
			// showing on screen when clicked.
			Point locationOnScreen = openNoteButton.getLocationOnScreen();
			noteDialog.setLocation(locationOnScreen);
			noteDialog.setVisible(true);
		});
		return openNoteButton;
	}

	private void updateNoteButtonIcon(ManagedObject benchfMo) {
		// The pin icon marks an empty note and the note icon a filled one; initialiseSelection and
		// every benchmark update call this.
		if (StringUtils.isEmptyString(benchfMo.get(BenchmarkType.NOTE))) {
			openNoteButton.setIcon(IconsResource.getImageIcon("pin"));
		} else {
			openNoteButton.setIcon(IconsResource.getImageIcon("note"));
		}
	}

	private JPanel createBenchmarkInformationsPanel() {

		// A separate set holding the tech users, so the creator and modifier ids can show as
		// users, plus the benchmark row read fresh from the server, so the panel shows stored
		// audit values and not unsaved edits.
		MoSet localMoSet = MoSetBuilder.init().addAll(moSet.getAll(TechUserType.INSTANCE)).getMoSet();
		List<ManagedObject> benchMos = moAccess
				.runQueries(moAccess.startQuery(BenchmarkType.INSTANCE, Constraints.equal(BenchmarkType.BENCH_ID, benchId)).selectAll());
		localMoSet.reset(BenchmarkType.INSTANCE, benchMos);

		// Own selection handler, so selecting the server row here does not change the selection of
		// the editing tabs.
		MoSelectionHandler moSelectionHandler = new MoSelectionHandler();
		JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, moSelectionHandler, descriptionHandler, false);

		JPanel descriptionPanel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("benchmark.Id"), creatWhiteJMoLabel(editorFactory, BenchmarkType.BENCH_ID)).newRow()
				.add(new JLabel(ATRResource.getString("createdBy")))
				.add(creatWhiteJMoLabel(editorFactory, BenchmarkType.CREATION_USER_ID))
				.add(new JLabel(ATRResource.getString("at")), new Insets(0, 5, 0, 2))
				.add(creatWhiteJMoLabel(editorFactory, BenchmarkType.CREATION_DATE)).newRow()
				.add(new JLabel(ATRResource.getString("modifiedBy")))
				.add(creatWhiteJMoLabel(editorFactory, BenchmarkType.MODIF_USER_ID))
				.add(new JLabel(ATRResource.getString("at")), new Insets(0, 5, 0, 2)).add(creatWhiteJMoLabel(editorFactory, BenchmarkType.MODIF_DATE))
				.getFilledPanel();

		descriptionPanel.setBorder(new TitledBorder(ATRResource.getString("Description")));
		// A benchmark that is not yet saved has no row on the server, so nothing is selected.
		if (!benchMos.isEmpty()) {
			moSelectionHandler.select(benchMos.get(0));
		}
		descriptionPanel.setBackground(Color.WHITE);
		return descriptionPanel;
	}

	private JMoLabel creatWhiteJMoLabel(JMoEditorFactory editorFactory, Field field) {
		JMoLabel label = editorFactory.getJMoLabel(field);
		// Fills the label with a light grey (220, 220, 220) background inside the white panel.
		label.setBackground(new Color(220, 220, 220));
		return label;
	}

	public void dispose() {
		noteDialog.dispose();
	}

	private void initialiseListeners() {
		// Fires on any update to a benchmark row in the set, so the note icon follows edits made
		// in the note dialog.
		moSet.addUpdateChangeListener(BenchmarkType.INSTANCE, (benchMo, field, value) -> updateNoteButtonIcon(benchMo));
	}

	private void initialiseSelection(ManagedObject benchMo) {
		// Forces the selection onto this benchmark before the tabs set up their own selection from
		// it.
		selectionHandler.forceSelect(benchMo);
		characteristicsPanel.initialiseSelection(benchMo);
		compositionPanel.initialiseSelection(benchMo);
		freeCharacPanel.initialiseSelection(benchId);
		updateNoteButtonIcon(benchMo);
		TechEntityPanelUtils.disableEntityComboBox(benchMo, techEntityCombo, entityGroupLabel, entityGroupComboBox, moSet, moAccess,
				BenchmarkType.TECH_ENTITY_ID);
	}

	private void initMoSetStatusHandler() {
		Map<ObjectType, MoFilter> filterByObjectType = new HashMap<>();
		// Limits the benchmark-level checks to this benchmark's row; the other types are checked
		// without a filter.
		filterByObjectType.put(BenchmarkType.INSTANCE, new MoFieldFilter(BenchmarkType.BENCH_ID, benchId));

		List<ObjectType> objectTypes = new ArrayList<>();
		objectTypes.add(BenchmarkType.INSTANCE);
		objectTypes.add(BenchmarkDefinitionType.INSTANCE);
		objectTypes.add(BenchmarkDefinitionGraphicType.INSTANCE);
		objectTypes.add(BenchmarkDefinitionPeriodType.INSTANCE);
		// The extended type is checked only when the extended model defines one, matching the
		// optional extended tab.
		ObjectType extBenchmarkType = ExtendedModel.getExtendedType(BenchmarkType.INSTANCE);
		if (extBenchmarkType != null) {
			objectTypes.add(extBenchmarkType);
		}

		moSetStatusHandler = new MoSetStatusHandler(moSet, objectTypes.toArray(new ObjectType[objectTypes.size()]),
				true, descriptionHandler, filterByObjectType, true);

		// The status checks run on every refresh from commit; their errors block the save in
		// checkBenchmarkConstituentDefWithOperation.
		moSetStatusHandler.addCheck(new IndexWeightingEquals100Check());
		moSetStatusHandler.addCheck(new UniqueIndexForPeriodCheck(descriptionHandler));
		moSetStatusHandler.addCheck(new NotEmptyFieldMoCheck(BenchmarkType.BENCH_CREATION_DATE));
		moSetStatusHandler.addCheck(new NotEmptyFieldMoCheck(BenchmarkType.CURRENCY_ID));
		moSetStatusHandler.addCheck(new ConstituentWeightingMustNotBeNullCheck(descriptionHandler));
		moSetStatusHandler.addCheck(new FirstRebalancingDateCheck(benchMo));
		moSetStatusHandler.addCheck(new PeriodDatesBetweenBenchmarkDatesCheck(benchMo));
	}

	ManagedObject getBenchMo() {
		return benchMo;
	}

	@SuppressWarnings("unused")
	private boolean benchmarkWithSameCodeAlreadyExist() {
		return moAccess
				.startQuery(BenchmarkType.INSTANCE,
						Constraints.equal(BenchmarkType.BENCH_CODE, benchMo.get(BenchmarkType.BENCH_CODE)))
				.execute().isNotEmpty();
	}

	/**
	 * Rebuilds the stored definition rows from the display rows: one row per display row and
	 * period, keyed by benchmark id, period begin date, entity id and entity type. Rows no longer
	 * produced are deleted.
	 */
	private List<ReportMessage> updateBenchmarkDefinitionMos() {
		// Starts from the keys of every definition row in the set; each key produced below is
		// removed, and whatever remains is deleted at the end.
		List<Key> keys = new ArrayList<>();
		MoList benchDefMos = moSet.getAll(BenchmarkDefinitionType.INSTANCE);
		for (ManagedObject benchDefMo : benchDefMos) {
			keys.add(benchDefMo.getKey());
		}

		List<ReportMessage> messages = new ArrayList<>();

		// Periods are visited in begin-date order, so the empty-composition warnings come out in
		// date order.
		MoList periodMos = moSet.getAll(BenchmarkDefinitionPeriodType.INSTANCE).sort(MoSorter.initWithField(BenchmarkDefinitionPeriodType.BEGIN_DATE));
		for (ManagedObject periodMo : periodMos) {
			MoList defGraphicMos = moSet.find(BenchmarkDefinitionGraphicType.INSTANCE, BenchmarkDefinitionGraphicType.PERIOD_ID,
					periodMo.get(BenchmarkDefinitionPeriodType.ID));

			// A period with no display rows gets a warning on the benchmark and creates no
			// definition rows.
			if (defGraphicMos.isEmpty()) {
				messages.add(new ReportMessage(benchMo.getKey(), null,
						Message.warning("msg.no.composition").set("BEGIN_DATE", periodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE))));
			}

			for (ManagedObject defGraphicMo : defGraphicMos) {

				// Example: a period starting on day D holding index A and fund B, with stored rows
				// for A and C on D, updates A, creates B and leaves C's key in the list, so C is
				// deleted.
				Key benchDefKey = KeyBuilder.init(BenchmarkDefinitionType.INSTANCE).set(BenchmarkDefinitionType.BENCHMARK_ID, benchId)
						.set(BenchmarkDefinitionType.BEGIN_DATE, periodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE))
						.set(BenchmarkDefinitionType.ENTITY_ID, defGraphicMo.get(BenchmarkDefinitionGraphicType.ENTITY_ID))
						.set(BenchmarkDefinitionType.ENTITY_TYPE_ID, defGraphicMo.get(BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID)).getKey();

				ManagedObject benchDefMo = moSet.findMo(benchDefKey);

				if (benchDefMo == null) {
					// A new row is created with only its key fields; the loops below copy the
					// display and period fields onto it, as for an existing row.
					moSet.create(benchDefKey);
				} else {
					keys.remove(benchDefKey);
				}

				for (Field field : BenchmarkDefinitionGraphicType.getBenchDefGraphicFields()) {
					moSet.update(benchDefKey, BenchmarkDefinitionGraphicType.getBenchDefField(field), defGraphicMo.get(field));
				}

				for (Field field : BenchmarkDefinitionPeriodType.getBenchDefPeriodFields()) {
					moSet.update(benchDefKey, BenchmarkDefinitionPeriodType.getBenchDefField(field), periodMo.get(field));
				}

				// INDEX_ID is written only for index constituents; other rows keep whatever
				// INDEX_ID they already hold.
				if (IntegerUtils.equals(defGraphicMo.get(BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID), Integer.valueOf(TEntityTypeType.INDEX))) {
					moSet.update(benchDefKey, BenchmarkDefinitionType.INDEX_ID, defGraphicMo.get(BenchmarkDefinitionGraphicType.ENTITY_ID));
				}
			}
		}

		for (Key key : keys) {
			moSet.delete(key);
		}
		return messages;
	}

	/**
	 * Same rebuild as for definitions: one stored rebalancing row per display row, keyed by
	 * benchmark id and begin date, copying end date, frequency, portfolio and balance type, with
	 * unmatched stored rows deleted.
	 */
	private void updateBenchmarkRebalancingMos() {
		List<Key> keys = new ArrayList<>();
		MoList benchmarkRebalancingMos = moSet.getAll(BenchmarkRebalancingType.INSTANCE);
		for (ManagedObject benchmarkRebalancingMo : benchmarkRebalancingMos) {
			keys.add(benchmarkRebalancingMo.getKey());
		}

		MoList benchmarkRebalancingGraphicMos = moSet.getAll(BenchmarkRebalancingGraphicType.INSTANCE);
		for (ManagedObject benchmarkRebalancingGraphicMo : benchmarkRebalancingGraphicMos) {

			Key benchmarkRebalancingKey = KeyBuilder.init(BenchmarkRebalancingType.INSTANCE)
					.set(BenchmarkRebalancingType.BENCHMARK_ID, benchmarkRebalancingGraphicMo.get(BenchmarkRebalancingGraphicType.BENCHMARK_ID))
					.set(BenchmarkRebalancingType.BEGIN_DATE, benchmarkRebalancingGraphicMo.get(BenchmarkRebalancingGraphicType.BEGIN_DATE)).getKey();

			ManagedObject benchmarkRebalancingMo = moSet.findMo(benchmarkRebalancingKey);

			if (benchmarkRebalancingMo == null) {
				moSet.create(benchmarkRebalancingKey);
			} else {
				// Two display rows with the same benchmark id and begin date map to one stored
				// row, and the later one's values are kept.
				keys.remove(benchmarkRebalancingKey);
			}
			moSet.update(benchmarkRebalancingKey, BenchmarkRebalancingType.END_DATE,
					benchmarkRebalancingGraphicMo.get(BenchmarkRebalancingGraphicType.END_DATE));
			moSet.update(benchmarkRebalancingKey, BenchmarkRebalancingType.FREQUENCY_ID,
					benchmarkRebalancingGraphicMo.get(BenchmarkRebalancingGraphicType.FREQUENCY_ID));
			moSet.update(benchmarkRebalancingKey, BenchmarkRebalancingType.PORTFOLIO_ID,
					benchmarkRebalancingGraphicMo.get(BenchmarkRebalancingGraphicType.PORTFOLIO_ID));
			moSet.update(benchmarkRebalancingKey, BenchmarkRebalancingType.BALANCE_TYPE_ID,
					benchmarkRebalancingGraphicMo.get(BenchmarkRebalancingGraphicType.BALANCE_TYPE_ID));
		}

		for (Key key : keys) {
			moSet.delete(key);
		}
	}

	private boolean benchmarkNameIsNotUnique(String benchmarkName) {
		// Queries saved rows on the server, so the benchmark's own stored row matches only when
		// its stored name already equals the new name.
		return moAccess
				.startQuery(BenchmarkType.INSTANCE, Constraints.equal(BenchmarkType.BENCH_NAME, benchmarkName))
				.execute().isNotEmpty();
	}
}
