/*
 * Wraps a filterable combo of objects of a link field's target type and turns each pick into an
 * equality filter on that link field. The two factories differ only in the field type they accept.
 * Each passes a function that ignores its argument and returns the given field. A selection
 * handler shared by the combo and a listener delivers the chosen object, and its id value becomes
 * the constraint sent to the callback.
 */
package com.brabetor.client.components.dynamic.filter.components;

import com.brabetor.client.components.dynamic.filter.FilterMosCallback;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;

import java.awt.BorderLayout;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MoComboBoxComponent extends JPanel implements FilterComponent {

    /**
     * Keyed on the target type's id field; getComponent returns this combo rather than the wrapper
     * panel.
     */
    private final JMoFilterableCombo moComboBox;

    public static MoComboBoxComponent get(LinkField linkField, MoDescriptionHandler descriptionHandler, MoSet moSet, FilterMosCallback callback) {

        return new MoComboBoxComponent(linkField.getTargetType(), descriptionHandler, moSet, callback, objectType -> linkField);

    }

    public static MoComboBoxComponent get(LongLinkField linkField, MoDescriptionHandler descriptionHandler, MoSet moSet, FilterMosCallback callback) {

        return new MoComboBoxComponent(linkField.getTargetType(), descriptionHandler, moSet, callback, objectType -> linkField);
    }

    private MoComboBoxComponent(ObjectType targetType, MoDescriptionHandler descriptionHandler, MoSet moSet, FilterMosCallback callback, Function<ObjectType, Field> targetFieldFunction) {
        // Shared link: the combo reports picks into this handler, and the listener registered
        // below reads them from it.
        final MoSelectionHandler selectionHandler = new MoSelectionHandler();
        moComboBox = JMoFilterableComboBuilder
                .initWith(targetType.getIdField())
                .withMoSet(moSet)
                .withDescriptionHandler(descriptionHandler)
                .withSelectionHandler(selectionHandler)
                .getCombo();

        // The cast selects the single-object listener form, registered only for the target type.
        selectionHandler.addListener(targetType, (MoSingleSelectionListener) mo -> {
            // A null selection sends nothing, so clear never notifies the callback.
            if (mo != null) {
                // The picked object's id is compared with the link field, so the filter matches
                // rows whose link equals that id.
                final Object value = mo.get(targetType.getIdField());
                // Both factories ignore the target type and return the field they were given.
                final Field linkField = targetFieldFunction.apply(targetType);
                callback.addNewConstraint(linkField, Constraints.equal(linkField, value));
            }
        });
        setLayout(new BorderLayout());
        add(moComboBox);
    }

    @Override
    public JComponent getComponent() {
        return moComboBox;
    }

    @Override
    public void clear() {
        moComboBox.clearSelection();
    }

}
