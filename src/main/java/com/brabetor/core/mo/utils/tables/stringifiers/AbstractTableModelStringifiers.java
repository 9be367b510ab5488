/*
 * Base class for table-column stringifiers that pair a TableModels.Accessor with the MoStringifier
 * that renders its value. Subclasses only choose that MoStringifier in their constructor call.
 * toString may first replace the row object: this happens when the object's type differs from the
 * column field's type and that type carries an EXCLUDED_OF_TABLE aggregator. After that it
 * delegates. The sample format and non-localized pattern are read off the wrapped stringifier
 * through type checks.
 */
package com.brabetor.core.mo.utils.tables.stringifiers;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.MoJoinedFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.MoStringifierWithOperation;

public abstract class AbstractTableModelStringifiers implements TableModelStringifiers {

    private final TableModels.Accessor accessor;
    private final MoStringifier stringifier;

    AbstractTableModelStringifiers(TableModels.Accessor accessor, MoStringifier stringifier) {
        this.accessor = accessor;
        this.stringifier = stringifier;
    }

    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        if (mo == null) {
            return "";
        }
        // The sorting field, when set, takes precedence over the model field for the type
        // comparison and is what the aggregator receives as the traversed field.
        Field field = accessor.getModelField();
        if (accessor.getSortingField() != null) {
            field = accessor.getSortingField();
        }
        // Only a type mismatch triggers the lookup; without an aggregator the original object is
        // rendered as is.
        if (!field.getObjectType().equals(mo.getObjectType())) {
            GroupNodeAggregator additionalData = mo.getObjectType().getAdditionalData(EXCLUDED_OF_TABLE);
            if (additionalData != null) {
                mo = additionalData.getMoToDisplayByStringifier(mo, field);
            }
        }
        return stringifier.toString(mo, moSet);
    }

    @Override
    public String getSampleFormat() {
        return detectSampleFormat(stringifier);
    }

    @Override
    public String getNonLocalizedPattern() {
        return detectNonLocalizedPattern(stringifier);
    }

    /**
     * Unwraps link, distant-multiple-key and joined-field stringifiers recursively down to a field
     * stringifier, whose pattern is returned; any other kind yields an empty string.
     */
    private String detectNonLocalizedPattern(MoStringifier stringifier) {
        if (stringifier instanceof MoFieldStringifier moFieldStringifier) {
            return moFieldStringifier.getNonLocalizedPattern();
        } else if (stringifier instanceof MoLinkStringifier moLinkStringifier) {
            MoStringifier targetMoStringifier = moLinkStringifier.getTargetMoStringifier();
            return detectNonLocalizedPattern(targetMoStringifier);
        } else if (stringifier instanceof DistantMultipleKeysStringifier distantMultipleKeysStringifier) {
            return detectNonLocalizedPattern(distantMultipleKeysStringifier.getDisplayedStringifier());
        } else if (stringifier instanceof MoJoinedFieldStringifier moJoinedFieldStringifier) {
            return detectNonLocalizedPattern(moJoinedFieldStringifier.getTargetMoStringifier());
        }
        return "";
    }

    /**
     * Only stringifiers with an operation can report a sample format; all others give an empty
     * string.
     */
    private String detectSampleFormat(MoStringifier moStringifier) {
        if (moStringifier instanceof MoStringifierWithOperation moStringifierWithOperation) {
            return moStringifierWithOperation.detectSampleFormat();
        }
        return "";
    }
}
