/*
 * Styles the cells of one matrix column, given by currentColumnNumber, from what the lines manager
 * reports for each line. Each getStyle call builds a MatrixStyle that captures the line's counter,
 * delta flag and changed flag once, then picks colours from these and from the current selection.
 * With full-row selection on, the selected line's row and the column whose number equals its
 * counter are drawn white on blue. Cells whose row counter equals the column number get a light
 * grey background.
 */
package com.brabetor.client.risk.exante.matrix.renderers;

import com.brabetor.client.risk.exante.matrix.MatrixPanel;
import com.brabetor.client.risk.exante.matrix.model.MatrixLinesManagerBasedOnMoSet;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

public class MatrixRenderer implements RendererParameters {
    private final MatrixPanel.FullRowSelection fullRowSelection;

    private final MatrixLinesManagerBasedOnMoSet matrixLinesManager;

    private final int currentColumnNumber;
    private final MoSelectionHandler selectionHandler;

    public MatrixRenderer(MatrixPanel.FullRowSelection fullRowSelection, MatrixLinesManagerBasedOnMoSet matrixLinesManager,
            int currentColumnNumber, MoSelectionHandler selectionHandler) {
        this.fullRowSelection = fullRowSelection;
        this.matrixLinesManager = matrixLinesManager;
        this.currentColumnNumber = currentColumnNumber;
        this.selectionHandler = selectionHandler;
    }

    @Override
    public Style getStyle(ManagedObject lineMo) {
        if (lineMo == null) {
            return Style.NULL;
        }

        MatrixStyle style = new MatrixStyle(lineMo);
        return style;
    }

    /**
     * @see com.brabetor.gui.mo.table.renderers.Style
     */
    private class MatrixStyle implements Style {
        private final Integer rowNumber;

        private final boolean hasDelta;
        private final boolean hasChanged;

        public MatrixStyle(ManagedObject lineMo) {
            rowNumber = lineMo.get(matrixLinesManager.getEntityCounterField());
            hasDelta = hasDelta(lineMo);
            hasChanged = matrixLinesManager.hasChanged(rowNumber, currentColumnNumber);
        }

        private boolean hasDelta(ManagedObject lineMo) {
            // Managers without delta fields return null here, as UdGroupMatrixLinesManager does,
            // so their cells never show a delta.
            if (matrixLinesManager.getHasDeltaField(currentColumnNumber) != null) {
                return lineMo.get(matrixLinesManager.getHasDeltaField(currentColumnNumber));
            }
            return false;
        }

        @Override
        public Color getForegroundColor(boolean selected) {
            // The order sets the priority: a changed cell stays green and a delta cell red even
            // when selected, and only otherwise does selection turn the text white.
            if (hasChanged) {
                return Color.GREEN;
            } else if (hasDelta) {
                return Color.RED;
            } else {
                if (mustBeColouredAsSelected() || selected) {
                    return Color.WHITE;
                }
            }
            return null;
        }

        @Override
        public Color getBackgroundColor() {
            // Selection wins over the diagonal, so a diagonal cell in the highlighted row or
            // column is blue, not grey.
            if (mustBeColouredAsSelected()) {
                return Color.BLUE;
            } else if (isCellOnDiagonal()) {
                return Color.LIGHT_GRAY;
            }
            return null;
        }

        @Override
        public int getFontStyle() {
            return Font.PLAIN;
        }

        @Override
        public Color getSelectedBackgroundColor() {
            return Color.BLUE;
        }

        @Override
        public Border getCellSelectionBorder() {
            return null;
        }

        @Override
        public boolean isFullyFilled() {
            return true;
        }

        private boolean isCellOnDiagonal() {
            return currentColumnNumber == rowNumber;
        }

        private boolean mustBeColouredAsSelected() {
            return fullRowSelection.isFullRowSelected() && (isSelectedRow() || isSelectedRowEqualsColumn());
        }

        private boolean isSelectedRow() {
            final ManagedObject selectedLineMo = selectionHandler.getLastSelectedMo(matrixLinesManager.getLineObjectType());
            if (selectedLineMo == null) {
                return false;
            }
            final Integer selectedLineRowNumber = selectedLineMo.get(matrixLinesManager.getEntityCounterField());
            return (rowNumber.intValue() == selectedLineRowNumber.intValue());
        }

        private boolean isSelectedRowEqualsColumn() {
            final ManagedObject selectedLineMo = selectionHandler.getLastSelectedMo(matrixLinesManager.getLineObjectType());
            if (selectedLineMo == null) {
                return false;
            }
            final Integer selectedLineRowNumber = selectedLineMo.get(matrixLinesManager.getEntityCounterField());
            // The selected counter is unboxed for this comparison, so the selected line must carry
            // a counter value.
            return (currentColumnNumber == selectedLineRowNumber);
        }
    }
}
