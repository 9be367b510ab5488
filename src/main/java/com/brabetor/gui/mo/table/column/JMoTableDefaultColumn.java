/*
 * Builds a table column that only displays managed objects from a MoSet and cannot edit them. Each
 * cell's text comes from a display stringifier, which the constructor passes through
 * processStringifier; the column wraps that stringifier again for export. The sort comparator
 * comes from the description handler for the field, or from the display text when there is no
 * field. The nested builder collects the options and hands the core ones to the private
 * constructor. It then applies the optional ones through setters, so those override what the
 * constructor derived. Every editing hook is a no-op, and a colour renderer is made only when
 * renderer parameters were supplied.
 */
package com.brabetor.gui.mo.table.column;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.stringifier.BooleanStringifier;
import com.brabetor.core.util.stringifier.DateStringifier;
import com.brabetor.core.util.stringifier.DateTimeStringifier;
import com.brabetor.core.util.stringifier.DelayLocalisedStringifier;
import com.brabetor.core.util.stringifier.DoubleStringifier;
import com.brabetor.core.util.stringifier.FloatStringifier;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.renderers.RendererParameters;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class JMoTableDefaultColumn extends AbstractColumn {

    /**
     * Passed to each ColorTableCellRenderer the column creates; it has no other use in this class.
     */
    private final boolean diffentiateEditedObject;
    /**
     * When true, getExportStringifier drops the field and external precision, so export relies on
     * the display stringifier alone.
     */
    private final boolean usePrecisionManager;

    /**
     * Only the name, description handler and set are required; any option left unset keeps its
     * default, and the constructor or the column's own logic fills the gap.
     */
    public static class JMoTableDefaultColumnBuilder {
        private final String name;
        private final MoDescriptionHandler descriptionHandler;
        private final MoSet moSet;
        /**
         * Starts as MoStringifier.NULL rather than null, so the constructor always receives a
         * stringifier object unless a caller passes null explicitly.
         */
        private MoStringifier moStringifier = MoStringifier.NULL;
        private RendererParameters rendererParams;
        private Field field;
        private TableModels.Accessor targetAccessor;
        private boolean diffentiateEditedObject;
        private OpStringifierProperties.ExternalPrecision externalPrecision;
        private boolean usePrecisionManager;
        /**
         * Also starts as MoStringifier.NULL, so get() applies it even if it was never set; the
         * null check there only skips an explicit null.
         */
        private MoStringifier tooltipStringifer = MoStringifier.NULL;
        /**
         * Boxed so that null can mean "not set"; the column then keeps the alignment derived from
         * the field.
         */
        private Integer alignment;
        private TableModels.Accessor accessor;
        private MoComparableProvider provider;

        public JMoTableDefaultColumnBuilder(String name, MoDescriptionHandler descriptionHandler, MoSet moSet) {
            this.name = name;
            this.descriptionHandler = descriptionHandler;
            this.moSet = moSet;
        }

        public JMoTableDefaultColumnBuilder setStringifier(MoStringifier stringifier) {
            this.moStringifier = stringifier;
            return this;
        }

        public JMoTableDefaultColumnBuilder setRendererParams(RendererParameters rendererParams) {
            this.rendererParams = rendererParams;
            return this;
        }

        public JMoTableDefaultColumnBuilder setField(Field field) {
            this.field = field;
            return this;
        }

        public JMoTableDefaultColumnBuilder setDiffentiateEditedObject(boolean diffentiateEditedObject) {
            this.diffentiateEditedObject = diffentiateEditedObject;
            return this;
        }

        public JMoTableDefaultColumnBuilder setExternalPrecision(OpStringifierProperties.ExternalPrecision externalPrecision) {
            this.externalPrecision = externalPrecision;
            return this;
        }

        public JMoTableDefaultColumnBuilder setUsePrecisionManager(boolean usePrecisionManager) {
            this.usePrecisionManager = usePrecisionManager;
            return this;
        }

        public JMoTableDefaultColumnBuilder setTooltipStringifer(MoStringifier moStringifier) {
            this.tooltipStringifer = moStringifier;
            return this;
        }

        public JMoTableDefaultColumnBuilder setAlignment(int alignment) {
            this.alignment = alignment;
            return this;
        }

        public JMoTableDefaultColumnBuilder setAccessor(TableModels.Accessor accessor) {
            this.accessor = accessor;
            return this;
        }

        public JMoTableDefaultColumnBuilder setProvider(MoComparableProvider provider) {
            this.provider = provider;
            return this;
        }

        public JMoTableDefaultColumnBuilder setTargetAccessor(TableModels.Accessor accessor) {
            this.targetAccessor = accessor;
            return this;
        }

        /**
         * The constructor runs first and derives the alignment and comparable provider from the
         * field; the setters after it replace those values. For example, setAlignment(LEFT) here
         * wins over the alignment found for a numeric field.
         */
        public JMoTableDefaultColumn get() {
            JMoTableDefaultColumn moTableColumn = new JMoTableDefaultColumn(name, moStringifier, descriptionHandler, moSet, rendererParams, field, diffentiateEditedObject, externalPrecision, usePrecisionManager);
            if (tooltipStringifer != null) {
                moTableColumn.setTooltipStringifer(tooltipStringifer);
            }
            if (alignment != null) {
                moTableColumn.setAlignment(alignment);
            }
            if (accessor != null) {
                moTableColumn.setAccessor(accessor);
            }
            if (provider != null) {
                moTableColumn.setProvider(provider);
            }
            if (targetAccessor != null) {
                moTableColumn.setTargetAccessor(targetAccessor);
            }
            return moTableColumn;
        }
    }


    private final MoStringifier displayStringifier;
    private final ExportStringifier exportStringifier;
    private final RendererParameters rendererParams;
    private int alignment;

    private final Field field;
    private TableModels.Accessor targetAccessor;
    private TableModels.Accessor accessor;


    /**
     * Field assignments are ordered on purpose: usePrecisionManager and displayStringifier must be
     * set before getExportStringifier and createProvider, which both read them.
     */
    private JMoTableDefaultColumn(String name, MoStringifier stringifier, MoDescriptionHandler descriptionHandler, MoSet moSet, RendererParameters rendererParams, Field field,
            boolean diffentiateEditedObject, OpStringifierProperties.ExternalPrecision externalPrecision, boolean usePrecisionManager) {
        super(name, moSet);
        this.diffentiateEditedObject = diffentiateEditedObject;
        this.usePrecisionManager = usePrecisionManager;
        // Float and double field stringifiers are duplicated with constant precision; any other
        // stringifier is used as given.
        this.displayStringifier = processStringifier(stringifier);
        this.exportStringifier = getExportStringifier(field, externalPrecision);
        setProvider(createProvider(descriptionHandler, field));
        this.rendererParams = rendererParams;
        this.field = field;
        // The default alignment comes from the field's data type; the builder may override it
        // afterwards.
        this.alignment = NumericDataTypeVisitor.searchAlignment(field);
    }

    /**
     * With the precision manager on, field and external precision are passed as null; otherwise
     * both go to the ExportStringifier together with the display stringifier.
     */
    private ExportStringifier getExportStringifier(Field field, OpStringifierProperties.ExternalPrecision externalPrecision) {
        return usePrecisionManager ? new ExportStringifier(displayStringifier, null, null) : new ExportStringifier(displayStringifier, field, externalPrecision);
    }

    /**
     * Without a field there is nothing for the description handler to look up, so rows are
     * compared through their displayed text.
     */
    private MoComparableProvider createProvider(MoDescriptionHandler descriptionHandler, Field field) {
        if (field == null) {
            return new MoComparableProviderImpl(displayStringifier);
        } else {
            return descriptionHandler.getComparableProvider(field);
        }
    }

    @Override
    public Field getField() {
        return field;
    }

    /**
     * Resolves the field that the column really targets: its own field when no target accessor was
     * set. Otherwise the accessor's sorting field is used, and its model field only when the
     * sorting field is null.
     */
    @Override
    public Field getTargetField() {
        if (targetAccessor == null) {
            return field;
        }
        if (targetAccessor.getSortingField() != null) {
            return targetAccessor.getSortingField();
        } else {
            return targetAccessor.getModelField();
        }
    }

    public void setTargetAccessor(TableModels.Accessor targetField) {
        this.targetAccessor = targetField;
    }

    /**
     * Sorting always uses the column's own field, even when a target accessor points elsewhere.
     */
    @Override
    public Field getSortingField() {
        return getField();
    }

    @Override
    public TableModels.Accessor getAccessor() {
        return accessor;
    }

    public void setAccessor(TableModels.Accessor accessor) {
        this.accessor = accessor;
    }

    @Override
    public Object getDisplayedValue(ManagedObject mo) {
        // Each call stringifies the object against this column's set, so the text reflects the
        // current state of the object.
        return displayStringifier.toString(mo, moSet);
    }

    @Override
    public String getExportedValue(ManagedObject mo) {
        return exportStringifier.toString(mo, moSet);
    }

    /**
     * Returns null when no renderer parameters were given; otherwise it builds a new
     * ColorTableCellRenderer on every call.
     */
    @Override
    public TableCellRenderer getSpecificRenderer(JTable table) {
        return rendererParams == null ? null : new ColorTableCellRenderer(rendererParams, moSet, diffentiateEditedObject);
    }

    /**
     * The column is never editable: updateValue ignores its input and getSpecificEditor returns
     * null.
     */
    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void updateValue(Object value, ManagedObject mo) {
        return;
    }

    @Override
    public TableCellEditor getSpecificEditor() {
        return null;
    }

    /**
     * Double dispatch: the visitor learns that this is a default column and not an editable one.
     */
    @Override
    public void visit(Column.ColumnVisitor visitor) {
        visitor.acceptDefaultColumn(this);
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }


    @Override
    public int getAlignment() {
        return alignment;
    }

    // Duplicates field stringifiers so that floating-point values are shown with a constant precision
    static MoStringifier processStringifier(MoStringifier moStringifier) {
        if (moStringifier instanceof MoFieldStringifier) {
            return ((MoFieldStringifier) moStringifier).duplicate(new MoFieldStringifier.StringifierVisitor() {

                // Double and float stringifiers are switched to constant precision, so each value
                // in a column keeps the same number of decimals.
                @Override
                public void visitDoubleStringifier(DoubleStringifier stringifier) {
                    stringifier.setConstantPrecision(true);
                }

                // The remaining stringifier kinds are kept as they are in the duplicate.
                @Override
                public void visitDefaultStringifier(Stringifier stringifier) {
                }

                @Override
                public void visitFloatStringifier(FloatStringifier stringifier) {
                    stringifier.setConstantPrecision(true);
                }

                @Override
                public void visitDelayStringifier(DelayLocalisedStringifier delayLocalisedStringifier) {

                }

                @Override
                public void visitBooleanStringifier(BooleanStringifier stringifier) {

                }

                @Override
                public void visitDateStringifier(DateStringifier stringifier) {
                }

                @Override
                public void visitDateTimeStringifier(DateTimeStringifier stringifier) {
                }
            });
        } else {
            // Stringifiers that are not field stringifiers cannot be visited, so they are returned
            // unchanged.
            return moStringifier;
        }
    }


}
