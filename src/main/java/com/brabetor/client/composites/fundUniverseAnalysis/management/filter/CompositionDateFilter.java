/*
 * Filters managed objects by comparing one date field against a date picked in a date combo, using
 * an operation chosen from a second combo. A change in either combo calls the shared refresh
 * functor, so the owner re-runs acceptMo, which reads both combos' current state each time. While
 * no date is picked, each of the six offered operations accepts every object and isFilterEnabled
 * reports false. getComponent lays both combos out in a newly built panel on each call.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.filter;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.Insets;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class CompositionDateFilter implements ComponentFilter<JPanel> {
  private final GUIDateComboBox dateCombo;
  private final DateField dateField;
  private final JComboBox operationCombo;

  public CompositionDateFilter(DateField dateField, Locale locale, RefreshFunctor refreshFunctor) {

    this.dateField = dateField;

    dateCombo = new GUIDateComboBox(locale);
    // This call must come after dateField and dateCombo are assigned: the combo's name is built
    // from dateField, and its listener shows or hides dateCombo.
    operationCombo = createOperationCombo(FilterOperation.EQUALS, FilterOperation.NOT_EQUALS, FilterOperation.GREATER,
            FilterOperation.STRICTLY_GREATER, FilterOperation.LESSER, FilterOperation.STRICTLY_LESSER);
    // Nothing is cached on change; the listener only asks the owner to filter again.
    dateCombo.addActionListener(e -> {
            refreshFunctor.refresh();
    });

    operationCombo.addActionListener(e -> {
            refreshFunctor.refresh();
    });

    dateCombo.setName(MoGuiUtils.getFieldFullName(dateField) + "_DateCombo");
  }

  @Override
  public boolean acceptMo(final ManagedObject compoMo) {
    // The object's date is the first argument in each ordered comparison. Example: with picked day
    // D and an object dated D+2, GREATER and STRICTLY_GREATER accept it and LESSER rejects it.
    final FilterOperation operation = (FilterOperation) operationCombo.getSelectedItem();
    if (FilterOperation.EQUALS.equals(operation)) {
      // An empty date picker makes the operation accept, in line with isFilterEnabled returning
      // false.
      return dateCombo.getDate() == null || DateUtils.equals(dateCombo.getDate(), compoMo.get(dateField));
    } else if (FilterOperation.NOT_EQUALS.equals(operation)) {
      return dateCombo.getDate() == null || !DateUtils.equals(dateCombo.getDate(), compoMo.get(dateField));
    } else if (FilterOperation.GREATER.equals(operation)) {
      return dateCombo.getDate() == null || DateUtils.isAfterOrEquals(compoMo.get(dateField), dateCombo.getDate());
    } else if (FilterOperation.STRICTLY_GREATER.equals(operation)) {
      return dateCombo.getDate() == null || DateUtils.isAfter(compoMo.get(dateField), dateCombo.getDate());
    } else if (FilterOperation.LESSER.equals(operation)) {
      return dateCombo.getDate() == null || DateUtils.isBeforeOrEquals(compoMo.get(dateField), dateCombo.getDate());
    } else if (FilterOperation.STRICTLY_LESSER.equals(operation)) {
      return dateCombo.getDate() == null || DateUtils.isBefore(compoMo.get(dateField), dateCombo.getDate());
    }
    // Reached when the selection is none of the six operations; the object is then rejected.
    return false;
  }

  @Override
  public boolean isFilterEnabled() {
    return dateCombo.getDate() != null;
  }

  @Override
  public void clear() {
    // EQUALS together with a null date leaves the filter accepting everything.
    operationCombo.setSelectedItem(FilterOperation.EQUALS);
    dateCombo.setDate(null);
    dateCombo.repaint();
  }

  @Override
  public JPanel getComponent() {
    // Each call wraps the same two combo instances in a new panel; a Swing component has only one
    // parent, so adding a second returned panel moves the combos into it.
    final JPanel dateFilterPanel = GUIGridPanelBuilder.init().add(operationCombo, new Insets(0, 0, 0, 0))
            .add(dateCombo).getFilledPanel();
    JComboUtils.resize(operationCombo);
    return dateFilterPanel;
  }

  /**
   * Nothing to reload: the operation list is fixed and the date picker does not depend on the
   * data.
   */
  @Override
  public void refresh() {

  }

  /**
   * Items are added in argument order, and the first item added to an empty combo becomes its
   * selection, so EQUALS is selected initially.
   */
  private JComboBox createOperationCombo(final FilterOperation... allowedOperations) {
    final JComboBox operations = new JComboBox<>();
    operations.setName(MoGuiUtils.getFieldFullName(dateField) + "_OperationsCombo");
    for (final FilterOperation allowedOperation : allowedOperations) {
      operations.addItem(allowedOperation);
    }

    // The date input is only shown for operations that take an operand
    operations.addActionListener(e -> {
            final FilterOperation selectedOperation = (FilterOperation) operations.getSelectedItem();
            dateCombo.setVisible(selectedOperation.countOperands() != 0);
            dateCombo.setEnabled(selectedOperation.countOperands() != 0);

    });
    return operations;
  }
}
