package com.brabetor.client.components.index;

import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.metamodel.index.CompositeIndexType;

/**
 * Builder class for {@link IndexPanel} components.
 */
public class IndexComboBoxBuilder {

  private final JMoEditorFactory editorFactory;
  private MoSelectionHandler selectionHandler;
  private MoFilter indexMoFilter;
  private MoStringifier nameStringifier;
  private MoStringifier codeStringifier;
  private MoComparableProvider moComparableProvider;
  private String indexComboBoxName;
  private Integer comboMaximumWidth;

  private boolean withShortcuts=true;
  private static final Integer DEFAULT_MAXIMUM_WIDTH = 400;

  /**
   * Private, so every instance starts from init(); the factory is the only required setting and is
   * used only when get() builds the combo.
   */
  private IndexComboBoxBuilder(JMoEditorFactory editorFactory) {
    this.editorFactory = editorFactory;
  }

  /**
   * Initializes a builder for editing index combo box.
   *
   * @param editorFactory editor factory to create index combo box
   * @return an instance of {@link IndexComboBoxBuilder}
   */
  public static IndexComboBoxBuilder init(JMoEditorFactory editorFactory) {
    return new IndexComboBoxBuilder(editorFactory);
  }

  /**
   * Adds the selection handler for the index combo box.
   *
   * @param selectionHandler the selection handler
   * @return the instance of {@link IndexComboBoxBuilder} with the selection handler
   */
  public IndexComboBoxBuilder withSelectionHandler(MoSelectionHandler selectionHandler) {
    this.selectionHandler = selectionHandler;
    return this;
  }

  /**
   * Sets the index filter.
   *
   * @param indexMoFilter the index filter
   * @return the instance of {@link IndexComboBoxBuilder} with an index filter
   */
  public IndexComboBoxBuilder withMoFilter(MoFilter indexMoFilter) {
    this.indexMoFilter = indexMoFilter;
    return this;
  }

  /**
   * Returns a {@link JMoFilterableCombo} with current settings.
   *
   * @return a {@link JMoFilterableCombo} UI component
   */
  public JMoFilterableCombo get() {

      // Every optional setting below is applied only when non-null, so the builder's own defaults
      // stay in force for anything the caller never set.
      JMoFilterableComboBuilder builder = JMoFilterableComboBuilder
        .initWith(CompositeIndexType.INDEX_NAME);

    builder.withStringificationSwitch(EntityStringificationSwitchListener.forIndex());
    // The unlimited width is set up front and set again at the end when no width was given, so the
    // result never depends on the builder's own default.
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

    if (indexComboBoxName != null) {
      builder.withName(indexComboBoxName);
    }
    // A null width means no limit, not DEFAULT_MAXIMUM_WIDTH; callers who want the 400 default
    // must call setToDefaultMaximumWidth().
    if (comboMaximumWidth != null) {
      builder.withMaximumWidth(comboMaximumWidth);
    } else {
      builder.withMaximumWidth(JComboUtils.NO_MAXIMUM_WIDTH);
    }
    // Each call builds a fresh combo from the current settings, so changing the builder afterwards
    // does not affect combos already returned.
    return editorFactory.getFilterableComboBox(builder);
  }

  /**
   * Returns an {@link IndexPanel} with current settings.
   *
   * @param moAccess           the mo access
   * @param selectionHandler   the selection handler
   * @return a {@link IndexPanel} UI component
   */
  public IndexPanel get(final MoAccess moAccess, final MoSelectionHandler selectionHandler) {
    // The selection handler passed here goes to the panel's shortcut buttons; it is separate from
    // the one set with withSelectionHandler, which only reaches the combo.
    return new IndexPanel(get(), moAccess, selectionHandler, withShortcuts);
  }

    /**
     * Returns an {@link IndexPanel} with current settings.
     *
     * @param moAccess           the mo access
     * @param selectionHandler   the selection handler
     * @param beginDate			 composition begin date
     * @param endDate			 composition end date
     * @return a {@link IndexPanel} UI component
     */
    public IndexPanel get(final MoAccess moAccess, final MoSelectionHandler selectionHandler, GUIDateComboBox beginDate,
                          GUIDateComboBox endDate) {
        // The date combos are read only when the composition button is pressed, so they may be
        // changed after the panel is built.
        return new IndexPanel(get(), moAccess, selectionHandler, withShortcuts, beginDate, endDate);
    }

  /**
   * Sets DEFAULT maximum width for combo box
   * @return this builder
   */
  public IndexComboBoxBuilder setToDefaultMaximumWidth(){
    // Goes through withMaximumWidth, so a later withMaximumWidth call still overrides the default,
    // and the reverse as well.
    this.withMaximumWidth(DEFAULT_MAXIMUM_WIDTH);
    return this;
  }

  /**
   * Sets name stringifier for the index combobox
   * @param nameStringifier the name stringifier
   * @return this builder
   */
  public IndexComboBoxBuilder withNameStringifier(final MoStringifier nameStringifier) {
    this.nameStringifier = nameStringifier;
    return this;
  }

  /**
   * Sets code stringifier for the index combobox
   * @param codeStringifier the code stringifier
   * @return this builder
   */
  public IndexComboBoxBuilder withCodeStringifier(final MoStringifier codeStringifier) {
    this.codeStringifier = codeStringifier;
    return this;
  }

  /**
   * Sets ComparableProvider for the index combobox, which tells how the MOs are sorted
   * @param moComparableProvider the comparable provider
   * @return this builder
   */
  public IndexComboBoxBuilder withComparableProvider(final MoComparableProvider moComparableProvider) {
    this.moComparableProvider = moComparableProvider;
    return this;
  }

  /**
   * Sets index combobox name
   * @param indexComboBoxName the combobox name
   * @return this builder
   */
  public IndexComboBoxBuilder withName(final String indexComboBoxName) {
    this.indexComboBoxName = indexComboBoxName;
    return this;
  }

  /**
   * Null clears an earlier width and makes get() fall back to no maximum width.
   */
  public IndexComboBoxBuilder withMaximumWidth(final Integer comboMaximumWidth) {
    this.comboMaximumWidth = comboMaximumWidth;
    return this;
  }

  /**
   * Leaves out the shortcut buttons, so that just the combo box is shown
   * @return this builder
   */
  public IndexComboBoxBuilder withoutShortcuts(){
    this.withShortcuts =false;
    return this;
  }

}
