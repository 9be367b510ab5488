/*
 * Defines the system typology of audit-detail statuses: an object type with an integer id key and
 * a name, its fixed rows, and helpers that branch on a status id. Static initializers run top to
 * bottom, so the fields and key are registered on the shared builder before the rows are added,
 * and the translated-name table is attached through a post-init callback. visit maps each known id
 * to exactly one method of TAuditDetailsStatusVisitor, and the nested visitors turn those calls
 * into a boolean, read through isOk() or getStatus(). isReportDelivered reads an audit-detail
 * row's status id directly.
 */
package com.brabetor.metamodel.reporting.audit;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TAuditDetailsStatusType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TAuditDetailsStatus").setTableName("T_AUDIT_DETAILS_STATUS")
	    .setAsTypology().setAsSystem();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_DETAILS_STATUS_ID").setNullAllowed(false).asInteger();
    public static final StringField NAME = FieldFactory.init(builder, "name", "AUDIT_DETAILS_STATUS_NAME").asString(255);

    /**
     * Values -1 and 1 to 9 serve both as row ids stored in T_AUDIT_DETAILS_STATUS and as case
     * labels in visit, so adding a status means adding a constant, a row, a case and a method in
     * every visitor implementation.
     */
    public static final int UNDEFINED_STATUS_ID = -1;
    public static final int FORMAT_ERROR_STATUS_ID = 1;
    public static final int FORMAT_PRODUCED_STATUS_ID = 2;
    public static final int FORMAT_VALIDATED_STATUS_ID = 3;
    public static final int DELIVERY_ERROR_STATUS_ID = 4;
    public static final int DELIVERY_DONE_STATUS_ID = 5;
    public static final int FUSION_ERROR_STATUS_ID = 6;
    public static final int FUSION_INTERMEDIATE_DOCUMENT_STATUS_ID = 7;
    public static final int FUSION_ONE_INTERMEDIATE_DOCUMENT_IS_ON_ERROR_STATUS_ID = 8;

    public static final int FUSION_INTERMEDIATE_DOCUMENT_ON_ERROR_ID = 9;

    static {
	// Rows are found by ID through the key and its index, while NAME is registered both as the
	// functional key and as the text shown for a row.
	builder.addKey(ID);
	builder.createIndexFromPk();

	TypeStringifiers.setNamingField(builder, NAME);
	FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
    }

    static {
	// The language table is created inside a CompleteInit callback rather than directly here; it
	// links TAuditDetailsStatusLgType and translates NAME when the builder calls complete().
	builder.postInit(new ObjectType.CompleteInit() {
	    public void complete() {
		builder.createLg(TAuditDetailsStatusLgType.INSTANCE).translateName(TAuditDetailsStatusLgType.NAME);
	    }
	});
    }
    public static class MoTAuditDetailsStatusType extends WritableManagedObject {
	/**
	 * Constructing a row adds it to the builder, so the rows below become fixed data of the type
	 * just by being created, and no reference needs to be kept.
	 */
	public MoTAuditDetailsStatusType(Integer id, String name) {
	    super(INSTANCE);
	    set(ID, id);
	    set(NAME, name);
	    builder.add(this);
	}
    }

    static {
	// The literal -1 equals UNDEFINED_STATUS_ID, so visit routes this placeholder row to
	// visitUndefined.
	new MoTAuditDetailsStatusType(-1, "-");
	new MoTAuditDetailsStatusType(FORMAT_ERROR_STATUS_ID, "FORMAT_ERROR");
	new MoTAuditDetailsStatusType(FORMAT_PRODUCED_STATUS_ID, "FORMAT_PRODUCED");
	new MoTAuditDetailsStatusType(FORMAT_VALIDATED_STATUS_ID, "FORMAT_VALIDATED");
	new MoTAuditDetailsStatusType(DELIVERY_ERROR_STATUS_ID, "DELIVERY_ERROR");
	new MoTAuditDetailsStatusType(DELIVERY_DONE_STATUS_ID, "DELIVERY_DONE");
	new MoTAuditDetailsStatusType(FUSION_ERROR_STATUS_ID, "FUSION_ERROR");
	new MoTAuditDetailsStatusType(FUSION_INTERMEDIATE_DOCUMENT_STATUS_ID, "FUSION_INTERMEDIATE_DOCUMENT");
	new MoTAuditDetailsStatusType(FUSION_ONE_INTERMEDIATE_DOCUMENT_IS_ON_ERROR_STATUS_ID, "FUSION_ONE_INTERMEDIATE_DOCUMENT_IS_ON_ERROR");
	new MoTAuditDetailsStatusType(FUSION_INTERMEDIATE_DOCUMENT_ON_ERROR_ID, "FUSION_INTERMEDIATE_DOCUMENT_ON_ERROR");
    }

    /**
     * Returns false for a null row; otherwise true only when the row's
     * RepAuditDetailsType.STATUS_ID equals 5. For example, a row at status 4 returns false.
     */
    public static boolean isReportDelivered(ManagedObject auditDetailMo) {
	if (auditDetailMo == null) {
	    return false;
	}
	Integer statusId = auditDetailMo.get(RepAuditDetailsType.STATUS_ID);
	return statusId == DELIVERY_DONE_STATUS_ID;
    }

    public static interface TAuditDetailsStatusVisitor {
	public void visitUndefined();
	public void visitFormatError();

	public void visitFormatProduced();

	public void visitFormatValidated();

	public void visitDeliveryError();

	public void visitDeliveryDone();

	public void visitFusionError();

	public void visitFusionIntermediateDocument();

	public void visitFusionOneIntermediateDocumentIsOnError();

	public void visitFusionIntermediateDocumentOnError();
    }

    /**
     * status is unboxed by the switch, so it must be non-null. Any id other than -1 or 1 to 9
     * throws a RuntimeException.
     */
    public static void visit(Integer status, TAuditDetailsStatusVisitor visitor) {
	switch (status) {
	case UNDEFINED_STATUS_ID:
	    visitor.visitUndefined();
	    break;
	case FORMAT_ERROR_STATUS_ID:
	    visitor.visitFormatError();
	    break;
	case FORMAT_PRODUCED_STATUS_ID:
	    visitor.visitFormatProduced();
	    break;
	case FORMAT_VALIDATED_STATUS_ID:
	    visitor.visitFormatValidated();
	    break;
	case DELIVERY_ERROR_STATUS_ID:
	    visitor.visitDeliveryError();
	    break;
	case DELIVERY_DONE_STATUS_ID:
	    visitor.visitDeliveryDone();
	    break;
	case FUSION_ERROR_STATUS_ID:
	    visitor.visitFusionError();
	    break;
	case FUSION_INTERMEDIATE_DOCUMENT_STATUS_ID:
	    visitor.visitFusionIntermediateDocument();
	    break;
	case FUSION_ONE_INTERMEDIATE_DOCUMENT_IS_ON_ERROR_STATUS_ID:
	    visitor.visitFusionOneIntermediateDocumentIsOnError();
	    break;
	case FUSION_INTERMEDIATE_DOCUMENT_ON_ERROR_ID:
	    visitor.visitFusionIntermediateDocumentOnError();
	    break;
	default:
	    throw new RuntimeException();
	}
    }

    /**
     * Only status 7 sets isOk to true, statuses -1, 1 and 9 set it to false, and the other six
     * statuses throw. The flag starts false and each accepted visit overwrites it, so on reuse the
     * last status visited decides.
     */
    public static class IntermediateDocumentVisitor implements TAuditDetailsStatusVisitor {
	boolean isOk = false;

	public boolean isOk() {
	    return isOk;
	}

	@Override
	public void visitUndefined() {
	    isOk = false;
	}

	@Override
	public void visitFormatError() {
	    isOk = false;
	}

	@Override
	public void visitFormatProduced() {
	    throw new RuntimeException("Should not get there.");
	}

	@Override
	public void visitFormatValidated() {
	    throw new RuntimeException("Should not get there.");
	}

	@Override
	public void visitDeliveryError() {
	    throw new RuntimeException("Should not get there.");
	}

	@Override
	public void visitDeliveryDone() {
	    throw new RuntimeException("Should not get there.");
	}

	@Override
	public void visitFusionError() {
	    throw new RuntimeException("Should not get there.");
	}

	@Override
	public void visitFusionIntermediateDocument() {
	    isOk = true;
	}

	@Override
	public void visitFusionOneIntermediateDocumentIsOnError() {
	    throw new RuntimeException("Should not get there.");
	}

	@Override
	public void visitFusionIntermediateDocumentOnError() {
	    isOk = false;
	}
    }

    /**
     * The implementations below only ever set their flag to true and never reset it. A reused
     * instance therefore stays true once any matching status has been visited.
     */
    public static interface StatusVisitor extends TAuditDetailsStatusVisitor {
	public boolean getStatus();
    }

    /**
     * True after visiting status 2; every other status leaves the flag unchanged.
     */
    public static class ValidateVisitor implements StatusVisitor {

	private boolean isValidateStatus;

	public void visitUndefined() {
	}

	public void visitFormatError() {
	}

	public void visitFormatProduced() {
	    isValidateStatus = true;
	}

	public void visitFormatValidated() {
	}

	public void visitDeliveryError() {
	}

	public void visitDeliveryDone() {
	}

	@Override
	public void visitFusionError() {

	}

	@Override
	public void visitFusionIntermediateDocument() {

	}

	@Override
	public void visitFusionOneIntermediateDocumentIsOnError() {

	}

	@Override
	public void visitFusionIntermediateDocumentOnError() {

	}

	public boolean getStatus() {
	    return isValidateStatus;
	}
    }

    /**
     * True after visiting status 3; every other status leaves the flag unchanged.
     */
    public static class DeliverVisitor implements StatusVisitor {

	private boolean isDeliverStatus;

	public void visitUndefined() {
	}

	public void visitFormatError() {
	}

	public void visitFormatProduced() {
	}

	public void visitFormatValidated() {
	    isDeliverStatus = true;
	}

	public void visitDeliveryError() {
	}

	public void visitDeliveryDone() {
	}

	public void visitFusionError() {
	}

	public void visitFusionIntermediateDocument() {
	}

	public void visitFusionOneIntermediateDocumentIsOnError() {
	}

	public void visitFusionIntermediateDocumentOnError() {
	}

	public boolean getStatus() {
	    return isDeliverStatus;
	}
    }

    /**
     * True after visiting -1, 1, 4, 6 or 8, while 2, 3, 5, 7 and 9 leave it unchanged. On a fresh
     * instance, visit(9, retry) leaves getStatus() false, whereas visit(8, retry) makes it true.
     */
    public static class RetryVisitor implements StatusVisitor {

	private boolean isRetryStatus;

	public void visitUndefined() {
	    isRetryStatus = true;
	}

	public void visitFormatError() {
	    isRetryStatus = true;
	}

	public void visitFormatProduced() {
	}

	public void visitFormatValidated() {
	}

	public void visitDeliveryError() {
	    isRetryStatus = true;
	}

	public void visitDeliveryDone() {
	}

	public void visitFusionError() {
	    isRetryStatus = true;
	}

	public void visitFusionIntermediateDocument() {
	}

	public void visitFusionOneIntermediateDocumentIsOnError() {
	    isRetryStatus = true;
	}

	public void visitFusionIntermediateDocumentOnError() {
	}

	public boolean getStatus() {
	    return isRetryStatus;
	}
    }

}
