/*
 * Defines the process execution status typology with constant ids -1 to 7, and creates one row per
 * id. It adds helpers that classify a status as final or running, build the matching not-final
 * query constraint on WFProcessExecType.STATUS_ID, and dispatch on a status id through a visitor.
 * Translated labels come from TProcessExecStatusLgType, attached in a post-init hook.
 */
package com.brabetor.metamodel.workflow;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.setCodeField;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.setNamingField;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.notEqual;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.sql.constraints.Constraint;

/**
 * MO des statuts d'exécutions de processus.
 */
public class TProcessExecStatusType {

	/**
	 * Shared by the fields, the row class, the post-init hook and the static blocks.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TProcessExecStatus").setTableName("T_PROCESS_EXEC_STATUS").setAsTypology()
			.setAsSystem();

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final StringField NAME = init(builder, "name", "NAME").asString(255);

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		setNamingField(builder, NAME);
		setCodeField(builder, NAME);
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
		// The translation table links back to this type through its ID field. createLg is
		// therefore deferred to the post-init completion step instead of running while this class
		// is still initializing.
		builder.postInit(new ObjectType.CompleteInit() {
			@Override
			public void complete() {
				builder.createLg(TProcessExecStatusLgType.INSTANCE).translateName(TProcessExecStatusLgType.NAME);
			}
		});
	}

	/**
	 * Creating an instance fills ID and NAME and hands the row to the builder. The rows below rely
	 * on that and keep no other reference.
	 */
	public static class MoTProcessExecStatusType extends WritableManagedObject {
		public MoTProcessExecStatusType(final Integer id, final String name) {
			super(INSTANCE);
			set(ID, id);
			set(NAME, name);
			builder.add(this);
		}

		public Integer getId() {
			return get(ID);
		}
	}

	/**
	 * These ids are int compile-time constants. That allows their use as switch labels and makes
	 * them available regardless of static initialization order.
	 */
	public static final int UNDEFINED = -1;

	public static final int PENDING = 1;

	public static final int ON_GOING = 2;

	public static final int CANCELED = 3;

	public static final int TO_BE_VALIDATED = 4;

	public static final int VALIDATED = 5;

	public static final int BLOCKED = 6;
	
	public static final int NOTHING_TO_DO = 7;
	
	public static final MoTProcessExecStatusType MO_NOTHING_TO_DO;

	static {
		// Only NOTHING_TO_DO keeps a public reference. The other rows are created and held by the
		// builder.
		MO_NOTHING_TO_DO = new MoTProcessExecStatusType(NOTHING_TO_DO, "NOTHING_TO_DO");
		new MoTProcessExecStatusType(UNDEFINED, "-");
		new MoTProcessExecStatusType(PENDING, "PENDING");
		new MoTProcessExecStatusType(ON_GOING, "ON_GOING");
		new MoTProcessExecStatusType(CANCELED, "CANCELED");
		new MoTProcessExecStatusType(TO_BE_VALIDATED, "TO_BE_VALIDATED");
		new MoTProcessExecStatusType(VALIDATED, "VALIDATED");
		new MoTProcessExecStatusType(BLOCKED, "BLOCKED");
	}

	/**
	 * Only CANCELED (3), VALIDATED (5) and NOTHING_TO_DO (7) are final. For example, 6 (BLOCKED)
	 * returns false, and a null status also returns false because Integer.equals(null) is false.
	 */
	public static boolean isFinalState(final Integer status) {
		return Integer.valueOf(CANCELED).equals(status) || Integer.valueOf(VALIDATED).equals(status) || Integer.valueOf(NOTHING_TO_DO).equals(status);
	}

	/**
	 * Builds the query-side counterpart of isFinalState by excluding the same three ids.
	 */
	public static Constraint getNotFinalStateConstraint() {
		return and(notEqual(WFProcessExecType.STATUS_ID, NOTHING_TO_DO), notEqual(WFProcessExecType.STATUS_ID, CANCELED),
				notEqual(WFProcessExecType.STATUS_ID, VALIDATED));
	}

	/**
	 * Only PENDING (1) and ON_GOING (2) count as running. TO_BE_VALIDATED, BLOCKED and UNDEFINED
	 * are neither running nor final.
	 */
	public static boolean isRunning(final Integer status) {
		if (Integer.valueOf(ON_GOING).equals(status)) {
			return true;
		}
		if (Integer.valueOf(PENDING).equals(status)) {
			return true;
		}
		return false;
	}

	public interface TypeVisitor {

		void visitUndefined();

		void visitPending();

		void visitProcessing();

		void visitCancelled();

		void visitToBeValidated();

		void visitValidated();

		void visitBlocked();

		void visitNothingToDo();
	}

	/**
	 * The Integer is unboxed for the switch, so a null id throws NullPointerException. Ids outside
	 * -1 to 7 raise InvalidDataException with the message key and the offending ID.
	 */
	public static void visitType(final Integer statusId, final TypeVisitor visitor) {
		switch (statusId) {
		case UNDEFINED:
			visitor.visitUndefined();
			break;
		case PENDING:
			visitor.visitPending();
			break;
		case ON_GOING:
			visitor.visitProcessing();
			break;
		case CANCELED:
			visitor.visitCancelled();
			break;
		case TO_BE_VALIDATED:
			visitor.visitToBeValidated();
			break;
		case VALIDATED:
			visitor.visitValidated();
			break;
		case BLOCKED:
			visitor.visitBlocked();
			break;
		case NOTHING_TO_DO:
			visitor.visitNothingToDo();
			break;

		default:
			throw new InvalidDataException(Message.error("msg.visitor.unknownID").set("ID", statusId));
		}
	}
}
