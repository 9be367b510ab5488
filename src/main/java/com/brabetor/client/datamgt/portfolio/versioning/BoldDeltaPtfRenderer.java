/*
 * Supplies the table style for version rows, so the row the container reports as the current
 * version is drawn bold and every other row plain. It sets no colours or selection border of its
 * own and marks cells as fully filled.
 */
package com.brabetor.client.datamgt.portfolio.versioning;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

class BoldDeltaPtfRenderer implements RendererParameters {

    private final PortfolioFieldVersionsPanel.DeltaContainer deltaContainer;

    BoldDeltaPtfRenderer( final PortfolioFieldVersionsPanel.DeltaContainer deltaContainer) {

        this.deltaContainer = deltaContainer;

    }

    @Override
    public Style getStyle( final ManagedObject deltaMo ) {

        // A new style is made per row and captures that row's object, so the bold check runs for
        // this row's key each time the font style is asked for.
        return new Style() {

            @Override
            public Color getForegroundColor( final boolean selected ) {

                return null;

            }

            @Override
            public Color getBackgroundColor() {

                return null;

            }

            @Override
            public int getFontStyle() {

                if( deltaContainer.isCurrentDeltaMo( deltaMo.getKey() ) ) {
                    return Font.BOLD;
                }

                return Font.PLAIN;

            }

            @Override
            public Color getSelectedBackgroundColor() {

                return null;

            }

            @Override
            public Border getCellSelectionBorder() {

                return null;

            }

            @Override
            public boolean isFullyFilled() {
                return true;
            }

        };

    }

}
