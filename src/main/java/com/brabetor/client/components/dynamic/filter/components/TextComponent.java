/*
 * Provides a free-text filter for a string field. On each key release, the text is sent to the
 * callback as a LIKE constraint that matches it anywhere in the value. When the text is empty,
 * NULL_CONSTRAINT is sent instead, which removes the filter.
 */
package com.brabetor.client.components.dynamic.filter.components;

import com.brabetor.client.components.dynamic.filter.FilterMosCallback;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TextComponent extends JPanel implements FilterComponent {

    private final JTextField textField = new JTextField();

    private TextComponent(StringField field, FilterMosCallback listener) {
        textField.setName(MoGuiUtils.getFieldFullName((Field) field));
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                String value = StringUtils.toString(textField.getText());
                if (StringUtils.isEmptyString(value)) {
                    listener.addNewConstraint((Field) field, Constraint.NULL_CONSTRAINT);
                } else {
                    // For example, typing abc gives LIKE %abc%, a substring match.
                    listener.addNewConstraint((Field) field, Constraints.like(field, "%" + value + "%"));
                }
            }
        });

        setLayout(new BorderLayout());
        add(textField);
    }


    public static FilterComponent get(StringField field, FilterMosCallback listener) {
        return new TextComponent(field, listener);
    }

    /**
     * Only empties the field. setText fires no key event, so nothing is sent to the callback from
     * here.
     */
    public void clear() {
        textField.setText("");
    }

    /**
     * Returns the text field itself rather than this panel.
     */
    public JComponent getComponent() {
        return textField;
    }
}
