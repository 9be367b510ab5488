/*
 * Filters effect override rules against four link-field combos (portfolio, fixed income category,
 * instrument type, instrument) and an optional date, so the panel itself can be used as a
 * MoFilter. accept() ANDs each combo's predicate with a date-range check, and a combo with no
 * selection lets every object through. The View and Clear buttons rebuild a template rule from the
 * current selections, then ask the owning EffectOverridePanel to refresh, passing whether any
 * criterion is set. The combos and date picker are created by createLayout in the constructor, so
 * they exist before accept can be called.
 */
package com.brabetor.client.fia.effectoverride;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.panel.ShowHidePanel;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EffectOverrideFilterPanel extends JPanel implements MoFilter {

  private final MoAccess moAccess;

  private final EffectOverridePanel effectOverridePanel;

  private final MoDescriptionHandler descriptionHandler;

  private final MoSelectionHandler selectionHandler;

  private final MoSet moSet;

  /**
   * Every combo built by createEditor, keyed by its link field; Clear walks it to reset the
   * selections, and its values are passed together for automatic sizing.
   */
  private final Map<LinkField, JMoFilterableCombo> fieldEditors;

  private final boolean isRightReadOnly;

  private FilteredComboBox ptfFilteredCombobox;

  private FilteredComboBox fixedIncomeCategoryFilteredCombobox;

  private FilteredComboBox instrumentTypeFilteredComboBox;

  private FilteredComboBox instrumentFilteredCombobox;

  private GUIDateComboBox dateComboBox;

  /**
   * Template rule built from the selections at the last View or Clear click; it stays null until
   * one of those buttons is first pressed.
   */
  private ManagedObject moInitializedWithDefaultValues;

  EffectOverrideFilterPanel(
      final MoAccess moAccess,
      final MoSet moSet,
      final boolean isRightReadOnly,
      final EffectOverridePanel effectOverridePanel) {
    this.moAccess = moAccess;
    this.moSet = moSet;
    this.isRightReadOnly = isRightReadOnly;
    this.effectOverridePanel = effectOverridePanel;
    this.descriptionHandler = moAccess.getDescriptionHandler();
    this.selectionHandler = new MoSelectionHandler();
    this.fieldEditors = new HashMap<>();
    // Must run after fieldEditors, selectionHandler and the other fields are assigned, because
    // building the combos reads them.
    createLayout();
  }

  /** {@inheritDoc} */
  @Override
  public boolean accept(final ManagedObject effectOverrideRuleMo) {
    // Short-circuits left to right; for example, with only a portfolio chosen, the other three
    // combos accept everything, so the result is the portfolio match combined with the date check.
    return ptfFilteredCombobox.accept(effectOverrideRuleMo)
        && checkDate(effectOverrideRuleMo)
        && fixedIncomeCategoryFilteredCombobox.accept(effectOverrideRuleMo)
        && instrumentFilteredCombobox.accept(effectOverrideRuleMo)
        && instrumentTypeFilteredComboBox.accept(effectOverrideRuleMo);
  }

  private void createLayout() {
    JMoEditorFactory editorFactory =
        new JMoEditorFactory(
            moSet, selectionHandler, moAccess.getDescriptionHandler(), isRightReadOnly);
    JPanel criteriaPanel = createCriteriaPanel(editorFactory);
    // The ShowHidePanel is built around criteriaPanel with showAtStart(false), and criteriaPanel
    // itself fills the centre.
    ShowHidePanel showHidePanel =
        ShowHidePanel.Builder.init(criteriaPanel).showAtStart(false).get();
    setLayout(new BorderLayout());
    add(showHidePanel, BorderLayout.NORTH);
    add(criteriaPanel, BorderLayout.CENTER);
    setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
  }

  /**
   * With no date selected, every object passes; if both bounds are set, the date must lie between
   * them; if only the begin date is set, the date must be after it; otherwise the date is compared
   * with the end date only. For example, a begin on day 10 with no end and a selected day 15 gives
   * isAfter, so true.
   */
  private boolean checkDate(final ManagedObject effectOverrideRuleMo) {
    Date selectedDate = dateComboBox.getDate();
    if (selectedDate == null) { // no date selected: every rule passes
      return true;
    } else if (effectOverrideRuleMo.get(EffectOverrideRuleType.BEGIN_DATE) == null
        || effectOverrideRuleMo.get(EffectOverrideRuleType.END_DATE) == null) {
      if (effectOverrideRuleMo.get(EffectOverrideRuleType.BEGIN_DATE) != null) {
        return DateUtils.isAfter(
            selectedDate, effectOverrideRuleMo.get(EffectOverrideRuleType.BEGIN_DATE));
      }
      return DateUtils.isBefore(
          selectedDate, effectOverrideRuleMo.get(EffectOverrideRuleType.END_DATE));
    } else {
      return DateUtils.isBetween(
          selectedDate,
          effectOverrideRuleMo.get(EffectOverrideRuleType.BEGIN_DATE),
          effectOverrideRuleMo.get(EffectOverrideRuleType.END_DATE));
    }
  }

  private JPanel createCriteriaPanel(final JMoEditorFactory editorFactory) {
    // Each predicate rejects template objects outright, so once a combo has a selection, templates
    // drop out; with nothing selected, FilteredComboBox.accept never calls the predicate.
    ptfFilteredCombobox =
        new FilteredComboBox(
            EffectOverrideRuleType.PTF_ID,
            "ptfFilteredCombobox",
            editorFactory,
            fieldEditors,
            (final ManagedObject selectedItem, final ManagedObject moToCheck) -> {
              if (EffectOverrideTemplateType.INSTANCE.equals(moToCheck.getObjectType())) {
                return false;
              }
              // The comparison is made on the selected portfolio's ID, so a rule whose PTF_ID is
              // null yields false rather than an exception.
              return selectedItem.get(PortfolioType.ID).equals(moToCheck.get(EffectOverrideRuleType.PTF_ID));
            });
    fixedIncomeCategoryFilteredCombobox =
        new FilteredComboBox(
            EffectOverrideRuleType.INSTR_FIXED_INCOME_CATEGORY_ID,
            "fixedIncomeCategoryFilteredCombobox",
            editorFactory,
            fieldEditors,
            (final ManagedObject selectedItem, final ManagedObject moToCheck) -> {
              if (EffectOverrideTemplateType.INSTANCE.equals(moToCheck.getObjectType())){
                return false;
              }
              // The rule's category may be null; equals then returns false, so uncategorised rules
              // are hidden while a category is selected.
              Integer fixedIncomeCategoryId = moToCheck.get(EffectOverrideRuleType.INSTR_FIXED_INCOME_CATEGORY_ID);
              return selectedItem
                      .get(TFixedIncomeCategoryType.ID)
                      .equals(fixedIncomeCategoryId);
            });
    instrumentTypeFilteredComboBox =
        new FilteredComboBox(
            EffectOverrideRuleType.INSTR_TYPE_ID,
            "instrumentTypeFilteredComboBox",
            editorFactory,
            fieldEditors,
            (final ManagedObject selectedItem, final ManagedObject moToCheck) -> {
              if (EffectOverrideTemplateType.INSTANCE.equals(moToCheck.getObjectType())){
                return false;
              }
              return selectedItem
                  .get(TInstrumentTypeType.ID)
                  .equals(moToCheck.get(EffectOverrideRuleType.INSTR_TYPE_ID));
            });
    instrumentFilteredCombobox =
        new FilteredComboBox(
            EffectOverrideRuleType.INSTR_ID,
            "instrumentFilteredCombobox",
            editorFactory,
            fieldEditors,
            (final ManagedObject selectedItem, final ManagedObject moToCheck) -> {
              if (EffectOverrideTemplateType.INSTANCE.equals(moToCheck.getObjectType())){
                return false;
              }
              return selectedItem.get(InstrumentType.ID).equals(moToCheck.get(EffectOverrideRuleType.INSTR_ID));
            });
    // The date picker follows the moSet's current locale for its display.
    Locale locale = moSet.getCurrentLocale();
    dateComboBox = new GUIDateComboBox(locale);
    dateComboBox.setName("dateComboBox");

    // Grid rows: the portfolio alone, then category, type and instrument side by side, then the
    // date; each combo is labelled from the description handler.
    JPanel filtersPanel =
        GUIGridPanelBuilder.init()
            .add(new JLabel(descriptionHandler.getName(PortfolioType.INSTANCE)))
            .add(ptfFilteredCombobox.filteredCombo)
            .newRow()
            .add(
                new JLabel(
                    descriptionHandler.getName(
                        EffectOverrideRuleType.INSTR_FIXED_INCOME_CATEGORY_ID)))
            .add(fixedIncomeCategoryFilteredCombobox.filteredCombo)
            .add(new JLabel(descriptionHandler.getName(EffectOverrideRuleType.INSTR_TYPE_ID)))
            .add(instrumentTypeFilteredComboBox.filteredCombo)
            .add(new JLabel(descriptionHandler.getName(EffectOverrideRuleType.INSTR_ID)))
            .add(instrumentFilteredCombobox.filteredCombo)
            .newRow()
            .add(new JLabel(ATRResource.getString("Date")))
            .add(dateComboBox)
            .getFilledPanel();
    JPanel panel =
        GUIGridPanelBuilder.init()
            .add(filtersPanel)
            .newRow()
            .add(createClearViewPanel())
            .getFilledPanel();
    // Only the instrument combo is given a fixed size before all registered combos go through the
    // auto-size step.
    JComponentUtils.resizeComponent(instrumentFilteredCombobox.filteredCombo, new Dimension(300, 20));
    MoGuiUtils.autoAdjustComboBoxSize(
        fieldEditors.values().toArray(new JComponent[fieldEditors.values().size()]));
    return panel;
  }

  private JPanel createClearViewPanel() {
    JButton viewButton = createViewButton();

    JButton clearButton = new JButton(ATRResource.getString("Clear"), IconsResource.getImageIcon("clear.icon"));
    clearButton.setName("clearFilter");
    // Resets every registered combo and the date, then rebuilds the template, which therefore
    // carries no IDs, and refreshes with false because no criterion remains.
    clearButton.addActionListener(e -> {
      for (JMoFilterableCombo jMoFilteredCombo : fieldEditors.values()){
        jMoFilteredCombo.clearSelection();
        dateComboBox.setDate(null);
      }
      repaint();
      moInitializedWithDefaultValues = createMoInitializedWithDefaultValues();
      effectOverridePanel.refresh(false);
    });

    return GUIGridPanelBuilder.initAnchorRight().add(clearButton).add(viewButton).getFilledPanel();
  }

  private JButton createViewButton() {
    JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
    viewButton.setName("viewButton");
    // The refresh flag is true when any combo has a selection or a date is set, for example when
    // only the date is chosen.
    viewButton.addActionListener(e -> {
      moInitializedWithDefaultValues = createMoInitializedWithDefaultValues();
      effectOverridePanel.refresh(
              ptfFilteredCombobox.isSelected()
          || instrumentTypeFilteredComboBox.isSelected()
          || instrumentFilteredCombobox.isSelected()
          || fixedIncomeCategoryFilteredCombobox.isSelected()
          || dateComboBox.getDate() != null
      );
    });
    return viewButton;
  }

  /**
   * Instrument combos are left unsorted and offer only instruments whose ID is above
   * ALL_INSTRUMENTS_ID; every combo is registered in fieldEditors before it is returned.
   */
  private JMoFilterableCombo createEditor(
      final Map<LinkField, JMoFilterableCombo> fieldEditors,
      final JMoEditorFactory editorFactory,
      final LinkField field) {
    JMoFilterableComboBuilder filterableComboBuilder = JMoFilterableComboBuilder.initWith(field);
    if (InstrumentType.INSTANCE.equals(field.getTargetType())) {
      filterableComboBuilder
          .doNotSort()
          .withMoFilter(
              instrMo -> instrMo.get(InstrumentType.ID) > InstrumentType.ALL_INSTRUMENTS_ID);
    }

    JMoFilterableCombo filteredComboBox = editorFactory.getFilterableComboBox(filterableComboBuilder);
    fieldEditors.put(field, filteredComboBox);
    return filteredComboBox;
  }

  /**
   * The portfolio is always copied when selected, then only the most specific of instrument,
   * instrument type and fixed income category is kept. For example, with portfolio P, type T and
   * category C selected, the template gets PTF_ID=P and INSTR_TYPE_ID=T, and the category is left
   * unset; the date is never copied.
   */
  private ManagedObject createMoInitializedWithDefaultValues() {
    ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(EffectOverrideRuleType.INSTANCE);

    ManagedObject ptfSelectedMo = ptfFilteredCombobox.getSelectedMo();
    if (null != ptfSelectedMo) {
      moBuilder.set(EffectOverrideRuleType.PTF_ID, ptfSelectedMo.get(PortfolioType.ID));
    }

    ManagedObject instrumentSelectedMo = instrumentFilteredCombobox.getSelectedMo();
    if (null != instrumentSelectedMo) {
      moBuilder.set(EffectOverrideRuleType.INSTR_ID, instrumentSelectedMo.get(InstrumentType.ID));
      return moBuilder.getMo();
    }

    ManagedObject instrumentTypeSelectedMo = instrumentTypeFilteredComboBox.getSelectedMo();
    if (null != instrumentTypeSelectedMo) {
      moBuilder.set(EffectOverrideRuleType.INSTR_TYPE_ID, instrumentTypeSelectedMo.get(TInstrumentTypeType.ID));
      return moBuilder.getMo();
    }

    ManagedObject fixedIncomeCategoryFilteredSelectedMo = fixedIncomeCategoryFilteredCombobox.getSelectedMo();
    if (null != fixedIncomeCategoryFilteredSelectedMo) {
      moBuilder.set(
          EffectOverrideRuleType.INSTR_FIXED_INCOME_CATEGORY_ID,
          fixedIncomeCategoryFilteredSelectedMo.get(TFixedIncomeCategoryType.ID));
      return moBuilder.getMo();
    }

    return moBuilder.getMo();
  }

  ManagedObject getMoInitializedWithDefaultValues() {
    return moInitializedWithDefaultValues;
  }

  /**
   * Decides whether the object being checked matches the item selected in a combo.
   */
  private interface SelectionFunctor {
    boolean checkIfSelected(ManagedObject selectedMo, ManagedObject moToCheck);
  }

  /**
   * Pairs one combo with its match predicate; it is an inner class because its constructor calls
   * the panel's createEditor.
   */
  private class FilteredComboBox {

    private final JMoFilterableCombo filteredCombo;
    private final SelectionFunctor functor;

    FilteredComboBox(
        final LinkField field,
        final String comboName,
        final JMoEditorFactory editorFactory,
        final Map<LinkField, JMoFilterableCombo> fieldEditors,
        final SelectionFunctor functor) {
      this.filteredCombo = createEditor(fieldEditors, editorFactory, field);
      this.filteredCombo.setName(comboName);
      this.functor = functor;
    }

    boolean accept(final ManagedObject mo) {
      ManagedObject selectedItem = filteredCombo.getSelectedItem();
      // An empty selection accepts everything; otherwise the predicate decides.
      return selectedItem == null || functor.checkIfSelected(selectedItem, mo);
    }

    boolean isSelected() {
      return filteredCombo.getSelectedItem() != null;
    }

    ManagedObject getSelectedMo() {
      return filteredCombo.getSelectedItem();
    }
  }
}
