/*
 * Filters composition objects by the source-holding object they link to through SOURCE_HOLDING_ID.
 * The combo lists only the source holdings used by some composition, through a cached id set that
 * refresh reloads before refreshing the combo. A pick goes through the base selection handling on
 * a local selection handler and then calls the shared refresh functor. acceptMo compares the
 * linked object's TSourceHoldingType.ID with the last selection and accepts every object when
 * nothing is selected.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.filter;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.fua.FUAManagementCompoType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.util.Set;

public class CompositionSourceFilter implements ComponentFilter<JMoComboBox> {
  private final JMoComboBox sourceHoldingCombo;
  private final MoSelectionHandler localSelectionHandler;
  private final MoSet moSet;
  /**
   * Distinct SOURCE_HOLDING_ID values across all compositions; SourceMoFilter reads this set to
   * limit the combo.
   */
  private Set<Integer> compositionSourceIds;

  public CompositionSourceFilter(final MoSet moSet, final MoDescriptionHandler descriptionHandler,
                                 final RefreshFunctor refreshFunctor) {
    localSelectionHandler = new MoSelectionHandler();
    this.moSet = moSet;

    final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, localSelectionHandler, descriptionHandler, false);
    // The ids are loaded before the combo is built because SourceMoFilter reads
    // compositionSourceIds.
    loadCompositionSourceIds();
    sourceHoldingCombo = editorFactory.getSelectionComboBox(TSourceHoldingType.ID, new SourceMoFilter(), true,
            new SelectionChange.Default(TSourceHoldingType.INSTANCE, localSelectionHandler) {
              @Override
              public void selected(final ManagedObject sourceMo) {
                // The base handling runs before the refresh, so filtering starts only after the
                // pick has been handled.
                super.selected(sourceMo);
                refreshFunctor.refresh();
              }
            });
    sourceHoldingCombo.setName(MoGuiUtils.getFieldFullName(FUAManagementCompoType.SOURCE_HOLDING_ID));
  }

  private void loadCompositionSourceIds() {
    compositionSourceIds = moSet.getAll(FUAManagementCompoType.INSTANCE)
        .getUniqueValues(FUAManagementCompoType.SOURCE_HOLDING_ID);
  }

  @Override
  public boolean acceptMo(final ManagedObject compoMo) {
    final ManagedObject selectedSourceMo = localSelectionHandler.getLastSelectedMo(TSourceHoldingType.INSTANCE);
    final ManagedObject compositionSourceMo = MoLinkUtils.findTargetMo(compoMo, FUAManagementCompoType.SOURCE_HOLDING_ID, moSet);
    // Example: with source holding id 2 selected, a composition linked to source 2 passes and one
    // linked to source 4 is rejected.
    return selectedSourceMo == null || MoUtils.fieldIsEquals(TSourceHoldingType.ID, compositionSourceMo, selectedSourceMo);
  }

  @Override
  public boolean isFilterEnabled() {
    return sourceHoldingCombo.getSelectedItem() != null;
  }

  @Override
  public void clear() {
    sourceHoldingCombo.setSelectedItem(null);
    sourceHoldingCombo.repaint();
  }

  @Override
  public JMoComboBox getComponent() {
    return sourceHoldingCombo;
  }

  @Override
  public void refresh() {
    // The id set is reloaded first so that the combo refresh offers exactly the source holdings
    // currently in use.
    loadCompositionSourceIds();
    sourceHoldingCombo.refresh();
  }

  private class SourceMoFilter implements MoFilter {
    @Override
    public boolean accept(final ManagedObject sourceMo) {
      if (sourceMo == null) {
        return true;
      }
      // A source holding is offered only if its TSourceHoldingType.ID appears among the collected
      // SOURCE_HOLDING_ID values.
      return compositionSourceIds.contains(sourceMo.get(TSourceHoldingType.ID));
    }
  }
}
