/*
 * Swing panel for editing the instrument groups of a mixed data source. The left side has a combo
 * box that picks a mixed source and a table of its groups, with add, remove, duplicate and up/down
 * buttons; the right side shows the configuration of the selected group. All edits go into the one
 * MoSet held by panelContext, which is loaded up front with reference data. SourceManagementModel
 * tracks the selected source and group and is called before each structural MoSet change.
 * Selection listeners drive the flow, and commit runs the model commit, status checks and audit
 * creation before committing the MoSet.
 */
package com.brabetor.client.datamgt.source;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.typologies.OpenTypologyActionBuilder;
import com.brabetor.client.datamgt.source.model.DynamicDataFieldType;
import com.brabetor.client.datamgt.source.model.InstrumentGroupType;
import com.brabetor.client.datamgt.source.model.SourceManagementModel;
import com.brabetor.client.datamgt.source.model.StaticDataFieldType;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.order.UpDownManager;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.client.utils.params.ExternalCodesRequest;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.dialog.DialogUtils;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.AddActionBuilder;
import com.brabetor.gui.mo.panel.utils.DuplicateActionBuilder;
import com.brabetor.gui.mo.panel.utils.RemoveActionBuilder;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.audit.AuditMoSetChangeVisitor;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class MixedSourceManagementPanel extends AbstractJMoPanel {

	// 10000 : ordre réservé au groupe d'instruments "non affecté"
	private static final NotInMoFilter<Integer> UNASSIGNED_FILTER = new NotInMoFilter<Integer>(InstrumentGroupType.ORDER, new Integer[] {Integer.valueOf(10000)});

	/**
	 * Shared by every action and sub-panel: it holds the MoSet, the selection handler, the
	 * read-only flag and the MoAccess.
	 */
	private final MoPanelContext panelContext;
	private final SourceManagementModel sourceManagementModel;
	/**
	 * Checks only InstrumentGroupType objects and is used only by commit.
	 */
	private final MoSetStatusHandler statusHandler;
	private final JMoEditorFactory editorFactory;
	/**
	 * Renumbers InstrumentGroupType.ORDER and is given UNASSIGNED_FILTER, which matches only
	 * groups whose ORDER is not the reserved value 10000.
	 */
	private final UpDownManager upDownManager;

	/**
	 * Set by createInstrumentGroupConfigurationPanel during createLayout, so it is null until the
	 * constructor has called createLayout.
	 */
	private InstrumentGroupConfigurationPanel instrumentGroupConfigurationPanel;
	private JMoTablePanel tablePanel;

	/**
	 * Constructeur du panel.
	 */
	MixedSourceManagementPanel(MoAccess moAccess, boolean isRightReadOnly) {
		// Order matters: the model, editor factory and up/down manager all need the context, and
		// createLayout uses editorFactory and upDownManager, so those must exist before it runs.
		panelContext = loadContext(moAccess, isRightReadOnly);
		sourceManagementModel = new SourceManagementModel(panelContext);
		editorFactory = new JMoEditorFactory(panelContext);
		upDownManager = new UpDownManager(InstrumentGroupType.ORDER, editorFactory, 0, panelContext, UNASSIGNED_FILTER);

		createLayout();

		// Built after the layout; nothing before commit reads it.
		statusHandler = new MoSetStatusHandler(panelContext.getMoSet(), new ObjectType[] {InstrumentGroupType.INSTANCE}, false,
				panelContext.getDescriptionHandler());
	}

	/** Rend le panel de configuration d'un groupe d'instruments. */
	InstrumentGroupConfigurationPanel getInstrumentGroupConfigurationPanel() {
		return instrumentGroupConfigurationPanel;
	}

	/**
	 * Charge le MoSet de contexte pour ce paneau.
	 */
	private MoPanelContext loadContext(MoAccess moAccess, boolean isRightReadOnly) {
		// Chargement des MOs du mosets métier
		final MoSet moSet = MoSetBuilder.init()
				.addAll(TDataProviderTypeType.INSTANCE.getInitialMos()) // les MO de references techniques
				.addAll(moAccess.getFromCache(TLanguageType.INSTANCE, TLanguageLgType.INSTANCE))
				.addAll(moAccess.runQueries(moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
						moAccess.startQuery(TDataProviderType.INSTANCE).selectAll(),
						moAccess.startQuery(TechModuleLangType.INSTANCE).selectAll(),
						moAccess.startQuery(TTypogenClassType.INSTANCE).selectAll(),
						moAccess.startQuery(TTypogenTypeType.INSTANCE, TTypogenTypeType.getMultiSourcedTypogenTypeConstraints()).selectAll(),
						moAccess.startQuery(TTypogenTypeLgType.INSTANCE).selectAll(),
						moAccess.startQuery(TIndicatorTypeType.INSTANCE,
								Constraints.notEqual(TIndicatorTypeType.ID, TIndicatorTypeType.DEFAULT_TYPE_ID)).selectAll()))
				.addAll(ExternalCodesRequest.getFavoriteExternalCodesParam(moAccess))
				.getMoSet();

		// The fresh MoSelectionHandler is the one that createInstrumentGroupSelectionPanel and the
		// toolbar actions later register their listeners on; the read-only flag feeds isModified
		// and the enabling of the add action.
		return MoPanelContextBuilder.init(moAccess, moSet).withMoSelectionHandler(new MoSelectionHandler()).withReadOnly(isRightReadOnly).getPanelContext();
	}

	protected void createLayout() {
		setLayout(new BorderLayout());
		// The source and group selection goes on the left and the group configuration fills the
		// remaining space.
		add(createInstrumentGroupSelectionPanel(), BorderLayout.WEST);
		add(createInstrumentGroupConfigurationPanel(), BorderLayout.CENTER);
	}

	private InstrumentGroupConfigurationPanel createInstrumentGroupConfigurationPanel() {
		instrumentGroupConfigurationPanel = new InstrumentGroupConfigurationPanel(panelContext);
		return instrumentGroupConfigurationPanel;
	}

	private JPanel createInstrumentGroupSelectionPanel() {
		MoSelectionHandler selectionHandler = panelContext.getSelectionHandler();
		// Picking a data provider in the combo box triggers selectMixedSource, and picking a row
		// in the table triggers selectInstrumentGroup.
		selectionHandler.addListener(TDataProviderType.INSTANCE, (MoSingleSelectionListener) this::selectMixedSource);
		selectionHandler.addListener(InstrumentGroupType.INSTANCE, (MoSingleSelectionListener) this::selectInstrumentGroup);

		// The first column shows ORDER under an empty header and the second shows the group code.
		tablePanel = JMoTableBuilder.init(InstrumentGroupType.INSTANCE, panelContext).sortOnNextColumn()
				.addColumn("", InstrumentGroupType.ORDER)
				.addColumn(ATRResource.getString("SV02.instrumentGroupCode"), InstrumentGroupType.CODE)
				.disableSort().getTablePanel(JMoFilterDialog.ParentProvider.NULL);
		fillTableToolbar();
		// Fixes the width at 300 pixels and keeps whatever height the table asks for.
		tablePanel.setPreferredSize(new Dimension(300, tablePanel.getPreferredSize().height));

		TableUtils.fixSizeColumn(tablePanel.getTable(), 0, 0);

		JButton openMixedSourceButton = createOpenMixedSourceButton();
		JComponentUtils.resizeComponent(openMixedSourceButton, new Dimension(20, 20));

		// The first row holds the combo box, filtered to mixed sources, next to the open button;
		// the second row holds the group table.
		return GUIGridPanelBuilder.init() //
				.add(GUIGridPanelBuilder.init() //
						.add(editorFactory.getFilterableComboBox(
								JMoFilterableComboBuilder.initWith(TDataProviderType.EXT_NAME).withMoFilter(TDataProviderType.getMixedSourcesMoFilter()).withName("mixedSourceComboBox"))) //
						.add(openMixedSourceButton).insertGlue() //
						.getFilledPanel(ATRResource.getString("SV02.mixedSourceSelection"))) //
				.newRow().add(tablePanel, true).getPanel();
	}

	private void fillTableToolbar() {
		JToolBar toolBar = tablePanel.getToolBar();
		toolBar.setVisible(true);
		toolBar.add(createAddActionToolbar()).setName("AddButton");
		toolBar.add(createRemoveActionToolbar()).setName("RemoveButton");
		toolBar.add(createDuplicateActionToolbar()).setName("DuplicateButton");
		JMoButton upBtn = upDownManager.createUpButton();
		// Up and down are enabled only when a group is selected and it is not the reserved
		// unassigned group; the down button below uses the same rule.
		upBtn.setUpdateFunctor(mo -> mo != null && !isUnassignedInstrumentGroup(mo));
		toolBar.add(upBtn);
		JMoButton downBtn = upDownManager.createDownButton();
		downBtn.setUpdateFunctor(mo -> mo != null && !isUnassignedInstrumentGroup(mo));
		toolBar.add(downBtn);
	}

	private CustomAbstractAction createAddActionToolbar() {
		AddActionBuilder addActionBuilder = AddActionBuilder.init(InstrumentGroupType.INSTANCE, panelContext, this).withValidateChanges(this).withDisableListeners()
				.withTitle("SV02.newInstrumentGroup")
				.withAfterCreationFunctor((selectionHandler1, moSet, key) -> {
					// After the generic creation, the model assigns the new group its order, which
					// is written to ORDER before the whole list is renumbered.
					ManagedObject addedMo = moSet.getMo(key);
					int order = sourceManagementModel.addInstrumentGroup(addedMo);
					panelContext.getMoSet().update(key, InstrumentGroupType.ORDER, order);
					upDownManager.reorder(moSet, UNASSIGNED_FILTER);
					// The selection is cleared before the refresh and forceSelect is called
					// afterwards, so the new group is selected and shown on the right.
					tablePanel.getTable().clearSelection();
					tablePanel.refresh();
					panelContext.getSelectionHandler().forceSelect(addedMo);
				});

		CustomAbstractAction addAction = addActionBuilder.get();
		// Starts disabled; the listener below enables it only while a mixed source is selected and
		// the panel is not read-only.
		addAction.setEnabled(false);
		panelContext.getSelectionHandler().addListener(TDataProviderType.INSTANCE,
				(MoSingleSelectionListener) mo -> addAction.setEnabled(mo != null && !panelContext.isReadOnly()));
		return addAction;
	}

	private CustomAbstractAction createRemoveActionToolbar() {
		RemoveActionBuilder removeActionBuilder = RemoveActionBuilder.init(InstrumentGroupType.INSTANCE, panelContext.getSelectionHandler(),
				panelContext.getMoSet(), false, this)
				.withUpdateFunctor(mo -> !isUnassignedInstrumentGroup(mo))
				.withCustomMoFunctor(mo -> {
					sourceManagementModel.deleteInstrumentGroup(mo);
					panelContext.getMoSet().delete(mo.getKey());
					upDownManager.reorder(panelContext.getMoSet(), UNASSIGNED_FILTER);
					tablePanel.refresh();
				});

		return removeActionBuilder.getRemoveAction();
	}

	private CustomAbstractAction createDuplicateActionToolbar() {
		DuplicateActionBuilder duplicateActionBuilder = DuplicateActionBuilder.init(InstrumentGroupType.INSTANCE, panelContext, this).withValidateChanges(this).withDisableListeners()
				.withTitle("SV02.duplicateInstrumentGroup")
				.withAfterCreationFunctor((selectionHandler1, moSet, key) -> {
					// Same sequence as the add action, except that the table is cleared before the
					// renumbering and the copy is chosen with select rather than forceSelect.
					ManagedObject duplicatedMo = moSet.getMo(key);
					int order = sourceManagementModel.duplicateInstrumentGroup(duplicatedMo);
					panelContext.getMoSet().update(key, InstrumentGroupType.ORDER, order);
					tablePanel.getTable().clearSelection();
					upDownManager.reorder(panelContext.getMoSet(), UNASSIGNED_FILTER);
					tablePanel.refresh();
					panelContext.getSelectionHandler().select(duplicatedMo);
				});

		return duplicateActionBuilder.get();
	}

	private void selectMixedSource(ManagedObject mixedSourceMo) {
		// Pending edits on the current source are validated before another source is loaded.
		DialogUtils.validateChanges(this, panelContext.getMoSet(), RefreshFunctor.NULL);
		if (mixedSourceMo != null) {
			// MoSet listeners are paused while the model loads the chosen source's data into the
			// MoSet, then resumed before the table refresh.
			panelContext.getMoSet().pauseListeners();
			sourceManagementModel.selectMixedSource(mixedSourceMo);
			panelContext.getMoSet().resumeListeners();
			tablePanel.refresh();
			instrumentGroupConfigurationPanel.updateUI();
		} else {
			// Clearing the source also clears the right-hand configuration panel.
			selectInstrumentGroup(null);
		}
		// In both cases no group is left selected in the table.
		tablePanel.getTable().clearSelection();
	}

	private void selectInstrumentGroup(ManagedObject instrumentGroupMo) {
		// The right panel is emptied every time; for a null group it stays empty and is only
		// repainted.
		instrumentGroupConfigurationPanel.removeAll();
		if (instrumentGroupMo != null) {
			// Si le groupe d'instruments a changé, on valide les modifications sur le panel de droite avant d'en afficher un nouveau.
			if (!Objects.equals(instrumentGroupMo.getKey(), sourceManagementModel.getCurrentInstrumentGroupKey())) {
				DialogUtils.validateChanges(this, panelContext.getMoSet(), () -> {
					// After validation the table is refreshed with selection listeners off, so the
					// refresh does not call back into this method.
					panelContext.getSelectionHandler().runWithoutSelectionListener(tablePanel::refresh);
				});
			}
			sourceManagementModel.selectInstrumentGroup(instrumentGroupMo);
			instrumentGroupConfigurationPanel.update(instrumentGroupMo);
		}
		instrumentGroupConfigurationPanel.updateUI();
	}

	private boolean isUnassignedInstrumentGroup(ManagedObject instrumentGroupMo) {
		// Uses the same reserved order, 10000, that UNASSIGNED_FILTER excludes.
		return IntegerUtils.equals(instrumentGroupMo.get(InstrumentGroupType.ORDER), Integer.valueOf(10000));
	}


	private JButton createOpenMixedSourceButton() {
		// The button opens the typology screen for the data provider ID currently selected, and
		// its enabled state follows that selection.
		JMoFrameButton openMixedSourceBtn = //
				OpenTypologyActionBuilder.init()
						.sourceField(TDataProviderType.ID)
						.targetedField(TDataProviderType.ID)
						.activateEnableStatusAutoUpdate().getButton(panelContext);
		openMixedSourceBtn.setName("openMixedSourceBtn");
		return openMixedSourceBtn;
	}

	@Override
	public boolean isModified() {
		// A read-only panel never reports changes, even when its MoSet contains some.
		return panelContext.getMoSet().containsChanges() && !panelContext.isReadOnly();
	}

	@Override
	public boolean commit() {
		// Returns false when there is nothing to save, so a read-only panel never reaches the
		// model commit.
		if (!isModified()) {
			return false;
		}

		// The model commit runs before the status check so that the checks see its result.
		// Messages are shown in a dialog; warnings alone let the save go on, but any error returns
		// false and leaves the changes in the MoSet.
		sourceManagementModel.commit();
		statusHandler.refresh();
		if (statusHandler.hasMessages()) {
			JMoStatusTableDialog.init(panelContext.getMoSet(), statusHandler.getReportMessages(), panelContext.getDescriptionHandler(), this).get().showDialog();
			if (statusHandler.hasAtLeastOneError()) {
				return false;
			}
		}

		// Audit MOs are added to the MoSet before panelContext.commit is called.
		createAudits();
		return panelContext.commit(AuditCommentFunctor.DEFAULT, StaticDataFieldType.INSTANCE, DynamicDataFieldType.INSTANCE, InstrumentGroupType.INSTANCE);
	}

	/**
	 * Crée les audits des modifications en cours, rattachés à la source mixte sélectionnée.
	 */
	private void createAudits() {

		ManagedObject mixedSourceMo = sourceManagementModel.getSelectedSourceMo();
		// Every audit's ENTITY_ID is taken from the selected source, so with no source selected no
		// audits are created.
		if (mixedSourceMo == null) {
			return;
		}

		// Audit objects, data provider objects and the listed technical or derived fields are
		// excluded, so changes to them produce no audit entries.
		AuditMoSetChangeVisitor changeSetVisitor = AuditMoSetChangeVisitor.Builder.init(panelContext.getDescriptionHandler())
				.withEntityDescriptionInFieldName()
				.exclude(AuditType.INSTANCE)
				.exclude(InstrumentGroupType.DEFAULT_SEMI_STATIC_SOURCE_ID)
				.exclude(InstrumentGroupType.DEFAULT_DYNAMIC_SOURCE_ID)
				.exclude(TDataProviderType.INSTANCE)
				.exclude(StaticDataFieldType.TYPOGEN_TYPE_ID)
				.exclude(StaticDataFieldType.TYPOGEN_TYPE_CODE)
				.exclude(StaticDataFieldType.INSTRUMENT_GROUP_CODE)
				.exclude(StaticDataFieldType.GROUP_ID)
				.exclude(DynamicDataFieldType.INDICATOR_TYPE_ID)
				.exclude(DynamicDataFieldType.INDICATOR_TYPE_CODE)
				.exclude(DynamicDataFieldType.INSTRUMENT_GROUP_CODE)
				.exclude(DynamicDataFieldType.INDICATOR_COLUMN)
				.exclude(DynamicDataFieldType.INDICATOR_TABLE)
				.get();

		MoSet moSet = panelContext.getMoSet();
		// The visitor first collects the pending changes, then getMoKeysAndAudits builds audit MOs
		// from them.
		moSet.safeVisitChanges(changeSetVisitor);
		List<AuditMoSetChangeVisitor.MoKeyAndAudit> moKeyAndAuditMos =
				changeSetVisitor.getMoKeysAndAudits(moSet, panelContext.getMoAccess(), 102);
		for (AuditMoSetChangeVisitor.MoKeyAndAudit moKeyAndAuditMo : moKeyAndAuditMos) {
			ManagedObject auditMo = moKeyAndAuditMo.getMo();
			// Each audit is recreated in the panel's own MoSet under the same key, with every
			// non-key field copied. ENTITY_ID is then overwritten with the source ID, so audits
			// about groups or fields are all attached to the mixed source.
			moSet.create(auditMo.getKey());
			for (Field fieldToUpdate : AuditType.INSTANCE.getFieldsWithoutKeyFields()) {
				moSet.update(auditMo.getKey(), fieldToUpdate, auditMo.get(fieldToUpdate));
			}
			moSet.update(auditMo.getKey(), AuditType.ENTITY_ID, mixedSourceMo.get(TDataProviderType.ID));
		}
	}

	/**
	 * Retourne le provider de l'ID d'aide de l'écran
	 */
	HelpContextIDProvider getHelpIDProvider() {
		// The help for this screen belongs to the instrument characteristics module.
		return new ScreenBasedHelpContext(HelpModule.INSTRUMENT_CHARACTERISTICS.getModuleName());
	}
}
