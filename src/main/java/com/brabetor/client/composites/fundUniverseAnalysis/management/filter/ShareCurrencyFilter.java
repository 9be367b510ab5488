/*
 * Provides a currency combo-box filter for share rows, in two variants: one matches the share's
 * own currency and the other matches the currency of the share's portfolio. At construction the
 * subclass's computeCurrencyIds gathers the currency ids in use from the moSet, and the combo
 * lists only main currencies whose id is in that set. Picking a currency goes through a local
 * selection handler and triggers the refresh functor. acceptMo then compares each share with the
 * last selected currency, and every share passes while none is selected.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.filter;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.MainCurrencyMoFilter;

import java.util.Set;

public abstract class ShareCurrencyFilter implements ComponentFilter<JMoComboBox>
{
  private final JMoComboBox currencyCombo;
  final MoSelectionHandler  localSelectionHandler = new MoSelectionHandler();
  final MoSet               moSet;
  private final Set<Integer> currencyIds;

  ShareCurrencyFilter(final String name, final MoSet moSet, final MoDescriptionHandler descriptionHandler,
      final RefreshFunctor refreshFunctor)
  {
    this.moSet = moSet;
    // computeCurrencyIds is a subclass override called from this constructor, so it runs before
    // any subclass field initialiser; both overrides read only moSet, which is why moSet is
    // assigned on the line above. CurrencyMoFilter reads currencyIds, so it has to be set before
    // the combo below is built.
    currencyIds = computeCurrencyIds();

    final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, localSelectionHandler, descriptionHandler, false);
    // A currency is offered only if it passes both filters: it must be a main currency and be used
    // by the shares, or by their portfolios. Its label comes from CurrencyIsoCodeStringifier.
    currencyCombo = editorFactory.getSelectionComboBox(TCurrencyType.ID, new AndFilter(MainCurrencyMoFilter.onlyMainCurrencies(moSet), new CurrencyMoFilter()), true,
        new SelectionChange.Default(TCurrencyType.INSTANCE, localSelectionHandler)
        {
          @Override
          public void selected(final ManagedObject currencyMo)
          {
            // super.selected runs before the refresh, so the default selection handling on
            // localSelectionHandler comes first and the re-filtering after it.
            super.selected(currencyMo);
            refreshFunctor.refresh();
          }
        }, new CurrencyIsoCodeStringifier());
    currencyCombo.setName(name);
  }

  @Override
  public boolean acceptMo(final ManagedObject shareMo)
  {
    final ManagedObject currencyMo = localSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
    // When no currency is selected every share passes. Otherwise the subclass accept decides, and
    // it repeats the same null check.
    return currencyMo == null || accept(shareMo);
  }

  @Override
  public boolean isFilterEnabled()
  {
    // The enabled state is read from the combo's selected item, while acceptMo reads the selection
    // handler.
    return currencyCombo.getSelectedItem() != null;
  }

  protected abstract boolean accept(final ManagedObject shareMo);

  @Override
  public void clear()
  {
    currencyCombo.setSelectedItem(null);
    currencyCombo.repaint();
  }

  @Override
  public JMoComboBox getComponent()
  {
    return currencyCombo;
  }

  @Override
  public void refresh()
  {
    currencyCombo.refresh();
  }

  /**
   * Gives the set of currency ids the combo may offer. It is called only once, from the
   * constructor, so the set stays fixed for the life of the filter.
   */
  protected abstract Set<Integer> computeCurrencyIds();

  public static class Portfolio extends ShareCurrencyFilter
  {
    public Portfolio(final MoSet moSet, final MoDescriptionHandler descriptionHandler,
        final RefreshFunctor refreshFunctor)
    {
      super(MoGuiUtils.getFieldFullName(PortfolioType.CURRENCY_ID), moSet, descriptionHandler, refreshFunctor);
    }

    @Override
    public boolean accept(final ManagedObject shareMo)
    {
      final ManagedObject currencyMo = localSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
      if (currencyMo == null) { return true; }
      // Takes two link hops: share to portfolio through PORTF_ID, then portfolio to currency
      // through CURRENCY_ID.
      final ManagedObject portfMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, moSet);
      final ManagedObject portfCurrencyMo = MoLinkUtils.findTargetMo(portfMo, PortfolioType.CURRENCY_ID, moSet);

      // Passes when the selected currency and the portfolio's currency have equal TCurrencyType.ID
      // values.
      return MoUtils.fieldIsEquals(TCurrencyType.ID, currencyMo, portfCurrencyMo);
    }

    @Override
    protected Set<Integer> computeCurrencyIds()
    {
      // Collects the portfolio ids referenced by share classes, loads those portfolios, and
      // returns their distinct currency ids. For example, shares in portfolios 7 and 9 that are
      // both in currency 3 yield {3}.
      final Set<Integer> portfolioIds = moSet.getAll(PortfolioShareClassType.INSTANCE).getUniqueValues(PortfolioShareClassType.PORTF_ID);
      final MoList portfolioMos = moSet.getAll(PortfolioType.INSTANCE, new InMoFilter(PortfolioType.ID, portfolioIds));
      return portfolioMos.getUniqueValues(PortfolioType.CURRENCY_ID);
    }
  }

  public static class Share extends ShareCurrencyFilter
  {
    public Share(final MoSet moSet, final MoDescriptionHandler descriptionHandler, final RefreshFunctor refreshFunctor)
    {
      super(MoGuiUtils.getFieldFullName(PortfolioShareClassType.CURRENCY_ID), moSet, descriptionHandler, refreshFunctor);
    }

    @Override
    public boolean accept(final ManagedObject shareMo)
    {
      final ManagedObject currencyMo = localSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
      if (currencyMo == null) { return true; }
      // Takes one hop, from the share class to its own currency through CURRENCY_ID.
      final ManagedObject shareCurrencyMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.CURRENCY_ID, moSet);

      return MoUtils.fieldIsEquals(TCurrencyType.ID, currencyMo, shareCurrencyMo);
    }

    @Override
    protected Set<Integer> computeCurrencyIds()
    {
      final MoList shareMos = moSet.getAll(PortfolioShareClassType.INSTANCE);
      // Returns the distinct CURRENCY_ID values across every share class in moSet.
      return shareMos.getUniqueValues(PortfolioShareClassType.CURRENCY_ID);
    }
  }

  // Keeps only the currencies actually used by the shares (or their portfolios)
  private class CurrencyMoFilter implements MoFilter
  {
    @Override
    public boolean accept(final ManagedObject currencyMo)
    {
      // A null entry is accepted here, so this filter never removes it.
      if (currencyMo == null) { return true; }

      return currencyIds.contains(currencyMo.get(TCurrencyType.ID));
    }
  }
}
