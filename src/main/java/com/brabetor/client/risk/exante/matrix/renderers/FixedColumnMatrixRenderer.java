/*
 * Styles the fixed column of a matrix table so the row of the last selected line is drawn white on
 * blue, matching the highlight MatrixRenderer gives the matrix cells. Rows are matched by the
 * integer counter field passed in, compared between the rendered line and the selection handler's
 * last selected line of the given type.
 */
package com.brabetor.client.risk.exante.matrix.renderers;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;

import java.awt.Color;

import javax.swing.border.Border;

public class FixedColumnMatrixRenderer implements RendererParameters {
    /**
     * Set from each rendered line in getStyle and read by the returned style when it checks the
     * selection.
     */
    private Integer rowNumber;

    private final ObjectType lineObjectType;
    private final IntegerField instrumentCounterField;
    private final MoSelectionHandler selectionHandler;

    private final int fontStyle;

    public FixedColumnMatrixRenderer(ObjectType lineObjectType, IntegerField instrumentCounterField,
            MoSelectionHandler selectionHandler, int fontStyle) {
        this.lineObjectType = lineObjectType;
        this.instrumentCounterField = instrumentCounterField;
        this.selectionHandler = selectionHandler;
        this.fontStyle = fontStyle;
    }

    @Override
    public Style getStyle(ManagedObject lineMo) {
        if (lineMo == null) {
            return Style.NULL;
        }

        this.rowNumber = lineMo.get(instrumentCounterField);
        Style style = new Style() {

            @Override
            public Color getForegroundColor(boolean selected) {
                // White text applies both to the table's own selection and to the row matching the
                // last selected line.
                if (mustBeColouredAsSelected() || selected) {
                    return Color.WHITE;
                }
                return null;
            }

            @Override
            public Color getBackgroundColor() {
                if (mustBeColouredAsSelected()) {
                    return Color.BLUE;
                }
                return null;
            }

            @Override
            public int getFontStyle() {
                return fontStyle;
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

            private boolean mustBeColouredAsSelected() {
                return isSelectedRow();
            }

            private boolean isSelectedRow() {
                // Checked each time a colour is requested, so the highlight follows the selection
                // without building a new style.
                ManagedObject selectedLineMo = selectionHandler.getLastSelectedMo(lineObjectType);
                if (selectedLineMo == null) {
                    return false;
                }
                Integer selectedLineRowNumber = selectedLineMo.get(instrumentCounterField);
                // Both counters are unboxed, so the rendered and selected lines must each carry a
                // counter value.
                return (rowNumber.intValue() == selectedLineRowNumber.intValue());
            }

        };
        return style;
    }
}
