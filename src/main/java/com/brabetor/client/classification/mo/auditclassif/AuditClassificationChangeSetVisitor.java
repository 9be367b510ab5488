/*
 * Routes each create, update and delete reported for a change set to a visitor chosen by the
 * changed object's type, and that visitor records classification audit rows. The constructor
 * builds one AuditClassifCreatorFactory, which every visit method shares. The factory writes new
 * audit objects into the given MoSet and stamps them with the user id read from MoAccess. The
 * create and delete paths also receive the read-only set and the map of external names, while the
 * update path gets only the key, the field values and the factory.
 */
package com.brabetor.client.classification.mo.auditclassif;

import com.brabetor.client.classification.mo.auditclassif.auditcreation.AuditClassifCreatorFactory;
import com.brabetor.client.classification.mo.auditclassif.auditcreation.CreateClassifChangeTypeVisitor;
import com.brabetor.client.classification.mo.auditclassif.auditcreation.DeleteClassifChangeTypeVisitor;
import com.brabetor.client.classification.mo.auditclassif.auditcreation.UpdateClassifChangeTypeVisitor;
import com.brabetor.client.classification.mo.auditclassif.changestype.ClassifChangesProvider;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;

import java.util.Map;

public class AuditClassificationChangeSetVisitor implements ChangeSetVisitor {

	private final ReadOnlyMoSet readOnlyMoSet;
	/**
	 * Raw map handed unchanged to the create and delete visitors; the update path never sees it.
	 */
	private final Map extNameByDeleteGroupKey;
	private final AuditClassifCreatorFactory auditClassifCreatorFactory;
    private final MoSet localMoSet;

	public AuditClassificationChangeSetVisitor(final ReadOnlyMoSet readOnlyMoSet,
			final NextIdProvider nextIdProvider, Map extNameByDeleteGroupKey,
                                               MoSet moSet, MoAccess moAccess) {
		this.readOnlyMoSet = readOnlyMoSet;
		this.extNameByDeleteGroupKey = extNameByDeleteGroupKey;
        localMoSet = moSet;
		// The user id is read once here, so every audit row made through this visitor carries the
		// same user id.
		auditClassifCreatorFactory = AuditClassifCreatorFactory.initialise(
                localMoSet, readOnlyMoSet, nextIdProvider, moAccess.getUserId());
	}

	@Override
	public void visitCreate(final Key moKey, final FieldValueSet fieldValues, int changeCount) {
		// The change type is looked up from the object type of the changed key, and that type then
		// dispatches the create-specific visitor.
		ClassifChangesProvider.getChangeType(moKey.getObjectType())
			.visit(new CreateClassifChangeTypeVisitor(moKey, fieldValues, auditClassifCreatorFactory,
					readOnlyMoSet, extNameByDeleteGroupKey));
	}

	@Override
	public void visitUpdate(final Key moKey, final FieldValueSet fieldValues, int changeCount) {
		ClassifChangesProvider.getChangeType(moKey.getObjectType())
			.visit(new UpdateClassifChangeTypeVisitor(moKey, fieldValues, auditClassifCreatorFactory));
	}

	@Override
	public void visitDelete(final Key moKey) {
		ClassifChangesProvider.getChangeType(moKey.getObjectType())
			.visit(new DeleteClassifChangeTypeVisitor(moKey, auditClassifCreatorFactory, readOnlyMoSet,
					extNameByDeleteGroupKey));
	}

    /**
     * Returns the same MoSet the factory writes audit objects into, so callers can collect the
     * rows produced by the visits.
     */
    public MoSet getMoSet() {
        return localMoSet;
    }
}
