/*
 * Form for entering one date and one rate, used as the body of the add dialog. It keeps a private
 * MoSet holding a single object of the local TaxValue type and builds editors bound to that
 * object. The getters read back what the user typed, or null for an empty field. Labels are taken
 * from TaxValueType fields so that the form matches the table columns.
 */
package com.brabetor.client.totalreturn.tax;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.misc.TaxValueType;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;

public class TaxValuePanel extends JPanel {

    /**
     * Private to this form, and separate from the panel's shared set.
     */
    private final MoSet moSet = MoSetBuilder.init().getMoSet();

    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;

    public TaxValuePanel(MoDescriptionHandler descriptionHandler) {
        this.descriptionHandler = descriptionHandler;
        selectionHandler = new MoSelectionHandler();

        // The one object the form edits, keyed by ID 1.
        Key key = KeyBuilder.createSingle(TaxValue.INSTANCE, 1);
        moSet.create(key);

        createLayout();
        // The getters read the last selected TaxValue, so this selection is what they rely on.
        selectionHandler.forceSelect(moSet.findMo(key));
    }

    private void createLayout() {
        setLayout(new BorderLayout());

        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        JPanel taxValueFormPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(TaxValueType.RATE_DATE), editorFactory.getEditor(TaxValue.DATE)).newRow()
                .add(descriptionHandler.getName(TaxValueType.RATE_VALUE), editorFactory.getEditor(TaxValue.RATE))
                .getFilledPanel();

        add(taxValueFormPanel, BorderLayout.CENTER);
    }

    public Date getTaxDate() {
        // Null while the date field is empty, which AddTaxValueAction treats as incomplete input.
        return selectionHandler.getLastSelectedMo(TaxValue.INSTANCE).get(TaxValue.DATE);
    }

    public Double getTaxRate() {
        return selectionHandler.getLastSelectedMo(TaxValue.INSTANCE).get(TaxValue.RATE);
    }

    /**
     * Local {@link ObjectType} backing the editors of this dialog.
     */
    private static final class TaxValue {
        /**
         * Fields are registered on this builder as they are declared, and the static block then
         * makes ID the key that createSingle fills.
         */
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TaxRate").setTableName("TAX_RATE");
        public static final ObjectType INSTANCE = builder.getObjectType();

        public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
        public static final DateField DATE = FieldFactory.init(builder, "rateDate", "DATE").setNullAllowed(false).asDate();
        /**
         * DATE and RATE are both declared non-null, and RATE is formatted as a percentage.
         */
        public static final DoubleField RATE = FieldFactory.init(builder, "rateValue", "RATE").setNullAllowed(false).asDouble(DoubleFormat.PERCENT);

        static { builder.addKey(ID); }
    }
}
