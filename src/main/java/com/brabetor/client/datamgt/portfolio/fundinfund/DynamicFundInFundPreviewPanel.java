/*
 * Shows a preview of a dynamic fund-in-fund look-through for one master portfolio on one date. The
 * user picks a portfolio and a date and presses View, or a caller invokes refreshPreviewPanel.
 * Both paths run a fund-in-fund structure operation with the dynamic settings named by the last
 * selected settings name, reset the shared MoSet with the returned structure, instrument and
 * attribution objects, and rebuild the LookThroughTablePanel tree from that set. Operation
 * messages go to the alert labels at the bottom, and a nested container decides row by row which
 * funds the table shows as activated.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.externalperf.filters.xml.FilterContext;
import com.brabetor.externalperf.filters.xml.XmlFilterParser;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabelsPanel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.datamgt.operations.portfolio.FundInFundStructureOperationContext;
import com.brabetor.interfaces.datamgt.operations.portfolio.FundInFundStructureType;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.FundInFundDynamicSettingsType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.lookthrough.DefaultLookthroughState;
import com.brabetor.metamodel.source.rules.InstrumentGroup;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

class DynamicFundInFundPreviewPanel extends JPanel {

	/**
	 * Dynamic settings carry no user edits to write back, so the table's update hook does nothing.
	 */
	private static class DynamicStructureMosUpdater implements LookThroughTablePanel.StructureMosUpdater {
		@Override
		public void updateStructureMosWithUserDefinedSettings() {
			// no user defined settings available in dynamic -> no update.
		}
	}

	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSet moSet;
	private final boolean isRightReadOnly;
	private final MoAccess moAccess;
	private GUIDateComboBox dateComboBox;
	private JMoFilterableCombo portfolioComboBox;
	private LookThroughTablePanel lookThroughTablePanel;
	private AlertLabelsPanel alertLabels;
	private final MessageParamStringifier messageParamStringifier;

	DynamicFundInFundPreviewPanel(MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, MoSet moSet, boolean isRightReadOnly, MoAccess moAccess) {
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		this.moSet = moSet;
		this.isRightReadOnly = isRightReadOnly;
		this.moAccess = moAccess;
		this.messageParamStringifier = ClientSideMessageParamStringifier.get(
			moSet,
			this.moAccess.getDescriptionHandler(),
			BrabetorObjectTypeProvider.get(),
			this.moAccess.getLocale());
		// createLayout runs here so the combos, table panel and alert labels all exist before any
		// refresh can be called.
		createLayout();
		setName("dynamicFundInFundPreviewPanel");
	}

	/**
	 * Does nothing until both a portfolio and a date are chosen, unlike the View button, which
	 * warns the user and clears the table.
	 */
	void refreshPreviewPanel() {
		ManagedObject masterPortfMo = this.portfolioComboBox.getSelectedItem();
		Date date = this.dateComboBox.getDate();
		if (masterPortfMo == null || date == null) {
			return;
		}
		loadFundInFundStructureAndRefreshPreviewTable(masterPortfMo, date);
	}

	private void createLayout() {
		setLayout(new BorderLayout());
		JMoEditorFactory editorFactory = new JMoEditorFactory(this.moSet, this.selectionHandler, this.descriptionHandler, this.isRightReadOnly);
		// The filter panel is built before the table panel; building it is what assigns
		// portfolioComboBox and dateComboBox.
		add(createFilterCriteriaPanel(editorFactory), BorderLayout.NORTH);
		add(createLookThroughTablePanel(), BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(ATRResource.getString("preview")));
		this.alertLabels = new AlertLabelsPanel();
		this.alertLabels.setName("alertLabelsPanel");
		add(this.alertLabels, BorderLayout.SOUTH);
	}

	private JPanel createFilterCriteriaPanel(JMoEditorFactory editorFactory) {
		this.portfolioComboBox = createPortfolioComboBox(editorFactory);
		return GUIGridPanelBuilder
			.init().add(this.descriptionHandler.getName(PortfolioType.INSTANCE), this.portfolioComboBox)
			.add(ATRResource.getString("Date"), createDateComboBox())
			.insertGlue()
			.add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel())
			.newRow().insertSeparator("").getFilledPanel();
	}

	/**
	 * Lists every portfolio except the one whose ID equals PortfolioType.ALL_PORTFOLIOS_ID, with
	 * the combo capped at 300 pixels wide.
	 */
	private JMoFilterableCombo createPortfolioComboBox(JMoEditorFactory editorFactory) {
		return
			PortfolioComboBoxBuilder
			.init(editorFactory)
			.withMaximumWidth(300)
			.withMoFilter(new NotFilter(new MoFieldFilter(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID)))
			.get();
	}

	private JButton createViewButton() {
		JButton viewButton = new JButton(
			ATRResource.getString("view.button"),
			IconsResource.getImageIcon("preview.icon"));
		viewButton.addActionListener(e -> {
			ManagedObject portfMo = this.portfolioComboBox.getSelectedItem();
			Date date = this.dateComboBox.getDate();
			// Incomplete criteria warn the user and empty the table, so an earlier preview does
			// not stay on screen.
			if (portfMo == null || date == null) {
				MessageDialog.showCritereIncompletedDialog(this);
				this.lookThroughTablePanel.removeAll();
				return;
			}
			loadFundInFundStructureAndRefreshPreviewTable(portfMo, date);
		});
		viewButton.setName("viewButton");
		return viewButton;
	}

	/**
	 * Loading comes first because the table is rebuilt from the MoSet contents that loading
	 * resets; if loading stops early, the table is still rebuilt from whatever the set already
	 * holds.
	 */
	private void loadFundInFundStructureAndRefreshPreviewTable(ManagedObject masterPortfMo, Date date) {
		loadFundInFundStructure(masterPortfMo, date);
		refreshPreviewTable(masterPortfMo, date);
	}

	private void refreshPreviewTable(ManagedObject masterPortfMo, Date date) {
		this.lookThroughTablePanel.removeAll();
		// Both date arguments are read from the date combo at this moment, while the row container
		// keeps the date passed in for its expert filter check.
		this.lookThroughTablePanel.createTreeTable(
			this.dateComboBox.getDate(),
			this.dateComboBox.getDate(),
			new DynamicStructureMosUpdater(),
			new DynamicActivatedFundInFundCheckBoxColumnMoContainer(masterPortfMo, this.selectionHandler, this.moSet, date),
			false,
			true);
	}

	private void loadFundInFundStructure(ManagedObject portfMo, Date date) {
		ManagedObject fifDynamicSettingMo = getSelectedFifDynamicSettingMo();
		// Without a selected settings name, or without dynamic settings found for it, no operation
		// runs and the MoSet is left as it was.
		if (fifDynamicSettingMo == null) {
			return;
		}
		FundInFundStructureOperationContext context = new FundInFundStructureOperationContext(
			portfMo.get(PortfolioType.ID),
			fifDynamicSettingMo.get(FundInFundDynamicSettingsType.FIF_SETTINGS_NAME_ID),
			date,
			date,
			new MoOperationErrorCallbackDialog(this));
		this.moAccess.runOperation(context);
		this.alertLabels.clear();
		// When the flag returned by addMessages is true, the load stops before the MoSet is
		// touched; the panel is revalidated first either way so the alert area is laid out again.
		boolean isError = this.alertLabels.addMessages(context.getMessages(), this.messageParamStringifier);
		revalidate();
		if (isError) {
			return;
		}
		List<ManagedObject> mos = context.getResultMos();
		if (mos.isEmpty()) {
			// An empty result still resets all four types, with the empty list, so rows from a
			// previous preview disappear before the no-data dialog opens.
			this.moSet.reset(new ObjectType[] { FundInFundStructureType.INSTANCE, InstrumentType.INSTANCE, ATTRInstrumentType.INSTANCE, AttrInstrumentTypogenType.INSTANCE }, mos);
			MessageDialog.showNoDataDialog(this);
			return;
		}
		List<ManagedObject> structureMos = MoUtils.filter(mos, FundInFundStructureType.INSTANCE);
		List<ManagedObject> instrMos = MoUtils.filter(mos, InstrumentType.INSTANCE);
		List<ManagedObject> attrInstrMos = MoUtils.filter(mos, ATTRInstrumentType.INSTANCE);
		List<ManagedObject> attrInstrTypogenTypeMos = MoUtils.filter(mos, AttrInstrumentTypogenType.INSTANCE);
		// Runs before the structure reset, so whatever FifUtils.addRootMo does to the list using
		// the master portfolio is part of what the set receives.
		FifUtils.addRootMo(portfMo, structureMos, this.moSet);
		// Each type is reset separately with only its own objects, replacing what the set held for
		// that type.
		this.moSet.reset(new ObjectType[] { FundInFundStructureType.INSTANCE }, structureMos);
		this.moSet.reset(new ObjectType[] { InstrumentType.INSTANCE }, instrMos);
		this.moSet.reset(new ObjectType[] { ATTRInstrumentType.INSTANCE }, attrInstrMos);
		this.moSet.reset(new ObjectType[] { AttrInstrumentTypogenType.INSTANCE }, attrInstrTypogenTypeMos);
	}

	private GUIDateComboBox createDateComboBox() {
		this.dateComboBox = new GUIDateComboBox(this.moAccess.getLocale());
		this.dateComboBox.addActionListener(e -> {
			// Nothing to do
		});
		this.dateComboBox.setName("date");
		// Defaults to the current date and time.
		this.dateComboBox.setDate(new Date());
		return this.dateComboBox;
	}

	private JPanel createLookThroughTablePanel() {
		this.lookThroughTablePanel = new LookThroughTablePanel(this.selectionHandler, this.descriptionHandler, this.moSet, this.isRightReadOnly, this.moAccess);
		return this.lookThroughTablePanel;
	}

	/**
	 * Both the load and the row container resolve the dynamic settings this way, so they agree as
	 * long as the settings selection does not change in between.
	 */
	private ManagedObject getSelectedFifDynamicSettingMo() {
		ManagedObject settingNameMo = this.selectionHandler.getLastSelectedMo(FundInFundSettingsNameType.INSTANCE);
		if (settingNameMo == null) {
			return null;
		}
		return DynamicPanel.getDynamicSettingMo(settingNameMo, this.moSet);
	}

	/**
	 * MoContainer backing the table's activation column: add and remove ignore the call, getMos
	 * returns null and isEnabled returns false, so only isDisplayed and contains depend on the
	 * data.
	 */
	private static class DynamicActivatedFundInFundCheckBoxColumnMoContainer implements MoContainer {

		private final ManagedObject masterPortfMo;
		private final MoSelectionHandler selectionHandler;
		private final MoSet moSet;
		private final Date date;

		private DynamicActivatedFundInFundCheckBoxColumnMoContainer(ManagedObject masterPortfMo, MoSelectionHandler selectionHandler, MoSet moSet, Date date) {
			this.masterPortfMo = masterPortfMo;
			this.selectionHandler = selectionHandler;
			this.moSet = moSet;
			this.date = date;
		}

		public void add(ManagedObject fundInFundStructureMo) {
		}

		@Override
		public void remove(ManagedObject fundInFundStructureMo) {
		}

		public boolean isDisplayed(ManagedObject fundInFundStructureMo) {
			// A structure whose ID is -1000 gets no checkbox, nor does one flagged as a child
			// portfolio; any other row shows one only when FifUtils.isEnabled accepts it.
			if (fundInFundStructureMo.get(FundInFundStructureType.ID).equals(-1000)) {
				return false;
			}
			if (Boolean.TRUE.equals(fundInFundStructureMo.get(FundInFundStructureType.IS_CHILD_PTF))) {
				return false;
			}
			return FifUtils.isEnabled(fundInFundStructureMo, this.moSet);
		}

		/**
		 * A fund can count as activated only if FifUtils enables it, a settings name is selected,
		 * and exactly one attribution instrument matches its INSTR_ID; zero or two matches give
		 * false.
		 */
		public boolean contains(ManagedObject fundInFundStructureMo) {
			if (!FifUtils.isEnabled(fundInFundStructureMo, this.moSet)) {
				return false;
			}
			ManagedObject settingNameMo = this.selectionHandler.getLastSelectedMo(FundInFundSettingsNameType.INSTANCE);
			if (settingNameMo == null) {
				return false;
			}
			ManagedObject fifDynamicSettingMo = DynamicPanel.getDynamicSettingMo(settingNameMo, this.moSet);
			MoList attrInstrMos = this.moSet.getAll(
				ATTRInstrumentType.INSTANCE,
				new MoFieldFilter(ATTRInstrumentType.ID, fundInFundStructureMo.get(FundInFundStructureType.INSTR_ID)));
			if (attrInstrMos.size() != 1) {
				return false;
			}
			XmlFilterParser.ExpertFilter expertFilter =
					XmlFilterParser.getFilter(fifDynamicSettingMo.get(FundInFundDynamicSettingsType.XML_FILTER));
			ManagedObject attrInstrumentMo = attrInstrMos.get(0);
			Stack<Integer> ancestorPtfIds = getAncestorPtfIds(fundInFundStructureMo);
			boolean isMasterPortfolioAggregated = TPortfolioTypeType.isAggregated(this.masterPortfMo);
			ManagedObject portfolioMo = this.moSet.findMo(KeyBuilder.init(PortfolioType.INSTANCE).set(PortfolioType.ID, fundInFundStructureMo.get(FundInFundStructureType.PTF_ID)).getKey());
			// When the holding portfolio is not in the MoSet, the settings check is skipped and
			// activation starts as true, leaving the expert filter as the only test.
			boolean fundIsActivated = true;
			if (portfolioMo != null) {
				fundIsActivated =
						FundInFundDynamicSettingsType.isFundInFundActivatedForHolding(
							fifDynamicSettingMo,
							portfolioMo,
							isMasterPortfolioAggregated,
							new DefaultLookthroughState(ancestorPtfIds),
							TechnicalMessageHandler.NULL);
			}
			// The XML filter from the settings is applied only to funds still activated; with no
			// filter, the settings result stands.
			if (fundIsActivated && expertFilter != null) {
				fundIsActivated =
						expertFilter.accept(FilterContext.init().withAttrInstrMo(attrInstrumentMo, this.date, InstrumentGroup.NULL, -1), this.moSet);
			}
			return fundIsActivated;
		}

		/**
		 * Walks up from the given node through PARENT_ID lookups, collecting the PTF_ID of every
		 * node that has a parent, so the root, whose PARENT_ID is null, is left out. For a chain C
		 * under B under root A the list is [C, B], and copying it into a Stack keeps that order,
		 * so B, the node just below the root, is on top.
		 */
		private Stack<Integer> getAncestorPtfIds(ManagedObject fundInFundStructureMo) {
			List<Integer> ancestorPtfIds = new Stack<>();
			while (fundInFundStructureMo.get(FundInFundStructureType.PARENT_ID) != null) {
				ancestorPtfIds.add(fundInFundStructureMo.get(FundInFundStructureType.PTF_ID));
				Integer parentId = fundInFundStructureMo.get(FundInFundStructureType.PARENT_ID);
				fundInFundStructureMo = this.moSet.findMo(KeyBuilder.createSingle(FundInFundStructureType.INSTANCE, parentId));
			}
			Stack<Integer> ancestorPtfIdsAsStack = new Stack<>();
			ancestorPtfIdsAsStack.addAll(ancestorPtfIds);
			return ancestorPtfIdsAsStack;
		}

		@Override
		public List<ManagedObject> getMos() {
			return null;
		}

		public boolean isEnabled(ManagedObject mo) {
			return false;
		}

	}
}
