/*
 * Puts an operand type combo in prompt mode, then calls noChoice and checks that the combo falls
 * back to static mode.
 */
package com.brabetor.client.dataextract.filter;

import static org.junit.Assert.assertEquals;

import com.brabetor.interfaces.dataextract.model.filters.Mode;

import org.junit.Test;

public class OperandTypeComboBoxTest {

    @Test
    public void noChoiceForcesStaticAfterPrompt() {
        OperandTypeComboBox combo = OperandTypeComboBox.createOperandTypeComboBox(e -> { }, false);
        combo.select(Mode.PROMPT);

        combo.noChoice();

        assertEquals(Mode.STATIC, combo.getCurrentMode());
    }
}
