/*
 * Validates a changed selected-field object by rendering its editable header with the field
 * stringifier and asking CheckColumnsAreDifferent for other selected fields whose rendered header
 * is the same. Any match adds an error on the header field, made of the localized
 * duplicate-columns text followed by the header in quotes.
 */
package com.brabetor.client.dataextract.check;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dataextract.fieldselection.CheckColumnsAreDifferent;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.AbstractChangeMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;

public class ColumnsAreDifferentCheck extends AbstractChangeMoCheck {

    /**
     * The changed object's header is rendered against this set, while the duplicate search runs on
     * the set passed to each check call.
     */
    private final MoSet gfxMoSet;

    public ColumnsAreDifferentCheck(MoSet gfxMoSet) {
        this.gfxMoSet = gfxMoSet;
    }

    @Override
    public ObjectType getTargetType() {
        return DEGfxFormatSelectedFieldType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        return new ObjectType[0];
    }

    @Override
    protected void processChangedMo(ManagedObject newMo, ReadOnlyMoSet moSet, MoReport report) {
        String newHeader =
                FieldStringifiers.getStringifier(DEGfxFormatSelectedFieldType.EDITABLE_HEADER_NAME).toString(newMo, gfxMoSet);
        // A non-empty list means at least one other selected field renders to exactly the same
        // header text.
        if (!CheckColumnsAreDifferent.otherHeadersWithSameName(newMo, newHeader, moSet).isEmpty()) {
            report.addMessage(newMo.getKey(),
                    DEGfxFormatSelectedFieldType.EDITABLE_HEADER_NAME,
                    Message.error(ATRResource.getString("data.extract.duplicate.columns")
                            + " '" + newHeader + "'"));
        }
    }

    @Override
    public void reset() {
    }
}
