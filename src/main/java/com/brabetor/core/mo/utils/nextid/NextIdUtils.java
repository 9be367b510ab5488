/*
 * Factory methods that pick an id provider by source: int or long providers that reserve blocks
 * through Db, MoAccess-backed int providers for one type or for many types, a builder that counts
 * before binding to MoAccess, and in-memory counters. Callers get the interface type, except for
 * the builder and the long in-memory counter.
 */
package com.brabetor.core.mo.utils.nextid;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.sql.Db;

public class NextIdUtils {

	public static NextIdProvider getNextIdProvider(int range, ObjectType objectType, Db db) {
		return NextIdProviderDbImpl.init(range, objectType, db);
	}

	public static NextIdLongProvider getNextIdLongProvider(long range, ObjectType objectType, Db db) {
		return NextIdLongProviderDbImpl.init(range, objectType, db);
	}

	public static MultiObjectTypeNextIdProvider getNextIdProvider(int range, MoAccess moAccess) {
		return MultiObjectTypeNextIdProviderImpl.init(range, moAccess);
	}

	public static NextIdProvider getNextIdProvider(int range, ObjectType objectType, MoAccess moAccess) {
		return NextIdProviderMoAccessImpl.init(range, objectType, moAccess);
	}

	/**
	 * Returns the builder itself, so callers can take ids and later call getNextIdProvider on it.
	 */
	public static NextIdProviderBuilder getNextIdProviderBuilder(int range, ObjectType objectType, MoAccess moAccess) {
		return NextIdProviderBuilder.initialise(range, objectType, moAccess);
	}

	public static NextIdProvider getNextIdProviderWithoutDb() {
		return new NextIdProviderNoDb();
	}

	/**
	 * The no-argument variant starts at 1; here firstValue is the first id returned.
	 */
	public static NextIdProvider getNextIdProviderWithoutDb(int firstValue) {
		return new NextIdProviderNoDb(firstValue);
	}

	public static NextIdLongProviderNoDb getNextIdLongProviderWithoutDb() {
		return new NextIdLongProviderNoDb();
	}

	public static NextIdLongProviderNoDb getNextIdLongProviderWithoutDb(long firstValue) {
		return new NextIdLongProviderNoDb(firstValue);
	}

}
