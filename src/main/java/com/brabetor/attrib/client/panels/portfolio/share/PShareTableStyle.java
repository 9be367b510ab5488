/*
 * Fixed cell style for portfolio share table rows. It provides two shared instances that differ
 * only in font style, bold for portfolio shares and plain for official shares. Both use the same
 * foreground colours and return null for background, selected background and selection border.
 */
package com.brabetor.attrib.client.panels.portfolio.share;

import com.brabetor.gui.mo.table.renderers.Style;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

class PShareTableStyle
    implements Style
{
    static final PShareTableStyle PORTFOLIO_SHARE = new PShareTableStyle( Font.BOLD );
    static final PShareTableStyle OFFICIAL_SHARE = new PShareTableStyle( Font.PLAIN );

    /**
     * A java.awt.Font style constant, returned unchanged by getFontStyle.
     */
    private final int fontStyle;

    /**
     * Create a new instance of this class.
     */
    private PShareTableStyle( int fontStyle )
    {
        this.fontStyle = fontStyle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getForegroundColor( boolean selected )
    {
        // A new Color is built on each call, and the selected state picks a different fixed RGB
        // value from the unselected one.
        if( selected )
        {
            return new Color( 150, 220, 255 );
        }
        else
        {
            return new Color( 0, 80, 120 );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getBackgroundColor()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFontStyle()
    {
        return fontStyle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Border getCellSelectionBorder()
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFullyFilled()
    {
        return true;
    }

    @Override
    public Color getSelectedBackgroundColor()
    {
        return null;
    }
}
