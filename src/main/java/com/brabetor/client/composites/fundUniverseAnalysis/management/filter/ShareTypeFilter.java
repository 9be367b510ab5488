/*
 * Filters share rows by share type, chosen from a combo of TPShareType objects backed by a local
 * selection handler. Selecting a type triggers the refresh functor. acceptMo then compares each
 * share's linked type with the last selected type, and every share passes while none is selected.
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
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.internaltypology.TPShareType;

public class ShareTypeFilter implements ComponentFilter<JMoComboBox>
{
  private final JMoComboBox pShareTypeCombo;
  private final MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
  private final MoSet moSet;

  public ShareTypeFilter(final MoSet moSet, final MoDescriptionHandler descriptionHandler, final RefreshFunctor refreshFunctor)
  {
    this.moSet = moSet;
    final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, localSelectionHandler, descriptionHandler, false);
    // MoFilter.ALL offers every share type in moSet. The currency filter, by contrast, narrows its
    // list to the values in use.
    pShareTypeCombo = editorFactory.getSelectionComboBox(TPShareType.ID, MoFilter.ALL, true, new SelectionChange.Default(
        TPShareType.INSTANCE, localSelectionHandler)
    {
      @Override
      public void selected(final ManagedObject shareTypeMo)
      {
        // super.selected runs first so the default selection handling on localSelectionHandler
        // comes before the refresh.
        super.selected(shareTypeMo);
        refreshFunctor.refresh();
      }
    });
    pShareTypeCombo.setName(MoGuiUtils.getFieldFullName(PortfolioShareClassType.P_SHARE_TYPE_ID));
  }

  @Override
  public boolean acceptMo(final ManagedObject shareMo)
  {
    final ManagedObject selectedShareTypeMo = localSelectionHandler.getLastSelectedMo(TPShareType.INSTANCE);
    // Follows the share's P_SHARE_TYPE_ID link to its type object in moSet.
    final ManagedObject shareTypeMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.P_SHARE_TYPE_ID, moSet);
    // With no selection every share passes. Otherwise the TPShareType.ID fields of the share's
    // type and the selected type must be equal.
    return selectedShareTypeMo == null || MoUtils.fieldIsEquals(TPShareType.ID, shareTypeMo, selectedShareTypeMo);
  }

  @Override
  public boolean isFilterEnabled()
  {
    // The enabled state comes from the combo's selected item, not from the selection handler that
    // acceptMo reads.
    return pShareTypeCombo.getSelectedItem() != null;
  }

  @Override
  public void clear()
  {
    pShareTypeCombo.setSelectedItem(null);
    pShareTypeCombo.repaint();
  }

  @Override
  public JMoComboBox getComponent()
  {
    return pShareTypeCombo;
  }

  @Override
  public void refresh()
  {
    // Delegates to the combo so its list of types is reloaded.
    pShareTypeCombo.refresh();
  }
}
