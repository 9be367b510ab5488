/*
 * Shows one portfolio's holdings at one date in an editable table, with a row count, the summed
 * value in the portfolio currency, a warning label and a toolbar of navigation actions and load
 * options. The constructor builds a private MoSet of reference data, then the layout and selection
 * listeners. loadHoldings clears the set, runs a LoadHoldingsOperationContext with the
 * fund-in-fund flag, the aggregation flag and the selected configuration, resets the set with the
 * results, then queries instrument names and codes and third parties, and counts audit rows. The
 * two check boxes and a configuration selection reload through loadHoldings with the stored
 * portfolio and date. A table model change rebuilds the whole table through initialiseTable.
 * isModified reports pending edits, checkBeforeSaving blocks on status errors, and commit applies
 * the set's changes and then recounts audits.
 */
package com.brabetor.client.datamgt.portfolio.holding;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.actions.portfolio.PortfolioTransactionsAction;
import com.brabetor.client.components.portfolio.FlagConfigComboMoFilter;
import com.brabetor.client.tablemodels.DistantFieldProviderCreateListener;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.framebuttons.NavigationFrameButtonHelper;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.datamgt.operations.portfolio.LoadHoldingsOperationContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.ExtendedModelUtils;
import com.brabetor.metamodel.functions.audit.ATTRAuditHoldingType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.ShareConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.tablemodel.data.portfolio.AttrHoldingTableType;
import com.brabetor.tablemodel.data.portfolio.LoadDistantFieldUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;

public class HoldingTablePanel extends JPanel
		implements PortfolioTransactionsAction.Functor, OpenInstrumentAction.InstrumentPropertiesProvider {

	/**
	 * Shared selection state: the selected holding feeds the toolbar actions and the getters at
	 * the end, a configuration selection triggers a reload, and a portfolio selection drives the
	 * aggregation check box.
	 */
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final MoAccess moAccess;
	private final boolean isRightReadOnly;

	/**
	 * Assigned once in loadData and later only reset type by type, never replaced; statusHandler,
	 * messageParamStringifier and the table all hold this same instance.
	 */
	private MoSet moSet;
	private final MessageParamStringifier messageParamStringifier;
	private final AlertLabel holdingAlertLabel = new AlertLabel();
	private final MoSetStatusHandler statusHandler;
	/**
	 * Starts as the NULL provider and is swapped for the table builder's provider through the
	 * create listener; its cache is cleared whenever instrument rows are reset.
	 */
	private TableModels.FieldStringifierProvider stringifierProvider = TableModels.FieldStringifierProvider.NULL;
	private final JMoFilterDialog.ParentProvider parentProvider;

	private final SharePeriod sharePeriod;
	private final TechWrapper techWrapper;
	private final PortfolioDataLockingManager dataLockingManager;
	/**
	 * Filled by countAuditedHolding and read by the audit button column of the table.
	 */
	private final HasAuditContainer hasAuditContainer = new HasAuditContainer();
	private final JLabel rowCountLabel = new JLabel(ATRResource.getMessage("nbRows", 0));
	private final JLabel assetValueLabel = new JLabel(ATRResource.getString("sumAcne"));
	private final TitledBorder titledBorder = BorderFactory.createTitledBorder(ATRResource.getString("rubric.Positions"));
	private final JCheckBox fundInFundCheckBox = new JCheckBox(ATRResource.getString("fundInFund.allow"));
	/**
	 * Created in createLayout before the first initialiseTable call, which resizes it and puts it
	 * in the toolbar.
	 */
	private JMoComboBox portfolioConfigComboBox;
	private final JCheckBox aggregationCheckBox = new JCheckBox(ATRResource.getString("security.aggregation"), false);
	/**
	 * Null before the first build, during each rebuild, and when the builder returns no panel, so
	 * every use is null-checked.
	 */
	private JMoTable jMoTable;
	/**
	 * Id of the table model in use; starts at the default for the holding table type and is
	 * updated when the user picks another model.
	 */
	private Integer currentModelId;
	/**
	 * Both set only after a load that returned rows, and cleared by clearContent; the check box
	 * and configuration listeners reload with these values, so after an empty load they pass nulls
	 * and only clear the table.
	 */
	private Date holdingDate = null;
	private Integer portfId = null;
	private FlagConfigComboMoFilter configComboFilter;

	HoldingTablePanel(MoSet parentMoSet, JMoFilterDialog.ParentProvider parentProvider, SharePeriod sharePeriod,
			TechWrapper techWrapper, PortfolioDataLockingManager dataLockingManager, MoAccess moAccess,
			boolean isRightReadOnly, MoSelectionHandler moSelectionHandler) {
		this.parentProvider = parentProvider;
		this.sharePeriod = sharePeriod;
		this.techWrapper = techWrapper;
		this.dataLockingManager = dataLockingManager;
		this.selectionHandler = moSelectionHandler;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		currentModelId = techWrapper.getDefaultTableModelInstance(AttrHoldingTableType.INSTANCE);
		// The set must exist before the stringifier and the status handler below, which are built
		// on it, and createLayout needs both the set and statusHandler.
		loadData(parentMoSet);
		messageParamStringifier = ClientSideMessageParamStringifier.get(moSet, moAccess.getDescriptionHandler(),
				BrabetorObjectTypeProvider.get(), moAccess.getLocale());
		statusHandler = new MoSetStatusHandler(moSet, new ObjectType[] { ATTRHoldingType.INSTANCE }, false,
				moAccess.getDescriptionHandler());
		createLayout();
		addListener();
	}

	public boolean isModified() {
		// Stops any open cell editor first so a value still being typed is written into the set
		// before the change check.
		endTableEdition();
		return moSet.containsChanges();
	}

	public void commit() {
		// On save the audit counts are redone for the current portfolio and date so the history
		// column matches the new audit rows; a cancel leaves everything as it was.
		moAccess.applyChanges(moSet, new AuditCommentFunctor() {
			@Override
			public void onCancelWithoutSaving() {
				// nothing to do
			}

			@Override
			public void onSave() {
				countAuditedHolding(portfId, holdingDate);
			}
		});
	}

	public Date getCurrentDate() {
		return holdingDate;
	}

	/**
	 * Controle des statuts, affiche les messages si besoin et retourne faux en cas
	 * d'erreur.
	 * 
	 * @return vrai si tout va bien
	 */
	boolean checkBeforeSaving() {
		statusHandler.refresh();
		// With only warnings the dialog is shown and the method still returns true; with at least
		// one error the dialog is titled as an error and saving is refused.
		if (statusHandler.hasMessages()) {
			boolean hasAtLeastOneError = statusHandler.hasAtLeastOneError();
			String label = ATRResource.getString(hasAtLeastOneError ? "label.Error" : "label.warning");

			JMoStatusTableDialog dialog = JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(),
					moAccess.getDescriptionHandler(), this).withTitle(label).get();
			dialog.showDialog();
			if (hasAtLeastOneError) {
				return false;
			}
		}
		return true;
	}

	void clearContent() {
		// Only the holding, instrument and instrument typogen types are emptied; the reference
		// data loaded by loadData stays in the set.
		holdingDate = null;
		portfId = null;
		// Stops a pending cell edit before its row is removed from the set.
		endTableEdition();
		moSet.reset(new ObjectType[] { ATTRHoldingType.INSTANCE, ATTRInstrumentType.INSTANCE,
				AttrInstrumentTypogenType.INSTANCE }, Collections.emptyList());
		// Holdings are empty at this point, so updateLabels returns before it looks up the
		// portfolio and the null id is never used.
		updateLabels(null);
	}

	void loadHoldings(Integer ptfId, Date date) {
		// Captured before clearing so columns are resized only when the table goes from empty to
		// filled, not on every reload.
		int oldRowCount = jMoTable == null ? 0 : jMoTable.getRowCount();
		clearContent();
		// A missing portfolio or date leaves the panel cleared without running the operation.
		if (ptfId == null || date == null) {
			return;
		}

		MessageParamStringifier paramStringifier = ClientSideMessageParamStringifier.get(moSet,
				moAccess.getDescriptionHandler(), BrabetorObjectTypeProvider.get(), moAccess.getLocale());

		// The configuration is optional; with no selected configuration the operation receives a
		// null id.
		ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
		Integer configId = null;

		if (configMo != null) {
			configId = configMo.get(TPortfConfigType.ID);
		}

		// chargement des positions de conso
		MoOperationErrorCallback errorCallback = throwable -> GUIDialog.showExceptionDialog(this, throwable,
				throwable.getMessage(), paramStringifier);

		LoadHoldingsOperationContext operationContext = new LoadHoldingsOperationContext(ptfId, date,
				fundInFundCheckBox.isSelected(), aggregationCheckBox.isSelected(), errorCallback, configId);
		moAccess.runOperation(operationContext);

		List<ManagedObject> loadedMos = operationContext.getResultMos();

		// The label is cleared on each load and shows only the first returned message as a
		// warning; any others are not displayed.
		holdingAlertLabel.clear();

		List<Message> messages = operationContext.getMessages();
		if (!messages.isEmpty()) {
			holdingAlertLabel.warning(messages.get(0).format(messageParamStringifier));
		}

		// Returning here keeps holdingDate and portfId null and skips updateLabels, so the title
		// stays without a date.
		if (loadedMos == null || loadedMos.isEmpty()) {
			return;
		}

		// Uses the arguments because the fields are only set on the next lines.
		countAuditedHolding(ptfId, date);

		holdingDate = date;
		portfId = ptfId;
		endTableEdition();
		// When an extended holding type is defined, its typologies are loaded first and the type
		// is included in the reset so extended rows among the loaded objects are kept.
		ObjectType extendedType = ExtendedModel.getExtendedType(ATTRHoldingType.INSTANCE);
		if (extendedType != null) {
			ExtendedModelUtils.loadExtendedTypologiesFromMoAccess(extendedType, moAccess, moSet);
			moSet.reset(new ObjectType[] { ATTRHoldingType.INSTANCE, ATTRInstrumentType.INSTANCE,
							AttrInstrumentTypogenType.INSTANCE, extendedType }, loadedMos);
		} else {
			moSet.reset(new ObjectType[] { ATTRHoldingType.INSTANCE, ATTRInstrumentType.INSTANCE,
							AttrInstrumentTypogenType.INSTANCE }, loadedMos);
		}

		// chargement des instruments
		Set<Integer> attrInstrumentIds = moSet.getAll(ATTRInstrumentType.INSTANCE).stream()
				.map(mo -> mo.get(ATTRInstrumentType.ID)).collect(Collectors.toSet());
		// Third party ids are taken as unique values from the same instrument rows, then the names
		// of those third parties are queried.
		Set<Integer> thirdPartyIds = moSet.getAll(ATTRInstrumentType.INSTANCE).getUniqueValues(ATTRInstrumentType.THIRD_PARTY_ID);

		MoList instrumentMos = moAccess.startQuery(InstrumentType.INSTANCE,
				Constraints.in(InstrumentType.ID, attrInstrumentIds)).select(InstrumentType.NAME)
				.select(InstrumentType.EXTERNAL_CODE_1).select(InstrumentType.EXTERNAL_CODE_2)
				.select(InstrumentType.EXTERNAL_CODE_3).execute();
		moSet.reset(InstrumentType.INSTANCE, instrumentMos);

		MoList thirdPartyMos = moAccess
				.startQuery(ThirdPartyType.INSTANCE, Constraints.in(ThirdPartyType.ID, thirdPartyIds))
				.select(ThirdPartyType.ID).select(ThirdPartyType.NAME).execute();
		moSet.reset(ThirdPartyType.INSTANCE, thirdPartyMos);

		// Example: the first load into an empty table had oldRowCount 0, so columns are sized to
		// the new content; a reload over 12 rows keeps the user's widths.
		if (oldRowCount == 0 && jMoTable != null) {
			jMoTable.resizeAllColumns();
		}
		updateLabels(ptfId);
	}

	private void loadData(MoSet parentMoSet) {
		// Gathers cached typologies, all parameters, the defined share classes, typology
		// descriptions, Drim information for instrument rows, and the portfolios and third parties
		// from the parent set; the portfolios are what findMo looks up in the read-only check and
		// updateLabels.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(LoadDistantFieldUtils.getTypesForHolding())).addAll(moAccess.getFromCache(
						TInstrumentTypeType.INSTANCE, TPortfConfigType.INSTANCE, TTypogenTypeType.INSTANCE,
						TTypogenTypeLgType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE,
						TExternalCodeTypeType.INSTANCE, TExternalCodeTypeLgType.INSTANCE))
				.addAll(moAccess.runQueries(moAccess.startQuery(ATTRParamType.INSTANCE).selectAll(),
						moAccess.startQuery(PortfolioShareClassType.INSTANCE,
								ShareConstraints.getDefinedPortfolioShares()).select(PortfolioShareClassType.NAME)
								.select(PortfolioShareClassType.PSH_CODE)))
				.addAll(TypologyDescriptionType.INSTANCE.getInitialMos())
				.addAll(DrimHandler.loadDrimInformations(moAccess, ATTRInstrumentType.INSTANCE))
				.addAll(parentMoSet.getAll(PortfolioType.INSTANCE)).addAll(parentMoSet.getAll(ThirdPartyType.INSTANCE))
				.getMoSet();
	}

	private void createLayout() {
		setLayout(new GridBagLayout());
		setBorder(titledBorder);
		setName("holdingTablePanel");

		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

		portfolioConfigComboBox = createConfigCombo(editorFactory);
		// Reloads first, then, when fund-in-fund is on, runs the configuration filter action and
		// enables the combo only if its model has more than one entry, e.g. a single entry leaves
		// it disabled; turning the box off empties and disables the combo.
		fundInFundCheckBox.addActionListener(e -> {
			loadHoldings(portfId, holdingDate);
			if (fundInFundCheckBox.isSelected()) {
				MoAction action = new FilterConfigMoAction(null, selectionHandler, configComboFilter,
						portfolioConfigComboBox, moSet, moAccess, false);
				action.actionPerformed();
				portfolioConfigComboBox.refresh();
				portfolioConfigComboBox.setEnabled(portfolioConfigComboBox.getModel().getSize() > 1);
			} else {
				resetConfigCombo();
			}
		});
		aggregationCheckBox.addActionListener(e -> loadHoldings(portfId, holdingDate));
		// Any configuration selection, including one made through the combo, reloads the holdings
		// with the stored portfolio and date.
		selectionHandler.addListener(TPortfConfigType.INSTANCE,
				(MoSingleSelectionListener) configMo -> loadHoldings(portfId, holdingDate));

		// A cell is read-only when there is no row, when fund-in-fund is on, or when the loaded
		// portfolio is aggregated; otherwise it follows the lock on the row's own portfolio and
		// date, e.g. an unlocked date on a plain portfolio gives an editable cell.
		ReadOnlyProvider readOnlyProvider = holdingMo -> {
			if (holdingMo == null) {
				return true;
			}

			if (fundInFundCheckBox.isSelected()) {
				return true;
			}

			if (portfId != null) {
				ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
				if (TPortfolioTypeType.isAggregated(portfMo)) {
					return true;
				}
			}

			return dataLockingManager.isLockedDate(holdingMo.get(ATTRHoldingType.PORTFOLIO_ID),
					holdingMo.get(ATTRHoldingType.DATE));
		};

		DistantFieldProviderCreateListener createListener = newProvider -> stringifierProvider = newProvider;

		// Picking another table model rebuilds the whole table, re-applies the last share net
		// value selection through the handler, and revalidates because all child components were
		// replaced.
		TableModelChangesListener modelChangesListener = new TableModelChangesListener() {
			@Override
			public Integer getCurrentModelId() {
				return currentModelId;
			}

			@Override
			public void newModelSelected(ObjectType tableType, Integer modelId) {
				currentModelId = modelId;
				initialiseTable(this, createListener, readOnlyProvider);

				ManagedObject selectedShareNetValueMo = (selectionHandler
						.getLastSelectedMo(ShareNetValueType.INSTANCE));
				selectionHandler.forceSelect(selectedShareNetValueMo);

				revalidate();
			}
		};

		initialiseTable(modelChangesListener, createListener, readOnlyProvider);

		// Cached field strings depend on instrument rows, so they are dropped whenever that type
		// is reset.
		moSet.addResetChangeListener(ATTRInstrumentType.INSTANCE, modifiedType -> stringifierProvider.clearCache());

		// Reset does not refresh the table by itself, so the table is refreshed here after each
		// holding reset.
		moSet.addResetChangeListener(ATTRHoldingType.INSTANCE, modifiedType -> {
			if (jMoTable != null) {
				jMoTable.refresh();
			}
		});
	}

	private void addListener() {
		// listener sur obtentype aggreg pour rendre visible selon le contexte
		selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfMo -> {
			aggregationCheckBox.setSelected(TPortfolioTypeType.isAggregated(portfMo));
			aggregationCheckBox.setVisible(TPortfolioTypeType.isAggregated(portfMo));
		});
	}

	private void initialiseTable(TableModelChangesListener modelChangesListener,
			DistantFieldProviderCreateListener createListener, ReadOnlyProvider readOnlyProvider) {
		// Every child is removed and re-added at the end, and the actions are recreated, so a
		// rebuild starts from an empty panel.
		removeAll();
		jMoTable = null;

		OpenInstrumentAction openInstrumentAction = createOpenInstrumentAction();
		MoOpenFrameAction openTransactionsAction = createOpenTransactionsAction();
		MutualFundOpenHoldingsAction mutualFundOpenHoldingsAction =
		// on ajoute cette action au menu pour les fonds OPCVM
		new MutualFundOpenHoldingsAction(sharePeriod, selectionHandler);
		mutualFundOpenHoldingsAction.setEnabled(false);

		// Lists the value, cost, PnL, exposure, price, rate, date and yield columns that may be
		// edited, each filtered by the read-only provider, adds the three actions to the context
		// menu and an audit button column before the model columns, and wraps the table with a
		// filter.
		JMoTablePanel tablePanel = TableModelBuilderFactory
				.initTable(AttrHoldingTableType.INSTANCE, techWrapper, currentModelId, modelChangesListener,
						selectionHandler, moSet, moAccess, isRightReadOnly)
				.useExcelFunctionalities(true, true,
						ATRFormat.getInstance().getExcelDecimalSeparator())
				.withEditableColumn(AttrHoldingTableType.QUANTITY, readOnlyProvider)
				.withEditableColumn(AttrHoldingTableType.AVERAGE_COST_IN_INSTR_CUR, readOnlyProvider)
				.withEditableColumn(AttrHoldingTableType.AVERAGE_COST_IN_PORTF_CUR, readOnlyProvider)
				.withEditableColumn(AttrHoldingTableType.VALUE_IN_INSTR_CUR, readOnlyProvider)
				.withEditableColumn(AttrHoldingTableType.VALUE_IN_PORTF_CUR, readOnlyProvider)
				.withEditableColumn(AttrHoldingTableType.PNL_IN_INSTR_CUR, readOnlyProvider)
				.withEditableColumn(AttrHoldingTableType.PNL_IN_PORTF_CUR, readOnlyProvider)
				.withEditableColumn(AttrHoldingTableType.EXPO_IN_INSTR_CUR, readOnlyProvider)
				.withEditableColumn(AttrHoldingTableType.EXPO_IN_PORTF_CUR, readOnlyProvider)
				.withEditableColumn(AttrHoldingTableType.PRICE, readOnlyProvider)
				.withEditableColumn(AttrHoldingTableType.CROSS_CUR, readOnlyProvider)
				.withEditableColumn(AttrHoldingTableType.ACCRUED_INTEREST_RATE, readOnlyProvider)
				.withEditableColumn(AttrHoldingTableType.QUOTE_OFFICIAL_DATE, readOnlyProvider)
				.withEditableColumn(AttrHoldingTableType.INTEREST_IN_INSTR_CUR, readOnlyProvider)
				.withEditableColumn(AttrHoldingTableType.INTEREST_IN_PORTF_CUR, readOnlyProvider)
				.withEditableColumn(AttrHoldingTableType.INSTR_YTM, readOnlyProvider).addMenuItem(openInstrumentAction)
				.addMenuItem(openTransactionsAction).addMenuItem(mutualFundOpenHoldingsAction)
				.setDistantFieldProviderCreateListener(createListener).setMoStatusProvider(statusHandler)
				.setFirstColumnModelDefaultSorted()
				.setBeforeAddingColumnFunctor(jMoTableBuilder -> jMoTableBuilder.addButtonColumn(
						ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"),
						new AuditHoldingActionConverter(hasAuditContainer, this, moAccess)))
				.enableMultiSelection().getJMoTablePanelWithFilter(parentProvider);
		// With no table panel the user is warned and the panel is left empty with jMoTable null.
		if (tablePanel == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("MessageDialog.Message.NoData"),
					ATRResource.getString("label.warning"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		jMoTable = tablePanel.getTable();
		// Column 0 is narrowed to icon width.
		TableUtils.resizeIconColumn(jMoTable, 0);

		buildToolBar(openInstrumentAction, openTransactionsAction, mutualFundOpenHoldingsAction, tablePanel);

		JComponentUtils.resizeComponent(portfolioConfigComboBox, new Dimension(300, 20));
		portfolioConfigComboBox.setAutoResize(false);

		// Visibility follows the loaded portfolio so a rebuild keeps the box shown only for an
		// aggregated portfolio.
		if (portfId != null) {
			ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
			aggregationCheckBox.setVisible(TPortfolioTypeType.isAggregated(portfMo));
		} else {
			aggregationCheckBox.setVisible(false);
		}

		// Row 0 holds the table across both columns and takes all extra space; row 1 holds the row
		// count and value labels; row 2 holds the warning label across both columns.
		Insets nullInsets = new Insets(0, 0, 0, 0);

		add(tablePanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, nullInsets, 0, 0));
		add(rowCountLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		add(assetValueLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		holdingAlertLabel.setName("holdingAlertLabel");
		add(holdingAlertLabel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.SOUTH,
				GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
	}

	private void buildToolBar(OpenInstrumentAction openInstrumentAction, MoOpenFrameAction openTransactionsAction,
			MutualFundOpenHoldingsAction mutualFundOpenHoldingsAction, JMoTablePanel tablePanel) {
		JToolBar toolBar = tablePanel.getToolBar();

		JMoButton.Functor nullToUseActionEnableFunctor = null;

		JMoFrameButton instrumentButton = NavigationFrameButtonHelper.createFrameButton(openInstrumentAction,
				ATTRHoldingType.INSTANCE, selectionHandler, nullToUseActionEnableFunctor);
		JMoFrameButton transactionButton = NavigationFrameButtonHelper.createFrameButton(openTransactionsAction,
				ATTRHoldingType.INSTANCE, selectionHandler, nullToUseActionEnableFunctor);

		toolBar.addSeparator();
		toolBar.add(instrumentButton);
		toolBar.add(transactionButton);

		JButton mutualButton = new JButton(mutualFundOpenHoldingsAction);
		// Drops the ellipsis from the action's text for the toolbar, e.g. a text of "X..." becomes
		// "X".
		mutualButton.setText(mutualButton.getText().replace("...", ""));
		toolBar.add(mutualButton);

		toolBar.addSeparator();
		toolBar.add(fundInFundCheckBox);
		toolBar.addSeparator(new Dimension(10, 0));
		toolBar.add(new JLabel(ATRResource.getString("configuration")));
		toolBar.addSeparator();
		toolBar.add(portfolioConfigComboBox);
		toolBar.add(ATRResource.getString("configuration"), portfolioConfigComboBox);
		toolBar.add(aggregationCheckBox);
	}

	/**
	 * Creation de l'objet d'action.
	 */
	private OpenInstrumentAction createOpenInstrumentAction() {
		OpenInstrumentAction openInstrumentAction = new OpenInstrumentAction(moAccess, this);
		// The action follows the instrument id of the selected holding and starts disabled until a
		// holding is selected.
		openInstrumentAction.setMoFieldListener(selectionHandler, ATTRHoldingType.INSTR_ID);
		openInstrumentAction.setEnabled(false);
		return openInstrumentAction;
	}

	private PortfolioTransactionsAction createOpenTransactionsAction() {
		PortfolioTransactionsAction viewPortfolioTransactionsAction = PortfolioTransactionsAction.create(moAccess,
				this);

		// initialisation de l'action viewPortfolioTransactionsAction
		selectionHandler.addListener(ATTRHoldingType.INSTANCE, (MoSingleSelectionListener) aggregatedHoldingMo -> {
			if (aggregatedHoldingMo == null) {
				viewPortfolioTransactionsAction.setEnabled(false);
			} else {
				Integer instrId = aggregatedHoldingMo.get(ATTRHoldingType.INSTR_ID);
				viewPortfolioTransactionsAction.setEnabled(instrId != null);
			}
		});

		viewPortfolioTransactionsAction.setEnabled(false);
		return viewPortfolioTransactionsAction;
	}

	private void updateLabels(Integer ptfId) {
		String title = ATRResource.getString("rubric.Positions");
		// The date, and a locked marker when that portfolio and date are locked, are added to the
		// title only when both date and portfolio id are known.
		if (holdingDate != null && ptfId != null) {
			title += " : " + ATRFormat.getDateFormatInstance().format(holdingDate);
			if (dataLockingManager.isLockedDate(ptfId, holdingDate)) {
				title += " (" + ATRResource.getString("locked.data") + ")";
			}
		}
		titledBorder.setTitle(title);

		List<ManagedObject> holdingMos = moSet.getAll(ATTRHoldingType.INSTANCE);
		// With no holdings both labels go back to their default texts.
		if (holdingMos.isEmpty()) {
			rowCountLabel.setText(ATRResource.getMessage("nbRows", 0));
			assetValueLabel.setText(ATRResource.getString("sumAcne"));
			return;
		}
		rowCountLabel.setText(ATRResource.getMessage("nbRows", holdingMos.size()));
		// Sums the portfolio-currency values, e.g. rows of 100.5, 200.25 and 50 give 350.75,
		// printed with at most two decimals and followed by the portfolio's currency.
		Double ptfValueInPortfCur = MoUtils.sumValues(holdingMos, ATTRHoldingType.VALUE_IN_PORTF_CUR);
		ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
		MoStringifier currencyStringifier = descriptionHandler.getStringifier(PortfolioType.CURRENCY_ID);
		DecimalFormat ptfValoFormat = DoubleUtils.getDecimalFormatInstance();
		ptfValoFormat.setMaximumFractionDigits(2);

		assetValueLabel.setText(ATRResource.getString("sumAcne") + " : " + ptfValoFormat.format(ptfValueInPortfCur)
				+ " - " + currencyStringifier.toString(portfMo, moSet));
		repaint();
	}

	/**
	 * Stopping the editor writes the edited value into the row; callers use it before checking or
	 * resetting the set.
	 */
	private void endTableEdition() {
		if (jMoTable != null) {
			TableCellEditor tableCellEditor = jMoTable.getCellEditor();
			if (tableCellEditor != null) {
				tableCellEditor.stopCellEditing();
			}
		}
	}

	private void countAuditedHolding(Integer portfId, Date date) {
		// Without both keys there is nothing to count and the previous counts stay in place.
		if (portfId == null || date == null) {
			return;
		}

		// Counts audit rows for this portfolio and date, grouped by portfolio, instrument,
		// valuation date and holding type.
		AggregateQuery.AggregateValue<Integer>[] countValues = moAccess.getCount(ATTRAuditHoldingType.INSTANCE,
				Constraints.and(Constraints.equal(ATTRAuditHoldingType.ATPTF_ID, portfId),
						Constraints.equal(ATTRAuditHoldingType.ATHOL_VALUATION_DATE, date)),
				ATTRAuditHoldingType.ATPTF_ID, ATTRAuditHoldingType.ATINS_ID,
				ATTRAuditHoldingType.ATHOL_VALUATION_DATE, ATTRAuditHoldingType.HOLD_TYPE_ID);

		// Each group key is turned into a holding key by position, so indices 0 to 3 must match
		// the order of the grouping fields above.
		hasAuditContainer.reset(countValues,
				groupKey -> KeyBuilder.init(ATTRHoldingType.INSTANCE)
						.set(ATTRHoldingType.PORTFOLIO_ID, (Integer) groupKey.getKey(0))
						.set(ATTRHoldingType.INSTR_ID, (Integer) groupKey.getKey(1))
						.set(ATTRHoldingType.DATE, (Date) groupKey.getKey(2))
						.set(ATTRHoldingType.HOLD_TYPE_ID, (Integer) groupKey.getKey(3)).getKey());

		// Repaints so the audit column reflects the new counts.
		if (jMoTable != null) {
			jMoTable.repaint();
		}
	}

	JCheckBox getAggregationCheckBox() {
		return aggregationCheckBox;
	}

	JCheckBox getFundInFundCheckBox() {
		return fundInFundCheckBox;
	}

	private JMoComboBox createConfigCombo(JMoEditorFactory editorFactory) {
		// The filter starts without the all-configurations entry; the combo starts disabled and is
		// enabled only by the fund-in-fund handling.
		configComboFilter = new FlagConfigComboMoFilter(FlagConfigComboMoFilter.FilterType.WITHOUT_ALL_CONFIG, null,
				moSet);
		JMoComboBox configCombo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, configComboFilter, true,
				new SelectionChange.Default(TPortfConfigType.INSTANCE, selectionHandler));
		configCombo.setName("configCombo");
		configCombo.setEnabled(false);
		return configCombo;
	}

	/**
	 * Reset du combo des configurations.
	 */
	void resetConfigCombo() {
		// Empties the filter so no configuration is offered, then refreshes the model and disables
		// the combo; the combo check covers a call made before the combo exists.
		configComboFilter.reset(Collections.emptySet());
		if (portfolioConfigComboBox != null) {
			((MoSelectionComboModel) portfolioConfigComboBox.getModel()).update();
			portfolioConfigComboBox.setEnabled(false);
		}
	}

	/**
	 * These getters serve the instrument and transactions actions and read the last selected
	 * holding; each returns null when no holding is selected.
	 */
	public Integer getInstrumentId() {
		ManagedObject selectedMo = selectionHandler.getLastSelectedMo(ATTRHoldingType.INSTANCE);
		if (selectedMo == null) {
			return null;
		}
		return selectedMo.get(ATTRHoldingType.INSTR_ID);
	}

	public Integer getPortfolioId() {
		ManagedObject selectedMo = selectionHandler.getLastSelectedMo(ATTRHoldingType.INSTANCE);
		if (selectedMo == null) {
			return null;
		}
		return selectedMo.get(ATTRHoldingType.PORTFOLIO_ID);
	}

	public Date getStartDate() {
		ManagedObject selectedMo = selectionHandler.getLastSelectedMo(ATTRHoldingType.INSTANCE);
		if (selectedMo == null) {
			return null;
		}
		// Starts one day before the holding date, e.g. a holding dated the 10th gives a start on
		// the 9th and an end on the 10th.
		return DateUtils.removeDaysFromDate(selectedMo.get(ATTRHoldingType.DATE), 1);
	}

	public Date getEndDate() {
		ManagedObject selectedMo = selectionHandler.getLastSelectedMo(ATTRHoldingType.INSTANCE);
		if (selectedMo == null) {
			return null;
		}
		return selectedMo.get(ATTRHoldingType.DATE);
	}

	@Override
	public Integer getInstrId() {
		return getInstrumentId();
	}
}
