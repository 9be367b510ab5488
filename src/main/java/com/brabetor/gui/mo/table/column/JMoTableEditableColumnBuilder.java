/*
 * Collects the options for an editable column, then builds it in get(). One constructor takes a
 * field and names the column through the description handler; the other takes a name and leaves
 * the field unset until setField is called. The plain renderer and the colour renderer exclude
 * each other: each setter throws if the other one was already called. get() turns colour
 * parameters into a renderer, builds the column, and then overrides its comparable provider and
 * display stringifier when they were supplied.
 */
package com.brabetor.gui.mo.table.column;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.CellEditorProvider;
import com.brabetor.gui.mo.table.renderers.RendererParameters;

import javax.swing.table.TableCellRenderer;

public class JMoTableEditableColumnBuilder {

    private final String name;
    private final MoSet moSet;
    private final MoDescriptionHandler handler;
    private Field field;
    private CellEditorProvider cellEditorProvider;
    private MoSelectionHandler selectionHandler;
    private boolean isRightReadOnly;
    private boolean diffentiateEditedObject;
    private OpStringifierProperties.ExternalPrecision externalPrecision;
    private boolean usePrecisionManager;
    private RendererParameters rendererParams;
    private MoComparableProvider provider;
    private MoStringifier moStringifier;
    private TableCellRenderer cellRenderer;

    public JMoTableEditableColumnBuilder(Field field, MoSet moSet, MoDescriptionHandler handler) {
        this.field = field;
        // The column title is taken from the description handler for this field.
        this.name = handler.getName(field);
        this.moSet = moSet;
        this.handler = handler;
    }

    /**
     * The field stays null unless setField is called before get().
     */
    public JMoTableEditableColumnBuilder(String name, MoSet moSet, MoDescriptionHandler handler) {
        this.name = name;
        this.moSet = moSet;
        this.handler = handler;
    }

    public JMoTableEditableColumnBuilder setField(Field field) {
        this.field = field;
        return this;
    }

    public JMoTableEditableColumnBuilder setCellEditorProvider(CellEditorProvider cellEditorProvider) {
        this.cellEditorProvider = cellEditorProvider;
        return this;
    }

    public JMoTableEditableColumnBuilder setSelectionHandler(MoSelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
        return this;
    }

    public JMoTableEditableColumnBuilder setIsRightReadOnly(boolean isRightReadOnly) {
        this.isRightReadOnly = isRightReadOnly;
        return this;
    }

    public JMoTableEditableColumnBuilder setDiffentiateEditedObject(boolean diffentiateEditedObject) {
        this.diffentiateEditedObject = diffentiateEditedObject;
        return this;
    }

    public JMoTableEditableColumnBuilder setExternalPrecision(OpStringifierProperties.ExternalPrecision externalPrecision) {
        this.externalPrecision = externalPrecision;
        return this;
    }

    public JMoTableEditableColumnBuilder setUsePrecisionManager(boolean usePrecisionManager) {
        this.usePrecisionManager = usePrecisionManager;
        return this;
    }

    /**
     * Throws UnsupportedOperationException when colour parameters were set first; in the other
     * order withColorTableCellRenderer throws instead.
     */
    public JMoTableEditableColumnBuilder withSpecificCellRenderer(TableCellRenderer cellRenderer) {
        if (rendererParams != null) {
            throw new UnsupportedOperationException("Incompatible with 'withColorTableCellRenderer'");
        }
        this.cellRenderer = cellRenderer;
        return this;
    }

    public JMoTableEditableColumnBuilder withColorTableCellRenderer(RendererParameters rendererParams) {
        if (cellRenderer != null) {
            throw new UnsupportedOperationException("Incompatible with 'withSpecificCellRenderer'");
        }
        this.rendererParams = rendererParams;
        return this;
    }

    public JMoTableEditableColumnBuilder setProvider(MoComparableProvider provider) {
        this.provider = provider;
        return this;
    }

    public JMoTableEditableColumnBuilder setStringifier(MoStringifier stringifier) {
        this.moStringifier = stringifier;
        return this;
    }

    /**
     * A colour renderer is built here only from the stored parameters and takes the place of
     * cellRenderer. With the mutual exclusion above, cellRenderer normally holds no other renderer
     * at this point.
     */
    public JMoTableEditableColumn get() {
        if (rendererParams != null) {
            cellRenderer = new ColorTableCellRenderer(rendererParams, moSet, diffentiateEditedObject);
        }
        JMoTableEditableColumn column = new JMoTableEditableColumn(name, field, moSet, cellEditorProvider, selectionHandler, handler, isRightReadOnly, externalPrecision,
                usePrecisionManager, cellRenderer);
        // Both overrides run after construction, replacing the provider derived from the field and
        // the stringifier taken from the editor provider. The export stringifier still wraps the
        // editor provider's stringifier.
        if (provider != null) {
            column.setProvider(provider);
        }
        if (moStringifier != null) {
            column.setDisplayStringifier(moStringifier);
        }
        return column;
    }

}
