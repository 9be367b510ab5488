/*
 * Filters rows by a case-insensitive substring match on one string field, read from the share
 * itself, from its portfolio, or from the share class that a composition row points to. Each key
 * release in the text field triggers the refresh functor. An empty text disables the filter and
 * every row passes. The constructor is private, so only the nested variants can extend the class.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.filter;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.fua.FUAManagementCompoType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public abstract class TextFieldFilter implements ComponentFilter<JTextField>
{
  final JTextField textField;
  final StringField stringField;
  final MoSet       moSet;

  /**
   * Being private, this constructor can be called only from the nested subclasses below.
   */
  private TextFieldFilter(final StringField stringField, final MoSet moSet, final RefreshFunctor refreshFunctor)
  {
    this.moSet = moSet;

    this.stringField = stringField;
    textField = new JTextField();

    // keyReleased is used so the refresh runs once the typed character is already in the field's
    // text.
    textField.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyReleased(final KeyEvent e)
      {
        refreshFunctor.refresh();
      }
    });

    textField.setName(MoGuiUtils.getFieldFullName(stringField));
  }

  @Override
  public void clear()
  {
    // Empty text turns the filter off. No refresh is triggered here, since the listener reacts
    // only to key releases.
    textField.setText("");
  }

  @Override
  public JTextField getComponent()
  {
    return textField;
  }

  @Override
  public void refresh()
  {
  }

  @Override
  public boolean isFilterEnabled()
  {
    return StringUtils.isNotEmpty(textField.getText());
  }

  /**
   * A null linked object or an empty field value is rejected. Both sides are upper-cased, so for
   * example "Global Equity" matches the text "eq".
   */
  boolean acceptMo(final ManagedObject mo, final StringField field, final String expectedText)
  {
    if (mo == null)
      return false;

    final String value = mo.get(field);
    if (StringUtils.isEmptyString(value))
      return false;

    return value.toUpperCase().contains(expectedText.toUpperCase());
  }

  public static class Portfolio extends TextFieldFilter
  {
    public Portfolio(final StringField stringField, final MoSet moSet, final RefreshFunctor refreshFunctor)
    {
      super(stringField, moSet, refreshFunctor);
    }

    @Override
    public boolean acceptMo(final ManagedObject shareMo)
    {
      // The empty-text check comes before the link lookup, so a share without a portfolio is
      // rejected only while text is entered.
      if (StringUtils.isEmptyString(textField.getText()))
        return true;

      // Resolves the share's portfolio, and the text is matched against that portfolio's field.
      final ManagedObject portfMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID,
          moSet);
      return super.acceptMo(portfMo, stringField, textField.getText());
    }
  }

  public static class Share extends TextFieldFilter
  {
    public Share(final StringField stringField, final MoSet moSet, final RefreshFunctor refreshFunctor)
    {
      super(stringField, moSet, refreshFunctor);
    }

    @Override
    public boolean acceptMo(final ManagedObject shareMo)
    {
      if (StringUtils.isEmptyString(textField.getText()))
        return true;

      return super.acceptMo(shareMo, stringField, textField.getText());
    }
  }

  public static class CompositionShare extends TextFieldFilter
  {
    public CompositionShare(final StringField stringField, final MoSet moSet, final RefreshFunctor refreshFunctor)
    {
      super(stringField, moSet, refreshFunctor);
    }

    @Override
    public boolean acceptMo(final ManagedObject compoMo)
    {
      if (StringUtils.isEmptyString(textField.getText()))
        return true;

      // The composition's ENTITY_ID is resolved explicitly as a PortfolioShareClassType object. If
      // no share is found, the base check rejects the row.
      final ManagedObject shareMo = MoLinkUtils.findTargetMo(compoMo, FUAManagementCompoType.ENTITY_ID, PortfolioShareClassType.INSTANCE, moSet);
      return super.acceptMo(shareMo, stringField, textField.getText());
    }
  }
}
