/*
 * Builds the Swing widgets for choosing a reference: a combo of entity types and a card panel
 * holding one filterable combo per kind of reference entity (benchmark, composite index, portfolio
 * configuration). The fluent with/set methods only store options, and complete() reads them, so
 * they must be called before it. complete() creates every widget and registers a selection
 * listener on the entity type; getReferenceEntityPanel() and ReferenceEntityComponents then only
 * hand those widgets out. Choosing an entity type flips the card, shows or hides the entity row
 * and calls the MainPanelFunctor so the enclosing panel can relayout.
 */
package com.brabetor.client.components.reference;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.benchmark.BenchmarkUtils;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Helper for construct the an entity type panel and the associated entities panel.
 */
public class ReferenceEntityPanelBuilder {
  /**
   * Card name of the blank panel, shown when the selected type has no entity to pick.
   */
  private static final String EMPTY = "EMPTY";

  // Entity type ids that come with a selectable reference entity.
  private static final List<Integer> REFERENCE_ENTITIES_WITH_VALUE = Arrays.asList(2, 4, 30, 84);

  /**
   * Shared with referenceEntityPanel below; showEntityPanel switches cards through this layout.
   */
  private final CardLayout referenceCardLayout = new CardLayout();

  private final JPanel referenceEntityPanel = new JPanel(referenceCardLayout);

  /**
   * Its text is rewritten by showEntityPanel, and it starts empty until a type is chosen.
   */
  private final JLabel referenceEntityLabel = new JLabel();

  private final MoAccess moAccess;

  private final MoSet moSet;

  private final MoDescriptionHandler descriptionHandler;

  private final MoSelectionHandler selectionHandler;

  /**
   * Defaults to the no-op NULL functor, so the selection listener can call refresh() without a
   * null check.
   */
  private MainPanelFunctor mainPanelFunctor = MainPanelFunctor.NULL;

  /**
   * Passed to the entity type combo in complete(), so it must be set before that call.
   */
  private boolean nullAllowed = false;

  private JMoComboBox referenceTypeComboBox;

  private JMoFilterableCombo benchmarkCombobox;

  private JMoFilterableCombo indexCombobox;

  private JMoFilterableCombo configCombobox;

  private JLabel referenceTypeLabel;

  /**
   * When non-null, createReferenceEntityPanel adds a benchmark load button next to the benchmark
   * combo.
   */
  private ObjectType benchmarkMainObjectType;
  /**
   * Prepended to every component name; it stays empty unless withPrefixComponentsName is called.
   */
  private String componentsNamePrefix = "";

  /**
   * When set, complete() limits the portfolio configurations to those linked to this portfolio.
   */
  private Integer portfId;

  private ReferenceEntityPanelBuilder(MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler) {
    this.moAccess = moAccess;
    this.moSet = moSet;
    this.selectionHandler = selectionHandler;
    // Taken once from moAccess, so the editor factory and the labels share one description
    // handler.
    this.descriptionHandler = moAccess.getDescriptionHandler();
  }

  /**
   * Get a builder
   * 
   * @param moAccess
   * @param moSet
   * @param selectionHandler
   * @return The builder
   */
  public static ReferenceEntityPanelBuilder init(MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler) {
    return new ReferenceEntityPanelBuilder(moAccess, moSet, selectionHandler);
  }

  /**
   * 
   * @param mainPanelFunctor
   * @return The builder
   */
  public ReferenceEntityPanelBuilder withMainPanelFunctor(MainPanelFunctor mainPanelFunctor) {
    this.mainPanelFunctor = mainPanelFunctor;
    return this;
  }

  /**
   * Set portfolio. If portfolio is set, only the portfolio configurations linked to this portfolio will be
   * selectable.
   * 
   * @param portfId
   * @return The builder
   */
  public ReferenceEntityPanelBuilder withPortfolio(Integer portfId) {
    this.portfId = portfId;
    return this;
  }

  /**
   * 
   * @return The Builder.
   */
  public ReferenceEntityPanelBuilder setNulAllowed() {
    this.nullAllowed = true;
    return this;
  }

  /**
   * 
   * @param benchmarkMainObjectType
   * @return The builder.
   */
  public ReferenceEntityPanelBuilder withBenchmarkRefreshButton(ObjectType benchmarkMainObjectType) {

    this.benchmarkMainObjectType = benchmarkMainObjectType;
    return this;
  }
  
  public ReferenceEntityPanelBuilder withPrefixComponentsName(String componentsNamePrefix) {
    this.componentsNamePrefix = componentsNamePrefix;
    return this;
  }

  /**
   * Initialize the panel.
   * 
   * @return A POJO containing the main widgets
   */
  public ReferenceEntityComponents complete() {

    // Runs before the editor factory is created, so the config combo is built over the narrowed
    // configurations.
    if (portfId != null) {
      Set<Integer> portfConfigIds = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
          new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId)).getUniqueValues(
          ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);

      // Resets the TPortfConfigType content of moSet to the configs whose ID was collected from
      // the link objects of this portfolio.
      moSet.reset(TPortfConfigType.INSTANCE, moSet.getAll(TPortfConfigType.INSTANCE, new InMoFilter(TPortfConfigType.ID, portfConfigIds)));

    }

    JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

    referenceTypeLabel = new JLabel(ATRResource.getString("reference.type"));

    final Field field = TEntityTypeType.ID;
    // Lists only the types accepted by EntityTypeMoFilter; nullAllowed decides whether an empty
    // choice is offered.
    referenceTypeComboBox = editorFactory.getSelectionComboBox(field, new EntityTypeMoFilter(), nullAllowed,
        new SelectionChange.Default(TEntityTypeType.INSTANCE, selectionHandler));
    referenceTypeComboBox.setName(componentsNamePrefix + MoGuiUtils.getFieldFullName(field));

    // Construct the panel for selecting the reference entity.
    createReferenceEntityPanel(editorFactory);

    // Every later change of the selected entity type comes through here, including a cleared
    // selection that passes a null mo.
    selectionHandler.addListener(TEntityTypeType.INSTANCE, new MoSingleSelectionListener() {
      @Override
      public void moSelected(ManagedObject entityMo) {
        final Integer entityTypeId;
        if (entityMo != null) {
          entityTypeId = entityMo.get(TEntityTypeType.ID);
        } else {
          entityTypeId = null;
        }

        // With a null id, getEntityObjectType returns null, so the EMPTY card is shown.
        showEntityPanel(entityTypeId);
        // List.contains(null) is false, so a cleared type hides both the label and the card panel.
        referenceEntityLabel.setVisible(REFERENCE_ENTITIES_WITH_VALUE.contains(entityTypeId));
        referenceEntityPanel.setVisible(REFERENCE_ENTITIES_WITH_VALUE.contains(entityTypeId));
        // Called after the visibility changes, so the main panel relayouts with the new row state.
        mainPanelFunctor.refresh();
      }
    });

    // An inner instance, so its getters read this builder's fields that complete() has just set.
    return new ReferenceEntityComponents();
  }

  /**
   * Object for the benchmarks panel main's widget holding.
   */
  public class ReferenceEntityComponents {

    public JLabel getReferenceTypeLabel() {
      return referenceTypeLabel;
    }

    public JMoComboBox getReferenceTypeComboBox() {
      return referenceTypeComboBox;
    }

    public JLabel getReferenceEntityLabel() {
      return referenceEntityLabel;
    }

    public JPanel getReferenceEntityPanel() {
      return referenceEntityPanel;
    }

    /**
     * Set the reference into the panel.
     * 
     * @param refEntityTypeId
     * @param refEntityId
     */
    public void setSelectedReferenceMo(Integer refEntityTypeId, Integer refEntityId) {
      // First reset selectable components.
      referenceTypeComboBox.setSelectedItem(null);
      // These combos exist only after complete(), which is also the only place this class is
      // instantiated.
      benchmarkCombobox.clearSelection();
      indexCombobox.clearSelection();
      configCombobox.clearSelection();

      // Then set new values (if ok).
      final ManagedObject referenceTypeMo = moSet.findMo(KeyBuilder.createSingle(TEntityTypeType.INSTANCE, refEntityTypeId));
      // A type id with no matching mo in moSet leaves the combo on whatever findMo returns.
      referenceTypeComboBox.setSelectedItem(referenceTypeMo);

      // Only one entity combo is filled, chosen by the type; a type outside these branches keeps
      // all three cleared.
      if (IntegerUtils.equals(TEntityTypeType.BENCHMARK, refEntityTypeId)) {
        final ManagedObject benchmarkMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, refEntityId));
        benchmarkCombobox.setSelectedItem(benchmarkMo);
      } else if (IntegerUtils.equals(TEntityTypeType.INDEX, refEntityTypeId)) {
        final ManagedObject indexMo = moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, refEntityId));
        indexCombobox.setSelectedItem(indexMo);
      } else if (IntegerUtils.equals(TEntityTypeType.T_PORTF_CONFIG, refEntityTypeId)
          || IntegerUtils.equals(TEntityTypeType.BENCHMARK_CONFIG, refEntityTypeId)) {
        final ManagedObject configMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, refEntityId));
        configCombobox.setSelectedItem(configMo);
      }
    }
  }

  /**
   * Get the reference panel togheter.
   * 
   * @return The JPanel with the comboBox and the chosen complex panel.
   */
  public JPanel getReferenceEntityPanel() {
    // Uses the label and combo created by complete(), so complete() must have been called first.
    JPanel referencePanel = GUIGridPanelBuilder.init().add(referenceTypeLabel).add(referenceTypeComboBox).newRow()
        .add(referenceEntityLabel).add(referenceEntityPanel).getFilledPanel();

    // Resized after the panel is built, using moSet to size the combo.
    JComboUtils.resize(referenceTypeComboBox, moSet);

    return referencePanel;
  }

  /**
   * Panels for the benchmark, index and portfolio configuration selection.
   * 
   * @param editorFactory
   */
  private void createReferenceEntityPanel(JMoEditorFactory editorFactory) {

    Insets insets = new Insets(2, 0, 2, 2);
    // The filter keeps only benchmarks whose BENCH_ID is strictly above ALL_BENCHMARKS_ID.
    benchmarkCombobox = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(BenchmarkType.BENCH_NAME)
        .withName(componentsNamePrefix + MoGuiUtils.getFieldFullName(BenchmarkType.INSTANCE)).withMoFilter(new StrictlyGreaterThanFilter(
            BenchmarkType.BENCH_ID, BenchmarkType.ALL_BENCHMARKS_ID)).withStringificationSwitch(EntityStringificationSwitchListener.<Integer> forBenchmark()));

    indexCombobox = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(CompositeIndexType.INDEX_NAME).withName(componentsNamePrefix + MoGuiUtils.getFieldFullName(CompositeIndexType.INSTANCE))
        .withStringificationSwitch(EntityStringificationSwitchListener.<Integer> forIndex()));

    // The config combo gets its name after creation instead of through the builder, still using
    // the same prefix scheme.
    configCombobox = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(TPortfConfigType.EXT_NAME));
    configCombobox.setName(componentsNamePrefix + MoGuiUtils.getFieldFullName(TPortfConfigType.INSTANCE));

    GUIGridPanelBuilder benchmarkPanelBuilder = GUIGridPanelBuilder.init().add(benchmarkCombobox, insets);

    // The button is added only when withBenchmarkRefreshButton was called before complete().
    if (benchmarkMainObjectType != null) {

      JMoButton loadBmkButton = BenchmarkUtils.createLoadBmkButton(editorFactory, moAccess, moSet, benchmarkMainObjectType, benchmarkCombobox);
      loadBmkButton.setName(componentsNamePrefix + "loadBmkButton");

      loadBmkButton.setEnabled(true);

      // insertBlank follows the button in the same grid row as the benchmark combo.
      benchmarkPanelBuilder.add(loadBmkButton).insertBlank();

    }

    // Card names are the object type names, so showEntityPanel can show a card straight from the
    // ObjectType it resolves.
    referenceEntityPanel.add(EMPTY, new JPanel());
    referenceEntityPanel.add(BenchmarkType.INSTANCE.getName(), benchmarkPanelBuilder.getFilledPanel());
    referenceEntityPanel.add(CompositeIndexType.INSTANCE.getName(), GUIGridPanelBuilder.init()
        .add(indexCombobox, insets).getFilledPanel());
    referenceEntityPanel.add(TPortfConfigType.INSTANCE.getName(), GUIGridPanelBuilder.init()
        .add(configCombobox, insets).getFilledPanel());

    // Resize the benchmark combo.
    JComponentUtils.resizeComponent(benchmarkCombobox, new Dimension(250, 20));
  }

  /**
   * Show the correct entity panel
   * 
   * @param entityTypeId
   */
  private void showEntityPanel(Integer entityTypeId) {
    ObjectType objectType = getEntityObjectType(entityTypeId);

    // A type outside REFERENCE_ENTITIES_WITH_VALUE shows the EMPTY card even when it maps to an
    // object type.
    if (objectType == null || !REFERENCE_ENTITIES_WITH_VALUE.contains(entityTypeId)) {
      referenceCardLayout.show(referenceEntityPanel, EMPTY);
      referenceEntityLabel.setText("");
    } else {
      // If the name matches no card, CardLayout.show leaves the current card in place.
      referenceCardLayout.show(referenceEntityPanel, objectType.getName());
      referenceEntityLabel.setText(descriptionHandler.getName(objectType));
    }
  }

  /**
   * Get the ObjectType of a given entity.
   * 
   * @param entityTypeId The entity ID
   * @return The OT or null if anonymous entity.
   */
  private ObjectType getEntityObjectType(Integer entityTypeId) {
    ObjectType objectType;
    // Integer.MIN_VALUE is handled like null and yields no object type.
    if (entityTypeId == null || IntegerUtils.equals(Integer.MIN_VALUE, entityTypeId)) {
      objectType = null;
    } else {
      objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
    }

    return objectType;
  }

  /**
   * MoFiler for the entity types.
   */
  private static class EntityTypeMoFilter implements MoFilter {

    /**
     * Beyond the four ids with a value, this also admits further types, which show the EMPTY card
     * when chosen.
     */
    private final List<Integer> authorized_REFERENCE_ENTITY_TYPE = Arrays.asList(-1, 2, 4, 30, 84, 32,
        Integer.MIN_VALUE);

    @Override
    public boolean accept(ManagedObject entityTypeMo) {
      return this.authorized_REFERENCE_ENTITY_TYPE.contains(entityTypeMo.get(TEntityTypeType.ID));
    }
  }

  /**
   * Callback used to refresh the main panel when the reference type selection changes.
   */
  public interface MainPanelFunctor {
    /**
     * No-op default used when no functor is given.
     */
    MainPanelFunctor NULL = new MainPanelFunctor() {
      @Override
      public void refresh() {
        // Empty implementation
      }
    };

    void refresh();
  }
}
