/*
 * Opens a dialog where the user chooses which instrument types belong to the generic rule
 * currently selected in the selection handler, with a filter panel above a dual table. The
 * constructor builds that panel once, so the same widgets and filter settings reappear each time
 * the action fires. The inner functor keeps a list of associated instrument type IDs, which splits
 * the types into the left table (not in the list) and the right table (in the list). It turns each
 * add or remove into creating or deleting an association object in the shared MoSet. The filter
 * panel's two combo boxes and text field narrow both tables through one shared filter, and the
 * panel's callbacks reload the ID list and refresh the tables.
 */
package com.brabetor.client.fia.datacontrol;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.instrument.InstrumentFilterPanelBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlInstrTypeRuleAssocType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 
 * Controller for opening dual table for instrument types associations
 */

/*package*/class OpenInstrumentTypesPopupAction extends CustomAbstractAction {

	/**
	 * Built once in the constructor and reused by every dialog opening, so filter choices and
	 * table contents persist between openings.
	 */
	private final JPanel popupPanel;
	private final Component parent;
	private final MoAccess moAccess;
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	private final JMoEditorFactory editorFactory;
	/**
	 * Set by createFilterPanel; while any of these is still null, the matching accept method
	 * rejects every instrument type.
	 */
	private JMoComboBox instrCategoryComboBox;
	private JMoComboBox sysInstrTypeComboBox;
	private JTextField instrNameTextField;
	private InstrumentTypesDualTableFunctor functor;
	private JMoDualTablePanel dualTablePanel;

	OpenInstrumentTypesPopupAction(MoAccess moAccess, MoSet moSet,
			MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler, JMoEditorFactory editorFactory,
			Component parent) {
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.selectionHandler = selectionHandler;
		this.editorFactory = editorFactory;
		this.parent = parent;

		// The trailing "..." marks the action as one that opens a dialog; the same text serves as
		// menu label and tooltip.
		String label = ATRResource.getString("fiaControlGenericRule.selectInstrumentTypes") + "...";
		putValue(NAME, label);
		putValue(SHORT_DESCRIPTION, label);
		// Must run after the fields above are assigned, because building the layout uses
		// editorFactory, descriptionHandler and selectionHandler.
		this.popupPanel = createPopupLayout();
	}

	private JPanel createPopupLayout() {
		// The functor and dual table are created before the filter panel, because the filter
		// panel's refresh and update callbacks call into both.
		functor = new InstrumentTypesDualTableFunctor();
		dualTablePanel = editorFactory.getJMoDualTablePanel(TInstrumentTypeType.INSTANCE, functor);
		// Fixes the dual table at 600 by 200 pixels so the dialog's pack has a set size to lay
		// out.
		JComponentUtils.resizeComponent(dualTablePanel, new Dimension(600, 200));
		dualTablePanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler
				.getName(TInstrumentTypeType.INSTANCE)));
		return new GUIGridPanelBuilder().add(createFilterPanel()).newRow().add(
				dualTablePanel).getFilledPanel();
	}

	private JPanel createFilterPanel() {
		// refresh redraws both tables after a filter change, and update reloads the associated ID
		// list when another rule is given.
		InstrumentFilterPanelBuilder.RefreshFunctorWithUpdateMo refreshFunctor = new InstrumentFilterPanelBuilder.RefreshFunctorWithUpdateMo() {
			
			@Override
			public void refresh() {
				dualTablePanel.refreshTables();
			}
			
			@Override
			public void update(ManagedObject dataControlGenericRuleMo) {
				functor.updateSelectedInstrumentTypeIds(dataControlGenericRuleMo);
				
			}
		};
		InstrumentFilterPanelBuilder builder = InstrumentFilterPanelBuilder.initForInstrumentTypes(
				editorFactory, descriptionHandler, selectionHandler, refreshFunctor);
		
		this.instrCategoryComboBox = builder.getInstrCategoryComboBox();
		this.sysInstrTypeComboBox = builder.getSysInstrTypeComboBox();
		this.instrNameTextField = builder.getInstrNameTextField();
		return builder.getPanel();
	}

	public void actionPerformed() {
		// JOptionPane.createDialog returns a modal dialog, so setVisible below blocks until the
		// user closes it; the associations have already been written to the MoSet by then.
		JOptionPane optionPane = new JOptionPane(popupPanel);
		JDialog dialog = optionPane.createDialog(parent, ATRResource
				.getString("fiaControlGenericRule.instrumentsUniverse"));
		dialog.setResizable(true);
		dialog.pack();
		dialog.setVisible(true);
	}

	/**
	 * Backs the dual table: it decides which types sit on each side, which column is shown, and
	 * what moving a type from side to side writes to the MoSet.
	 */
	private class InstrumentTypesDualTableFunctor implements JMoDualTablePanel.AddRemoveInterceptor {

		/**
		 * Reserved per addMos call, with as many IDs as types being added, then consumed one at a
		 * time by addAssocInMoSet.
		 */
		private NextIdProvider assocIdProvider;
		/**
		 * Local mirror of the INSTR_TYPE_IDs of the selected rule's associations; the source and
		 * destination filters are both built from it.
		 */
		private final List<Integer> selectedInstrumentTypeIds = new ArrayList<Integer>();
		private final MoFilter moFilter;


		private InstrumentTypesDualTableFunctor() {
			// A type must pass all three filter-panel criteria (name text, category, system type)
			// to appear in either table.
			this.moFilter = new MoFilter() {

				public boolean accept(ManagedObject instrumentTypeMo) {
					return acceptInstrNameMo(instrumentTypeMo)
						&& acceptInstrCategoryMo(instrumentTypeMo)
						&& acceptSysInstrTypeMo(instrumentTypeMo);
				}
			};
		}

		public void addMos(ManagedObject[] mos) {
			// Moving three types at once reserves three association IDs up front before any
			// association is created.
			assocIdProvider = NextIdUtils.getNextIdProvider(mos.length,
					getLeadingObjectType(), moAccess);
			for (ManagedObject mo : mos) {
				addMo(mo);
			}
		}

		public void removeMos(ManagedObject[] mos) {
			for (ManagedObject mo : mos) {
				removeMo(mo);
			}
		}

		public ObjectType getLeadingObjectType() {
			return DataControlInstrTypeRuleAssocType.INSTANCE;
		}

		public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
			builder.addColumn(descriptionHandler
					.getName(TInstrumentTypeType.INSTANCE), TypeStringifiers
					.getStringifier(TInstrumentTypeType.INSTANCE),
					TInstrumentTypeType.EXT_NAME);
		}

		/**
		 * True when the type is among the MoSet instrument types whose ID is in the current
		 * selected list.
		 */
		public boolean isAssociated(ManagedObject instrumentTypeMo) {
			return getSelectedInstrumentTypeMos().contains(instrumentTypeMo);
		}

		public void addMo(ManagedObject instrumentTypeMo) {
			// Without a selected rule, nothing is recorded: neither the ID list nor the MoSet
			// changes.
			ManagedObject selectedRuleMo = getSelectedRuleMo();
			if (selectedRuleMo == null)
				return;
			Integer instrTypeId = instrumentTypeMo.get(TInstrumentTypeType.ID);
			selectedInstrumentTypeIds.add(instrTypeId);
			addAssocInMoSet(instrTypeId, selectedRuleMo
					.get(DataControlGenericRuleType.ID));
		}

		private ManagedObject getSelectedRuleMo() {
			return selectionHandler
					.getLastSelectedMo(DataControlGenericRuleType.INSTANCE);
		}

		public void removeMo(ManagedObject instrumentTypeMo) {
			ManagedObject selectedRuleMo = getSelectedRuleMo();
			if (selectedRuleMo == null)
				return;

			Integer instrTypeId = instrumentTypeMo.get(TInstrumentTypeType.ID);
			// instrTypeId is an Integer, so List.remove(Object) removes the first matching value
			// rather than treating it as an index.
			selectedInstrumentTypeIds.remove(instrTypeId);

			// Looks up the association linking this type to the selected rule, matching both
			// fields; only the first match is deleted.
			ManagedObject assocMo = moSet.getAll(
					getLeadingObjectType(),
					new AndFilter(new MoFieldFilter(
							DataControlInstrTypeRuleAssocType.INSTR_TYPE_ID,
							instrTypeId), new MoFieldFilter(
							DataControlInstrTypeRuleAssocType.RULE_ID,
							selectedRuleMo.get(DataControlGenericRuleType.ID))))
					.getFirstOrNull();

			if (assocMo != null)
				moSet.delete(assocMo.getKey());
		}

		private void addAssocInMoSet(Integer instrTypeId, Integer ruleId) {
			// Each new association gets its own reserved ID; the key is created first, and then
			// the type and rule fields are filled in separately.
			Integer assocId = assocIdProvider.nextId();
			Key assocKey = KeyBuilder.createSingle(getLeadingObjectType(),
					assocId);
			ManagedObject assocMo = moSet.create(assocKey);
			moSet.update(assocMo.getKey(),
					DataControlInstrTypeRuleAssocType.INSTR_TYPE_ID,
					instrTypeId);
			moSet.update(assocMo.getKey(),
					DataControlInstrTypeRuleAssocType.RULE_ID, ruleId);
		}

		public MoFilter getSourceAdditionalFilter() {
			// Left table: types whose ID is not in the list and that pass the filter panel. Right
			// table: types whose ID is in the list, under the same filter.
			return new AndFilter(getSourceFilter(selectedInstrumentTypeIds), moFilter);
		}

		public MoFilter getDestinationAdditionalFilter() {
			return new AndFilter(getDestinationFilter(selectedInstrumentTypeIds), moFilter);
		}

		private MoFilter getSourceFilter(List<Integer> selectedInstrumentTypeIds) {
			return new NotInMoFilter(TInstrumentTypeType.ID, selectedInstrumentTypeIds);
		}

		private MoFilter getDestinationFilter(List<Integer> selectedInstrumentTypeIds) {
			return new InMoFilter(TInstrumentTypeType.ID, selectedInstrumentTypeIds);
		}

		private MoList getSelectedInstrumentTypeMos() {
			return moSet.getAll(TInstrumentTypeType.INSTANCE,
					getDestinationFilter(selectedInstrumentTypeIds));
		}
		
		/**
		 * Empty filter text accepts every type; otherwise the match is a case-insensitive
		 * substring, so "swa" matches "Interest SWAP", and a type with an empty name is rejected.
		 */
		private boolean acceptInstrNameMo(ManagedObject instrumentTypeMo) {
			if (instrumentTypeMo == null || instrNameTextField == null)
				return false;

			String expectedText = instrNameTextField.getText();
			if (StringUtils.isEmptyString(expectedText))
				return true;

			String value = instrumentTypeMo.get(TInstrumentTypeType.EXT_NAME);
			if (StringUtils.isEmptyString(value))
				return false;

			return value.toUpperCase().contains(expectedText.toUpperCase());
		}
		
		private boolean acceptInstrCategoryMo(ManagedObject instrMo) {
			if (instrMo == null || instrCategoryComboBox == null)
				return false;

			// No selected category means no restriction; otherwise the type's
			// INSTR_CATEGORY_TYPE_ID must equal the selected category's ID.
			ManagedObject instrCategoryMo = (ManagedObject) instrCategoryComboBox.getSelectedItem();
			if (instrCategoryMo == null)
				return true;

			return IntegerUtils.equals(instrCategoryMo.get(TInstrCategoryTypeType.ID),
					instrMo.get(TInstrumentTypeType.INSTR_CATEGORY_TYPE_ID));
		}
		
		private boolean acceptSysInstrTypeMo(ManagedObject instrMo) {
			if (instrMo == null || sysInstrTypeComboBox == null)
				return false;

			// Same rule as the category check, applied to the system instrument type combo box and
			// SYS_INSTR_TYPE_ID.
			ManagedObject sysInstrTypeMo = (ManagedObject) sysInstrTypeComboBox.getSelectedItem();
			if (sysInstrTypeMo == null)
				return true;

			return IntegerUtils.equals(sysInstrTypeMo.get(TSysInstrTypeType.ID),
					instrMo.get(TInstrumentTypeType.SYS_INSTR_TYPE_ID));
		}
		
		public void updateSelectedInstrumentTypeIds(ManagedObject dataControlGenericRuleMo) {
			// A null rule leaves the previous list untouched, so the tables keep showing the last
			// rule's associations.
			if (dataControlGenericRuleMo == null) {
				return;
			} else {
				// Replaces the list with the INSTR_TYPE_ID of every association in the MoSet whose
				// RULE_ID equals this rule's ID, including ones created in this dialog but not yet
				// saved.
				selectedInstrumentTypeIds.clear();
				selectedInstrumentTypeIds.addAll(moSet.getAll(DataControlInstrTypeRuleAssocType.INSTANCE,
							new MoFieldFilter(DataControlInstrTypeRuleAssocType.RULE_ID, 
								dataControlGenericRuleMo.get(DataControlGenericRuleType.ID)))
							.getValues(DataControlInstrTypeRuleAssocType.INSTR_TYPE_ID));
			}
		}
	}

}
