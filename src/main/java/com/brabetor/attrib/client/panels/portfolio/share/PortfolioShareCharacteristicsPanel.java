/*
 * Edits the characteristics of portfolio share-class objects held in a shared MoSet. An optional
 * description header sits above a tabbed pane of main, additional, extended, options,
 * holding-source and backfill tabs. The constructor stores its collaborators, then createLayout
 * builds the editors through a JMoEditorFactory bound to that MoSet and the selection handler, and
 * only then does initListeners wire the reactions, which use the note button, combo boxes and
 * local selection handlers that layout creates. Editors follow whichever share the selection
 * handler reports as last selected. Update listeners keep the GIPS, LOM and default flags
 * exclusive within a portfolio, purge sources and backfill settings on a share-type change, and
 * reset the valuation point on a currency change.
 */
package com.brabetor.attrib.client.panels.portfolio.share;

import com.brabetor.attrib.client.panels.portfolio.PortfolioUtils;
import com.brabetor.attrib.client.panels.portfolio.actions.OpenBackEndLoadActionListener;
import com.brabetor.attrib.client.panels.portfolio.kiid.KiidProxyDialog;
import com.brabetor.attrib.client.panels.portfolio.share.backfill.ShareBackfillSettingPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.portfolio.BToAThresholdMoCheck;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.components.portfolio.GraphicalBenchmark;
import com.brabetor.client.datamgt.currency.CurrencyValuationPointMoFilter;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.dialogs.NoteDialog;
import com.brabetor.client.extended.ExtendedModelPanel;
import com.brabetor.client.framemanager.types.FeeEntityAssociation;
import com.brabetor.client.framemanager.types.FeeEntityProvider;
import com.brabetor.client.help.HelpedTabbedPane;
import com.brabetor.client.help.HelpedTabbedPaneBuilder;
import com.brabetor.client.totalreturn.backendload.BackEndLoadPanelUtil;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.stringifier.DoubleFormatStringifierUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.tip.BalloonContentComponentProviderDefault;
import com.brabetor.gui.tip.BalloonTipUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.BackEndLoadRateType;
import com.brabetor.metamodel.misc.BackEndLoadType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareBackfillSettingType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TManagementFeesType;
import com.brabetor.metamodel.typology.internaltypology.TPShareType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.MainCurrencyMoFilter;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * This panel is dedicated to the management of portfolio share characteristics.
 */
public class PortfolioShareCharacteristicsPanel extends JPanel {

	/**
	 * Pixel padding applied to all four sides of INSETS_COMPLETE, the spacing given to every
	 * section placed in the grid layouts below.
	 */
	private static final int INSET = 5;
	private static final Insets INSETS_COMPLETE = new Insets(INSET, INSET, INSET, INSET);
	/**
	 * Top, bottom and right margins of 2 pixels with no left margin, so small buttons sit directly
	 * against the editor placed before them in a grid row.
	 */
	private static final Insets BUTTON_INSETS = new Insets(2, 0, 2, 2);
	/**
	 * Readable names for the boolean passed after a field to the editor factory and grid builder;
	 * NULL_NOT_ALLOWED is also passed as the fourth JMoEditorFactory constructor argument, the
	 * position where other calls pass a read-only flag.
	 */
	private static final boolean NULL_ALLOWED = true;
	private static final boolean NULL_NOT_ALLOWED = false;
	/**
	 * Shared set holding the shares, portfolios, currencies, instruments, back-end loads, holding
	 * sources and backfill settings that the editors here read and update; listeners are
	 * registered on it during layout and in initListeners.
	 */
	private final MoSet moSet;
	/**
	 * Separate set used by the KIID proxy label, its factory and the proxy dialog.
	 */
	private final MoSet moSetForKIIDProxy;
	/**
	 * The share it reports as last selected drives the editors, the read-only check, the fee and
	 * instrument lookups and every selection listener registered here.
	 */
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * When true, the default-share checkbox factory and the holding-source and backfill panels
	 * receive true in the flag position described above.
	 */
	private final boolean showOnlyDefaultShare;
	private final MoAccess moAccess;
	/**
	 * Caller-supplied right; isReadOnly adds the alive check of the selected share on top of it.
	 */
	private final boolean isRightReadOnly;
	/**
	 * When true the description panel is not placed in this layout, the portfolio-name label is
	 * omitted and the current instrument is queried from the selected share instead of the first
	 * portfolio.
	 */
	private final boolean fromPortfolioScreen;
	/**
	 * Key of the portfolio looked up for the fees label and the B-to-A threshold balloon;
	 * getFeeMgtLabel reads a field of that portfolio directly, so it must be in moSet when the
	 * layout is built.
	 */
	private final Integer ptfId;

	/**
	 * Created first in createLayout; most editors come from it and re-evaluate their read-only
	 * state through the isReadOnly functor set on it.
	 */
	private JMoEditorFactory editorFactory;
	private DrimHandler drimHandler;
	private JPanel descriptionPanel;
	private JPanel mainCharacsPanel;
	private JPanel optionsPanel;
	private JPanel additionalCharacsPanel;
	private ShareHoldingSourcesPanel shareHoldingSourcesPanel;
	private ShareBackfillSettingPanel shareBackfillSettingPanel;
	private JMoComboBox backEndLoadCombo;
	private NoteDialog noteDialog;
	private JButton openNoteButton;
	/**
	 * Private handler kept in step with the main selection by initListeners; the A-share combo
	 * filters through it and the share information balloon reads its selection, while the combo
	 * does not propagate its own selection back.
	 */
	private MoSelectionHandler localSelectionHandlerForAShare;
	/**
	 * Private handler for the valuation-point combo, kept in step with the main selection the same
	 * way so its filtered content is rebuilt per share.
	 */
	private MoSelectionHandler currencyValuationPointSelectionHandler;
	private JPanel shareInformationsPanel;

	/**
	 * Provider taken from the tabbed pane, wrapped by getHelpIDProvider to add the screen code.
	 */
	private HelpContextIDProvider helpContextIDProvider;
	/**
	 * Kept so isBackfillTabSelected can compare the selected index with the backfill tab's index.
	 */
	private JTabbedPane tabbebPane;

	/**
	 * Layout must run before initListeners because the listeners dereference the note button,
	 * back-end load combo and local selection handlers that layout assigns.
	 */
	public PortfolioShareCharacteristicsPanel(MoSet moSet, MoSet moSetForKIIDProxy, MoSelectionHandler selectionHandler,
			MoDescriptionHandler descriptionHandler, boolean showOnlyDefaultShare, MoAccess moAccess,
			boolean isRightReadOnly, boolean fromPortfolioScreen, Integer ptfId) {
		super();
		this.moSet = moSet;
		this.moSetForKIIDProxy = moSetForKIIDProxy;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		this.showOnlyDefaultShare = showOnlyDefaultShare;
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		this.fromPortfolioScreen = fromPortfolioScreen;
		this.ptfId = ptfId;
		createLayout();
		initListeners();
	}

	/**
	 * Walks a panel tree recursively: labels are skipped, nested JPanels are processed with the
	 * same flag, buttons are set to their own current state and so keep it, and other components
	 * take isEnabled. Example: a panel holding a label, a button and a text field, called with
	 * false, leaves the label and button as they were and disables the field.
	 */
	private static void enableAllComponents(boolean isEnabled, JPanel parent) {
		parent.setEnabled(isEnabled);
		Component[] components = parent.getComponents();
		for (final Component component : components) {
			if (!(component instanceof JLabel)) {
				if (component instanceof JButton) {
					component.setEnabled(component.isEnabled());
				} else if (component instanceof JPanel)
					enableAllComponents(isEnabled,(JPanel)component);
				else
					 component.setEnabled(isEnabled);
			}
		}
	}

	/**
	 * A selected share whose IS_ALIVE is anything but TRUE, including null, is read-only
	 * regardless of rights; with no selection, or a live share, the caller's right flag decides.
	 */
	private boolean isReadOnly() {
		ManagedObject selectedShareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
		if (selectedShareMo != null && !Boolean.TRUE.equals(selectedShareMo.get(PortfolioShareClassType.IS_ALIVE))) {
			return true;
		}
		return isRightReadOnly;
	}

	/**
	 * Registers the share update listener and the share selection listener; both rely on fields
	 * that createLayout has already assigned.
	 */
	private void initListeners() {
		// Fires for a change to any field of any share in moSet, not just the selected one, so
		// each branch below first tests which field changed.
		moSet.addUpdateChangeListener(PortfolioShareClassType.INSTANCE, (mo, field, value) -> {
			final ManagedObject selectedShareForNoteMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
			// The note icon is refreshed for the changed share only when it is the selected one or
			// nothing is selected.
			if (selectedShareForNoteMo == null || selectedShareForNoteMo.getKey().equals(mo.getKey())) {
				updateNoteButtonIcon(mo);
			}

			// These three flags are exclusive within a portfolio: setting one to TRUE on a share
			// sets the same field to FALSE on every other share with the same PORTF_ID. Example:
			// shares 10 and 11 in portfolio 3 with 11 as default; ticking IS_DEFAULT on 10 updates
			// 11 to FALSE. Those FALSE updates re-enter this listener but change nothing more, and
			// clearing a flag never sets another share.
			if (PortfolioShareClassType.IS_GIPS.equals(field) || PortfolioShareClassType.IS_LOM.equals(field)
					|| PortfolioShareClassType.IS_DEFAULT.equals(field)) {
				if (Boolean.TRUE.equals(value)) {
					MoList shareMos = moSet.find(PortfolioShareClassType.INSTANCE,
							PortfolioShareClassType.PORTF_ID, mo.get(PortfolioShareClassType.PORTF_ID));
					for (final ManagedObject shareMo : shareMos) {
						// Skips the share being edited, which would otherwise be reset to FALSE by
						// its own change.
						if (shareMo.getKey().equals(mo.getKey())) {
							continue;
						}
						moSet.update(shareMo.getKey(), field, Boolean.FALSE);
					}
				}
			}

			// Moving a share to MO_PORTFOLIO_SHARE conflicts with holding sources and backfill
			// settings attached to it, so the user must confirm their deletion when any exist.
			if (PortfolioShareClassType.P_SHARE_TYPE_ID.equals(field)) {
				if (TPShareType.MO_PORTFOLIO_SHARE.getId().equals(value)) {
					String warningMessage = null;
					if (hasSources(mo) || hasBackfillSettings(mo)) {
						warningMessage = ATRResource.getString("pshare.backfill.setting.and.source.will.be.deleted");
					}
					// The message is set only when there is something to delete, so a share with
					// no sources or backfill settings changes type silently.
					if (!StringUtils.isEmptyString(warningMessage)) {
						if (!MessageDialog.showConfirmDialog(this, warningMessage)) {
							// On refusal the type is put back to the value moSet reports as
							// initial for this share, and nothing is deleted.
							final Integer initialValue = moSet.getInitialValue(mo.getKey(),
									PortfolioShareClassType.P_SHARE_TYPE_ID);
							moSet.update(mo.getKey(), PortfolioShareClassType.P_SHARE_TYPE_ID, initialValue);
							// Leaves the listener after the revert; the remaining branch concerns
							// a different field anyway.
							return;
						}
						// The share id matches sources by PORTF_SHARE_ID and backfill settings by
						// TARGET_SHARE_ID, and the preferred source is reset to undefined since
						// the sources it could name are removed.
						Integer shareId = mo.get(PortfolioShareClassType.PORTF_SHARE_ID);
						deleteSourceHolding(shareId);
						deleteBackfillSetting(shareId);
						moSet.update(mo.getKey(), PortfolioShareClassType.PREFERRED_SOURCE_ID,
								TSourceHoldingType.MO_UNDEFINED.getId());
					}
				}
			}

			// After a currency change the local handlers are re-selected first, so the A-share and
			// valuation-point combos rebuild their filtered content for the new currency, then the
			// valuation point is replaced by the default that TCurrencyType finds for the new
			// currency.
			if (PortfolioShareClassType.CURRENCY_ID.equals(field)) {
				localSelectionHandlerForAShare.forceSelect(mo);
				localSelectionHandlerForAShare.forceSelect(mo);
				currencyValuationPointSelectionHandler.forceSelect(mo);
				// Follows the CURRENCY_ID link of the changed share to its currency object in
				// moSet.
				final ManagedObject shareCurrencyMo = MoLinkUtils.findTargetMo(mo,
						PortfolioShareClassType.CURRENCY_ID, moSet);
				moSet.update(mo.getKey(), PortfolioShareClassType.CURRENCY_VALUATION_POINT_ID,
						TCurrencyType.findDefaultCurrencyValuationPointId(shareCurrencyMo, moSet));
			}
		});

		// On a new selection the note button is refreshed, the local handlers follow the share or
		// are cleared, and the back-end load combo is pointed at the share's load.
		selectionHandler.addListener(PortfolioShareClassType.INSTANCE, (MoSingleSelectionListener) shareClassMo -> {
			updateNoteButtonIcon(shareClassMo);
			// With no share selected both local handlers are cleared so the A-share and
			// valuation-point combos show nothing.
			if (shareClassMo == null) {
				localSelectionHandlerForAShare.clearSelection(PortfolioShareClassType.INSTANCE);
				currencyValuationPointSelectionHandler.clearSelection(PortfolioShareClassType.INSTANCE);
				return;
			}
			localSelectionHandlerForAShare.forceSelect(shareClassMo);
			currencyValuationPointSelectionHandler.forceSelect(shareClassMo);
			Integer backendLoadId = shareClassMo.get(PortfolioShareClassType.BACK_END_LOAD_ID);
			// A share with no back-end load leaves the combo on whatever item it held for the
			// previously selected share.
			if (backendLoadId == null) {
				return;
			}
			// Looks up the back-end load by its single-field key so the combo is given the object
			// instance held in moSet.
			ManagedObject backendLoadMo = moSet.findMo(KeyBuilder.createSingle(BackEndLoadType.INSTANCE, backendLoadId));
			backEndLoadCombo.setSelectedItem(backendLoadMo);
		});
	}

	/**
	 * True when moSet holds a backfill setting whose TARGET_SHARE_ID equals this share's id.
	 */
	private boolean hasBackfillSettings(ManagedObject shareMo) {
		return moSet.hasObjects(ShareBackfillSettingType.INSTANCE, ShareBackfillSettingType.TARGET_SHARE_ID,
				shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
	}

	/**
	 * True when moSet holds a holding source whose PORTF_SHARE_ID equals this share's id.
	 */
	private boolean hasSources(ManagedObject shareMo) {
		return moSet.hasObjects(ShareSourceHoldingType.INSTANCE, ShareSourceHoldingType.PORTF_SHARE_ID,
				shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
	}

	/**
	 * Removes from moSet every holding source linked to the share id; the change is made in the
	 * set, alongside the share edit that caused it.
	 */
	private void deleteSourceHolding(Integer shareId) {
		MoList sourceMos = moSet.find(ShareSourceHoldingType.INSTANCE, ShareSourceHoldingType.PORTF_SHARE_ID, shareId);
		for (ManagedObject sourceMo : sourceMos) {
			moSet.delete(sourceMo.getKey());
		}
	}

	/**
	 * Removes from moSet every backfill setting that targets the share id.
	 */
	private void deleteBackfillSetting(Integer shareId) {
		MoList shareBackfillSettingMos = moSet.find(ShareBackfillSettingType.INSTANCE,
				ShareBackfillSettingType.TARGET_SHARE_ID, shareId);
		for (ManagedObject backfillSettingMo : shareBackfillSettingMos) {
			moSet.delete(backfillSettingMo.getKey());
		}
	}

	/**
	 * Selects the first share, in moSet's order, whose IS_DEFAULT is true, which fires the
	 * selection listeners above; returns null and leaves the selection unchanged when no share is
	 * the default.
	 */
	public ManagedObject getAndSelectDefaultShare() {
		final List<ManagedObject> result = moSet.getAll(PortfolioShareClassType.INSTANCE,
				mo -> mo.get(PortfolioShareClassType.IS_DEFAULT));
		ManagedObject defaultShareMo = null;
		if (!result.isEmpty()) {
			defaultShareMo = result.get(0);
			selectionHandler.select(defaultShareMo);
		}
		return defaultShareMo;
	}

	/**
	 * Package-visible helper that selects a share by id through its single-field key; a null id
	 * does nothing.
	 */
	void initialiseSelectionForTest(final Integer ptfShareId) {
		if (ptfShareId == null)
			return;
		final Key shareKey = KeyBuilder.init(PortfolioShareClassType.INSTANCE)
				.set(PortfolioShareClassType.PORTF_SHARE_ID, ptfShareId).getKey();
		selectionHandler.select(moSet.getMo(shareKey));
	}

	public JPanel getDescriptionPanel() {
		return descriptionPanel;
	}

	/**
	 * Propagates the flag into the main, additional, options and backfill panels through
	 * enableAllComponents, while the holding-source panel applies it through its own setEnabled;
	 * the extended-model tab is not covered here.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		enableAllComponents(enabled, mainCharacsPanel);
		enableAllComponents(enabled, additionalCharacsPanel);
		enableAllComponents(enabled, optionsPanel);
		shareHoldingSourcesPanel.setEnabled(enabled);
		enableAllComponents(enabled, shareBackfillSettingPanel);
	}

	/**
	 * The editor factory gets the read-only state at build time and then the isReadOnly functor;
	 * the DRIM handler must exist before the free-characteristic panels ask it for labels.
	 */
	private void createLayout() {
		setLayout(new GridBagLayout());

		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isReadOnly());
		editorFactory.setMoAccess(moAccess);
		editorFactory.setReadOnlyFunctor(this::isReadOnly);
		drimHandler = new DrimHandler(moSet, descriptionHandler, PortfolioShareClassType.INSTANCE);
		createDescriptionPanel();

		// Grid row for the tab pane: 0 when the description panel is left to the caller, 1 when it
		// is placed above.
		int y = 0;
		if (!fromPortfolioScreen) {
			add(descriptionPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, INSETS_COMPLETE, 0, 0));
			y++;
		}

		// Tabs are added as main, additional, optional extended, options, sources and backfill, so
		// the index of later tabs depends on whether the extended tab exists.
		final HelpedTabbedPaneBuilder helpedTabbedPaneBuilder = HelpedTabbedPaneBuilder
				.initHorizontal(HelpModule.PRE_CALC.getModuleName());
		mainCharacsPanel = createMainPanel();
		helpedTabbedPaneBuilder.add(ATRResource.getString("mainCharac.label"), new JScrollPane(mainCharacsPanel));
		additionalCharacsPanel = createSecondPanel();
		helpedTabbedPaneBuilder.add(ATRResource.getString("additional.charac"),
				new JScrollPane(additionalCharacsPanel));

		// The extended tab appears only when ExtendedModel defines an extended type for shares;
		// its read-only flag is the value of isReadOnly at this moment.
		final ObjectType extObjectType = ExtendedModel.getExtendedType(PortfolioShareClassType.INSTANCE);
		if (extObjectType != null) {
			final ExtendedModelPanel extendedPortfolioSharePanel = new ExtendedModelPanel(
					PortfolioShareClassType.INSTANCE, extObjectType, moAccess, moSet, isReadOnly(), selectionHandler,
					descriptionHandler);
			helpedTabbedPaneBuilder.add(ATRResource.getString("extended.data.title"),
					new JScrollPane(extendedPortfolioSharePanel));
		}

		optionsPanel = createOptionsPanel();
		helpedTabbedPaneBuilder.add(ATRResource.getString("options"), optionsPanel);

		// The sources and backfill panels are made read-only when only the default share is shown
		// or when isReadOnly is true at build time; this flag is evaluated once.
		shareHoldingSourcesPanel = new ShareHoldingSourcesPanel(moSet, selectionHandler, descriptionHandler,
				showOnlyDefaultShare || isReadOnly(), moAccess);
		helpedTabbedPaneBuilder.add(ATRResource.getString("sources.charac"), shareHoldingSourcesPanel);
		shareBackfillSettingPanel = new ShareBackfillSettingPanel(moSet, selectionHandler, descriptionHandler, moAccess,
				showOnlyDefaultShare || isReadOnly());
		helpedTabbedPaneBuilder.add(ATRResource.getString("backfill.charac"), shareBackfillSettingPanel, "backfill");

		HelpedTabbedPane helpedTabbedPane = helpedTabbedPaneBuilder.getHelpedTabbedPane();
		helpContextIDProvider = helpedTabbedPane.getHelpContextIDProvider();
		tabbebPane = helpedTabbedPane.getTabbedPane();
		tabbebPane.setName("ShareCharacs");

		add(tabbebPane, new GridBagConstraints(0, y, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, INSETS_COMPLETE, 0, 0));
	}

	/**
	 * Prefixes a non-empty help ID from the tabbed pane with the portfolio management screen code;
	 * an empty or null ID is returned unchanged. Example: a tab ID "X" becomes that screen code
	 * followed by "X".
	 */
	public HelpContextIDProvider getHelpIDProvider() {
		return new HelpContextIDProvider() {

			@Override
			public String getCurrentHelpID(String currentScreenCode) {
				String currentHelpID = helpContextIDProvider.getCurrentHelpID(currentScreenCode);
				if (StringUtils.isEmptyString(currentHelpID)) {
					return currentHelpID;
				}
				return ScreenCodesType.PORTFOLIO_MANAGEMENT.getCode() + currentHelpID;
			}

			@Override
			public String getModule() {
				return HelpModule.PRE_CALC.getModuleName();
			}
		};
	}

	public ShareHoldingSourcesPanel getShareHoldingSourcesPanel() {
		return shareHoldingSourcesPanel;
	}

	/**
	 * Pass-through to the backfill panel's list of settings queued for deletion.
	 */
	MoList getShareBackfillSettingMosToDelete() {
		return shareBackfillSettingPanel.getShareBackfillSettingMosToDelete();
	}

	/**
	 * Pass-through that empties the backfill panel's deletion list.
	 */
	void clearShareBackfillSettingMosToDelete() {
		shareBackfillSettingPanel.clearShareBackfillSettingMosToDelete();
	}

	/**
	 * Sections stack vertically with dates and NAV side by side on one row; the glue row with
	 * weight 1 absorbs spare space so the sections stay packed at the top.
	 */
	private JPanel createMainPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());

		panel.add(createGeneralPanel(), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, INSETS_COMPLETE, 0, 0));

		panel.add(createValuationCharacteristicsPanel(), new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS_COMPLETE, 0, 0));

		panel.add(createDatePanel(), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, INSETS_COMPLETE, 0, 0));
		panel.add(createNAVPanel(), new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, INSETS_COMPLETE, 0, 0));

		panel.add(createParameterSettingsPanel(), new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS_COMPLETE, 0, 0));

		panel.add(Box.createGlue(), new GridBagConstraints(0, 5, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, INSETS_COMPLETE, 0, 0));
		return panel;
	}

	private JPanel createOptionsPanel() {
		return new ShareOptionsPanel(ptfId, editorFactory, selectionHandler, moSet, moAccess);
	}

	/**
	 * Load-adjusted return spans three columns, subscription settings share a row with fees, and
	 * the three free-characteristic panels sit side by side above a glue row that absorbs spare
	 * space.
	 */
	private JPanel createSecondPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());

		panel.add(createLoadAdjustedReturnCharacteristicsPanel(), new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS_COMPLETE, 0, 0));

		panel.add(createOtherSubscriptionAndRedemptionPanel(), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS_COMPLETE, 0, 0));
		panel.add(createFeesPanel(), new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, INSETS_COMPLETE, 0, 0));

		panel.add(createFreeNumericCharacPanel(), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS_COMPLETE, 0, 0));
		panel.add(createFreeDatesPanel(), new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, INSETS_COMPLETE, 0, 0));
		panel.add(createFreeCharacPanel(), new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, INSETS_COMPLETE, 0, 0));
		panel.add(Box.createGlue(), new GridBagConstraints(0, 3, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, INSETS_COMPLETE, 0, 0));
		return panel;
	}

	/**
	 * Uses its own factory so the header labels are independent of editorFactory; the share id
	 * label carries a balloon whose content is built when it is requested.
	 */
	private void createDescriptionPanel() {
		final JMoEditorFactory localEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
				NULL_NOT_ALLOWED);
		Field<Integer> shareId = PortfolioShareClassType.PORTF_SHARE_ID;
		JMoLabel ptfShareIdLabel = localEditorFactory.getJMoLabelWithBalloonTip(shareId,
				new BalloonContentComponentProviderDefault() {
					@Override
					public JComponent getContentComponent() {
						// Rebuilt on each request, so the creation and modification details are
						// queried again for the share selected at that moment.
						shareInformationsPanel = createShareInformationsPanel();
						return shareInformationsPanel;
					}
				});

		final GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init().add(ATRResource.getString("share.Id"),
				ptfShareIdLabel);

		if (!fromPortfolioScreen) {
			final JMoLabel ptfIdLabel = localEditorFactory.getJMoLabel(PortfolioShareClassType.PORTF_ID);
			guiGridPanelBuilder.add(ATRResource.getString("portfolio.Name"), ptfIdLabel);
			ptfIdLabel.setPreferredSize(new Dimension(350, 20));
		}

		// Creating the note button here also creates the note dialog that updateNoteButtonIcon
		// later uses.
		guiGridPanelBuilder.add(createOpenNoteButton());

		guiGridPanelBuilder.insertBlank();
		descriptionPanel = guiGridPanelBuilder.getFilledPanel();
		descriptionPanel.setBorder(BorderFactory.createTitledBorder("Description"));
	}

	/**
	 * The currency combo is limited to main currencies by MainCurrencyMoFilter and shows ISO
	 * codes; its selection handler is the main one, so a change triggers the currency branch in
	 * initListeners.
	 */
	private JPanel createGeneralPanel() {
		final JComponent nameTextBox = editorFactory.getEditor(PortfolioShareClassType.NAME, NULL_NOT_ALLOWED, false);
		final JComponent codeTxt = editorFactory.getEditor(PortfolioShareClassType.PSH_CODE, NULL_NOT_ALLOWED);
		final JComponent isinCodeTxt = editorFactory.getEditor(PortfolioShareClassType.PSH_ISIN_CODE, NULL_NOT_ALLOWED);
		final JComponent shareTypeCombo = editorFactory.getEditor(PortfolioShareClassType.SHARE_TYPE_ID, NULL_NOT_ALLOWED);
		final MoLinkComboModel currencyComboModel = MoLinkComboModelBuilder
				.init(PortfolioShareClassType.CURRENCY_ID, moSet, descriptionHandler, selectionHandler)
				.withMoFilter(MainCurrencyMoFilter.onlyMainCurrencies(moSet))
				.withStringifier(new CurrencyIsoCodeStringifier(), false, false).getMoLinkComboModel();

		final JMoComboBox currencyCombo = editorFactory.getJMoComboBox(PortfolioShareClassType.CURRENCY_ID,
				currencyComboModel);

		final GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(PortfolioShareClassType.NAME), nameTextBox, 3).newRow()
				.add(descriptionHandler.getName(PortfolioShareClassType.PSH_CODE), codeTxt)
				.add(descriptionHandler.getName(PortfolioShareClassType.PSH_ISIN_CODE), isinCodeTxt).newRow()
				.add(descriptionHandler.getName(PortfolioShareClassType.CURRENCY_ID), currencyCombo)
				.add(descriptionHandler.getName(PortfolioShareClassType.CURRENCY_VALUATION_POINT_ID),
						createCurrencyValuationPointCombo())
				.newRow()
				.add(editorFactory, PortfolioShareClassType.SHARE_CLASS_ID, NULL_NOT_ALLOWED)
				.add(editorFactory, PortfolioShareClassType.DISTR_FREQUENCY_ID, NULL_NOT_ALLOWED).newRow()
				.add(descriptionHandler.getName(PortfolioShareClassType.SHARE_TYPE_ID), shareTypeCombo)
				.add(editorFactory, PortfolioShareClassType.SHARE_CATEGORY_ID, NULL_NOT_ALLOWED)
				.resizeAllComboBox();

		// Preferred sizes are set after the panel is filled: the name field gets a fixed 450 by
		// 20, and the code and ISO fields copy the share type combo's size so the columns line up.
		final JPanel panel = guiGridPanelBuilder.getFilledPanel();

		nameTextBox.setPreferredSize(new Dimension(450, 20));
		codeTxt.setPreferredSize(shareTypeCombo.getPreferredSize());
		isinCodeTxt.setPreferredSize(shareTypeCombo.getPreferredSize());

		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("PtfShare.General")));
		return panel;
	}

	/**
	 * The calendar view button is bound to the share's CALENDAR_ID so it opens the calendar of the
	 * selected share.
	 */
	private JPanel createValuationCharacteristicsPanel() {
		final JPanel valuationCharacteristicsPanel = GUIGridPanelBuilder.init()
				.add(editorFactory, PortfolioShareClassType.FREQUENCY_ID, NULL_ALLOWED)
				.add(editorFactory, PortfolioShareClassType.CALENDAR_ID, NULL_ALLOWED)
				.add(PortfolioUtils.createViewCalendarButton(selectionHandler, "viewShareCalendarBtn", (AbstractField) PortfolioShareClassType.CALENDAR_ID), BUTTON_INSETS)
				.insertGlue().newRow()
				.add(editorFactory, PortfolioShareClassType.VALUATION_TYPE_ID, NULL_ALLOWED)
				.add(editorFactory, PortfolioShareClassType.P_SHARE_TYPE_ID, NULL_ALLOWED)
				.newRow()
				.resizeAllComboBox()
				.getFilledPanel();
		valuationCharacteristicsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource
				.getString("Portfolio.Valorisation")));
		return valuationCharacteristicsPanel;
	}

	/**
	 * Filters valuation points by the selected share's CURRENCY_ID through its own handler,
	 * rebuilds content on selection and does not propagate selection; it assigns the handler field
	 * that initListeners relies on.
	 */
	private JMoComboBox createCurrencyValuationPointCombo() {
		currencyValuationPointSelectionHandler = new MoSelectionHandler();
		MoLinkComboModel currencyComboModel = MoLinkComboModelBuilder
				.init(PortfolioShareClassType.CURRENCY_VALUATION_POINT_ID, moSet, descriptionHandler,
						currencyValuationPointSelectionHandler)
				.withMoFilter(
						new CurrencyValuationPointMoFilter(selectionHandler, moSet, PortfolioShareClassType.CURRENCY_ID))
				.withResetContentOnSelection(true).withPropagateSelection(false).getMoLinkComboModel();
		return editorFactory.getJMoComboBox(PortfolioShareClassType.CURRENCY_VALUATION_POINT_ID, currencyComboModel);
	}

	/**
	 * Assigns the handler field that initListeners and the share information balloon rely on; the
	 * combo allows null so a share can have no A-share.
	 */
	private JMoComboBox createAShareCombo() {
		localSelectionHandlerForAShare = new MoSelectionHandler();
		final MoLinkComboModel comboModel = MoLinkComboModelBuilder
				.init(PortfolioShareClassType.A_SHARE_ID, moSet, descriptionHandler, localSelectionHandlerForAShare)
				.withMoFilter(new OnlyOtherActiveShareSameCurrencyFilter())
				.withNullableValue(true)
				.withResetContentOnSelection(true).withPropagateSelection(false)
				.getMoLinkComboModel();
		return editorFactory.getJMoComboBox(PortfolioShareClassType.A_SHARE_ID, comboModel);
	}

	/**
	 * Accepts candidate A-shares: another share, not marked dead, whose currency is a sibling of
	 * the selected share's currency according to TCurrencyType.areSiblings.
	 */
	private class OnlyOtherActiveShareSameCurrencyFilter implements MoFilter {
		@Override
		public boolean accept(ManagedObject otherShareMo) {
			// Only an explicit FALSE rejects here, so a share with a null IS_ALIVE stays a
			// candidate, unlike in isReadOnly where null counts as not alive.
			if (Boolean.FALSE.equals(otherShareMo.get(PortfolioShareClassType.IS_ALIVE))) {
				return false;
			}
			final ManagedObject selectedShareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
			// With no selected share there is nothing to compare against, so the combo list is
			// empty.
			if (selectedShareMo == null) {
				return false;
			}
			// A share cannot be its own A-share.
			if (otherShareMo.getKey().equals(selectedShareMo.getKey())) {
				return false;
			}
			final ManagedObject selectedShareCurrencyMo = MoLinkUtils.findTargetMo(selectedShareMo,
					PortfolioShareClassType.CURRENCY_ID, moSet);
			final ManagedObject otherShareCurrencyMo = MoLinkUtils.findTargetMo(otherShareMo,
					PortfolioShareClassType.CURRENCY_ID, moSet);
			return TCurrencyType.areSiblings(selectedShareCurrencyMo, otherShareCurrencyMo);
		}
	}

	/**
	 * The creation and closing date editors are requested without a null flag.
	 */
	private JPanel createDatePanel() {
		final JPanel datesPanel = GUIGridPanelBuilder.init()
				.add(new JLabel(ATRResource.getString("share.creation.date")))
				.add(editorFactory.getEditor(PortfolioShareClassType.PSH_CREATION_DATE)).newRow()
				.add(new JLabel(ATRResource.getString("share.termination.date")))
				.add(editorFactory.getEditor(PortfolioShareClassType.PSH_CLOSING_DATE)).resizeAllComboBox()
				.getFilledPanel();
		datesPanel.setBorder(BorderFactory.createTitledBorder("Dates"));
		return datesPanel;
	}

	/**
	 * Initial and reference NAV values with their dates, all built with NULL_NOT_ALLOWED.
	 */
	private JPanel createNAVPanel() {
		final JPanel navPanel = GUIGridPanelBuilder.init()
				.add(editorFactory, PortfolioShareClassType.PSH_INITIAL_NAV_DATE, NULL_NOT_ALLOWED)
				.add(editorFactory, PortfolioShareClassType.PSH_INITIAL_NAV, NULL_NOT_ALLOWED).newRow()
				.add(editorFactory, PortfolioShareClassType.PSH_REF_NAV_DATE, NULL_NOT_ALLOWED)
				.add(editorFactory, PortfolioShareClassType.PSH_REF_NAV, NULL_NOT_ALLOWED).getFilledPanel();
		navPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("columnName.ValueNAV")));
		return navPanel;
	}

	/**
	 * The GraphicalBenchmark gets isReadOnly at build time and ReadOnlyFunctor.NULL, and the
	 * instrument and benchmark combos are enabled from isReadOnly at build time at the end of this
	 * method; creating the A-share combo here assigns the handler used by initListeners.
	 */
	private JPanel createParameterSettingsPanel() {
		final GraphicalBenchmark graphicalBenchmark = new GraphicalBenchmark(moSet, descriptionHandler,
				selectionHandler, moAccess, editorFactory, this, isReadOnly(), PortfolioShareClassType.BENCHMARK_ID,
				ReadOnlyFunctor.NULL);
		graphicalBenchmark.getBenchmarkCombobox().setName("PortfolioShareClass.benchId");

		final JMoFilterableComboBuilder filterableComboBuilder = JMoFilterableComboBuilder
				.initWith(PortfolioShareClassType.INSTRUMENT_ID, true).allowNull();
		JMoFilterableCombo instrCombo = editorFactory.getFilterableComboBox(filterableComboBuilder);
		instrCombo.setName("instrCombo");

		final JComponent fragmentationRatioCombo = editorFactory.getEditor(PortfolioShareClassType.FRAGMENTATION_RATIO_ID, NULL_NOT_ALLOWED);
		final JComponent marLevelTxt = editorFactory.getEditor(PortfolioShareClassType.MAR_LEVEL, NULL_ALLOWED);
		final JComponent minimumInvestmentAmountTxt = editorFactory.getEditor(PortfolioShareClassType.MINIMUM_INVESTMENT_AMOUNT,
				NULL_ALLOWED);
        final JComponent b2aThresholdTxt = editorFactory.getEditor(PortfolioShareClassType.B_TO_A_THRESHOLD);
        final JComponent tdrvFactorTxt = editorFactory.getEditor(PortfolioShareClassType.TDRV_FACTOR);
		final JButton feesButton = createFeesButton();
		final JMoFrameButton openSecurityButton = createOpenInstrumentButton();
		final JMoButton loadSecuritiesButton = createLoadSecuritiesButton(editorFactory);
		final JMoComboBox aShareComboBox = createAShareCombo();

		final JPanel panel = GUIGridPanelBuilder.init()
				.add(moAccess.getDescriptionHandler().getName(PortfolioShareClassType.INSTRUMENT_ID), instrCombo, 2)
				.add(loadSecuritiesButton, BUTTON_INSETS)
				.add(openSecurityButton, BUTTON_INSETS)
				.add(getFeeMgtLabel())
				.add(createFeesTextField(feesButton)).insertGlue().newRow()
				.add(moAccess.getDescriptionHandler().getName(PortfolioShareClassType.BENCHMARK_ID),
						graphicalBenchmark.getBenchmarkCombobox(), 2)
				.add(graphicalBenchmark.getRefreshBmkListButton(), BUTTON_INSETS)
				.add(graphicalBenchmark.getOpenBenchmarkFrameButton(), BUTTON_INSETS).add(
						descriptionHandler.getName(PortfolioShareClassType.MAR_LEVEL) + " (%)", marLevelTxt, 2)
				.newRow()
				.add(editorFactory, PortfolioShareClassType.RISK_FREE_RATE_ID, NULL_ALLOWED, 3).insertGlue()
				.add(descriptionHandler.getName(PortfolioShareClassType.FRAGMENTATION_RATIO_ID),
						fragmentationRatioCombo)
				.newRow()
				.add(editorFactory, PortfolioShareClassType.GUISE_CATEGORY_ID, NULL_NOT_ALLOWED, 3).insertGlue()
				.add(descriptionHandler.getName(PortfolioShareClassType.MINIMUM_INVESTMENT_AMOUNT),
						minimumInvestmentAmountTxt, 2)
				.newRow()
				.add(descriptionHandler.getName(PortfolioShareClassType.A_SHARE_ID), aShareComboBox, 3)
				.insertGlue()
				.add(descriptionHandler.getName(PortfolioShareClassType.B_TO_A_THRESHOLD), b2aThresholdTxt, 1)
				.newRow()
				.add(new JLabel(descriptionHandler.getName(PortfolioShareClassType.PROXY_ID))).add(createKIIDInfoPanel(), 6, BUTTON_INSETS)
				.newRow()
				.add(descriptionHandler.getName(PortfolioShareClassType.TDRV_FACTOR), tdrvFactorTxt, 1)
				.insertGlue()
				.newRow()
				.add(getCheckBoxPanel(), 6)
        		.resizeAllComboBox(260).getFilledPanel();
		panel.setName("shareParametersSettingPanel");

		// The balloon on the share's B-to-A threshold looks up the portfolio by ptfId when it is
		// shown and displays the portfolio-level threshold.
		BalloonTipUtils.attachTooltipToComponent(b2aThresholdTxt, new BalloonContentComponentProviderDefault() {
			@Override
			public JComponent getContentComponent() {
				final ManagedObject ptfMo = moSet.getMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
				return getPortfolioBtoAThreshold(ptfMo);
			}
		});
		
		JComponentUtils.resizeButton(feesButton);
		JComponentUtils.resizeButton(openSecurityButton);
		JComponentUtils.resizeButton(loadSecuritiesButton);
		JComponentUtils.resizeButton(graphicalBenchmark.getOpenBenchmarkFrameButton());
		JComponentUtils.resizeButton(graphicalBenchmark.getRefreshBmkListButton());
		// The fragmentation ratio combo copies the MAR level field's size to keep the two columns
		// aligned.
		fragmentationRatioCombo.setPreferredSize(marLevelTxt.getPreferredSize());
		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Parameter.Setting")));
		instrCombo.setEnabled(!isReadOnly());
		graphicalBenchmark.getBenchmarkCombobox().setEnabled(!isReadOnly());
		return panel;
	}

	/**
	 * Builds the label as the resource text, a space and IntegerUtils.get applied to the
	 * portfolio's B_TO_A_THRESHOLD.
	 */
	private JLabel getPortfolioBtoAThreshold(ManagedObject ptfMo) {
		JLabel label = new JLabel(ATRResource.getString("Portfolio.portfBtoAThreshold") + " " + IntegerUtils.get(ptfMo.get(PortfolioType.B_TO_A_THRESHOLD)));
		label.setName("portfolioShareBtoAThreshold");
		return label;
	}

	/**
	 * The default checkbox comes from a factory whose fourth argument is showOnlyDefaultShare,
	 * while the GIPS, LOM and technical checkboxes use editorFactory; ticking default, GIPS or LOM
	 * sets the flag to FALSE on the portfolio's other shares through initListeners.
	 */
	private JPanel getCheckBoxPanel() {
		JMoEditorFactory showOnlyDefaultShareEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
				showOnlyDefaultShare);

		final JCheckBox chkIsDefault = (JCheckBox) showOnlyDefaultShareEditorFactory
				.getEditor(PortfolioShareClassType.IS_DEFAULT);
		final JCheckBox chkIsGips = (JCheckBox) editorFactory.getEditor(PortfolioShareClassType.IS_GIPS);
		final JCheckBox chkIsLom = (JCheckBox) editorFactory.getEditor(PortfolioShareClassType.IS_LOM);
		final JCheckBox chkIsTechnical = (JCheckBox) editorFactory
				.getEditor(PortfolioShareClassType.PSH_ISTECHNICAL_YN);
		return GUIGridPanelBuilder.init().add(chkIsDefault).add(chkIsGips).add(chkIsLom).add(chkIsTechnical)
				.getFilledPanel();
	}

	/**
	 * The provider reads the selected share on each call and returns null ids when nothing is
	 * selected; the association tells the fees view the fees belong to a share.
	 */
	private JButton createFeesButton() {
		final JButton feesButton = PortfolioUtils.createFeesViewButtonShareForShare(new FeeEntityProvider() {

			@Override
			public Integer getPortfolioId() {
				final ManagedObject shareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
				if (shareMo != null) {
					return shareMo.get(PortfolioShareClassType.PORTF_ID);
				}
				return null;
			}

			@Override
			public Integer getShareId() {
				final ManagedObject shareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
				if (shareMo != null) {
					return shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
				}
				return null;
			}

			@Override
			public FeeEntityAssociation getFeeEntityAssociation() {
				return FeeEntityAssociation.SHARE;
			}

		}, moAccess);

		// Starts disabled; the button is then handed to createFeesTextField with the selection and
		// update listeners.
		feesButton.setEnabled(false);
		return feesButton;
	}

	/**
	 * Built on moSetForKIIDProxy with a functor repeating the isReadOnly rule; the proxy label
	 * uses ProxyStringifier and is fixed at 250 by 20.
	 */
	private JPanel createKIIDInfoPanel() {

		final JMoEditorFactory kiidEditorFactory = new JMoEditorFactory(moSetForKIIDProxy, selectionHandler, descriptionHandler, isRightReadOnly);
		kiidEditorFactory.setReadOnlyFunctor(() -> {
			final ManagedObject selectedShareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
			if (selectedShareMo != null && !Boolean.TRUE.equals(selectedShareMo.get(PortfolioShareClassType.IS_ALIVE))) {
				return true;
			}
			return isRightReadOnly;
		});
		final JMoLabel proxyLabel = kiidEditorFactory.getJMoLabel(PortfolioShareClassType.PROXY_ID, new ProxyStringifier(descriptionHandler));
		final JPanel panel = GUIGridPanelBuilder.init().add(kiidEditorFactory.getJMoLabel(PortfolioShareClassType.PROXY_TYPE_ID)).add(proxyLabel).add(createEditKIIDProxyButton(kiidEditorFactory), BUTTON_INSETS).insertGlue().getFilledPanel();
		JComponentUtils.resizeComponent(proxyLabel, new Dimension(250, 20));
		return panel;
	}

	/**
	 * The dialog is created per click for the share selected at that moment, combining moSet and
	 * moSetForKIIDProxy.
	 */
	private JMoButton createEditKIIDProxyButton(final JMoEditorFactory kiidEditorFactory) {
		final JMoButton button = kiidEditorFactory.getJMoButton(
				JMoButtonBuilder.initWithObjectType(PortfolioShareClassType.INSTANCE)
				.withSelectionHandler(selectionHandler)
				.withActionFunctor(mo -> {
					final KiidProxyDialog dialog = new KiidProxyDialog(this, ATRResource.getString("kiid.proxy.edition"));
					final ManagedObject shareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
					dialog.addContent(shareMo, moSet, moSetForKIIDProxy, moAccess);
					// Cancelled dismissals leave everything untouched; otherwise the dialog
					// commits and the share is force-selected so the editors reload its values.
					dialog.addDialogDismissListener(evt -> {
						if(!evt.isCancelled()){
							dialog.commit();
							selectionHandler.forceSelect(shareMo);
						}
					});
					dialog.showDialog();
					
				}).withIcon(IconsResource.getImageIcon("button-edit")));
		button.setMinimumSize( JComponentUtils.BUTTON_DIMENSION );
		button.setPreferredSize(JComponentUtils.BUTTON_DIMENSION);
		return button;
	}

	/**
	 * Replaces every instrument in moSet with the query results, then force-selects the button's
	 * share so the instrument combo is refreshed against the new list, or clears the share
	 * selection when the button has none.
	 */
	private JMoButton createLoadSecuritiesButton(final JMoEditorFactory editorFactory) {
		final JMoButtonBuilder moButtonBuilder = JMoButtonBuilder.initWithObjectType(PortfolioShareClassType.INSTANCE)
				.withIcon(IconsResource.getImageIcon("refresh.icon")).withActionFunctor(mo -> {
					List<ManagedObject> mos = moAccess.runQueries(getInstrumentQueries());
					moSet.reset(new ObjectType[] { InstrumentType.INSTANCE }, mos);
					if (mo != null) {
						selectionHandler.forceSelect(mo);
					} else {
						selectionHandler.clearSelection(PortfolioShareClassType.INSTANCE);
					}
				}).withName("loadSecuritiesButton").withTooltip(ATRResource.getString("refresh.securities"))
				.withDimensions(JComponentUtils.BUTTON_DIMENSION);
		final JMoButton loadSecuritiesButton = editorFactory.getJMoButton(moButtonBuilder);
		loadSecuritiesButton.setMargin(new Insets(0, 0, 0, 0));
		return loadSecuritiesButton;
	}

	/**
	 * Shows the amount or the ratio wording depending on whether the portfolio's
	 * GLOBAL_FEES_MANAGEMENT equals MO_RATIO.
	 */
	private JLabel getFeeMgtLabel() {
		final ManagedObject ptfMo = moSet.getMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
		String text = ATRResource.getString("fees.mgt.amount");
		if (TManagementFeesType.MO_RATIO.getId().equals(ptfMo.get(PortfolioType.GLOBAL_FEES_MANAGEMENT))) {
			text = ATRResource.getString("fees.mgt.ratio");
		}
		final JLabel jLabel = new JLabel(text);
		// Recomputes the wording from whichever portfolio object was updated, for any field
		// change.
		moSet.addUpdateChangeListener(PortfolioType.INSTANCE, (ptfMo1, field, value) -> {
			String updatedText = ATRResource.getString("fees.mgt.amount");
			if (TManagementFeesType.MO_RATIO.getId().equals(ptfMo1.get(PortfolioType.GLOBAL_FEES_MANAGEMENT))) {
				updatedText = ATRResource.getString("fees.mgt.ratio");
			}
			jLabel.setText(updatedText);
		});
		return jLabel;
	}

	/**
	 * The share id supplier reads the selected share at call time and returns null when none is
	 * selected.
	 */
	private JPanel createFeesTextField(JButton feesButton) {
		return PortfolioUtils.createFeesTextBoxWithButton("feesTextShare", feesButton,
				PortfolioType.GLOBAL_FEES_MANAGEMENT, PortfolioShareClassType.IS_DEFAULT, moSet)
				.withSelectionHandlerListener(selectionHandler, PortfolioShareClassType.INSTANCE)
				.withMoSetUpdateChangeListener(moSet)
				.withShareIdProvider(() -> {
					final ManagedObject shareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
					if (shareMo != null) {
						return shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
					}
					return null;
				});
	}

	/**
	 * The action opens the instrument last selected in the main handler; with no instrument
	 * selected it receives null.
	 */
	private JMoFrameButton createOpenInstrumentButton() {
		final OpenInstrumentAction instrumentAction = new OpenInstrumentAction(moAccess, () -> {
			final ManagedObject instrMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);
			return instrMo == null ? null : (Integer) instrMo.get(InstrumentType.ID);
		});
		instrumentAction.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("open.instrument"));
		final JMoFrameButton viewEntityButton = new JMoFrameButton(instrumentAction, InstrumentType.INSTANCE,
				selectionHandler);
		viewEntityButton.setText("");
		viewEntityButton.setToolTipText(ATRResource.getString("open.instrument"));
		viewEntityButton.setName("instrBtn");
		viewEntityButton.setMargin(new Insets(0, 0, 0, 0));

		// Clearing the share also clears the instrument selection, so the button no longer points
		// to the previous share's instrument.
		selectionHandler.addListener(PortfolioShareClassType.INSTANCE, (MoSingleSelectionListener) shareMo -> {
			if (shareMo == null) {
				selectionHandler.clearSelection(InstrumentType.INSTANCE);
			}
		});
		return viewEntityButton;
	}

	/**
	 * The back-end load combo is bound to the main selection handler; the rate label beside it
	 * shows a summary of the latest rate and a balloon with the full rates table.
	 */
	private JPanel createLoadAdjustedReturnCharacteristicsPanel() {

		final MoLinkComboModel backEndLoadModel = MoLinkComboModelBuilder
				.init(PortfolioShareClassType.BACK_END_LOAD_ID, moSet, descriptionHandler, selectionHandler)
				.withNullableValue(true)
				.withResetContentOnSelection(true)
				.getMoLinkComboModel();

		backEndLoadCombo = editorFactory.getJMoComboBox(PortfolioShareClassType.BACK_END_LOAD_ID,
				backEndLoadModel);

		final JMoLabel rateTxt = editorFactory.getJMoLabelWithBalloonTip(PortfolioShareClassType.BACK_END_LOAD_ID,
				new BalloonContentComponentProviderDefault() {

					@Override
					public JComponent getContentComponent() {
						return createBackLoadTable();
					}
				});
		rateTxt.setHorizontalAlignment(SwingConstants.LEFT);
		// The listener reads BACK_END_LOAD_ID from the selected share rather than from the combo
		// item.
		backEndLoadCombo.addActionListener(e -> {
			ManagedObject shareClassMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
			if (shareClassMo == null) {
				// No share or no back-end load clears the label.
				rateTxt.setText("");
				return;
			}
			Integer backEndLoadId = shareClassMo.get(PortfolioShareClassType.BACK_END_LOAD_ID);

			if (backEndLoadId == null) {
				rateTxt.setText("");
				return;
			}

			final MoList backEndLoadRateMos = moSet.getAll(BackEndLoadRateType.INSTANCE,
					new MoFieldFilter(BackEndLoadRateType.BEL_ID, backEndLoadId));

			// When the load has no rate rows the label keeps its previous text.
			if (backEndLoadRateMos.isNotEmpty()) {

				// Uses the rate row that getLastBackEndloadRate places first when sorting by
				// YEAR_COUNT.
				final ManagedObject lastBackEndLoadMo = getLastBackEndloadRate(backEndLoadRateMos);
				rateTxt.setText(createBackEndLoadRateTxt(lastBackEndLoadMo));

			}
		});

		final JPanel loadAdjustedReturnCharacteristicsPanel =
		GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(PortfolioShareClassType.BACK_END_LOAD_ID), backEndLoadCombo)
				.add(createViewBackEndLoadButton(), BUTTON_INSETS)
				.add(rateTxt)
				.newRow()
				.add(editorFactory, PortfolioShareClassType.SUBSCRIPTION_FEE_RATE, NULL_NOT_ALLOWED, 2)
				.add(editorFactory, PortfolioShareClassType.REDEMPTION_FEE_RATE, NULL_NOT_ALLOWED)
				.add(editorFactory, PortfolioShareClassType.REDEMPTION_TIME_LIMIT, NULL_NOT_ALLOWED)
				.getFilledPanel();
		loadAdjustedReturnCharacteristicsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource
				.getString("PtfShare.LoadAdjustedReturnCharacteristics")));
		// Fixed 140 by 20 so a long rate text does not widen the row.
		JComponentUtils.resizeComponent(rateTxt, new Dimension(140, 20));

		return loadAdjustedReturnCharacteristicsPanel;
	}

	/**
	 * The listener receives the main selection handler, so the action works from the current
	 * selection.
	 */
	private JButton createViewBackEndLoadButton() {
		final JButton viewBackEndLoadBtn = new JButton();
		viewBackEndLoadBtn.setIcon(IconsResource.getImageIcon("total.return.setting.bel"));
		viewBackEndLoadBtn.setToolTipText(ATRResource.getStringWithEllipse("menu.backEndLoad"));
		viewBackEndLoadBtn.addActionListener(new OpenBackEndLoadActionListener(selectionHandler));
		viewBackEndLoadBtn.setName("viewBackEndLoadBtn");
		JComponentUtils.resizeButton(viewBackEndLoadBtn);
		return viewBackEndLoadBtn;
	}

	/**
	 * The minimum and subsequent subscription editors are requested without a null flag.
	 */
	private JPanel createOtherSubscriptionAndRedemptionPanel() {
		final JPanel redemptionPanel = GUIGridPanelBuilder.init().newRow()
				.add(editorFactory, PortfolioShareClassType.SUBSCRIPTION_MODE_ID, NULL_NOT_ALLOWED)
				.add(editorFactory, PortfolioShareClassType.REDEMPTION_MODE_ID, NULL_NOT_ALLOWED).newRow()
				.add(editorFactory, PortfolioShareClassType.PSH_SUB_FEE_MAX, NULL_NOT_ALLOWED)
				.add(editorFactory, PortfolioShareClassType.PSH_RED_FEE_MAX, NULL_NOT_ALLOWED).newRow()
				.add(editorFactory, PortfolioShareClassType.PSH_SUB_TIME_LIMIT, NULL_NOT_ALLOWED)
				.add(editorFactory, PortfolioShareClassType.PSH_MIN_SUB_QTY).newRow()
				.add(editorFactory, PortfolioShareClassType.PSH_MIN_SUB_AMOUNT)
				.add(editorFactory, PortfolioShareClassType.PSH_SUBSEQUENT_SUB_QTY).newRow()
				.add(editorFactory, PortfolioShareClassType.PSH_SUBSEQUENT_SUB_AMOUNT).resizeAllComboBox()
				.getFilledPanel();
		redemptionPanel
				.setBorder(BorderFactory.createTitledBorder(ATRResource
						.getString("PtfShare.OtherSubcriptionRedemptionFees")));
		return redemptionPanel;
	}

	/**
	 * Built each time the balloon is shown, with the read-only state of that moment, inside a 250
	 * by 150 scroll pane with a black border.
	 */
	private JComponent createBackLoadTable() {
		final JMoTable ratesTable = BackEndLoadPanelUtil.createBackEndLoadTable(moSet, selectionHandler,
				descriptionHandler, isReadOnly());
		ratesTable.setName("ratesTable");

		final JScrollPane scrollPane = new JScrollPane(ratesTable);
		scrollPane.setPreferredSize(new Dimension(250, 150));

		final JPanel jPanel = new JPanel(new BorderLayout());
		jPanel.add(scrollPane, BorderLayout.CENTER);
		jPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		jPanel.setOpaque(false);
		return jPanel;
	}

	/**
	 * Sorts the given list in place by YEAR_COUNT using the comparator with its flag false, then
	 * returns the first element, or null when the list is empty.
	 */
	private ManagedObject getLastBackEndloadRate(MoList backEndLoadRateMos) {
		backEndLoadRateMos.sort(new MoFieldComparator(BackEndLoadRateType.YEAR_COUNT, false));
		return backEndLoadRateMos.getFirstOrNull();
	}

	/**
	 * Example: a row with YEAR_COUNT 3 gives the year label, a space, 3, " | ", the rate label, a
	 * space and the formatted rate.
	 */
	private String createBackEndLoadRateTxt(ManagedObject lastBackEndLoadMo) {
		final Stringifier doubleStringifier = createFormatStringifier();
		return ATRResource.getString("shareClass.panel.year") + " " + lastBackEndLoadMo.get(BackEndLoadRateType.YEAR_COUNT) + " | "
				+ ATRResource.getString("shareClass.panel.rate") + " " + doubleStringifier.toString(lastBackEndLoadMo.get(BackEndLoadRateType.RATE));
	}

	/**
	 * Formatting follows the RATE field's own precision.
	 */
	private Stringifier createFormatStringifier() {
		OpStringifierProperties stringifierProperties = new OpStringifierProperties(BackEndLoadRateType.RATE.getPrecision(),
				(char) 0);
		return DoubleFormatStringifierUtils.createFormatStringifier(BackEndLoadRateType.RATE, stringifierProperties);
	}

	/**
	 * Commission, performance, management and maximum management fees, all built with
	 * NULL_NOT_ALLOWED.
	 */
	private JPanel createFeesPanel() {
		final JPanel feesPanel = GUIGridPanelBuilder.init()
				.add(editorFactory, PortfolioShareClassType.PSH_COMMISSION_FEES, NULL_NOT_ALLOWED).newRow()
				.add(editorFactory, PortfolioShareClassType.PERF_FEES, NULL_NOT_ALLOWED).newRow()
				.add(editorFactory, PortfolioShareClassType.MANAG_FEES, NULL_NOT_ALLOWED).newRow()
				.add(editorFactory, PortfolioShareClassType.PSH_MANAG_FEE_MAX, NULL_NOT_ALLOWED).getFilledPanel();
		feesPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("PtfShare.Fees")));
		return feesPanel;
	}

	/**
	 * Labels come from drimHandler.getFreeLabel, so the free numeric fields show the captions it
	 * defines.
	 */
	private JPanel createFreeNumericCharacPanel() {
		final JPanel freeNumericCharacPanel = GUIGridPanelBuilder.init()
				.add(drimHandler.getFreeLabel(PortfolioShareClassType.FREE_VALUE_1),
						editorFactory.getEditor(PortfolioShareClassType.FREE_VALUE_1)).newRow()
				.add(drimHandler.getFreeLabel(PortfolioShareClassType.FREE_VALUE_2),
						editorFactory.getEditor(PortfolioShareClassType.FREE_VALUE_2)).newRow()
				.add(drimHandler.getFreeLabel(PortfolioShareClassType.FREE_VALUE_3),
						editorFactory.getEditor(PortfolioShareClassType.FREE_VALUE_3)).getFilledPanel();
		freeNumericCharacPanel.setBorder(BorderFactory.createTitledBorder(ATRResource
				.getString("PtfShare.FreeNumericCharac")));
		return freeNumericCharacPanel;
	}

	/**
	 * Five free date fields, captioned through the DRIM handler as above.
	 */
	private JPanel createFreeDatesPanel() {
		final JPanel freeDatesPanel = GUIGridPanelBuilder.init()
				.add(drimHandler.getFreeLabel(PortfolioShareClassType.FREE_DATE_1),
						editorFactory.getEditor(PortfolioShareClassType.FREE_DATE_1)).newRow()
				.add(drimHandler.getFreeLabel(PortfolioShareClassType.FREE_DATE_2),
						editorFactory.getEditor(PortfolioShareClassType.FREE_DATE_2)).newRow()
				.add(drimHandler.getFreeLabel(PortfolioShareClassType.FREE_DATE_3),
						editorFactory.getEditor(PortfolioShareClassType.FREE_DATE_3)).newRow()
				.add(drimHandler.getFreeLabel(PortfolioShareClassType.FREE_DATE_4),
						editorFactory.getEditor(PortfolioShareClassType.FREE_DATE_4)).newRow()
				.add(drimHandler.getFreeLabel(PortfolioShareClassType.FREE_DATE_5),
						editorFactory.getEditor(PortfolioShareClassType.FREE_DATE_5)).getFilledPanel();
		freeDatesPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("PtfShare.FreeDate")));
		return freeDatesPanel;
	}

	/**
	 * Five free characteristic fields, captioned through the DRIM handler as above.
	 */
	private JPanel createFreeCharacPanel() {
		final JPanel freeCharacPanel = GUIGridPanelBuilder.init()
				.add(drimHandler.getFreeLabel(PortfolioShareClassType.FREE_CARAC_1),
						editorFactory.getEditor(PortfolioShareClassType.FREE_CARAC_1)).newRow()
				.add(drimHandler.getFreeLabel(PortfolioShareClassType.FREE_CARAC_2),
						editorFactory.getEditor(PortfolioShareClassType.FREE_CARAC_2)).newRow()
				.add(drimHandler.getFreeLabel(PortfolioShareClassType.FREE_CARAC_3),
						editorFactory.getEditor(PortfolioShareClassType.FREE_CARAC_3)).newRow()
				.add(drimHandler.getFreeLabel(PortfolioShareClassType.FREE_CARAC_4),
						editorFactory.getEditor(PortfolioShareClassType.FREE_CARAC_4)).newRow()
				.add(drimHandler.getFreeLabel(PortfolioShareClassType.FREE_CARAC_5),
						editorFactory.getEditor(PortfolioShareClassType.FREE_CARAC_5)).getFilledPanel();
		freeCharacPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("PtfShare.FreeCharac")));
		return freeCharacPanel;
	}

	/**
	 * Two queries: instruments whose instrument type has system instrument type 15, joined through
	 * INSTR_TYPE_ID, plus the instruments currently linked to the shares.
	 */
	private MoQuery[] getInstrumentQueries() {
		final List<MoQuery> moQueries = new ArrayList<>();
		moQueries.add(loadInstrumentQuery(Constraints.and(
				Constraints.equal(InstrumentType.INSTR_TYPE_ID, TInstrumentTypeType.ID),
				Constraints.equal(TInstrumentTypeType.SYS_INSTR_TYPE_ID, 15))));
		moQueries.add(loadCurrentInstrumentQuery());
		return moQueries.toArray(new MoQuery[moQueries.size()]);
	}

	/**
	 * From the portfolio screen only the selected share's instrument is loaded; with no share or
	 * no instrument the result is MoQuery.NULL.
	 */
	private MoQuery loadCurrentInstrumentQuery() {
		if (fromPortfolioScreen) {
			final ManagedObject selectedShareClassMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
			if (selectedShareClassMo != null) {
				Integer instrumentId = selectedShareClassMo.get(PortfolioShareClassType.INSTRUMENT_ID);
				if (instrumentId != null) {
					return loadInstrumentQuery(Constraints.equal(InstrumentType.ID, instrumentId));
				}
			}
			return MoQuery.NULL;
		}

		// Elsewhere the first portfolio in moSet is used, loading every instrument linked to one
		// of its shares; MoQuery.NULL when moSet holds no portfolio.
		List<ManagedObject> portfolioMos = moSet.getAll(PortfolioType.INSTANCE);
		if (portfolioMos.isEmpty()) {
			return MoQuery.NULL;
		}
		final Integer portfolioId = portfolioMos.get(0).get(PortfolioType.ID);
		return loadInstrumentQuery(Constraints.and(
				Constraints.equal(PortfolioShareClassType.INSTRUMENT_ID, InstrumentType.ID),
				Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
				Constraints.isNotNull(PortfolioShareClassType.INSTRUMENT_ID)));
	}

	/**
	 * The instrument objects put back into moSet carry only id, name and internal code.
	 */
	private MoQuery loadInstrumentQuery(Constraint constraint) {
		return moAccess.startQuery(InstrumentType.INSTANCE, constraint)
				.select(InstrumentType.ID)
				.select(InstrumentType.NAME)
				.select(InstrumentType.INTERNAL_CODE);
	}

	/**
	 * Builds a separate MoSet containing the tech users from moSet and the share re-read through
	 * moAccess, so the creation and modification labels show stored values for the share in the
	 * local A-share handler, which initListeners keeps equal to the main selection.
	 */
	private JPanel createShareInformationsPanel() {
		final MoSet localMoSet = MoSetBuilder.init().addAll(moSet.getAll(TechUserType.INSTANCE)).getMoSet();
		final ManagedObject shareMo = localSelectionHandlerForAShare.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
		List<ManagedObject> shareMos = new ArrayList<>();
		if(shareMo != null){
			shareMos = moAccess.runQueries(
					moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.equal(
							PortfolioShareClassType.PORTF_SHARE_ID, shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)))
					.selectAll());
			localMoSet.reset(PortfolioShareClassType.INSTANCE, shareMos);
		}
		final MoSelectionHandler moSelectionHandler = new MoSelectionHandler();
		final JMoEditorFactory localEditorFactory = new JMoEditorFactory(localMoSet, moSelectionHandler,
				descriptionHandler, NULL_NOT_ALLOWED);
		final JMoLabel portfShareIdLbl = localEditorFactory.getJMoLabel(PortfolioShareClassType.PORTF_SHARE_ID);
		final JPanel localDescriptionPanel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("share.Id"), portfShareIdLbl)
				.newRow()
				.add(new JLabel(ATRResource.getString("createdBy")))
				.add(localEditorFactory.getJMoLabel(PortfolioShareClassType.CREATION_USER_ID))
				.add(new JLabel(ATRResource.getString("at")), new Insets(0, 5, 0, 2))
				.add(localEditorFactory.getJMoLabel(PortfolioShareClassType.CREATION_DATE))
				.newRow()
				.add(new JLabel(ATRResource.getString("modifiedBy" ))).add(localEditorFactory.getJMoLabel(PortfolioShareClassType.MODIF_USER_ID))
				.add(new JLabel(ATRResource.getString("at")), new Insets(0, 5, 0, 2)).add(localEditorFactory.getJMoLabel(PortfolioShareClassType.MODIF_DATE))
				.getFilledPanel();
		localDescriptionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Description")));
		// Its own handler selects the fetched share, or is cleared when the query found nothing or
		// nothing was selected, so the labels never show another share's data.
		if (!shareMos.isEmpty() && shareMos.get(0) != null) {
			moSelectionHandler.select(shareMos.get(0));
		} else {
			moSelectionHandler.clearSelection(PortfolioShareClassType.INSTANCE);
		}
		localDescriptionPanel.setOpaque(false);
		return localDescriptionPanel;
	}

	/**
	 * Registers the date, main-currency, unicity, B-to-A threshold and options checks on the given
	 * status handler; the threshold check is bound to the share's B_TO_A_THRESHOLD field.
	 */
	public void addSourceHoldingChecks(final MoSetStatusHandler statusProvider) {
		statusProvider.addCheck(new StartDateCheck());
		statusProvider.addCheck(new EndDateCheck());
		statusProvider.addCheck(new MainCurrencyPerHoldingSourceIntegrityCheck());
		statusProvider.addCheck(new ShareSourceHoldingUnicityCheck());
		statusProvider.addCheck(new BToAThresholdMoCheck(PortfolioShareClassType.INSTANCE,
				PortfolioShareClassType.B_TO_A_THRESHOLD));
		statusProvider.addCheck(new FuaOptionsCheck());
	}

	/**
	 * Delegates to the backfill panel's own checks.
	 */
	public void addBackfillSettingChecks(final MoSetStatusHandler statusProvider) {
		statusProvider.addCheck(shareBackfillSettingPanel.getBackfillSettingChecks());
	}

	/**
	 * The dialog edits the NOTE field with the read-only state of construction time and opens at
	 * the button's screen position.
	 */
	private JButton createOpenNoteButton() {
		openNoteButton = new JButton(IconsResource.getImageIcon("note"));
		openNoteButton.setName("shareNoteButton");
		openNoteButton.setToolTipText(ATRResource.getString("edit.note"));
		noteDialog = new NoteDialog(PortfolioShareClassType.NOTE, PortfolioShareCharacteristicsPanel.this, moSet,
				selectionHandler, descriptionHandler, isReadOnly());
		openNoteButton.addActionListener(e -> {
			Point locationOnScreen = openNoteButton.getLocationOnScreen();
			noteDialog.setLocation(locationOnScreen);
			noteDialog.setVisible(true);
		});
		return openNoteButton;
	}

	/**
	 * A pin icon means no note, or no share; the note icon means text is present. The button is
	 * disabled only without a share, and the dialog is enabled only for a share whose IS_ALIVE is
	 * TRUE.
	 */
	private void updateNoteButtonIcon(ManagedObject shareMo) {
		if (shareMo == null) {
			openNoteButton.setEnabled(false);
			openNoteButton.setIcon(IconsResource.getImageIcon("pin"));
		} else if (StringUtils.isEmptyString(shareMo.get(PortfolioShareClassType.NOTE))) {
			openNoteButton.setEnabled(true);
			openNoteButton.setIcon(IconsResource.getImageIcon("pin"));
		} else {
			openNoteButton.setEnabled(true);
			openNoteButton.setIcon(IconsResource.getImageIcon("note"));
		}
		noteDialog.setEnabled(shareMo != null && Boolean.TRUE.equals(shareMo.get(PortfolioShareClassType.IS_ALIVE)));
	}

	/**
	 * Looks the backfill tab up by title because the optional extended tab shifts tab indexes.
	 */
	public boolean isBackfillTabSelected() {
		return tabbebPane.getSelectedIndex() == tabbebPane.indexOfTab(ATRResource.getString("backfill.charac"));
	}

	/**
	 * Renders a share's KIID proxy by its PROXY_TYPE_ID: a portfolio share, a benchmark or a
	 * composite index, each with its own stringifier from the description handler.
	 */
	private static class ProxyStringifier implements MoStringifier {

		private final MoStringifier moStringifierForShare;
		private final MoStringifier moStringifierForBench;
		private final MoStringifier moStringifierForIndex;

		/**
		 * The three stringifiers are fetched once and reused on every call.
		 */
		private ProxyStringifier(final MoDescriptionHandler descriptionHandler) {
			this.moStringifierForShare = descriptionHandler.getStringifier(PortfolioShareClassType.INSTANCE);
			this.moStringifierForBench = descriptionHandler.getStringifier(BenchmarkType.INSTANCE);
			this.moStringifierForIndex = descriptionHandler.getStringifier(CompositeIndexType.INSTANCE);
		}

		@Override
		public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
			// A null object or any other proxy type, including null, renders as an empty string.
			if (mo == null) {
				return "";
			}
			// Example: PROXY_TYPE_ID equal to TEntityTypeType.BENCHMARK with PROXY_ID 42 renders
			// the benchmark keyed 42 in the given set with the benchmark stringifier.
			if (Integer.valueOf(TEntityTypeType.PORTF_SHARE).equals(mo.get(PortfolioShareClassType.PROXY_TYPE_ID))) {
				return moStringifierForShare.toString(moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, mo.get(PortfolioShareClassType.PROXY_ID))), moSet);
			} else if (Integer.valueOf(TEntityTypeType.BENCHMARK).equals(mo.get(PortfolioShareClassType.PROXY_TYPE_ID))) {
				return moStringifierForBench.toString(moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, mo.get(PortfolioShareClassType.PROXY_ID))), moSet);
			} else if (Integer.valueOf(TEntityTypeType.INDEX).equals(mo.get(PortfolioShareClassType.PROXY_TYPE_ID))) {
				return moStringifierForIndex.toString(moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, mo.get(PortfolioShareClassType.PROXY_ID))), moSet);
			}
			return "";
		}

	}
}
