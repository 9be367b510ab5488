/*
 * A Swing panel that lets a user pick an instrument, view and edit its schedule of cash flows,
 * generate a new schedule from dates, nominal, coupon rate and frequency, and save the result. The
 * constructor must run loadData, createLayout and init in that order, because the frequency cache
 * feeds the editor factory and combo built during layout, and init then installs the table model
 * and renderers. Choosing an instrument leads to refreshInstr, which fills the fields from the
 * instrument and its open typogen rows and reloads the table from CashFlowService. Additions,
 * edits, deletions and generation are tracked in deletedList and modifiedList. isModified reads
 * those lists, and commit clears them after saving the list, the use-cash-flows flag and a
 * versioned update of the instrument.
 */
package com.brabetor.client.fia.cashflows;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRRubricPanel;
import com.brabetor.client.components.deprecated.table.ATRTable;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.fia.components.InstrumentLookupPanel;
import com.brabetor.client.fia.components.InstrumentLookupUtils;
import com.brabetor.client.tablemodels.deprecated.AttxTableCellRenderer;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.util.format.DecimalFormat;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.model.TableSorter;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.table.excel.ExcelTablePolicyForSwing;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentUpdateWithVersioningOperationContext;
import com.brabetor.interfaces.fia.ws.CashFlowService;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.utils.CoefFrequencyVisitor;
import com.brabetor.model.attr.ATTRInstrRef;
import com.brabetor.model.attr.ATTRInstrument;
import com.brabetor.model.attr.CashFlowParametersForScreen;
import com.brabetor.model.drim.CashFlow;
import com.brabetor.model.drim.CashFlowPK;
import com.brabetor.model.drim.typology.TFlowType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;

/**
 * Panel gérant la composition de l'instrument en terme de cash flows.
 *
 */
public class CashFlowsPanel extends AbstractJMoPanel {

	/**
	 * Minimum size given to the three date fields and to the nominal field, whose preferred size
	 * is also 80x20.
	 */
	private static final Dimension DIM_SIZE_80_20 = new Dimension(80, 20);

	/**
	 * Preferred size of the three date fields.
	 */
	private static final Dimension DIM_SIZE_100_20 = new Dimension(100, 20);

	/**
	 * Both minimum and preferred size of the coupon field.
	 */
	private static final Dimension DIM_SIZE_60_20 = new Dimension(60, 20);

	/**
	 * Insets for the upper cell of each label/field pair: 3 pixels above and none below, so the
	 * label rests directly on the field under it.
	 */
	private static final Insets LEFT_INSETS = new Insets(3, 3, 0, 3);

	/**
	 * Insets for the lower cell of each pair: none above and 3 below, mirroring LEFT_INSETS so
	 * that each label and its field read as one unit.
	 */
	private static final Insets RIGHT_INSETS = new Insets(0, 3, 3, 3);

	private final InstrumentLookupPanel instrLookUpPanel;

	private final JTextField tfInstrCode = new JTextField();

	private final JTextField tfInstrId = new JTextField();

	private final GUIDateComboBox tfMaturityDate = new GUIDateComboBox();

	private final GUIDateComboBox tfFirstCallDate = new GUIDateComboBox();

	private final GUIDateComboBox tfIssueDate = new GUIDateComboBox();

	private final GUINumericField tfCoupon = new GUINumericField();

	private final GUINumericField tfNominal = new GUINumericField();

	private final JCheckBox cbUseCashFlows = new JCheckBox(ATRResource.getString("CashFlowsFrame.cbUseCashFlows"));

	private final ATRTable cashFlowTable = new ATRTable();

	/**
	 * Created in init, not at declaration, so it is null until the constructor has finished;
	 * commit and the table listeners rely on it being set.
	 */
	private CashFlowTableModel cashFlowModel;

	/**
	 * Latest version of the instrument on screen, or null before any selection; most actions
	 * return early while it is null.
	 */
	private ATTRInstrument instrument;

	/**
	 * Cash flows removed from the table since the last commit, whether deleted by hand or replaced
	 * by generation; a non-empty list makes isModified return true.
	 */
	private final List<CashFlow> deletedList = new ArrayList<>();

	/**
	 * Cash flows added, edited or generated since the last commit; it is filled by the dialogs, by
	 * the single-row table listener and by generateCashFlows.
	 */
	private final List<CashFlow> modifiedList = new ArrayList<>();

	/**
	 * point d'accès au service de lecture, de génération et de sauvegarde des cashflows.
	 */
	private final CashFlowService cashFlowServiceService;

	/**
	 * When true, every editing control is disabled and double-clicking a row does nothing.
	 */
	private final boolean readerMode;

	private final MoAccess moAccess;

	/**
	 * Frequency typology loaded from the cache by loadData; it feeds the editor factory for the
	 * frequency combo and lets updateInstrumentTypogens turn a stored frequency id back into its
	 * object.
	 */
	private MoSet moSet;

	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Holds the frequency last chosen in the combo or forced by updateInstrumentTypogens;
	 * generateCashFlows reads the coupon frequency from here, not from the combo.
	 */
	private final MoSelectionHandler selectionHandler;

	private JMoEditorFactory editorFactory;

	private JMoComboBox frequencyCombo;

	/**
	 * Mirror of the coupon field, refreshed from the typogen rows and from the field's action
	 * events.
	 */
	private Double fixedInterestRate;

	/**
	 * Mirror of the first call date field, set from the typogen rows and from the field's action
	 * events.
	 */
	private Date firstCallDate;

	/**
	 * Builds the UI and leaves the panel empty until selectInstrument or the lookup panel supplies
	 * an instrument.
	 */
	CashFlowsPanel(MoAccess moAccess, CashFlowService cashFlowServiceService, boolean readerMode) {
		this.moAccess = moAccess;
		this.instrLookUpPanel = new InstrumentLookupPanel(moAccess);
		this.cashFlowServiceService = cashFlowServiceService;
		this.readerMode = readerMode;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();

		tfCoupon.setName("tfCoupon");

		// Must come first, because createLayout hands moSet to the editor factory that builds the
		// frequency combo.
		loadData();
		createLayout();
		// Runs after layout, because the table has to be in place before its model and column
		// renderers are installed.
		init();
	}

	@Override
	protected void loadData() {
		// Locale-aware set of the cached frequency objects, with both the type and its language
		// variant, so that combo labels can be resolved.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE))
				.getMoSet();
	}

	/**
	 * True when rows were deleted or changed, or when the checkbox differs from the stored flag.
	 * For example, with both lists empty, a stored flag of TRUE and the box unchecked,
	 * FALSE.equals(TRUE) is false, so the method returns true. A null stored flag also counts as
	 * modified.
	 */
	public boolean isModified() {
		if (!deletedList.isEmpty()) {
			return true;
		}

		if (!modifiedList.isEmpty()) {
			return true;
		}

		// With no instrument there is no flag to compare against.
		if (instrument == null) {
			return false;
		}

		Boolean isSelected = cbUseCashFlows.isSelected() ? Boolean.TRUE : Boolean.FALSE;
		return !isSelected.equals(instrument.getCashFlowFlag());
	}

	/**
	 * Saves the whole table, not only the tracked rows, and returns false only when a step throws,
	 * in which case the error is shown and the tracking lists are left as they were.
	 */
	public boolean commit() {
		// Nothing is on screen, so there is nothing to save and the call counts as a success.
		if (instrument == null) {
			return true;
		}

		Integer instrId = instrument.getId();

		// Each row is stamped with the current instrument id before saving, including rows built
		// by the dialog or the generator.
		List<CashFlow> cfList = cashFlowModel.getCashFlowList();
		for (CashFlow cashFlow : cfList) {
			cashFlow.getPk().setInstrId(instrId);

			// The flow type is derived from the principal: a principal of 1000 gives a
			// reimbursement flow, while a principal that is null or 0.0 gives an interest flow.
			if (cashFlow.getPrincipalAmount() != null && cashFlow.getPrincipalAmount().doubleValue() != 0.0) {
				cashFlow.getPk().setFlowType(TFlowType.FLOW_TYPE_REIMBURSEMENT);
			} else {
				cashFlow.getPk().setFlowType(TFlowType.FLOW_TYPE_INTEREST);
			}
		}

		try {
			boolean cashFlowsSelected = cbUseCashFlows.isSelected();
			// The service receives the rows together with the checkbox state, so the list and the
			// flag are saved in one call.
			cashFlowServiceService.saveCashFlows(instrId, cfList, cashFlowsSelected);

			// Reload happens before the lists are cleared; refreshInstr replaces the table
			// contents with what the service now returns.
			refreshInstrument();
			clearModifications();

			// Records the new cash-flow flag as a versioned field change on the instrument, keyed
			// by its id, which is then run as an operation whose errors are reported through a
			// dialog owned by this panel.
			MultiValuesHashMap<Integer, InstrumentUpdateWithVersioningOperationContext.Modification> instrumentModifications = new MultiValuesHashMap<>();
			instrumentModifications.add(instrId, new InstrumentUpdateWithVersioningOperationContext.InstrumentModification(
					ATTRInstrumentType.CASH_FLOW_FLAG.getName(), cashFlowsSelected));

			InstrumentUpdateWithVersioningOperationContext context =
					InstrumentUpdateWithVersioningOperationContext.create(
							null,
							instrumentModifications,
							"",
							new MoOperationErrorCallbackDialog(this)
					);
			moAccess.runOperation(context);

			return true;
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
			return false;
		}
	}

	/**
	 * Entry point for callers outside the panel. An id that is not found leaves the previous
	 * instrument in place, and refreshInstr still runs, so the display is reloaded for whichever
	 * instrument is current.
	 */
	void selectInstrument(Integer instrId) {
		try {
			// Recherche de l'instrument
			ATTRInstrRef instrRef = InstrumentLookupUtils.findInstrumentsById(instrId);
			if (instrRef != null) {
				instrument = instrRef.findLatestInstrument();
				// Needs instrument already set, because the typogen query reads its release
				// number.
				updateInstrumentTypogens(instrId);
				instrLookUpPanel.setText(instrRef.getName());
			}
		} catch (Exception e) {
			// A lookup error is shown but does not stop the refresh below.
			ExceptionDialog.showException(e);
		}
		// Puis rafraichissement du panneau
		refreshInstr();
	}

	/**
	 * Reads the open typogen rows (END_DATE null) for this instrument id and the release number of
	 * the current instrument, then takes the first row of each relevant typogen type to fill the
	 * coupon, frequency and first call date. Requires instrument to be non-null.
	 */
	private void updateInstrumentTypogens(Integer instrId) {
		// Récupération des typogènes exploités
		MoList instrumentTypogenMos = moAccess
				.startQuery(AttrInstrumentTypogenType.INSTANCE,
						Constraints.and(
								Constraints.equal(AttrInstrumentTypogenType.ATINS_ID, instrId),
								Constraints.equal(AttrInstrumentTypogenType.RELEASE_NUMBER, instrument.getReleaseNumber()),
								Constraints.isNull(AttrInstrumentTypogenType.END_DATE)
						))
				.selectAll()
				.execute();
		// TAUX FIXE DU COUPON
		ManagedObject fixedInterestRateMo = instrumentTypogenMos
				.filter(new MoFieldFilter(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID,
						TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId()))
				.getFirstOrNull();
		// When there is no fixed rate row, the coupon field and fixedInterestRate are cleared.
		if (fixedInterestRateMo != null) {
			fixedInterestRate = fixedInterestRateMo.get(AttrInstrumentTypogenType.DOUBLE_VALUE);
			tfCoupon.setValue(fixedInterestRate);
		} else {
			fixedInterestRate = null;
			tfCoupon.setValue(fixedInterestRate);
		}
		// FREQUENCE DE DISTRIBUTION DU COUPON
		ManagedObject couponFrequencyMo = instrumentTypogenMos
				.filter(new MoFieldFilter(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID,
						TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId()))
				.getFirstOrNull();
		// The stored link value is a frequency id, which is resolved against moSet and then pushed
		// into both the selection handler and the combo, so that generateCashFlows sees the same
		// choice the user sees.
		if (couponFrequencyMo != null) {
			Integer couponFrequencyId = couponFrequencyMo.get(AttrInstrumentTypogenType.LINK_VALUE);
			ManagedObject frequencyMo = moSet.findMo(
					KeyBuilder.createSingle(TFrequencyType.INSTANCE, couponFrequencyId));
			selectionHandler.forceSelect(frequencyMo);
			frequencyCombo.setSelectedItem(frequencyMo);
			// The combo is enabled outside reader mode, whether a frequency was found or not.
			frequencyCombo.setEnabled(!readerMode);
		} else {
			// With no frequency row, both the handler and the combo are cleared, so an earlier
			// instrument's frequency is not reused during generation.
			selectionHandler.clearSelection(TFrequencyType.INSTANCE);
			frequencyCombo.clearSelection();
			frequencyCombo.setEnabled(!readerMode);
		}
		// DATE DE FIRST CALL
		ManagedObject firstCallDateMo = instrumentTypogenMos
				.filter(new MoFieldFilter(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID,
						TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId()))
				.getFirstOrNull();
		// A missing first call date row leaves the field empty, and getFirstCallDate will then
		// fall back to the maturity date.
		if (firstCallDateMo != null) {
			firstCallDate = firstCallDateMo.get(AttrInstrumentTypogenType.DATE_VALUE);
			tfFirstCallDate.setDate(firstCallDate);
		} else {
			tfFirstCallDate.setDate(null);
		}
	}

	private void init() {
		// The sorter installed through sortable mode is what the TableSorter casts elsewhere use
		// to map view rows to model rows.
		cashFlowTable.setSortable(true);

		cashFlowModel = new CashFlowTableModel();
		cashFlowTable.setModel(cashFlowModel);
		// Only single-row UPDATE events are recorded. fireTableDataChanged sends an update
		// spanning row 0 to Integer.MAX_VALUE, so whole-table refreshes are ignored here, which is
		// why the edit dialog path adds rows to modifiedList on its own.
		cashFlowModel.addTableModelListener(e -> {
			if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == e.getLastRow()) {
				modifiedList.add(cashFlowModel.getCashFlow(e.getFirstRow()));
			}
		});

		// Adds spreadsheet copy and paste to the table; Double cells are then formatted with
		// exactly 8 decimals, so 0.5 becomes 0.50000000.
		ExcelTablePolicyForSwing policy = ExcelSupportBuilder.addExcelSupportForSwing(cashFlowTable, null);

		DecimalFormat format = new DecimalFormat();
		format.setMinimumFractionDigits(8);
		format.setMaximumFractionDigits(8);
		policy.registerFormatForClass(Double.class, format);

		// Configuration de la table en termes d'affichage (decimales)
		TableColumnModel colModel = cashFlowTable.getColumnModel();
		colModel.getColumn(0).setCellRenderer(AttxTableCellRenderer.DATE);

		// On-screen numbers use 4 decimals with grouping: 1234.5 shows as 1,234.5000 and -0.5 as
		// -0.5000.
		AttxTableCellRenderer renderer = new AttxTableCellRenderer(
				new java.text.DecimalFormat("#,##0.0000;-#,##0.0000"));

		// Columns 1 to 3 hold amounts and share one renderer, while column 0 holds the date that
		// generation and refresh sort on.
		colModel.getColumn(1).setCellRenderer(renderer);
		colModel.getColumn(2).setCellRenderer(renderer);
		colModel.getColumn(3).setCellRenderer(renderer);
	}

	protected void createLayout() {
		this.setLayout(new GridBagLayout());

		// Must exist before createCharacteristicsPanel, because createFrequencyCombo asks this
		// factory for the combo.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
				readerMode);

		this.add(createSelectionPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5),
				0, 0));

		this.add(createCharacteristicsPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));

		// Only this row has a vertical weight, so the cash flow table takes all the extra height
		// when the panel grows.
		this.add(createCompositionPanel(), new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
	}

	/**
	 * Generation replaces every row in the table; the button is disabled in reader mode.
	 */
	private JButton createGenerateButton() {
		JButton btGenerate = new JButton(ATRResource.getString("CashFlowsFrame.btGenerate"));
		btGenerate.addActionListener(e -> generateCashFlows());
		btGenerate.setEnabled(!readerMode);

		return btGenerate;
	}

	private JButton createDeleteCashFlowButton() {
		JButton btDeleteCashFlow = new JButton(IconsResource.getImageIcon("button-delete"));
		JComponentUtils.resizeComponent(btDeleteCashFlow, new Dimension(26, 26));
		btDeleteCashFlow.setToolTipText(ATRResource.getString("CashFlowsFrame.btDeleteCashFlow.tooltip"));
		btDeleteCashFlow.addActionListener(e -> deleteCashFlow());
		btDeleteCashFlow.setEnabled(!readerMode);

		return btDeleteCashFlow;
	}

	private JButton createNewCashFlowButton() {
		JButton btNewCashFlow = new JButton(IconsResource.getImageIcon("button-new"));
		JComponentUtils.resizeComponent(btNewCashFlow, new Dimension(26, 26));
		btNewCashFlow.setToolTipText(ATRResource.getString("CashFlowsFrame.btNewCashFlow.tooltip"));
		btNewCashFlow.setVerifyInputWhenFocusTarget(true);
		btNewCashFlow.addActionListener(e -> createCashFlow());
		btNewCashFlow.setEnabled(!readerMode);

		return btNewCashFlow;
	}

	/**
	 * Date fields sit in columns 0 to 2 with labels in row 0 and fields in row 1. Nominal, coupon
	 * and frequency use rows 2 and 3 of the same columns, and the generate button goes in column
	 * 3, row 3.
	 */
	private ATRRubricPanel createCharacteristicsPanel() {
		initComponentState(tfMaturityDate, DIM_SIZE_80_20, DIM_SIZE_100_20);

		initComponentState(tfFirstCallDate, DIM_SIZE_80_20, DIM_SIZE_100_20);
		// Keeps firstCallDate in step with the field when it fires an action event.
		tfFirstCallDate.addActionListener(e -> firstCallDate = tfFirstCallDate.getDate());

		initComponentState(tfIssueDate, DIM_SIZE_80_20, DIM_SIZE_100_20);

		initComponentState(tfCoupon, DIM_SIZE_60_20, DIM_SIZE_60_20);
		tfCoupon.setType(1);
		tfCoupon.setDecimals(3);
		// Keeps fixedInterestRate in step with the coupon field when it fires an action event.
		tfCoupon.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fixedInterestRate = tfCoupon.getValue();
			}
		});

		initComponentState(tfNominal, DIM_SIZE_80_20, DIM_SIZE_80_20);
		tfNominal.setType(3);
		tfNominal.setGrouping(true);

		createFrequencyCombo();

		ATRRubricPanel pnCharacs = new ATRRubricPanel(new GridBagLayout());
		pnCharacs.setBorder(new TitledBorder(
				BorderFactory.createEtchedBorder(Color.white, new Color(156, 156, 158)),
				ATRResource.getString("CashFlowsFrame.CashFlowsGeneration")));

		addComponentIntoPanel(pnCharacs, new JLabel(ATRResource.getString("CashFlowsFrame.lbIssueDate")), 0, 0, 1, LEFT_INSETS);
		addComponentIntoPanel(pnCharacs, tfIssueDate, 0, 1, 1, RIGHT_INSETS);
		addComponentIntoPanel(pnCharacs, new JLabel(ATRResource.getString("CashFlowsFrame.lblFirstCallDate")), 1, 0, 1, LEFT_INSETS);
		addComponentIntoPanel(pnCharacs, tfFirstCallDate, 1, 1, 1, RIGHT_INSETS);
		addComponentIntoPanel(pnCharacs, new JLabel(ATRResource.getString("CashFlowsFrame.lbMaturityDate")), 2, 0, 1, LEFT_INSETS);
		// The maturity field spans two grid rows, unlike the other fields.
		addComponentIntoPanel(pnCharacs, tfMaturityDate, 2, 1, 2, RIGHT_INSETS);

		addComponentIntoPanel(pnCharacs, new JLabel(ATRResource.getString("CashFlowsFrame.lbNominal")), 0, 2, 2, LEFT_INSETS);
		addComponentIntoPanel(pnCharacs, tfNominal, 0, 3, 1, RIGHT_INSETS);
		addComponentIntoPanel(pnCharacs, new JLabel(ATRResource.getString("CashFlowsFrame.lbCoupon")), 1, 2, 1, LEFT_INSETS);
		addComponentIntoPanel(pnCharacs, tfCoupon, 1, 3, 1, RIGHT_INSETS);
		addComponentIntoPanel(pnCharacs, new JLabel(ATRResource.getString("CashFlowsFrame.lbFrequency")), 2, 2, 1, LEFT_INSETS);
		addComponentIntoPanel(pnCharacs, frequencyCombo, 2, 3, 1, RIGHT_INSETS);

		pnCharacs.add(createGenerateButton(), new GridBagConstraints(3,
				3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(
				0, 0, 3, 3), 0, 0));

		return pnCharacs;
	}

	/**
	 * Places any component in a single-column cell sizeY rows tall, with no weight, no fill and a
	 * northwest anchor, so it keeps its preferred size. Labels are passed LEFT_INSETS and fields
	 * RIGHT_INSETS.
	 */
	private void addComponentIntoPanel(ATRRubricPanel pnCharacs, JComponent label, int x, int y, int sizeY,
			Insets leftInsets) {
		pnCharacs.add(
				label,
				new GridBagConstraints(
						x,
						y,
						1,
						sizeY,
						0.0,
						0.0,
						GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE,
						leftInsets,
						0,
						0
				)
		);
	}

	/**
	 * Applies sizing and disables the component in reader mode; this is the only place the
	 * characteristic fields are enabled or disabled.
	 */
	private void initComponentState(Component component, Dimension minimumSize, Dimension preferredSize) {
		component.setMinimumSize(minimumSize);
		component.setPreferredSize(preferredSize);
		component.setEnabled(!readerMode);
	}

	private void createFrequencyCombo() {
		// The combo lists only frequencies that the coefficient visitor accepts without error and
		// rejects null entries. Its selection changes are routed to selectionHandler, which
		// generateCashFlows reads.
		frequencyCombo = editorFactory.getSelectionComboBox(
				TFrequencyType.ID,
				new MoFilter() {
					@Override
					public boolean accept(ManagedObject frequencyMo) {
						if (frequencyMo == null) {
							return false;
						}
						CoefFrequencyVisitor frequencyVisitor = new CoefFrequencyVisitor();
						TFrequencyType.visit(frequencyMo.get(TFrequencyType.ID), frequencyVisitor);
						return !frequencyVisitor.hasError();
					}
				},
				false,
				new SelectionChange.Default(TFrequencyType.INSTANCE, selectionHandler));
		frequencyCombo.setMinimumSize(new Dimension(140, 20));
		frequencyCombo.setPreferredSize(new Dimension(140, 20));
		frequencyCombo.setEnabled(!readerMode);
	}

	private ATRRubricPanel createSelectionPanel() {
		instrLookUpPanel.setMinimumSize(new Dimension(270, 22));
		instrLookUpPanel.setPreferredSize(new Dimension(270, 22));
		// Before the lookup result replaces the current instrument, pending changes are offered
		// for saving or discarded. A null lookup result leaves the panel unchanged.
		instrLookUpPanel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkModifications();

				ATTRInstrRef instrRef = instrLookUpPanel.getInstrument();
				if (instrRef != null) {
					tfInstrCode.setText(instrRef.getCode());

					instrument = instrRef.findLatestInstrument();
					refreshInstr();
				}
			}
		});

		tfInstrCode.setMinimumSize(new Dimension(140, 20));
		tfInstrCode.setPreferredSize(new Dimension(140, 20));
		// Instrument code and id are display-only and are filled by the lookup and by
		// refreshInstr.
		tfInstrCode.setEditable(false);
		tfInstrCode.setName("tfInstrCode");

		tfInstrId.setMinimumSize(new Dimension(90, 20));
		tfInstrId.setPreferredSize(new Dimension(90, 20));
		tfInstrId.setEditable(false);
		tfInstrId.setName("tfInstrId");

		ATRRubricPanel pnSelection = new ATRRubricPanel(new GridBagLayout());
		pnSelection.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(156, 156, 158)), ATRResource
				.getString("CashFlowsFrame.Instrument")));

		pnSelection.add(instrLookUpPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 3, 3), 0, 0));

		pnSelection.add(new JLabel(ATRResource.getString("CashFlowsFrame.lbId")), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		pnSelection.add(tfInstrId, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				RIGHT_INSETS, 0, 0));

		pnSelection.add(new JLabel(ATRResource.getString("CashFlowsFrame.lbCode")), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		pnSelection.add(tfInstrCode, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				RIGHT_INSETS, 0, 0));

		return pnSelection;
	}

	private ATRRubricPanel createCompositionPanel() {
		cbUseCashFlows.setMargin(new Insets(0, 0, 0, 0));
		cbUseCashFlows.setEnabled(!readerMode);

		// A double-click opens the edit dialog for the selected row; the handler itself checks the
		// click count and reader mode.
		cashFlowTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				showCashFlowDetails(e);
			}
		});

		ATRRubricPanel pnComposition = new ATRRubricPanel(new GridBagLayout());
		pnComposition.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
				new Color(156, 156, 158)), ATRResource.getString("CashFlowsFrame.CashFlowsList")));

		JScrollPane cashFlowSP = new JScrollPane();
		cashFlowSP.setViewportView(cashFlowTable);

		JPanel pnCompo = new JPanel(new GridBagLayout());
		pnCompo.setPreferredSize(new Dimension(400, 200));

		pnCompo.add(cashFlowSP, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		pnCompo.add(createCashFlowToolBar(), new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				new Insets(5, 0, 5, 5), 0, 0));

		pnComposition.add(pnCompo, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		// The use-cash-flows checkbox sits above the table, in row 0 of the composition panel; its
		// state is compared by isModified and sent by commit.
		pnComposition.add(cbUseCashFlows, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 5, 3, 3), 0, 0));

		return pnComposition;
	}

	private JToolBar createCashFlowToolBar() {
		JToolBar tbCompo = new JToolBar(JToolBar.VERTICAL);
		tbCompo.setFloatable(false);

		tbCompo.add(createNewCashFlowButton(), null);
		tbCompo.add(createDeleteCashFlowButton(), null);
		return tbCompo;
	}

	/**
	 * Deletes every selected row. Each view row is translated through the sorter into a model
	 * index, and all rows are collected before any removal, because removing inside the loop would
	 * shift model indices so that later translations point at the wrong rows.
	 */
	private void deleteCashFlow() {
		int[] rows = cashFlowTable.getSelectedRows();
		List<CashFlow> toDelete = new ArrayList<>();
		if (rows.length >= 0) {
			for (int selectedRowIndex = 0; selectedRowIndex < rows.length; selectedRowIndex++) {
				int index = ((TableSorter) cashFlowTable.getModel()).getRowTranslation(rows[selectedRowIndex]);
				CashFlow cf = cashFlowModel.getCashFlow(index);

				// The removed rows are kept in deletedList so that isModified reports the change.
				deletedList.add(cf);
				toDelete.add(cf);
			}
			toDelete.forEach(cashFlow -> cashFlowModel.removeCashFlow(cashFlow));
		}
	}

	/**
	 * Edits the double-clicked row in place through EditCashFlowDialog; a cancelled dialog leaves
	 * the row and the tracking lists untouched.
	 */
	private void showCashFlowDetails(MouseEvent e) {
		if (readerMode) {
			return;
		}

		if (e.getClickCount() > 1) {
			int row = cashFlowTable.getSelectedRow();
			// La table est triée : conversion de la ligne affichée en ligne du modèle
			if (row >= 0) {
				row = ((TableSorter) cashFlowTable.getModel()).getRowTranslation(row);
			}
			// Nothing selected: there is no cash flow to edit.
			if (row < 0) {
				return;
			}
			CashFlow cf = cashFlowModel.getCashFlow(row);

			EditCashFlowDialog dialog = new EditCashFlowDialog(cf);
			if (!dialog.isCancelled()) {
				// The contains check keeps a row that is edited twice from being listed twice.
				if (!modifiedList.contains(cf)) {
					modifiedList.add(cf);
				}
				// Refreshes the display after the in-place edit; the table listener ignores this
				// whole-table event, which is why the row was recorded just above.
				cashFlowModel.fireTableDataChanged();
			}

			dialog.dispose();
		}
	}

	/**
	 * Reloads the latest version of the current instrument after a save and redraws the panel; it
	 * needs instrument to be non-null, which commit ensures.
	 */
	private void refreshInstrument() {
		try {
			// Recherche de l'instrument
			ATTRInstrRef instrRef = InstrumentLookupUtils.findInstrumentsById(instrument.getInstrId());
			if (instrRef != null) {
				instrument = instrRef.findLatestInstrument();
				refreshInstr();
			}
		} catch (Exception e) {
			ExceptionDialog.showException(e);
		}
	}

	/**
	 * Called after a successful commit or when the user declines to save, so that isModified then
	 * depends only on the checkbox.
	 */
	private void clearModifications() {
		deletedList.clear();
		modifiedList.clear();
	}

	/**
	 * A YES answer saves through commit and NO discards the tracking lists. Closing the dialog
	 * does neither, so the pending changes stay tracked while the caller goes on to load the new
	 * instrument.
	 */
	private void checkModifications() {
		if (isModified()) {
			int value = JOptionPane.showConfirmDialog(this, ATRResource.getString("BasketFrame.cmGisement.confirm"), ATRResource
					.getString("BasketFrame.cmGisement.confirmTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (value == JOptionPane.YES_OPTION) {
				commit();
			} else if (value == JOptionPane.NO_OPTION) {
				clearModifications();
			}
		}
	}

	/**
	 * The instrument id comes from the current instrument, or else from the lookup panel's
	 * selection; with neither there is nothing to attach the new row to, so the method does
	 * nothing.
	 */
	private void createCashFlow() {
		Integer instrId = null;
		if (instrument != null) {
			instrId = instrument.getId();
		} else if (instrLookUpPanel.getInstrument() != null) {
			instrId = instrLookUpPanel.getInstrument().getId();
		}

		if (instrId == null) {
			return;
		}

		// Only the instrument id is set on the key here; commit later assigns the flow type from
		// the principal.
		CashFlowPK pk = new CashFlowPK();
		pk.setInstrId(instrId);

		CashFlow cashFlow = new CashFlow();
		cashFlow.setPk(pk);

		EditCashFlowDialog dialog = new EditCashFlowDialog(cashFlow);
		// The new row is added to the table and tracked only when the dialog was not cancelled.
		if (!dialog.isCancelled()) {
			modifiedList.add(cashFlow);
			cashFlowModel.addCashFlow(cashFlow);
		}

		dialog.dispose();
	}

	/**
	 * Copies the on-screen characteristics into the in-memory instrument, asks the service for a
	 * schedule and replaces the table with it. For example, with 3 rows shown and 10 generated,
	 * deletedList gains the 3 old rows and modifiedList the 10 new ones. A null result empties the
	 * table.
	 */
	private void generateCashFlows() {
		if (instrument == null) {
			return;
		}

		// Rafraichissement de l'instrument avec les nouvelles valeurs
		instrument.setIssueDate(tfIssueDate.getDate());
		instrument.setFirstCallDate(tfFirstCallDate.getDate());
		instrument.setMaturityDate(tfMaturityDate.getDate());
		instrument.setFaceValue(tfNominal.getValue());
		instrument.setFixedInterestRate(tfCoupon.getValue());
		// The frequency comes from the selection handler, not directly from the combo; no
		// selection sends a null frequency id.
		ManagedObject frequencyMo = selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
		Integer couponFrequencyId = frequencyMo == null ? null : frequencyMo.get(TFrequencyType.ID);
		instrument.setCouponFrequency(couponFrequencyId);

		try {
			CashFlowParametersForScreen generateCashFlowParameters = new CashFlowParametersForScreen(
					getFirstCallDate(), tfCoupon.getValue(), couponFrequencyId);
			List<CashFlow> cashFlows = cashFlowServiceService.generateCashFlows(instrument, generateCashFlowParameters);

			if (cashFlows == null) {
				cashFlows = Collections.emptyList();
			}

			deletedList.addAll(cashFlowModel.getCashFlowList());
			cashFlowModel.setCashFlowList(cashFlows);
			modifiedList.addAll(cashFlows);

			((TableSorter) cashFlowTable.getModel()).sortByColumn(0);
		} catch (Exception e) {
			ExceptionDialog.showException(e);
		}
	}

	/**
	 * Returns the first call date field when filled, otherwise the instrument's maturity date; it
	 * needs instrument to be non-null, which generateCashFlows checks.
	 */
	private Date getFirstCallDate() {
		if (tfFirstCallDate.getDate() != null) {
			return tfFirstCallDate.getDate();
		} else {
			return instrument.getMaturityDate();
		}
	}

	/**
	 * Redraws every field and reloads the table from the service for the current instrument. The
	 * tracking lists are left untouched, so callers clear or commit them themselves.
	 */
	private void refreshInstr() {
		if (instrument == null) {
			return;
		}

		updateInstrumentTypogens(instrument.getInstrId());

		tfIssueDate.setDate(instrument.getIssueDate());
		tfMaturityDate.setDate(instrument.getMaturityDate());
		tfNominal.setValue(instrument.getFaceValue());

		// The checkbox is set from isCashFlowsDefined, while isModified compares it with
		// getCashFlowFlag.
		cbUseCashFlows.setSelected(instrument.isCashFlowsDefined());

		tfInstrId.setText("" + instrument.getId());
		tfInstrCode.setText("" + instrument.getCode());

		try {
			// A null list from the service is treated as an empty schedule, and the rows are then
			// sorted by date in column 0.
			List<CashFlow> cfList = cashFlowServiceService.getInstrumentCashFlows(instrument.getId());
			if (cfList == null) {
				cfList = Collections.emptyList();
			}

			cashFlowModel.setCashFlowList(cfList);

			((TableSorter) cashFlowTable.getModel()).sortByColumn(0);
		} catch (Exception e) {
			ExceptionDialog.showException(e);
		}
	}
}
