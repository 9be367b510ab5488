/*
 * Combo box for choosing an operand mode (static, prompt or field) whose items can be disabled one
 * by one; a disabled item is drawn greyed, and picking it snaps back to the last enabled choice.
 * `createOperandTypeComboBox` is the only way to build one: it adds the items in `Item.MODES`
 * order and installs the renderer and the listener, which passes every action event on to the
 * caller's listener. `setAvailableChoices` and `noChoice` decide which items are enabled and
 * whether the combo is shown; `isRightReadOnly` keeps the combo disabled while it may still be
 * visible.
 */
package com.brabetor.client.dataextract.filter;

import com.brabetor.interfaces.dataextract.model.filters.Mode;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.UIManager;

class OperandTypeComboBox extends JComboBox<OperandTypeComboBox.Item> {

  /**
   * When true, the combo can be shown but never enabled by `setAvailableChoices`.
   */
  private final boolean isRightReadOnly;

  private OperandTypeComboBox(DefaultComboBoxModel<Item> comboBoxModel, boolean isRightReadOnly) {
    super(comboBoxModel);
    this.isRightReadOnly = isRightReadOnly;
  }

  /**
   * Items must be added in `MODES` order because `Item.STATIC`, `PROMPT` and `FIELD` are used as
   * model indices.
   */
  static OperandTypeComboBox createOperandTypeComboBox(ActionListener actionListener, boolean isRightReadOnly) {
    DefaultComboBoxModel<Item> comboBoxModel = new DefaultComboBoxModel<>();
    for (Mode mode : Item.MODES) {
      comboBoxModel.addElement(new Item(mode));
    }

    OperandTypeComboBox combo = new OperandTypeComboBox(comboBoxModel, isRightReadOnly);
    combo.setRenderer(new ComboRenderer());
    combo.addActionListener(new ComboListener(combo, actionListener));
    combo.setName("OperandType");

    return combo;
  }

  /**
   * STATIC is enabled before it is selected because `ComboListener` reverts any pick of a disabled
   * item; only after the selection holds is every item disabled and the combo hidden.
   */
  void noChoice() {
    this.getItemAt(Item.STATIC).setEnabled(true);
    this.setSelectedIndex(Item.STATIC);

    this.getItemAt(Item.STATIC).setEnabled(false);
    this.getItemAt(Item.PROMPT).setEnabled(false);
    this.getItemAt(Item.FIELD).setEnabled(false);

    this.setEnabled(false);
    this.setVisible(false);
  }

  void setAvailableChoices(boolean supportStatic, boolean supportPrompt, boolean supportField) {
    this.getItemAt(Item.STATIC).setEnabled(supportStatic);
    this.getItemAt(Item.PROMPT).setEnabled(supportPrompt);
    this.getItemAt(Item.FIELD).setEnabled(supportField);

    // Enabled only if some choice exists and the operand is not read-only; visible whenever some
    // choice exists. For example static only with read-only true gives a visible but disabled
    // combo.
    this.setEnabled(!this.isRightReadOnly && (supportStatic || supportPrompt || supportField));
    this.setVisible(supportStatic || supportPrompt || supportField);
  }

  Mode getCurrentMode() {
    // Assumes a selection exists, which `ComboListener`'s constructor ensures by selecting index
    // 0.
    return ((Item) this.getSelectedItem()).mode;
  }

  void selectStatic() {
    this.setSelectedIndex(Item.STATIC);
  }

  @SuppressWarnings("java:S100")
  public void select(Mode mode) {
    this.setSelectedIndex(Item.indexOf(mode));
  }

  /**
   * One entry per mode, with an enabled flag that only the renderer and listener look at; the
   * combo itself never disables the entry.
   */
  static class Item {

    private final Mode mode;
    private boolean isEnabled = true;

    /**
     * Model indices; they must match the order of `MODES`.
     */
    private static final int STATIC = 0;
    private static final int PROMPT = 1;
    private static final int FIELD = 2;

    private static final List<Mode> MODES = new ArrayList<>();

    static {
      MODES.add(Mode.STATIC);
      MODES.add(Mode.PROMPT);
      MODES.add(Mode.FIELD);
    }

    private Item(Mode mode) {
      this.mode = mode;
    }

    @Override
    public String toString() {
      return this.mode.toString();
    }

    boolean isNotEnabled() {
      return !this.isEnabled;
    }

    void setEnabled(boolean isEnabled) {
      this.isEnabled = isEnabled;
    }

    /**
     * Maps a mode to its model index; any mode other than the three falls back to the STATIC index
     * 0.
     */
    static int indexOf(Mode mode) {
      switch (mode) {
        case STATIC:
          return STATIC;
        case PROMPT:
          return PROMPT;
        case FIELD:
          return FIELD;
        default:
          return 0;
      }
    }
  }

  /**
   * Draws disabled items in the disabled-label colour on the plain list background, even when they
   * are selected.
   */
  private static class ComboRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      this.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
      this.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());

      if (((Item) value).isNotEnabled()) {
        this.setBackground(list.getBackground());
        this.setForeground(UIManager.getColor("Label.disabledForeground"));
      }

      this.setFont(list.getFont());
      this.setText(value.toString());

      return this;
    }
  }

  /**
   * Remembers the last enabled item so that a pick of a disabled one can be undone.
   */
  private static class ComboListener implements ActionListener {

    final JComboBox combo;
    private final ActionListener actionListener;
    Object currentItem;

    ComboListener(JComboBox combo, ActionListener actionListener) {
      this.combo = combo;
      this.actionListener = actionListener;
      // Selecting index 0 here seeds `currentItem`, so a later revert always has an item to return
      // to.
      combo.setSelectedIndex(0);
      this.currentItem = combo.getSelectedItem();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      Object tempItem = this.combo.getSelectedItem();
      // A disabled pick is reverted to the remembered item; an enabled pick becomes the new
      // remembered item.
      if (((Item) tempItem).isNotEnabled()) {
        this.combo.setSelectedItem(this.currentItem);
      } else {
        this.currentItem = tempItem;
      }
      // The caller's listener runs in both cases, after any revert, so it sees the selection the
      // combo ends up with.
      this.actionListener.actionPerformed(e);
    }
  }
}
