/*
 * Builds the benchmark characteristics tab as two stacked groups: general data (code, names,
 * main-currency combo, creation and closing dates) and options (currency valuation point, internal
 * performance loading, calculation setting). Every editor is bound through one shared selection
 * handler to the benchmark held in the MoSet. The valuation-point combo has its own selection
 * handler, and its filter follows the benchmark's currency. Two listeners keep that combo in step:
 * one reacts when the currency field is edited, the other when the selected benchmark changes.
 * Callers construct the panel, then call initialiseSelection with the benchmark to show.
 */
package com.brabetor.client.datamgt.benchmark.characs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.portfolio.OpenCalculationSettingFrameAction;
import com.brabetor.client.datamgt.currency.CurrencyValuationPointMoFilter;
import com.brabetor.client.framemanager.types.CalculationSettingFrameType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.MainCurrencyMoFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

class BenchmarkCharacteristicsTabPanel extends JPanel {

	private final MoAccess moAccess;
	/**
	 * When true, the options group shows only the valuation-point row; the internal-performance
	 * and calculation-setting editors are still created but never added.
	 */
	private final boolean isGipsAlone;
	private final MoSet moSet;
	private final boolean isRightReadonly;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Shared by every editor of both groups and by the valuation-point filter. initialiseSelection
	 * force-selects the benchmark on it, which fires the benchmark listener in initListeners.
	 */
	private final MoSelectionHandler selectionHandler;
	/**
	 * Null until createOptionsPanel runs. It is enabled only while the internal-performance flag
	 * is true, and that state is set from both initialiseSelection and the checkbox listener.
	 */
	private JComponent loadInternalPerfEndDateEditor;
	/**
	 * Drives only the valuation-point combo model. The benchmark listener forwards each selection
	 * to it and clears it when no benchmark is selected.
	 */
	private MoSelectionHandler currencyValuationPointSelectionHandler;
	private JMoComboBox currencyValuationPointCombo;

	BenchmarkCharacteristicsTabPanel(boolean isGipsAlone,
	        final MoSet moSet,
	        final MoAccess moAccess,
	        boolean isRightReadonly) {

		this.isGipsAlone = isGipsAlone;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.isRightReadonly = isRightReadonly;

		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();

		// Layout must come before listeners, because both listeners dereference
		// currencyValuationPointCombo and currencyValuationPointSelectionHandler, which are only
		// assigned while the layout is built.
		this.createLayout();
		this.initListeners();
	}

	private void initListeners() {
		// Fires for edits to any benchmark field in the MoSet, so the currency check filters out
		// every other field.
		moSet.addUpdateChangeListener(BenchmarkType.INSTANCE, (mo, field, value) -> {
			if (BenchmarkType.CURRENCY_ID.equals(field)) {
				// Refreshing first lets the combo's filter, which is tied to the currency field,
				// list the valuation points of the new currency.
				this.currencyValuationPointCombo.refresh();

				ManagedObject benchCurrencyMo = MoLinkUtils.findTargetMo(mo, BenchmarkType.CURRENCY_ID, moSet);
				this.currencyValuationPointCombo.setEnabled(TCurrencyType.hasValuationPoint(benchCurrencyMo, moSet));

				// Writes the new currency's default valuation point into the benchmark, so the
				// stored value does not keep the point chosen under the previous currency.
				moSet.update(mo.getKey(), (Field) BenchmarkType.CURRENCY_VALUATION_POINT_ID, TCurrencyType.findDefaultCurrencyValuationPointId(
						benchCurrencyMo,
						moSet));
			}
		});

		selectionHandler.addListener(BenchmarkType.INSTANCE, (MoSingleSelectionListener) benchMo -> {

			// With no benchmark there is no currency to look up, so the combo's own selection is
			// cleared and the rest is skipped.
			if (benchMo == null) {
				currencyValuationPointSelectionHandler.clearSelection(BenchmarkType.INSTANCE);
				return;
			}

			currencyValuationPointCombo.refresh();
			ManagedObject benchCurrencyMo = MoLinkUtils.findTargetMo(benchMo, BenchmarkType.CURRENCY_ID, moSet);
			currencyValuationPointCombo.setEnabled(TCurrencyType.hasValuationPoint(benchCurrencyMo, moSet));

			// Forwarding the benchmark lets the combo show the valuation point stored on it, using
			// a list that was just refreshed for its currency.
			currencyValuationPointSelectionHandler.select(benchMo);
		});
	}

	/**
	 * benchMo must not be null, since its flag is read directly after the forced selection.
	 */
	void initialiseSelection(ManagedObject benchMo) {
		selectionHandler.forceSelect(benchMo);
		// Boolean.TRUE.equals treats a null or missing flag as false, which disables the end-date
		// editor.
		loadInternalPerfEndDateEditor.setEnabled(Boolean.TRUE.equals(benchMo.get((Field) BenchmarkType.LOAD_INTERNAL_PERF)));
	}

	private void createLayout() {
		setLayout(new BorderLayout());
		add(GUIGridPanelBuilder.init()
				.add(createGlobalDataPanel())
				.newRow()
				.add(createOptionsPanel())
				.getFilledPanel(), BorderLayout.CENTER);
	}

	private JPanel createGlobalDataPanel() {

		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadonly);
		editorFactory.setMoAccess(this.moAccess);

		JComponent nameTextBox = editorFactory.getEditor((Field) BenchmarkType.BENCH_NAME);
		JComponent codeTextBox = editorFactory.getEditor((Field) BenchmarkType.BENCH_CODE);
		JComponent reportingNameTextBox = editorFactory.getEditor(BenchmarkType.REPORTING_NAME, true, isRightReadonly);
		JComponent shortNameTextBox = editorFactory.getEditor((Field) BenchmarkType.SHORT_NAME);
		JComponent longNameTextBox = editorFactory.getEditor(BenchmarkType.LONG_NAME, true, isRightReadonly);

		MoLinkComboModel currencyComboModel = MoLinkComboModelBuilder
				.init(BenchmarkType.CURRENCY_ID, moSet, descriptionHandler, selectionHandler)
				.withMoFilter(MainCurrencyMoFilter.onlyMainCurrencies(moSet))
				.withStringifier(new CurrencyIsoCodeStringifier(), false, false)
				.getMoLinkComboModel();
		JMoComboBox currencyMoComboBox = editorFactory.getJMoComboBox((Field) BenchmarkType.CURRENCY_ID, currencyComboModel);

		JPanel globalDataPanel = GUIGridPanelBuilder.init()
				.add(editorFactory.getLabel((Field) BenchmarkType.BENCH_CODE))
				.add(codeTextBox)
				.add(editorFactory.getLabel((Field) BenchmarkType.BENCH_NAME))
				.add(nameTextBox)
				.newRow()
				.add(ATRResource.getString("Currency"), currencyMoComboBox)
				.add(editorFactory.getLabel((Field) BenchmarkType.REPORTING_NAME))
				.add(reportingNameTextBox)
				.newRow()
				.add(ATRResource.getString("creationDate"), editorFactory.getEditor((Field) BenchmarkType.BENCH_CREATION_DATE))
				.add(editorFactory.getLabel((Field) BenchmarkType.SHORT_NAME))
				.add(shortNameTextBox)
				.newRow()
				.add(ATRResource.getString("Benchmark.Rubric.ClosingDate"), editorFactory.getEditor((Field) BenchmarkType.CLOSING_DATE))
				.add(editorFactory.getLabel((Field) BenchmarkType.LONG_NAME))
				.add(longNameTextBox)
				.getFilledPanel();

		// The four name fields share a 350x20 preferred size, and the code box gets half that
		// width (175).
		final Dimension dimension = new Dimension(350, 20);
		nameTextBox.setPreferredSize(dimension);
		reportingNameTextBox.setPreferredSize(dimension);
		shortNameTextBox.setPreferredSize(dimension);
		longNameTextBox.setPreferredSize(dimension);
		codeTextBox.setPreferredSize(new Dimension(175, 20));

		globalDataPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("general.label")));
		return globalDataPanel;
	}

	private JPanel createOptionsPanel() {

		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadonly);

		// Stored in a field because both listeners in initListeners refresh and enable this combo.
		currencyValuationPointCombo = createCurrencyValuationPointCombo(editorFactory);
		loadInternalPerfEndDateEditor = editorFactory.getEditor((Field) BenchmarkType.LOAD_INTERNAL_PERF_END_DATE);
		JMoCheckBox loadInternalPerfCheckBox = editorFactory.getJMoCheckBox(BenchmarkType.LOAD_INTERNAL_PERF,
		        ATRResource.getString("Benchmark.Rubric.historicWithoutDots"));
		// Only reacts to user clicks; the initial enabled state comes from initialiseSelection.
		loadInternalPerfCheckBox.addActionListener(e -> loadInternalPerfEndDateEditor.setEnabled(loadInternalPerfCheckBox.isSelected()));

		JMoComboBox calcSettingCombo = (JMoComboBox) editorFactory.getEditor((Field) BenchmarkType.CALC_SETTING_ID);
		// The returned label is shown whenever the calculation-setting combo has no selected item.
		AlertLabel defaultSettingAlertLabel = getAlertLabel(calcSettingCombo);

		GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
				.add(editorFactory.getLabel((Field) BenchmarkType.CURRENCY_VALUATION_POINT_ID))
				.add(currencyValuationPointCombo, 2);

		if (! isGipsAlone) {
			guiGridPanelBuilder.newRow()
					.add(loadInternalPerfCheckBox)
					.add(loadInternalPerfEndDateEditor, 2)
					.newRow()
					.add(editorFactory.getLabel((Field) BenchmarkType.CALC_SETTING_ID))
					.add(calcSettingCombo)
					.add(createOpenCalcSettingPanel())
					.newRow()
					.insertBlank()
					.addLabelWithoutOffset(defaultSettingAlertLabel, 2);
		}

		return guiGridPanelBuilder.getFilledPanel(ATRResource.getString("options"));
	}

	/**
	 * Gives the combo its own selection handler. The filter receives the shared handler, the MoSet
	 * and the currency field, which is why a refresh after a currency change alters the listed
	 * points.
	 */
	private JMoComboBox createCurrencyValuationPointCombo(JMoEditorFactory editorFactory) {
		// Replaces the field on every call, and the listeners use whichever handler was created
		// last.
		currencyValuationPointSelectionHandler = new MoSelectionHandler();
		CurrencyValuationPointMoFilter currencyValuationPointFilter = new CurrencyValuationPointMoFilter(selectionHandler, moSet,
		        BenchmarkType.CURRENCY_ID);

		MoLinkComboModel currencyComboModel = MoLinkComboModelBuilder
				.init(BenchmarkType.CURRENCY_VALUATION_POINT_ID, moSet, descriptionHandler, currencyValuationPointSelectionHandler)
				.withMoFilter(currencyValuationPointFilter)
				.getMoLinkComboModel();

		return editorFactory
				.getJMoComboBox((Field) BenchmarkType.CURRENCY_VALUATION_POINT_ID, currencyComboModel, moSet, currencyValuationPointSelectionHandler);
	}

	private JPanel createOpenCalcSettingPanel() {
		JPanel createOpenCalcSettingPanel = new JPanel(new BorderLayout());
		// Fetches the calculation-setting open action from the repository. The assert only guards
		// against null when assertions are enabled.
		OpenCalculationSettingFrameAction openCalculationSettingFrameAction = (OpenCalculationSettingFrameAction) OpenFrameActionCreatorRepository
				.getOpenFrameAction(CalcSettingType.INSTANCE, selectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);
		assert openCalculationSettingFrameAction != null;
		// The frame opened by the button starts on its total-return tab.
		openCalculationSettingFrameAction.setSelectedTab(CalculationSettingFrameType.Tab.TOTAL_RETURN);

		JButton openCalculationSettingBtn = new JButton(openCalculationSettingFrameAction);
		openCalculationSettingBtn.setName("openCalculationSetting");
		createOpenCalcSettingPanel.add(openCalculationSettingBtn, BorderLayout.WEST);
		openCalculationSettingBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		return createOpenCalcSettingPanel;
	}

	private AlertLabel getAlertLabel(JMoComboBox comboBox) {
		AlertLabel defaultSettingAlertLabel = new AlertLabel();
		defaultSettingAlertLabel.info(ATRResource.getString("default.config.alertLabel"));
		// Stays hidden until the combo fires its first action event, even if it starts with
		// nothing selected.
		defaultSettingAlertLabel.setVisible(false);

		// Visibility is recomputed on each action event: a null selection shows the
		// default-configuration notice.
		comboBox.addActionListener(e -> {
			Object selectedItem = comboBox.getSelectedItem();
			defaultSettingAlertLabel.setVisible(selectedItem == null);
		});
		return defaultSettingAlertLabel;
	}
}
