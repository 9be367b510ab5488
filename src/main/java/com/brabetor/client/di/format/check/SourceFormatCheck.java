/*
 * Supplies shared defaults and field predicates for checks that target source formats. Each
 * implementing check is aimed at the source format type and expects no other types. The two
 * predicates look up a dictionary stream field's name in the FIELD column of mapping, parameter
 * and transposition-value objects in a read-only set.
 */
package com.brabetor.client.di.format.check;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.di.metamodel.format.SourceTranspositionValueType;

import java.util.function.BiFunction;

public interface SourceFormatCheck extends MoCheck {
    default ObjectType getTargetType() {
        return SourceFormatType.INSTANCE;
    }

    default ObjectType[] getOtherExpectedTypes() {
        return new ObjectType[0];
    }

    /**
     * True when a mapping, parameter or transposition value names the field; the || chain stops at
     * the first match.
     */
    BiFunction<Dictionary.StreamField, ReadOnlyMoSet, Boolean> CHECK_IF_FIELD_IS_MAPPED =
            (streamField, moSet) -> moSet.hasObjects(SourceMappingType.INSTANCE, SourceMappingType.FIELD, streamField.getName())
                    || moSet.hasObjects(SourceParametersType.INSTANCE, SourceParametersType.FIELD, streamField.getName())
                    || moSet.hasObjects(SourceTranspositionValueType.INSTANCE, SourceTranspositionValueType.FIELD, streamField.getName());

    /**
     * Same lookup without plain mappings: the field counts only when a parameter or transposition
     * value names it.
     */
    BiFunction<Dictionary.StreamField, ReadOnlyMoSet, Boolean> CHECK_IF_FIELD_HAS_PARAMETER =
            (streamField, moSet) ->

                    moSet.hasObjects(SourceParametersType.INSTANCE, SourceParametersType.FIELD, streamField.getName())
                            || moSet.hasObjects(SourceTranspositionValueType.INSTANCE, SourceTranspositionValueType.FIELD, streamField.getName());


}
