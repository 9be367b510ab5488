/*
 * Defines the status typology: its table and fields, the numeric status ids, the rows registered
 * at load, fixed groupings of ids, and a visitor dispatch on an id. Declaration order matters
 * because static initialisers run top to bottom. The fields exist before the static block keys and
 * registers them, and the rows are created after that block. TStatusLgType links back to INSTANCE,
 * and the reference to it here sits inside a postInit callback rather than in a field initialiser.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.utils.StatusComparableProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TStatusType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TStatus").setTableName("T_STATUS")
			.setAsTypology().setAsSystem();

	public final static ObjectType INSTANCE = builder.getObjectType();

	public final static StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);

	public final static StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);

	/**
	 * Key column STATUS_ID, non-null; the rows below give each status a distinct value.
	 */
	public final static IntegerField ID = FieldFactory.init(builder, "id", "STATUS_ID").setNullAllowed(
			false).asInteger();

	/**
	 * Values stored in STATUS_ID; 5 and 6 are unused, and the 1001–1003 group has its own
	 * to-be-started, running and executed states.
	 */
	public final static int STATUS_UNDEFINED = -1;
	public final static int STATUS_WARN = 1;
	public final static int STATUS_INACTIVE = 2;
	public final static int STATUS_INTEGRATED = 3;
	public final static int STATUS_NOT_INTEGRATED = 4;
	public final static int STATUS_WAIT = 7;
	public final static int STATUS_RUN = 8;
	public final static int STATUS_DELETED = 9;
	public final static int STATUS_EXEC_SUCCESS = 10;
	public final static int STATUS_EXEC_ERROR = 11;
	public final static int STATUS_X_TO_BE_STARTED = 1001;
	public final static int STATUS_X_RUN = 1002;
	public final static int STATUS_X_EXECUTED = 1003;

	static {
		// ID is the only key, and its index is built from that key.
		builder.addKey(ID);
		builder.createIndexFromPk();
		// Tells the stringifiers to use EXT_NAME as the name and EXT_CODE as the code of a status.
		TypeStringifiers.setNamingField(builder, EXT_NAME);
		TypeStringifiers.setCodeField(builder, EXT_CODE);

		// EXT_CODE is also registered as the functional key of this type.
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, EXT_CODE);

		// Ordering of status objects is supplied by StatusComparableProvider.
		Comparators.registerComparator(INSTANCE, new StatusComparableProvider());
		// The language link is built in a postInit callback, which reads TStatusLgType.INSTANCE
		// and uses its NAME column as the translation of the status name.
		builder.postInit(new ObjectType.CompleteInit() {
			@Override
			public void complete() {
				builder.createLg(TStatusLgType.INSTANCE).translateName(TStatusLgType.NAME);
			}
		});

	}

	/**
	 * Created after the static block; each constructor adds its row to the builder. The public
	 * constants cover ids -1 to 11 except 4, plus 1001.
	 */
	public final static MoTStatusType MO_UNDEFINED = new MoTStatusType(-1, "-", "-");
	public final static MoTStatusType MO_WARNING = new MoTStatusType(1, "WARN", "Warning");
	public final static MoTStatusType MO_STATUS_INACTIVE = new MoTStatusType(2, "INACTIVE", "Status Inactive");
	public final static MoTStatusType MO_INTEGRATED = new MoTStatusType(3, "INTEGRATED", "integrated");
	public final static MoTStatusType MO_WAITING = new MoTStatusType(7, "WAIT", "Waiting");
	public final static MoTStatusType MO_RUNNING = new MoTStatusType(8, "RUN", "Running");
	public final static MoTStatusType MO_DELETED = new MoTStatusType(9, "DEL", "Deleted");
	public final static MoTStatusType MO_EXECUTED_SUCCESSFULLY = new MoTStatusType(10, "EXEC_SUCCESS", "Executed successfully");
	public final static MoTStatusType MO_EXIT_ON_ERROR = new MoTStatusType(11, "EXEC_ERROR", "Exit on error");
	public final static MoTStatusType MO_TO_BE_STARTED = new MoTStatusType(1001, "TO BE STARTED", "To be started");
	
	static{
		// Rows with no public constant; ids 4, 1002 and 1003 are still added to the builder by
		// their constructors.
		new MoTStatusType(4, "NOT INTEGRATED", "Not integrated");
		new MoTStatusType(1002, "RUN", "Running");
		new MoTStatusType(1003, "EXECUTED", "Executed");
	}

	/**
	 * One status row; the constructor sets id, code and name and adds itself to the shared
	 * builder, so every new instance becomes a registered row.
	 */
	public static class MoTStatusType extends WritableManagedObject {
		public MoTStatusType(Integer statusId, String extCode, String extName) {
			super(INSTANCE);
			set(ID, statusId);
			set(EXT_CODE, extCode);
			set(EXT_NAME, extName);
			builder.add(this);
		}

		public Integer getId() {
			return get(ID);
		}
	}

	/**
	 * Each call builds a new mutable set, so a caller's changes never reach other callers. Here
	 * the set is {1, 7, 8, 10, 11}.
	 */
	public static Set<Integer> getActiveStatusIds() {
		HashSet<Integer> list = new HashSet<Integer>();
		list.add(STATUS_WARN);
		list.add(STATUS_WAIT);
		list.add(STATUS_RUN);
		list.add(STATUS_EXEC_SUCCESS);
		list.add(STATUS_EXEC_ERROR);
		return list;
	}
	
	/**
	 * Ids 1, 10 and 11 are in this set and in the active set, so the two overlap; 1003 is the
	 * ended state of the 1000-range group.
	 */
	public static Set<Integer> getEndedStatusIds() {
		HashSet<Integer> list = new HashSet<Integer>();
		list.add(STATUS_WARN);
		list.add(STATUS_INACTIVE);
		list.add(STATUS_NOT_INTEGRATED);
		list.add(STATUS_INTEGRATED);
		list.add(STATUS_EXEC_SUCCESS);
		list.add(STATUS_EXEC_ERROR);
		list.add(STATUS_DELETED);
		list.add(STATUS_X_EXECUTED);
		return list;
	}

	/**
	 * Includes -1, so an undefined status counts as waiting, plus 1001 from the 1000-range group.
	 */
	public static Set<Integer> getWaitingStatusIds() {
		HashSet<Integer> list = new HashSet<Integer>();
		list.add(STATUS_UNDEFINED);
		list.add(STATUS_WAIT);
		list.add(STATUS_X_TO_BE_STARTED);
		return list;
	}
	
	/**
	 * Returns {8, 7}, so waiting is counted together with running.
	 */
	public static Set<Integer> getRunning() {
		HashSet<Integer> list = new HashSet<Integer>();
		list.add(STATUS_RUN);
		list.add(STATUS_WAIT);
		return list;
	}
	
	/**
	 * Returns {-1, 1, 10, 11}.
	 */
	public static Set<Integer> getAcceptanceStatusIds() {
		HashSet<Integer> list = new HashSet<Integer>();
		list.add(STATUS_UNDEFINED);
		list.add(STATUS_WARN);
		list.add(STATUS_EXEC_SUCCESS);
		list.add(STATUS_EXEC_ERROR);
		return list;
	}

	/**
	 * Returns a new list rather than a set, holding 11 then 9, so deleted counts as an error here.
	 */
	public static List<Integer> getErrorStatusIds() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(STATUS_EXEC_ERROR);
		list.add(STATUS_DELETED);
		return list;
	}

	/**
	 * Calls exactly one visitor method per id. Ids with no case, namely -1, 2, 3, 4, 1002 and
	 * 1003, go to visitOthers. For example, 1 calls visitExecutedWithWarning and 1001 calls
	 * visitToBeStarted.
	 */
	public static void visit(int status, StatusTypeVisitor visitor) {
		switch (status) {
		case STATUS_WAIT:
			visitor.visitWaiting();
			break;
		case STATUS_RUN:
			visitor.visitRunning();
			break;
		case STATUS_EXEC_SUCCESS:
			visitor.visitExecutedSuccessfully();
			break;
		case STATUS_WARN:
			visitor.visitExecutedWithWarning();
			break;
		case STATUS_EXEC_ERROR:
			visitor.visitExecutedWithError();
			break;
		case STATUS_DELETED:
			visitor.visitDeleted();
			break;
		case STATUS_X_TO_BE_STARTED:
			visitor.visitToBeStarted();
			break;
		default:
			visitor.visitOthers();
		}
	}

	/**
	 * One callback per case handled by visit; visitOthers receives every id that visit does not
	 * name.
	 */
	public interface StatusTypeVisitor {

		void visitToBeStarted();

		void visitWaiting();

		void visitRunning();

		void visitExecutedSuccessfully();

		void visitExecutedWithWarning();

		void visitExecutedWithError();

		void visitDeleted();

		void visitOthers();

	}
}
