/*
 * Stacks one AlertLabel per message in a single grid column, one message per row. The field y
 * holds the next free row; each added label takes it and moves it down one. addMessages passes
 * each distinct message to addMessage and reports whether any was an error. clear resets the row
 * counter along with removing the labels.
 */
package com.brabetor.gui.label;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JPanel;

public class AlertLabelsPanel extends JPanel {
    public static final String ALERT_PANEL_NAME = "alertPanel";
    /**
     * Next free grid row; only clear sets it back to 0.
     */
    private int y = 0;

    public AlertLabelsPanel() {
        super(new GridBagLayout());
        setName(ALERT_PANEL_NAME);
    }

    public boolean addMessages(List<Message> messageList, MessageParamStringifier messageParamStringifier) {
        // The set drops messages that are equal by equals and hashCode, and its iteration order
        // need not match the list, so rows may appear in a different order.
        Set<Message> messages = new HashSet<>(messageList);
        boolean isError = false;
        for (Message message : messages) {
            // Only records the error; the loop goes on so every remaining message is still added.
            if (Objects.equals(message.getLevel(), Message.ERROR)) {
                isError = true;
            }
            addMessage(message, messageParamStringifier);
        }
        return isError;
    }

    public void addMessage(Message message, MessageParamStringifier messageParamStringifier) {
        AlertLabel alertLabel = new AlertLabel();

        Integer messageLevel = message.getLevel();
        String messageString = message.format(messageParamStringifier);
        // Levels are Integer objects, so they are compared with Objects.equals; any level other
        // than error or warning, null included, is shown as info.
        if (Objects.equals(messageLevel, Message.ERROR)) {
            alertLabel.error(messageString);
        } else if (Objects.equals(messageLevel, Message.WARNING)) {
            alertLabel.warning(messageString);
        } else {
            alertLabel.info(messageString);
        }

        addAlertLabel(alertLabel);
    }

    public void clear() {
        // Resetting the counter lets the next label start again at the top row.
        y = 0;
        removeAll();
    }

    private void addAlertLabel(AlertLabel alertLabel) {
        // Column 0, one cell each, full weight, filling horizontally and anchored to the top left,
        // so labels stretch to the panel width.
        add(alertLabel, new GridBagConstraints(0, y++, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
}
