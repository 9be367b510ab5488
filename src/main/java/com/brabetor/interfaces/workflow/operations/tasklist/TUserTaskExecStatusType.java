/*
 * Defines the typology of user task execution statuses. A builder creates the object type with its
 * id and external code fields, and the static block registers ten entries, each pairing an integer
 * id with a dotted string code. visitType turns a stored status id into exactly one call on a
 * TypeVisitor, so callers can branch on a status without writing their own switch. Static
 * initialisation runs in textual order, so the builder exists before the type, the fields and the
 * entries are taken from it.
 */
package com.brabetor.interfaces.workflow.operations.tasklist;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TUserTaskExecStatusType {

	/**
	 * Must stay the first static field: INSTANCE, ID, EXT_CODE and the static block all read it
	 * during class initialisation, and they would see null if it were declared later.
	 */
	private static final InternalTypologyTypeBuilder builder =  new InternalTypologyTypeBuilder("TUserTaskExecStatus",40);
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE= builder.getExtCodeField();

	// IDS
	public static final int NOT_STARTED = 1;
	public static final int RUNNING = 2;
	public static final int ENFORCED = 3;
	public static final int WARNING = 4;
	public static final int ERROR = 5;
	public static final int OK = 6;
	public static final int BLOCKED = 7;
	public static final int DONE_WITH_WARNING = 8;
	public static final int WAITING_FOR_VALIDATION = 9;
	public static final int START_DELAY = 10;

	static {
		// Each id registered here has its own case in visitType; an id added here without a
		// matching case would make visitType throw for it.
		new MoTInternalTypology(builder ,NOT_STARTED,"not.started");
		new MoTInternalTypology(builder ,RUNNING,"running");
		new MoTInternalTypology(builder ,ENFORCED,"enforced");
		new MoTInternalTypology(builder ,WARNING,"warning");
		new MoTInternalTypology(builder ,ERROR,"error");
		new MoTInternalTypology(builder ,OK,"ok");
		new MoTInternalTypology(builder ,BLOCKED,"blocked");
		new MoTInternalTypology(builder ,DONE_WITH_WARNING,"done.with.warning");
		new MoTInternalTypology(builder ,WAITING_FOR_VALIDATION,"waiting.for.validation");
		new MoTInternalTypology(builder ,START_DELAY,"start.delay");
	}

	/**
	 * Dispatches on the status id and returns right after the one matching callback. A null id, or
	 * any value outside 1 to 10 such as 11, falls through to the InvalidDataException that carries
	 * the id.
	 */
	public static void visitType(Integer statusId, TypeVisitor visitor) {
		if (statusId!=null) {
			switch (statusId) {
				case NOT_STARTED: visitor.visitNotStarted();return;
				case RUNNING : visitor.visitRunning();return;
				case ENFORCED: visitor.visitEnforced();return;
				case ERROR: visitor.visitError();return;
				case WARNING: visitor.visitWarning();return;
				case OK: visitor.visitOk();return;
				case BLOCKED: visitor.visitBlocking();return;
				case DONE_WITH_WARNING: visitor.visitDoneWithWarning();return;
				case WAITING_FOR_VALIDATION: visitor.visitWaitingForValidation();return;
				case START_DELAY: visitor.visitStartDelay();return;
				default:
					break;
			}
		}
		throw new InvalidDataException(Message.error("msg.visitor.unknownID").set("ID",statusId));
	}

	public interface TypeVisitor {
		void visitNotStarted();
		void visitRunning();
		void visitEnforced();
		void visitError();
		void visitWarning();
		void visitOk();
		void visitBlocking();
		void visitDoneWithWarning();
		void visitWaitingForValidation();
		void visitStartDelay();
	}


}
