/*
 * Groups the input components of one filter row so that a field item can read them. It holds the
 * constant editors of type T, the operand-type combo, the characteristic combo and the
 * second-source combo. An optional date-kind combo and an optional operator combo are set after
 * construction. The second editor is given only by the public constructor; the package-private one
 * leaves it null for rows with a single editor.
 */
package com.brabetor.gui.mo.filter.filteringfieldvisitor;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class EditorManager<T extends JComponent> {
    private final T firstEditor;
    /**
     * Not final, so the four-argument constructor can leave it null.
     */
    private T secondEditor;
    private final JComboBox operandTypeCombo;
    private final JComboBox characteristicEditor;
    private final JComboBox secondSourceComboBox;
    /**
     * Set only through withKindOfDateComboBox and null until then.
     */
    private JComboBox kindOfDateComboBox;
    /**
     * Null until setOperatorComboBox is called.
     */
    private JComboBox operatorComboBox;
    public EditorManager(T firstEditor, T secondEditor, JComboBox operandTypeCombo, JComboBox characteristicEditor, JComboBox secondSourceComboBox) {
        this.firstEditor = firstEditor;
        this.secondEditor = secondEditor;
        this.operandTypeCombo = operandTypeCombo;
        this.characteristicEditor = characteristicEditor;
        this.secondSourceComboBox = secondSourceComboBox;
    }

    EditorManager(T firstEditor, JComboBox operandTypeCombo, JComboBox characteristicEditor, JComboBox secondSourceComboBox) {
        this.firstEditor = firstEditor;
        this.operandTypeCombo = operandTypeCombo;
        this.characteristicEditor = characteristicEditor;
        this.secondSourceComboBox = secondSourceComboBox;
    }

    /**
     * Returns this so the call can be chained onto construction; the return type is raw.
     */
    EditorManager withKindOfDateComboBox(JComboBox kindOfDateComboBox) {
        this.kindOfDateComboBox = kindOfDateComboBox;
        return this;
    }

    public T getFirstEditor() {
        return firstEditor;
    }

    /**
     * Returns null for managers built with the four-argument constructor, so a caller that needs
     * two operands must check for null.
     */
    public T getSecondEditor() {
        return secondEditor;
    }

    public JComboBox getOperandTypeCombo() {
        return operandTypeCombo;
    }

    public JComboBox getCharacteristicEditor() {
        return characteristicEditor;
    }

    public JComboBox getSecondSourceComboBox() {
        return secondSourceComboBox;
    }

    public JComboBox getKindOfDateComboBox() {
        return kindOfDateComboBox;
    }

    public JComboBox getOperatorComboBox() {
        return operatorComboBox;
    }

    public void setOperatorComboBox(JComboBox operatorComboBox) {
        this.operatorComboBox = operatorComboBox;
    }
}
