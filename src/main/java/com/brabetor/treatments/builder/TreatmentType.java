/*
 * Treatment object type that also exposes typed access to its four shared fields: signature id,
 * execution link, and the two serialized context blobs.
 */
package com.brabetor.treatments.builder;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.treatments.MessageLevelContext;

public interface TreatmentType extends ObjectType {

    IntegerField getSignatureIdField();

    LongLinkField getExecIdField();

    BlobField<PreprocessorContext> getPreprocessorContextBlobField();

    BlobField<MessageLevelContext> getMessageLevelContextBlobField();
}
