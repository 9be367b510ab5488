/*
 * Provides the form panel for adding GIPS cross holdings: the user picks a portfolio, a firm or
 * composite entity, a begin and end month and a value or amount. Edits go into a private draft
 * cross holding held in a local MoSet built from all portfolios and composites plus the firms
 * allowed for the criteria. The portfolio and entity combos filter each other through the last
 * selections in a shared MoSelectionHandler, and listeners copy each selection into the draft.
 * createCrossHoldingInMoSet validates the draft, checks data locking, replaces overlapping
 * existing rows after confirmation and writes one row per month into the shared MoSet.
 */
package com.brabetor.client.composites.gips.crossHoldings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.JMoMonthComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsCrossHoldingType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class AddPanel extends JPanel {

	/**
	 * Positions of the two entries in the type combo; checkMissingValues and EntityNameComboFilter
	 * compare the combo's selected index against these.
	 */
	public static final int TYPE_FIRM_INDEX = 0;
	public static final int TYPE_COMPOSITE_INDEX = 1;

	/**
	 * Optional preset criteria; null means not preset, and a non-null one narrows the combos and
	 * disables or preselects entries.
	 */
	private final ManagedObject criteriaFirmMo;
	private final ManagedObject criteriaCompositeMo;
	private final ManagedObject criteriaPortfolioMo;

	/**
	 * Shared set that receives the final cross holding rows and is searched for existing ones,
	 * compositions and parent firms.
	 */
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final DataLockingManager firmDataLockingManager;

	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	/**
	 * Plain month combo not bound to any field, so its date is read directly during validation and
	 * creation.
	 */
	private final GUIMonthComboBox endDateCombo;
	/**
	 * Shows validation errors and the locking warning under the form; it is cleared on success.
	 */
	private final AlertLabel lockingDateLabel = new AlertLabel();

	/**
	 * Working set for the form: the editors and the draft row live here, so nothing reaches moSet
	 * until creation succeeds.
	 */
	private final MoSet localMoSet;

	private JMoMonthComboBox beginDateCombo;
	private ManagedObject newGipsCrossHoldingMo;
	private JMoFilterableCombo portfolioFilteredCombo;
	private JComboBox<String> crossHoldingTypeCombo;
	private JMoComboBox entityNameCombo;

	/**
	 * Order matters: getFirmMos reads the criteria fields, the draft needs localMoSet, listeners
	 * need the combos from createLayout, and the preset selections come after registration so the
	 * listeners fill the draft. The firm or composite is selected after setting the type index so
	 * the entity filter uses the matching type.
	 */
	AddPanel(ManagedObject criteriaFirmMo, ManagedObject criteriaCompositeMo, ManagedObject criteriaPortfolioMo, MoSet moSet,
			MoAccess moAccess, DataLockingManager firmDataLockingManager) {
		this.criteriaFirmMo = criteriaFirmMo;
		this.criteriaCompositeMo = criteriaCompositeMo;
		this.criteriaPortfolioMo = criteriaPortfolioMo;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.firmDataLockingManager = firmDataLockingManager;
		descriptionHandler = moAccess.getDescriptionHandler();
		selectionHandler = new MoSelectionHandler();
		endDateCombo = new GUIMonthComboBox(moSet.getCurrentLocale());

		localMoSet = createLocalMoSet(moSet, getFirmMos());
		createNewGipsCrossHoldingMo(moAccess);
		createLayout();
		registerListener();

		if (criteriaPortfolioMo != null) {
			portfolioFilteredCombo.setEnabled(false);
			selectionHandler.select(criteriaPortfolioMo);
		}
		if (criteriaFirmMo != null) {
			crossHoldingTypeCombo.setSelectedIndex(TYPE_FIRM_INDEX);
			selectionHandler.select(criteriaFirmMo);
		}
		if (criteriaCompositeMo != null) {
			crossHoldingTypeCombo.setSelectedIndex(TYPE_COMPOSITE_INDEX);
			selectionHandler.select(criteriaCompositeMo);
		}
		// Selects the draft cross holding in the shared handler, after the portfolio and entity
		// selections.
		selectionHandler.select(newGipsCrossHoldingMo);
	}

	private void createLayout() {
		setLayout(new BorderLayout());
		endDateCombo.setName("endDate");
		// The end month defaults to the current date, as does the draft's begin date.
		endDateCombo.setDate(new Date());
		// Editors from this factory work on localMoSet and share selectionHandler, so their edits
		// change the draft row.
		JMoEditorFactory factory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false);
		beginDateCombo = (JMoMonthComboBox) factory.getEditor(GipsCrossHoldingType.DATE);
		beginDateCombo.setName("beginDate");
		portfolioFilteredCombo = PortfolioComboBoxBuilder.init(factory).withMoFilter(new PortfolioComboFilter()).get();
		createCrossHoldingTypeCombo(factory);
		createEntityNameCombo(factory);

		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init(2, true);
		builder.add(descriptionHandler.getName(GipsCrossHoldingType.PORTFOLIO_ID), portfolioFilteredCombo, 2).newRow()
				.add(ATRResource.getString("gips.crossHoldings.add.type"), crossHoldingTypeCombo, 2).newRow()
				.add(ATRResource.getString("entityName"), entityNameCombo, 2).newRow()
				.add(ATRResource.getString("begin_date"), beginDateCombo).insertBlank().newRow()
				.add(ATRResource.getString("endDate"), endDateCombo).insertBlank().newRow()
				.add(descriptionHandler.getName(GipsCrossHoldingType.CROSS_HOLDING),
						editor(GipsCrossHoldingType.CROSS_HOLDING, factory)).insertBlank()
				.newRow()
				.add(descriptionHandler.getName(GipsCrossHoldingType.CROSS_HOLDING_AMOUNT),
						editor(GipsCrossHoldingType.CROSS_HOLDING_AMOUNT, factory)).insertBlank();
		add(builder.getFilledPanel(), BorderLayout.CENTER);
		add(lockingDateLabel, BorderLayout.SOUTH);
	}

	/**
	 * Wires the combos together: type changes and portfolio selections refilter the entity combo,
	 * and any firm or composite selection is copied into the draft.
	 */
	private void registerListener() {
		crossHoldingTypeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshEntityNameConbo();
			}
		});
		selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject portfolioMo) {
				// A null portfolio leaves the draft's portfolio id unchanged but still refreshes
				// the entity list.
				if (portfolioMo != null) {
					localMoSet.update(newGipsCrossHoldingMo.getKey(), GipsCrossHoldingType.PORTFOLIO_ID,
							portfolioMo.get(PortfolioType.ID));
				}
				// The composite branch of EntityNameComboFilter depends on the last selected
				// portfolio, so the list must be rebuilt.
				refreshEntityNameConbo();
			}
		});
		MoSingleSelectionListener entityNameChangeListener = new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject entityMo) {
				updateCrossHoldingMo(entityMo);
			}
		};
		selectionHandler.addListener(GipsFirmType.INSTANCE, entityNameChangeListener);
		selectionHandler.addListener(GipsCompositeType.INSTANCE, entityNameChangeListener);
	}

	/**
	 * Called from both the selection listener and the entity combo callback; it refreshes the
	 * portfolio combo first because PortfolioComboFilter depends on the last selected firm or
	 * composite, even when entityMo is null.
	 */
	private void updateCrossHoldingMo(ManagedObject entityMo) {
		portfolioFilteredCombo.refresh();
		if (entityMo == null) {
			return;
		}
		// A cross holding belongs either to a firm or to a composite, never both
		if (entityMo.getObjectType().equals(GipsFirmType.INSTANCE)) {
			localMoSet.update(newGipsCrossHoldingMo.getKey(), GipsCrossHoldingType.FIRM_ID, entityMo.get(GipsFirmType.ID));
			localMoSet.update(newGipsCrossHoldingMo.getKey(), GipsCrossHoldingType.COMPOSITE_ID, null);
			// Clearing the other type's selection keeps PortfolioComboFilter from filtering by a
			// stale composite after a firm is picked.
			selectionHandler.clearSelection(GipsCompositeType.INSTANCE);
		}
		if (entityMo.getObjectType().equals(GipsCompositeType.INSTANCE)) {
			localMoSet.update(newGipsCrossHoldingMo.getKey(), GipsCrossHoldingType.FIRM_ID, null);
			localMoSet.update(newGipsCrossHoldingMo.getKey(), GipsCrossHoldingType.COMPOSITE_ID,
					entityMo.get(GipsCompositeType.ID));
			selectionHandler.clearSelection(GipsFirmType.INSTANCE);
		}
	}

	/**
	 * Rebuilds the entity list and, with exactly one candidate, selects it and locks the combo;
	 * for example a composite criteria leaves one composite, which is then fixed.
	 */
	private void refreshEntityNameConbo() {
		entityNameCombo.refresh();
		if (entityNameCombo.getItemCount() == 0) {
			entityNameCombo.setSelectedIndex(-1);
		}
		else if (entityNameCombo.getItemCount() == 1) {
			entityNameCombo.setSelectedIndex(0);
			entityNameCombo.setEnabled(false);
		}
		else {
			entityNameCombo.setEnabled(true);
		}
	}

	/**
	 * Returns the begin date once rows are written, or null if a value is missing, the begin month
	 * is locked or the user declines replacing existing rows.
	 */
	public Date createCrossHoldingInMoSet() {
		if (checkMissingValues(newGipsCrossHoldingMo)) {
			return null;
		}
		Date beginDate = newGipsCrossHoldingMo.get(GipsCrossHoldingType.DATE);
		Integer selectedPortfolioId = newGipsCrossHoldingMo.get(GipsCrossHoldingType.PORTFOLIO_ID);
		Integer selectedFirmId = newGipsCrossHoldingMo.get(GipsCrossHoldingType.FIRM_ID);
		Integer selectedCompositeId = newGipsCrossHoldingMo.get(GipsCrossHoldingType.COMPOSITE_ID);

		Date lockingDate = null;
		// Each entity's locking date comes from the manager; when both ids are set, a locked
		// composite date overrides the firm one.
		if (selectedFirmId != null) {
			EntityLockingDate firmEntityLockingDate = firmDataLockingManager.getFirmEntityLockingDate(selectedFirmId);
			if (firmEntityLockingDate.isLocked(beginDate)) {
				lockingDate = firmEntityLockingDate.getDate();
			}
		}
		if (selectedCompositeId != null) {
			EntityLockingDate compositeEntityLockingDate = firmDataLockingManager.getCompositeEntityLockingDate(selectedCompositeId);
			if (compositeEntityLockingDate.isLocked(beginDate)) {
				lockingDate = compositeEntityLockingDate.getDate();
			}
		}
		if (lockingDate != null) {
			lockingDateLabel.warning(ATRResource.getMessage("cross.holding.before.firm.locking.date", DateUtils.formatLocalised(lockingDate)),
					IconsResource.getImageIcon("closed"));
			// Focuses and selects the begin date text so the user can correct the locked month
			// right away.
			beginDateCombo.getDateText().requestFocus();
			beginDateCombo.getDateText().selectAll();
			return null;
		}
		lockingDateLabel.clear();
		// Existing rows for the same portfolio and firm with dates between the begin and end
		// months, as the two date filters define them, are the ones that would be replaced.
		List<ManagedObject> gipsCrossHoldingMos = moSet.getAll(GipsCrossHoldingType.INSTANCE, new AndFilter(new MoFilter[] {
				new GreaterThanFilter(GipsCrossHoldingType.DATE, beginDateCombo.getDate()),
				new LesserThanFilter(GipsCrossHoldingType.DATE, endDateCombo.getDate()),
				new MoFieldFilter(GipsCrossHoldingType.PORTFOLIO_ID, selectedPortfolioId),
				new MoFieldFilter(GipsCrossHoldingType.FIRM_ID, selectedFirmId) }));
		// The helper returns true when there are no such rows or the user answers Yes; any other
		// answer aborts without changes.
		if (!userHasCanceledUpdate(gipsCrossHoldingMos)) {
			return null;
		}
		removeDuplicates(gipsCrossHoldingMos);

		// One cross holding is created per month between the begin and end dates
		Date computedBeginDate = beginDateCombo.getDate();
		// The first row reuses the draft's key; each later row gets a fresh id from moAccess.
		Key key = newGipsCrossHoldingMo.getKey();
		while (DateUtils.isBeforeOrEquals(computedBeginDate, endDateCombo.getDate())) {
			moSet.create(key);
			moSet.update(key, GipsCrossHoldingType.DATE, computedBeginDate);
			moSet.update(key, GipsCrossHoldingType.PORTFOLIO_ID, selectedPortfolioId);
			moSet.update(key, GipsCrossHoldingType.FIRM_ID, selectedFirmId);
			moSet.update(key, GipsCrossHoldingType.COMPOSITE_ID, selectedCompositeId);
			moSet.update(key, GipsCrossHoldingType.CROSS_HOLDING,
					newGipsCrossHoldingMo.get(GipsCrossHoldingType.CROSS_HOLDING));
			moSet.update(key, GipsCrossHoldingType.CROSS_HOLDING_AMOUNT,
					newGipsCrossHoldingMo.get(GipsCrossHoldingType.CROSS_HOLDING_AMOUNT));
			moSet.update(key, GipsCrossHoldingType.IS_LOADED, true);
			// Each pass moves the date forward using DateUtils; if each step lands one month
			// later, a January to March range gives three rows.
			computedBeginDate = DateUtils.getNextEndMonth(computedBeginDate);
			key = KeyBuilder.createSingle(GipsCrossHoldingType.INSTANCE, moAccess.getNextId(GipsCrossHoldingType.INSTANCE));
		}
		return beginDate;
	}

	/**
	 * Builds the editor for a numeric field and names it after the field, matching the fixed names
	 * given to the other inputs.
	 */
	private static JComponent editor(DoubleField field, JMoEditorFactory factory) {
		JComponent crossHoldingComponent = factory.getEditor(field);
		crossHoldingComponent.setName(field.getName());
		return crossHoldingComponent;
	}

	/**
	 * Scans every composition for a parent matching compositeId and a child matching portfolioId;
	 * compositeId must be non-null, since equals is called on it.
	 */
	private boolean isPortfolioInComposite(Integer portfolioId, Object compositeId) {
		MoList compositions = moSet.getAll(PortfolioCompositionType.INSTANCE);
		for (ManagedObject composition : compositions) {
			if (compositeId.equals(composition.get(PortfolioCompositionType.PARENT_PTF_ID))) {
				if (portfolioId.equals(composition.get(PortfolioCompositionType.CHILD_PTF_ID))) {
					return true;
				}
			}
		}
		return false;
	}

	private void createCrossHoldingTypeCombo(JMoEditorFactory factory) {
		DefaultComboBoxModel<String> crossHoldingTypeComboModel = new DefaultComboBoxModel<>();
		crossHoldingTypeComboModel.insertElementAt(ATRResource.getString("gips.crossHoldings.add.firm"), TYPE_FIRM_INDEX);
		crossHoldingTypeComboModel.insertElementAt(ATRResource.getString("gips.crossHoldings.add.composite"), TYPE_COMPOSITE_INDEX);
		// The model is filled before the factory builds the combo so the entries sit at
		// TYPE_FIRM_INDEX and TYPE_COMPOSITE_INDEX.
		crossHoldingTypeCombo = factory.getJComboBox(crossHoldingTypeComboModel);
		crossHoldingTypeCombo.setName("crossHoldingTypeCombo");
	}

	private void createEntityNameCombo(JMoEditorFactory factory) {
		// Called when the combo picks an entity: pushes it into the shared handler so listeners
		// and filters see it, then updates the draft; null picks are ignored.
		SelectionChange propagateSelectionChange = new SelectionChange() {
			@Override
			public void selected(ManagedObject mo) {
				if (mo == null) {
					return;
				}
				selectionHandler.select(mo);
				updateCrossHoldingMo(mo);
			}
		};
		// One model lists both firms and composites; EntityNameComboFilter keeps only the type
		// chosen in the type combo.
		AbstractMoComboModel comboModel = new MoSelectionComboModel(new ObjectType[] { GipsFirmType.INSTANCE, GipsCompositeType.INSTANCE },
				moSet, new EntityNameComboFilter(), descriptionHandler, propagateSelectionChange, false);
		entityNameCombo = factory.getJMoComboBox(GipsCrossHoldingType.FIRM_ID, comboModel, moSet, selectionHandler);
		entityNameCombo.setName("entityNameCombo");
	}

	/**
	 * Deletes each given row from moSet, so new monthly rows take their place.
	 */
	private void removeDuplicates(List<ManagedObject> gipsCrossHoldingMos) {
		for (ManagedObject gipsCrossHoldingMo : gipsCrossHoldingMos) {
			moSet.delete(gipsCrossHoldingMo.getKey());
		}
	}

	/**
	 * Asks only when existing rows overlap the range; true means proceed.
	 */
	private boolean userHasCanceledUpdate(List<ManagedObject> gipsCrossHoldingMos) {
		if (!gipsCrossHoldingMos.isEmpty()) {
			int choice = JOptionPane.showConfirmDialog(this,
					ATRResource.getString("answer.message.doYouWantToUpdateExistingRowModif"),
					ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			return choice == JOptionPane.YES_OPTION;
		}
		return true;
	}

	/**
	 * Checks in a fixed order and stops at the first problem, showing its message and returning
	 * true. The ALL sentinel ids count as missing, and the portfolio check is skipped when a
	 * portfolio criteria is set.
	 */
	private boolean checkMissingValues(ManagedObject newGipsCrossHoldingMo) {
		Integer portfolioId = newGipsCrossHoldingMo.get(GipsCrossHoldingType.PORTFOLIO_ID);
		if ((criteriaPortfolioMo == null) && ((portfolioId == null) || (PortfolioType.ALL_PORTFOLIOS_ID.equals(portfolioId)))) {
			lockingDateLabel.error(ATRResource.getString("Message.UnselectedPtf"));
			return true;
		}
		if ((crossHoldingTypeCombo.getSelectedIndex() != TYPE_FIRM_INDEX) && (crossHoldingTypeCombo.getSelectedIndex() != TYPE_COMPOSITE_INDEX)) {
			lockingDateLabel.error(ATRResource.getString("gips.crossHoldings.add.missing.type"));
			return true;
		}
		Integer firmId = newGipsCrossHoldingMo.get(GipsCrossHoldingType.FIRM_ID);
		if ((crossHoldingTypeCombo.getSelectedIndex() == TYPE_FIRM_INDEX)
				&& ((firmId == null) || (GipsFirmType.ALL_FIRMS.equals(firmId)))) {
			lockingDateLabel.error(ATRResource.getString("msg.firm.empty"));
			return true;
		}
		Integer compositeId = newGipsCrossHoldingMo.get(GipsCrossHoldingType.COMPOSITE_ID);
		if ((crossHoldingTypeCombo.getSelectedIndex() == TYPE_COMPOSITE_INDEX)
				&& ((compositeId == null) || (GipsCompositeType.ALL_COMPOSITES.equals(compositeId)))) {
			lockingDateLabel.error(ATRResource.getString("msg.gips.composite.empty"));
			return true;
		}
		if (newGipsCrossHoldingMo.get(GipsCrossHoldingType.DATE) == null) {
			lockingDateLabel.error(ATRResource.getString("gips.crossHoldings.add.missing.beginDate"));
			return true;
		}
		if (endDateCombo.getDate() == null) {
			lockingDateLabel.error(ATRResource.getString("gips.crossHoldings.add.missing.endDate"));
			return true;
		}
		// The begin month may equal the end month, which yields a single row.
		if (DateUtils.isAfter(beginDateCombo.getDate(), endDateCombo.getDate())) {
			lockingDateLabel.error(ATRResource.getString("begin.date.after.end.date"));
			return true;
		}
		// Either a value or an amount is enough; both may be set.
		if ((newGipsCrossHoldingMo.get(GipsCrossHoldingType.CROSS_HOLDING) == null)
				&& (newGipsCrossHoldingMo.get(GipsCrossHoldingType.CROSS_HOLDING_AMOUNT) == null)) {
			lockingDateLabel.error(ATRResource.getString("gips.crossHoldings.add.missing.valueOrAmount"));
			return true;
		}
		lockingDateLabel.clear();
		return false;
	}

	/**
	 * Firms are limited only for a portfolio criteria: a firm or composite criteria returns an
	 * empty list, and the entity filter then uses the criteria directly.
	 */
	private List<ManagedObject> getFirmMos() {
		if (criteriaFirmMo != null) {
			return Collections.emptyList();
		}
		if (criteriaCompositeMo != null) {
			return Collections.emptyList();
		}
		// Keeps the firms that are parents of the criteria portfolio, as GipsUtils resolves them
		// from moSet.
		Set<Integer> firmIds = GipsUtils.getParentFirmIds(criteriaPortfolioMo.get(PortfolioType.ID), moSet);
		return moSet.getAll(GipsFirmType.INSTANCE, new InMoFilter(GipsFirmType.ID, firmIds));
	}

	/**
	 * Copies all portfolios and composites and the given firms into a new set with the shared
	 * set's locale.
	 */
	private static MoSet createLocalMoSet(MoSet moSet, Collection<? extends ManagedObject> firmMos) {
		return MoSetBuilder.init(moSet.getCurrentLocale()).addAll(moSet.getAll(PortfolioType.INSTANCE))
				.addAll(moSet.getAll(GipsCompositeType.INSTANCE)).addAll(firmMos).getMoSet();
	}

	/**
	 * The draft is created in localMoSet with an id reserved through moAccess, its date defaults
	 * to today and, if preset, it carries the criteria portfolio.
	 */
	private void createNewGipsCrossHoldingMo(MoAccess moAccess) {
		Key key = KeyBuilder.createSingle(GipsCrossHoldingType.INSTANCE, moAccess.getNextId(GipsCrossHoldingType.INSTANCE));
		newGipsCrossHoldingMo = localMoSet.create(key);
		localMoSet.update(key, GipsCrossHoldingType.DATE, new Date());
		if (criteriaPortfolioMo != null) {
			localMoSet.update(key, GipsCrossHoldingType.PORTFOLIO_ID, criteriaPortfolioMo.get(PortfolioType.ID));
		}
	}

	/**
	 * Portfolio combo filter: GIPS composite portfolios are never shown; a criteria portfolio
	 * limits the list to itself.
	 */
	private class PortfolioComboFilter implements MoFilter {
		@Override
		public boolean accept(ManagedObject portfolioMo) {
			if (TPortfolioTypeType.isGipsComposite(portfolioMo)) {
				return false;
			}

			if (criteriaPortfolioMo != null) {
				return portfolioMo.get(PortfolioType.ID).equals(criteriaPortfolioMo.get(PortfolioType.ID));
			}

			// Standard and aggregated portfolios are narrowed by the last selected composite
			// first, then by the last selected firm, and shown freely when neither is selected;
			// other portfolio types are rejected.
			if ((TPortfolioTypeType.isStandard(portfolioMo)) || (TPortfolioTypeType.isAggregated(portfolioMo))) {
				ManagedObject selectedCompositeMo = selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);
				if (selectedCompositeMo != null) {
					return isPortfolioInComposite(portfolioMo.get(PortfolioType.ID),
							selectedCompositeMo.get(GipsCompositeType.ID));
				}
				ManagedObject selectedFirmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
				if (selectedFirmMo != null) {
					Set<Integer> parentFirmIds = GipsUtils.getParentFirmIds(portfolioMo.get(PortfolioType.ID), moSet);
					return parentFirmIds.contains(selectedFirmMo.get(GipsFirmType.ID));
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Entity combo filter driven by the type combo's index: only firms or only composites pass,
	 * narrowed by the criteria and, for composites, by the last selected portfolio.
	 */
	private class EntityNameComboFilter implements MoFilter {

		@Override
		public boolean accept(ManagedObject mo) {
			if (mo == null) {
				return false;
			}
			switch (crossHoldingTypeCombo.getSelectedIndex()) {
				case TYPE_FIRM_INDEX:
					if (!mo.getObjectType().equals(GipsFirmType.INSTANCE)) {
						return false;
					}
					// A firm criteria accepts only that firm; a composite criteria accepts only
					// the firm that owns it.
					if (criteriaFirmMo != null) {
						return mo.get(GipsFirmType.ID).equals(criteriaFirmMo.get(GipsFirmType.ID));
					}
					if (criteriaCompositeMo != null) {
						return mo.get(GipsFirmType.ID).equals(criteriaCompositeMo.get(GipsCompositeType.FIRM_ID));
					}
					if (criteriaPortfolioMo != null) {
						return getFirmMos().contains(mo);
					}
					break;
				case TYPE_COMPOSITE_INDEX:
					if (!mo.getObjectType().equals(GipsCompositeType.INSTANCE)) {
						return false;
					}
					if (criteriaCompositeMo != null) {
						return mo.get(GipsCompositeType.ID).equals(criteriaCompositeMo.get(GipsCompositeType.ID));
					}
					// With a firm criteria, only composites that GipsUtils lists for that firm can
					// pass the portfolio check below.
					if (criteriaFirmMo != null) {
						Set<Integer> compositeIdsFromFirm = GipsUtils.getCompositeIdsFromFirm(criteriaFirmMo.get(GipsFirmType.ID),
								moSet);
						if (!compositeIdsFromFirm.contains(mo.get(GipsCompositeType.ID))) {
							return false;
						}
					}
					ManagedObject selectedPortfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
					if (selectedPortfolioMo != null) {
						return isPortfolioInComposite(selectedPortfolioMo.get(PortfolioType.ID), mo.get(GipsCompositeType.ID));
					}
					return true;

				default:
					break;
			}
			// Reached when no branch returned: no type selected, or the firm branch with none of
			// the criteria set.
			return false;
		}
	}
}
