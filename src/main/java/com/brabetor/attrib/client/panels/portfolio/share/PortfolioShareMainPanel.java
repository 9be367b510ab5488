/*
 * Shows and edits the share classes of one portfolio: a table of shares on the left and a
 * characteristics editor on the right, both working on one shared MoSet and one selection handler.
 * The constructor needs a fixed order: it loads the sets, wraps the main set in a status handler,
 * builds the layout (which creates the table and the editor), selects the first row, and only then
 * registers checks, some of which come from the editor. Selecting a share in the table enables or
 * disables the editor, and the toolbar button toggles the share's IS_ALIVE flag. On commit, the
 * checks run first and any error stops the save. Otherwise the changes are applied: new shares get
 * technical instruments, net values are deleted when needed, and the audit objects are reloaded
 * for the history column.
 */
package com.brabetor.attrib.client.panels.portfolio.share;

import com.brabetor.attrib.client.panels.portfolio.PortfShareUtils;
import com.brabetor.attrib.client.panels.portfolio.actions.CreateShareAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.portfolio.AShareCurrencyCheck;
import com.brabetor.checks.portfolio.OtherPortfolioShareUniqueCodeCheck;
import com.brabetor.checks.portfolio.PShareUnicityCheck;
import com.brabetor.checks.portfolio.PortfolioActiveSharesCheck;
import com.brabetor.checks.portfolio.PortfolioCompositeShareCurrencyCheck;
import com.brabetor.checks.portfolio.PortfolioDefaultShareCheck;
import com.brabetor.checks.portfolio.PortfolioGipsShareUnicityCheck;
import com.brabetor.checks.portfolio.ShareCreationDateBeforePortfolioCreationDateCheck;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.DesactiveJMoButton;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.DeletedTableStyle;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.interfaces.datamgt.operations.portfolio.DeleteShareNetValuesContext;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

public class PortfolioShareMainPanel extends AbstractJMoPanel {

	/**
	 * Read once from the portfolio's ID at construction and used for every query on the share
	 * sets.
	 */
	private final Integer portfolioId;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	private final MoSetStatusHandler statusProvider;
	private final ManagedObject ptfMo;
	private final boolean isRightReadOnly;
	private final MoDescriptionHandler descriptionHandler;

	/**
	 * The main working set, edited by the table, the characteristics editor, the toggle button and
	 * the checks, and watched by statusProvider; loadData assigns it.
	 */
	private MoSet moSet;
	/**
	 * Built by a second factory instance, separate from moSet, and passed only to the
	 * characteristics editor.
	 */
	private MoSet moSetForKIIDProxy;

	private PortfolioShareCharacteristicsPanel portfolioShareCharacteristicsPanel;
	private JMoTable sharesTable;

	/**
	 * Created at the start of createLayout, before createLeftPanel, because the deactivate button
	 * in the toolbar is obtained from it.
	 */
	private JMoEditorFactory editorFactory;

	public PortfolioShareMainPanel(final MoAccess moAccess, final ManagedObject ptfMo, boolean isRightReadOnly) {
		// Uses a fresh selection handler, so nothing outside this panel observes its selections.
		this(moAccess, ptfMo, isRightReadOnly, new MoSelectionHandler());
	}

	public PortfolioShareMainPanel(final MoAccess moAccess, final ManagedObject ptfMo, boolean isRightReadOnly, final MoSelectionHandler selectionHandler) {
		this.ptfMo = ptfMo;
		this.isRightReadOnly = isRightReadOnly;
		this.portfolioId = ptfMo.get(PortfolioType.ID);
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.moAccess.loadCurrenciesWithValuationPoint();

		// Order matters: the status handler needs moSet, addCustomChecks needs the characteristics
		// editor made in createLayout, and selecting the first line needs sharesTable to exist.
		loadData();
		this.statusProvider = initMoSetStatusHandler();
		createLayout();
		TableUtils.selectFirstLine(sharesTable);
		addCustomChecks();
	}

	/**
	 * Watches share and source holding objects, plus the extended share type when the model
	 * defines one; a null extended type is skipped rather than passed on.
	 */
	private MoSetStatusHandler initMoSetStatusHandler() {
		List<ObjectType> objectTypes = new ArrayList<ObjectType>();
		objectTypes.add(PortfolioShareClassType.INSTANCE);
		objectTypes.add(ShareSourceHoldingType.INSTANCE);
		final ObjectType extPortfShareType = ExtendedModel.getExtendedType(PortfolioShareClassType.INSTANCE);
		if (extPortfShareType != null) {
			objectTypes.add(extPortfShareType);
		}
		return new MoSetStatusHandler(moSet, objectTypes.toArray(new ObjectType[objectTypes.size()]), false, descriptionHandler);
	}

	public boolean isModified() {
		return moSet.containsChanges();
	}

	/**
	 * Warnings are shown but do not stop the save; only errors make this return false before
	 * anything is applied. On success the audit objects are reloaded before the table refreshes,
	 * so the history icons reflect the saved state.
	 */
	public boolean commit() {
		statusProvider.refresh();
		if (statusProvider.hasMessages()) {
			JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), descriptionHandler, this) //
					.withTitle(ATRResource.getString(statusProvider.hasErrors() ? "Errors" : "Warnings")) //
					.get().showDialog();
			if (statusProvider.hasErrors()) {
				return false;
			}
		}
		visitChanges();

		audit();

		sharesTable.refresh();
		return true;
	}

	public void selectEntity(Integer portfShareId) {
		// A null id leaves the current selection unchanged.
		if (portfShareId == null) {
			return;
		}
		final ManagedObject portfShareMo = moSet
				.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, portfShareId));
		selectionHandler.select(portfShareMo);
	}

	private void visitChanges() {

		// Fetched before applyChanges, because the onSave callback below clears this pending list.
		final MoList shareBackfillSettingMosToDelete = portfolioShareCharacteristicsPanel
				.getShareBackfillSettingMosToDelete();
		final PortfolioShareChangeVisitor portfolioShareChangeVisitor = new PortfolioShareChangeVisitor(moSet);
		moSet.safeVisitChanges(portfolioShareChangeVisitor);
		// Each backfill setting queued for deletion records its share's sources in the visitor and
		// forces a net value deletion, even when the set itself has no share changes.
		for (ManagedObject shareBackfillSettingMoToDelete : shareBackfillSettingMosToDelete) {
			portfolioShareChangeVisitor.fillUpdatedSourcesIdByShareId(shareBackfillSettingMoToDelete);
			portfolioShareChangeVisitor.triggerHaveToDeleteShareNetValues();
		}
		// Runs before applyChanges, so the instruments for new shares are added to moSet and saved
		// in the same apply.
		createTechnicalInstruments(portfolioShareChangeVisitor.getCreatedShareMos());

		if (portfolioShareChangeVisitor.haveToDeleteShareNetValues()) {
			deleteShareNetValues(portfolioShareChangeVisitor);
		}

		moAccess.applyChanges(moSet, new AuditCommentFunctor() {
			public void onCancelWithoutSaving() {
			}

			@Override
			public void onSave() {
				// Clears the pending deletions only on save; a cancel keeps them for the next
				// commit.
				portfolioShareCharacteristicsPanel.clearShareBackfillSettingMosToDelete();
			}
		});
	}

	private void createTechnicalInstruments(List<ManagedObject> createdShareMos) {
		for (ManagedObject createdShareMo : createdShareMos) {
			PortfShareUtils.createTechnicalInstrument(createdShareMo, moSet, moAccess,
					new PortfShareUtils.EventStrategy(moSet, moAccess, this));
		}
	}

	private void deleteShareNetValues(PortfolioShareChangeVisitor portfolioShareChangeVisitor) {
		final DeleteShareNetValuesContext context = new DeleteShareNetValuesContext( //
				portfolioShareChangeVisitor.getUpdatedSourceIdsByShareId(), //
				new MoOperationErrorCallbackDialog(this));
		moAccess.runOperation(context);
	}

	private void audit() {
		// reload the share, source holding and linked audit mos into the set
		MoList auditMos = new MoList();
		auditMos.addAll(SharePanelMoSetFactory.auditQuery(moAccess, portfolioId).execute());
		auditMos.addAll(SharePanelMoSetFactory.shareSourceHoldingAuditQuery(moAccess, portfolioId).execute());
		auditMos.addAll(SharePanelMoSetFactory.shareAuditLinkedQuery(moAccess, portfolioId).execute());
		moSet.reset(new ObjectType[]{AuditType.INSTANCE}, auditMos);
	}

	protected void createLayout() {
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
		final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// Gives the left table 20% of any extra width; the divider then starts at 180 pixels.
		split.setResizeWeight(.2);
		split.setOneTouchExpandable(true);
		split.setContinuousLayout(true);
		split.add(createLeftPanel(), JSplitPane.LEFT);
		split.add(createShareCharacteristicsPanel(), JSplitPane.RIGHT);
		split.setDividerLocation(180);
		setLayout(new BorderLayout());
		add(split, BorderLayout.CENTER);
	}

	public HelpContextIDProvider getHelpIDProvider() {
		return portfolioShareCharacteristicsPanel.getHelpIDProvider();
	}

	private JPanel createShareCharacteristicsPanel() {
		portfolioShareCharacteristicsPanel = new PortfolioShareCharacteristicsPanel( //
				moSet, moSetForKIIDProxy, selectionHandler, descriptionHandler, false, //
				moAccess, isRightReadOnly, false, portfolioId);
		// With read-only rights the editor is always disabled. Otherwise a null selection leaves
		// the editor as it was, and a share enables it only when IS_ALIVE is exactly TRUE, so null
		// counts as inactive.
		selectionHandler.addListener(PortfolioShareClassType.INSTANCE, new MoSingleSelectionListener() {
			public void moSelected(final ManagedObject shareMo) {
				if (isRightReadOnly) {
					portfolioShareCharacteristicsPanel.setEnabled(false);
				} else {
					if (shareMo == null) {
						return;
					}
					final boolean isShareAlive = Boolean.TRUE.equals(shareMo.get(PortfolioShareClassType.IS_ALIVE))
							? true
							: false;
					portfolioShareCharacteristicsPanel.setEnabled(isShareAlive);
				}
			}
		});

		final JPanel shareCharacPanel = new JPanel(new BorderLayout());
		shareCharacPanel.add(portfolioShareCharacteristicsPanel, BorderLayout.CENTER);

		return shareCharacPanel;
	}

	private JPanel createLeftPanel() {
		final RendererParameters rendererParams = createRenderer();
		// Column 0 is the history button column and column 1 is the colored name, which the
		// index-based sizing below relies on.
		sharesTable = JMoTableBuilder
				.init(PortfolioShareClassType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
				.addButtonColumn(ATRResource.getString("Abbreviation.History"), // Abbreviation for History
								ATRResource.getString("btn.audit"), // Tooltip for History button
								createAuditActionConverter()) //
				.sortOnNextColumn() //
				.addColorColumn(PortfolioShareClassType.NAME, rendererParams) //
				.getTable();
		sharesTable.setName("sharesTable");
		TableUtils.resizeIconColumn(sharesTable, 0);
		sharesTable.getColumnModel().getColumn(1).setPreferredWidth(100);

		final JPanel sharesTablePanel = new JPanel(new BorderLayout());

		// Linked funds get no toolbar at all, so they have neither a create button nor a
		// deactivate button.
		if (!TPortfolioTypeType.isLinkedFund(ptfMo)) {
			final JToolBar toolBar = new JToolBar();
			final JButton createShareBtn = new JButton(
					new CreateShareAction(moSet, moAccess, selectionHandler, ptfMo));
			createShareBtn.setName("newShare");
			createShareBtn.setEnabled(!isRightReadOnly);
			toolBar.add(createShareBtn);
			toolBar.add(createDesactivateShareButton());
			sharesTablePanel.add(toolBar, BorderLayout.NORTH);
		}

		sharesTablePanel.add(new JScrollPane(sharesTable), BorderLayout.CENTER);
		return sharesTablePanel;
	}

	/**
	 * Inactive shares (IS_ALIVE not TRUE, including null) always get the deleted style, whatever
	 * their type. An active share with type 0 gets OFFICIAL_SHARE, type 1 gets PORTFOLIO_SHARE,
	 * and null or any other type gets no style.
	 */
	private RendererParameters createRenderer() {
		return new RendererParameters() {

			public Style getStyle(final ManagedObject shareMo) {
				if (! Boolean.TRUE.equals(shareMo.get(PortfolioShareClassType.IS_ALIVE))) {
					return DeletedTableStyle.STYLE;
				} else {
					final Integer pShareTypeId = shareMo.get(PortfolioShareClassType.P_SHARE_TYPE_ID);
					if (pShareTypeId == null) {
						return Style.NULL;
					} else if (pShareTypeId == 0) {
						return PShareTableStyle.OFFICIAL_SHARE;
					} else if (pShareTypeId == 1) {
						return PShareTableStyle.PORTFOLIO_SHARE;
					}
					return Style.NULL;
				}
			}
		};
	}

	private JMoButton createDesactivateShareButton() {
		// The functor ignores the object it is given and toggles the table's selected row.
		final MoFunctor functor = mo -> activateShare();
		final DesactiveJMoButton desactivateShareButton = editorFactory.getDesactiveJMoButton(moSet, PortfolioShareClassType.IS_ALIVE,
				selectionHandler, functor, true);
		desactivateShareButton.setName("desactivateShare");
		// Its answer comes from the portfolio's IS_ALIVE flag, with null counting as false,
		// whatever object is passed in.
		desactivateShareButton.setUpdateFunctor(mo -> Boolean.TRUE.equals(ptfMo.get(PortfolioType.IS_ALIVE)));
		return desactivateShareButton;
	}

	private void activateShare() {

		// Does nothing when no row is selected.
		if (sharesTable.getSelectedRow() == -1) {
			return;
		}

		GUIUtils.busyOn(this);
		try {
			// The row object is read from model column 0 at the selected row index.
			final ManagedObject share = (ManagedObject) sharesTable.getModel().getValueAt(sharesTable.getSelectedRow(),
					0);
			final Boolean currentStatut = share.get(PortfolioShareClassType.IS_ALIVE);
			// Rebuilds the share key from PORTF_SHARE_ID so that the update goes through moSet,
			// which records it as a change.
			final Key shareKey = KeyBuilder.init(PortfolioShareClassType.INSTANCE)
					.set(PortfolioShareClassType.PORTF_SHARE_ID,
							share.get(PortfolioShareClassType.PORTF_SHARE_ID))
					.getKey();

			final boolean isActive;
			if (currentStatut) {
				moSet.update(shareKey, PortfolioShareClassType.IS_ALIVE, Boolean.FALSE);
				isActive = false;
			} else {
				moSet.update(shareKey, PortfolioShareClassType.IS_ALIVE, Boolean.TRUE);
				isActive = true;
			}
			// Enables the editor directly from the new flag, for example after reactivation,
			// before the selection listener runs again.
			portfolioShareCharacteristicsPanel.setEnabled(isActive);
			// Clears the source holding selection, then selects the share again, so listeners see
			// the share's new state.
			selectionHandler.clearSelection(ShareSourceHoldingType.INSTANCE);
			selectionHandler.select(moSet.getMo(shareKey));
		} finally {
			// Resets the busy state even if the update throws.
			GUIUtils.busyOff(this);
		}

	}

	@Override
	protected void loadData() {
		// Each set comes from its own factory instance, both scoped to the same portfolio id.
		SharePanelMoSetFactory sharePanelMoSetFactory = SharePanelMoSetFactory.initWith(moAccess, portfolioId);
		moSet = sharePanelMoSetFactory.buildMoSet();
		moSetForKIIDProxy = SharePanelMoSetFactory.initWith(moAccess, portfolioId).buildMoSetForKIIDProxy();
	}

	private void addCustomChecks() {
		statusProvider.addCheck(new PortfolioDefaultShareCheck(PortfolioShareClassType.INSTANCE));
		statusProvider.addCheck(new PortfolioGipsShareUnicityCheck(PortfolioShareClassType.INSTANCE));
		statusProvider.addCheck(new PortfolioCompositeShareCurrencyCheck(PortfolioShareClassType.INSTANCE,
				PortfolioShareClassType.IS_GIPS, "msg.portfolio.wrongGipsShareCurrency"));
		statusProvider.addCheck(new PortfolioActiveSharesCheck(PortfolioShareClassType.INSTANCE));
		statusProvider.addCheck(new OtherPortfolioShareUniqueCodeCheck(PortfolioShareClassType.INSTANCE, moAccess));
		statusProvider.addCheck(new PShareUnicityCheck(PortfolioShareClassType.INSTANCE));
		statusProvider.addCheck(new AShareCurrencyCheck());
		statusProvider.addCheck(new DefaultGipsLomShareCheck());
		statusProvider.addCheck(new ShareCreationDateBeforePortfolioCreationDateCheck());

		// The source holding and backfill checks come from the editor, which is why this runs only
		// after createLayout.
		portfolioShareCharacteristicsPanel.addSourceHoldingChecks(statusProvider);
		portfolioShareCharacteristicsPanel.addBackfillSettingChecks(statusProvider);

		// Computes the initial status right away, so messages exist before the first commit.
		statusProvider.safeRefresh();
	}

	private ActionConverter createAuditActionConverter() {
		return new ActionConverter() {
			// A null row is ignored; the busy state is reset even if the dialog throws.
			public void process(ManagedObject mo) {
				if (mo != null) {
					GUIUtils.busyOn(PortfolioShareMainPanel.this);
					try {
						new DefaultAuditDialog(mo, PortfolioShareMainPanel.this, moSet, moAccess).setVisible(true);
					} finally {
						GUIUtils.busyOff(PortfolioShareMainPanel.this);
					}
				}
			}

			public boolean hasAction(ManagedObject mo) {
				return true;
			}

			public boolean isEnabled(ManagedObject mo) {
				return true;
			}

			public boolean isVisible(ManagedObject mo) {
				return true;
			}

			public String getToolTip(ManagedObject mo) {
				return null;
			}

			// A share with no audit object shows no icon, only an empty cell.
			public ImageIcon toIcon(ManagedObject mo) {
				if (hasAudit(mo)) {
					return IconsResource.getImageIcon("audit.blue.12");
				} else {
					return null;
				}
			}

			public MoStringifier getStringifier() {
				// The text form matches the icon: "TRUE" exactly when the share has an audit
				// object.
				return (shareMo, readOnlyMoSet) -> hasAudit(shareMo) ? "TRUE" : "FALSE";
			}

			// Looks for audit objects whose ENTITY_ID equals the share id. These are the objects
			// that audit() replaces, so the results change after each commit.
			private boolean hasAudit(final ManagedObject shareMo) {
				final Integer portfShareId = shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
				return moSet.hasObjects(AuditType.INSTANCE, AuditType.ENTITY_ID, portfShareId);
			}

		};
	}

}
