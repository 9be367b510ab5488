/*
 * Reacts to edits of selected-field objects, and only to the editable header. If the new header
 * matches another field's rendered header, it shows an error dialog. Otherwise it writes the
 * header into the column-name field, or null when the header equals the field's original name. The
 * static otherHeadersWithSameName holds the shared rule of comparing rendered headers of all other
 * selected fields. checkHeader and ColumnsAreDifferentCheck reuse that rule.
 */
package com.brabetor.client.dataextract.fieldselection;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.interfaces.dataextract.model.format.ColumnNameStringifier;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;

import java.awt.Component;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class CheckColumnsAreDifferent implements MoUpdateListener {
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final Component component;

    public CheckColumnsAreDifferent(MoSet moSet, MoDescriptionHandler descriptionHandler, Component component) {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.component = component;
    }

    @Override
    public void moUpdated(ManagedObject updatedMo, Field field, Object newValue) {
        if (!DEGfxFormatSelectedFieldType.EDITABLE_HEADER_NAME.equals(field)) {
            return;
        }
        String originalName = ColumnNameStringifier.getOriginalName(updatedMo, moSet);
        String currentValue = FieldStringifiers.getStringifier(DEGfxFormatSelectedFieldType.EDITABLE_HEADER_NAME).toString(updatedMo, moSet);
        // Header unchanged and still the original name: nothing to check
        if (Objects.equals(originalName, newValue) && Objects.equals(originalName, currentValue)) {
            return;
        }
        // On a duplicate only the dialog is shown, and COLUMN_NAME is not written.
        if (!otherHeadersWithSameName(updatedMo, (String) newValue, moSet).isEmpty()) {
            MessageDialog.showMessageErrorDialog(component,
                    descriptionHandler.getName(DEGfxFormatSelectedFieldType.EDITABLE_HEADER_NAME),
                    ATRResource.getString("data.extract.duplicate.columns") + " '" + newValue + "'");
        } else {
            // The column name receives the edited header unless it is the original name, in which
            // case null is stored instead of a copy.
            String actualValue = actualValue(updatedMo, newValue);
            moSet.update(updatedMo.getKey(), DEGfxFormatSelectedFieldType.COLUMN_NAME, actualValue);
        }
    }

    @Nullable
    private String actualValue(ManagedObject mo, Object value) {
        String originalName = ColumnNameStringifier.getOriginalName(mo, moSet);
        // Example: original name 'Amount', value 'Amount' gives null; value 'Total' gives 'Total'.
        return Objects.equals(originalName, value) ? null : (String) value;
    }

    /**
     * Shows the duplicate dialog for the object's current rendered header and changes nothing;
     * unlike moUpdated it has no original-name shortcut.
     */
    public static void checkHeader(ManagedObject selectFieldMo, MoSet moSet, MoDescriptionHandler descriptionHandler, Component parentComponent) {
        String newHeader = FieldStringifiers.getStringifier(DEGfxFormatSelectedFieldType.EDITABLE_HEADER_NAME).toString(selectFieldMo, moSet);
        if (!otherHeadersWithSameName(selectFieldMo, newHeader, moSet).isEmpty()) {
            MessageDialog.showMessageErrorDialog(parentComponent,
                    descriptionHandler.getName(DEGfxFormatSelectedFieldType.EDITABLE_HEADER_NAME),
                    ATRResource.getString("data.extract.duplicate.columns") + " '" + newHeader + "'");
        }
    }

    /**
     * Returns the matching header strings themselves, so every entry equals newHeader and callers
     * only test for emptiness. The object being checked is left out by equals, and a null
     * newHeader matches nothing because equals is called on each rendered header.
     */
    public static List<String> otherHeadersWithSameName(ManagedObject updatedMo, String newHeader, ReadOnlyMoSet moSet) {
        return moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE)
                .stream()
                .filter(mo -> !updatedMo.equals(mo))
                .filter(mo -> FieldStringifiers.getStringifier(DEGfxFormatSelectedFieldType.EDITABLE_HEADER_NAME).toString(mo, moSet).equals(newHeader))
                .map(mo -> FieldStringifiers.getStringifier(DEGfxFormatSelectedFieldType.EDITABLE_HEADER_NAME).toString(mo, moSet))
                .collect(Collectors.toList());
    }
}
