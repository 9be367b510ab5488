/*
 * Builds a Swing editor for firm records: a left-hand table lists firms with create, delete,
 * duplicate and navigation actions, and a right-hand tabbed form edits whichever firm is selected.
 * All data is loaded once by loadData into a single MoSet held in moPanelContext, and every
 * editor, combo callback and containment column writes into that set rather than into storage. The
 * MoSelectionHandler is the hub: listeners on firm selection reset check boxes, combos and the
 * period table, and most callbacks read the last selected firm from it. commit validates the set,
 * adds association rows, then applies all pending changes in one call.
 */
package com.brabetor.client.composites.gips.firm.characteristics;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.NavigationShortcutBuilder;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.firm.GipsFirmPortfolioAssociationOpenAction;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.composites.gips.firm.actions.GipsDisclosureAssociationOpenAction;
import com.brabetor.client.composites.gips.firm.characteristics.actions.CreateFirmMoAction;
import com.brabetor.client.composites.gips.firm.characteristics.actions.DeleteFirmMoAction;
import com.brabetor.client.composites.gips.firm.characteristics.actions.DuplicateFirmMoAction;
import com.brabetor.client.composites.gips.firm.characteristics.check.FirmNameUnicityCheck;
import com.brabetor.client.extended.ExtendedModelPanel;
import com.brabetor.client.help.HelpedTabbedPane;
import com.brabetor.client.help.HelpedTabbedPaneBuilder;
import com.brabetor.client.panels.description.EntityDescriptionLgPanel;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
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
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NoDefaultMoFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.framework.baas.client.TechEntityPanelUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoNumberField;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.framebuttons.NavigationFrameButtonHelper;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.interfaces.composites.operations.gips.CheckCompositeSectorOperationContext;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmPeriodAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsOrganisationType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.internaltypology.TMasRefDateType;
import com.brabetor.metamodel.typology.internaltypology.TPopulationSerieType;
import com.brabetor.metamodel.typology.internaltypology.TStastisticsLevelType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * Editing panel for firms; the constructor must build the layout before wiring listeners, because
 * the listeners and disableTechEntityCombo use the components created by createLayout.
 */
class FirmPanel extends AbstractJMoPanel {
	
	
	/**
	 * Supplies the icon column of the firms table: a classification icon takes precedence over the
	 * LOM icon, and other firms get no icon.
	 */
	private class FirmTypeIconConverter implements IconConverter {
		@Override
		public ImageIcon toIcon(ManagedObject firmMo) {
			if (firmMo == null) {
				return null;
			}
			if (TGipsFirmTypeType.isClassificationFirm(firmMo)) {
				return IconRepository.CLASSIFICATION_ICON;
			}
			if (TCompositeFirmTypeType.isLom(firmMo)) {
				return IconRepository.LOM_FIRM_ICON;
			}
			return null;
		}

		@Override
		public MoStringifier getStringifier() {
			// Returns the classification-type description for classification firms and the
			// strategy-type description for every other non-null firm, so the text does not
			// distinguish LOM firms from other non-classification firms.
			return (firmMo, moSet) -> {
				if (firmMo == null) {
					return "";
				}
				if (TGipsFirmTypeType.isClassificationFirm(firmMo)) {
					return moPanelContext.getDescriptionHandler().getStringifier(TGipsFirmTypeType.INSTANCE).toString(
							TGipsFirmTypeType.MO_CLASSIFICATION_TYPE, moSet);
				}
				return moPanelContext.getDescriptionHandler().getStringifier(TGipsFirmTypeType.INSTANCE).toString(
						TGipsFirmTypeType.MO_STRATEGY_TYPE, moSet);
			};
		}
	}

	/**
	 * Drives the first column of the period table: a period row counts as ticked for the selected
	 * firm when a firm/period association row exists in the MoSet, and ticking or unticking
	 * creates or deletes such rows.
	 */
	private class FirmPeriodMoContainer implements MoContainer {

		@Override
		public boolean isDisplayed(ManagedObject mo) {
			// Visibility depends only on whether a firm is selected, not on the period row passed
			// in.
			final ManagedObject gipsFirmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
			return gipsFirmMo != null;
		}

		@Override
		public boolean contains(ManagedObject periodMo) {
			final ManagedObject lastSelectedFirmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
			if (lastSelectedFirmMo == null) {
				return false;
			}
			final ManagedObject periodAssocMo = findPeriodAssocMo(periodMo, lastSelectedFirmMo);
			return periodAssocMo != null;
		}

		@Override
		public void add(ManagedObject periodMo) {
			final ManagedObject lastSelectedFirmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
			if (lastSelectedFirmMo == null) {
				return;
			}
			createPeriodAssocMo(periodMo, lastSelectedFirmMo);
		}

		@Override
		public void remove(ManagedObject periodMo) {
			final ManagedObject lastSelectedFirmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
			if (lastSelectedFirmMo == null) {
				return;
			}
			// Deletes every matching association, so duplicates left for the same firm and period
			// are all removed by one untick.
			deletePeriodAssocMo(periodMo, lastSelectedFirmMo);
		}

		private ManagedObject findPeriodAssocMo(ManagedObject periodMo, final ManagedObject lastSelectedFirmMo) {
			final MoFilter filter = new AndFilter(
					new MoFieldFilter(GipsFirmPeriodAssocType.FIRM_ID, lastSelectedFirmMo.get(GipsFirmType.ID)),
					new MoFieldFilter(GipsFirmPeriodAssocType.PERIOD_ID, periodMo.get(TFrequencyType.ID)));
			// Looks only in the in-memory MoSet, so rows created or deleted but not yet committed
			// are reflected immediately.
			return moPanelContext.getMoSet().getAll(GipsFirmPeriodAssocType.INSTANCE, filter).getFirstOrNull();
		}

		/**
		 * Loops over all matches rather than taking the first, so the association disappears
		 * entirely even if several rows share the same firm and period.
		 */
		private void deletePeriodAssocMo(ManagedObject periodMo, final ManagedObject lastSelectedFirmMo) {
			final MoFilter filter = new AndFilter(
					new MoFieldFilter(GipsFirmPeriodAssocType.FIRM_ID, lastSelectedFirmMo.get(GipsFirmType.ID)),
					new MoFieldFilter(GipsFirmPeriodAssocType.PERIOD_ID, periodMo.get(TFrequencyType.ID)));
			final MoList firmPeriodAssocMos = moPanelContext.getMoSet().getAll(GipsFirmPeriodAssocType.INSTANCE, filter);
			for (ManagedObject firmPeriodAssocMo : firmPeriodAssocMos) {
				moPanelContext.getMoSet().delete(firmPeriodAssocMo.getKey());
			}
		}

		private void createPeriodAssocMo(ManagedObject periodMo, final ManagedObject lastSelectedFirmMo) {
			// Takes a fresh ID from MoAccess so the new association key does not clash with rows
			// already loaded; the row exists only in the MoSet until commit applies it.
			final Integer firmPeriodAssocId = moPanelContext.getMoAccess().getNextId(GipsFirmPeriodAssocType.INSTANCE);
			final Key assocPeriodKey = KeyBuilder.createSingle(GipsFirmPeriodAssocType.INSTANCE, firmPeriodAssocId);
			moPanelContext.getMoSet().create(assocPeriodKey);
			moPanelContext.getMoSet().update(assocPeriodKey, GipsFirmPeriodAssocType.FIRM_ID, lastSelectedFirmMo.get(GipsFirmType.ID));
			moPanelContext.getMoSet().update(assocPeriodKey, GipsFirmPeriodAssocType.PERIOD_ID, periodMo.get(TFrequencyType.ID));
		}


		@Override
		public List<ManagedObject> getMos() {
			return null;
		}

		@Override
		public boolean isEnabled(ManagedObject mo) {
			return true;
		}
	}

	/**
	 * Drives the compute-IRR column of the period table: a period is ticked when its firm/period
	 * association exists and its COMPUTE_IRR flag is true, and toggling the tick flips that flag
	 * rather than creating or removing rows.
	 */
	private class FirmPeriodComputeIRRMoContainer implements MoContainer {

		@Override
		public boolean isDisplayed(ManagedObject periodMo) {
			final ManagedObject gipsFirmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
			return gipsFirmMo != null;
		}

		@Override
		public boolean contains(ManagedObject periodMo) {
			final ManagedObject lastSelectedFirmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
			if (lastSelectedFirmMo == null) {
				return false;
			}
			final ManagedObject periodAssocMo = findPeriodAssocMo(periodMo, lastSelectedFirmMo);
			if (periodAssocMo == null) {
				return false;
			}
			// Reaching here requires an association, so an unlinked period reads as unticked
			// whatever its flag would be.
			return periodAssocMo.get(GipsFirmPeriodAssocType.COMPUTE_IRR);
		}

		@Override
		public void add(ManagedObject periodMo) {
			final ManagedObject lastSelectedFirmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
			if (lastSelectedFirmMo == null) {
				return;
			}
			// The IRR flag lives on the association row, so a period that has not been linked to
			// the firm in the first column cannot be flagged; the tick is then dropped silently.
			final ManagedObject periodAssocMo = findPeriodAssocMo(periodMo, lastSelectedFirmMo);
			if (periodAssocMo == null) {
				return;
			}
			moPanelContext.getMoSet().update(periodAssocMo.getKey(), GipsFirmPeriodAssocType.COMPUTE_IRR, true);
		}


		@Override
		public void remove(ManagedObject periodMo) {
			final ManagedObject lastSelectedFirmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
			if (lastSelectedFirmMo == null) {
				return;
			}
			final ManagedObject periodAssocMo = findPeriodAssocMo(periodMo, lastSelectedFirmMo);
			if (periodAssocMo == null) {
				return;
			}
			moPanelContext.getMoSet().update(periodAssocMo.getKey(), GipsFirmPeriodAssocType.COMPUTE_IRR, false);
		}

		private ManagedObject findPeriodAssocMo(ManagedObject periodMo, final ManagedObject lastSelectedFirmMo) {
			final MoFilter filter = new AndFilter(
					new MoFieldFilter(GipsFirmPeriodAssocType.FIRM_ID, lastSelectedFirmMo.get(GipsFirmType.ID)),
					new MoFieldFilter(GipsFirmPeriodAssocType.PERIOD_ID, periodMo.get(TFrequencyType.ID)));
			return moPanelContext.getMoSet().getAll(GipsFirmPeriodAssocType.INSTANCE, filter).getFirstOrNull();
		}

		@Override
		public List<ManagedObject> getMos() {
			return null;
		}

		@Override
		public boolean isEnabled(ManagedObject periodMo) {
			final ManagedObject lastSelectedFirmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
			if (lastSelectedFirmMo == null) {
				return false;
			}
			final ManagedObject periodAssocMo = findPeriodAssocMo(periodMo, lastSelectedFirmMo);
			return periodAssocMo != null;
		}
	}

	/**
	 * Shared context holding the MoSet, MoAccess, selection handler, description handler and
	 * read-only flag; every inner class and callback reaches the data through it.
	 */
	private final MoPanelContext moPanelContext;
	/**
	 * Tech entity the selected firm pointed to when it was selected; set by the firm selection
	 * listener and handed to createEntityGroupAssoc in commit.
	 */
	private ManagedObject initialTechEntityMo;
	private JMoTable firmsTable;
	private JMoEditorFactory editorFactory;
	private JComponent aumLoadedUntilDateCombo;
	private JCheckBox aumLoadedCheckBox;
	private JComponent classifCombo;
	private JLabel firmLabel;
	private JMoFrameButton viewClassifBtn;
	private JMoComboBox parentFirmComboBox;
	private JMoFrameButton viewFirmButton;
	private JMoComboBox techEntityCombo;
	private JLabel entityGroupLabel;
	private JMoComboBox entityGroupComboBox;
	private JMoComboBox currencyCombo;
 	/**
 	 * Audit panel from the last audit dialog opened through FirmAuditActionConverter; commit
 	 * copies its audit rows into the main set after applying changes, and it stays null until a
 	 * dialog has been opened.
 	 */
 	private FirmAuditPanel firmAuditPanel;

	/**
	 * Captured from the tabbed pane in createTabbedPanel and exposed through getHelpIDProvider.
	 */
	private HelpContextIDProvider helpContextIDProvider;
	private JCheckBox overrideCheckBox;
	private JMoNumberField overrideDispersionMinPtfEditor;

	FirmPanel(MoAccess moAccess, boolean isReadOnly) {
		// loadData runs while the context is being built, before any field of this panel is
		// assigned, so it works only from the MoAccess passed in.
		moPanelContext = MoPanelContextBuilder
				.init(moAccess, loadData(moAccess))
				.withMoSelectionHandler(new MoSelectionHandler())
				.withReadOnly(isReadOnly)
				.getPanelContext();

		// Must precede the next two calls: disableTechEntityCombo and initListeners dereference
		// components that createLayout creates.
		createLayout();
		disableTechEntityCombo();
		initListeners();
	}


	/**
	 * Fills one MoSet with everything the panel shows: cached frequencies, currencies, tech
	 * entities and users, static typology rows, firms, organisation names, classification segments
	 * and their labels, firm/period associations, entity groups and their user links, the current
	 * tech entity, and extended firm data when an extended type exists.
	 */
	protected MoSet loadData(MoAccess moAccess) {
		MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale());

		builder.addAll(moAccess.getFromCache(
				TFrequencyType.INSTANCE,
				TFrequencyLgType.INSTANCE,
				TCurrencyType.INSTANCE,
				TCurrencyLgType.INSTANCE,
				TechEntityType.INSTANCE,
				TechUserType.INSTANCE));

		builder.addAll(TMasRefDateType.INSTANCE.getInitialMos());
		// Firms are constrained strictly greater than the ALL_FIRMS value on ID, so the ALL_FIRMS
		// row itself is never loaded into the table.
		builder.addAll(moAccess.runQueries(
				moAccess.startQuery(GipsFirmType.INSTANCE, Constraints.strictlyGreaterThan(
						new ValueOperand(GipsFirmType.ALL_FIRMS, GipsFirmType.ID))).selectAll(),
				moAccess.startQuery(GipsOrganisationType.INSTANCE).select(GipsOrganisationType.NAME),
				moAccess.startQuery(UdSegmentType.INSTANCE,
						Constraints.or(
								Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID),
								Constraints.equal(UdSegmentType.ID, UdSegmentType.DEFAULT_CLASSIF_ID))).
						select(UdSegmentType.EXT_NAME),
				moAccess.startQuery(
						UdSegmentLgType.INSTANCE,
						Constraints.and(
								Constraints.equal(
										UdSegmentType.ID,
										UdSegmentLgType.UD_SEGMENT_ID),
								Constraints.equal(
										UdSegmentType.SEGMENT_TYPE_ID,
										TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID))).selectAll(),
				moAccess.startQuery(GipsFirmPeriodAssocType.INSTANCE).selectAll(),
				moAccess.startQuery(EntityGroupType.INSTANCE).selectAll(),
				moAccess.startQuery(EntityUserGroupAssocType.INSTANCE).selectAll()
				));

		// Adds the undefined segment so the classification combo has an entry for firms without a
		// classification.
		builder.add(UdSegmentType.MO_UNDEFINED);
		builder.addAll(TCompositeFirmTypeType.INSTANCE.getInitialMos());
		builder.addAll(TGipsFirmTypeType.INSTANCE.getInitialMos());
		builder.addAll(TPopulationSerieType.INSTANCE.getInitialMos());
		builder.addAll(TStastisticsLevelType.INSTANCE.getInitialMos());
		builder.addAll(moAccess.runQueries(
				moAccess.startQuery(TechEntityType.INSTANCE,
						Constraints.equal(TechEntityType.ID, moAccess.getTechEntityId())).selectAll(),
						getExtGipsFirmQuery(moAccess)
				));

		return builder.getMoSet();
	}

	@Override
	protected void createLayout() {
		setLayout(new BorderLayout());

		editorFactory = new JMoEditorFactory(
				moPanelContext.getMoSet(),
				moPanelContext.getSelectionHandler(),
				moPanelContext.getDescriptionHandler(),
				moPanelContext.isReadOnly());

		// Firm list on the left and the form on the right; building the right panel creates the
		// classification components hidden just below.
		final JSplitPane splitPane = GUISplitPanelBuilder
				.initHorizontal()
				.setLeft(createTableListPanel())
				.setRight(createRightPanel())
				.setDividerLocation(200)
				.getSplitPane();

		// No firm is selected at start, so the classification label, combo and button start hidden
		// until a classification firm is selected.
		setClassificationComponentsVisible(false);

		add(splitPane, BorderLayout.CENTER);
	}


	@Override
	public boolean isModified() {
		// Reports pending edits in the shared MoSet; selecting a firm with no currency already
		// writes one (see updateDefaultCurrency), so selection alone can make this true.
		return moPanelContext.getMoSet().containsChanges();
	}

	/**
	 * Validates firm rows and the name unicity check first; on any message it shows the report and
	 * returns false without touching storage, otherwise it adds the entity group and LOM
	 * association rows for the last selected firm and applies the whole MoSet.
	 */
	@Override
	public boolean commit() {
		final MoSetStatusHandler moSetStatusHandler = initMoSetStatusHandler();
		moSetStatusHandler.addCheck(new FirmNameUnicityCheck());
		moSetStatusHandler.refresh();
		if (moSetStatusHandler.hasMessages()) {
			JMoStatusTableDialog
					.init(moPanelContext.getMoSet(), moSetStatusHandler.getReportMessages(), moPanelContext.getDescriptionHandler(), this)
					.get().showDialog();
			return false;
		}
		final MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();
		// Only the last selected firm gets the extra association rows, even though the firms table
		// allows multiple selection.
		final ManagedObject firmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
		if (firmMo != null) {
			// The value 58 is the same one passed to EntityDescriptionLgPanel in
			// createTabbedPanel.
			TechEntityPanelUtils.createEntityGroupAssoc(firmMo.get(GipsFirmType.ID), initialTechEntityMo, moPanelContext.getMoSet(), moPanelContext.getMoAccess(),
					selectionHandler, 58, false);
			if (GipsFirmType.isFirmLom(firmMo)) {
				createZPerfAssociation(firmMo);
			}
		}
		// The callback handed to applyChanges re-disables the entity combo for the firm, syncs
		// audit rows, runs the composite sector check and refreshes the table; firmMo may be null
		// here, so each step must tolerate it.
		return moPanelContext.getMoAccess().applyChanges(moPanelContext.getMoSet(),
				() -> {
					TechEntityPanelUtils.disableEntityComboBox(firmMo, techEntityCombo, entityGroupLabel, entityGroupComboBox, moPanelContext.getMoSet(), moPanelContext.getMoAccess(),
							GipsFirmType.TECH_ENTITY_ID);
					// Copies the audit and linked audit rows for this firm from the audit panel's
					// own set, using reset to replace those types in the main MoSet.
					if (firmAuditPanel != null && firmMo != null) {
						MoList auditMos = firmAuditPanel.getLocalMoSet().getAll(AuditType.INSTANCE, new MoFieldFilter(AuditType.ENTITY_ID, firmMo.get(GipsFirmType.ID)));
						MoList auditLinkedMos = firmAuditPanel.getLocalMoSet().getAll(AuditLinkedType.INSTANCE, new MoFieldFilter(AuditLinkedType.PARENT_ID, firmMo.get(GipsFirmType.ID)));
						moPanelContext.getMoSet().reset(AuditType.INSTANCE, auditMos);
						moPanelContext.getMoSet().reset(AuditLinkedType.INSTANCE, auditLinkedMos);
					}

					moPanelContext.getMoAccess().runOperation(new CheckCompositeSectorOperationContext(new MoOperationErrorCallbackDialog(this)));

					firmsTable.refresh();
				});
	}

	/**
	 * Selects a firm by ID if it is loaded; a null ID or an ID absent from the MoSet leaves the
	 * selection unchanged.
	 */
	void selectFirm(Integer firmId) {
		if (firmId == null) {
			return;
		}
		final ManagedObject firmMoInMoSet = moPanelContext.getMoSet().findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
		if (firmMoInMoSet == null) {
			return;
		}
		moPanelContext.getSelectionHandler().select(firmMoInMoSet);
	}

	/**
	 * Returns MoQuery.NULL when no extended type is registered, so the runQueries call in loadData
	 * keeps the same argument list either way.
	 */
	private MoQuery getExtGipsFirmQuery(MoAccess moAccess) {
		final ObjectType extObjectType = ExtendedModel.getExtendedType(GipsFirmType.INSTANCE);

		if (extObjectType == null) {
			return MoQuery.NULL;
		}
		return moAccess.startQuery(extObjectType).selectAll();
	}

	private void initListeners() {
		// On firm selection, resets the form to its disabled state for null, or otherwise shows
		// classification parts for classification firms, reflects whether a calculation start date
		// is set, remembers the linked tech entity, fills a missing currency and configures the
		// override controls; the parent combo is then refreshed for both cases.
		moPanelContext.getSelectionHandler().addListener(GipsFirmType.INSTANCE, (MoSingleSelectionListener) firmMo -> {
			final MoSet moSet = moPanelContext.getMoSet();
			if (firmMo == null) {
				aumLoadedCheckBox.setSelected(false);
				aumLoadedCheckBox.setEnabled(false);
				aumLoadedUntilDateCombo.setEnabled(false);
				overrideCheckBox.setSelected(false);
				overrideDispersionMinPtfEditor.setEnabled(false);
				overrideDispersionMinPtfEditor.setEditable(false);
				setClassificationComponentsVisible(false);
				disableTechEntityCombo();
				overrideCheckBox.setText(ATRResource.getMessage("firm.override.dispersionMinPtf", "?"));
			} else {
				final boolean isClassificationFirm = TGipsFirmTypeType.isClassificationFirm(firmMo);
				setClassificationComponentsVisible(isClassificationFirm);

				final Date calculStartDate = firmMo.get(GipsFirmType.CALCULATION_START_DATE);
				aumLoadedCheckBox.setEnabled(true);
				// setSelected does not fire an ActionEvent, so the check box label is not switched
				// to the until text here; only the user's clicks in the listener below change it.
				aumLoadedCheckBox.setSelected(calculStartDate != null);
				aumLoadedUntilDateCombo.setEnabled(true);
				initialTechEntityMo = MoLinkUtils.findTargetMo(firmMo, GipsFirmType.TECH_ENTITY_ID, moPanelContext.getMoSet());
				TechEntityPanelUtils
						.disableEntityComboBox(firmMo, techEntityCombo, entityGroupLabel, entityGroupComboBox, moPanelContext.getMoSet(), moPanelContext.getMoAccess(),
								GipsFirmType.TECH_ENTITY_ID);
				// Runs on every selection, so a firm with no or undefined currency gets the first
				// combo entry written into the MoSet immediately.
				updateDefaultCurrency(firmMo, GipsFirmType.CURRENCY_ID, currencyCombo);
				if (firmMo.get(GipsFirmType.OVERRIDE_DISPERSION_MIN_PTF) == null) {
					overrideCheckBox.setSelected(false);
					overrideDispersionMinPtfEditor.setEnabled(false);
					overrideDispersionMinPtfEditor.setEditable(false);
					// With no override stored, the label shows the value 2 for LOM firms and 6 for
					// other firms as its message argument.
					if (GipsFirmType.isFirmLom(firmMo)) {
						overrideCheckBox.setText(ATRResource.getMessage("firm.override.dispersionMinPtf", 2));
					} else {
						overrideCheckBox.setText(ATRResource.getMessage("firm.override.dispersionMinPtf", 6));
					}
				} else {
					overrideCheckBox.setSelected(true);
					overrideDispersionMinPtfEditor.setEnabled(true);
					overrideDispersionMinPtfEditor.setEditable(true);
				}

			}

			// A firm without a parent yields a lookup for a null ID; findMo then decides what is
			// returned, and that result is what the combo selects.
			final ManagedObject mo = firmMo == null ? null : moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmMo.get(GipsFirmType.PARENT_ID)));
			 ((MoSelectionComboModel) parentFirmComboBox.getModel()).update();
			parentFirmComboBox.setSelectedItem(mo);
			parentFirmComboBox.setEnabled(firmMo != null);
			overrideCheckBox.setEnabled(firmMo != null);
			JComponentUtils.resizeComponent(parentFirmComboBox, new Dimension(250, 20));
		});

		// Toggles the label between the loaded and loaded-until texts and the date editor's
		// enabled state; unticking with a firm selected also clears CALCULATION_START_DATE, so the
		// untick becomes a pending change.
		aumLoadedCheckBox.addActionListener(e -> {
			ManagedObject firmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
			if (!aumLoadedCheckBox.isSelected()) {
				aumLoadedCheckBox.setText(ATRResource.getString("gips.aum.loaded"));
				aumLoadedUntilDateCombo.setEnabled(false);
			} else {
				aumLoadedCheckBox.setText(ATRResource.getString("gips.aum.loaded.until"));
				aumLoadedUntilDateCombo.setEnabled(firmMo != null);
			}
			// Equivalent to a selected firm with the box unticked; ticking writes nothing, the
			// date is set only through the date editor.
			if (!(firmMo == null || aumLoadedCheckBox.isSelected())) {
				moPanelContext.getMoSet().update(firmMo.getKey(), GipsFirmType.CALCULATION_START_DATE, null);
			}
		});

		// Runs alongside the listener added in createStatisticsPanel; unticking clears the
		// override value on the selected firm, and this one sets only the editor's editable state.
		overrideCheckBox.addActionListener(e -> {
			if (!overrideCheckBox.isSelected()) {
				final ManagedObject selectedFirmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
				if (selectedFirmMo != null) {
					moPanelContext.getMoSet().update(selectedFirmMo.getKey(), GipsFirmType.OVERRIDE_DISPERSION_MIN_PTF, null);
				}
			}

			overrideDispersionMinPtfEditor.setEditable(overrideCheckBox.isSelected());
		});
		
		
	}

	/**
	 * Writes the first entry of the currency combo into the firm when its currency is null or
	 * equals UNDEFINED_CURRENCY; a firm that already has a real currency is left untouched.
	 */
	private void updateDefaultCurrency(ManagedObject firmMo, LinkField currencyField, JMoComboBox currencyCombo) {
		Integer currencyId = firmMo.get(currencyField);
		if (currencyId == null || currencyId.equals(TCurrencyType.UNDEFINED_CURRENCY)) {
			ManagedObject firstCurrencyMo = (ManagedObject) currencyCombo.getItemAt(0);
			moPanelContext.getMoSet().update(firmMo.getKey(), currencyField, firstCurrencyMo.get(TCurrencyType.ID));
		}
	}

	/**
	 * The guard matches the one in createRightPanel, which creates these components only when the
	 * tech entity block is visible, so the fields are dereferenced only when they exist.
	 */
	private void disableTechEntityCombo() {
		if (TechEntityPanelUtils.isTechEntityVisible(moPanelContext.getMoSet(), moPanelContext.getMoAccess())) {
			techEntityCombo.setSelectedIndex(-1);
			techEntityCombo.setEnabled(false);
			entityGroupLabel.setVisible(false);
			entityGroupComboBox.setVisible(false);
		}
	}

	/**
	 * Called from createLayout and the firm selection listener, after createClassifPanel has
	 * created all three components.
	 */
	private void setClassificationComponentsVisible(boolean classificationFirm) {
		firmLabel.setVisible(classificationFirm);
		classifCombo.setVisible(classificationFirm);
		viewClassifBtn.setVisible(classificationFirm);
	}

	/**
	 * Checks cover the firm type and, when present, its extended type, so extended columns are
	 * validated with the same handler.
	 */
	private MoSetStatusHandler initMoSetStatusHandler() {
		ObjectType extGipsFirmType = ExtendedModel.getExtendedType(GipsFirmType.INSTANCE);

		List<ObjectType> objectTypes = new ArrayList<ObjectType>();
		objectTypes.add(GipsFirmType.INSTANCE);
		if (extGipsFirmType != null) {
			objectTypes.add(extGipsFirmType);
		}
		return new MoSetStatusHandler(moPanelContext.getMoSet(), objectTypes.toArray(
				new ObjectType[objectTypes.size()]), true,
				moPanelContext.getDescriptionHandler());
	}

	/**
	 * For a LOM firm, ensures an association with portfolio ID -500 exists; the lookup runs
	 * against storage through MoAccess, and when none is found a new row with a fresh ID is added
	 * to the MoSet for the commit that follows.
	 */
	private void createZPerfAssociation(ManagedObject firmMo) {
		MoAccess moAccess = moPanelContext.getMoAccess();
		Integer firmId = firmMo.get(GipsFirmType.ID);
		ManagedObject firmAssocMo = moAccess.startQuery(
				GipsFirmAssocType.INSTANCE,
				Constraints.and(
						Constraints.equal(GipsFirmAssocType.FIRM_ID, firmId),
						Constraints.equal(GipsFirmAssocType.PORTFOLIO_ID, Integer.valueOf(-500)))).execute()
						.getFirstOrNull();
		if (firmAssocMo == null) {
			Key key = KeyBuilder.init(GipsFirmAssocType.INSTANCE).set(GipsFirmAssocType.ID, moAccess.getNextId(GipsFirmAssocType.INSTANCE)).getKey();
			moPanelContext.getMoSet().create(key);
			moPanelContext.getMoSet().update(key, GipsFirmAssocType.FIRM_ID, firmId);
			moPanelContext.getMoSet().update(key, GipsFirmAssocType.PORTFOLIO_ID, -500);
		}
	}

	private JComponent createRightPanel() {
		final JPanel panel = new JPanel(new BorderLayout());
		// The entity panel sits above the tabs only when the tech entity is visible; otherwise
		// techEntityCombo, entityGroupLabel and entityGroupComboBox stay null.
		if (TechEntityPanelUtils.isTechEntityVisible(moPanelContext.getMoSet(), moPanelContext.getMoAccess())) {
			techEntityCombo = (JMoComboBox) editorFactory.getEditor(GipsFirmType.TECH_ENTITY_ID, false);
			entityGroupLabel = new JLabel(moPanelContext.getDescriptionHandler().getName(EntityGroupType.INSTANCE));
			entityGroupComboBox = TechEntityPanelUtils.createEntityGroupComboBox(editorFactory, moPanelContext.getSelectionHandler());
			final JPanel entityPanel = TechEntityPanelUtils.createEntityPanel(moPanelContext, techEntityCombo, entityGroupLabel, entityGroupComboBox, TechEntityPanelUtils.NULL_FUNCTOR);
			panel.add(entityPanel, BorderLayout.NORTH);
		}
		panel.add(createTabbedPanel(), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Tabs are characteristics, extended data when an extended type exists, descriptions and
	 * settings, in that order; the help ID provider is taken from the built pane.
	 */
	private JTabbedPane createTabbedPanel() {
		final HelpedTabbedPaneBuilder helpedTabbedPaneBuilder = HelpedTabbedPaneBuilder.initHorizontal(HelpModule.COMPOSITE.getModuleName())
				.add(ATRResource.getString("characteristics.label"), new JScrollPane(createCharacteristicPanel()), "Charac");
		addGipsFirmExtendedPanelIfNeeded(ATRResource.getString("extended.data.title"), helpedTabbedPaneBuilder);
		helpedTabbedPaneBuilder.add(ATRResource.getString("Description"),
				new EntityDescriptionLgPanel(Integer.valueOf(58), GipsFirmType.INSTANCE, moPanelContext.getMoSet(),
						moPanelContext.getMoAccess(), moPanelContext.getSelectionHandler(), moPanelContext.isReadOnly()))
				.add(ATRResource.getString("menu.parameter_settings"), new JScrollPane(createSettingsPanel()), "Settings");
		HelpedTabbedPane helpedTabbedPane = helpedTabbedPaneBuilder.getHelpedTabbedPane();
		helpContextIDProvider = helpedTabbedPane.getHelpContextIDProvider();
		return helpedTabbedPane.getTabbedPane();
	}

	/**
	 * Adds the extended data tab only when ExtendedModel registers an extended type for firms,
	 * mirroring the extended query in loadData.
	 */
	private void addGipsFirmExtendedPanelIfNeeded(String title, HelpedTabbedPaneBuilder tabbedPanelBuilder) {
		final ObjectType extObjectType = ExtendedModel.getExtendedType(GipsFirmType.INSTANCE);
		if (extObjectType != null) {
			final ExtendedModelPanel extendedModelPanel = new ExtendedModelPanel(GipsFirmType.INSTANCE,
					extObjectType,
					moPanelContext.getMoAccess(),
					moPanelContext.getMoSet(),
					moPanelContext.isReadOnly(),
					moPanelContext.getSelectionHandler(),
					moPanelContext.getDescriptionHandler());
			tabbedPanelBuilder.add(title, new JScrollPane(extendedModelPanel));
		}
	}

	private JPanel createSettingsPanel() {
		return GUIGridPanelBuilder
				.init()
				.add(createStatisticsPanel(), 1, null, 0.0)
				.newRow()
				.add(createPeriodsPanel(), 1, true)
				.insertGlue()
				.getPanel();
	}

	/**
	 * Builds the statistics box: level and population-series fields on the left and the override
	 * check box with its number editor on the right, both starting disabled until a firm is
	 * selected.
	 */
	private JPanel createStatisticsPanel() {
		overrideCheckBox = new JCheckBox(ATRResource.getMessage("firm.override.dispersionMinPtf", "?"));
		overrideCheckBox.setName("overrideCheckBox");
		overrideCheckBox.setEnabled(false);
		overrideDispersionMinPtfEditor = (JMoNumberField) editorFactory.getEditor(GipsFirmType.OVERRIDE_DISPERSION_MIN_PTF);
		overrideDispersionMinPtfEditor.setEnabled(false);
		overrideDispersionMinPtfEditor.setEditable(false);

		// Unticking clears the stored override on the selected firm, and the editor is enabled and
		// editable exactly while the box is ticked.
		overrideCheckBox.addActionListener(e -> {
			if (!overrideCheckBox.isSelected()) {
				final ManagedObject firmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
				if (firmMo != null) {
					moPanelContext.getMoSet().update(firmMo.getKey(), GipsFirmType.OVERRIDE_DISPERSION_MIN_PTF, null);
				}
			}

			overrideDispersionMinPtfEditor.setEnabled(overrideCheckBox.isSelected());
			overrideDispersionMinPtfEditor.setEditable(overrideCheckBox.isSelected());
		});

		JPanel rightPanel = GUIGridPanelBuilder.init()
				.add(overrideCheckBox)
				.add(overrideDispersionMinPtfEditor)
				.getFilledPanel();

		final JPanel leftPanel = GUIGridPanelBuilder.init()
				.addField(editorFactory, GipsFirmType.STATISTICS_LEVEL)
				.newRow()
				.addField(editorFactory, GipsFirmType.STATISTICS_POPULATION_SERIE)
				.resizeAllComboBox()
				.getFilledPanel();

		final JPanel panel = GUIGridPanelBuilder.init().add(leftPanel).add(rightPanel).getFilledPanel();

		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("statistics")));
		JComponentUtils.resizeComponent(overrideDispersionMinPtfEditor, new Dimension(50, 20));

		return GUIGridPanelBuilder.init()
				.add(panel, 1, null, 0.0)
				.insertGlue()
				.getFilledPanel();
	}

	/**
	 * Lists frequency rows with a link column, the sorted name and the IRR column; the table is
	 * refreshed on every firm selection because its ticks depend on the selected firm, and
	 * repainted when an association row is deleted.
	 */
	private JComponent createPeriodsPanel() {
		final JMoTable assocTable = JMoTableBuilder
				.init(TFrequencyType.INSTANCE, moPanelContext.getMoSet(),
						moPanelContext.getSelectionHandler(), moPanelContext.getDescriptionHandler(), MoStatusProvider.NULL,
						moPanelContext.isReadOnly())
				.addContainmentColumn("", new FirmPeriodMoContainer())
				.sortOnNextColumn()
				.addColumn(TFrequencyType.EXT_NAME)
				.addContainmentColumn(moPanelContext.getDescriptionHandler().getName(GipsFirmPeriodAssocType.COMPUTE_IRR),
						new FirmPeriodComputeIRRMoContainer())
				.setFilter(new GipsPeriodMoFilter(moPanelContext.getSelectionHandler()))
				.getTable();
		moPanelContext.getSelectionHandler().addListener(
				GipsFirmType.INSTANCE,
				(MoSingleSelectionListener) mo -> assocTable.refresh());
		moPanelContext.getMoSet().addDeletionChangeListener(
				GipsFirmPeriodAssocType.INSTANCE,
				moKey -> assocTable.repaint());
		assocTable.setName("periodTable");
		assocTable.getTableHeader().setReorderingAllowed(false);
		// Column 0 is the link containment column and column 2 the compute-IRR column, which gets
		// a fixed width of 80.
		TableUtils.resizeIconColumn(assocTable, 0);
		TableUtils.fixSizeColumn(assocTable, 2, 80);

		final JPanel periodPanel = GUIGridPanelBuilder.init()
				.add(new JScrollPane(assocTable), true)
				.getPanel();
		periodPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("firm.period")));
		return periodPanel;
	}

	/**
	 * Creates the characteristic and date editors and lays them out; several fields assigned here
	 * are read later by the selection listeners, so this must run before initListeners.
	 */
	private JPanel createCharacteristicPanel() {
		final JComponent nameEditor = editorFactory.getEditor(GipsFirmType.NAME);

		currencyCombo = createCurrencyCombo(GipsFirmType.CURRENCY_ID);
		parentFirmComboBox = createParentFirmComboBox();
		viewFirmButton = createViewFirmButton();
		firmLabel = new JLabel(moPanelContext.getDescriptionHandler().getName(GipsFirmType.UD_SEGMENT_ID));
		aumLoadedUntilDateCombo = editorFactory.getEditor(GipsFirmType.CALCULATION_START_DATE);
		aumLoadedCheckBox = editorFactory.getJCheckBox(ATRResource.getString("gips.aum.loaded"));
		aumLoadedCheckBox.setName("aumLoadedCheckBox");
		aumLoadedCheckBox.setEnabled(false);
		aumLoadedCheckBox.setSelected(false);
		aumLoadedUntilDateCombo.setEnabled(false);
		// Access for the locking-date right, handed to the month combo for CLOSED_PERIOD_DATE
		// below.
		Access access = AccessFactory.init(moPanelContext.getMoAccess(), moPanelContext.getMoAccess().getLocale()).
				full(TechUnitRightType.GIPS_LOCKING_DATE_EDITION);
		
		JComponentUtils.resizeComponent(nameEditor, new Dimension(350, 20));
		JComponentUtils.resizeComponent(currencyCombo, new Dimension(250, 20));
		JComponentUtils.resizeComponent(parentFirmComboBox, new Dimension(250, 20));


		final JPanel characteristicPanel = GUIGridPanelBuilder
				.init()
				.add(moPanelContext.getDescriptionHandler().getName(GipsFirmType.NAME), nameEditor, 3)
				.newRow()
				.addField(editorFactory, GipsFirmType.CODE)
				.newRow()
				.add(moPanelContext.getDescriptionHandler().getName(GipsFirmType.CURRENCY_ID), currencyCombo)
				.newRow()
				.add(editorFactory.getLabel(GipsFirmType.PARENT_ID))
				.add(createParentFirmPanel())
				.newRow()
				.add(editorFactory, GipsFirmType.COMPOSITE_TYPE_ID, false, true)
				.newRow()
				.add(editorFactory, GipsFirmType.TYPE_ID, false, true)
				.newRow()
				.add(firmLabel)
				.add(createClassifPanel(editorFactory), 3, new Insets(0, 0, 0, 0))
				.insertGlue()
				.getFilledPanel();
		final JPanel datesPanel = GUIGridPanelBuilder
				.init()
				.addField(editorFactory, GipsFirmType.COMPLIANCE_START_DATE)
				.addField(editorFactory, GipsFirmType.VERIFICATION_START_DATE)
				.newRow()
				.add(aumLoadedCheckBox)
				.add(aumLoadedUntilDateCombo, new Insets(0, 5, 0, 0))
				.addField(editorFactory, GipsFirmType.VERIFICATION_DATE)
				.newRow()
				.add(moPanelContext.getDescriptionHandler().getName(GipsFirmType.CLOSED_PERIOD_DATE),
						editorFactory.getJMoMonthDateComboBox(GipsFirmType.CLOSED_PERIOD_DATE, access))
				.getFilledPanel();
		datesPanel.setBorder(BorderFactory.createTitledBorder("Dates"));
		characteristicPanel.setName("charac");
		characteristicPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("characteristics.label")));
		return GUIGridPanelBuilder
				.init()
				.add(characteristicPanel)
				.newRow()
				.add(datesPanel)
				.getFilledPanel();
	}

	/**
	 * Puts the parent combo and its navigation button side by side; both fields must already
	 * exist, which createCharacteristicPanel ensures.
	 */
	private JPanel createParentFirmPanel() {
		return GUIGridPanelBuilder
				.init()
				.add(parentFirmComboBox, new Insets(0, 0, 0, 0))
				.add(viewFirmButton, new Insets(0, 5, 0, 5))
				.insertGlue()
				.getFilledPanel();
	}

	/**
	 * The button navigates from the parent combo and starts disabled; the parent combo callback
	 * enables it once a parent is chosen.
	 */
	private JMoFrameButton createViewFirmButton() {
		final NavigationShortcutBuilder shortcutBuilder =
				NavigationShortcutBuilder.init(moPanelContext.getMoAccess(), moPanelContext.getMoSet(), moPanelContext.getSelectionHandler(), moPanelContext.isReadOnly(), parentFirmComboBox);
		final JMoFrameButton viewFirmBtn = shortcutBuilder.createViewParentFirmButton();
		viewFirmBtn.setPreferredSize(new Dimension(40, 22));
		viewFirmBtn.setEnabled(false);
		viewFirmBtn.setName("viewFirmBtn");
		return viewFirmBtn;
	}

	private JMoComboBox createParentFirmComboBox() {
		// Offers every firm when none is selected; otherwise excludes the selected firm itself,
		// any firm below it in the parent chain and any firm of another composite type, so picking
		// a parent cannot form a cycle.
		MoFilter parentFirmFilter = currentFirmMo -> {
			final ManagedObject selectedFirmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
			if (selectedFirmMo == null) {
				return true;
			}

			if (selectedFirmMo.get(GipsFirmType.ID).equals(currentFirmMo.get(GipsFirmType.ID))) {
				return false;
			}

			return !isChildOf(currentFirmMo, selectedFirmMo) &&
					isSameCompositeType(currentFirmMo, selectedFirmMo);
		};
		// The selection callback does nothing without a selected firm; otherwise it writes the
		// chosen parent's ID, or null when cleared, into PARENT_ID.
		final JMoComboBox comboBox = editorFactory.getSelectionComboBox(GipsFirmType.PARENT_ID, parentFirmFilter, true, parentFirmMo -> {
			final ManagedObject selectedFirmMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
			if (selectedFirmMo == null) {
				return;
			}

			viewFirmButton.setEnabled(parentFirmMo != null);
			moPanelContext.getMoSet().update(selectedFirmMo.getKey(), GipsFirmType.PARENT_ID,
					parentFirmMo == null ? null : (Integer) parentFirmMo.get(GipsFirmType.ID));
		});
		comboBox.setEnabled(false);
		return comboBox;
	}

	/**
	 * Walks up the candidate's parent chain. Example: A has parent B and B has parent C; with C
	 * selected, A's parent B is not C, so the walk moves to B, whose parent is C, and returns
	 * true. It stops at the first firm with no parent and relies on the stored chain being
	 * acyclic.
	 */
	private boolean isChildOf(ManagedObject currentFirmMo, ManagedObject selectedFirmMo) {
		final Integer currentParentId = currentFirmMo.get(GipsFirmType.PARENT_ID);
		if (currentParentId == null) {
			return false;
		}

		if (selectedFirmMo.get(GipsFirmType.ID).equals(currentParentId)) {
			return true;
		}
		return isChildOf(moPanelContext.getMoSet().getMo(
				KeyBuilder.createSingle(GipsFirmType.INSTANCE, currentParentId)), selectedFirmMo);
	}

	/**
	 * Compares COMPOSITE_TYPE_ID with equals, so only firms of the selected firm's composite type
	 * can become its parent.
	 */
	private boolean isSameCompositeType(ManagedObject currentFirmMo, ManagedObject selectedFirmMo) {
		return currentFirmMo.get(GipsFirmType.COMPOSITE_TYPE_ID).
				equals(selectedFirmMo.get(GipsFirmType.COMPOSITE_TYPE_ID));
	}

	/**
	 * Builds the currency combo and keeps it in step with the selected owner of currencyField:
	 * choosing a real currency writes its ID into that field, while selection changes update the
	 * combo and enable or clear it.
	 */
	private JMoComboBox createCurrencyCombo(LinkField currencyField) {
		// Null and undefined currency choices are ignored, so the combo never writes an undefined
		// currency back into the firm.
		JMoComboBox currencyComboBo = editorFactory.getSelectionComboBox(TCurrencyType.ID, new NoDefaultMoFilter(TCurrencyType.ID), false, mo -> {
			if (mo == null) {
				return;
			}
			Integer currencyId = mo.get(TCurrencyType.ID);
			if (currencyId == null || currencyId.equals(TCurrencyType.UNDEFINED_CURRENCY)) {
				return;
			}
			final ManagedObject selectedMo = moPanelContext.getSelectionHandler().getLastSelectedMo(GipsFirmType.INSTANCE);
			if (selectedMo == null) {
				return;
			}
			moPanelContext.getMoSet().update(selectedMo.getKey(), currencyField, currencyId);
		});
		currencyComboBo.setEnabled(false);
		currencyComboBo.clearSelection();
		// Listens on the type owning currencyField; a missing or undefined currency shows the
		// first entry, matching the value updateDefaultCurrency writes.
		moPanelContext.getSelectionHandler().addListener(currencyField.getObjectType(), (MoSingleSelectionListener) mo -> {
			if (mo == null) {
				currencyComboBo.setEnabled(false);
				currencyComboBo.clearSelection();
				return;
			}

			currencyComboBo.setEnabled(true);
			Integer currencyId = mo.get(currencyField);
			if (currencyId == null || currencyId.equals(TCurrencyType.UNDEFINED_CURRENCY)) {
				currencyComboBo.setSelectedIndex(0);
			} else {
				ManagedObject currencyMo = moPanelContext.getMoSet().findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
				currencyComboBo.setSelectedItem(currencyMo);
			}
		});

		currencyComboBo.setName(MoGuiUtils.getFieldFullName(currencyField));
		return currencyComboBo;
	}

	/**
	 * Creates the classification combo and its open button, which
	 * setClassificationComponentsVisible shows only for classification firms.
	 */
	private JPanel createClassifPanel(JMoEditorFactory editorFactory) {
		classifCombo = editorFactory.getEditor(GipsFirmType.UD_SEGMENT_ID, false);
		viewClassifBtn = createClassifButton();
		final JPanel panel = GUIGridPanelBuilder.init(18, true).add(classifCombo).add(viewClassifBtn, new Insets(2, 0, 2, 2)).getFilledPanel();
		JComponentUtils.resizeComponent(classifCombo, new Dimension(250, 20));
		return panel;
	}

	/**
	 * Button opening the frame for the firm's UD_SEGMENT_ID classification; it starts disabled.
	 */
	private JMoFrameButton createClassifButton() {
		final MoOpenFrameAction openClassifAction = OpenFrameActionCreatorRepository.getOpenFrameAction(GipsFirmType.UD_SEGMENT_ID, moPanelContext.getSelectionHandler(),
				moPanelContext.getMoAccess(), moPanelContext.getMoSet(), this, ActionPropertiesProvider.NULL);
		final JMoFrameButton classifBtn = NavigationFrameButtonHelper.createFrameButton(openClassifAction, "view" + ".classification", "openClassif",
				GipsFirmType.INSTANCE, moPanelContext.getSelectionHandler());
		classifBtn.setEnabled(false);
		classifBtn.setPreferredSize(new Dimension(20, 20));
		classifBtn.setName("viewClassifBtn");
		return classifBtn;
	}

	/**
	 * Read-only firm list with icon, audit button and sorted name columns, multiple selection, and
	 * a popup menu whose actions the toolbar shares.
	 */
	private JPanel createTableListPanel() {

		firmsTable = JMoTableBuilder
				.init(GipsFirmType.INSTANCE, moPanelContext.getMoSet(),
						moPanelContext.getSelectionHandler(), moPanelContext.getDescriptionHandler(), MoStatusProvider.NULL, true)
				.addIconColumn("", new FirmTypeIconConverter())
				.setCurrentColumnHeaderToolTip(moPanelContext.getDescriptionHandler().getName(TGipsFirmTypeType.INSTANCE))
				.addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), new FirmAuditActionConverter(moPanelContext.getMoAccess(), moPanelContext.getMoSet(), this))

				.sortOnNextColumn()
				.addColumn(GipsFirmType.NAME)
				.setSelectionMultiple(true)
				.getTable();

		// Columns 0 and 1 are the type icon and audit button columns, sized as icons.
		TableUtils.resizeIconColumn(firmsTable, 0);
		TableUtils.resizeIconColumn(firmsTable, 1);
		firmsTable.setName("firmsTable");
		final JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(firmsTable);
		firmsTable.setPopupMenu(popupMenu);

		final JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(createTableToolbar(popupMenu), BorderLayout.NORTH);
		tablePanel.add(new JScrollPane(firmsTable), BorderLayout.CENTER);
		tablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("firms")));
		tablePanel.setName("firmTable");

		return tablePanel;
	}


	/**
	 * The create, delete and duplicate action instances are shared by popup and toolbar, while the
	 * two open actions are built separately for each and appear in opposite order.
	 */
	private JToolBar createTableToolbar(JMoPopupMenu popupMenu) {
		MoSet moSet = moPanelContext.getMoSet();
		MoSelectionHandler selectionHandler = moPanelContext.getSelectionHandler();
		CreateFirmMoAction createFirmMoAction = new CreateFirmMoAction(moSet, selectionHandler, moPanelContext.getMoAccess(), this);
		DeleteFirmMoAction deleteFirmMoAction = new DeleteFirmMoAction(moSet, selectionHandler, moPanelContext.getMoAccess(), this, moPanelContext.isReadOnly());
		DuplicateFirmMoAction duplicateFirmMoAction = new DuplicateFirmMoAction(moSet, selectionHandler, this, moPanelContext.isReadOnly(), moPanelContext.getMoAccess());

		popupMenu.addAction(createFirmMoAction);
		popupMenu.addAction(deleteFirmMoAction);
		popupMenu.addSeparator();
		popupMenu.addAction(duplicateFirmMoAction);
		popupMenu.addSeparator();
		popupMenu.add(createViewGipsDisclosureAssociationAction());
		popupMenu.add(createViewGipsFirmPortfolioAssociationOpenAction());

		JToolBar toolBar = new JToolBar();

		toolBar.setFloatable(false);
		toolBar.add(createFirmMoAction).setName("addFirm");
		toolBar.add(deleteFirmMoAction).setName("delete");
		toolBar.addSeparator();
		toolBar.add(duplicateFirmMoAction).setName("duplicate");
		toolBar.addSeparator();
		toolBar.add(createViewGipsFirmPortfolioAssociationOpenAction()).setName("openViewFirmPortfolioAssocBtn");
		toolBar.add(createViewGipsDisclosureAssociationAction()).setName("openViewAssocBtn");
		return toolBar;
	}

	private MoOpenFrameAction createViewGipsDisclosureAssociationAction() {
		return new GipsDisclosureAssociationOpenAction(moPanelContext.getSelectionHandler(),
				moPanelContext.getMoAccess().getDescriptionHandler(),
				moPanelContext.getMoAccess());
	}

	private MoOpenFrameAction createViewGipsFirmPortfolioAssociationOpenAction() {
		return new GipsFirmPortfolioAssociationOpenAction(moPanelContext.getSelectionHandler(),
				moPanelContext.getMoAccess().getDescriptionHandler(),
				moPanelContext.getMoAccess());
	}

	/**
	 * Null until createLayout has built the tabbed pane.
	 */
	public HelpContextIDProvider getHelpIDProvider() {
		return helpContextIDProvider;
	}

	/**
	 * Drives the audit button column: clicking opens an audit dialog for that firm and stores its
	 * panel in firmAuditPanel so commit can copy the audit rows.
	 */
	private class FirmAuditActionConverter implements ActionConverter {

		private final MoAccess moAccess;
		private final MoSet moSet;
		private final Component parent;

		private FirmAuditActionConverter(MoAccess moAccess, MoSet moSet, Component parent) {
			this.moAccess = moAccess;
			this.moSet = moSet;
			this.parent = parent;
		}

		@Override
		public void process(ManagedObject firmMo) {
			if (firmMo != null) {
				// busyOff sits in finally so the busy state of the parent ends even if building
				// the panel or dialog throws.
				GUIUtils.busyOn(parent);
				try {
					firmAuditPanel = new FirmAuditPanel(moAccess, firmMo);
					new DefaultAuditDialog(firmMo.getKey(), firmAuditPanel, parent, moSet).setVisible(true);
				} finally {
					GUIUtils.busyOff(parent);
				}
			}
		}

		@Override
		public boolean hasAction(ManagedObject mo) {
			return true;
		}

		@Override
		public boolean isEnabled(ManagedObject mo) {
			return true;
		}

		@Override
		public boolean isVisible(ManagedObject mo) {
			return true;
		}

		@Override
		public String getToolTip(ManagedObject mo) {
			return null;
		}

		@Override
		public ImageIcon toIcon(ManagedObject mo) {
			return IconsResource.getImageIcon("audit.blue.12");
		}

		@Override
		public MoStringifier getStringifier() {
			// Every row renders the same constant text, since the cell shows only a button.
			return (mo, moSet) -> "TRUE";
		}
	}


}
