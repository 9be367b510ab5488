/*
 * Builds and shows a modal dialog that creates a new fund-in-fund settings name, either static
 * (tied to one master portfolio) or dynamic (tied to every portfolio). The constructor loads a
 * small local set of choices, which are the real portfolios and the settings-name types. Each
 * actionPerformed call rebuilds the type combo, the two card panels and the dialog. The inner
 * dialog's accept checks the input and blocks closing until it is valid. On confirm, the dismiss
 * listener writes the new objects into the shared data set, then asks the parent panel to commit,
 * refresh and select the new row.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.datamgt.portfolio.fundinfund.FundInFundSettingsPanel;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.portfolio.FundInFundDynamicSettingsType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;
import com.brabetor.metamodel.typology.internaltypology.TFundInFundSettingsNameTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Each field and getter reads whichever card matches the current type selection, so the getters
 * give correct values only after actionPerformed has built the components.
 */
public class NewFifSettingsNameAction extends CustomAbstractAction {

	/**
	 * The dialog closes on OK only when accept returns true; each failing check shows its own
	 * warning over the parent panel first.
	 */
	public class NewSettingsNameDialog extends ATRDialog {

		NewSettingsNameDialog(Frame frame, String title, boolean modal, int okCancel) {
			super(frame, title, modal, okCancel);
		}

		@Override
		protected boolean accept() {
			// The checks short-circuit, so only the first problem is reported. The portfolio check
			// runs first because the static branch of isNameNotValid reads the selected
			// portfolio's ID and relies on one being selected.
			return !isPortfolioNotValid() && !isCodeNotValid()
				&& !isNameNotValid();
		}

		private boolean isPortfolioNotValid() {
			// Only the static type needs a master portfolio; a dynamic setting is stored against
			// the all-portfolios id instead.
			if (Objects.equals(settingsNameTypeComboBox.getSelectedItem(), TFundInFundSettingsNameTypeType.MO_STATIC)
				&& masterPortfolioCombobox.getSelectedItem() == null) {
				MoGuiUtils.showWarning(ATRResource.getString("fifSettingsName.MustSupplyAPortfolio"),
					parent);
				return true;
			}
			return false;
		}

		private boolean isCodeNotValid() {
			String code = getSettingsCode();
			// Codes must be unique across every settings name in the data set, whatever its type
			// or portfolio. For example, code "ABC" is rejected if any existing settings name
			// already uses "ABC".
			if (code == null || StringUtils.isEmptyString(code)) {
				MoGuiUtils.showWarning(ATRResource.getString("fifSettingsName.MustSupplyACode"),
					parent);
				return true;
			} else if (moSet.hasObjects(FundInFundSettingsNameType.INSTANCE,
				new MoFieldFilter(FundInFundSettingsNameType.EXT_CODE, code))) {
				MoGuiUtils.showWarning(ATRResource.getString("fifSettingsName.CodeAlreadyExists"),
					parent);
				return true;
			}
			return false;
		}

		private boolean isNameNotValid() {
			String name = getSettingsName();
			if (name == null || StringUtils.isEmptyString(name)) {
				MoGuiUtils.showWarning(ATRResource.getString("fifSettingsName.MustSupplyAName"),
					parent);
				return true;
			} else {
				// For static settings, the name only has to be unique within the chosen master
				// portfolio. Two static settings both named "Core" are allowed under portfolios 5
				// and 7, but not twice under 5.
				if (Objects.equals(settingsNameTypeComboBox.getSelectedItem(), TFundInFundSettingsNameTypeType.MO_STATIC)) {
					ManagedObject selectedPortfolioMo = masterPortfolioCombobox.getSelectedItem();
					MoList settingsNameMos = moSet.getAll(FundInFundSettingsNameType.INSTANCE,
						new AndFilter(
							new MoFieldFilter(FundInFundSettingsNameType.MASTER_PORTF_ID,
								selectedPortfolioMo.get(PortfolioType.ID)),
							new MoFieldFilter(FundInFundSettingsNameType.EXT_NAME, name)
						)
					);

					if (!settingsNameMos.isEmpty()) {
						MoGuiUtils.showWarning(
							ATRResource.getMessage("fifSettingsName.NameAlreadyExistsInPortfolio"),
							parent);
						return true;
					}
				} else if (moSet.hasObjects(FundInFundSettingsNameType.INSTANCE,
					new MoFieldFilter(FundInFundSettingsNameType.EXT_NAME, name))) {
					MoGuiUtils.showWarning(ATRResource.getString("fifSettingsName.NameAlreadyExists"),
						parent);
					return true;
				}
			}
			return false;
		}
	}

	private final MoSelectionHandler selectionHandler;
	private final MoAccess moAccess;
	/**
	 * The shared data set is used both for the uniqueness checks and as the target for the newly
	 * created objects.
	 */
	private final MoSet moSet;
	private final boolean isRightReadOnly;
	private final FundInFundSettingsPanel parent;
	private final MoDescriptionHandler descriptionHandler;

	private JMoComboBox settingsNameTypeComboBox;
	private GUITextField settingsNameTextField;
	private GUITextField settingsCodeTextField;
	private GUITextField settingsNameDynamicTextField;
	private GUITextField settingsCodeDynamicTextField;
	private JMoFilterableCombo masterPortfolioCombobox;
	/**
	 * Holds only the options offered by the dialog's combos, separate from the data set that is
	 * edited.
	 */
	private MoSet localMoset;
	private final CardLayout cardLayout = new CardLayout();
	/**
	 * A single card panel is reused across dialogs; actionPerformed empties and refills it each
	 * time.
	 */
	private final JPanel staticOrDynamicPanel = new JPanel(cardLayout);

	private static final String STATIC_PANEL = "STATIC_PANEL";
	private static final String DYNAMIC_PANEL = "DYNAMIC_PANEL";
	/**
	 * Preferred size applied to every code and name text field.
	 */
	private static final Dimension MAX_SIZE = new Dimension(200, 20);

	public NewFifSettingsNameAction(
		MoSelectionHandler selectionHandler,
		MoAccess moAccess, MoSet dataMoSet,
		boolean isRightReadOnly, FundInFundSettingsPanel parent) {
		this.selectionHandler = selectionHandler;
		this.moAccess = moAccess;
		this.moSet = dataMoSet;
		this.isRightReadOnly = isRightReadOnly;
		this.parent = parent;
		descriptionHandler = moAccess.getDescriptionHandler();

		putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
		String name = ATRResource.getString("fifSettingsName.create");
		putValue(NAME, name);
		putValue(LONG_DESCRIPTION, name);
		putValue(SHORT_DESCRIPTION, name);
		// With read-only rights the action is disabled, so the dialog cannot be opened.
		setEnabled(!isRightReadOnly);

		// The combo options are built once here; calling loadData again rebuilds them from the
		// current data set.
		loadData();
	}

	void loadData() {
		// The all-portfolios entry is filtered out so a static setting cannot choose it as its
		// master portfolio. That id is reserved for dynamic settings in
		// getSelectedMasterPortfolioId.
		localMoset = MoSetBuilder.init(moAccess.getLocale())
			.addAll(moSet.getAll(PortfolioType.INSTANCE,
				new NotFilter(new MoFieldFilter(PortfolioType.ID,
					PortfolioType.ALL_PORTFOLIOS_ID))))
			.addAll(TFundInFundSettingsNameTypeType.INSTANCE.getInitialMos())
			.getMoSet();
	}

	@Override
	public void actionPerformed() {
		// The factory works on localMoset, so its combos list only the portfolios and types loaded
		// by loadData.
		JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(localMoset,
			selectionHandler, descriptionHandler, isRightReadOnly);
		settingsNameTypeComboBox = jMoEditorFactory.getSelectionComboBox(
			TFundInFundSettingsNameTypeType.EXT_CODE, MoFilter.ALL, false,
			new SelectionChange.Default(TFundInFundSettingsNameTypeType.INSTANCE, selectionHandler));
		settingsNameTypeComboBox.setName("settingsType");
		// The cards are replaced on every actionPerformed call in the same shared panel. Each call
		// also replaces the field references that the getters read.
		staticOrDynamicPanel.removeAll();
		staticOrDynamicPanel.add(createStaticSettingPanel(jMoEditorFactory), STATIC_PANEL);
		staticOrDynamicPanel.add(createDynamicSettingPanel(), DYNAMIC_PANEL);
		// Show the card matching the selected settings type
		settingsNameTypeComboBox.addActionListener(e -> {
			if (Objects.equals(settingsNameTypeComboBox.getSelectedItem(), TFundInFundSettingsNameTypeType.MO_STATIC)) {
				cardLayout.show(staticOrDynamicPanel, STATIC_PANEL);
			} else {
				cardLayout.show(staticOrDynamicPanel, DYNAMIC_PANEL);
			}
		});

		JPanel panel = GUIGridPanelBuilder.init()
			.add(descriptionHandler.getName(FundInFundSettingsNameType.TYPE_ID), settingsNameTypeComboBox)
			.newRow()
			.add(staticOrDynamicPanel, 2, new Insets(0, 0, 0, 5))
			.getFilledPanel();
		panel.setBorder(new TitledBorder(""));

		// Static is preselected once the listener is in place, so a new dialog opens on the static
		// card.
		settingsNameTypeComboBox.setSelectedItem(TFundInFundSettingsNameTypeType.MO_STATIC);
		createDialog(panel);
	}

	private JPanel createDynamicSettingPanel() {
		settingsCodeDynamicTextField = new GUITextField(FundInFundSettingsNameType.EXT_CODE, moAccess);
		settingsCodeDynamicTextField.setName("extCodeDynamic");

		settingsNameDynamicTextField = new GUITextField(FundInFundSettingsNameType.EXT_NAME, moAccess);
		settingsNameDynamicTextField.setName("extNameDynamic");

		JPanel dynamicPanel = GUIGridPanelBuilder.init()
			.add(descriptionHandler.getName(FundInFundSettingsNameType.EXT_NAME),
				settingsNameDynamicTextField)
			.newRow()
			.add(descriptionHandler.getName(FundInFundSettingsNameType.EXT_CODE),
				settingsCodeDynamicTextField)
			.newRow()
			.getFilledPanel();

		JComponentUtils.resizeComponent(settingsCodeDynamicTextField, MAX_SIZE);
		JComponentUtils.resizeComponent(settingsNameDynamicTextField, MAX_SIZE);

		return dynamicPanel;
	}

	private JPanel createStaticSettingPanel(JMoEditorFactory jMoEditorFactory) {
		masterPortfolioCombobox = PortfolioComboBoxBuilder.init(jMoEditorFactory)
			.withName("settingsMasterPortfolio").get();
		// Preselects a master portfolio. The master portfolio of the last selected settings name
		// takes precedence over the last selected portfolio; if neither exists, the combo starts
		// empty.
		ManagedObject lastSelectedFifSettingsNameMo = selectionHandler
			.getLastSelectedMo(FundInFundSettingsNameType.INSTANCE);
		ManagedObject lastSelectedPortfolioMo = selectionHandler
			.getLastSelectedMo(PortfolioType.INSTANCE);

		if (lastSelectedFifSettingsNameMo != null) {
			Integer masterPorfolioId = lastSelectedFifSettingsNameMo
				.get(FundInFundSettingsNameType.MASTER_PORTF_ID);
			ManagedObject portfolioMo = moSet.findMo(
				KeyBuilder.createSingle(PortfolioType.INSTANCE, masterPorfolioId));
			masterPortfolioCombobox.setSelectedItem(portfolioMo);
		} else if (lastSelectedPortfolioMo != null) {
			masterPortfolioCombobox.setSelectedItem(lastSelectedPortfolioMo);
		}

		settingsCodeTextField = new GUITextField(FundInFundSettingsNameType.EXT_CODE, moAccess);
		settingsCodeTextField.setName("extCodeStatic");

		settingsNameTextField = new GUITextField(FundInFundSettingsNameType.EXT_NAME, moAccess);
		settingsNameTextField.setName("extNameStatic");

		JPanel staticPanel = GUIGridPanelBuilder.init()
			.add(descriptionHandler.getName(FundInFundSettingsNameType.MASTER_PORTF_ID), masterPortfolioCombobox)
			.newRow()
			.add(descriptionHandler.getName(FundInFundSettingsNameType.EXT_NAME), settingsNameTextField)
			.newRow()
			.add(descriptionHandler.getName(FundInFundSettingsNameType.EXT_CODE), settingsCodeTextField)
			.newRow()
			.getFilledPanel();

		JComponentUtils.resizeComponent(settingsCodeTextField, MAX_SIZE);
		JComponentUtils.resizeComponent(settingsNameTextField, MAX_SIZE);
		return staticPanel;
	}

	private void createDialog(JPanel panel) {
		// The owner frame is found by walking up the component tree from the parent panel.
		NewSettingsNameDialog dialog = new NewSettingsNameDialog((Frame) SwingUtilities
			.getAncestorOfClass(Frame.class, parent), ATRResource.getString("fifSettingsName.create"), true, 1);

		dialog.addDialogDismissListener(evt -> {
			// Cancelling writes nothing to the data set.
			if (evt.isCancelled()) {
				return;
			}

			ManagedObject selectedSettingsNameTypeMo = (ManagedObject) settingsNameTypeComboBox
				.getSelectedItem();

			getSelectedMasterPortfolioId();

			// The new id comes from moAccess, and the object is created under that key before its
			// fields are set.
			Integer newFundInFundSettingsNameId = moAccess
				.getNextId(FundInFundSettingsNameType.INSTANCE);
			//Now create a MO in the set
			Key fifSettingsNameKey = KeyBuilder.createSingle(
				FundInFundSettingsNameType.INSTANCE, newFundInFundSettingsNameId);
			moSet.create(fifSettingsNameKey);
			moSet.update(fifSettingsNameKey,
				FundInFundSettingsNameType.EXT_NAME, getSettingsName());
			String settingsCode = getSettingsCode();
			moSet.update(fifSettingsNameKey,
				FundInFundSettingsNameType.EXT_CODE, settingsCode);
			// A static setting stores the chosen portfolio's ID here; a dynamic one stores the
			// all-portfolios id.
			moSet.update(fifSettingsNameKey,
				FundInFundSettingsNameType.MASTER_PORTF_ID, this
					.getSelectedMasterPortfolioId());
			Integer typeId = selectedSettingsNameTypeMo.get(TFundInFundSettingsNameTypeType.ID);
			moSet.update(fifSettingsNameKey, FundInFundSettingsNameType.TYPE_ID, typeId);

			// A dynamic settings name also gets a companion dynamic-settings object. It is linked
			// back through FIF_SETTINGS_NAME_ID, shares the same code, and starts with an empty
			// filter element and the zero-day date search algorithm.
			if (typeId.equals(TFundInFundSettingsNameTypeType.MO_DYNAMIC.getId())) {
				Integer dynamicSettingId = moAccess
					.getNextId(
						FundInFundDynamicSettingsType.INSTANCE);
				Key dynamicSettingKey = KeyBuilder.createSingle(
					FundInFundDynamicSettingsType.INSTANCE, dynamicSettingId);
				moSet.create(dynamicSettingKey);
				moSet.update(dynamicSettingKey,
					FundInFundDynamicSettingsType.XML_FILTER, "<filter> </filter>");
				moSet.update(dynamicSettingKey,
					FundInFundDynamicSettingsType.FIF_SETTINGS_NAME_ID, newFundInFundSettingsNameId);
				moSet.update(dynamicSettingKey,
					FundInFundDynamicSettingsType.CODE, settingsCode);
				moSet.update(dynamicSettingKey,
					FundInFundDynamicSettingsType.FIF_DATE_SEARCH_ALGORITHM,
					TDateSearchAlgorithmType.MO_ZERO_DAY.getId());
			}

			// Commit runs only after every new object has been created and filled, so all of them
			// are saved in one step. The tree is then refreshed before the new settings name is
			// looked up and selected in it.
			parent.commit();
			parent.refreshSettingsNameTreeTable();
			parent.selectSettingsNameInTheTreeTable(moSet.findMo(fifSettingsNameKey));
		});

		dialog.getMainContainer().add(panel);
		// The dialog uses a fixed size and cannot be resized, so the two cards share one layout.
		dialog.setPreferredSize(new Dimension(450, 175));
		dialog.setResizable(false);
		dialog.pack();
		dialog.centerFrame();
		dialog.setVisible(true);
	}

	/**
	 * Any type other than static returns the all-portfolios id. The static branch relies on accept
	 * having already required a selected portfolio.
	 */
	private Integer getSelectedMasterPortfolioId() {
		if (Objects.equals(settingsNameTypeComboBox.getSelectedItem(), TFundInFundSettingsNameTypeType.MO_STATIC)) {
			ManagedObject selectedMasterPortfolioMo = masterPortfolioCombobox.getSelectedItem();
			return selectedMasterPortfolioMo.get(PortfolioType.ID);
		}
		return PortfolioType.ALL_PORTFOLIOS_ID;
	}

	/**
	 * The code is read from the text field on the card matching the selected type; the other
	 * card's field is ignored.
	 */
	private String getSettingsCode() {
		if (Objects.equals(settingsNameTypeComboBox.getSelectedItem(), TFundInFundSettingsNameTypeType.MO_STATIC)) {
			return settingsCodeTextField.getText();
		}
		return settingsCodeDynamicTextField.getText();
	}

	/**
	 * The name is read from the same card as the code, following the same type check.
	 */
	private String getSettingsName() {
		if (Objects.equals(settingsNameTypeComboBox.getSelectedItem(), TFundInFundSettingsNameTypeType.MO_STATIC)) {
			return settingsNameTextField.getText();
		}
		return settingsNameDynamicTextField.getText();
	}

}
