/*
 * Runs the SQL layer on an in-memory HSQLDB database and hands out its query, joined-query, update
 * and metadata builders. Ids are drawn from static counters and per-type maps shared by every
 * instance rather than from the database; the no-arg constructor resets the counters and
 * useIdByType seeds the maps. A static table keyed by type and constraint lets deadlockOn make
 * later getUpdateBuilder calls fail with an SQL deadlock error a set number of times.
 */
package com.brabetor.core.sql.connectivity.hsqldb;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.JdbcDb;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.internal.ResultSetFieldConverter;
import com.brabetor.core.sql.internal.ResultSetFieldConverterImpl;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.ReadableWhereConstraintVisitor;
import com.brabetor.core.sql.select.joined.JoinedQueryBuilder;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.core.sql.utils.StringQueryWriter;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.ids.IdCounter;
import com.brabetor.core.util.ids.IdCounterLong;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Hsqldb extends JdbcDb {

	/**
	 * Fallback integer counter for types without a seeded start; it is static, so every instance
	 * draws from it.
	 */
	public static final IdCounter idCounter = new IdCounter();

	private static final IdCounterLong idCounterLong = new IdCounterLong();
	
	/**
	 * Next integer id per seeded type; getNextId reads and advances it under this map's lock.
	 */
	private static final Map<ObjectType, Integer> idByTypes = new HashMap<ObjectType, Integer>();
	
	private static final Map<ObjectType, Long> longIdByTypes = new HashMap<ObjectType, Long>();
	
	/**
	 * Tables allowed through getNextId and getNextIdLong even though they have more than one key
	 * field; filled by the static block.
	 */
	private static final Set<String> autorizedNextIdTableMultiKeyNames = new HashSet<String>();
	
	/**
	 * Remaining forced failures per type and rendered constraint, set by deadlockOn and counted
	 * down by handleFakeDeadlock.
	 */
	private static final Map<KeyPair<ObjectType, String>, Integer> objectTypesToLock = new HashMap<KeyPair<ObjectType,String>, Integer>();
	
	/**
	 * Copied into each query builder when it is made, so disabling affects only builders created
	 * afterwards.
	 */
	private boolean disableSelectAll = false;

	public static boolean isOptimizable = false;

	Connection connection;

	static{
		try {
			// Loading the driver class makes it available to DriverManager; if that fails, class
			// initialisation fails as well.
			Class.forName("org.hsqldb.jdbcDriver");
		} catch (Exception e) {
			throw new RuntimeException( e );
		}
		
		registerAuthorizedNextIdTableName("RATING");
		registerAuthorizedNextIdTableName("T_TYPOGEN_VALUE");
	}
	
	private static void registerAuthorizedNextIdTableName(String tableMultiKeyName){
		autorizedNextIdTableMultiKeyNames.add(tableMultiKeyName);
	}
	
	public Hsqldb() throws SQLException {
		// The in-memory URL is the same for every instance, so every instance sees the same data.
		this (DriverManager.getConnection("jdbc:hsqldb:mem:.", "sa", ""));
		// Resets both shared fallback counters, which every other instance also draws from.
		idCounter.reset();
		idCounterLong.reset();
	}

	/**
	 * Opens another connection to the same in-memory database without resetting the shared
	 * counters.
	 */
	static Db getNewConnection() throws SQLException {
		return new Hsqldb(DriverManager.getConnection("jdbc:hsqldb:mem:.", "sa", ""));
	}

	public Hsqldb(final Connection newdb) {
		super (newdb);
		this.connection = newdb;
	}
	
	public static void useIdByType( ObjectType objectType ){
		// Long-key types are seeded in the long map and all others in the integer map, both
		// starting at 1.
		if (KeyBuilder.isLongKey(objectType)) {
			longIdByTypes.put(objectType, 1l);
		}
		else {
			idByTypes.put(objectType, 1);
		}
	}
	
	public static void useIdByType( ObjectType objectType, int startId ){
		idByTypes.put(objectType, startId);
	}
	
	public static void useIdByType( ObjectType objectType, long startId ){
		longIdByTypes.put(objectType, startId);
	}
	
	public static void clearIdByTypes(){
		idByTypes.clear();
		longIdByTypes.clear();
	}

    @Override
	public ResultSetFieldConverter getFieldConverter() {
		return new ResultSetFieldConverterImpl();
	}

    @Override
	public Integer getNextId( final ObjectType objectType, final Integer idStepNb ) {
		// Only single-key tables or registered multi-key tables may take ids here, and long-key
		// types must use getNextIdLong.
		if (objectType.getKeyFields().size() != 1 
				&& !autorizedNextIdTableMultiKeyNames.contains(objectType.getTableName())){
			throw new InvalidCodeException("Stored Procedure getNextId does not work with multi keys table, TABLE : " + objectType.getTableName());
		}
		
		if (KeyBuilder.isLongKey(objectType)) {
            throw new InvalidCodeException("Stored Procedure getNextId does not work with TABLE (long id) : " + objectType.getTableName());
        }
		
		// A seeded type returns its current value and advances it by the step. Seeded at 1, a call
		// with step 10 returns 1 and stores 11, so the next call returns 11. The check and the
		// update share one lock, so two callers cannot receive the same id.
		synchronized(idByTypes){
			if (idByTypes.containsKey(objectType)){
				Integer result = idByTypes.get(objectType);
				idByTypes.put(objectType, result + idStepNb);
				return result;
			}
		}
		
		// Types that were never seeded share the fallback counter.
		synchronized (idCounter) {
			return idCounter.getNextId(idStepNb);
		}
	}
	
	@Override
	public Long getNextIdLong( final ObjectType objectType, final Long idStepNb ) {
		if (objectType.getKeyFields().size() != 1 
				&& !autorizedNextIdTableMultiKeyNames.contains(objectType.getTableName())){
			throw new InvalidCodeException("Stored Procedure getNextId does not work with multi keys table, TABLE : " + objectType.getTableName());
		}
		
		// Mirrors getNextId for long-key types, with the key-type check reversed.
		if (!KeyBuilder.isLongKey(objectType)) {
		    throw new InvalidCodeException("Stored Procedure getNextIdLong does not work with TABLE (integer id) : " + objectType.getTableName());
		}
		
		synchronized(longIdByTypes){
			if (longIdByTypes.containsKey(objectType)){
				Long result = longIdByTypes.get(objectType);
				longIdByTypes.put(objectType, result + idStepNb);
				return result;
			}
		}
		
		synchronized (idCounterLong) {
			return idCounterLong.getNextId(idStepNb);
		}
	}

    @Override
    public QueryBuilder getQueryBuilder(ObjectType objectType, Constraint constraint) {
        return new HsqldbQueryBuilder(getConnection(), constraint, objectType, disableSelectAll);
    }

    @Override
    public JoinedQueryBuilder getJoinedQueryBuilder(ObjectType mainObjectType, Constraint constraint) {
        return new HsqldbJoinedQueryBuilder(getConnection(), constraint, mainObjectType, getMetaData());
    }

    @Override
    public UpdateBuilder getUpdateBuilder(ObjectType objectType, Constraint constraint) {
        // Runs before the builder is made, so a pending forced failure is thrown instead of a
        // builder being returned.
        handleFakeDeadlock(objectType, constraint);
        return new HsqldbUpdateBuilder(this, objectType, constraint);
    }


    @Override
    public DbMetaData getMetaData() {
		// A new metadata object is made on every call, each wrapping this instance.
		return new HsqlDbMetaData(this);
	}

	@Override
	public void executeTruncate(final ObjectType objectType) {
		// Empties the table with an unconstrained delete rather than a TRUNCATE statement.
		getDeleteBuilder(objectType, Constraint.NULL_CONSTRAINT).getDeleter().delete();
	}
	
	public void disableSelectAll(){
		disableSelectAll = true;
	}
	
	/**
	 * Makes the next i update builders for this type and constraint fail; the constraint is
	 * matched by its rendered WHERE text.
	 */
	public static void deadlockOn(ObjectType objectType, int i, Constraint constraint){
	    KeyPair<ObjectType, String> fakeDeadlockKey = Hsqldb.getKey(objectType, constraint);
		Hsqldb.objectTypesToLock.put(fakeDeadlockKey, i);
	}
	
	private void handleFakeDeadlock(ObjectType objectType, Constraint constraint) {
		// Trace for a count of 2: the first call stores 1 and throws, the second removes the entry
		// and throws, and the third finds nothing and returns. A count of zero or less is removed
		// without throwing.
		synchronized (objectTypesToLock) {
		    KeyPair<ObjectType, String> fakeDeadlockKey = Hsqldb.getKey(objectType, constraint);
			if (objectTypesToLock.containsKey(fakeDeadlockKey)){
				int nbToLock = objectTypesToLock.get(fakeDeadlockKey);
				if (nbToLock > 0){
					if (nbToLock == 1){
						objectTypesToLock.remove(fakeDeadlockKey);
					}
					else{
						objectTypesToLock.put(fakeDeadlockKey, nbToLock - 1);
					}
					// The wrapped SQLException carries SQL state 40001 and vendor code 1205 for
					// callers that inspect the cause.
					throw new InvalidCodeException("Deadlock", new SQLException("40001", "40001", 1205));
				}
				else{
					objectTypesToLock.remove(fakeDeadlockKey);
				}
			}
		}
	}
	
	private static  KeyPair<ObjectType, String> getKey(ObjectType objectType, Constraint constraint){
	    // NULL_CONSTRAINT gets a fixed key text of its own. Any other constraint is rendered to
	    // readable WHERE text, so two constraints that render alike share one key.
	    if (Objects.equals(constraint, Constraint.NULL_CONSTRAINT)){
            return new KeyPair<>(objectType, "");
        }
	    else{
	        StringQueryWriter stringQueryWriter = new StringQueryWriter();
	        ReadableWhereConstraintVisitor whereConstraintVisitor = new ReadableWhereConstraintVisitor(stringQueryWriter);
	        constraint.visit(whereConstraintVisitor);
	        return new KeyPair<>(objectType, stringQueryWriter.getQuery());
	    }
	}
}
