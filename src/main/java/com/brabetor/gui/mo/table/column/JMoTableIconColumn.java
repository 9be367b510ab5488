/*
 * Defines a read-only table column whose cells show an icon computed from each managed object by
 * an IconConverter, instead of a value read from a metamodel field. The converter's stringifier is
 * reused for sorting (through the comparable provider), for export, for cell tooltips and, when
 * the label option is on, for the text drawn beside the icon. Cells are painted by a private
 * renderer that lets DefaultTableCellRenderer set its usual state and then applies per-object
 * colors and font style from the optional RendererParameters.
 */
package com.brabetor.gui.mo.table.column;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.ColorComponentProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class JMoTableIconColumn extends AbstractColumn {

    /**
     * Turns each managed object into its icon; its stringifier is the one text source shared by
     * sorting, export, tooltip and label.
     */
    private final IconConverter converter;
    private final RendererParameters rendererParams;
    /**
     * When true the renderer adds the stringifier's text next to the icon and aligns the cell
     * left; the four-argument constructor passes false.
     */
    private final boolean withLabel;

    public JMoTableIconColumn(
        String name,
        IconConverter converter,
        MoSet moSet,
        RendererParameters rendererParams
    ) {
        this(name, converter, moSet, rendererParams, false);
    }

    public JMoTableIconColumn(
        String name,
        IconConverter converter,
        MoSet moSet,
        RendererParameters rendererParams,
        boolean withLabel
    ) {
        super(name, moSet);
        // The header tooltip repeats the column name, since an icon column has no field to
        // describe it.
        this.header.setCurrentColumnHeaderToolTip(name);
        this.converter = converter;
        this.rendererParams = rendererParams;
        this.withLabel = withLabel;
        // Sorting compares the stringifier's text rather than the icons, so the converter must be
        // non-null from construction onwards.
        this.setProvider(
            new MoComparableProviderImpl(converter.getStringifier())
        );
    }

    /**
     * Returns null because the column is not bound to a field; the sorting field and the accessor
     * below are null for the same reason.
     */
    public Field getField() {
        return null;
    }

    public Field getSortingField() {
        return null;
    }

    public TableModels.Accessor getAccessor() {
        return null;
    }

    /**
     * The renderer casts this result to ImageIcon, so the converter's icon must be an ImageIcon or
     * null for display.
     */
    public Object getDisplayedValue(ManagedObject mo) {
        return converter.toIcon(mo);
    }

    /**
     * Exports the stringifier's text when there is one; otherwise it falls back to
     * StringUtils.toString of the icon object itself.
     */
    public String getExportedValue(final ManagedObject mo) {
        MoStringifier moStringifier = converter.getStringifier();
        if (moStringifier == null) {
            return StringUtils.toString(getDisplayedValue(mo));
        }

        return moStringifier.toString(mo, this.moSet);
    }

    @Override
    public TableCellRenderer getSpecificRenderer(final JTable table) {
        // Each call builds a new renderer, and each renderer sets up its own color provider.
        return new IconTableCellRenderer(
            this,
            this.moSet,
            this.rendererParams,
            this.withLabel
        );
    }

    /**
     * Always read-only, which is why updateValue ignores its input and no specific editor is
     * supplied.
     */
    public boolean isEditable() {
        return false;
    }

    public void updateValue(Object value, ManagedObject mo) {}

    public TableCellEditor getSpecificEditor() {
        return null;
    }

    public void visit(Column.ColumnVisitor visitor) {
        visitor.acceptIconColumn(this);
    }

    /**
     * Icons sit centered in the column, matching the renderer's default alignment when no label is
     * drawn.
     */
    public int getAlignment() {
        return SwingConstants.CENTER;
    }

    private static class IconTableCellRenderer extends DefaultTableCellRenderer {

        private final JMoTableIconColumn column;
        private final MoSet moSet;
        private final RendererParameters rendererParams;
        private final boolean withLabel;
        /**
         * Holds the isSelected flag of the current call only; it is written and read within one
         * getTableCellRendererComponent call.
         */
        private boolean selected;
        private final ColorComponentProvider colorProvider;

        private IconTableCellRenderer(
            JMoTableIconColumn column,
            MoSet moSet,
            RendererParameters rendererParams,
            boolean withLabel
        ) {
            super();
            this.column = column;
            this.moSet = moSet;
            this.rendererParams = rendererParams;
            this.withLabel = withLabel;
            // Fallback colors are taken from a separate, freshly created JTable, not from the
            // table passed in at render time.
            this.colorProvider = ColorComponentProvider.init(new JTable());
        }

        @Override
        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column
        ) {
            this.selected = isSelected;
            // DefaultTableCellRenderer sets its base colors and font here and calls setValue, so
            // icon, text and tooltip are in place before the style overrides below.
            Component tableCellRendererComponent =
                super.getTableCellRendererComponent(
                    table,
                    value,
                    isSelected,
                    hasFocus,
                    row,
                    column
                );
            // Without renderer parameters, the colors and font set by the superclass are kept
            // unchanged.
            if (this.rendererParams != null) {
                // The cell value is cast to ManagedObject, so the model must hold managed objects
                // in this column.
                Style style =
                    this.rendererParams.getStyle((ManagedObject) value);
                Color foregroundColor = style.getForegroundColor(isSelected);
                // Selected cells use the style's selected background and otherwise the provider's
                // selected colors; unselected cells follow the same pattern with the default
                // colors.
                if (this.selected) {
                    Color backgroundColor = style.getSelectedBackgroundColor();
                    if (backgroundColor != null) {
                        this.setBackground(backgroundColor);
                    } else {
                        this.setBackground(
                                this.colorProvider.getSelectedBgColor()
                            );
                    }
                    this.setForeground(
                            (foregroundColor != null)
                                ? foregroundColor
                                : this.colorProvider.getSelectedFgColor()
                        );
                } else {
                    Color backgroundColor = style.getBackgroundColor();
                    if (backgroundColor != null) {
                        this.setBackground(backgroundColor);
                    } else {
                        this.setBackground(
                                this.colorProvider.getDefaultBgColor()
                            );
                    }
                    this.setForeground(
                            (foregroundColor != null)
                                ? foregroundColor
                                : this.colorProvider.getDefaultFgColor()
                        );
                }
                int fontStyle = style.getFontStyle();
                // Only exactly ITALIC or BOLD is applied; any other value, e.g. BOLD|ITALIC = 3,
                // gives a plain font derived from the current one.
                if ((fontStyle == Font.ITALIC) || (fontStyle == Font.BOLD)) {
                    this.setFont(this.getFont().deriveFont(fontStyle));
                } else {
                    this.setFont(this.getFont().deriveFont(Font.PLAIN));
                }
            }
            return tableCellRendererComponent;
        }

        @Override
        protected void setValue(Object value) {
            // Clears text left over from the previous cell, because this renderer component is
            // reused and text is set again only when withLabel is on.
            this.setText(null);

            // A non-empty column-specific tooltip wins; otherwise the stringifier's text is used,
            // or no tooltip when there is no stringifier.
            String tooltip =
                this.column.getSpecificToolTip((ManagedObject) value);
            if (!StringUtils.isEmptyString(tooltip)) {
                this.setToolTipText(tooltip);
            } else {
                MoStringifier stringifier =
                    this.column.converter.getStringifier();
                this.setToolTipText(
                        (stringifier == null) ? null : stringifier.toString(
                            (ManagedObject) value,
                            this.moSet
                        )
                    );
            }

            this.setHorizontalAlignment(SwingConstants.CENTER);
            this.setIcon(
                    (ImageIcon) this.column.getDisplayedValue(
                        (ManagedObject) value
                    )
                );

            // The stringifier is dereferenced without a null check here, so withLabel requires a
            // converter that has one.
            if (this.withLabel) {
                this.setText(
                        this.column.converter.getStringifier().toString(
                            (ManagedObject) value,
                            this.moSet
                        )

                    );
                this.setHorizontalAlignment(SwingConstants.LEFT);
            }
        }

    }
}
