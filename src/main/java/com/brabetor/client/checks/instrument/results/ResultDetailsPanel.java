/*
 * Shows a check rule's results for instruments on a chosen check date, lets the user edit those
 * instruments and commits the edits. A filter row (rule, check date, table model) sits above a
 * vertical split: the results table on top and a details grid for one result below. The panel
 * works on its own MoSet, which is filled from the panel context's set on each rule or date
 * change, and it mirrors rule and instrument selections into the context's selection handler.
 * Edits made in the local set are recorded as modified instrument IDs, which the row renderer
 * colours. commit() writes the local changes back through a change-set visitor, and
 * refreshResults() calls it before reloading.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.ExtendedRiskNumbersShortcut;
import com.brabetor.client.actions.instrument.InstrDataProvider;
import com.brabetor.client.actions.instrument.InstrumentShortcut;
import com.brabetor.client.actions.instrument.OpenPricesAction;
import com.brabetor.client.actions.instrument.UserDefinedIndicatorsShortcut;
import com.brabetor.client.checks.instrument.edition.InstrumentMassEditAction;
import com.brabetor.client.checks.instrument.settings.actions.InstrumentCheckRuleOpenAction;
import com.brabetor.client.tablemodels.TableModelBuilder;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.DateInMoPeriodFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.core.util.period.Period;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.JMoFieldComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.MoTable;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.DefaultJMoTableCellRenderer;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateXmlType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckRuleResultType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckTemplateResultType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TYesNoType;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings({ "WeakerAccess", "rawtypes", "unused" })
public class ResultDetailsPanel extends JPanel {
	// Audit columns (modifying and creating user, integration date, creation and modification
	// dates). They are passed to the editable table builder so they stay read-only in the
	// static-category table.
	public static final List<Field> NON_EDITABLE_COLUMNS =
		Arrays.asList(
			ATTRInstrumentTableType.MODIF_USER_ID
			, ATTRInstrumentTableType.CREATION_USER_ID
			, ATTRInstrumentTableType.ATIR_INTEG_DATE
			, ATTRInstrumentTableType.CREATION_DATE
			, ATTRInstrumentTableType.MODIF_DATE
		);
	private final InstrumentCheckResultPanel parent;
	// Created once in the constructor and handed to every rebuilt table. Its newModelSelected
	// rebuilds the results table whenever a different table model is picked.
	private final TableModelChangesListener modelChangesListener;
	private final MoPanelContext moPanelContext;
	// Selection handler private to this panel. Rule, check-date, table-model and instrument
	// selections go through it, and only some of them are forwarded to the context's handler.
	private final MoSelectionHandler localSelectionHandler;
	// Working copy of the data. The constructor seeds it with reference types, and refreshResults
	// replaces the instrument and date-dependent types in it. All table edits land here until
	// commit() pushes them out.
	private final MoSet localMoSet;

	// Shared with the caller. The change listeners in initListeners add instrument IDs to it, and
	// the row renderer reads it to paint modified rows.
	private final Set<Integer> modifiedInstrumentIds;
	// ID of the table model the results table was last built with. newModelSelected compares
	// against it and updates it, so choosing the model already in use does not rebuild the table.
	private Integer currentModelId;
	// Starts as STATIC. updateTableModelSelection switches it from the selected rule's category
	// type. The component factory reads it through a supplier, and table building uses it to pick
	// the table object type and the editable or dynamic layout.
	private InstrumentCheckResultFrame.Category category;
	private JMoTablePanel resultDetailsTablePanel;
	private JPanel ruleTablePanel;
	private JPanel singleResultDetailsPanel;
	private JMoFilterableCombo rulesComboBox;
	private JMoComboBox tableModelComboBox;
	private UserDefinedIndicatorsShortcut openUserDefinedIndicatorsAction;

	private OpenPricesAction openQuotesAction;
	private ExtendedRiskNumbersShortcut openKeyRatesAction;
	// Being static, it is reachable from the static nested renderer and data provider, which read
	// the selected check date from it.
	private static JMoFieldComboBox dateComboBox = null;
	private Date dateToApply; // backup of the var filled from the combo box
	private JLabel dateComboBoxLabel;
	// Forwards instrument selections from the local handler to the context's handler. It is kept
	// in a field because newModelSelected removes all instrument listeners and must register it
	// again.
	private MoSelectionListener instrumentSelectionMirror;

	private final ResultDetailComponantFactory resultDetailComponantFactory;

	// Order matters here. The category is set before getModelChangesListener, which reads it to
	// find the default model ID. The filter panel creates the combos and the split pane creates
	// ruleTablePanel before initialiseTable uses them. initListeners runs last because it attaches
	// to dateComboBox, which only exists after createFilterPanel.
	ResultDetailsPanel(final MoPanelContext moPanelContext,
					   final InstrumentCheckResultPanel parent,
					   final Set<Integer> savedInstrumentIds,
					   final Set<Integer> modifiedInstrumentIds,
					   final Map<Integer, Period> acknowledgedAtCheckDateInstrumentIds) {
		super(new BorderLayout());
		this.moPanelContext = moPanelContext;
		this.parent = parent;
		this.category = InstrumentCheckResultFrame.Category.STATIC;

		this.modifiedInstrumentIds = modifiedInstrumentIds;

		this.modelChangesListener = getModelChangesListener(savedInstrumentIds, acknowledgedAtCheckDateInstrumentIds);
		this.localSelectionHandler = new MoSelectionHandler();
		final Supplier<Integer> templateIdSupplier = parent::getTemplateId;
		final Supplier<InstrumentCheckResultFrame.Category> tableModelObjectTypeSupplier = () -> category;
		this.resultDetailComponantFactory = new ResultDetailComponantFactory(templateIdSupplier, tableModelObjectTypeSupplier, moPanelContext, localSelectionHandler);
		final MoSet moSet = moPanelContext.getMoSet();
		// The local set starts with the reference data only: third parties, benchmarks, data
		// providers, typogen types and their language rows, yes/no values and all cached
		// typologies. Instruments and their dated data are added later by refreshResults.
		this.localMoSet = MoSetBuilder.init(moPanelContext.getMoAccess().getLocale())
			.addAll(moSet.getAll(ThirdPartyType.INSTANCE))
			.addAll(moSet.getAll(BenchmarkType.INSTANCE))
			.addAll(moSet.getAll(TDataProviderType.INSTANCE))
			.addAll(moSet.getAll(TTypogenTypeType.INSTANCE))
			.addAll(moSet.getAll(TTypogenTypeLgType.INSTANCE))
			.addAll(moSet.getAll(TYesNoType.INSTANCE))
			.addAll(moPanelContext.getMoAccess().getAllTypologiesFromCache(BrabetorTypesRepository.get()))
			.getMoSet();

		add(createFilterPanel(), BorderLayout.NORTH);
		add(createJSplitPane(), BorderLayout.CENTER);
		initialiseTable(modelChangesListener, savedInstrumentIds, acknowledgedAtCheckDateInstrumentIds);

		initListeners();
	}

	boolean isModified() {
		return localMoSet.containsChanges();
	}

	// The table model combo is enabled only when the caller enables the combos and a rule is also
	// selected. Disabling the rules combo always disables the table model combo as well.
	void setEnableComboBox(boolean enableComboBox) {
		rulesComboBox.setEnabled(enableComboBox);
		tableModelComboBox.setEnabled(enableComboBox && rulesComboBox.getSelectedItem() != null);
	}

	/**
	 * Data was saved and must reload results
	 */
	@SuppressWarnings("unchecked")
	void refresh(final boolean refreshDates) {
		resultDetailsTablePanel.getTable().refresh();
		rulesComboBox.refresh();
		if (refreshDates) {
			// The combo is rebuilt from the distinct check dates of the overview objects, sorted
			// in ascending order. In at-date selection mode a single available date is selected
			// automatically, and the date label and combo are hidden and disabled.
			final Object[] dates = moPanelContext.getMoSet().getAll(GraphicalResultOverviewType.INSTANCE).
				getUniqueValues(GraphicalResultOverviewType.CHECK_DATE).toArray();
			Arrays.sort(dates);
			dateComboBox.resetValues(dates);
			if (parent.atDateSelection && dates.length == 1) {
				dateComboBox.setSelectedIndex(0);
			}
			dateComboBoxLabel.setVisible(!parent.atDateSelection);
			dateComboBox.setVisible(!parent.atDateSelection);
			dateComboBox.setEnabled(!parent.atDateSelection);
		}
		tableModelComboBox.refresh();
	}

	// The visitor applies the local changes using dateToApply as the date, then resynchronises the
	// local set. Listeners are paused meanwhile, so the changes made during synchronisation are
	// not recorded as new user modifications.
	void commit() {
		localMoSet.pauseListeners();
		final DynamicChangeSetVisitor changeSetVisitor = new DynamicChangeSetVisitor(dateToApply, localMoSet, moPanelContext);
		localMoSet.safeVisitChanges(changeSetVisitor);
		changeSetVisitor.synchronizeLocalMoSet();
		localMoSet.resumeListeners();
	}

	// Finds the template result whose check date equals dateToApply. It then returns the rule
	// result that matches the selected rule, the given instrument and that template result. It
	// returns null when either the instrument or the selected rule is missing, or when no result
	// matches.
	private ManagedObject getCheckRuleResultMo(final ManagedObject instrumentMo) {
		final ManagedObject ruleMo = localSelectionHandler.getLastSelectedMo(InstrumentCheckRuleXmlType.INSTANCE);
		if (instrumentMo != null && ruleMo != null) {
			final Integer ruleId = ruleMo.get(InstrumentCheckRuleXmlType.ID);
			final Integer instrumentId = instrumentMo.get(ATTRInstrumentType.ID);
			final ManagedObject resultTemplateMo = moPanelContext.getMoSet().find(InstrumentCheckTemplateResultType.INSTANCE, InstrumentCheckTemplateResultType.CHECK_DATE, dateToApply)
				.getFirstOrNull();
			return moPanelContext.getMoSet().getAll(InstrumentCheckRuleResultType.INSTANCE, new AndFilter(
				new MoFieldFilter(InstrumentCheckRuleResultType.RULE_ID, ruleId),
				new MoFieldFilter(InstrumentCheckRuleResultType.INSTRUMENT_ID, instrumentId),
				new MoFieldFilter(InstrumentCheckRuleResultType.TEMPLATE_RESULT_ID, resultTemplateMo.get(InstrumentCheckTemplateResultType.ID))
			)).getFirstOrNull();
		}
		return null;
	}

	private JSplitPane createJSplitPane() {
		ruleTablePanel = new JPanel(new BorderLayout());
		singleResultDetailsPanel = new JPanel(new BorderLayout());
		// The rules table goes on top and the single-result details below, with the divider 350
		// pixels from the top.
		return GUISplitPanelBuilder.initVertical().setDividerLocation(350).setTop(ruleTablePanel).setBottom(singleResultDetailsPanel).getSplitPane();
	}

	private void initListeners() {
		// These listeners record the owning instrument ID whenever an instrument is updated, or a
		// typogen or external-code row is created or updated, in the local set. The renderer uses
		// this to mark the row as modified.
		localMoSet.addUpdateChangeListener(ATTRInstrumentType.INSTANCE, (mo, field, newValue) -> modifiedInstrumentIds.add(mo.get(ATTRInstrumentType.ID)));
		localMoSet.addCreationChangeListener(AttrInstrumentTypogenType.INSTANCE, mo -> modifiedInstrumentIds.add(mo.get(AttrInstrumentTypogenType.ATINS_ID)));
		localMoSet.addUpdateChangeListener(AttrInstrumentTypogenType.INSTANCE, (mo, field, newValue) -> modifiedInstrumentIds.add(mo.get(AttrInstrumentTypogenType.ATINS_ID)));
		localMoSet.addCreationChangeListener(InstrExternalCodeType.INSTANCE, mo -> modifiedInstrumentIds.add(mo.get(InstrExternalCodeType.INSTR_ID)));
		localMoSet.addUpdateChangeListener(InstrExternalCodeType.INSTANCE, (mo, field, newValue) -> modifiedInstrumentIds.add(mo.get(InstrExternalCodeType.INSTR_ID)));
		// Selecting a rule reloads the instruments and dated data for that rule at the current
		// check date.
		localSelectionHandler.addListener(InstrumentCheckRuleXmlType.INSTANCE, (MoSingleSelectionListener) this::refreshResults);
		localSelectionHandler.addListener(TableModelInstanceType.INSTANCE, (MoSingleSelectionListener) tableModelMo -> {
			final Integer modelId; // MO does not know how to handle null. So to keep it consistent we pass by the default table model.
			if (tableModelMo != null) {
				modelId = tableModelMo.get(TableModelInstanceType.ID);
			} else {
				modelId = TechWrapper.getInstance().getDefaultTableModelInstance(category.getTableModelObjectType());
			}
			// The table is rebuilt only when the resolved ID differs from the model in use. When
			// no model is selected, the category's default model is used, so a model ID is always
			// compared.
			if (!modelId.equals(currentModelId)) {
				modelChangesListener.newModelSelected(category.getTableModelObjectType(), modelId);
			}
		});
		// Selecting an overview entry reloads results for the rule already selected. dateToApply
		// is updated only after the reload, so any pending edits committed inside refreshResults
		// still use the previous date.
		localSelectionHandler.addListener(GraphicalResultOverviewType.INSTANCE, (MoSingleSelectionListener) mo -> {
			final ManagedObject ruleMo = localSelectionHandler.getLastSelectedMo(InstrumentCheckRuleXmlType.INSTANCE);
			refreshResults(ruleMo);
			dateToApply = (Date) dateComboBox.getSelectedItem();
		});
		instrumentSelectionMirror = new MoSelectionListener() {
			@Override
			public void moSelected(final ManagedObject mo) {
				// A null or empty local selection clears the instrument selection in the context's
				// handler instead of selecting nothing.
				if (mo == null) {
					moPanelContext.getSelectionHandler().clearSelection(ATTRInstrumentType.INSTANCE);
				} else {
					moPanelContext.getSelectionHandler().select(mo);
				}
			}

			@Override
			public void mosSelected(final ManagedObject[] mos) {
				if (mos == null || mos.length == 0) {
					moPanelContext.getSelectionHandler().clearSelection(ATTRInstrumentType.INSTANCE);
				} else {
					moPanelContext.getSelectionHandler().select(mos);
				}
			}
		};
		localSelectionHandler.addListener(ATTRInstrumentType.INSTANCE, instrumentSelectionMirror);
		// A deselected item clears the instrument selection. A selected item reloads the results
		// for the new date. As in the overview listener, dateToApply follows only after the
		// reload, so edits pending from the old date are committed with that date.
		dateComboBox.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.DESELECTED) {
				localSelectionHandler.clearSelection(ATTRInstrumentType.INSTANCE);
			}
			if (e.getStateChange() == ItemEvent.SELECTED) {
				final ManagedObject ruleMo = localSelectionHandler.getLastSelectedMo(InstrumentCheckRuleXmlType.INSTANCE);
				refreshResults(ruleMo);
				dateToApply = (Date) dateComboBox.getSelectedItem();
			}
		});
	}

	// Pending local edits are committed first, because the resets below replace the local objects
	// and would otherwise discard them. The instrument IDs come from rule results that belong to
	// any template result at the selected date, restricted to the given rule. A null rule keeps
	// the results of every rule.
	private void refreshResults(ManagedObject ruleMo) {
		if (localMoSet.containsChanges()) {
			commit();
		}
		updateTableModelSelection(ruleMo);
		final Date date = (Date) dateComboBox.getSelectedItem();
		final MoSet moSet = moPanelContext.getMoSet();
		final Set<Integer> templateResultIds = moSet.getAll(InstrumentCheckTemplateResultType.INSTANCE, new MoFieldFilter(InstrumentCheckTemplateResultType.CHECK_DATE, date))
			.getUniqueValues(InstrumentCheckTemplateResultType.ID);
		final MoFilter filterRule = ruleMo == null ? MoFilter.ALL : new MoFieldFilter(InstrumentCheckRuleResultType.RULE_ID, ruleMo.get(InstrumentCheckRuleXmlType.ID));
		final Set<Integer> instrumentIds = moSet.getAll(InstrumentCheckRuleResultType.INSTANCE, new AndFilter(
			new InMoFilter(InstrumentCheckRuleResultType.TEMPLATE_RESULT_ID, templateResultIds)
			, filterRule)
		).getUniqueValues(InstrumentCheckRuleResultType.INSTRUMENT_ID);
		final MoList attrInstrumentMos = moSet.getAll(ATTRInstrumentType.INSTANCE, new InMoFilter(ATTRInstrumentType.ID, instrumentIds));

		// Listeners are paused around the reload so the resets do not reach the change listeners
		// that record modified instruments. Free indicators, key rates and quotes are kept only
		// when their date equals the check date. Typogen and external-code rows are kept when
		// their begin/end period contains it, and instrument references are copied whole.
		localMoSet.pauseListeners();
		localMoSet.reset(ATTRInstrumentType.INSTANCE, attrInstrumentMos);
		localMoSet.reset(ATTRInstrRefType.INSTANCE, moSet.getAll(ATTRInstrRefType.INSTANCE));
		localMoSet.reset(InstrFreeIndicatorsType.INSTANCE, moSet.getAll(InstrFreeIndicatorsType.INSTANCE, new MoFieldFilter(InstrFreeIndicatorsType.BEGIN_DATE, date)));
		localMoSet.reset(KeyRatesType.INSTANCE, moSet.getAll(KeyRatesType.INSTANCE, new MoFieldFilter(KeyRatesType.KEY_RATES_DATE, date)));
		localMoSet.reset(QuoteType.INSTANCE, moSet.getAll(QuoteType.INSTANCE, new MoFieldFilter(QuoteType.PRICE_DATE, date)));
		localMoSet.reset(AttrInstrumentTypogenType.INSTANCE,
			moSet.getAll(AttrInstrumentTypogenType.INSTANCE, new DateInMoPeriodFilter(AttrInstrumentTypogenType.BEGIN_DATE, AttrInstrumentTypogenType.END_DATE, date))
		);
		localMoSet.reset(InstrExternalCodeType.INSTANCE,
			moSet.getAll(InstrExternalCodeType.INSTANCE, new DateInMoPeriodFilter(InstrExternalCodeType.BEGIN_DATE, InstrExternalCodeType.END_DATE, date))
		);
		localMoSet.resumeListeners();

		// After the table is refreshed, the rule selection is mirrored to the context's handler,
		// and cleared there when there is no rule.
		resultDetailsTablePanel.getTable().refresh();
		if (ruleMo == null) {
			moPanelContext.getSelectionHandler().clearSelection(InstrumentCheckRuleXmlType.INSTANCE);
		} else {
			moPanelContext.getSelectionHandler().select(ruleMo);
		}
	}

	// A category type of 0 gives STATIC; any other value gives DYNAMIC. The table model is taken
	// from the rule's own link first, then from the selected template's model field for that
	// category. If neither exists, the combo keeps no new selection. A null rule, or one with the
	// NULL key, clears and disables the combo.
	private void updateTableModelSelection(ManagedObject ruleMo) {
		if (ruleMo != null && !Key.NULL.equals(ruleMo.getKey())) {
			if (IntegerUtils.equals(0, ruleMo.get(InstrumentCheckRuleXmlType.CATEGORY_TYPE_ID))) {
				category = InstrumentCheckResultFrame.Category.STATIC;
			} else {
				category = InstrumentCheckResultFrame.Category.DYNAMIC;
			}
			tableModelComboBox.refresh();
			tableModelComboBox.setEnabled(true);

			ManagedObject tableModelMo = MoLinkUtils.findTargetMo(ruleMo, InstrumentCheckRuleXmlType.TABLE_MODEL_ID, moPanelContext.getMoSet());
			if (tableModelMo != null) {
				refreshTableModel(tableModelMo);
			} else {
				ManagedObject templateMo = moPanelContext.getSelectionHandler().getLastSelectedMo(InstrumentCheckTemplateXmlType.INSTANCE);
				if (templateMo != null) {
					tableModelMo = MoLinkUtils.findTargetMo(templateMo, category.getTemplateTableModelField(), moPanelContext.getMoSet());
					if (tableModelMo != null) {
						refreshTableModel(tableModelMo);
					}
				}
			}
		} else {
			tableModelComboBox.clearSelection();
			tableModelComboBox.refresh();
			tableModelComboBox.setEnabled(false);
		}
	}

	// forceSelect notifies the table-model listener in initListeners, which rebuilds the table
	// when the ID differs from currentModelId. The combo is then set to show the same model.
	private void refreshTableModel(final ManagedObject tableModelMo) {
		localSelectionHandler.forceSelect(tableModelMo);
		//noinspection unchecked
		tableModelComboBox.setSelectedItem(tableModelMo);
	}

	private JPanel createFilterPanel() {
		final MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
		dateComboBoxLabel = new JLabel(ATRResource.getString("date.to.apply"));
		dateComboBoxLabel.setVisible(false);
		rulesComboBox = resultDetailComponantFactory.createRulesComboBox();
		tableModelComboBox = resultDetailComponantFactory.createTableModelComboBox();
		dateComboBox = resultDetailComponantFactory.createDateComboBox();
		// The button's action opens the rule selected in the local handler. Its text is cleared,
		// so the button carries no label.
		final JButton ruleShortCutButton = new JButton(InstrumentCheckRuleOpenAction.create(localSelectionHandler, moPanelContext.getMoAccess()));
		ruleShortCutButton.setText("");
		ruleShortCutButton.setName("viewAckRuleBtn");
		return GUIGridPanelBuilder.init()
			.add(ATRResource.getString("checks.data.rule"), rulesComboBox)
			.add(ruleShortCutButton)
			.add(dateComboBoxLabel)
			.add(dateComboBox)
			.add(descriptionHandler.getName(InstrumentCheckRuleXmlType.TABLE_MODEL_ID), tableModelComboBox)
			.getFilledPanel();
	}

	// The table is built on the local set, with the current category and model. The mass-edit
	// action gets a panel context cloned around the local set, so its edits also stay local until
	// commit.
	private JMoTablePanel createResultsTablePanel(final TableModelChangesListener tableModelChangesListener
		, final Set<Integer> savedInstrumentIds, final Map<Integer, Period> acknowledgedAtCheckDateInstrumentIds) {
		final CustomAbstractAction createEditAckAction = new CreateEditAckAction(parent, moPanelContext, localSelectionHandler);
		final InstrumentShortcut instrumentShortcut = resultDetailComponantFactory.createInstrumentShortcut();
		final MoPanelContext localPanelContext = moPanelContext.cloneBuilder().withMoSet(localMoSet).getPanelContext();
		final BooleanSupplier ruleMoIsDynamic = () -> {
			final ManagedObject ruleMo = localSelectionHandler.getLastSelectedMo(InstrumentCheckRuleXmlType.INSTANCE);
			// Despite its name this is true for static rules (category type 0, not 1): the mass
			// edit dialog reads the static instrument table model (ATTRInstrumentTableType).
			return ruleMo != null && 1 != ruleMo.get(InstrumentCheckRuleXmlType.CATEGORY_TYPE_ID);
		};
		final InstrumentMassEditAction massEditionAction = new InstrumentMassEditAction(localSelectionHandler, localPanelContext, parent, tableModelChangesListener.getCurrentModelId(), ruleMoIsDynamic);
		InstrDataProvider propertiesProvider = new InstrumentDynamicDataProvider(localSelectionHandler);
		final JToolBar toolBar = resultDetailComponantFactory.createJMoTableToolBar(createEditAckAction, instrumentShortcut, massEditionAction);
		// completeToolBarIfDynamic must run before the builder, because the dynamic branch below
		// adds the key-rate, quote and indicator actions it creates as menu items 3 to 5. In the
		// static category those fields are left as they were.
		completeToolBarIfDynamic(propertiesProvider, toolBar);
		final TableModelBuilder builder = TableModelBuilderFactory.initTable(category.getTableModelObjectType()
			, TechWrapper.getInstance()
			, currentModelId
			, tableModelChangesListener
			, localSelectionHandler
			, localMoSet
			, moPanelContext.getMoAccess()
			, moPanelContext.isReadOnly()
		).useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
			.addMenuItem(0, massEditionAction)
			.addMenuItem(1, createEditAckAction)
			.addSeparatorMenuItem(2)
			.addMenuItem(2, instrumentShortcut)
			.withAllColumnFilterable()
			.withNumberRows("nbInstruments")
			.withTableCellRenderer(new AttrInstrumentTypogenTableCellRenderer(savedInstrumentIds, modifiedInstrumentIds, acknowledgedAtCheckDateInstrumentIds, localMoSet))
			.enableMultiSelection();
		final JMoTablePanel jMoTablePanel;
		if (category.getCategoryType() == InstrumentCheckResultFrame.Category.STATIC.getCategoryType()) {
			jMoTablePanel = builder.getEditableJMoTablePanel(NON_EDITABLE_COLUMNS);
		} else {
			jMoTablePanel = builder
				.addMenuItem(3, openKeyRatesAction)
				.addMenuItem(4, openQuotesAction)
				.addMenuItem(5, openUserDefinedIndicatorsAction)
				.getJMoTablePanel();
		}
		jMoTablePanel.add(toolBar, BorderLayout.NORTH);
		final JMoTable table = jMoTablePanel.getTable();
		// A row is shown only if the instrument has a rule result for the selected rule, at any
		// check date. With no rule selected, every row is hidden.
		table.setFilter(mo -> {
			final ManagedObject ruleMo = localSelectionHandler.getLastSelectedMo(InstrumentCheckRuleXmlType.INSTANCE);
			if (ruleMo != null) {
				final Set<Integer> instrumentIds = moPanelContext.getMoSet().getAll(InstrumentCheckRuleResultType.INSTANCE
					, new MoFieldFilter(InstrumentCheckRuleResultType.RULE_ID, ruleMo.get(InstrumentCheckRuleXmlType.ID))
				).getUniqueValues(InstrumentCheckRuleResultType.INSTRUMENT_ID);
				return instrumentIds.contains(mo.get(ATTRInstrumentType.ID));
			}
			return false;
		});
		table.setName("table");
		jMoTablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Restitution")));
		// Selection listeners are attached to the freshly built table's actions each time the
		// table is rebuilt.
		initTableListeners(acknowledgedAtCheckDateInstrumentIds, createEditAckAction, instrumentShortcut);
		return jMoTablePanel;
	}

	private void completeToolBarIfDynamic(InstrDataProvider propertiesProvider, JToolBar toolBar) {
		if (category == InstrumentCheckResultFrame.Category.DYNAMIC) {
			openUserDefinedIndicatorsAction = new UserDefinedIndicatorsShortcut(moPanelContext.getMoAccess(), propertiesProvider);
			openQuotesAction = new OpenPricesAction(moPanelContext.getMoAccess(), propertiesProvider);
			openKeyRatesAction = new ExtendedRiskNumbersShortcut(moPanelContext.getMoAccess(), propertiesProvider);

			// The three data shortcuts are enabled only while an instrument is selected. That is
			// why InstrumentDynamicDataProvider can read the last selected instrument.
			localSelectionHandler.addListener(ATTRInstrumentType.INSTANCE, (MoSingleSelectionListener) attrInstrumentMo -> {
				openUserDefinedIndicatorsAction.setEnabled(attrInstrumentMo != null);
				openQuotesAction.setEnabled(attrInstrumentMo != null);
				openKeyRatesAction.setEnabled(attrInstrumentMo != null);
			});
			toolBar.add(openKeyRatesAction).setName("viewKeyRatesBtn");
			toolBar.add(openQuotesAction).setName("viewQuotesBtn");
			toolBar.add(openUserDefinedIndicatorsAction).setName("viewUserDefinedIndicatorsBtn");
		}
	}

	// With a single selection the details show that instrument's result. With a multi-selection
	// they show it only when exactly one instrument is selected, and are emptied otherwise. The
	// acknowledge action needs an acknowledgeable selection, at least one instrument, and a
	// context that is not read-only.
	private void initTableListeners(final Map<Integer, Period> acknowledgedAtCheckDateInstrumentIds, final CustomAbstractAction createEditAckAction, final InstrumentShortcut instrumentShortcut) {
		final LinkField instrumentIdField = ATTRInstrumentType.ID;
		localSelectionHandler.addListener(ATTRInstrumentType.INSTANCE, new MoSelectionListener() {
			@Override
			public void moSelected(final ManagedObject attrInstrumentMo) {
				final ManagedObject ruleMo = localSelectionHandler.getLastSelectedMo(InstrumentCheckRuleXmlType.INSTANCE);
				refreshSingleResultDetailsPanel(getCheckRuleResultMo(attrInstrumentMo));
				createEditAckAction.setEnabled(isAcknowledgeable(ruleMo, acknowledgedAtCheckDateInstrumentIds, ATTRInstrumentType.ID, attrInstrumentMo) &&
					attrInstrumentMo != null && !moPanelContext.isReadOnly()
				);
			}

			@Override
			public void mosSelected(final ManagedObject[] attrInstrumentMos) {
				final ManagedObject ruleMo = localSelectionHandler.getLastSelectedMo(InstrumentCheckRuleXmlType.INSTANCE);
				if (attrInstrumentMos != null && attrInstrumentMos.length == 1) {
					refreshSingleResultDetailsPanel(getCheckRuleResultMo(attrInstrumentMos[0]));
				} else {
					refreshSingleResultDetailsPanel(null);
				}
				createEditAckAction.setEnabled(isAcknowledgeable(ruleMo, acknowledgedAtCheckDateInstrumentIds, instrumentIdField, attrInstrumentMos)
					&& attrInstrumentMos != null && attrInstrumentMos.length > 0 && !moPanelContext.isReadOnly()
				);
			}
		});
		instrumentShortcut.setEnabledListener(localSelectionHandler);
		// Clearing the instrument selection once the listeners are attached makes them start from
		// an empty selection.
		localSelectionHandler.clearSelection(ATTRInstrumentType.INSTANCE);
	}

	// Returns false as soon as any given instrument has an acknowledged period containing the
	// selected check date. Otherwise it returns true only when a rule with a non-null ID is
	// selected. For example, if instrument 7 maps to a period covering the selected date,
	// selecting 7 together with 8 gives false. Null entries and a null array are skipped.
	private boolean isAcknowledgeable(ManagedObject ruleMo, Map<Integer, Period> acknowledgedAtCheckDateInstrumentIds, LinkField instrumentLinkField, final ManagedObject... mos) {
		if (mos != null) {
			for (final ManagedObject mo : mos) {
				if (mo != null) {
					final Period impactedPeriod = acknowledgedAtCheckDateInstrumentIds.get(mo.get(instrumentLinkField));
					if (impactedPeriod != null && impactedPeriod.contains((Date) dateComboBox.getSelectedItem())) {
						return false;
					}
				}
			}
		}
		return ruleMo != null && ruleMo.get(InstrumentCheckRuleXmlType.ID) != null;
	}

	// Replaces the results table inside ruleTablePanel. revalidate is needed so Swing lays out the
	// new component after removeAll.
	private void initialiseTable(TableModelChangesListener tableModelChangesListener, Set<Integer> savedInstrumentIds, Map<Integer, Period> acknowledgedAtCheckDateInstrumentIds) {
		ruleTablePanel.removeAll();
		resultDetailsTablePanel = createResultsTablePanel(tableModelChangesListener, savedInstrumentIds, acknowledgedAtCheckDateInstrumentIds);
		ruleTablePanel.add(resultDetailsTablePanel);
		ruleTablePanel.revalidate();
	}

	private TableModelChangesListener getModelChangesListener(Set<Integer> savedInstrumentIds, Map<Integer, Period> acknowledgedAtCheckDateInstrumentIds) {
		// The default model for the category in force when this runs, which is STATIC when called
		// from the constructor.
		currentModelId = TechWrapper.getInstance().getDefaultTableModelInstance(category.getTableModelObjectType());
		return new TableModelChangesListener() {
			@Override
			public Integer getCurrentModelId() {
				return currentModelId;
			}

			@Override
			public void newModelSelected(final ObjectType tableType, final Integer modelId) {
				currentModelId = modelId;
				// Removing all instrument listeners also drops those registered by initListeners
				// and completeToolBarIfDynamic; the mirroring listener is re-added below and the
				// others for the rebuilt table.
				localSelectionHandler.removeAllListeners(ATTRInstrumentType.INSTANCE);
				// The previous selection, taken before the rebuild clears it, is re-fired so the
				// new table and details panel reflect it.
				final ManagedObject selectedAttrInstrumentMo = localSelectionHandler.getLastSelectedMo(category.getTableModelObjectType());
				// Passing this listener keeps the rebuilt table wired to the same change listener.
				// The table is created with the updated currentModelId.
				initialiseTable(this, savedInstrumentIds, acknowledgedAtCheckDateInstrumentIds);
				localSelectionHandler.addListener(ATTRInstrumentType.INSTANCE, instrumentSelectionMirror);
				if (selectedAttrInstrumentMo != null) {
					localSelectionHandler.forceSelect(selectedAttrInstrumentMo);
				}
			}
		};
	}

	@SuppressWarnings("unchecked")
	private void refreshSingleResultDetailsPanel(final ManagedObject resultMo) {
		singleResultDetailsPanel.removeAll();
		if (resultMo != null) {
			final ManagedObject ruleMo = localSelectionHandler.getLastSelectedMo(InstrumentCheckRuleXmlType.INSTANCE);
			final GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
				.setMinSizeForTextBox(new Dimension(300, 20))
				.add(ATRResource.getString("checks.data.rule.code"), new GUITextField(ruleMo.get(InstrumentCheckRuleXmlType.CODE), false, "ruleCodeTextField"))
				.add(ATRResource.getString("checks.data.rule.name"), new GUITextField(ruleMo.get(InstrumentCheckRuleXmlType.NAME), false, "ruleNameTextField"))
				.newRow();
			final String fieldName = resultMo.get(InstrumentCheckRuleResultType.FIELD_NAME);
			final Integer typogenTypeId = resultMo.get(InstrumentCheckRuleResultType.TYPOGEN_TYPE_ID);
			if (ruleMo.get(InstrumentCheckRuleXmlType.PERIOD_ID) != null) {
				final MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
				guiGridPanelBuilder.add(descriptionHandler.getName(InstrumentCheckRuleXmlType.PERIOD_ID), resultDetailComponantFactory.createTextFieldForRulePeriod())
					.newRow()
					.add(descriptionHandler.getName(InstrumentCheckRuleResultType.OLD_VALUE), resultDetailComponantFactory.getValueTextField(resultMo, fieldName, typogenTypeId, InstrumentCheckRuleResultType.OLD_VALUE))
					.add(descriptionHandler.getName(InstrumentCheckRuleResultType.CURRENT_VALUE)
						, resultDetailComponantFactory.getValueTextField(resultMo, fieldName, typogenTypeId, InstrumentCheckRuleResultType.CURRENT_VALUE));
			} else { // no period no old value
				if ((2 != ruleMo.get(InstrumentCheckRuleXmlType.RULE_TYPE_ID)) && (3 != ruleMo.get(InstrumentCheckRuleXmlType.RULE_TYPE_ID))) { // rule types 2 and 3 have no current value to show
					guiGridPanelBuilder.add(ATRResource.getString("checks.data.results.currentValue")
						, resultDetailComponantFactory.getValueTextField(resultMo, fieldName, typogenTypeId, InstrumentCheckRuleResultType.CURRENT_VALUE));
				}
			}
			singleResultDetailsPanel.add(guiGridPanelBuilder.getFilledPanel(ATRResource.getString("checks.data.results.details")), BorderLayout.CENTER);
		}
		singleResultDetailsPanel.revalidate();
		singleResultDetailsPanel.repaint();
	}

	// Selecting the rule fires refreshResults. Selecting the overview fires it again through the
	// overview listener, and updates dateToApply. The overview's instrument is then looked up in
	// the context's set and selected locally. Finally the table scrolls to the selected row.
	void selectRuleMo(final ManagedObject ruleMo, final ManagedObject overviewMo) {
		localSelectionHandler.select(ruleMo);
		if (overviewMo != null) {
			localSelectionHandler.select(overviewMo);
			final Integer instrumentId = overviewMo.get(GraphicalResultOverviewType.INSTRUMENT_ID);
			final ManagedObject instrumentMo = moPanelContext.getMoSet().find(ATTRInstrumentType.INSTANCE, ATTRInstrumentType.ID, instrumentId).getFirstOrNull();
			if (instrumentMo != null) {
				localSelectionHandler.select(instrumentMo);
			}
		}
		resultDetailsTablePanel.getTable().ensureSelectedRowIsVisible();
	}

	// Renders result rows: the background marks modified or saved instruments, and the foreground
	// greys acknowledged ones.
	private static class AttrInstrumentTypogenTableCellRenderer extends DefaultJMoTableCellRenderer {
		private final Set<Integer> savedInstrumentIds;
		private final Set<Integer> modifiedInstrumentIds;
		private final Map<Integer, Period> acknowledgedAtCheckDateInstrumentIds;

		AttrInstrumentTypogenTableCellRenderer(Set<Integer> savedInstrumentIds, Set<Integer> modifiedInstrumentIds, Map<Integer, Period> acknowledgedAtCheckDateInstrumentIds, MoSet moSet) {
			super(MoStatusProvider.NULL, moSet, true);
			this.savedInstrumentIds = savedInstrumentIds;
			this.modifiedInstrumentIds = modifiedInstrumentIds;
			this.acknowledgedAtCheckDateInstrumentIds = acknowledgedAtCheckDateInstrumentIds;
		}

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			final Column moFieldColumn = ((MoTable) table).getColumn(column);
			final Field field = moFieldColumn.getField();
			// Boolean columns of the object type named "typogenAndExternalCodesType" are drawn
			// with a plain Swing renderer showing the column's displayed value as text, then
			// recoloured here. Every other column uses the parent renderer.
			if (field != null && field instanceof BooleanField && "typogenAndExternalCodesType".equals(field.getObjectType().getName())) {
				final ManagedObject managedObject = (ManagedObject) value;
				final Object cellValue = moFieldColumn.getDisplayedValue(managedObject);
				final Component component = new DefaultTableCellRenderer().getTableCellRendererComponent(table, cellValue, isSelected, hasFocus, row, column);
				updateTableCellRendererComponent(managedObject, component, isSelected, hasFocus);
				setToolTipText(cellValue != null ? cellValue.toString() : "");
				return component;
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

		/**
		 * Modified takes precedence over saved. An instrument in both sets gets the error colour,
		 * not the new-object colour. The text is grey when the acknowledged period is Period.NULL
		 * or contains the selected check date, and light grey when the row is selected.
		 */
		protected void updateTableCellRendererComponent(final ManagedObject managedObject, final Component component, final boolean isSelected, final boolean hasFocus) {
			Color backgroundColor = isSelected ? colorProvider.getSelectedBgColor() : colorProvider.getDefaultBgColor();
			final Integer instrumentId = managedObject.get(ATTRInstrumentType.ID);
			if (modifiedInstrumentIds.contains(instrumentId)) {
				backgroundColor = isSelected ? colorProvider.getSelectedErrorBgColor() : colorProvider.getErrorBgColor();
			} else if (savedInstrumentIds.contains(instrumentId)) {
				backgroundColor = isSelected ? colorProvider.getSelectedNewMoBgColor() : colorProvider.getNewMoBackground();
			}
			Color foregroundColor = isSelected ? colorProvider.getSelectedFgColor() : colorProvider.getDefaultFgColor();
			final Period periodImpacted = acknowledgedAtCheckDateInstrumentIds.get(instrumentId);
			if (periodImpacted != null && (Objects.equals(periodImpacted, Period.NULL) || periodImpacted.contains((Date) dateComboBox.getSelectedItem()))) {
				foregroundColor = isSelected ? Color.LIGHT_GRAY : Color.GRAY;
			}
			component.setBackground(backgroundColor);
			component.setForeground(foregroundColor);
		}
	}

	// Supplies the date range and instrument to the key-rate, quote and indicator shortcuts of the
	// dynamic toolbar.
	private static class InstrumentDynamicDataProvider implements InstrDataProvider {
		private final MoSelectionHandler selectionHandler;

		InstrumentDynamicDataProvider(MoSelectionHandler selectionHandler) {
			this.selectionHandler = selectionHandler;
		}

		@Override
		public Date getFromDate() {
			final Date checkedDate = (Date) dateComboBox.getSelectedItem();
			return DateUtils.addMonths(checkedDate, -1);
		}

		@Override
		public Date getToDate() {
			return (Date) dateComboBox.getSelectedItem();
		}

		@Override
		public Integer getInstrumentId() {
			return selectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE).get(ATTRInstrumentType.ID);
		}

		@Override
		public Integer getDataProviderId() {
			return -1;
		}
	}
}
