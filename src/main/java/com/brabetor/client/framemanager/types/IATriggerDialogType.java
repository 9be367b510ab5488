/*
 * Defines the IATriggerDialog object type, whose frame bundles an ImpactRetriever, a
 * CommitFunctor, a change Mode, a MoAccess and a confirm flag; everything but the flag is stored
 * as a blob. The nested Mode enum dispatches to a ChangeModeVisitor. Code reading the frame can
 * therefore branch on the kind of change by implementing one visitor method per mode instead of
 * switching on the enum itself.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.interfaces.impact.types.ImpactRetriever;

@Screen
public class IATriggerDialogType {

	// object type
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"IATriggerDialog").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final BlobField<ImpactRetriever> IMPACT_RETRIEVER = FieldFactory
			.init(builder, "impactRetriever", "IMPACT_RETRIEVER")
			.asBlob(ImpactRetriever.class);

	public static final BlobField<CommitFunctor> COMMIT_FUNCTOR = FieldFactory
			.init(builder, "commitFunctor", "COMMIT_FUNCTOR").asBlob(CommitFunctor.class);

	public static final BlobField<Mode> MODE = FieldFactory
			.init(builder, "mode", "MODE").asBlob(Mode.class);

	public static final BlobField<MoAccess> MO_ACCESS = FieldFactory
			.init(builder, "moAccess", "MO_ACCESS").asBlob(MoAccess.class);

	public static final BooleanField CONFIRM = FieldFactory
			.init(builder, "confirm", "CONFIRM").asBoolean();

	// frame mo
	public static ManagedObject frameMo(ImpactRetriever impactRetriever, CommitFunctor commitFunctor, Mode mode, boolean confirm, MoAccess moAccess) {
		return ManagedObjectBuilder
				.init(INSTANCE)
				.set(IMPACT_RETRIEVER, impactRetriever)
				.set(COMMIT_FUNCTOR, commitFunctor)
				.set(MODE, mode)
				.set(CONFIRM, confirm)
				.set(MO_ACCESS, moAccess)
				.getMo();
	}

    public enum Mode
    {
        TREATMENT_CHANGES,
        SCREEN_DATA_CHANGES,
        DATA_IMPORT_DATA_CHANGES;

        /**
         * Calls exactly one visitor method, the one matching this constant. For example,
         * SCREEN_DATA_CHANGES.visit(v) runs v.visitScreenDataChanges() and nothing else.
         */
        public void visit(ChangeModeVisitor visitor) {
            switch (this) {
            case TREATMENT_CHANGES:
                visitor.visitTreatmentChanges();
                break;
            case SCREEN_DATA_CHANGES:
                visitor.visitScreenDataChanges();
                break;
            case DATA_IMPORT_DATA_CHANGES:
                visitor.visitDataImportDataChanges();
                break;
            // Not reached with the three current constants. If a constant is added without its own
            // case, visit throws InvalidCodeException rather than silently doing nothing.
            default:
                throw new InvalidCodeException("Mode not supported");
            }
        }
    }

    /**
     * Implementations supply one callback per Mode constant, so adding a constant to Mode needs a
     * matching method here and a case in visit.
     */
    public interface ChangeModeVisitor {

        void visitTreatmentChanges();

        void visitScreenDataChanges();

        void visitDataImportDataChanges();

    }

}
