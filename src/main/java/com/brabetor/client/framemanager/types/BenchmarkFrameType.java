/*
 * Defines a frame object that links to a benchmark and carries a callback object in a blob field.
 * The one-argument frameMo fills the callback slot with OnCommitFunctor.NULL, so both overloads
 * set that field rather than leaving it unset.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.benchmark.BenchmarkType;

@Screen
public class BenchmarkFrameType {

	private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("benchmarkFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(true).asLink(BenchmarkType.INSTANCE);
	public static final BlobField<OnCommitFunctor> ON_COMMIT_FUNCTOR = FieldFactory.init(builder, "onCommitFunctor", "ON_COMMIT_FUNCTOR").setNullAllowed(true).asBlob(OnCommitFunctor.class);

	/**
	 * This overload stores onCommitFunctor as given, including null, which the field's
	 * setNullAllowed(true) permits.
	 */
	public static ManagedObject frameMo(Integer benchId, OnCommitFunctor onCommitFunctor) {
		return ManagedObjectBuilder.init(INSTANCE).set(BENCH_ID, benchId).set(ON_COMMIT_FUNCTOR, onCommitFunctor).getMo();
	}

	public static ManagedObject frameMo(Integer benchId) {
		return ManagedObjectBuilder.init(INSTANCE).set(BENCH_ID, benchId).set(ON_COMMIT_FUNCTOR, OnCommitFunctor.NULL).getMo();
	}

	/**
	 * The callback receives a benchmark managed object through run. NULL is one shared instance
	 * whose run ignores its argument, so run can be called on the default value without a null
	 * check.
	 */
	public static interface OnCommitFunctor {

		public static final OnCommitFunctor NULL = new OnCommitFunctor() {

			@Override
			public void run(ManagedObject benchMo) {
			}
		};

		void run(ManagedObject benchMo);
	}

}
