/*
 * Shows and edits the portfolio classification overrides of one instrument in a Swing panel.
 * setSelectedInstrument loads a new MoSet for the instrument, then rebuilds the panel context, the
 * status handler and the whole layout. The layout holds the instrument's name and code, a
 * radio-driven portfolio selection section and the override table. The table filter reads the
 * radio buttons and the combo selections each time the table refreshes. commit validates the
 * dates, shows any messages, and saves through moAccess only when no error remains and the set
 * holds changes.
 */
package com.brabetor.client.datamgt.instrument.management.exception;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupPanel;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.datamgt.instrument.management.exception.checker.InstrumentExceptionDateOverlapCheck;
import com.brabetor.client.datamgt.instrument.management.exception.components.TypologyValueCellEditorProvider;
import com.brabetor.client.datamgt.instrument.management.exception.stringifier.PtfClassificationOverrideStringifier;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetImpl;
import com.brabetor.core.mo.checks.BeginDateShouldBeBeforeEndDateCheck;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.DefaultParentProvider;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.editor.CellEditorProvider;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.CategoryDescription;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Optional;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

/**
 * Holds one MoPanelContext at a time. The editor factory, table, actions and status handler are
 * all built from it, so they must be rebuilt together whenever the context is replaced.
 */
public class InstrumentExceptionPanel extends AbstractJMoPanel {
	private final MoAccess moAccess;
	/**
	 * When true, the value and date columns are plain columns and there is no toolbar and no
	 * new/delete popup entries; isModified then always returns false, so commit never saves.
	 */
	private final boolean rightReadOnly;
	/**
	 * Null until setSelectedInstrument first runs; read when the new action is built and when
	 * audit rows are reloaded after a save.
	 */
	private Integer selectedInstrId;
	private JMoEditorFactory editorFactory;
	private NewInstrumentExceptionAction newInstrumentExceptionAction;
	private DeleteInstrumentExceptionAction deleteInstrumentExceptionAction;
	private JMoTable instrumentExceptionTable;
	private JRadioButton portfolioLotRadioBtn;
	private JRadioButton onePortfolioRadioBtn;
	private JRadioButton allPortfolioRadioBtn;
	private MoPanelContext moPanelContext;
	private MoSetStatusHandler statusHandler;

	/**
	 * Constructor for the instrument exception panel.
	 * @param moAccess {@link MoAccess}
	 * @param rightReadOnly read only right for the panel
	 */
	InstrumentExceptionPanel(final MoAccess moAccess, boolean rightReadOnly) {
		// Starts from an empty MoSetImpl so the context and status handler exist before any
		// instrument is chosen. The layout is not built here; createLayout must run before
		// refreshTable or commit, because both use the table field it assigns.
		this.moAccess = moAccess;
		this.rightReadOnly = rightReadOnly;

		// Create link moPanelContext
		createMoPanelContext(new MoSetImpl());
		initMoSetStatusHandler();
	}

	/**
	 * The context is always created editable; read-only behaviour comes only from the column,
	 * toolbar and popup choices made in createTablePanel and addPopupMenu.
	 */
	private void createMoPanelContext(final MoSet moSet) {
		moPanelContext = MoPanelContextBuilder
				.init(moAccess, moSet)
				.withMoSelectionHandler(new MoSelectionHandler())
				.withReadOnly(false)
				.getPanelContext();
	}

	/**
	 * Binds to the current context's MoSet, so it must be recreated after every
	 * createMoPanelContext call, or it would keep validating the previous set. The two checks
	 * cover begin date before end date, and overlapping date ranges.
	 */
	private void initMoSetStatusHandler() {
		statusHandler = new MoSetStatusHandler(
				moPanelContext.getMoSet(),
				new ObjectType[]{PtfClassificationOverrideType.INSTANCE},
				false,
				moPanelContext.getDescriptionHandler());
		statusHandler.addCheck(new BeginDateShouldBeBeforeEndDateCheck(
				PtfClassificationOverrideType.INSTANCE,
				PtfClassificationOverrideType.BEGIN_DATE,
				PtfClassificationOverrideType.END_DATE
		));
		statusHandler.addCheck(new InstrumentExceptionDateOverlapCheck());
	}

	protected void createLayout() {
		// Clear the Panel before creating it
		removeAll();

		setLayout(new BorderLayout());
		// Rebuilt from the current context so that new combos and buttons work on the newly loaded
		// MoSet.
		editorFactory = new JMoEditorFactory(moPanelContext);

		// Build AND Add Panels

		JPanel mainPanel = new JPanel(new BorderLayout());
		// The selection panel is built before the table panel because the table filter reads the
		// radio button fields that createPortfolioSelectionPanel assigns.
		JPanel selectionPanel = GUIGridPanelBuilder.init()
				.add(createInstrumentInfoPanel())
				.newRow()
				.add(createPortfolioSelectionPanel())
				.getPanel();
		mainPanel.add(selectionPanel, BorderLayout.NORTH);
		// Starts in the "all portfolios" mode, in which the table filter accepts every row.
		allPortfolioRadioBtn.doClick();

		mainPanel.add(createTablePanel(), BorderLayout.CENTER);

		add(mainPanel);
	}

	private JComponent createPortfolioSelectionPanel() {
		final PortfolioPanel portfPanel = PortfolioComboBoxBuilder.init(editorFactory)
				.withMoFilter(portfolioMo -> {
					if (portfolioMo != null) {
						return moPanelContext.getMoSet()
								.getAll(PtfClassificationOverrideType.INSTANCE)
								.getUniqueValues(PtfClassificationOverrideType.PORTF_ID).contains(portfolioMo.get(PortfolioType.ID));
					} else {
						return false;
					}
				})
				.withNameStringifier(new PortfolioType.PortfolioWithAllPortfoliosMoStringifier(PortfolioType.NAME))
				.withCodeStringifier(new PortfolioType.PortfolioWithAllPortfoliosMoStringifier(PortfolioType.CODE))
				.get(moAccess, moPanelContext.getSelectionHandler());
		final EntityRadioSelection ptfRadioSelection = new EntityRadioSelection((AbstractEntityPanel) portfPanel,
				GUIGridRadioButtonPanelBuilder.RadioSelection.NULL);

		final PortfolioGroupPanel portfolioGroupPanel = PortfolioGroupComboBoxBuilder.init(editorFactory)
				.withMoFilter(portfolioLotMo -> {
					if (portfolioLotMo != null) {
						final Set<Integer> portfolioIds = moPanelContext.getMoSet().getAll(
								PortfolioLotCompoType.INSTANCE,
								new MoFieldFilter(PortfolioLotCompoType.PORTFOLIO_LOT_ID, portfolioLotMo.get(PortfolioLotType.ID)))
								.getUniqueValues(PortfolioLotCompoType.PORTFOLIO_ID);

						final Set<Integer> uniqueValues = moPanelContext.getMoSet().getAll(PtfClassificationOverrideType.INSTANCE)
								.getUniqueValues(PtfClassificationOverrideType.PORTF_ID);

						for (final Integer portfolioId : portfolioIds) {
							if (uniqueValues.contains(portfolioId)) {
								return true;
							}
						}
					}

					return false;
				})
				.get(moAccess, moPanelContext.getSelectionHandler());
		final EntityRadioSelection ptfLotRadioSelection = new EntityRadioSelection(portfolioGroupPanel,
				GUIGridRadioButtonPanelBuilder.RadioSelection.NULL);

		final GUIGridRadioButtonPanelBuilder builder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
		// Default SelectionChange for all portfolios
		final GUIGridRadioButtonPanelBuilder.RadioSelection ptfAllRadioSelection = selected -> {
			// Do Nothing
		};
		builder.addRadioButton(ATRResource.getString("AllPortfolios"), ptfAllRadioSelection)
				.newRow()
				.addRadioButton(ATRResource.getString("LotPortfolios"), portfolioGroupPanel, ptfLotRadioSelection)
				.newRow()
				.addRadioButton(ATRResource.getString("LaunchCalculSelectedPortfolio"), portfPanel, ptfRadioSelection);
		// The indices follow the addRadioButton order above (0 all, 1 lot, 2 single portfolio);
		// reordering the buttons would bind these fields to the wrong modes.
		allPortfolioRadioBtn = builder.getRadioButton(0);
		allPortfolioRadioBtn.setName("allPortfolioRadioBtn");
		portfolioLotRadioBtn = builder.getRadioButton(1);
		portfolioLotRadioBtn.setName("portfolioLotRadioBtn");
		onePortfolioRadioBtn = builder.getRadioButton(2);
		onePortfolioRadioBtn.setName("onePortfolioRadioBtn");

		MoGuiUtils.autoAdjustComboBoxSize(
				new JComponent[] {
						portfPanel.getCombo(),
						portfolioGroupPanel.getCombo()
				},
				200
		);
		return GUIGridPanelBuilder.init()
				.add(builder.getPanel(1))
				.newRow()
				.addComponentAtEndOfTheLine(new Component[]{createViewButton()})
				.getSectionPanel("IN20.portfolioSelection", true);
	}

	private JButton createViewButton() {
		return editorFactory.getJButton(
				JButtonBuilder.init()
				.withAbstractAction(new CustomAbstractAction() {
					@Override
					public void actionPerformed() {
						// A refresh re-runs the table filter, so the rows then match the current
						// radio choice and combo selection.
						refreshTable(BetweenSaveStateAndRefreshFunctor.NULL);
					}
				})
				.withName("viewButton")
				.withTooltip(ATRResource.getString("button.View"))
				.withLabel(ATRResource.getString("button.View"))
				.withIcon(IconsResource.getImageIcon("preview.icon"))
		);
	}

	private JComponent createInstrumentInfoPanel() {
		final JTextField instrumentNameTextField = JMoEditorFactory.getJTextFieldReadOnly("instrumentNameTextField");
		final MoSet moSet = moPanelContext.getMoSet();
		// The instrument is the first ATTRInstrumentType row in the set; with the initial empty
		// set both text fields show an empty string.
		final Optional<ManagedObject> attrInstrumentOption = Optional.ofNullable(
				moSet.getAll(ATTRInstrumentType.INSTANCE).getFirstOrNull()
		);
		instrumentNameTextField.setText(
				attrInstrumentOption
						.map(attrInstrumentMo -> attrInstrumentMo.get(ATTRInstrumentType.NAME))
						.orElse("")
		);

		final JTextField instrumentCodeTextField = JMoEditorFactory.getJTextFieldReadOnly("instrumentCodeTextField");
		instrumentCodeTextField.setText(
				attrInstrumentOption
						.map(attrInstrumentMo -> attrInstrumentMo.get(ATTRInstrumentType.CODE))
						.orElse("")
		);
		return GUIGridPanelBuilder.init()
				.setMinSizeForTextBox(new Dimension(350, 20))
				.add(moPanelContext.getDescriptionHandler().getName(ATTRInstrumentType.NAME), instrumentNameTextField)
				.setMinSizeForTextBox(new Dimension(150, 20))
				.add(moPanelContext.getDescriptionHandler().getName(ATTRInstrumentType.CODE), instrumentCodeTextField)
				.getSectionPanel("Instrument", true);
	}


	private JMoTablePanel createTablePanel() {
		final CellEditorProvider typologyCellEditorProvider = new TypologyValueCellEditorProvider(moPanelContext);

		// The audit button column is added first, which is why column 0 is resized as an icon
		// column below.
		final JMoTableBuilder builder = JMoTableBuilder.init(PtfClassificationOverrideType.INSTANCE, moPanelContext, statusHandler)
				.setSelectionMultiple(true)
				.setFilter(getTableMoFilter())
				.addButtonColumn("", ATRResource.getString("btn.audit"), createAuditActionConverter())
				.addColumn(PtfClassificationOverrideType.PORTF_ID).setCurrentColumnFilterable()
				.addColumn(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID).setCurrentColumnFilterable();

		// Only an editable panel gets editors for the value and dates; the value column uses the
		// typology editor provider, whose choices depend on the row's typology description.
		if (!rightReadOnly) {
			builder.addEditableColumn(ATRResource.getString("value"), PtfClassificationOverrideType.TYPOLOGY_ID, typologyCellEditorProvider)
					.addEditableColumn(PtfClassificationOverrideType.BEGIN_DATE)
					.addEditableColumn(PtfClassificationOverrideType.END_DATE);
		} else {
			builder.addColumn(ATRResource.getString("value"), PtfClassificationOverrideType.TYPOLOGY_ID)
					.addColumn(PtfClassificationOverrideType.BEGIN_DATE)
					.addColumn(PtfClassificationOverrideType.END_DATE);
		}

		final JMoTablePanel tablePanel = builder.differentiateEditedObject()
				.getTablePanel(DefaultParentProvider.INSTANCE);
		instrumentExceptionTable = tablePanel.getTable();
		instrumentExceptionTable.setName("instrumentExceptionTable");
		TableUtils.resizeIconColumn(instrumentExceptionTable, 0);
		// The instrument id is read here when the table is built; since setSelectedInstrument
		// rebuilds the layout after changing the id, a new action is created with the new id.
		newInstrumentExceptionAction = new NewInstrumentExceptionAction(moPanelContext, selectedInstrId, this);
		// Created even in read-only mode, because the selection listener registered in
		// addPopupMenu enables and disables it.
		deleteInstrumentExceptionAction = new DeleteInstrumentExceptionAction(moPanelContext, this);

		// create toolbar using swing components
		if (!rightReadOnly) {
			createToolbar(tablePanel);
		}

		// add popup menu
		addPopupMenu();

		return tablePanel;
	}

	@NotNull
	private MoFilter getTableMoFilter() {
		// Evaluated per row on each refresh. With "one portfolio" selected and portfolio 7 chosen,
		// a row with PORTF_ID 7 passes and one with 5 does not. If the active mode has no combo
		// selection yet, control falls through to the final false, so the table shows nothing.
		return mo -> {
			final Integer portfolioId = mo.get(PtfClassificationOverrideType.PORTF_ID);
			if (allPortfolioRadioBtn.isSelected()) {
				return true;
			}
			if (onePortfolioRadioBtn.isSelected()) {
				final ManagedObject selectedPortfolioMo = moPanelContext.getSelectionHandler()
						.getLastSelectedMo(PortfolioType.INSTANCE);
				if (selectedPortfolioMo != null) {
					final Integer selectedPortfolioId = selectedPortfolioMo.get(PortfolioType.ID);
					return IntegerUtils.equals(portfolioId, selectedPortfolioId);
				}
			}
			if (portfolioLotRadioBtn.isSelected()) {
				final ManagedObject selectedPortfolioLotMo = moPanelContext.getSelectionHandler()
						.getLastSelectedMo(PortfolioLotType.INSTANCE);
				if (selectedPortfolioLotMo != null) {
					// A lot's member portfolio ids come from its composition rows; a row passes
					// when its PORTF_ID is among them.
					final Set<Integer> selectedPortfolioIds = moPanelContext.getMoSet().getAll(
							PortfolioLotCompoType.INSTANCE,
							new MoFieldFilter(PortfolioLotCompoType.PORTFOLIO_LOT_ID, selectedPortfolioLotMo.get(PortfolioLotType.ID)))
							.getUniqueValues(PortfolioLotCompoType.PORTFOLIO_ID);
					return selectedPortfolioIds.contains(portfolioId);
				}
			}
			return false;
		};
	}

	@NotNull
	private MoStringifier getTypologyValueMoStringifier() {
		// Resolves the row's typology description, from which CategoryDescription gives the object
		// type and key field holding the values. The value row is found by TYPOLOGY_ID and
		// formatted with the category's stringifier; when no row matches, a null value row is
		// passed to that stringifier.
		return (mo, readOnlyMoSet) -> {
			final MoSet localMoSet = moPanelContext.getMoSet();
			final Integer typoDescrId = mo.get(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID);
			final ManagedObject typoDescrMo = localMoSet.findMo(
					KeyBuilder.createSingle(TypologyDescriptionType.INSTANCE, typoDescrId));
			final CategoryDescription categoryDescription = CategoryDescription.initialise(typoDescrMo, localMoSet, moAccess);
			final Integer typoId = mo.get(PtfClassificationOverrideType.TYPOLOGY_ID);
			final ManagedObject typoMo = localMoSet.find(categoryDescription.getObjectType(),
					categoryDescription.getTypoKeyField(typoDescrId), typoId).getFirstOrNull();
			return categoryDescription.getStringifier().toString(typoMo, localMoSet);
		};
	}

	private void createToolbar(final JMoTablePanel tablePanel) {
		final JToolBar toolBar = tablePanel.getToolBar();
		// Only called for editable panels, so read-only users get no new or delete buttons.
		toolBar.setVisible(true);
		toolBar.add(createNewButton());
		toolBar.add(createDeleteButton());
	}

	private void addPopupMenu() {
		// Starts from the default table menu. New and delete are added only when editable; the
		// portfolio characteristics entry is always present.
		final JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(instrumentExceptionTable);
		if (!rightReadOnly) {
			popupMenu.add(deleteInstrumentExceptionAction);
			popupMenu.add(newInstrumentExceptionAction);
		}
		popupMenu.add(createViewPortfolioCharacteristicsAction());
		instrumentExceptionTable.setPopupMenu(popupMenu);
	}

	private JButton createNewButton() {
		final JButton newButton = editorFactory.getJButton(
				JButtonBuilder
				.init()
				.withAbstractAction(newInstrumentExceptionAction)
		);
		newButton.setName("addException");
		newButton.setText("");
		return newButton;
	}

	private JMoButton createDeleteButton() {
		final JMoButton deleteButton = new JMoButton(deleteInstrumentExceptionAction);
		deleteButton.setName("deleteException");
		deleteButton.setToolTipText(ATRResource.getString("button.Remove"));
		deleteButton.setText("");

		return deleteButton;
	}

	private PortfolioCharacteristicsAction createViewPortfolioCharacteristicsAction() {
		// The functor finds the portfolio of the last selected override by its key. The listener
		// below keeps the action disabled while no override is selected, which is when there is no
		// row for the functor to read.
		final PortfolioCharacteristicsAction portfolioCharacteristicsAction =
				PortfolioCharacteristicsAction.Builder.initialise(moAccess)
						.withFunctor(() ->  {
							final ManagedObject graphicalMo = moPanelContext.getSelectionHandler()
									.getLastSelectedMo(PtfClassificationOverrideType.INSTANCE);
							return moPanelContext.getMoSet().findMo(
									KeyBuilder.createSingle(PortfolioType.INSTANCE,
											graphicalMo.get(PtfClassificationOverrideType.PORTF_ID))
							);
						})
						.getAction();
		// Must run after deleteInstrumentExceptionAction exists, because this listener enables
		// both actions on a selection and disables them on a cleared one. When the override's
		// portfolio is found, the label becomes the View text plus the portfolio name in quotes,
		// with the aggregated or standard portfolio icon.
		moPanelContext.getSelectionHandler().addListener(PtfClassificationOverrideType.INSTANCE,
				(MoSingleSelectionListener) ptfOverrideMo -> {
					portfolioCharacteristicsAction.setEnabled(ptfOverrideMo != null);
					deleteInstrumentExceptionAction.setEnabled(ptfOverrideMo != null);
					if (ptfOverrideMo == null) {
						return;
					}

					final ManagedObject portfMo = MoLinkUtils.findTargetMo(ptfOverrideMo,
							PtfClassificationOverrideType.PORTF_ID,
							moPanelContext.getMoSet());
					if (portfMo != null) {
						// add icon & text
						ImageIcon icon = IconRepository.STANDARD_PORTFOLIO_ICON;
						if (TPortfolioTypeType.isAggregated(portfMo)) {
							icon = IconRepository.AGGREGATED_PORTFOLIO_ICON;
						}
						portfolioCharacteristicsAction.putValue(AbstractAction.SMALL_ICON, icon);
						portfolioCharacteristicsAction.putValue(AbstractAction.NAME,
								ATRResource.getString("button.View") + " '" + portfMo.get(PortfolioType.NAME) + "'...");
						portfolioCharacteristicsAction.setEnabled(true);
					}
				});
		return portfolioCharacteristicsAction;
	}

	/**
	 * The functor runs after the table has refreshed and before revalidation, so callers can act
	 * on the refreshed rows; NULL does nothing.
	 */
	void refreshTable(final BetweenSaveStateAndRefreshFunctor functor) {
		instrumentExceptionTable.refresh();
		functor.run();
		instrumentExceptionTable.revalidate();
	}

	@Override
	public boolean isModified() {
		// Read-only panels never report changes, so commit reaches no save.
		if (rightReadOnly) {
			return false;
		} else {
			return moPanelContext.getMoSet().containsChanges();
		}
	}

	@Override
	public boolean commit() {
		// The checks are re-run on the current set. The dialog lists warnings and errors alike,
		// but only errors stop the commit.
		statusHandler.refresh();
		if (statusHandler.hasMessages()) {
			JMoStatusTableDialog.init(moPanelContext.getMoSet(),
					statusHandler.getReportMessages(),
					moPanelContext.getDescriptionHandler(), this)
					.withSpecificStringifier(PtfClassificationOverrideType.INSTANCE, new PtfClassificationOverrideStringifier(moPanelContext))
					.get()
					.showDialog();
			if (statusHandler.hasAtLeastOneError()) {
				// commit can't be done, there are errors
				repaint();
				return false;
			}
		}

		// If commit can be done and moSet is modified --> do save
		if (isModified()) {
			// Returns applyChanges' result. After saving, the Audit rows for the instrument are
			// reloaded into the set so that the audit icon column reflects new entries, and then
			// the table is repainted.
			return moAccess.applyChanges(moPanelContext.getMoSet(), new AuditCommentFunctor() {
				@Override
				public void onSave() {
					moPanelContext.getMoSet().reset(
							new ObjectType[] {AuditType.INSTANCE},
							InstrumentExceptionUtils.getAuditMos(moAccess, selectedInstrId)
					);
					instrumentExceptionTable.repaint();
				}
			});
		}

		// If commit can be done and moSet is not modified --> do nothing
		return true;
	}


	/**
	 * Set the state of the panel according to the instrument selected in the tree
	 */
	void setSelectedInstrument(Integer instrId) {
		// Selecting the same id again keeps the current set and its unsaved edits; a different id
		// replaces the set with a freshly built one.
		if (Utils.equals(instrId, selectedInstrId)) {
			return;
		}
		selectedInstrId = instrId;
		// The order matters: the new set feeds the context, the status handler binds to the
		// context's set, and the layout uses both.
		final MoSet moSet = InstrumentExceptionUtils.buildMoSet(moAccess, selectedInstrId);
		createMoPanelContext(moSet);
		initMoSetStatusHandler();
		createLayout();
		instrumentExceptionTable.revalidate();
	}

	/**
	 * Returns null when no instrument is selected or when the instrument row is not in the set.
	 */
	ManagedObject getSelectedAttrInstrumentMo() {
		return moPanelContext.getMoSet()
				.find(ATTRInstrumentType.INSTANCE, ATTRInstrumentType.ID, selectedInstrId)
				.getFirstOrNull();
	}

	/**
	 * Callback run by refreshTable between the table refresh and revalidation; NULL is the no-op
	 * used by the View button.
	 */
	public interface BetweenSaveStateAndRefreshFunctor {
		BetweenSaveStateAndRefreshFunctor NULL = () -> {};
		void run();
	}

	private ActionConverter createAuditActionConverter() {
		// Drives the audit button column. The button is visible for every non-null row. Clicking
		// it opens the audit dialog under a busy cursor, and the finally block clears the busy
		// cursor even when the dialog throws.
		return new ActionConverter() {
			@Override
			public void process(ManagedObject overrideMo) {
				if (overrideMo != null) {
					GUIUtils.busyOn(InstrumentExceptionPanel.this);
					try {
						new DefaultAuditDialog(
								overrideMo,
								InstrumentExceptionPanel.this,
								moPanelContext.getMoSet(),
								moAccess
						).setVisible(true);
					} finally {
						GUIUtils.busyOff(InstrumentExceptionPanel.this);
					}
				}
			}

			@Override
			public boolean hasAction(ManagedObject overrideMo) {
				return true;
			}

			@Override
			public boolean isEnabled(ManagedObject overrideMo) {
				return true;
			}

			@Override
			public boolean isVisible(ManagedObject overrideMo) {
				return overrideMo != null;
			}

			@Override
			public String getToolTip(ManagedObject overrideMo) {
				return null;
			}

			@Override
			public ImageIcon toIcon(ManagedObject overrideMo) {
				// Only rows that already have audit entries get the blue audit icon; other rows
				// show no icon.
				if (hasAudit(overrideMo)) {
					return IconsResource.getImageIcon("audit.blue.12");
				}
				return null;
			}

			@Override
			public MoStringifier getStringifier() {
				// Gives the text form of the column: "TRUE" when the row has audit entries,
				// otherwise "FALSE".
				return (overrideMo, readOnlyMoSet) -> (hasAudit(overrideMo)) ? "TRUE" : "FALSE";
			}

			private boolean hasAudit(ManagedObject overrideMo) {
				if (overrideMo == null) {
					return false;
				}
				// Matches Audit rows by entity id; for an override with ID 12, any Audit row whose
				// ENTITY_ID is 12 makes this true. Only Audit rows loaded into the set count.
				final MoFieldFilter filter = new MoFieldFilter(AuditType.ENTITY_ID, overrideMo.get(PtfClassificationOverrideType.ID));

				return !moPanelContext.getMoSet().getAll(AuditType.INSTANCE, filter).isEmpty();
			}
		};
	}

}
