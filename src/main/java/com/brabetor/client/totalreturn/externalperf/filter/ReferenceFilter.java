/*
 * Filters total-return setting objects by reference entity in two steps: an entity-type combo,
 * then a combo of entities of the chosen kind. Selecting an entity type calls showEntityPanel,
 * which updates selectedReference, flips a CardLayout to that type's EntityFilter combo and sets
 * the label above it. acceptSettingMo first applies the entity-type filter and then only the
 * EntityFilter keyed by selectedReference, so combos on hidden cards are ignored. Every entity
 * filter and card is built in the constructor, and the entity-type choice switches between them
 * afterwards.
 */
package com.brabetor.client.totalreturn.externalperf.filter;

import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingTypeUtils;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.awt.CardLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ReferenceFilter implements ComponentFilter<JPanel> {

	/**
	 * Allowed entity types when the settings type is SHARES; chosen in the constructor's switch.
	 */
	private static final MoFilter REFERENCE_SHARES_FILTER =
			TotalReturnSettingTypeUtils.onlyAllowedReferenceTypeFilter();
	/**
	 * Allowed entity types when the settings type is not SHARES; BENCHMARK and INDEX are the ones
	 * mapped to a card in showEntityPanel, while UNDEFINED has no card and leaves the panel empty.
	 */
	public static final MoFilter REFERENCE_BENCHMARK_INDEX_FILTER = new OrFilter(
			new MoFieldFilter(TEntityTypeType.ID, TEntityTypeType.UNDEFINED),
			new MoFieldFilter(TEntityTypeType.ID, TEntityTypeType.BENCHMARK),
			new MoFieldFilter(TEntityTypeType.ID, TEntityTypeType.INDEX)
	);

	/**
	 * Card key of the blank panel, shown at startup and whenever clearEntityPanel runs.
	 */
	private static final String EMPTY = "EMPTY";

	private final JPanel mainPanel;
	private final JPanel entityPanel;
	private final SettingCharacFilter entityTypeFilter;
	private final CardLayout cardLayout;
	/**
	 * Keyed by the same ObjectType instances whose getName() serves as the card key. That keeps
	 * the visible card and the filter looked up in acceptSettingMo in step.
	 */
	private final Map<ObjectType, EntityFilter> filters = new HashMap<>();
	/**
	 * Null while the blank card is shown. filters.get(null) then finds no entry, so
	 * acceptSettingMo applies only the entity-type filter.
	 */
	private ObjectType selectedReference;
	private final JLabel entityLabel;
	private final MoDescriptionHandler descriptionHandler;
	private final FilteredObjectType filteredObjectType;

	ReferenceFilter(
			final MoSet moSet,
			final MoDescriptionHandler descriptionHandler,
			final RefreshFunctor refreshFunctor,
			final TotalReturnSettingFrameType.TotalReturnSettings settingsType,
			final FilteredObjectType filteredObjectType
	) {
		// descriptionHandler and filteredObjectType are assigned before addFilter runs, because
		// addFilter passes both into each new EntityFilter.
		this.descriptionHandler = descriptionHandler;
		this.filteredObjectType = filteredObjectType;
		this.cardLayout = new CardLayout();
		this.entityPanel = new JPanel(cardLayout);
		// Added before the entity cards, so CardLayout shows this blank card first until a type is
		// selected.
		this.entityPanel.add(EMPTY, new JPanel());
		this.addFilter(BenchmarkType.INSTANCE, moSet, refreshFunctor);
		this.addFilter(CompositeIndexType.INSTANCE, moSet, refreshFunctor);
		this.addFilter(TPortfConfigType.INSTANCE, moSet, refreshFunctor);
		MoFilter allowedEntityTypes;
		// SHARES uses the shares filter; every other settings type falls to default and gets the
		// BENCHMARK/INDEX/UNDEFINED filter.
		switch (settingsType) {
			case SHARES:
				allowedEntityTypes = REFERENCE_SHARES_FILTER;
				break;
			default:
				allowedEntityTypes = REFERENCE_BENCHMARK_INDEX_FILTER;
		}
		// The final false means isShareFilterOnly is off, so setEnabledForShareFilter never
		// disables this combo.
		this.entityTypeFilter = new SettingCharacFilter(
				filteredObjectType.getRefEntityTypeIdField(),
				moSet,
				descriptionHandler,
				refreshFunctor,
				allowedEntityTypes,
				false);
		// SettingCharacFilter calls its listeners before the refresh functor. selectedReference is
		// therefore already updated when the refreshed filtering calls acceptSettingMo.
		this.entityTypeFilter.addSelectionListener(this::showEntityPanel);
		this.entityLabel = new JLabel();
		this.mainPanel = GUIGridPanelBuilder.init()
				.add(this.entityTypeFilter.getComponent())
				.add(this.entityLabel)
				.add(this.entityPanel)
				.getFilledPanel();
	}

	/**
	 * Maps an entity-type id to the card to show: INDEX to composite index, BENCHMARK to benchmark,
	 * T_PORTF_CONFIG and BENCHMARK_CONFIG both to portfolio config; a null entity type, a null id
	 * or any other id resets to the empty card.
	 */
	private void showEntityPanel(final ManagedObject entityTypeMo) {
		if (entityTypeMo == null) {
			this.clearEntityPanel();
		} else {
			final Integer entityTypeId = entityTypeMo.get(TEntityTypeType.ID);
			if (entityTypeId == null) {
				this.clearEntityPanel();
			} else {
				switch (entityTypeId) {
					case TEntityTypeType.INDEX:
						this.selectedReference = CompositeIndexType.INSTANCE;
						// The card key is the type name registered in addFilter. For example, an
						// id of BENCHMARK sets BenchmarkType.INSTANCE and shows the card added
						// under BenchmarkType's name.
						this.cardLayout.show(this.entityPanel, this.selectedReference.getName());
						this.entityLabel.setText(this.descriptionHandler.getName(this.selectedReference));
						break;
					case TEntityTypeType.BENCHMARK:
						this.selectedReference = BenchmarkType.INSTANCE;
						this.cardLayout.show(this.entityPanel, this.selectedReference.getName());
						this.entityLabel.setText(this.descriptionHandler.getName(this.selectedReference));
						break;
					case TEntityTypeType.T_PORTF_CONFIG: // No break
					case TEntityTypeType.BENCHMARK_CONFIG:
						this.selectedReference = TPortfConfigType.INSTANCE;
						this.cardLayout.show(this.entityPanel, this.selectedReference.getName());
						this.entityLabel.setText(this.descriptionHandler.getName(this.selectedReference));
						break;
					default:
						this.clearEntityPanel();
				}
			}
		}
	}

	/**
	 * Resets all three pieces of state together so the visible card, the label and the filter used
	 * by acceptSettingMo agree.
	 */
	private void clearEntityPanel() {
		this.selectedReference = null;
		this.entityLabel.setText("");
		this.cardLayout.show(this.entityPanel, EMPTY);
	}

	/**
	 * Builds one EntityFilter for the type, stores it in filters and adds its combo as a card
	 * named after the type, wrapped with small insets.
	 */
	private void addFilter(
			final ObjectType objectType,
			final MoSet moSet,
			final RefreshFunctor refreshFunctor) {
		final ReferenceFilter.EntityFilter entityFilter = new EntityFilter(objectType, moSet, this.descriptionHandler,
				refreshFunctor, this.filteredObjectType);
		this.filters.put(objectType, entityFilter);
		this.entityPanel.add(
				objectType.getName(),
				GUIGridPanelBuilder.init().add(entityFilter.getComponent(), new Insets(2, 0, 2, 2)).getFilledPanel());
	}

	/**
	 * Clears the type combo and every entity combo, including those on hidden cards.
	 */
	@Override
	public void clear() {
		this.entityTypeFilter.clear();
		for (final ReferenceFilter.EntityFilter entityFilter : this.filters.values()) {
			entityFilter.clear();
		}
	}

	/**
	 * A setting must pass the entity-type filter and then, if a reference type is selected, that
	 * type's entity combo. For example, with BENCHMARK chosen and benchmark X selected, only
	 * settings whose ref entity id equals X's id pass.
	 */
	@Override
	public boolean acceptSettingMo(final ManagedObject settingMo) {
		if(!this.entityTypeFilter.acceptSettingMo(settingMo)) {
			return false;
		}
		final ReferenceFilter.EntityFilter entityFilter = this.filters.get(selectedReference);
		return entityFilter == null || entityFilter.acceptSettingMo(settingMo);
	}

	@Override
	public JPanel getComponent() {
		return mainPanel;
	}

	/**
	 * Only the entity combos are refreshed, and each EntityFilter.refresh also clears its
	 * selection. The entity-type combo is left untouched.
	 */
	@Override
	public void refresh() {
		for (final ReferenceFilter.EntityFilter entityFilter : this.filters.values()) {
			entityFilter.refresh();
		}
	}

	/**
	 * Reports only the entity-type combo, so an entity selection alone does not count as enabled.
	 */
	@Override
	public boolean isFilterEnabled() {
		return entityTypeFilter.isFilterEnabled();
	}

	@Override
	public void setEnabledForShareFilter(final boolean isEnabled) {
	}

	public JMoComboBox getEntityTypeCombo() {
		return this.entityTypeFilter.getComponent();
	}

	public JLabel getEntityLabel() {
		return this.entityLabel;
	}

	/**
	 * Returns the whole card panel that holds every entity combo.
	 */
	public JPanel getEntityCombo() {
		return this.entityPanel;
	}

	/**
	 * Wraps one filterable combo of MOs of a single reference object type. It has its own
	 * selection handler, so its selection is independent of the other cards.
	 */
	private static class EntityFilter implements ComponentFilter<JMoFilterableCombo> {

		final JMoFilterableCombo refEntityCombo;
		/**
		 * Records the last MO picked in refEntityCombo for objectType. acceptSettingMo reads it.
		 */
		final MoSelectionHandler localSelectionHandler;
		final MoSet moSet;

		private final ObjectType objectType;
		private final FilteredObjectType filteredObjectType;

		private EntityFilter(
				final ObjectType objectType,
				final MoSet moSet,
				final MoDescriptionHandler descriptionHandler,
				final RefreshFunctor refreshFunctor,
				final FilteredObjectType filteredObjectType
		) {
			this.objectType = objectType;
			this.filteredObjectType = filteredObjectType;
			this.localSelectionHandler = new MoSelectionHandler();
			this.moSet = moSet;
			// The type's naming field drives the combo's displayed text and the component name.
			final StringField namingField = TypeStringifiers.getNamingField(objectType);
			final JMoEditorFactory editorFactory =
					new JMoEditorFactory(moSet, this.localSelectionHandler, descriptionHandler, false);
			final JMoFilterableComboBuilder builder = JMoFilterableComboBuilder
					.initWith(namingField)
					.withStringificationSwitch(EntityStringificationSwitchListener.forIndex());
			this.refEntityCombo = editorFactory.getFilterableComboBox(builder);
			this.refEntityCombo.setName(MoGuiUtils.getFieldFullName(namingField));
			// Every selection of objectType in this combo triggers the shared refresh functor,
			// which re-runs filtering.
			this.localSelectionHandler.addListener(objectType, new MoSingleSelectionListener() {
				@Override
				public void moSelected(final ManagedObject shareMo) {
					refreshFunctor.refresh();
				}
			});
		}

		@Override
		public boolean acceptSettingMo(final ManagedObject settingMo) {
			// No selection means accept all.
			final ManagedObject managedObject = localSelectionHandler.getLastSelectedMo(objectType);
			if (managedObject == null) {
				return true;
			}
			// Compares the setting's ref entity id with the selected entity's id. For example, a
			// selected entity with id 7 accepts settings whose ref id is 7 and rejects 8.
			final Integer refId = settingMo.get(this.filteredObjectType.getRefEntityIdField());
			final Object entityId = managedObject.get(objectType.getIdField());
			return Utils.equals(refId, entityId);
		}

		@Override
		public void clear(){
			// Same as refresh plus a repaint.
			refEntityCombo.clearSelection();
			refEntityCombo.refresh();
			refEntityCombo.repaint();
		}

		@Override
		public JMoFilterableCombo getComponent() {
			return this.refEntityCombo;
		}

		@Override
		public void refresh() {
			this.refEntityCombo.clearSelection();
			this.refEntityCombo.refresh();
		}

		@Override
		public boolean isFilterEnabled() {
			// Checks the combo's selected item rather than localSelectionHandler.
			return this.refEntityCombo.getSelectedItem() != null;
		}

		@Override
		public void setEnabledForShareFilter(final boolean isEnabled) {
			this.refEntityCombo.setEnabled(isEnabled);
		}
	}
}
