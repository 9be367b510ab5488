/*
 * Declares the BENCHMARK_REBALANCING table, where each row keyed by benchmark and begin date
 * describes a rebalancing setup with an optional end date, frequency, portfolio and balance type.
 * The static block sets the two-part key, builds the index from it and registers audit info linked
 * to the parent benchmark.
 */
package com.brabetor.metamodel.benchmark;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TBalanceTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class BenchmarkRebalancingType {
    private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("BenchmarkRebalancing").setTableName("BENCHMARK_REBALANCING");
    public final static ObjectType INSTANCE = builder.getObjectType();

    public final static LinkField BENCHMARK_ID =
            init(builder, "benchmarkId", "BENCH_ID").asLink(BenchmarkType.INSTANCE);
    /**
     * Begin date is part of the key, hence not nullable.
     */
    public final static DateField BEGIN_DATE =
            init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
    public final static DateField END_DATE =
            init(builder, "endDate", "END_DATE").setNullAllowed(true).asDate();
    public final static LinkField FREQUENCY_ID =
            init(builder, "frequencyId", "FREQUENCY_ID").setNullAllowed(true).asLink(TFrequencyType.INSTANCE);
    public final static LinkField PORTFOLIO_ID =
            init(builder, "portfolioId", "PORTFOLIO_ID").setNullAllowed(true).asSoftLink(PortfolioType.INSTANCE);
    public final static LinkField BALANCE_TYPE_ID =
            init(builder, "balanceTypeId", "BALANCE_TYPE_ID").setNullAllowed(true).asLink(TBalanceTypeType.INSTANCE);

    static {

        builder.addKey(BENCHMARK_ID);
        builder.addKey(BEGIN_DATE);

        builder.createIndexFromPk();


        // Audit records attach to the benchmark through BENCHMARK_ID. The key label only has to
        // tell apart the rebalancing rows of one benchmark, and the begin date, the other key
        // part, does that.
        INSTANCE.registerAdditionalData(AuditInfo.ID,
                new AuditLinkedType.LinkedAuditInfo(BENCHMARK_ID, new AuditLinkedType.AuditKeyStringifier() {
                    @Override
                    public String stringifyKey(Db db, Key key) {
                        Date beginDate = key.getValue(BEGIN_DATE);

                        return DateUtils.format(beginDate);
                    }
                }));
    }
}
