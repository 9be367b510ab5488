/*
 * Edits one fee in a Swing panel: its dated versions, the scale bands of each version and the
 * per-language descriptions of each version. All of these live in one MoSet loaded from MoAccess
 * and are written back through the impact dialog in commit. Two static factories build the panel:
 * one creates a new fee record with a first version, the other opens an existing fee, optionally
 * read-only. The versions table on the left drives a shared MoSelectionHandler, so the details
 * panel, scales tab, validity dates and edit and delete buttons all follow the selected version.
 * Creating, re-dating or deleting a version adds, moves or removes the matching scale and
 * description records in the same set, and commit runs four checks before applying the changes.
 */
package com.brabetor.client.datamgt.fees.characteristics;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.datamgt.fees.FeeUtils;
import com.brabetor.client.datamgt.fees.audit.FeeAuditActionConverter;
import com.brabetor.client.datamgt.fees.audit.FeeAuditManager;
import com.brabetor.client.datamgt.fees.characteristics.impact.FeeCharacteristicsImpactRetriever;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.utils.comparable.SimpleDateMoComparableProvider;
import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.AbstractChangeMoCheck;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.core.mo.utils.nextid.MultiObjectTypeNextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.stringifier.DateStringifier;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.fee.TOfficeLgType;
import com.brabetor.metamodel.fee.TOfficeType;
import com.brabetor.metamodel.misc.EntityDescriptionLgType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Both constructors follow the same order: set currentFeeKey, call init (which loads the MoSet),
 * create FeeAuditManager from that set, then call postInit to build the layout, because each step
 * reads what the one before it produced.
 */
@SuppressWarnings({"squid:S110", "squid:CallToDeprecatedMethod"})
public class FeeCharacteristicsMainPanel extends AbstractJMoPanel {
	// Passed to init by the creation constructor, so a newly created fee is always opened
	// editable.
	private static final boolean IS_NOT_READ_ONLY = false;
	// One shared spacer label, added as a blank bottom row of the FeeVersionDialog date panel.
	private static final JComponent EMPTY_JLABEL = new JLabel(" ");

	// Key of the fee being edited. It is set first in both constructors because loadData reads its
	// ID to decide which versions, scales and audit links to load.
	private final Key currentFeeKey;
	// Built from the loaded MoSet after init and needed before postInit, because the versions
	// table's audit button column is created with it; commit updates it just before applying
	// changes.
	private final FeeAuditManager feeAuditManager;
	// The single working set holding reference data, the fee records and every pending change; it
	// is assigned only by loadData.
	private MoSet moSet;
	private MoAccess moAccess;
	// Shared by the versions table, the editors and the details and scales panels, so selecting a
	// version updates all of them at once.
	private MoSelectionHandler selectionHandler;
	private MoDescriptionHandler descriptionHandler;
	// When true, editors and tables are built read-only and the create-version action stays
	// disabled.
	private boolean isRightReadOnly = false;
	private JMoEditorFactory editorFactory;
	private JMoTable versionsTable;
	// A non-editable JTextField showing the date at which the selected version stops applying,
	// which is the next version's date.
	private JTextField endDateLabel;
	// Runs the four fee checks over versions, scales and fee records; commit refreshes it and
	// reads its messages.
	private MoSetStatusHandler statusProvider;

	// Entry point for a new fee: the panel creates the fee record itself, sets its type and builds
	// a first version dated versionDate.
	static FeeCharacteristicsMainPanel initForCreation(MoAccess moAccess, Integer feeTypeId, Date versionDate) {
		return new FeeCharacteristicsMainPanel(moAccess, feeTypeId, versionDate);
	}

	// Entry point for an existing fee identified by feeId; isRightReadOnly decides whether
	// anything in the panel can be edited.
	static FeeCharacteristicsMainPanel initForEdition(MoAccess moAccess, Integer feeId, boolean isRightReadOnly) {
		return new FeeCharacteristicsMainPanel(moAccess, feeId, isRightReadOnly);
	}

	private FeeCharacteristicsMainPanel(MoAccess moAccess, Integer feeTypeId, Date versionDate) {
		// The new fee's ID is drawn from MoAccess before the MoSet exists, because init needs the
		// key to load data.
		this.currentFeeKey = KeyBuilder.createSingle(FeeType.INSTANCE, moAccess.getNextId(FeeType.INSTANCE));
		init(moAccess, IS_NOT_READ_ONLY);
		// The fee record is created and typed before the version is built, because the layout
		// later reads this record's type to choose between the plain and the tabbed details panel.
		this.moSet.create(this.currentFeeKey);
		this.moSet.update(this.currentFeeKey, FeeType.TYPE_ID, feeTypeId);
		this.createFeeVersionMoAndScaleMo(feeTypeId, versionDate);

		this.feeAuditManager = FeeAuditManager.init(this.moSet);
		this.postInit();
	}

	private FeeCharacteristicsMainPanel(MoAccess moAccess, Integer feeId, boolean isRightReadOnly) {
		this.currentFeeKey = KeyBuilder.createSingle(FeeType.INSTANCE, feeId);
		init(moAccess, isRightReadOnly);

		this.feeAuditManager = FeeAuditManager.init(this.moSet);
		this.postInit();
	}

	// The layout must exist before anything is selected. The fee record is force-selected so the
	// characteristics editors bind to it, and the end-date listener is registered before the first
	// table row is selected, so that first selection can already fill the end date.
	private void postInit() {
		this.createLayout();

		this.selectionHandler.forceSelect(this.moSet.findMo(this.currentFeeKey));

		this.selectionHandler.addListener(FeeVersionType.INSTANCE, (MoSingleSelectionListener) this::setEndDate);
		TableUtils.selectFirstLine(this.versionsTable);
	}

	// Shows when the selected version ends, taken as the earliest date among the other versions
	// dated after it. Example: with versions dated D1 < D2 < D3, selecting D2 finds D3 and
	// displays it, while selecting D3 finds nothing and clears the field. A null selection also
	// clears it.
	private void setEndDate(ManagedObject versionMo) {
		if (versionMo == null) {
			this.endDateLabel.setText("");
			return;
		}
		Date selectedDate = versionMo.get(FeeVersionType.FEE_DATE);
		// The selected version is excluded by ID so it can never be reported as its own end date.
		List<ManagedObject> versionMos = this.moSet.getAll(FeeVersionType.INSTANCE, new AndFilter(
				new NotFilter(new MoFieldFilter(FeeVersionType.ID, versionMo.get(FeeVersionType.ID))),
				new GreaterThanFilter(FeeVersionType.FEE_DATE, selectedDate)));
		if (versionMos.isEmpty()) {
			this.endDateLabel.setText("");
			return;
		}
		// The matches are sorted by fee date and the first entry is taken as the nearest later
		// version.
		versionMos.sort(new MoFieldComparator(FeeVersionType.FEE_DATE));
		Date endDate = versionMos.get(0).get(FeeVersionType.FEE_DATE);
		if (endDate != null) {
			this.setEndDate(endDate);
		}
	}

	// Formats the date with a DateStringifier localised to the MoAccess locale before writing it
	// into the field.
	private void setEndDate(Date endDate) {
		Locale locale = this.moAccess.getLocale();
		DateStringifier stringifier = new DateStringifier();
		stringifier.localise(locale);
		this.endDateLabel.setText(stringifier.toString(endDate));
	}

	// Shared setup for both constructors. loadData needs moAccess and currentFeeKey, and the
	// status handler needs the loaded MoSet, so these steps must run in this order.
	private void init(MoAccess moAccess, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();
		this.loadData();
		// The handler covers versions, scales and fee records and uses the description handler for
		// messages; the checks added below run when commit calls refresh.
		this.statusProvider = new MoSetStatusHandler(this.moSet,
				new ObjectType[] { FeeVersionType.INSTANCE, FeeScaleType.INSTANCE, FeeType.INSTANCE }, true,
				this.descriptionHandler);
		this.statusProvider.addCheck(new FeeCheck());
		this.statusProvider.addCheck(new FeeScaleCheck());
		this.statusProvider.addCheck(new FeeScaleContinuityCheck());
		this.statusProvider.addCheck(new FeeVersionCheck());

	}

	// Adds a version dated versionDate, copying the name and descriptions, and for scale fees also
	// the scale bands, from a reference version. Example with versions D1 < D2 < D3: a date equal
	// to D3 asks to replace D3, where yes deletes D3 and copies D2, and no stops. A date between
	// D2 and D3 asks to delete later versions, where yes deletes D3 and copies D2, and no keeps D3
	// and copies D3. A date after D3 copies D3 without asking.
	private void createFeeVersionMoAndScaleMo(Integer feeTypeId, Date versionDate) {
		Integer newVersionId = this.moAccess.getNextId(FeeVersionType.INSTANCE);
		ManagedObject lastVersionMo = this.getLastVersion();
		ManagedObject refVersionMo = ManagedObject.NULL;

		// Only the latest version's date is compared for equality here.
		if (DateUtils.equals(versionDate, lastVersionMo.get(FeeVersionType.FEE_DATE))) {
			refVersionMo = this.askWhatToDoWhenNewVersionEqualOther(versionDate, lastVersionMo);
			lastVersionMo = refVersionMo;
		}

		// A null reference means the user declined to replace the same-dated version, so nothing
		// is created.
		if (refVersionMo == null) {
			return;
		}

		// After a replacement, lastVersionMo holds the version before versionDate, so this test
		// normally fails and that version becomes the reference.
		if (DateUtils.isAfter(lastVersionMo.get(FeeVersionType.FEE_DATE), versionDate)) {
			refVersionMo = this.askWhatToDoWhenNewVersionBeforeOthers(versionDate, lastVersionMo);
		} else {
			refVersionMo = lastVersionMo;
		}

		this.createNewVersion(versionDate, newVersionId, refVersionMo);

		// Scales and descriptions are copied from the reference version, which may no longer be
		// the latest one after the dialogs above.
		Integer lastVersionId = refVersionMo.get(FeeVersionType.ID);
		if (TFeeTypeType.isFeeScale(feeTypeId)) {
			this.copyFeeScales(lastVersionId, newVersionId);
		}

		this.copyDescriptions(lastVersionId, newVersionId);
	}

	// Returns the version to copy from after deleting the same-dated latest version, or null when
	// the user answers no or closes the dialog, since only YES_OPTION takes the deleting branch.
	private ManagedObject askWhatToDoWhenNewVersionEqualOther(Date versionDate, ManagedObject lastVersionMo) {
		String message = ATRResource.getMessage("fees.version.delete.equal.message",
				DateUtils.formatLocalised(versionDate));
		int ret = JOptionPane.showConfirmDialog(this, message, ATRResource.getString("Dialog.deletion"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (ret == JOptionPane.YES_OPTION) {
			this.deleteFeeVersion(lastVersionMo);
			return this.getAvantDerniereVersion(versionDate);
		} else {
			return null;
		}
	}

	// On yes, deletes every version of this fee dated after versionDate, together with its scales
	// and descriptions, and returns the latest remaining earlier version. Otherwise nothing is
	// deleted and the latest version stays the reference.
	private ManagedObject askWhatToDoWhenNewVersionBeforeOthers(Date versionDate, ManagedObject lastVersionMo) {
		String message = ATRResource.getMessage("fees.version.delete.nexts.message",
				DateUtils.formatLocalised(versionDate));
		int ret = JOptionPane.showConfirmDialog(this, message, ATRResource.getString("Dialog.deletion"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (ret == JOptionPane.YES_OPTION) {
			List<ManagedObject> nextFeeVersionMos = this.moSet.getAll(FeeVersionType.INSTANCE, new AndFilter(
					new GreaterThanFilter(FeeVersionType.FEE_DATE, versionDate),
					new MoFieldFilter(FeeVersionType.FEE_ID, this.currentFeeKey.getValue(FeeType.ID))));
			for (ManagedObject nextFeeVersionMo : nextFeeVersionMos) {
				this.deleteFeeVersion(nextFeeVersionMo);
			}
			return this.getAvantDerniereVersion(versionDate);
		} else {
			return lastVersionMo;
		}
	}

	// Removes the scale and description records tied to the version's ID before the version
	// itself, so no child record is left pointing to a deleted version.
	private void deleteFeeVersion(ManagedObject feeVersionMo) {
		this.deleteFeeScaleMos(feeVersionMo);
		this.deleteDescriptionMos(feeVersionMo);
		this.moSet.delete(feeVersionMo.getKey());
	}

	private void deleteDescriptionMos(ManagedObject feeVersionMo) {
		// 70 : type d'entite des versions de frais
		List<ManagedObject> descriptionsMosToDelete = this.moSet.getAll(EntityDescriptionLgType.INSTANCE,
				new AndFilter(
						new MoFieldFilter(EntityDescriptionLgType.ENTITY_TYPE_ID, TEntityTypeType.FEE_VERSION),
						new MoFieldFilter(EntityDescriptionLgType.ENTITY_ID, feeVersionMo.get(FeeVersionType.ID))));
		for (ManagedObject descMo : descriptionsMosToDelete) {
			this.moSet.delete(descMo.getKey());
		}
	}

	// Scales are matched by version ID alone.
	private void deleteFeeScaleMos(ManagedObject feeVersionMo) {
		List<ManagedObject> feeScalesMosToDelete = this.moSet.getAll(FeeScaleType.INSTANCE,
				new MoFieldFilter(FeeScaleType.FEE_VERSION_ID, feeVersionMo.get(FeeVersionType.ID)));
		for (ManagedObject feeScalesMoToDelete : feeScalesMosToDelete) {
			this.moSet.delete(feeScalesMoToDelete.getKey());
		}
	}

	// Returns the latest version of this fee dated strictly before versionDate, or
	// ManagedObject.NULL when there is none, by sorting the matches by date and taking the last
	// entry.
	private ManagedObject getAvantDerniereVersion(Date versionDate) {
		LinkedList<ManagedObject> previousVersionMos = new LinkedList<>(this.moSet.getAll(FeeVersionType.INSTANCE,
				new AndFilter(new StrictlyLesserThanFilter(FeeVersionType.FEE_DATE, versionDate),
						new MoFieldFilter(FeeVersionType.FEE_ID, this.currentFeeKey.getValue(FeeType.ID)))));
		if (previousVersionMos.isEmpty()) {
			return ManagedObject.NULL;
		} else {
			previousVersionMos.sort(new MoFieldComparator(FeeVersionType.FEE_DATE));
			return previousVersionMos.getLast();
		}
	}

	// Only the date, the fee link and the name are set on the new version, and the name comes from
	// the reference version.
	private void createNewVersion(Date versionDate, Integer newVersionId, ManagedObject lastFeeVersionMo) {
		Key feeVersionKey = KeyBuilder.createSingle(FeeVersionType.INSTANCE, newVersionId);
		this.moSet.create(feeVersionKey);
		this.moSet.update(feeVersionKey, FeeVersionType.FEE_DATE, versionDate);
		this.moSet.update(feeVersionKey, FeeVersionType.FEE_ID, this.currentFeeKey.getValue(FeeType.ID));
		this.moSet.update(feeVersionKey, FeeVersionType.NAME, lastFeeVersionMo.get(FeeVersionType.NAME));
	}

	private void copyFeeScales(Integer lastVersionsId, Integer newVersionId) {
		List<ManagedObject> feeScaleMos = this.moSet.getAll(FeeScaleType.INSTANCE,
				new MoFieldFilter(FeeScaleType.FEE_VERSION_ID, lastVersionsId));
		// A single provider, sized for the number of scales being copied, supplies the IDs of all
		// the copies.
		MultiObjectTypeNextIdProvider nextIdProvider = NextIdUtils.getNextIdProvider(feeScaleMos.size(), this.moAccess);
		// Sorting by lower bound first means the copies receive their IDs in band order.
		feeScaleMos.sort(new MoFieldComparator(FeeScaleType.BAND_MIN));
		for (ManagedObject feeScaleMo : feeScaleMos) {
			Key feeScaleKey = KeyBuilder.createSingle(FeeScaleType.INSTANCE,
					nextIdProvider.nextId(FeeScaleType.INSTANCE));
			this.moSet.create(feeScaleKey);
			this.moSet.update(feeScaleKey, FeeScaleType.BAND_MIN, feeScaleMo.get(FeeScaleType.BAND_MIN));
			this.moSet.update(feeScaleKey, FeeScaleType.BAND_MAX, feeScaleMo.get(FeeScaleType.BAND_MAX));
			this.moSet.update(feeScaleKey, FeeScaleType.RATE, feeScaleMo.get(FeeScaleType.RATE));
			// Each copy is reattached to the current fee and the new version, while the bounds and
			// rate are copied unchanged.
			this.moSet.update(feeScaleKey, FeeScaleType.FEE_ID, this.currentFeeKey.getValue(FeeType.ID));
			this.moSet.update(feeScaleKey, FeeScaleType.FEE_VERSION_ID, newVersionId);
		}
	}

	// Copies each language's description of the old version to the new one. Because the key is
	// built from entity type, new entity ID and language code, each language gets exactly one
	// record for the new version.
	private void copyDescriptions(Integer lastVersionsId, Integer newVersionId) {
		List<ManagedObject> descrMos = this.moSet.getAll(EntityDescriptionLgType.INSTANCE,
				new AndFilter(new MoFieldFilter(EntityDescriptionLgType.ENTITY_ID, lastVersionsId),
						new MoFieldFilter(EntityDescriptionLgType.ENTITY_TYPE_ID, TEntityTypeType.FEE_VERSION)));
		for (ManagedObject descrMo : descrMos) {
			Key newDescrKey = KeyBuilder.init(EntityDescriptionLgType.INSTANCE)
					.set(EntityDescriptionLgType.ENTITY_TYPE_ID, TEntityTypeType.FEE_VERSION)
					.set(EntityDescriptionLgType.ENTITY_ID, newVersionId)
					.set(EntityDescriptionLgType.LANGUAGE_ISO_CODE,
							descrMo.get(EntityDescriptionLgType.LANGUAGE_ISO_CODE))
					.getKey();
			this.moSet.create(newDescrKey);
			this.moSet.update(newDescrKey, EntityDescriptionLgType.HTML_DESCRIPTION,
					descrMo.get(EntityDescriptionLgType.HTML_DESCRIPTION));
			this.moSet.update(newDescrKey, EntityDescriptionLgType.PLAIN_TEXT_DESCRIPTION,
					descrMo.get(EntityDescriptionLgType.PLAIN_TEXT_DESCRIPTION));
		}
	}

	// Takes the last entry of FeeUtils' sorted version list for this fee as the latest version, or
	// ManagedObject.NULL when the fee has no versions.
	private ManagedObject getLastVersion() {
		LinkedList<ManagedObject> feeVersionMos = FeeUtils
				.getSortedFeeVersionMos(this.currentFeeKey.getValue(FeeType.ID), this.moSet);

		if (feeVersionMos.isEmpty()) {
			return ManagedObject.NULL;
		}

		return feeVersionMos.getLast();
	}

	// The editor factory must exist before either side panel is built, because their buttons and
	// labels come from it; the divider starts 200 pixels from the left.
	protected void createLayout() {
		this.setLayout(new BorderLayout());

		this.editorFactory = new JMoEditorFactory(this.moSet, this.selectionHandler, this.descriptionHandler,
				this.isRightReadOnly);

		JSplitPane splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);

		splitPane.add(this.createVersionsPanel(), JSplitPane.LEFT);
		splitPane.add(this.createDetailsVersionPanel(), JSplitPane.RIGHT);
		splitPane.setDividerLocation(200);

		this.add(splitPane, BorderLayout.CENTER);
		this.setName("FeeCharacteristicsMainPanel");
	}

	// Stacks the validity dates above the characteristics details, with a small inset around the
	// details.
	private JPanel createDetailsVersionPanel() {
		return GUIGridPanelBuilder.init().add(this.createValidityDatesPanel()).newRow()
				.add(this.createDetailsPanel(), new Insets(5, 0, 5, 5)).getFilledPanel();
	}

	// createEndDateLabel must run first because the builder adds endDateLabel to this panel. The
	// start-date label comes from the editor factory, so it follows the selected version.
	private JPanel createValidityDatesPanel() {
		this.createEndDateLabel();
		JPanel validityDatesPanel = GUIGridPanelBuilder.init()
				.add(new JLabel(this.descriptionHandler.getName(FeeVersionType.FEE_DATE)))
				.add(this.editorFactory.getJMoLabel(FeeVersionType.FEE_DATE)).newRow()
				.add(new JLabel(ATRResource.getString("endDate"))).add(this.endDateLabel).getFilledPanel();
		validityDatesPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("validity.dates.label")));
		validityDatesPanel.setName("validityDatesPanel");
		return validityDatesPanel;
	}

	private void createEndDateLabel() {
		// Fixed at 250 by 20 pixels with a grey background; only setEndDate writes its text.
		this.endDateLabel = new JTextField();
		this.endDateLabel.setMinimumSize(new Dimension(250, 20));
		this.endDateLabel.setPreferredSize(new Dimension(250, 20));
		this.endDateLabel.setEditable(false);
		this.endDateLabel.setBackground(Color.LIGHT_GRAY);
		this.endDateLabel.setForeground(Color.black);
		this.endDateLabel.setOpaque(true);
		this.endDateLabel.setName("endDateLabel");

	}

	// The layout is chosen once, from the fee's type at build time. Scale fees get a
	// characteristics tab and a scales tab, and other fees get only the characteristics panel.
	private JComponent createDetailsPanel() {
		JPanel detailsPanel = new JPanel(new BorderLayout());

		FeeCharacteristicsDetailsPanel characteristicsPanel = new FeeCharacteristicsDetailsPanel(this.currentFeeKey,
				this.selectionHandler, this.moSet, this.moAccess, this.isRightReadOnly);

		if (TFeeTypeType.isFeeScale(this.moSet.findMo(this.currentFeeKey))) {
			JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.add(ATRResource.getString("characteristics.label"), characteristicsPanel);
			tabbedPane.add(this.descriptionHandler.getName(FeeScaleType.INSTANCE), this.createFeeScalesTabPanel());
			detailsPanel.add(tabbedPane, BorderLayout.NORTH);
			tabbedPane.setName("tabbedPane");
		} else {
			detailsPanel.add(characteristicsPanel, BorderLayout.NORTH);
		}

		return detailsPanel;
	}

	private JComponent createFeeScalesTabPanel() {
		return new FeesScalesPanel(this.moSet, this.moAccess, this.selectionHandler, this.isRightReadOnly);
	}

	/**
	 * Cree le panneau des versions.
	 *
	 * @return Le panneau.
	 */
	private JPanel createVersionsPanel() {
		// The first column holds the audit button for each version. The second shows the version
		// through its type stringifier and sorts through a date comparable provider on FEE_DATE.
		// The table itself is given MoStatusProvider.NULL, so it does not display check results.
		this.versionsTable = JMoTableBuilder
				.init(FeeVersionType.INSTANCE, this.moSet, this.selectionHandler, this.descriptionHandler,
						MoStatusProvider.NULL, this.isRightReadOnly)
				.addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"),
						new FeeAuditActionConverter(this.feeAuditManager, this.moSet, this.moAccess, this,
								FeeVersionType.FEE_ID))
				.addColumn(ATRResource.getString("versions.label"),
						TypeStringifiers.getStringifier(FeeVersionType.INSTANCE))
				.setCurrentColumnComparableProvider(new SimpleDateMoComparableProvider(FeeVersionType.FEE_DATE, false))
				.setDefaultSorted().getTable();

		// Column 0 is the audit button column, so it is narrowed to icon width.
		TableUtils.resizeIconColumn(this.versionsTable, 0);

		JPanel versionsPanel = new JPanel(new BorderLayout());
		JToolBar toolBar = new JToolBar();
		toolBar.add(this.createNewVersionButton());
		toolBar.add(this.createDeleteVersionButton());
		toolBar.add(this.createEditionVersionButton());

		versionsPanel.add(toolBar, BorderLayout.NORTH);
		versionsPanel.add(new JScrollPane(this.versionsTable), BorderLayout.CENTER);
		this.versionsTable.setName("versionsTable");
		versionsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("versions.label")));

		return versionsPanel;
	}

	// The functor ignores the version it receives; when the dialog is accepted,
	// EditionFeeVersionDialogFunctor reads the last selected version from the selection handler
	// instead.
	private JMoButton createEditionVersionButton() {
		JMoButton editFeeVersionBtn = this.editorFactory.getJMoButton(
				JMoButtonBuilder.initWithObjectType(FeeVersionType.INSTANCE).withIcon(IconsResource.getImageIcon("button-edit"))
						.withActionFunctor((feeVersionMo) -> {
							FeeVersionDialog dialog = new FeeVersionDialog(FeeCharacteristicsMainPanel.this,
									new EditionFeeVersionDialogFunctor(),
									ATRResource.getString("fees.edit"));
							dialog.setVisible(true);
						}).withTooltip(ATRResource.getString("fees.edit") + "...").withName(
								"editVersionButton"));
		editFeeVersionBtn.setHorizontalAlignment(SwingConstants.LEFT);

		return editFeeVersionBtn;
	}

	private JButton createNewVersionButton() {
		// Shows a busy cursor while the date dialog runs, and busyOff sits in finally so the
		// cursor is restored even if version creation throws.
		AbstractAction newFeeAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				GUIUtils.busyOn(FeeCharacteristicsMainPanel.this);
				try {
					// The branch passes a type ID on to createFeeVersionMoAndScaleMo, which copies
					// scale bands only for scale-type fees.
					if (!TFeeTypeType.isFeeScale(FeeCharacteristicsMainPanel.this.moSet.findMo(FeeCharacteristicsMainPanel.this.currentFeeKey))) {
						FeeCharacteristicsMainPanel.this.createTerMo();
					} else {
						FeeCharacteristicsMainPanel.this.createFeeScalesMo();
					}
					FeeCharacteristicsMainPanel.this.versionsTable.refresh();
				} finally {
					GUIUtils.busyOff(FeeCharacteristicsMainPanel.this);
				}
			}

			// Every setEnabled call, whatever its argument, enables the action exactly when the
			// panel is not read-only, so the setEnabled(false) below actually enables it on
			// editable panels.
			@Override
			public void setEnabled(boolean newValue) {
				super.setEnabled(!FeeCharacteristicsMainPanel.this.isRightReadOnly);
			}
		};
		JButton createFeeVersionBtn = this.editorFactory.getJButton(
				JButtonBuilder.init().withIcon(IconsResource.getImageIcon("button-new"))
						.withTooltip(ATRResource.getStringWithEllipse("dashboard.Create")).withAbstractAction(newFeeAction)
						.withName("createVersionButton"));
		newFeeAction.setEnabled(false);
		createFeeVersionBtn.setHorizontalAlignment(SwingConstants.LEFT);

		return createFeeVersionBtn;
	}

	// Asks for confirmation, naming the version date and the fee code, then deletes the version
	// with its scales and descriptions; the deletion stays pending in the MoSet until commit.
	private JButton createDeleteVersionButton() {
		JMoButton deleteFeeVersionBtn = this.editorFactory.getJMoButton(
				JMoButtonBuilder.initWithObjectType(FeeVersionType.INSTANCE).withIcon(IconsResource.getImageIcon("button-delete"))
						.withTooltip(ATRResource.getString("fees.version.delete")).withActionFunctor((feeVersionMo) -> {
							ManagedObject currentFeeMo = this.moSet.findMo(this.currentFeeKey);
							String message = ATRResource.getMessage("fees.version.delete.message",
									DateUtils.formatLocalised(feeVersionMo.get(FeeVersionType.FEE_DATE)),
									currentFeeMo.get(FeeType.CODE));
							int ret = JOptionPane.showConfirmDialog(this, message,
									ATRResource.getString("Dialog.deletion"), JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE);
							if (ret == JOptionPane.YES_OPTION) {
								this.deleteFeeVersion(feeVersionMo);
							}
						}).withName("deleteVersionButton"));
		deleteFeeVersionBtn.setHorizontalAlignment(SwingConstants.LEFT);

		return deleteFeeVersionBtn;
	}

	// Opens the date dialog; accepting it adds a version with copied name, descriptions and scale
	// bands.
	private void createFeeScalesMo() {
		// 2 : type de frais a bareme
		FeeVersionDialog dialog = new FeeVersionDialog(this,
				(dateSelected) -> this.createFeeVersionMoAndScaleMo(2, dateSelected),
				ATRResource.getString("fees.version.new"));
		dialog.setVisible(true);
	}

	// Same flow as createFeeScalesMo, reached only for fees whose type is not a scale type.
	private void createTerMo() {
		// 1 : type de frais TER
		FeeVersionDialog dialog = new FeeVersionDialog(this,
				(dateSelected) -> this.createFeeVersionMoAndScaleMo(1, dateSelected),
				ATRResource.getString("fees.version.new"));
		dialog.setVisible(true);
	}

	// Called from init, and rebuilds the set for the current fee ID from the cache and from
	// storage.
	@Override
	protected void loadData() {
		this.moSet = buildMoSet(this.currentFeeKey.getValue(FeeType.ID), this.moAccess);
	}

	// Merges cached currency, office and language typologies, this fee's records and the fee-type
	// typology's initial records into one set localised to the MoAccess locale.
	static MoSet buildMoSet(Integer currentFeeId, MoAccess moAccess) {
		MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());

		moSetBuilder.addAll(moAccess
				.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TOfficeType.INSTANCE, TOfficeLgType.INSTANCE,
						TLanguageType.INSTANCE, TLanguageLgType.INSTANCE))
				.addAll(loadMos(currentFeeId, moAccess))
				.addAll(TFeeTypeType.INSTANCE.getInitialMos());

		return moSetBuilder.getMoSet();
	}

	// Runs all of its queries in one runQueries call: this fee's versions and scales, every fee
	// record, the audit links whose parent is this fee, and only the portfolio share ID and begin
	// date of the fee associations reached through the current fee.
	private static Collection<ManagedObject> loadMos(Integer currentFeeId, MoAccess moAccess) {
		// 69 : type d'entite des frais
		return moAccess
				.runQueries(moAccess.startQuery(FeeVersionType.INSTANCE,
								Constraints.equal(FeeVersionType.FEE_ID, currentFeeId))
								.selectAll(),
						moAccess.startQuery(FeeScaleType.INSTANCE, Constraints.equal(FeeScaleType.FEE_ID, currentFeeId))
								.selectAll(),
						moAccess.startQuery(FeeType.INSTANCE).selectAll(),
						moAccess.startQuery(AuditLinkedType.INSTANCE,
										Constraints.and(Constraints.equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID, TEntityTypeType.FEE),
												Constraints.equal(AuditLinkedType.PARENT_ID, currentFeeId)))
								.selectAll(),
						moAccess.startQuery(FeeAssocType.INSTANCE,
										Constraints.and(Constraints.equal(FeeVersionType.FEE_ID, currentFeeId),
												Constraints.equal(FeeVersionType.FEE_ID, FeeType.ID),
												Constraints.equal(FeeAssocType.FEE_ID, FeeType.ID)))
								.select(FeeAssocType.PORTF_SHARE_ID).select(FeeAssocType.BEGIN_DATE));
	}

	// True as soon as any create, update or delete is pending in the set, including those made by
	// the version dialogs.
	@Override
	public boolean isModified() {
		return this.moSet.containsChanges();
	}

	// Returns false and shows the check messages when validation fails. Otherwise it confirms
	// currency and office changes, then lets the impact dialog apply the set, and returns that
	// dialog's result.
	@Override
	public boolean commit() {
		this.statusProvider.refresh();
		if (this.statusProvider.hasMessages()) {
			JMoStatusTableDialog.init(this.moSet, this.statusProvider.getReportMessages(),
							this.moAccess.getDescriptionHandler(), this)
					.withTitle(ATRResource.getString("fees.error")).get().showDialog();
			return false;
		}
		
		// Runs only after validation passes, and may write old currency or office values back
		// before the impact dialog applies the changes.
		this.checkCurrencyAndOfficeChanges();

		
		return ResultImpactTriggerDialog.init(this.moAccess, this,
				() -> {
					// The audit manager is updated from the set just before applying, so it sees
					// any values written back above.
					FeeUtils.updateAuditManager(this.feeAuditManager, this.moSet);
					return this.moAccess.applyChanges(this.moSet, new AuditCommentFunctor() {
						public void onCancelWithoutSaving() {
						}

						public void onSave() {
							// After a successful save the table is redrawn from the set.
							FeeCharacteristicsMainPanel.this.versionsTable.refresh();
						}
					});
				}, IATriggerDialogType.Mode.SCREEN_DATA_CHANGES)
				.withImpactRetriever(new FeeCharacteristicsImpactRetriever(this.moSet)).showDialog(false);
	}

	// Counts the current fee's versions in the working set, including new versions that are not
	// yet saved.
	private void checkCurrencyAndOfficeChanges() {
		MoList feeVersionMos = this.moSet.find(FeeVersionType.INSTANCE, FeeVersionType.FEE_ID,
				this.currentFeeKey.getValue(FeeType.ID));
		
		// le controle ne concerne que les frais ayant plusieurs versions
		if (feeVersionMos.size() < 2) {
			return;
		}
		
		this.checkFeeValue();
	}
	
	private void checkFeeValue() {
		// Walks the pending changes. Creates and deletes are ignored, so the question is asked
		// only for edits to an existing record, once for each changed currency or office field.
		this.moSet.safeVisitChanges(new ChangeSetVisitor() {
			public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
			}

			public void visitUpdate(Key key, FieldValueSet changes, int changeCount) throws Exception {
				changes.safeApplyOnFields((field, value, oldValue) -> {
					if ((FeeType.CURRENCY_ID.equals(field) || FeeType.OFFICE_ID.equals(field)) && !Utils.equals(value, oldValue)) {
						FeeCharacteristicsMainPanel.this.sendMessageIfValueChanged((Integer)oldValue, (LinkField)field);
					}
				});
			}

			public void visitDelete(Key moKey) throws Exception {
			}
		});
	}
	
	// YES, or closing the dialog, keeps the new value; only NO writes the previous value back onto
	// the current fee record.
	private void sendMessageIfValueChanged(Integer initialValue, LinkField fieldToChange) {
		String message = ATRResource.getMessage("fees.change.confim", this.descriptionHandler.getName(fieldToChange));
		int ret = JOptionPane.showConfirmDialog(this, message,
				ATRResource.getString("Dialog.modification"), JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
		if (ret == JOptionPane.NO_OPTION) {
			this.moSet.update(this.currentFeeKey, fieldToChange, initialValue);
		}
	}
	
	// Looks a fee up by ID in the given set; callers treat a null result as a missing fee.
	private static ManagedObject getFeeMo(Integer feeId, ReadOnlyMoSet moSet) {
		return moSet.findMo(KeyBuilder.createSingle(FeeType.INSTANCE, feeId));
	}

	// Selects the version with this ID when it is in the set; an unknown ID leaves the selection
	// as it was.
	public void initialiseSelection(Integer feeVersionId) {
		ManagedObject feeVersionMo = this.moSet.findMo(KeyBuilder.createSingle(FeeVersionType.INSTANCE, feeVersionId));
		if (feeVersionMo != null) {
			this.selectionHandler.select(feeVersionMo);
		}
	}

	// Reads the type ID from the fee record in the working set, and returns null when the record
	// is missing.
	Integer getCurrentFeeTypeId() {
		ManagedObject feeMo = getFeeMo(this.currentFeeKey.getValue(FeeType.ID), this.moSet);
		if (feeMo != null) {
			return feeMo.get(FeeType.TYPE_ID);
		}
		return null;
	}

	// Receives the date chosen in FeeVersionDialog once that dialog is accepted.
	private interface FeeVersionDialogFunctor {
		void process(Date dateSelected);
	}

	// Date-picking dialog shared by version creation and version editing; the functor passed in
	// decides what happens with the chosen date.
	private class FeeVersionDialog extends ATRDialog {
		private GUIDateComboBox dateCombo;
		private final FeeVersionDialogFunctor actionFunctor;

		private FeeVersionDialog(FeeCharacteristicsMainPanel parent, FeeVersionDialogFunctor actionFunctor, String title) {
			super(JComponentUtils.getParentFrameForComponent(parent), title, true);
			this.actionFunctor = actionFunctor;
			this.createLayout();
		}

		private void createLayout() {
			Locale locale = FeeCharacteristicsMainPanel.this.moAccess.getLocale();
			this.dateCombo = new GUIDateComboBox(locale);
			this.dateCombo.setName("feeVersionDateCombo");
			JPanel datePanel = GUIGridPanelBuilder.init().newRow(10)
					.add(new JLabel(FeeCharacteristicsMainPanel.this.moAccess.getDescriptionHandler()
							.getName(FeeVersionType.FEE_DATE)))
					.add(this.dateCombo).newRow().add(FeeCharacteristicsMainPanel.EMPTY_JLABEL).getFilledPanel();
			datePanel.setBorder(
					BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
							ATRResource.getString("fees.version.new.date")));

			this.getMainContainer()
					.add(GUIGridPanelBuilder.init().add(datePanel, new Insets(10, 10, 10, 10)).getFilledPanel());

			JComponentUtils.resizeComponent(this, new Dimension(200, 140));

			this.pack();
			this.setResizable(false);
			this.setLocationRelativeTo(this);
		}

		public boolean isCancelled() {
			return true;
		}

		/**
		 * Without a date, the dialog is shown again and false is returned without calling the
		 * functor; otherwise the functor runs with the date before true is returned.
		 */
		protected boolean accept() {
			boolean isOk = this.checkFeeProperties();
			if (!isOk) {
				this.setVisible(true);
				return false;
			} else {
				Date dateSelected = this.dateCombo.getDate();
				this.actionFunctor.process(dateSelected);
				return true;
			}
		}

		private boolean checkFeeProperties() {
			return this.dateCombo.getDate() != null;
		}
	}

	// Re-dates the selected version. If another version of the same fee already has that date, the
	// user is asked whether that other version should be replaced.
	private class EditionFeeVersionDialogFunctor implements FeeVersionDialogFunctor {
		public void process(Date dateSelected) {
			ManagedObject feeVersionMo = FeeCharacteristicsMainPanel.this.selectionHandler
					.getLastSelectedMo(FeeVersionType.INSTANCE);
			// Looks for another version of the same fee that already uses the chosen date.
			ManagedObject sameFeeVersionMo = this.findVersionWithSameDate(dateSelected, feeVersionMo);

			if (this.noVersionWithSameDate(sameFeeVersionMo)) {
				FeeCharacteristicsMainPanel.this.moSet.update(feeVersionMo.getKey(), FeeVersionType.FEE_DATE, dateSelected);
			} else {
				// The message names the version to be replaced first and the edited version
				// second, each shown as its name followed by its date.
				String message = ATRResource.getMessage("fees.version.replace.message",
						new Object[] { this.stringifyVersion(sameFeeVersionMo), this.stringifyVersion(feeVersionMo) });
				int ret = JOptionPane.showConfirmDialog(FeeCharacteristicsMainPanel.this, message,
						ATRResource.getString("Dialog.deletion"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (ret == JOptionPane.YES_OPTION) {
					// The replaced version is deleted together with its scales and descriptions.
					FeeCharacteristicsMainPanel.this.deleteFeeVersion(sameFeeVersionMo);
					FeeCharacteristicsMainPanel.this.moSet.update(feeVersionMo.getKey(), FeeVersionType.FEE_DATE,
							dateSelected);
				}
			}

			// Refreshed in every case, including when the user declines the replacement.
			FeeCharacteristicsMainPanel.this.versionsTable.refresh();
		}

		private String stringifyVersion(ManagedObject feeVersionMo) {
			return feeVersionMo.get(FeeVersionType.NAME) + " ("
					+ DateUtils.format(feeVersionMo.get(FeeVersionType.FEE_DATE)) + ")";
		}

		private boolean noVersionWithSameDate(ManagedObject sameFeeVersionMo) {
			return sameFeeVersionMo == null;
		}

		/**
		 * Returns another version of the edited version's fee with exactly the chosen date, taking
		 * the first match, or null when there is none.
		 */
		private ManagedObject findVersionWithSameDate(Date dateSelected, ManagedObject feeVersionMo) {
			List<ManagedObject> feeVersionMos = FeeCharacteristicsMainPanel.this.moSet
					.getAll(FeeVersionType.INSTANCE,
							new AndFilter(new MoFieldFilter(FeeVersionType.FEE_DATE, dateSelected),
									new MoFieldFilter(FeeVersionType.FEE_ID, feeVersionMo.get(FeeVersionType.FEE_ID)),
									new NotFilter(new MoFieldFilter(FeeVersionType.ID,
											feeVersionMo.get(FeeVersionType.ID)))));
			if (feeVersionMos.isEmpty()) {
				return null;
			} else {
				return feeVersionMos.get(0);
			}
		}
	}

	// For scale-type fees only, reports an error on the fee record when its currency is not set;
	// other fee types pass unchecked.
	private static class FeeCheck implements MoCheck {
		private FeeCheck() {
		}

		public ObjectType getTargetType() {
			return FeeType.INSTANCE;
		}

		public ObjectType[] getOtherExpectedTypes() {
			return new ObjectType[0];
		}

		public void process(ManagedObject feeMo, Date bd, Date ed, ReadOnlyMoSet moSet, QueryBuilderFactory qbf,
							MoReport report) {
			if (!TFeeTypeType.isFeeScale(feeMo)) {
				return;
			}

			Integer currencyId = feeMo.get(FeeType.CURRENCY_ID);

			if (currencyId == null) {
				report.addMessage(feeMo.getKey(), FeeType.CURRENCY_ID,
						com.brabetor.core.message.Message.error("msg.fee.scale.currency.is.mandatory"));
			}
		}

		public void reset() {
		}
	}

	// Checks the bands of scale-type fees. A missing lower bound is an error, and so is an upper
	// bound that is set and not greater than the lower bound. Example: bounds 500 and 100 are
	// flagged, and so are 100 and 100, while a null upper bound is accepted.
	private static class FeeScaleCheck implements MoCheck {
		private final Set<Integer> versionIdsInError = new HashSet<>();

		private FeeScaleCheck() {
		}

		public ObjectType getTargetType() {
			return FeeScaleType.INSTANCE;
		}

		public ObjectType[] getOtherExpectedTypes() {
			return new ObjectType[0];
		}

		public void process(ManagedObject feeScaleMo, Date bd, Date ed, ReadOnlyMoSet moSet, QueryBuilderFactory qbf,
							MoReport report) {
			ManagedObject feeMo = FeeCharacteristicsMainPanel.getFeeMo(feeScaleMo.get(FeeScaleType.FEE_ID), moSet);

			if (!TFeeTypeType.isFeeScale(feeMo)) {
				return;
			}

			Integer versionId = feeScaleMo.get(FeeScaleType.FEE_VERSION_ID);

			// versionIdsInError is shared by both tests, so each version gets at most one scale
			// message per run, from whichever test fails first; reset clears it for the next run.
			if (feeScaleMo.get(FeeScaleType.BAND_MIN) == null && !this.versionIdsInError.contains(versionId)) {
				report.addMessage(feeScaleMo.getKey(), FeeScaleType.BAND_MIN,
						com.brabetor.core.message.Message.error("msg.fee.scale.bandMin.must.be.set").set("VERSION", versionId));
				this.versionIdsInError.add(versionId);
			}
			if (feeScaleMo.get(FeeScaleType.BAND_MAX) != null && DoubleUtils
					.isLesserOrEqualsThan(feeScaleMo.get(FeeScaleType.BAND_MAX), feeScaleMo.get(FeeScaleType.BAND_MIN))
					&& !this.versionIdsInError.contains(versionId)) {
				report.addMessage(feeScaleMo.getKey(), FeeScaleType.BAND_MAX, com.brabetor.core.message.Message.error("msg.fee.scale.bandMax.mustBeGreater.bandMin"));
				this.versionIdsInError.add(versionId);
			}
		}

		public void reset() {
			this.versionIdsInError.clear();
		}
	}

	// Reports versions whose fee date falls before the locking date of a portfolio linked to this
	// fee. It is an inner class because reset reads the panel's MoSet and MoAccess.
	private class FeeVersionCheck extends AbstractChangeMoCheck {
		Set<Integer> shareIds;
		private MoList lockedPortfolioMos;

		public ObjectType getTargetType() {
			return FeeVersionType.INSTANCE;
		}

		public ObjectType[] getOtherExpectedTypes() {
			return new ObjectType[0];
		}

		/**
		 * The pair's first value is a count that chooses the plural or the singular message, and
		 * its second value is the stringified portfolio list placed into that message.
		 */
		public void processChangedMo(ManagedObject feeVersionMo, ReadOnlyMoSet moSet, MoReport report) {
			Date feeDate = feeVersionMo.get(FeeVersionType.FEE_DATE);

			com.brabetor.core.util.KeyPair<Integer, String> lockedPortfolios = PortfolioDataLockingManager
					.getLockedPortfoliosStringified(feeDate, this.lockedPortfolioMos, false);

			if (lockedPortfolios != null) {
				if (lockedPortfolios.getFirst() > 1) {
					report.addMessage(feeVersionMo.getKey(), FeeVersionType.FEE_DATE,
							com.brabetor.core.message.Message.error("fee.date.impacts.portfolios.before.locking.dates").set("FEE_DATE",
									DateUtils.format(feeDate)).set("PORTFOLIOS", lockedPortfolios.getSecond()));
				} else {
					report.addMessage(feeVersionMo.getKey(), FeeVersionType.FEE_DATE,
							com.brabetor.core.message.Message.error("fee.date.impacts.portfolio.before.locking.date").set("FEE_DATE",
									DateUtils.format(feeDate)).set("PORTFOLIO", lockedPortfolios.getSecond()));
				}
			}
		}

		/**
		 * Reloads the locked portfolios only when the set of share IDs differs from the cached
		 * one, and the two containsAll tests together amount to set equality. Example: cached
		 * shares {4, 9} and current shares {4, 9} skip the query, while {4} triggers it. The first
		 * run always queries, because shareIds starts as null.
		 */
		public void reset() {
			MoList assocMos = FeeCharacteristicsMainPanel.this.moSet.getAll(FeeAssocType.INSTANCE);
			Set<Integer> portfShareIds = assocMos.getUniqueValues(FeeAssocType.PORTF_SHARE_ID);
			if (this.shareIds == null || !portfShareIds.containsAll(this.shareIds)
					|| !this.shareIds.containsAll(portfShareIds)) {
				this.shareIds = new HashSet<>(portfShareIds);

				PortfolioDataLockingManager portfolioDataLockingManager = new PortfolioDataLockingManager(
						FeeCharacteristicsMainPanel.this.moAccess);
				this.lockedPortfolioMos = portfolioDataLockingManager.getLockedPortfoliosByShareIds(this.shareIds);
			}

		}
	}

	// For scale-type fees, requires each band of a version to start where the previous band ended.
	// Example: bands 0–100, 100–500 and 600–open flag the third band, because 600 differs from
	// 500; the message is attached to that band's upper bound.
	private static class FeeScaleContinuityCheck implements MoCheck {

		public ObjectType getTargetType() {
			return FeeVersionType.INSTANCE;
		}

		public ObjectType[] getOtherExpectedTypes() {
			return new ObjectType[0];
		}

		public void process(ManagedObject feeVersionMo, Date bd, Date ed, ReadOnlyMoSet moSet, QueryBuilderFactory qbf,
							MoReport report) {
			ManagedObject feeMo = FeeCharacteristicsMainPanel
					.getFeeMo(feeVersionMo.get(FeeVersionType.FEE_ID), moSet);

			if (!TFeeTypeType.isFeeScale(feeMo)) {
				return;
			}

			List<ManagedObject> feeScaleMos = moSet.getAll(FeeScaleType.INSTANCE,
					new MoFieldFilter(FeeScaleType.FEE_VERSION_ID, feeVersionMo.get(FeeVersionType.ID)));
			// Sorting by lower bound makes each band's predecessor the band just below it.
			feeScaleMos.sort(new MoFieldComparator(FeeScaleType.BAND_MIN));

			Double previousBandMax = null;

			for (ManagedObject feeScaleMo : feeScaleMos) {
				Double currentBandMin = feeScaleMo.get(FeeScaleType.BAND_MIN);

				// A null or NaN previous upper bound, as before the first band or after an
				// open-ended band, skips the comparison.
				if (!DoubleUtils.isNaNOrNull(previousBandMax) && !DoubleUtils.equals(currentBandMin, previousBandMax)) {

					report.addMessage(feeScaleMo.getKey(), FeeScaleType.BAND_MAX, com.brabetor.core.message.Message.error("msg.fee.scales.bands.not.contiguous"));
				}

				previousBandMax = feeScaleMo.get(FeeScaleType.BAND_MAX);
			}
		}

		public void reset() {
		}
	}
}
