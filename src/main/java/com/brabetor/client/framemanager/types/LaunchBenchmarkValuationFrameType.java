/*
 * Defines a screen object type for a benchmark and a begin/end date range. frameMo builds a
 * managed object from one benchmark id and the two dates.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.benchmark.BenchmarkType;

import java.util.Date;

@Screen
public class LaunchBenchmarkValuationFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("LaunchBenchmarkValuationFrame")
            .setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The field is declared nullable, yet frameMo takes a primitive int, so frameMo can never pass
     * null here.
     */
    public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").setNullAllowed(true)
            .asLink(BenchmarkType.INSTANCE);

    /**
     * BEGIN_DATE and END_DATE do not call setNullAllowed, unlike BENCH_ID.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    /**
     * benchId is autoboxed when it is set, so frameMo(5, d1, d2) sets BENCH_ID to 5. Nothing
     * checks that beginDate comes before endDate.
     */
    public static ManagedObject frameMo(int benchId,Date beginDate,Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE).set(BENCH_ID, benchId).set(BEGIN_DATE, beginDate).set(END_DATE, endDate)
                .getMo();
    }

}
