/*
 * Shows the operands of an IN or NOT_IN filter in rows of COLUMN editors and reveals further rows
 * through a plus button. All rows are built up front. The constructor shows enough rows for the
 * operands that already hold values, at least one, and each click attaches the next hidden row.
 * The same button is added to each new row, and because a Swing component has only one parent it
 * moves to the last row shown.
 */
package com.brabetor.client.dataextract.filter;

import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.filters.FilterType;
import com.brabetor.interfaces.dataextract.model.filters.Mode;
import com.brabetor.interfaces.dataextract.model.filters.OperandType;
import com.brabetor.resources.IconsResource;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

class MultiRowOperandsPanel extends JPanel implements SwitchPanel {
    private static final int COLUMN = 3;
    private final JMoEditorFactory editorFactory;
    private final JButton plusButton;
    private final OperandPanel.Builder operandPanelBuilder;
    private final DataType dataType;
    /**
     * Set as a side effect of createRows, which must run before the display loop reads it.
     */
    private int rowCountToDisplay;

    MultiRowOperandsPanel(JMoEditorFactory editorFactory, FilterType filterType, OperandPanel.Builder operandPanelBuilder, DataType dataType) {
        this.dataType = dataType;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.operandPanelBuilder = operandPanelBuilder;
        this.editorFactory = editorFactory;
        List<JPanel> rows = createRows(filterType);
        Iterator<JPanel> rowsIterator = rows.iterator();
        plusButton = new JButton(IconsResource.getImageIcon("plus.icon"));
        plusButton.setName("plusButton");
        // Shares rowsIterator with the loop below, so clicks continue after the initially shown
        // rows; the button disables itself once the last row is out.
        plusButton.addActionListener(e -> {
            add(GUIGridPanelBuilder.init().add(rowsIterator.next()).add(plusButton).getFilledPanel());
            plusButton.setEnabled(rowsIterator.hasNext());
            repaint();
            updateUI();
        });
        for (int i = 0; i < rowCountToDisplay; i++) {
            add(GUIGridPanelBuilder.init().add(rowsIterator.next()).add(plusButton).getFilledPanel());
        }
        plusButton.setEnabled(rowsIterator.hasNext());
    }

    /**
     * Groups of COLUMN operands become rows, the last one possibly partial; with 7 operands, 3
     * rows are built.
     */
    private List<JPanel> createRows(FilterType filterType) {
        ArrayList<JPanel> rows = new ArrayList<>();
        int count = 0;
        int valueSetCount = 0;
        GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();
        for (OperandType operandType : filterType.getOperandTypes()) {
            if (count % COLUMN == 0) {
                panelBuilder = GUIGridPanelBuilder.init();
            }
            OperandPanel operandPanel = operandPanelBuilder.get(editorFactory, filterType, operandType, true, createPromptEditor(count));
            // Counts operands that already hold a value, used to size the initial display.
            if (operandPanelBuilder.hasValueSet(filterType, operandType))
                valueSetCount++;
            panelBuilder.add(operandPanel, new Insets(0, 0, 0, 0));
            count++;
            if (count % COLUMN == 0) {
                rows.add(panelBuilder.getFilledPanel());
            }
        }
        if (count % COLUMN != 0) {
            rows.add(panelBuilder.getFilledPanel());
        }
        // Shows ceil(valueSetCount / COLUMN) rows, at least one: 4 valued operands give 4 / 3 = 1,
        // plus 1 for the remainder, so 2 rows.
        if (valueSetCount == 0) {
            rowCountToDisplay = 1;
        } else {
            rowCountToDisplay = valueSetCount / COLUMN;
            if (valueSetCount % COLUMN != 0) {
                rowCountToDisplay = rowCountToDisplay + 1;
            }
        }
        return rows;
    }

    /**
     * For string operands only the first operand gets a prompt editor.
     */
    private boolean createPromptEditor(int count) {
        if (dataType != DataType.STRING) {
            return true;
        } else {
            return count == 0;
        }
    }

    @Override
    public void switchToMode(Mode mode) {
        // Only the first string operand is built with the prompt-editor flag, so in PROMPT mode on
        // string data the button is hidden and no rows can be added; rows already shown stay.
        plusButton.setVisible(dataType != DataType.STRING || mode != Mode.PROMPT);
    }
}
