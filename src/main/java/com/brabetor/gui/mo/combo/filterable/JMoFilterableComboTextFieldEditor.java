/*
 * Serves as the combo box editor for a filterable combo: a bordered panel holding a text field
 * and, when the factory provides one, the switch button on its right. The ComboBoxEditor item and
 * action methods do nothing. Callers drive the text through setText and getText and listen through
 * addKeyListenerOnTextField. Enabling, visibility and background are forwarded to the inner
 * components.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.core.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JMoFilterableComboTextFieldEditor extends JPanel implements ComboBoxEditor {

    static final String EDITOR_TEXT_FIELD_NAME = "EditorTextField";

    private final JTextField textField = new JMoFilterableComboEditorTextField();
    private final JButton switchButton;

    /**
     * Composé au lieu d'être hérité dans le cas où le propriétaire ne demande pas le bouton de switch du stringifier
     */
    JMoFilterableComboTextFieldEditor(JMoFilterableCombo.StringifierManager stringifierManager,
                                      JMoFilterableComboModel model) {

        textField.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        textField.setName(EDITOR_TEXT_FIELD_NAME);
        // The factory returns null when there is no other key to switch to, so every use of
        // switchButton is null-checked.
        switchButton = JMoFilterableComboSwitchStringificationButtonFactory.init(this, stringifierManager, model).get();

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(textField, BorderLayout.CENTER);
        if (switchButton != null) {
            contentPanel.add(switchButton, BorderLayout.EAST);
        }
        contentPanel.setBackground(Color.WHITE);
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);
    }

    /**
     * Pins the preferred, minimum and maximum sizes to each set size so layouts keep the editor at
     * the size it was given.
     */
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        Dimension dimension = new Dimension(width, height);
        setMaximumSize(dimension);
        setMinimumSize(dimension);
        setPreferredSize(dimension);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        if (switchButton != null) {
            switchButton.setEnabled(enabled);
        }
    }

    @Override
    public void setBackground(Color bg) {
        if (textField != null) {
            textField.setBackground(bg);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        textField.setVisible(visible);
        if (switchButton != null) {
            switchButton.setVisible(visible);
        }
    }

    public void addKeyListenerOnTextField(KeyListener keyListener) {
        textField.addKeyListener(keyListener);
    }



    @Override
    public java.awt.Component getEditorComponent() {
        return this;
    }

    @Override
    public void setItem(Object anObject) {
        //J'override volontairement la méthode
    }

    @Override
    public Object getItem() {
        return null;
    }

    @Override
    public void selectAll() {
        textField.selectAll();
    }

    @Override
    public void addActionListener(ActionListener l) {
    }

    @Override
    public void removeActionListener(ActionListener l) {
    }

    public void setText(String text) {
        // Skips unchanged text so the text field's document is not rewritten needlessly.
        if (StringUtils.equals(text, getText())) {
            return;
        }
        textField.setText(text);
    }

    public String getText() {
        return textField.getText();
    }

    public void setEditable(boolean editable) {
        textField.setEditable(editable);
    }


    /**
     * Uses the same size pinning as the editor, so the text field keeps the size set on it.
     */
    private static class JMoFilterableComboEditorTextField extends JTextField {
        @Override
        public void setSize(int width, int height) {
            super.setSize(width, height);
            Dimension dimension = new Dimension(width, height);
            setPreferredSize(dimension);
            setMinimumSize(dimension);
            setMaximumSize(dimension);
        }
    }
}
