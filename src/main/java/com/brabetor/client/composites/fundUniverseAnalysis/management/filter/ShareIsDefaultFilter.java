/*
 * Filters share rows on their IS_DEFAULT flag using a combo with three fixed entries: empty, Yes
 * and No. Any change of selection triggers the refresh functor. acceptMo turns the selected index
 * into the flag value it expects.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class ShareIsDefaultFilter implements ComponentFilter<JComboBox>
{
  private final JComboBox selectionComboBox;
  /**
   * Index 1 is Yes because of the order in which items are added: null at 0, Yes at 1, No at 2.
   */
  private static final int YES_INDEX = 1;

  public ShareIsDefaultFilter(final RefreshFunctor refreshFunctor)
  {
    selectionComboBox = new JComboBox();

    selectionComboBox.addItem(null);
    selectionComboBox.addItem(ATRResource.getString("key.Yes"));
    selectionComboBox.addItem(ATRResource.getString("key.No"));

    selectionComboBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(final ActionEvent e)
      {
        refreshFunctor.refresh();
      }
    });
    selectionComboBox.setName(MoGuiUtils.getFieldFullName(PortfolioShareClassType.IS_DEFAULT));
  }

  @Override
  public void clear()
  {
    selectionComboBox.setSelectedItem(null);
    selectionComboBox.repaint();
  }

  @Override
  public boolean acceptMo(final ManagedObject shareMo)
  {
    // An empty selection disables the filter, so every share passes.
    if (selectionComboBox.getSelectedItem() == null) { return true; }

    // Selecting No gives index 2, so isYesSelected is false and only non-default shares pass.
    final boolean isYesSelected = IntegerUtils.equals(Integer.valueOf(selectionComboBox.getSelectedIndex()), Integer.valueOf(YES_INDEX));

    // A share with no IS_DEFAULT value counts as not default: it passes under No and fails under
    // Yes.
    if (shareMo.get(PortfolioShareClassType.IS_DEFAULT) == null) { return !isYesSelected; }

    return shareMo.get(PortfolioShareClassType.IS_DEFAULT).booleanValue() == isYesSelected;
  }

  @Override
  public JComboBox getComponent()
  {
    return selectionComboBox;
  }

  /**
   * Nothing to reload here, because the combo's items are fixed when it is built.
   */
  @Override
  public void refresh()
  {}

  @Override
  public boolean isFilterEnabled()
  {
    return selectionComboBox.getSelectedItem() != null;
  }
}
