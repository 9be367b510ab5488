/*
 * Stringifies the old value of a classification audit record by resolving the change type from its
 * type id and visiting it with a fresh ClassifOldValueTypeVisitor, then returning the collected
 * value. A null record gives "".
 */
package com.brabetor.metamodel.segmentation.auditstringifiers;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.TClassifChangesTypeType;

public class OldValueStringifier implements MoStringifier
{
    @Override
    public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
        if (mo == null) {
            return "";
        }
        // The handler for moSet's current locale supplies field and type names used in the text.
        final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
        final ClassifOldValueTypeVisitor classifHTypeVisitor = new ClassifOldValueTypeVisitor(mo, moSet, descriptionHandler);
        // getValue is read only after this visit, since the visitor's value is "" until then.
        TClassifChangesTypeType.getType(mo.get(ClassifAuditType.CLASSIF_CHANGES_TYPE_ID)).visit(classifHTypeVisitor);

        return classifHTypeVisitor.getValue();
    }
}
