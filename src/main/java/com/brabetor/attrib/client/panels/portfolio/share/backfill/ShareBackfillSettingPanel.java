/*
 * Swing panel for editing the backfill settings of the share class selected in an outside
 * selection handler, with the settings shown per target source holding. The constructor copies
 * typology data into a private MoSet and fills the rest lazily from the caller's MoSet and
 * database queries in loadCachedMoSet. Listeners replay every backfill setting created, updated or
 * deleted in the private set on the caller's set. Selecting a share picks one of four cards,
 * enables the toolbar and refreshes the table, and choosing a source in the combo filters the
 * table. The create, edit and remove actions each end by re-chaining end dates, and
 * BackfillSettingCheck validates settings per share class.
 */
package com.brabetor.attrib.client.panels.portfolio.share.backfill;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.dialog.UndecoratedDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.utils.DefaultMoComboRenderer;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareBackfillSettingType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPShareType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class ShareBackfillSettingPanel extends JPanel {
	/**
	 * Card names under which createLayout registers the four panels and between which showPanel
	 * switches.
	 */
	private static final String HAS_INITIAL_DATE = "HAS_INITIAL_DATE";
	private static final String NO_INITIAL_DATE = "NO_INITIAL_DATE";
	private static final String P_SHARE = "P_SHARE";
	private static final String LINKED_FUND = "LINKED_FUND";

	/**
	 * Private working set holding source typologies, backfill settings, audits, share classes,
	 * portfolios and share source holdings. The table, combo, editors and checks read from it
	 * rather than from the caller's set.
	 */
	private final MoSet localMoSet;
	private final MoSelectionHandler externalSelectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final MoAccess moAccess;
	/**
	 * Access-right flag; isReadOnly adds a second rule on top of it, that a share whose IS_ALIVE
	 * is not TRUE is read-only too.
	 */
	private final boolean isRightReadOnly;

	/**
	 * Panel-internal selection of the combo's source holding and of the table's settings, kept
	 * apart from externalSelectionHandler, which carries the chosen share class.
	 */
	private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
	private final JMoEditorFactory editorFactory;

	private JMoTable settingTable;
	/**
	 * Share class last selected in the outside handler; null disables the panel and makes the
	 * table filter reject every row.
	 */
	private ManagedObject selectedShareMo;
	private JScrollPane scrollPane;
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel cardPanel = new JPanel(cardLayout);
	/**
	 * Copies of the settings removed by RemoveSettingAction, kept after the rows have left both
	 * sets so the caller can still act on them; the caller empties it through
	 * clearShareBackfillSettingMosToDelete.
	 */
	private final MoList shareBackfillSettingMosToDelete = new MoList();
	private JMoComboBox sourceCombo;
	private CreateSettingAction createSettingAction;
	/**
	 * Set once loadCachedMoSet has filled the private set; ShowPanelMoSetListener clears it on any
	 * share class creation or update so the next showPanel reloads everything.
	 */
	private boolean moSetHasBeenRefreshed = false;

	public ShareBackfillSettingPanel(MoSet moSet, MoSelectionHandler externalSelectionHandler, MoDescriptionHandler descriptionHandler,
			MoAccess moAccess, boolean isRightReadOnly) {
		this.externalSelectionHandler = externalSelectionHandler;
		this.descriptionHandler = descriptionHandler;
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		// New set with the caller's locale; only the two source typologies are copied up front,
		// everything else arrives through loadCachedMoSet.
		localMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();
		localMoSet.reset(TSourceHoldingType.INSTANCE, moSet.getAll(TSourceHoldingType.INSTANCE));
		localMoSet.reset(TSourceHoldingLgType.INSTANCE, moSet.getAll(TSourceHoldingLgType.INSTANCE));

		ManagedObject shareClassSelected = externalSelectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
		selectedShareMo = shareClassSelected;
		// This runs before the layout exists. It only loads data, and the card is chosen again for
		// the selected share at the end of the constructor.
		showPanel(shareClassSelected, moSet);

		editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false);

		// Editors turn read-only when the current share is not alive or the right flag is set; the
		// lambda reads selectedShareMo on each call, so it follows later share changes.
		editorFactory.setReadOnlyFunctor(
				() -> {
					if (selectedShareMo != null && !Boolean.TRUE.equals(selectedShareMo.get(PortfolioShareClassType.IS_ALIVE)))
						return true;

					return isRightReadOnly;
				}
		);

		ShowPanelMoSetListener showPanelMoSetListener = new ShowPanelMoSetListener(moSet);
		moSet.addCreationChangeListener(PortfolioShareClassType.INSTANCE, showPanelMoSetListener);
		moSet.addUpdateChangeListener(PortfolioShareClassType.INSTANCE, showPanelMoSetListener);
		// Whenever the caller resets its audits, all of them are copied in without the entity type
		// filter that loadCachedMoSet applies.
		moSet.addResetChangeListener(AuditType.INSTANCE, modifiedType -> localMoSet.reset(AuditType.INSTANCE, moSet.getAll(AuditType.INSTANCE)));

		// These three listeners make the private set the editing surface: each setting created,
		// updated or deleted here, including the END_DATE writes of recomputeAllEndDates, is
		// replayed on the caller's set by key.
		localMoSet.addCreationChangeListener(ShareBackfillSettingType.INSTANCE, mo -> moSet.create(mo.getKey()));
		localMoSet.addUpdateChangeListener(ShareBackfillSettingType.INSTANCE, (mo, field, value) -> moSet.update(mo.getKey(), field, value));
		localMoSet.addDeletionChangeListener(ShareBackfillSettingType.INSTANCE, moKey -> moSet.delete(moKey));

		// createLayout must run before addListeners and setEnabled, since both use settingTable,
		// sourceCombo and createSettingAction, which only createLayout builds.
		createLayout();
		addListeners(moSet);

		// Default card; showPanel returns without switching when no share is selected, so this
		// card stays visible in that case.
		cardLayout.show(cardPanel, HAS_INITIAL_DATE);
		showPanel(selectedShareMo, moSet);
		setEnabled(selectedShareMo != null && !isReadOnly());
	}

	/**
	 * Each call returns a new check over the private set, so its record of already checked sources
	 * starts empty.
	 */
	public BackfillSettingCheck getBackfillSettingChecks() {
		return new BackfillSettingCheck(moAccess, localMoSet);
	}

	/**
	 * Example: a share with IS_ALIVE null or false gives true even when isRightReadOnly is false;
	 * with no share selected, only the right flag decides.
	 */
	public boolean isReadOnly() {
		if (selectedShareMo != null && !Boolean.TRUE.equals(selectedShareMo.get(PortfolioShareClassType.IS_ALIVE)))
			return true;

		return isRightReadOnly;
	}

	private void addListeners(MoSet moSet) {
		// A different source in the combo changes what the table filter accepts, so the rows are
		// recomputed.
		selectionHandler.addListener(TSourceHoldingType.INSTANCE, (MoSingleSelectionListener) mo -> settingTable.refresh());

		// Order matters here: createSettingAction is evaluated before selectedShareMo changes, so
		// its isReadOnly still sees the previous share. The panel-level setEnabled after the
		// assignment re-evaluates the action, combo and table for the new share.
		externalSelectionHandler.addListener(PortfolioShareClassType.INSTANCE, (MoSingleSelectionListener) shareMo -> {
			sourceCombo.setEnabled(shareMo != null);
			createSettingAction.setEnabled(selectionHandler.getLastSelectedMo(TSourceHoldingType.INSTANCE) != null && shareMo != null);
			selectedShareMo = shareMo;

			setEnabled(shareMo != null && !isReadOnly());
			settingTable.refresh();

			showPanel(shareMo, moSet);

			sourceCombo.refresh();
		});
	}

	/**
	 * Cards are tried in priority order: linked fund portfolio, then P share type, then presence
	 * of an initial NAV date. Returns true when a card other than NO_INITIAL_DATE was shown, and
	 * false either for NO_INITIAL_DATE or, without touching the cards, for a null share. The
	 * private set is filled first, on the first call after a reset of the flag.
	 */
	private boolean showPanel(ManagedObject shareMo, MoSet moSet) {
		if (shareMo == null)
			return false;

		loadCachedMoSet(moSet);
		// The portfolio is looked up in the caller's set, not the private one; when it is absent
		// there, the linked fund test is skipped.
		ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, shareMo.get(PortfolioShareClassType.PORTF_ID)));
		// portfolio type 3 is a linked fund
		if (portfMo != null && IntegerUtils.equals(Integer.valueOf(TPortfolioTypeType.LINKED_FUND), portfMo.get(PortfolioType.PORTFOLIO_TYPE))) {
			cardLayout.show(cardPanel, LINKED_FUND);

			return true;
		}

		if (TPShareType.MO_PORTFOLIO_SHARE.getId().equals(shareMo.get(PortfolioShareClassType.P_SHARE_TYPE_ID))) {
			cardLayout.show(cardPanel, P_SHARE);

			return true;
		}

		if (shareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE) != null) {
			cardLayout.show(cardPanel, HAS_INITIAL_DATE);

			return true;
		} else {
			cardLayout.show(cardPanel, NO_INITIAL_DATE);
		}

		return false;
	}

	/**
	 * Does nothing while moSetHasBeenRefreshed is true. All three queries keep only alive share
	 * classes with an initial NAV date; for portfolios and source holdings this is done by
	 * relating their fields to share class fields inside the constraints. In each reset list the
	 * query results come first and the caller's objects are appended after them.
	 */
	private void loadCachedMoSet(MoSet moSet) {
		if (moSetHasBeenRefreshed)
			return;

		moSetHasBeenRefreshed = true;
		localMoSet.reset(ShareBackfillSettingType.INSTANCE, moSet.getAll(ShareBackfillSettingType.INSTANCE));
		// audits of entity type 92 (backfill settings)
		localMoSet.reset(AuditType.INSTANCE,
				moSet.getAll(AuditType.INSTANCE, new MoFieldFilter(AuditType.ENTITY_TYPE_ID, Integer.valueOf(92))));

		MoList databaseShareClasses = moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.and(
				Constraints.isNotNull(PortfolioShareClassType.PSH_INITIAL_NAV_DATE),
				Constraints.equal(PortfolioShareClassType.IS_ALIVE, true)
		))
				.select(PortfolioShareClassType.NAME)
				.select(PortfolioShareClassType.PSH_CODE)
				.select(PortfolioShareClassType.PORTF_ID)
				.select(PortfolioShareClassType.PSH_INITIAL_NAV_DATE)
				.select(PortfolioShareClassType.PSH_CLOSING_DATE)
				.execute();

		localMoSet.reset(PortfolioShareClassType.INSTANCE, databaseShareClasses.appendAll(moSet.getAll(PortfolioShareClassType.INSTANCE)));

		MoList databasePortfolios = moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(
				PortfolioConstraints.getStandardConstraint(),
				Constraints.equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID),
				Constraints.isNotNull(PortfolioShareClassType.PSH_INITIAL_NAV_DATE),
				Constraints.equal(PortfolioShareClassType.IS_ALIVE, true)
		))
				.select(PortfolioType.CODE)
				.select(PortfolioType.NAME)
				.execute();

		localMoSet.reset(PortfolioType.INSTANCE, databasePortfolios.appendAll(moSet.getAll(PortfolioType.INSTANCE)));
		// Only holdings with IS_MAIN_CURRENCY equal to 1 are loaded; getMainSourceHoldingMo later
		// searches among these when it is given the private set.
		localMoSet.reset(ShareSourceHoldingType.INSTANCE, moAccess.startQuery(ShareSourceHoldingType.INSTANCE, Constraints.and(
				Constraints.equal(ShareSourceHoldingType.PORTF_SHARE_ID, PortfolioShareClassType.PORTF_SHARE_ID),
				Constraints.equal(ShareSourceHoldingType.IS_MAIN_CURRENCY, Integer.valueOf(1)),
				Constraints.isNotNull(PortfolioShareClassType.PSH_INITIAL_NAV_DATE),
				Constraints.equal(PortfolioShareClassType.IS_ALIVE, true)
		))
		.select(ShareSourceHoldingType.PORTF_SHARE_ID)
		.select(ShareSourceHoldingType.START_DATE)
		.select(ShareSourceHoldingType.SOURCE_HOLDING_ID)
		.select(ShareSourceHoldingType.IS_MAIN_CURRENCY)
		.execute());
	}

	/**
	 * Only the HAS_INITIAL_DATE card holds the toolbar and the table; the other three show a fixed
	 * info message read from ATRResource.
	 */
	private void createLayout() {
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(createToolbar(), BorderLayout.NORTH);
		tablePanel.add(createSettingTable(), BorderLayout.CENTER);

		cardPanel.setName("backfillCardPanel");
		cardPanel.add(tablePanel, HAS_INITIAL_DATE);
		cardPanel.add(createMessagePanel(ATRResource.getString("backfill.share.must.have.initial.nav.date")), NO_INITIAL_DATE);
		cardPanel.add(createMessagePanel(ATRResource.getString("backfill.pshare.label")), P_SHARE);
		cardPanel.add(createMessagePanel(ATRResource.getString("backfill.linkedFund.label")), LINKED_FUND);

		setLayout(new BorderLayout());
		add(cardPanel, BorderLayout.CENTER);
	}

	private JPanel createMessagePanel(String message) {
		JPanel messagePanel = new JPanel(new GridBagLayout());
		AlertLabel alertLabel = new AlertLabel();
		alertLabel.info(message);
		messagePanel.add(
				alertLabel,
				new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0)
		);

		return messagePanel;
	}

	private JScrollPane createSettingTable() {
		// A setting row is shown only when its TARGET_SHARE_ID equals the selected share's
		// PORTF_SHARE_ID and its TARGET_SOURCE_HOLDING_ID equals the ID of the combo's source;
		// with no share or no source selected the table is empty.
		MoFilter settingTableFilter = settingMo -> {

			if (selectedShareMo == null)
				return false;

			if (settingMo == null)
				return false;

			ManagedObject sourceMo = selectionHandler.getLastSelectedMo(TSourceHoldingType.INSTANCE);
			if (sourceMo == null)
				return false;

			if (!Utils.equals(selectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID), settingMo.get(ShareBackfillSettingType.TARGET_SHARE_ID)))
				return false;

			if (!Utils.equals(sourceMo.get(TSourceHoldingType.ID), settingMo.get(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID)))
				return false;

			return true;
		};

		// The column order fixes the indexes used below: 0 audit button, 1 backfill share, 2
		// backfill source, 3 start date, 4 end date. Multiple selection is what feeds
		// RemoveSettingAction through mosSelected.
		settingTable = JMoTableBuilder.init(ShareBackfillSettingType.INSTANCE, localMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
				.addButtonColumn(
						ATRResource.getString("Abbreviation.History"),
						ATRResource.getString("btn.audit"),
						new AuditActionConverter(this, moAccess, localMoSet))
				.addColumn(ShareBackfillSettingType.BACKFILL_SHARE_ID)
				.addColumn(ShareBackfillSettingType.BACKFILL_SOURCE_HOLDING_ID)
				.sortOnNextColumn()
				.addColumn(ShareBackfillSettingType.START_DATE)
				.addColumn(ShareBackfillSettingType.END_DATE)
				.setFilter(settingTableFilter)
				.setSelectionMultiple(true)
				.disableSort()
				.getTable();

		// Column 0 is sized for the audit icon, and the two date columns, 3 and 4, are fixed at 80
		// pixels.
		TableUtils.resizeIconColumn(settingTable, 0);
		TableUtils.fixSizeColumn(settingTable, 3, 80);
		TableUtils.fixSizeColumn(settingTable, 4, 80);

		scrollPane = new JScrollPane(settingTable);
		// A double click opens the same edit dialog as EditSettingAction.
		settingTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					openEditionDialog();
			}
		});
		settingTable.setName("backfillSettingsTable");
		return scrollPane;
	}

	/**
	 * Cascades enabling to the create action, the combo and the table, so it must not run before
	 * createLayout. The table selection is cleared on every call, whether enabling or disabling.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		createSettingAction.setEnabled(enabled);
		sourceCombo.setEnabled(enabled);
		settingTable.setEnabled(enabled);
		settingTable.clearSelection();
	}

	private JToolBar createToolbar() {
		JToolBar toolBar = new JToolBar();

		// The combo starts disabled until a share selection enables it.
		sourceCombo = createSourceComboBox();
		sourceCombo.setEnabled(false);
		toolBar.add(new JLabel(descriptionHandler.getName(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID)));
		toolBar.addSeparator();
		toolBar.add(sourceCombo);
		toolBar.addSeparator();

		createSettingAction = new CreateSettingAction();
		toolBar.add(createSettingAction).setName("CreateSettingAction");

		RemoveSettingAction removeSettingAction = new RemoveSettingAction();
		toolBar.add(removeSettingAction).setName("RemoveSettingAction");

		EditSettingAction editSettingAction = new EditSettingAction();
		toolBar.add(editSettingAction).setName("EditSettingAction");
		sourceCombo.adjustSize();

		return toolBar;
	}

	/**
	 * The combo writes its choice into selectionHandler under TSourceHoldingType, which drives the
	 * table filter and the create action; a null value renders as the prompt asking to choose a
	 * source.
	 */
	private JMoComboBox createSourceComboBox() {
		JMoComboBox sourceHoldingCombo = editorFactory.getSelectionComboBox(
				TSourceHoldingType.ID,
				MoFilter.ALL,
				false,
				new SelectionChange.Default(TSourceHoldingType.INSTANCE, selectionHandler),
				(mo, moSet) -> {
					if (mo == null)
						return ATRResource.getString("backfill.choose.source");

					return TypeStringifiers.getStringifier(TSourceHoldingType.INSTANCE).toString(mo, moSet);
				}
		);

		sourceHoldingCombo.setAutoResize();
		// Sources for which the selected share already has at least one setting are drawn bold and
		// colored, switching to white on the selected row so the text stays readable; with no
		// share selected every row keeps the default look.
		sourceHoldingCombo.setRenderer(new DefaultMoComboRenderer(((DefaultMoComboRenderer) sourceHoldingCombo.getRenderer()).getModel(), localMoSet) {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				ManagedObject sourceMo = (ManagedObject) value;

				if (sourceMo == null)
					return component;

				if (selectedShareMo == null)
					return component;

				if (localMoSet.hasObjects(
						ShareBackfillSettingType.INSTANCE,
						new AndFilter(
								new MoFieldFilter(ShareBackfillSettingType.TARGET_SHARE_ID, selectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)),
								new MoFieldFilter(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID, sourceMo.get(TSourceHoldingType.ID))
						)
				)) {
					component.setFont(component.getFont().deriveFont(Font.BOLD));
					component.setForeground(new Color(0, 110, 220));

					if (isSelected)
						component.setForeground(Color.WHITE);
				}

				return component;
			}
		});

		JComponentUtils.resizeComponent(sourceHoldingCombo, new Dimension(160, 20));

		return sourceHoldingCombo;
	}

	/**
	 * Chains the settings of the selected share and combo source by START_DATE: each END_DATE
	 * becomes the next setting's START_DATE, and the last one ends at getSourceStartDate. Example:
	 * settings A, B, C starting at d1 < d2 < d3 give A ending at d2, B at d3, and C at the source
	 * start date. Both a share and a source must be selected, since both are read unguarded.
	 */
	private void recomputeAllEndDates() {
		ManagedObject selectedSourceMo = selectionHandler.getLastSelectedMo(TSourceHoldingType.INSTANCE); // selected in combo
		MoList settingMos = localMoSet.getAll(
				ShareBackfillSettingType.INSTANCE,
				new AndFilter(
						new MoFieldFilter(ShareBackfillSettingType.TARGET_SHARE_ID, selectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)),
						new MoFieldFilter(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID, selectedSourceMo.get(TSourceHoldingType.ID))
				)
		).sort(MoSorter.initWithField(ShareBackfillSettingType.START_DATE));

		if (settingMos.isEmpty())
			return;

		ManagedObject previousSettingMo = null;

		// The first setting only becomes the previous one; every later setting closes its
		// predecessor.
		for (ManagedObject settingMo : settingMos) {
			if (previousSettingMo == null) {
				previousSettingMo = settingMo;

				continue;
			}

			localMoSet.update(previousSettingMo.getKey(), ShareBackfillSettingType.END_DATE, settingMo.get(ShareBackfillSettingType.START_DATE));
			previousSettingMo = settingMo;
		}

		// The latest setting ends where the target's own data for this source begins.
		if (previousSettingMo != null)
			localMoSet.update(previousSettingMo.getKey(), ShareBackfillSettingType.END_DATE, getSourceStartDate(previousSettingMo));
	}

	/**
	 * Start of the target's own data for the setting's target source: the START_DATE of the main
	 * holding for that source on the selected share, or the share's initial NAV date when the
	 * private set has no such holding.
	 */
	private Date getSourceStartDate(ManagedObject previousSettingMo) {
		Integer targetSourceHoldingId = previousSettingMo.get(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID);
		ManagedObject sourceHoldingMo = ShareSourceHoldingType.getMainSourceHoldingMo(
				targetSourceHoldingId,
				selectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID),
				localMoSet
		);

		if (sourceHoldingMo == null)
			return selectedShareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE);

		return sourceHoldingMo.get(ShareSourceHoldingType.START_DATE);
	}

	/**
	 * Shared by the double click and EditSettingAction and blocked only by the right flag; edits
	 * the last setting selected in the table, then re-chains the end dates of the current share
	 * and source.
	 */
	private void openEditionDialog() {
		if (isRightReadOnly)
			return;

		ManagedObject settingMo = selectionHandler.getLastSelectedMo(ShareBackfillSettingType.INSTANCE); // selected in table
		UndecoratedDialog addDialog = new UndecoratedDialog(scrollPane, SettingDialogFunctor.initForEdition(settingMo, localMoSet, descriptionHandler));
		addDialog.setVisible(true);
		recomputeAllEndDates();
	}

	/**
	 * Returns the live list, which the panel keeps filling until
	 * clearShareBackfillSettingMosToDelete is called.
	 */
	public MoList getShareBackfillSettingMosToDelete() {
		return shareBackfillSettingMosToDelete;
	}

	public void clearShareBackfillSettingMosToDelete() {
		shareBackfillSettingMosToDelete.clear();
	}

	/**
	 * Any share class created or updated in the caller's set marks the private data stale; the
	 * card is re-chosen only when the change concerns the selected share, compared by
	 * PORTF_SHARE_ID.
	 */
	private class ShowPanelMoSetListener implements MoCreationListener, MoUpdateListener {
		private final MoSet moSet;

		ShowPanelMoSetListener(MoSet moSet) {
			this.moSet = moSet;
		}

		@Override
		public void moCreated(ManagedObject shareMo) {
			moSetHasBeenRefreshed = false;

			if (isSelectedShare(shareMo))
				showPanel(shareMo, moSet);
		}

		private boolean isSelectedShare(ManagedObject shareMo) {
			return selectedShareMo != null && shareMo != null
					&& Utils.equals(selectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID), shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
		}

		@Override
		public void moUpdated(ManagedObject shareMo, Field field, Object value) {
			moSetHasBeenRefreshed = false;

			if (isSelectedShare(shareMo))
				showPanel(shareMo, moSet);
		}
	}

	private class CreateSettingAction extends CustomAbstractAction {
		private CreateSettingAction() {
			this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("backfill.add.setting"));
			this.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("backfill.add.setting"));
			this.putValue(Action.NAME, ATRResource.getString("backfill.add.setting"));
			this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("add"));
			selectionHandler.addListener(TSourceHoldingType.INSTANCE, (MoSingleSelectionListener) mo -> setEnabled(mo != null && selectionHandler.getLastSelectedMo(TSourceHoldingType.INSTANCE) != null));
			setEnabled(false);
		}

		@Override
		public void setEnabled(boolean newValue) {
			// Enabled only when the share is editable, the caller asks for it and a source is
			// selected; a call with true still disables the action while no source is chosen.
			super.setEnabled(!isReadOnly() && newValue && selectionHandler.getLastSelectedMo(TSourceHoldingType.INSTANCE) != null);
		}

		/**
		 * A fresh id comes from moAccess, and the new setting is created with the selected share
		 * and combo source as targets and null dates, which the listeners replay on the caller's
		 * set before the dialog opens. After setVisible returns, recomputeAllEndDates fills
		 * END_DATE for the new setting and its neighbours.
		 */
		public void actionPerformed() {
			ManagedObject sourceHoldingMo = selectionHandler.getLastSelectedMo(TSourceHoldingType.INSTANCE);
			if (sourceHoldingMo == null)
				return;

			Integer newId = moAccess.getNextId(ShareBackfillSettingType.INSTANCE);
			Key key = KeyBuilder.createSingle(ShareBackfillSettingType.INSTANCE, newId);

			localMoSet.create(key);
			localMoSet.update(key, ShareBackfillSettingType.TARGET_SHARE_ID, selectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
			localMoSet.update(key, ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID, sourceHoldingMo.get(TSourceHoldingType.ID));
			localMoSet.update(key, ShareBackfillSettingType.START_DATE, null);
			localMoSet.update(key, ShareBackfillSettingType.END_DATE, null);

			UndecoratedDialog addDialog = new UndecoratedDialog(scrollPane, SettingDialogFunctor.initForCreation(localMoSet.getMo(key), localMoSet, descriptionHandler));
			addDialog.setVisible(true);
			recomputeAllEndDates();
		}
	}

	private class RemoveSettingAction extends CustomAbstractAction {
		/**
		 * Current table selection, replaced on each selection event and empty when nothing is
		 * selected.
		 */
		private ManagedObject[] selectedSettingMos = new ManagedObject[0];

		private RemoveSettingAction() {
			this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("backfill.remove.setting"));
			this.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("backfill.remove.setting"));
			this.putValue(Action.NAME, ATRResource.getString("backfill.remove.setting"));
			this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("filter.less"));
			setEnabled(false);
			selectionHandler.addListener(ShareBackfillSettingType.INSTANCE, new MoSelectionListener() {
				public void moSelected(ManagedObject mo) {
					selectedSettingMos = mo != null ? new ManagedObject[] { mo } : new ManagedObject[0];
					setEnabled(mo != null);
				}

				public void mosSelected(ManagedObject[] mos) {
					selectedSettingMos = mos != null ? mos : new ManagedObject[0];
					setEnabled(mos != null && mos.length > 0);
				}
			});
		}

		@Override
		public void setEnabled(boolean newValue) {
			// Only the right flag and the selection decide; unlike CreateSettingAction, the
			// share's alive state is not consulted.
			super.setEnabled(!isRightReadOnly && newValue);
		}

		public void actionPerformed() {
			// With multiple selection enabled, every selected setting is removed.
			for (ManagedObject selectedSettingMo : selectedSettingMos.clone()) { // selected in table
				shareBackfillSettingMosToDelete.add(selectedSettingMo.cloneBuilder().getMo());
				localMoSet.delete(selectedSettingMo.getKey());
			}
			// Re-chains after removal: deleting B from A, B, C starting at d1 < d2 < d3 leaves A
			// ending at d3.
			recomputeAllEndDates();
		}
	}

	private class EditSettingAction extends CustomAbstractAction {
		private EditSettingAction() {
			this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("backfill.edit.setting"));
			this.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("backfill.edit.setting"));
			this.putValue(Action.NAME, ATRResource.getString("backfill.edit.setting"));
			this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-edit"));
			setEnabled(false);
			selectionHandler.addListener(ShareBackfillSettingType.INSTANCE, (MoSingleSelectionListener) mo -> setEnabled(mo != null));
		}

		@Override
		public void setEnabled(boolean newValue) {
			super.setEnabled(!isRightReadOnly && newValue);
		}

		public void actionPerformed() {
			openEditionDialog();
		}
	}

	/**
	 * Checks the backfill settings of each share class passed to process;
	 * alreadyCheckedTargetSourceIds persists across process calls until reset.
	 */
	private static class BackfillSettingCheck extends AbstractMoCheck {
		private final Set<Integer> alreadyCheckedTargetSourceIds = new HashSet<>();
		private final MoAccess moAccess;
		private final MoSet externalMoSet;

		private BackfillSettingCheck(MoAccess moAccess, MoSet externalMoSet) {
			super(PortfolioShareClassType.INSTANCE);
			this.moAccess = moAccess;
			this.externalMoSet = externalMoSet;
		}

		/**
		 * A share with no settings gives no messages; a share with settings but no initial NAV
		 * date gets a single error and nothing else is checked.
		 */
		public void process(ManagedObject targetShareMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
			MoList backfillSettingMos = moSet.find(ShareBackfillSettingType.INSTANCE, ShareBackfillSettingType.TARGET_SHARE_ID, targetShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
			Date initialNavDate = targetShareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE);

			if (backfillSettingMos.isNotEmpty() && initialNavDate == null) {
				report.addMessage(targetShareMo.getKey(), PortfolioShareClassType.PSH_INITIAL_NAV_DATE,
						Message.error("msg.share.must.have.initial.nav.date")
								.set("SHARE_CODE", (Serializable) targetShareMo.get(PortfolioShareClassType.PSH_CODE))
								.set("SHARE_NAME", (Serializable) targetShareMo.get(PortfolioShareClassType.NAME))
				);

				return; // if there are backfill setting, then no need to check source : they are all already on error
			}

			for (ManagedObject backfillSettingMo : backfillSettingMos) {
				checkTargetShare(backfillSettingMo, moSet, report);
				checkBackfillShare(backfillSettingMo, moSet, report);
			}
		}

		private void checkTargetShare(ManagedObject backfillSettingMo, ReadOnlyMoSet moSet, MoReport report) {
			Integer targetSourceId = backfillSettingMo.get(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID);
			if (TSourceHoldingType.MO_UNDEFINED.getId().equals(targetSourceId))
				return;

			Integer targetShareId = backfillSettingMo.get(ShareBackfillSettingType.TARGET_SHARE_ID);
			// add returns true only the first time a source id is seen since reset, so the
			// missing-source warning is tested once per target source id, on whichever share is
			// processed first with it.
			if (alreadyCheckedTargetSourceIds.add(targetSourceId)
					&& !moSet.hasObjects(ShareSourceHoldingType.INSTANCE, getSourceFilter(targetSourceId, targetShareId)))
				reportMessage(backfillSettingMo, report, ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID, ShareBackfillSettingType.TARGET_SHARE_ID);

			// Target start: the START_DATE of the main holding for the target source on the target
			// share, or else the share's initial NAV date.
			Date targetShareStartNavDate;
			ManagedObject targetShareMo = MoLinkUtils.findTargetMo(backfillSettingMo, ShareBackfillSettingType.TARGET_SHARE_ID, externalMoSet);
			ManagedObject targetSourceHoldingMo = ShareSourceHoldingType.getMainSourceHoldingMo(targetSourceId, targetShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID), moSet);
			if (targetSourceHoldingMo != null) {
				targetShareStartNavDate = targetSourceHoldingMo.get(ShareSourceHoldingType.START_DATE);
			} else {
				targetShareStartNavDate = targetShareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE);
			}

			// A setting must lie before the target start T: a START_DATE equal to T is an error,
			// while an END_DATE equal to T passes, which is the value recomputeAllEndDates gives
			// the latest setting.
			if (DateUtils.isAfterOrEquals(backfillSettingMo.get(ShareBackfillSettingType.START_DATE), targetShareStartNavDate)
					|| DateUtils.isAfter(backfillSettingMo.get(ShareBackfillSettingType.END_DATE), targetShareStartNavDate)) {
				MoStringifier sourceStringifier = new MoLinkStringifier(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID, TypeStringifiers.getStringifier(TSourceHoldingType.INSTANCE));

				report.addMessage(targetShareMo.getKey(), PortfolioShareClassType.PSH_INITIAL_NAV_DATE,
						Message.error("msg.backfill.settings.must.be.before.target.initial.nav")
								.set("SOURCE_NAME", sourceStringifier.toString(backfillSettingMo, externalMoSet))
								.set("DATE", targetShareStartNavDate)
								.set("SHARE_CODE", (Serializable) targetShareMo.get(PortfolioShareClassType.PSH_CODE))
								.set("SHARE_NAME", (Serializable) targetShareMo.get(PortfolioShareClassType.NAME))
				);
			}
		}

		private void checkBackfillShare(ManagedObject backfillSettingMo, ReadOnlyMoSet moSet, MoReport report) {
			ManagedObject backfillShareMo = MoLinkUtils.findTargetMo(backfillSettingMo, ShareBackfillSettingType.BACKFILL_SHARE_ID, externalMoSet);
			// An unknown backfill share yields one error on the target share, and none of the date
			// or source checks below follow.
			if (backfillShareMo == null) {
				Integer backfillShareId = backfillSettingMo.get(ShareBackfillSettingType.BACKFILL_SHARE_ID);
				MoStringifier sourceStringifier = new MoLinkStringifier(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID, TypeStringifiers.getStringifier(TSourceHoldingType.INSTANCE));
				ManagedObject targetShareMo = MoLinkUtils.findTargetMo(backfillSettingMo, ShareBackfillSettingType.TARGET_SHARE_ID, externalMoSet);
				report.addMessage(targetShareMo.getKey(), ShareBackfillSettingType.BACKFILL_SHARE_ID,
						Message.error("msg.backfill.share.not.found.for.target.source")
								.set("BACKFILL_SHARE_ID", backfillShareId)
								.set("TARGET_SOURCE", sourceStringifier.toString(backfillSettingMo, externalMoSet))
								.set("TARGET_SHARE_CODE", (Serializable) targetShareMo.get(PortfolioShareClassType.PSH_CODE))
								.set("TARGET_SHARE_NAME", (Serializable) targetShareMo.get(PortfolioShareClassType.NAME))
				);

				return;
			}

			checkInitialAndTerminationDate(backfillSettingMo, report, moSet);

			Integer backfillSourceId = backfillSettingMo.get(ShareBackfillSettingType.BACKFILL_SOURCE_HOLDING_ID);
			if (TSourceHoldingType.MO_UNDEFINED.getId().equals(backfillSourceId))
				return;

			Integer backfillShareId = backfillSettingMo.get(ShareBackfillSettingType.BACKFILL_SHARE_ID);

			// check that source holding exists in the backfill share.
			MoList sourceMos;
			// Holdings of a share in another portfolio need not be in the given set, so they are
			// queried from the database; within the same portfolio the given set is searched.
			if (!isInSamePortfolio(backfillSettingMo))
				sourceMos = moAccess.startQuery(ShareSourceHoldingType.INSTANCE, getSourceConstraint(backfillShareId, backfillSourceId)).execute();
			else
				sourceMos = moSet.getAll(ShareSourceHoldingType.INSTANCE, getSourceFilter(backfillSourceId, backfillShareId));

			if (sourceMos.isEmpty())
				reportMessage(backfillSettingMo, report, ShareBackfillSettingType.BACKFILL_SOURCE_HOLDING_ID, ShareBackfillSettingType.BACKFILL_SHARE_ID);

			// check that the target share has a main source holding for the target source
			ManagedObject targetShareMo = MoLinkUtils.findTargetMo(backfillSettingMo, ShareBackfillSettingType.TARGET_SHARE_ID, externalMoSet);
			ManagedObject sourceHoldingMo = ShareSourceHoldingType.getMainSourceHoldingMo(
					backfillSettingMo.get(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID),
					targetShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID),
					moSet
			);
			// Warning attached to the setting's END_DATE, naming the target share's initial NAV
			// date.
			if (sourceHoldingMo == null) {
				MoStringifier sourceStringifier = new MoLinkStringifier(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID, TypeStringifiers.getStringifier(TSourceHoldingType.INSTANCE));
				report.addMessage(backfillSettingMo.getKey(), ShareBackfillSettingType.END_DATE,
						Message.warning("msg.share.must.have.source.holding")
								.set("DATE", targetShareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE))
								.set("SHARE_CODE", (Serializable) targetShareMo.get(PortfolioShareClassType.PSH_CODE))
								.set("SHARE_NAME", (Serializable) targetShareMo.get(PortfolioShareClassType.NAME))
								.set("SOURCE_NAME", sourceStringifier.toString(backfillSettingMo, externalMoSet))
				);
			}
		}

		/**
		 * Uses the dates of the main holding for the backfill source on the backfill share when
		 * one exists, else the share's initial NAV and closing dates. Example: a holding from H to
		 * E reports a setting starting before H and one ending after E; a null end date skips the
		 * second test.
		 */
		private void checkInitialAndTerminationDate(ManagedObject backfillSettingMo, MoReport report, ReadOnlyMoSet moSet) {
			ManagedObject backfillShareMo = MoLinkUtils.findTargetMo(backfillSettingMo, ShareBackfillSettingType.BACKFILL_SHARE_ID, externalMoSet);
			Date backfillInitialNavDate = backfillShareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE);
			Date backfillClosingDate = backfillShareMo.get(PortfolioShareClassType.PSH_CLOSING_DATE);
			// The main holding is searched using the backfill source id on the backfill share. When
			// a holding is found, its dates take the place of the share's NAV dates.
			ManagedObject backfillSourceHoldingMo = ShareSourceHoldingType.getMainSourceHoldingMo(
					backfillSettingMo.get(ShareBackfillSettingType.BACKFILL_SOURCE_HOLDING_ID),
					backfillShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID),
					moSet
			);
			if (backfillSourceHoldingMo != null) {
				backfillInitialNavDate = backfillSourceHoldingMo.get(ShareSourceHoldingType.START_DATE);
				backfillClosingDate = backfillSourceHoldingMo.get(ShareSourceHoldingType.END_DATE);
			}

			MoStringifier sourceStringifier = new MoLinkStringifier(ShareBackfillSettingType.BACKFILL_SOURCE_HOLDING_ID, TypeStringifiers.getStringifier(TSourceHoldingType.INSTANCE));
			if (DateUtils.isBefore(backfillSettingMo.get(ShareBackfillSettingType.START_DATE), backfillInitialNavDate)) {
				report.addMessage(backfillShareMo.getKey(), PortfolioShareClassType.PSH_INITIAL_NAV_DATE,
						Message.error("msg.backfill.settings.must.be.after.backfill.initial.nav")
								.set("SOURCE_NAME", sourceStringifier.toString(backfillSettingMo, externalMoSet))
								.set("DATE", backfillInitialNavDate)
								.set("SHARE_CODE", (Serializable) backfillShareMo.get(PortfolioShareClassType.PSH_CODE))
								.set("SHARE_NAME", (Serializable) backfillShareMo.get(PortfolioShareClassType.NAME))
				);
			}

			// Both errors are attached to the backfill share's PSH_INITIAL_NAV_DATE field.
			if (backfillClosingDate != null && DateUtils.isAfter(backfillSettingMo.get(ShareBackfillSettingType.END_DATE), backfillClosingDate)) {
				report.addMessage(backfillShareMo.getKey(), PortfolioShareClassType.PSH_INITIAL_NAV_DATE,
						Message.error("msg.backfill.settings.must.be.before.backfill.termination.nav")
								.set("SOURCE_NAME", sourceStringifier.toString(backfillSettingMo, externalMoSet))
								.set("DATE", backfillClosingDate)
								.set("SHARE_CODE", (Serializable) backfillShareMo.get(PortfolioShareClassType.PSH_CODE))
								.set("SHARE_NAME", (Serializable) backfillShareMo.get(PortfolioShareClassType.NAME))
				);
			}
		}

		/**
		 * Warning on the setting and on sourceField, naming the share reached through shareField,
		 * so the same method serves target and backfill sides.
		 */
		private void reportMessage(ManagedObject backfillSettingMo, MoReport report, LinkField sourceField, LinkField shareField) {
			MoStringifier sourceStringifier = new MoLinkStringifier(sourceField, TypeStringifiers.getStringifier(TSourceHoldingType.INSTANCE));
			ManagedObject shareMo = MoLinkUtils.findTargetMo(backfillSettingMo, shareField, externalMoSet);
			report.addMessage(backfillSettingMo.getKey(), sourceField,
					Message.warning("msg.backfill.missing.source")
							.set("SHARE_NAME", (Serializable) shareMo.get(PortfolioShareClassType.NAME))
							.set("SHARE_CODE", (Serializable) shareMo.get(PortfolioShareClassType.PSH_CODE))
							.set("SOURCE_NAME", sourceStringifier.toString(backfillSettingMo, externalMoSet))
			);
		}

		/**
		 * Decides whether checkBackfillShare queries the database or the given set for the
		 * backfill source holding.
		 */
		private boolean isInSamePortfolio(ManagedObject backfillSettingMo) {
			ManagedObject targetShareMo = MoLinkUtils.findTargetMo(backfillSettingMo, ShareBackfillSettingType.TARGET_SHARE_ID, externalMoSet);
			ManagedObject backfillShareMo = MoLinkUtils.findTargetMo(backfillSettingMo, ShareBackfillSettingType.BACKFILL_SHARE_ID, externalMoSet);

			return Utils.equals(targetShareMo.get(PortfolioShareClassType.PORTF_ID), backfillShareMo.get(PortfolioShareClassType.PORTF_ID));
		}

		private static Constraint getSourceConstraint(Integer backfillShareId, Integer backfillSourceId) {
			return Constraints.and(
					Constraints.equal(ShareSourceHoldingType.PORTF_SHARE_ID, backfillShareId),
					Constraints.equal(ShareSourceHoldingType.SOURCE_HOLDING_ID, backfillSourceId)
			);
		}

		private static AndFilter getSourceFilter(Integer backfillSourceId, Integer backfillShareId) {
			return new AndFilter(
					new MoFieldFilter(ShareSourceHoldingType.PORTF_SHARE_ID, backfillShareId),
					new MoFieldFilter(ShareSourceHoldingType.SOURCE_HOLDING_ID, backfillSourceId)
			);
		}

		@Override
		public void reset() {
			// Clears the seen source ids so the next run tests each target source again.
			super.reset();
			alreadyCheckedTargetSourceIds.clear();
		}
	}

	/**
	 * Drives the audit button column; its enabled state, icon and tooltip all depend on hasAudit
	 * over the set it is given, which the panel passes as its private set.
	 */
	private static class AuditActionConverter implements ActionConverter {
		private final MoSet moSet;
		private final JComponent shareBackfillSettingsPanel;
		private final MoAccess moAccess;
		private final MoStringifier moStringifier;

		private AuditActionConverter(JComponent shareBackfillSettingsPanel, MoAccess moAccess, MoSet moSet) {
			this.moSet = moSet;
			this.shareBackfillSettingsPanel = shareBackfillSettingsPanel;
			this.moAccess = moAccess;
			// The tooltip is the literal text TRUE or FALSE.
			this.moStringifier = (mo, stringifierMoSet) -> hasAudit(mo) ? "TRUE" : "FALSE";
		}

		/**
		 * Null rows are ignored; the busy cursor is removed in finally, so it is cleared even if
		 * opening the dialog throws.
		 */
		public void process(ManagedObject backfillSettingMo) {
			if (backfillSettingMo != null) {
				GUIUtils.busyOn(shareBackfillSettingsPanel);

				try {
					new DefaultAuditDialog(backfillSettingMo, shareBackfillSettingsPanel, moSet, moAccess).setVisible(true);
				} finally {
					GUIUtils.busyOff(shareBackfillSettingsPanel);
				}
			}
		}

		public boolean hasAction(ManagedObject mo) {
			// Every row gets a visible button; hasAudit alone decides whether it is enabled and
			// shows an icon.
			return true;
		}

		public boolean isEnabled(ManagedObject mo) {
			return hasAudit(mo);
		}

		public boolean isVisible(ManagedObject mo) {
			return true;
		}

		public String getToolTip(ManagedObject mo) {
			return moStringifier.toString(mo, moSet);
		}

		public ImageIcon toIcon(ManagedObject mo) {
			if (hasAudit(mo)) {
				return IconsResource.getImageIcon("audit.blue.12");
			} else {
				return null;
			}
		}

		public MoStringifier getStringifier() {
			return moStringifier;
		}

		/**
		 * Matched by the setting's ID, and only within audits already loaded into the given set.
		 */
		private boolean hasAudit(ManagedObject backfillSettingMo) {
			// audits of entity type 92 (backfill settings) for this setting
			return moSet.getAll(AuditType.INSTANCE, new AndFilter(
					new MoFieldFilter(AuditType.ENTITY_TYPE_ID, Integer.valueOf(92)),
					new MoFieldFilter(AuditType.ENTITY_ID, backfillSettingMo.get(ShareBackfillSettingType.ID))
			)).isNotEmpty();
		}
	}
}
