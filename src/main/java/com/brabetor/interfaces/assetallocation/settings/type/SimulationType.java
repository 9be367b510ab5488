/*
 * Declares an in-memory metamodel object type for simulation settings whose only field is a soft
 * link to a benchmark, stored under the name "benchId". No key is declared for it.
 */
package com.brabetor.interfaces.assetallocation.settings.type;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.benchmark.BenchmarkType;

public class SimulationType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SimulationType").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField BENCHMARK_ID =
            FieldFactory.init(builder, "benchId").asSoftLink(BenchmarkType.INSTANCE);

}
