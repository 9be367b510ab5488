/*
 * Binds the shared audit value visitor to the NEW_VALUE column, with the "enabled" keyword for
 * special bucket changes and "smallCapsCreated" for hierarchy changes.
 */
package com.brabetor.metamodel.segmentation.auditstringifiers;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.segmentation.ClassifAuditType;

class ClassifNewValueTypeVisitor extends AbstractClassifValueTypeVisitor
{
    ClassifNewValueTypeVisitor(ManagedObject mo, ReadOnlyMoSet moSet,
        MoDescriptionHandler descriptionHandler) {
        super(mo, moSet, descriptionHandler);
    }

    @Override
    String getSpecialBucketStatus() {
        // Keyword key resolved in the current locale by the base class.
        return "enabled";
    }

    @Override
    StringField getValueField() {
        return ClassifAuditType.NEW_VALUE;
    }

    @Override
    String getSmallCapsStatus() {
        return "smallCapsCreated";
    }

}
