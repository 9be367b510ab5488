package com.brabetor.client.components.index;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.metamodel.param.IndexLotType;

/**
 * Builder class for {@link IndexGroupPanel} components.
 */
public class IndexGroupComboBoxBuilder {

  private final JMoEditorFactory editorFactory;
  private MoSelectionHandler selectionHandler;
  private MoFilter indexMoFilter;
  private MoStringifier nameStringifier;
  private MoStringifier codeStringifier;
  private MoComparableProvider moComparableProvider;
  private String indexLotComboBoxName;
  private Integer comboMaximumWidth;

  private boolean withShortcut =true;

  /**
   * Private, so instances are made only through init().
   */
  private IndexGroupComboBoxBuilder(JMoEditorFactory editorFactory) {
    this.editorFactory = editorFactory;

  }

  /**
   * Initializes a builder for editing index group.
   *
   * @param editorFactory editor factory to create index group combo box
   * @return an instance of {@link IndexGroupComboBoxBuilder}
   */
  public static IndexGroupComboBoxBuilder init(JMoEditorFactory editorFactory) {
    return new IndexGroupComboBoxBuilder(editorFactory);
  }

  /**
   * Adds the selection handler for the index group combo box.
   *
   * @param selectionHandler the selection handler
   * @return the instance of {@link IndexGroupComboBoxBuilder} with the selection handler
   */
  public IndexGroupComboBoxBuilder withSelectionHandler(MoSelectionHandler selectionHandler) {
    this.selectionHandler = selectionHandler;
    return this;
  }

  /**
   * Sets the index group filter.
   *
   * @param indexMoFilter the index group filter
   * @return the instance of {@link IndexGroupComboBoxBuilder} with an index group filter
   */
  public IndexGroupComboBoxBuilder withMoFilter(MoFilter indexMoFilter) {
    this.indexMoFilter = indexMoFilter;
    return this;
  }

  /**
   * Returns a {@link JMoFilterableCombo} with current settings.
   *
   * @return a {@link JMoFilterableCombo} UI component
   */
  public JMoFilterableCombo get() {

      // Unlike the index builder, no stringification switch is installed here.
      JMoFilterableComboBuilder builder = JMoFilterableComboBuilder
        .initWith(IndexLotType.NAME);

      // Set before the optional settings so that a null comboMaximumWidth leaves the combo with no
      // width limit.
      builder.withMaximumWidth(JComboUtils.NO_MAXIMUM_WIDTH);

    if (selectionHandler != null) {
      builder.withSelectionHandler(selectionHandler);
    }
    if (indexMoFilter != null) {
      builder.withMoFilter(indexMoFilter);
    }

    if (nameStringifier != null) {
      builder.withNameStringifier(nameStringifier);
    }
    if (codeStringifier != null) {
      builder.withCodeStringifier(codeStringifier);
    }

    if (moComparableProvider != null) {
      builder.withMoComparableProvider(moComparableProvider);
    }

    if (indexLotComboBoxName != null) {
      builder.withName(indexLotComboBoxName);
    }
    // No else branch is needed because the unlimited width was already set above.
    if (comboMaximumWidth != null) {
      builder.withMaximumWidth(comboMaximumWidth);
    }

    return editorFactory.getFilterableComboBox(builder);
  }

  /**
   * Returns an {@link IndexGroupPanel} with current settings.
   *
   * @param moAccess           the mo access
   * @param selectionHandler   the selection handler
   * @return a {@link IndexGroupPanel} UI component
   */
  public IndexGroupPanel get(final MoAccess moAccess, final MoSelectionHandler selectionHandler) {
    // The handler given here drives the shortcut button; the combo itself only gets the one from
    // withSelectionHandler.
    return new IndexGroupPanel(get(), moAccess, selectionHandler, withShortcut);
  }

  /**
   * Sets name stringifier for the index group combobox
   * @param nameStringifier the name stringifier
   * @return this builder
   */
  public IndexGroupComboBoxBuilder withNameStringifier(final MoStringifier nameStringifier) {
    this.nameStringifier = nameStringifier;
    return this;
  }

  /**
   * Sets code stringifier for the index group combobox
   * @param codeStringifier the code stringifier
   * @return this builder
   */
  public IndexGroupComboBoxBuilder withCodeStringifier(final MoStringifier codeStringifier) {
    this.codeStringifier = codeStringifier;
    return this;
  }

  /**
   * Sets ComparableProvider for the index group combobox, which tells how the MOs are sorted
   * @param moComparableProvider the comparable provider
   * @return this builder
   */
  public IndexGroupComboBoxBuilder withComparableProvider(final MoComparableProvider moComparableProvider) {
    this.moComparableProvider = moComparableProvider;
    return this;
  }

  /**
   * Sets index group combobox name
   * @param indexLotComboBoxName the combobox name
   * @return this builder
   */
  public IndexGroupComboBoxBuilder withName(final String indexLotComboBoxName) {
    this.indexLotComboBoxName = indexLotComboBoxName;
    return this;
  }

  /**
   * Null means no width limit, because get() then keeps the unlimited width set up front.
   */
  public IndexGroupComboBoxBuilder withMaximumWidth(final Integer comboMaximumWidth) {
    this.comboMaximumWidth = comboMaximumWidth;
    return this;
  }

  /**
   * Leaves out the shortcut button, so that just the combo box is shown
   * @return this builder
   */
  public IndexGroupComboBoxBuilder withoutShortcut(){
    this.withShortcut =false;
    return this;
  }

}
