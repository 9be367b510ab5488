/*
 * Builds the "Reference" block of the external performance simulation launcher: a combo of
 * reference entity types, plus a card panel that shows the entity combo for the chosen type.
 * Choosing a type on the private localSelectionHandler flips the card, and changes of entity
 * selection mode swap which types the type combo offers. Portfolio or share class selections on
 * the screen's selectionHandler reload the portfolio configurations the configuration combos can
 * offer. DefaultReferenceEntityParamRetriever later reads both local handlers to turn the current
 * choice into an entity type id and entity id for the launch.
 */
package com.brabetor.client.totalreturn.externalperf.launch.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.benchmark.BenchmarkCharacteristicsAction;
import com.brabetor.client.actions.index.OpenIndexFrameAction;
import com.brabetor.client.actions.index.ViewIndexCompositionAction;
import com.brabetor.client.actions.portfolio.PortfolioConfigurationsAction;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.totalreturn.externalperf.filter.ReferenceFilter;
import com.brabetor.client.totalreturn.externalperf.launch.TotalReturnLauncherPanel;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboModel;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.JMoComboUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingTypeUtils;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Class to build the "Reference Entity" panel of the Launcher Panel for External Performance Simulations
 */
class ReferenceEntityPanelBuilder {

	/**
	 * Keeps the entity type row whose ID equals Integer.MIN_VALUE together with every type that
	 * TotalReturnSettingTypeUtils allows as a reference; used for SHARE and PORTFOLIO selection
	 * modes and for the initial load.
	 */
	private static final OrFilter REFERENCE_SHARE_FILTER = new OrFilter(new MoFilter[]{
			new MoFieldFilter(TEntityTypeType.ID, Integer.MIN_VALUE),
			TotalReturnSettingTypeUtils.onlyAllowedReferenceTypeFilter()});
	/**
	 * Keeps the entity type row with ID -1 together with the types accepted by ReferenceFilter;
	 * used for every selection mode other than SHARE and PORTFOLIO.
	 */
	private static final OrFilter REFERENCE_BENCHMARK_INDEX_FILTER = new OrFilter(new MoFilter[]{
			new MoFieldFilter(TEntityTypeType.ID, -1),
			ReferenceFilter.REFERENCE_BENCHMARK_INDEX_FILTER});
	/**
	 * Card key of the blank panel, chosen so it cannot clash with the numeric entity type keys the
	 * other cards use.
	 */
	private static final String EMPTY = "EMPTY";
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler; // Selection handler of the current screen
	private final MoSelectionHandler localSelectionHandler; // Selection handler for the combo boxes (inside this class)
	/**
	 * Kept apart from localSelectionHandler because cards "30" and "84" both hold TPortfConfigType
	 * combos; a shared handler would make a selection in one combo count for the other.
	 */
	private final MoSelectionHandler benchmarkConfigSelectionHandler = new MoSelectionHandler();
	private final MoDescriptionHandler descriptionHandler;
	private final MoAccess moAccess;
	/**
	 * Holds only the entity type rows the type combo may show; refreshRefEntityTypeCombo replaces
	 * its TEntityTypeType content when the selection mode changes.
	 */
	private final MoSet localMoSet;

	private final ReferenceEntityParamRetriever referenceEntityParamRetriever;

	private CardLayout referenceEntityCardLayout;
	private JLabel referenceEntityLabel;
	private JPanel referenceEntityPanel;
	private JPanel referenceEntityGlobalPanel;
	private EntitiesChoicePanel.EntitySelectionModeChangeListener entitySelectionModeListener;
	private JMoComboBox refEntityTypeCombo;
	private MoSet portfConfigMoSet;
	/**
	 * Every TPortfConfigType combo created by createCombo, so refreshRefEntityCombo can clear and
	 * enable them together when the portfolio changes.
	 */
	private final List<JMoFilterableCombo> configCombos = new ArrayList<>();
	/**
	 * Carries the current portfolio id into portfolioConfigMoFilter, which is built around this
	 * accessor in addReferencesEntityPanel.
	 */
	private UpdatableGenericAccessor<Integer> portfIdAccessor;
	private TPortfConfigType.PortfolioConfigMoFilter portfolioConfigMoFilter;

	static ReferenceEntityPanelBuilder init(MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler) {
		return new ReferenceEntityPanelBuilder(moAccess, moSet, selectionHandler);
	}

	JPanel getReferenceEntityGlobalPanel() {
		return this.referenceEntityGlobalPanel;
	}

	EntitiesChoicePanel.EntitySelectionModeChangeListener getEntitySelectionModeListener() {
		return this.entitySelectionModeListener;
	}

	ReferenceEntityParamRetriever getReferenceEntityParamRetriever() {
		return this.referenceEntityParamRetriever;
	}

	private ReferenceEntityPanelBuilder(final MoAccess moAccess, final MoSet moSet, final MoSelectionHandler selectionHandler) {
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		// Seeds the local set with the reference types allowed for the default PORTFOLIO mode,
		// plus all TEntityTypeLgType rows for the type combo's display.
		final MoList mosToLoad = moSet.getAll(TEntityTypeType.INSTANCE, REFERENCE_SHARE_FILTER);
		mosToLoad.addAll(moSet.getAll(TEntityTypeLgType.INSTANCE, MoFilter.ALL));
		this.localMoSet = MoSetBuilder.createFromList(mosToLoad);
		this.localSelectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();

		// Listeners go in before createLayout, whose last step forces a selection on
		// localSelectionHandler; the retriever is made last because it only reads state that the
		// layout has built.
		this.addListeners();
		this.createLayout();
		this.referenceEntityParamRetriever = new DefaultReferenceEntityParamRetriever();
	}

	private void createLayout() {
		final JPanel referenceTypePanel = this.createReferenceTypePanel();

		this.referenceEntityLabel = new JLabel();
		this.referenceEntityCardLayout = new CardLayout();
		this.referenceEntityPanel = new JPanel(this.referenceEntityCardLayout);
		this.addReferencesEntityPanel();

		this.referenceEntityGlobalPanel = GUIGridPanelBuilder //
				.init() //
				.add(this.descriptionHandler.getName(TotalReturnSettingType.REF_ENTITY_TYPE_ID), referenceTypePanel) //
				.newRow().add(this.referenceEntityLabel).add(this.referenceEntityPanel).getFilledPanel();
		this.referenceEntityGlobalPanel.setName("referenceEntityGlobalPanel");
		this.referenceEntityGlobalPanel.setBorder(new TitledBorder(ATRResource.getString("reference")));

		// Starts in PORTFOLIO mode, so the type combo opens with MO_BENCHMARK_SHARE preselected
		// and its card shown.
		this.refreshRefEntityTypeCombo(EntitySelectionMode.PORTFOLIO);
	}

	private void addListeners() {
		this.localSelectionHandler.addListener(TEntityTypeType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject entityTypeMo) {
				// A cleared type selection leaves the current card and label as they are.
				if (entityTypeMo == null) {
					return;
				}
				ReferenceEntityPanelBuilder.this.showEntityPanel(entityTypeMo);
			}
		});
		this.selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject portfMo) {
				// When no portfolio is selected, null is passed on, so the configuration list is
				// filtered with no portfolio id.
				Integer portfId = null;
				if (portfMo != null) {
					portfId = portfMo.get(PortfolioType.ID);
				}
				ReferenceEntityPanelBuilder.this.refreshRefEntityCombo(portfId);
			}
		});
		this.selectionHandler.addListener(PortfolioShareClassType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject shareMo) {
				Integer portfId = null;
				if (shareMo != null) {
					// For a share class, the owning portfolio's id drives the same refresh that a
					// direct portfolio selection does.
					portfId = shareMo.get(PortfolioShareClassType.PORTF_ID);
				}
				ReferenceEntityPanelBuilder.this.refreshRefEntityCombo(portfId);
			}
		});
		// EntitiesChoicePanel calls this when the selection mode changes; the panel owner obtains
		// it through getEntitySelectionModeListener and registers it.
		this.entitySelectionModeListener = this::refreshRefEntityTypeCombo;
	}

	private void showEntityPanel(final ManagedObject entityTypeMo) {
		ObjectType objectType = null;
		String entityTypeIdInString = null;
		if (entityTypeMo != null) {
			// The card key is the type id as a string, the same form addReferencesEntityPanel
			// used, e.g. id 4 shows the card keyed "4", which holds the composite index combo.
			objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeMo.get(TEntityTypeType.ID));
			entityTypeIdInString = String.valueOf(entityTypeMo.get(TEntityTypeType.ID));
		}
		// A type that maps to no object type falls back to the EMPTY card with a blank label.
		if (entityTypeMo != null && objectType != null) {
			this.referenceEntityCardLayout.show(this.referenceEntityPanel, entityTypeIdInString);
			// entity type 32 has no selection combo, so no label is shown
			if (IntegerUtils.equals(Integer.valueOf(32),
					entityTypeMo.get(TEntityTypeType.ID))) {
				this.referenceEntityLabel.setText("");
			} else {
				this.referenceEntityLabel.setText(this.descriptionHandler.getName(objectType));
			}
		} else {
			// card layout will show the first added control when the panel is added not when its index is called !!
			// so an "EMPTY" card is added first in this.addReferencesEntityPanel()
			this.referenceEntityCardLayout.show(this.referenceEntityPanel, ReferenceEntityPanelBuilder.EMPTY);
			this.referenceEntityLabel.setText("");
		}
	}

	private JPanel createReferenceTypePanel() {
		this.refEntityTypeCombo = new JMoEditorFactory(this.localMoSet, this.localSelectionHandler,
				this.moAccess.getDescriptionHandler(), false).getSelectionComboBox(TEntityTypeType.ID, MoFilter.ALL, false,
						new SelectionChange.Default(TEntityTypeType.INSTANCE, this.localSelectionHandler));
		this.refEntityTypeCombo.setName("refEntityTypeSelectionComboBox");
		final JPanel referenceTypePanel = new JPanel(new BorderLayout());
		referenceTypePanel.add(BorderLayout.WEST, this.refEntityTypeCombo);
		return referenceTypePanel;
	}

	private void refreshRefEntityTypeCombo(final EntitySelectionMode entitySelectionMode) {
		final ManagedObject selectedEntityMo;
		// SHARE and PORTFOLIO modes offer the share reference types and preselect
		// MO_BENCHMARK_SHARE; any other mode offers the benchmark and index types and preselects
		// MO_UNDEFINED.
		if (EntitySelectionMode.SHARE != entitySelectionMode && EntitySelectionMode.PORTFOLIO != entitySelectionMode) {
			this.localMoSet.reset(new ObjectType[]{TEntityTypeType.INSTANCE},
					this.moSet.getAll(TEntityTypeType.INSTANCE, REFERENCE_BENCHMARK_INDEX_FILTER));
			selectedEntityMo = this.localMoSet.findMo(TEntityTypeType.MO_UNDEFINED.getKey());

		} else {
			this.localMoSet.reset(new ObjectType[]{TEntityTypeType.INSTANCE},
					this.moSet.getAll(TEntityTypeType.INSTANCE, REFERENCE_SHARE_FILTER));
			selectedEntityMo = this.localMoSet.findMo(TEntityTypeType.MO_BENCHMARK_SHARE.getKey());

		}
		// The forced selection goes through localSelectionHandler, so the type listener can switch
		// the card to the preselected type before the combo is refreshed and resized to its new
		// content.
		this.localSelectionHandler.forceSelect(selectedEntityMo);
		JMoComboUtils.refreshAndResizeCombo(TEntityTypeType.INSTANCE, this.refEntityTypeCombo, this.localSelectionHandler);
	}
	
	/**
	 * Sets the portfolio id first, then rebuilds the configuration rows of portfConfigMoSet
	 * through the filter; the link, portfolio and share class rows loaded at build time stay as
	 * they are.
	 */
	private void refreshRefEntityCombo(final Integer portfId) {
		(this.portfIdAccessor).setValue(portfId);
		this.portfConfigMoSet.reset(TPortfConfigType.INSTANCE,
				this.moSet.getAll(TPortfConfigType.INSTANCE, this.portfolioConfigMoFilter));
		// Earlier configuration picks are cleared because they may belong to the previous
		// portfolio; a combo whose filtered model has no rows is disabled.
		for (final JMoFilterableCombo configCombo : this.configCombos) {
			configCombo.clearSelection();

			final JMoFilterableComboModel model = configCombo.getModel();

			configCombo.setEnabled(model.getSize() > 0);
		}
	}

	private void addReferencesEntityPanel() {
		// The benchmark and index combos read the full screen set and share localSelectionHandler,
		// where the retriever and the shortcut actions look up their selections.
		final JPanel benchComboPanel = this.createCombo(BenchmarkType.INSTANCE, this.moSet, this.localSelectionHandler);
		final JPanel indexComboPanel = this.createCombo(CompositeIndexType.INSTANCE, this.moSet, this.localSelectionHandler);
		// Besides configurations, the set carries link, portfolio and share class rows; the
		// configuration combos draw from this set.
		this.portfConfigMoSet = MoSetBuilder.init() //
				.addAll(this.moSet.getAll(TPortfConfigType.INSTANCE)) //
				.addAll(this.moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE)) //
				.addAll(this.moSet.getAll(PortfolioType.INSTANCE)) //
				.addAll(this.moSet.getAll(PortfolioShareClassType.INSTANCE)) //
				.getMoSet();
		// The accessor and filter must exist before refreshRefEntityCombo runs, since it uses both
		// directly.
		this.portfIdAccessor = new UpdatableGenericAccessor<>();
		this.portfolioConfigMoFilter = new TPortfConfigType.PortfolioConfigMoFilter(this.portfIdAccessor, this.moSet);
		final JPanel configComboPanel = this.createCombo(TPortfConfigType.INSTANCE, this.portfConfigMoSet, this.localSelectionHandler);
		// Same object type as the combo above, but bound to benchmarkConfigSelectionHandler, so
		// the two configuration cards keep separate selections.
		final JPanel benchmarkConfigComboPanel = this.createCombo(TPortfConfigType.INSTANCE, this.portfConfigMoSet, this.benchmarkConfigSelectionHandler);

		// needed to show a first item ! At the beginning the value is empty. It will be changed by the listener
		this.referenceEntityPanel.add(ReferenceEntityPanelBuilder.EMPTY, new JPanel());
		// Every card after EMPTY is keyed by an entity type id in string form, which must match
		// what showEntityPanel and the retriever use.
		this.referenceEntityPanel.add(String.valueOf(2), benchComboPanel);
		// An empty card for type 32, which pairs with the blank label set in showEntityPanel and
		// the null entity id returned by the retriever.
		this.referenceEntityPanel.add(String.valueOf(32), new JPanel());
		this.referenceEntityPanel.add(String.valueOf(4), indexComboPanel);
		this.referenceEntityPanel.add(String.valueOf(30), configComboPanel);
		this.referenceEntityPanel.add(String.valueOf(84), benchmarkConfigComboPanel);
	}

	/**
	 * Builds a grid holding a filterable combo named by the type's naming field, plus the shortcut
	 * buttons for that type; selections go to the given handler, not always the local one.
	 */
	private JPanel createCombo(final ObjectType objectType, final MoSet moSet, final MoSelectionHandler selectionHandler) {
		final GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();
		final StringField namingField = TypeStringifiers.getNamingField(objectType);
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler,
				this.moAccess.getDescriptionHandler(), false);

		final JMoFilterableComboBuilder builder = JMoFilterableComboBuilder.initWith(namingField);
		builder.withStringificationSwitch(EntityStringificationSwitchListener.forIndex());
		builder.withSelectionHandler(selectionHandler);
		final JMoFilterableCombo filteredComboBox = editorFactory
				.getFilterableComboBox(builder);
		panelBuilder.add(filteredComboBox, new Insets(2, 0, 2, 2));
		this.createShortcuts(panelBuilder, objectType, selectionHandler);

		// Registers configuration combos so that portfolio changes can clear them and enable or
		// disable them.
		if (TPortfConfigType.INSTANCE.equals(objectType)) {
			this.configCombos.add(filteredComboBox);
		}
		return panelBuilder.getFilledPanel();
	}

	/**
	 * Adds type-specific buttons beside a combo; types other than configuration, benchmark and
	 * composite index get none.
	 */
	private void createShortcuts(final GUIGridPanelBuilder panelBuilder, final ObjectType objectType,
			final MoSelectionHandler selectionHandler) {
		if (TPortfConfigType.INSTANCE.equals(objectType)) {
			final PortfolioConfigurationsAction portfolioConfigurationsAction = new PortfolioConfigurationsAction(this.moAccess,
					this.referenceEntityPanel, true);
			portfolioConfigurationsAction.setEnabled(false);
			final JMoFrameButton portfolioConfigurationsButton = new JMoFrameButton(portfolioConfigurationsAction,
					PortfolioType.INSTANCE, selectionHandler);
			portfolioConfigurationsButton.setSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
			// Listens on the handler passed in, so each configuration combo drives its own button.
			selectionHandler.addListener(TPortfConfigType.INSTANCE, new MoSingleSelectionListener() {
				@Override
				public void moSelected(final ManagedObject portfConfigMo) {
					final ManagedObject portfolioMo = ReferenceEntityPanelBuilder.this.selectionHandler
							.getLastSelectedMo(PortfolioType.INSTANCE);
					// Needs both a configuration on this handler and a portfolio last selected on
					// the screen handler; the action then receives that portfolio, not the
					// configuration.
					final boolean enabled = portfConfigMo != null && portfolioMo != null;
					portfolioConfigurationsAction.setEnabled(enabled);
					if (enabled) {
						portfolioConfigurationsAction.moSelected(portfolioMo);
					}
				}
			});
			panelBuilder.add(portfolioConfigurationsButton, new Insets(0, 5, 0, 5)).insertGlue();
		} else if (BenchmarkType.INSTANCE.equals(objectType)) {
			// The action reaches the selected benchmark through BenchmarkCharacteristicsFunctor,
			// which reads localSelectionHandler.
			final BenchmarkCharacteristicsAction benchmarkCharacAction = BenchmarkCharacteristicsAction.Builder
					.initialise(this.moAccess, null, new BenchmarkCharacteristicsFunctor()) //
					.withNoLabel()
					.getAction();
			final JMoFrameButton viewBenchmarkCharButton = new JMoFrameButton(benchmarkCharacAction,
					BenchmarkType.INSTANCE,
					selectionHandler);
			viewBenchmarkCharButton.setSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
			selectionHandler.addListener(BenchmarkType.INSTANCE, new MoSelectionListener() {
				@Override
				public void moSelected(final ManagedObject benchmarkMo) {
					// Enabled exactly when a single benchmark is selected; multi-selection is
					// ignored.
					benchmarkCharacAction.setEnabled(benchmarkMo != null);
				}

				@Override
				public void mosSelected(final ManagedObject[] benchmarkMos) {
					// not managed
				}
			});
			panelBuilder.add(viewBenchmarkCharButton, new Insets(0, 5, 0, 5)).insertGlue();
		} else if (CompositeIndexType.INSTANCE.equals(objectType)) {
			// The action finds the index through IndexProvider, which reads localSelectionHandler.
			final OpenIndexFrameAction indexCharacteristicsAction = new OpenIndexFrameAction(new IndexProvider(),
					this.referenceEntityPanel, this.moAccess);
			// An empty name keeps the button free of text.
			indexCharacteristicsAction.putValue(AbstractAction.NAME, "");
			indexCharacteristicsAction.setEnabled(false);
			final JMoFrameButton indexCharacteristicsButton = new JMoFrameButton(indexCharacteristicsAction,
					CompositeIndexType.INSTANCE, selectionHandler);
			indexCharacteristicsButton.setSize(JComponentUtils.PREFERRED_BUTTON_SIZE);

			final ViewIndexCompositionAction indexCompositionAction = ViewIndexCompositionAction.createWithNoLabel(this.moAccess,
					new IndexCompositionFunctor());
			indexCompositionAction.setEnabled(false);
			final JMoFrameButton indexCompositionButton = new JMoFrameButton(indexCompositionAction,
					CompositeIndexType.INSTANCE, selectionHandler);
			indexCompositionButton.setSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
			// Both index buttons are enabled or disabled together, according to whether an index
			// is selected.
			selectionHandler.addListener(CompositeIndexType.INSTANCE, new MoSelectionListener() {
				@Override
				public void moSelected(final ManagedObject indexMo) {
					indexCharacteristicsAction.setEnabled(indexMo != null);
					indexCompositionAction.setEnabled(indexMo != null);
				}

				@Override
				public void mosSelected(final ManagedObject[] indexMos) {
					// not managed
				}
			});
			panelBuilder.add(indexCharacteristicsButton, new Insets(0, 5, 0, 5)) //
					.add(indexCompositionButton, new Insets(0, 5, 0, 5)).insertGlue();
		}
	}

	/**
	 * Lets the launcher read the chosen reference without knowing how this panel stores it.
	 */
	public interface ReferenceEntityParamRetriever {
		EntitySelectionModeUtils.EntityContainer getReferenceEntity();
	}

	/**
	 * Not static, because it reads the enclosing builder's selection handlers at call time.
	 */
	public class DefaultReferenceEntityParamRetriever implements ReferenceEntityParamRetriever {

		@Override
		public EntitySelectionModeUtils.EntityContainer getReferenceEntity() {
			final ManagedObject refEntityTypeMo = ReferenceEntityPanelBuilder.this.localSelectionHandler
					.getLastSelectedMo(TEntityTypeType.INSTANCE);
			// No type or MO_UNDEFINED gives type -1 with no entity, which means no reference.
			if (refEntityTypeMo == null
					|| TEntityTypeType.MO_UNDEFINED.getKey().equals(refEntityTypeMo.getKey())) {
				return new EntitySelectionModeUtils.EntityContainer(-1, null);
			}
			// Type 32 needs no entity, matching its empty card, so it returns with a null id.
			if (IntegerUtils.equals(refEntityTypeMo.get(TEntityTypeType.ID),
					Integer.valueOf(32))) {
				return new EntitySelectionModeUtils.EntityContainer(32, null);
			}
			final Integer entityTypeId = refEntityTypeMo.get(TEntityTypeType.ID);
			final ObjectType refEntityObjectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
			ManagedObject refEntityMo = ReferenceEntityPanelBuilder.this.localSelectionHandler.getLastSelectedMo(refEntityObjectType);
			// Type 84's combo writes to benchmarkConfigSelectionHandler, so the value read from
			// localSelectionHandler is replaced; a pick made only in the type 30 combo does not
			// count here.
			if (IntegerUtils.equals(refEntityTypeMo.get(TEntityTypeType.ID),
					Integer.valueOf(84))) {
				refEntityMo = ReferenceEntityPanelBuilder.this.benchmarkConfigSelectionHandler.getLastSelectedMo(refEntityObjectType);
			}
			// A type that needs an entity but has none selected stops the launch with a
			// CheckException carrying the "externalPerf.noReference" message.
			if (refEntityMo == null) {
				throw new TotalReturnLauncherPanel.CheckException(ATRResource.getString("externalPerf.noReference"));
			}
			// The entity id is read through the object type's own id field, so one path serves
			// benchmarks, indices and configurations.
			return new EntitySelectionModeUtils.EntityContainer(entityTypeId,
					(Integer) refEntityMo.get(refEntityObjectType.getIdField()));
		}
	}

	/**
	 * Feeds OpenIndexFrameAction the index last selected in the index combo, which may be null.
	 */
	private class IndexProvider implements EntityProvider {
		@Override
		public ManagedObject getEntityMo() {
			return ReferenceEntityPanelBuilder.this.localSelectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
		}

		@Override
		public ObjectType getObjectType() {
			return CompositeIndexType.INSTANCE;
		}
	}

	/**
	 * Supplies ViewIndexCompositionAction with only an index id; null dates and a null instrument
	 * leave those choices unset.
	 */
	private class IndexCompositionFunctor implements ViewIndexCompositionAction.Functor {
		@Override
		public Date getBeginDate() {
			return null;
		}

		@Override
		public Date getEndDate() {
			return null;
		}

		@Override
		public Integer getIndexId() {
			// Returns null when no index is selected, so the action gets no id rather than a stale
			// one.
			final ManagedObject indexMo = ReferenceEntityPanelBuilder.this.localSelectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
			if (indexMo == null) {
				return null;
			}
			return indexMo.get(CompositeIndexType.ID);
		}

		@Override
		public Integer getInstrId() {
			return null;
		}
	}

	/**
	 * Gives the benchmark button the benchmark last selected in the benchmark combo, or null if
	 * there is none.
	 */
	private class BenchmarkCharacteristicsFunctor implements BenchmarkCharacteristicsAction.BenchmarkCharacteristicsFunctor {

		@Override
		public ManagedObject getBenchmarkMo() {
			return ReferenceEntityPanelBuilder.this.localSelectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE);
		}
	}
}
