/*
 * Runs TranscoParamsFieldsCheck over format F and expects no message. In format F, mapping
 * position 0 sends field S through transposition X, and the parameters of S name transco T, which
 * exists as an external transco. Transposition values exist for fields A and B, and transco
 * parameters targeting S take A at order 0 and B at order 1, so every transposed field has a
 * matching parameter. Messages are gathered by the callback lambda into a list that must stay
 * empty.
 */
package com.brabetor.client.di.format.rule.transco;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.di.metamodel.format.SourceTranscoParamType;
import com.brabetor.di.metamodel.format.SourceTranspositionValueType;
import com.brabetor.metamodel.di.DIExternalTranscoType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class TranscoParamsFieldsCheckTest {

    @Test
    public void everyTransposedFieldOfTheMappingIsAccepted() {
        // The format's key is only FORMAT_NAME F; each other object below also carries F.
        ManagedObject formatMo = ManagedObjectBuilder.init(SourceFormatType.INSTANCE,
                KeyBuilder.init(SourceFormatType.INSTANCE).set(SourceFormatType.FORMAT_NAME, "F").getKey()).getMo();
        MoSet moSet = MoSetBuilder.init(Locale.ENGLISH)
                .add(formatMo)
                .add(ManagedObjectBuilder.init(SourceParametersType.INSTANCE, KeyBuilder.init(SourceParametersType.INSTANCE)
                        .set(SourceParametersType.FORMAT_NAME, "F").set(SourceParametersType.FIELD, "S").getKey())
                        .set(SourceParametersType.TRANSCO, "T").getMo())
                .add(ManagedObjectBuilder.init(DIExternalTranscoType.INSTANCE, KeyBuilder.createSingle(DIExternalTranscoType.INSTANCE, 1))
                        .set(DIExternalTranscoType.NAME, "T").getMo())
                .add(ManagedObjectBuilder.init(SourceMappingType.INSTANCE, KeyBuilder.init(SourceMappingType.INSTANCE)
                        .set(SourceMappingType.FORMAT_NAME, "F").set(SourceMappingType.POSITION, 0).getKey())
                        .set(SourceMappingType.FIELD, "S").set(SourceMappingType.TRANSPOSITION, "X").getMo())
                .add(transposedValue("A"))
                .add(transposedValue("B"))
                .add(transcoParam(0, "A"))
                .add(transcoParam(1, "B"))
                .getMoSet();
        List<Message> messages = new ArrayList<>();

        // The unused context arguments are null; the callback records each message the check
        // reports.
        new TranscoParamsFieldsCheck().process(formatMo, null, null, moSet, null, (key, field, message) -> messages.add(message));

        assertEquals(0, messages.size());
    }

    /**
     * Transposition values under format F, all at position 0, differing only by field.
     */
    private static ManagedObject transposedValue(String field) {
        return ManagedObjectBuilder.init(SourceTranspositionValueType.INSTANCE, KeyBuilder.init(SourceTranspositionValueType.INSTANCE)
                .set(SourceTranspositionValueType.FORMAT_NAME, "F").set(SourceTranspositionValueType.FIELD, field)
                .set(SourceTranspositionValueType.POSITION, 0).getKey()).getMo();
    }

    /**
     * Transco parameters keyed by format F, target field S and order, with the input field set as
     * a value.
     */
    private static ManagedObject transcoParam(int order, String inputField) {
        return ManagedObjectBuilder.init(SourceTranscoParamType.INSTANCE, KeyBuilder.init(SourceTranscoParamType.INSTANCE)
                .set(SourceTranscoParamType.FORMAT_NAME, "F").set(SourceTranscoParamType.TARGET_FIELD, "S")
                .set(SourceTranscoParamType.ORDER, order).getKey())
                .set(SourceTranscoParamType.INPUT_FIELD, inputField).getMo();
    }
}
