/*
 * Binds the shared audit value visitor to the OLD_VALUE column, with the "disabled" keyword for
 * special bucket changes and "smallCapsDeleted" for hierarchy changes.
 */
package com.brabetor.metamodel.segmentation.auditstringifiers;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.segmentation.ClassifAuditType;

class ClassifOldValueTypeVisitor extends AbstractClassifValueTypeVisitor
{
    ClassifOldValueTypeVisitor(ManagedObject mo, ReadOnlyMoSet moSet,
        MoDescriptionHandler descriptionHandler) {
        super(mo, moSet, descriptionHandler);
    }

    @Override
    String getSpecialBucketStatus() {
        // Keyword key resolved in the current locale by the base class.
        return "disabled";
    }

    @Override
    StringField getValueField() {
        return ClassifAuditType.OLD_VALUE;
    }

    @Override
    String getSmallCapsStatus() {
        return "smallCapsDeleted";
    }

}
