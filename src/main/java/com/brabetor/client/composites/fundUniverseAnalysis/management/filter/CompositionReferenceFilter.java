/*
 * Filters composition objects in two stages: first by the entity type linked through
 * REFERENCE_TYPE_ID, then by the specific referenced object. EntityTypeFilter offers only the
 * types that some composition uses. On a selection it notifies its listeners, and showEntityPanel
 * switches a card layout to the EntityFilter for BenchmarkType, CompositeIndexType or
 * TPortfConfigType, or to an empty card. acceptMo checks the type first and then asks the
 * EntityFilter of the currently shown card. Each sub-filter caches the ids in use and reloads them
 * on refresh.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.filter;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.fua.FUAManagementCompoType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.awt.CardLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CompositionReferenceFilter implements ComponentFilter<JPanel> {

  private final JPanel mainPanel;
  /**
   * Card name of the blank panel shown when no entity step applies; the other cards are keyed by
   * their object type's name.
   */
  private static final String EMPTY = "EMPTY";
  private final JPanel entityPanel;

  private final CardLayout cardLayout;
  /**
   * Holds one EntityFilter per reference object type and is looked up with selectedReference,
   * which may be null.
   */
  private final Map<ObjectType, EntityFilter> filters = new HashMap<>();
  private final EntityTypeFilter entityTypeFilter;
  private final JLabel entityLabel;
  private final MoDescriptionHandler descriptionHandler;
  /**
   * Object type of the card currently shown, or null for the empty card; only showEntityPanel sets
   * it.
   */
  private ObjectType selectedReference;

  public CompositionReferenceFilter(final MoSet moSet, final MoDescriptionHandler descriptionHandler, final RefreshFunctor refreshFunctor) {
    this.descriptionHandler = descriptionHandler;
    cardLayout = new CardLayout();
    entityPanel = new JPanel(cardLayout);

    // CardLayout initially shows the first card added, so the empty card is visible until a type
    // is picked.
    entityPanel.add(EMPTY, new JPanel());
    // addFilter uses entityPanel and descriptionHandler, so both are set above.
    addFilter(BenchmarkType.INSTANCE, moSet, refreshFunctor);
    addFilter(CompositeIndexType.INSTANCE, moSet, refreshFunctor);
    addFilter(TPortfConfigType.INSTANCE, moSet, refreshFunctor);

    entityTypeFilter = new EntityTypeFilter(moSet, descriptionHandler, refreshFunctor);
    // A type selection switches the card before the refresh functor runs, so acceptMo during that
    // refresh already sees the new selectedReference.
    entityTypeFilter.addSelectionListener(this::showEntityPanel);

    entityLabel = new JLabel();

    // The same three parts are also returned by getEntityTypeCombo, getEntityLabel and
    // getEntityCombo.
    mainPanel = GUIGridPanelBuilder.init().add(entityTypeFilter.getComponent()).add(entityLabel).add(entityPanel)
            .getFilledPanel();
  }

  // Shows the reference combo matching the selected entity type id
  private void showEntityPanel(final ManagedObject entityTypeMo) {
    // A cleared selection or a type without an id falls back to the empty card, so acceptMo then
    // applies only the type check.
    if (entityTypeMo == null || entityTypeMo.get(TEntityTypeType.ID) == null) {
      selectedReference = null;
      entityLabel.setText("");
      cardLayout.show(entityPanel, EMPTY);
    } else {
        // Several type ids share a card; any other id shows the empty card and disables the
        // reference step.
        switch ((int) entityTypeMo.get(TEntityTypeType.ID)) {
          // Example: picking the type with id BENCHMARK_IN_PORTF_SHARE shows the BenchmarkType
          // card, just as BENCHMARK does.
          case TEntityTypeType.BENCHMARK:
          case TEntityTypeType.BENCHMARK_IN_PORTF_SHARE:
            selectedReference = BenchmarkType.INSTANCE;
            // The card keys from getName() match the keys used in addFilter.
            cardLayout.show(entityPanel, selectedReference.getName());
            entityLabel.setText(descriptionHandler.getName(selectedReference));
            break;

          case TEntityTypeType.INDEX:
            selectedReference = CompositeIndexType.INSTANCE;
            cardLayout.show(entityPanel, selectedReference.getName());
            entityLabel.setText(descriptionHandler.getName(selectedReference));
            break;

          case TEntityTypeType.T_PORTF_CONFIG:
          case TEntityTypeType.BENCHMARK_CONFIG:
            selectedReference = TPortfConfigType.INSTANCE;
            cardLayout.show(entityPanel, selectedReference.getName());
            entityLabel.setText(descriptionHandler.getName(selectedReference));
            break;

          default:
            selectedReference = null;
            cardLayout.show(entityPanel, EMPTY);
            entityLabel.setText("");
        }
    }
  }

  /**
   * Each EntityFilter is registered in the map and gets its own padded card under its object
   * type's name.
   */
  private void addFilter(final ObjectType objectType, final MoSet moSet, final RefreshFunctor refreshFunctor) {
    final EntityFilter entityFilter = new EntityFilter(objectType, moSet, descriptionHandler, refreshFunctor);
    filters.put(objectType, entityFilter);
    entityPanel.add(objectType.getName(),
            GUIGridPanelBuilder.init().add(entityFilter.getComponent(), new Insets(2, 0, 2, 2)).getFilledPanel());
  }

  @Override
  public void clear() {
    // Every entity filter is cleared, including those on hidden cards, so an old pick does not
    // return when its card is shown again.
    entityTypeFilter.clear();
    for (final EntityFilter entityFilter : filters.values()) {
      entityFilter.clear();
    }
  }

  @Override
  public boolean acceptMo(final ManagedObject compoMo) {
    // A type mismatch rejects the object at once; the entity check runs only for objects of the
    // selected type.
    if (!entityTypeFilter.acceptMo(compoMo)) {
      return false;
    }
    // HashMap accepts a null key, so when the empty card is shown this lookup returns null and the
    // entity stage passes everything.
    final EntityFilter entityFilter = filters.get(selectedReference);
    return entityFilter == null || entityFilter.acceptMo(compoMo);
  }

  @Override
  public JPanel getComponent() {
    return mainPanel;
  }

  @Override
  public void refresh() {
    entityTypeFilter.refresh();
    for (final EntityFilter entityFilter : filters.values()) {
      entityFilter.refresh();
    }
  }

  @Override
  public boolean isFilterEnabled() {
    // Only the type stage counts here; a pick in an entity card is not reflected.
    return entityTypeFilter.isFilterEnabled();
  }

  public JMoComboBox getEntityTypeCombo() {
    return entityTypeFilter.getComponent();
  }

  public JLabel getEntityLabel() {
    return entityLabel;
  }

  public JPanel getEntityCombo() {
    return entityPanel;
  }

  /**
   * Callback that EntityTypeFilter runs after each type selection, before the refresh functor,
   * with the selected type object.
   */
  interface SelectionListener {
    void selected(ManagedObject entityTypeMo);
  }

  /**
   * First stage: a combo of entity types, limited to the types linked from some composition. It
   * uses its own selection handler, so its picks stay inside this filter.
   */
  private static class EntityTypeFilter implements ComponentFilter<JMoComboBox> {
    private final JMoComboBox referenceTypeComboBox;
    private final MoSet moSet;
    private final MoSelectionHandler localSelectionHandler;
    private final List<SelectionListener> selectionListeners = new ArrayList<>();
    /**
     * Distinct REFERENCE_TYPE_ID values across all compositions. ReferenceTypeMoFilter reads this
     * set, and refresh reloads it.
     */
    private Set<Integer> compositionReferenceTypeIds;

    EntityTypeFilter(final MoSet moSet, final MoDescriptionHandler descriptionHandler,
                     final RefreshFunctor refreshFunctor) {

      this.moSet = moSet;
      localSelectionHandler = new MoSelectionHandler();

      // The combo's filter reads compositionReferenceTypeIds, so the set is filled before the
      // combo is built.
      loadCompositionReferenceTypeIds();

      final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, localSelectionHandler, descriptionHandler, false);
      // A type must pass both filters: the link filter for REFERENCE_TYPE_ID, and
      // ReferenceTypeMoFilter, which keeps only the ids in use.
      referenceTypeComboBox = editorFactory.getSelectionComboBox(TEntityTypeType.ID,
              new AndFilter(new MoFilter[]{LinkFieldFilters.get(FUAManagementCompoType.REFERENCE_TYPE_ID), new ReferenceTypeMoFilter()}), true,
              new SelectionChange.Default(TEntityTypeType.INSTANCE, localSelectionHandler) {
                @Override
                public void selected(final ManagedObject entityTypeMo) {
                  // The base handling runs first, then the listeners switch the reference card,
                  // and the refresh comes last so filtering sees the new card.
                  super.selected(entityTypeMo);
                  for (final SelectionListener selectionListener : selectionListeners) {
                    selectionListener.selected(entityTypeMo);
                  }
                  refreshFunctor.refresh();
                }
              });
      referenceTypeComboBox.setName(MoGuiUtils.getFieldFullName(FUAManagementCompoType.REFERENCE_TYPE_ID));

    }

    @Override
    public void clear() {
      referenceTypeComboBox.setSelectedItem(null);
      referenceTypeComboBox.repaint();
    }

    @Override
    public boolean acceptMo(final ManagedObject compoMo) {
      // The selection is read from the local handler, not from the combo's selected item.
      final ManagedObject selectedEntityTypeMo = localSelectionHandler.getLastSelectedMo(TEntityTypeType.INSTANCE);
      if (selectedEntityTypeMo == null) {
        return true;
      }

      // The composition's linked type object is resolved in moSet and compared to the selection on
      // TEntityTypeType.ID.
      final ManagedObject compositionReferenceTypeMo = MoLinkUtils.findTargetMo(compoMo, FUAManagementCompoType.REFERENCE_TYPE_ID, moSet);

      return MoUtils.fieldIsEquals(TEntityTypeType.ID, selectedEntityTypeMo, compositionReferenceTypeMo);
    }

    @Override
    public JMoComboBox getComponent() {
      return referenceTypeComboBox;
    }

    @Override
    public void refresh() {
      // The ids are reloaded before the combo refresh so that added or removed compositions change
      // the offered types.
      loadCompositionReferenceTypeIds();
      referenceTypeComboBox.refresh();
    }

    private void loadCompositionReferenceTypeIds() {
      compositionReferenceTypeIds = moSet.getAll(FUAManagementCompoType.INSTANCE)
              .getUniqueValues(FUAManagementCompoType.REFERENCE_TYPE_ID);
    }

    @Override
    public boolean isFilterEnabled() {
      return referenceTypeComboBox.getSelectedItem() != null;
    }

    void addSelectionListener(final SelectionListener selectionListener) {
      selectionListeners.add(selectionListener);
    }

    private class ReferenceTypeMoFilter implements MoFilter {
      @Override
      public boolean accept(final ManagedObject sourceMo) {
        if (sourceMo == null) {
          return true;
        }
        // Example: if compositions reference only type ids 3 and 5, a type with id 4 is left out
        // of the combo.
        return compositionReferenceTypeIds.contains(sourceMo.get(TEntityTypeType.ID));
      }

    }
  }

  /**
   * Second stage for one object type: a filterable combo of that type's objects, limited to those
   * that compositions of the matching entity type reference through REFERENCE_ID.
   */
  private static class EntityFilter implements ComponentFilter<JMoFilterableCombo> {
    final JMoFilterableCombo referenceComboBox;
    final MoSelectionHandler localSelectionHandler;
    final MoSet moSet;
    private final ObjectType objectType;
    /**
     * Single entity type id mapped from objectType; loadCompositionReferenceIds uses it to choose
     * compositions by REFERENCE_TYPE_ID.
     */
    private final Integer entityTypeId;
    private Set<Integer> compositionReferenceIds;

    EntityFilter(final ObjectType objectType, final MoSet moSet, final MoDescriptionHandler descriptionHandler,
                 final RefreshFunctor refreshFunctor) {
      this.objectType = objectType;
      localSelectionHandler = new MoSelectionHandler();
      this.moSet = moSet;
      entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(objectType);
      // entityTypeId is set just above, and ReferenceMoFilter reads the loaded ids, so this call
      // must come before the combo is built.
      loadCompositionReferenceIds();
      final StringField namingField = TypeStringifiers.getNamingField(objectType);

      final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, localSelectionHandler, descriptionHandler, false);
      final JMoFilterableComboBuilder builder = JMoFilterableComboBuilder.initWith(namingField)
              .withStringificationSwitch(EntityStringificationSwitchListener.forIndex()).withMoFilter(new ReferenceMoFilter());
      referenceComboBox = editorFactory.getFilterableComboBox(builder);
      referenceComboBox.setName(MoGuiUtils.getFieldFullName(namingField));

      // Unlike the type stage, this stage triggers the refresh from a listener on the local
      // selection handler for its object type.
      localSelectionHandler.addListener(objectType, new MoSingleSelectionListener() {
        @Override
        public void moSelected(final ManagedObject shareMo) {
          refreshFunctor.refresh();
        }
      });
    }

    @Override
    public boolean acceptMo(final ManagedObject compoMo) {
      final ManagedObject selectedReferenceMo = localSelectionHandler.getLastSelectedMo(objectType);
      if (selectedReferenceMo == null) {
        return true;
      }

      // The composition's REFERENCE_ID is compared with the selected object's id field;
      // REFERENCE_TYPE_ID is left to the type stage.
      final Integer compositionReferenceId = compoMo.get(FUAManagementCompoType.REFERENCE_ID);
      final Object entityId = selectedReferenceMo.get(objectType.getIdField());

      return Utils.equals(compositionReferenceId, entityId);
    }

    @Override
    public void clear() {
      referenceComboBox.clearSelection();
    }

    @Override
    public JMoFilterableCombo getComponent() {
      return referenceComboBox;
    }

    @Override
    public void refresh() {
      loadCompositionReferenceIds();
      referenceComboBox.refresh();
    }

    private void loadCompositionReferenceIds() {
      // Only compositions whose REFERENCE_TYPE_ID equals entityTypeId contribute ids, so objects
      // referenced under another entity type id are not offered here.
      compositionReferenceIds = moSet.getAll(FUAManagementCompoType.INSTANCE,
              new MoFieldFilter(FUAManagementCompoType.REFERENCE_TYPE_ID, entityTypeId))
              .getUniqueValues(FUAManagementCompoType.REFERENCE_ID);
    }

    @Override
    public boolean isFilterEnabled() {
      // isFilterEnabled uses the combo's selected item, while acceptMo uses the local handler's
      // last selection.
      return referenceComboBox.getSelectedItem() != null;
    }

    private class ReferenceMoFilter implements MoFilter {
      @Override
      public boolean accept(final ManagedObject sourceMo) {
        if (sourceMo == null) {
          return true;
        }
        // An object is offered only if its own id field value appears among the collected
        // REFERENCE_ID values.
        return compositionReferenceIds.contains(sourceMo.get(objectType.getIdField()));
      }

    }
  }
}
