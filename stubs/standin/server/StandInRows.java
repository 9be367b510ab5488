/*
 * Stand-in of the application server (the client's host, which is not part of this code): what its
 * service classes share to read and write the rows of its database through the project's core.sql layer.
 */
package standin.server;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.dao.InstrumentDAO;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.model.attr.ATTRInstrRef;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Reads run on a {@link Db} of the current client that is closed after; writes run in one
 * transaction, committed when all of them pass and rolled back otherwise.
 */
final class StandInRows {
	private StandInRows() {
	}

	static <T> T read(Function<Db, T> read) {
		try (Db db = DbFactory.getDb()) {
			return read.apply(db);
		}
	}

	static boolean write(Consumer<Db> write) {
		try (Db db = DbFactory.getDb()) {
			write.accept(db);
			db.commit();
			return true;
		}
	}

	/**
	 * The rows of the type that meet every given constraint; a null constraint (an argument not given)
	 * is left out.
	 */
	static MoList rows(Db db, ObjectType objectType, Constraint... constraints) {
		return db.executeQueryWithAllFields(objectType, Constraints.and(constraints));
	}

	/**
	 * The rows of the field's type whose field is one of the values (null left out).
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static MoList rowsIn(Db db, Field field, Collection values) {
		Set given = new HashSet<>(values);
		given.remove(null);
		return rows(db, field.getObjectType(), Constraints.inOptimized(field, given));
	}

	/**
	 * field = value, or no constraint when the field or the value is not given.
	 */
	static Constraint equalIfSet(Field field, Object value) {
		return field == null || value == null ? null : Constraints.equal(field, value);
	}

	/**
	 * The instrument references of the ids, with their instruments, by id, as the code's
	 * {@link InstrumentDAO} reads them.
	 */
	static Map<Integer, ATTRInstrRef> instrRefs(Db db, Collection<Integer> ids) {
		Set<Integer> given = new HashSet<>(ids);
		given.remove(null);
		if (given.isEmpty()) {
			return new HashMap<>();
		}
		MoList refMos = InstrumentDAO.selectInstrRef(Constraints.inOptimized(ATTRInstrRefType.ID, given), db).getQuery().executeAsMoList();
		return InstrumentDAO.toInstrRefObject(refMos, db).collect(Collectors.toMap(ATTRInstrRef::getId, ref -> ref));
	}

	/**
	 * A copy of the row with one value changed (a new id).
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static ManagedObject with(ManagedObject mo, Field field, Object value) {
		ManagedObjectBuilder builder = ManagedObjectBuilder.init(mo.getObjectType());
		for (Field each : (Iterable<Field>) mo.getObjectType().getFields()) {
			builder.set(each, mo.get(each));
		}
		return builder.set(field, value).getMo();
	}

	/**
	 * Writes the row over the one of the same key, or adds it when there is none.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static void save(Db db, ManagedObject mo) {
		ObjectType objectType = mo.getObjectType();
		UpdateBuilder updateBuilder = db.getUpdateBuilder(objectType, Constraints.getConstraintFromKey(mo.getKey()));
		for (Field field : (Iterable<Field>) objectType.getFieldsWithoutKeyFields()) {
			updateBuilder.update(field, mo.get(field));
		}
		if (updateBuilder.getUpdater().update() == 0) {
			db.insert(mo);
		}
	}

	static void delete(Db db, ManagedObject mo) {
		db.getDeleteBuilder(mo.getObjectType(), Constraints.getConstraintFromKey(mo.getKey())).getDeleter().delete();
	}
}
