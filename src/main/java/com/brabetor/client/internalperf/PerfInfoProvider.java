/*
 * Pairs a performance object type with the link field that holds its instrument id, so callers can
 * use either kind of performance data the same way. PORTFOLIO and BENCHMARK supply these pairs for
 * the portfolio and benchmark internal performance types. OpenInstrumentFrameAction reads both
 * methods to find and look up the selected instrument.
 */
package com.brabetor.client.internalperf;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.functions.perf.BenchmarkInternalPerfType;
import com.brabetor.metamodel.functions.perf.PortfolioInternalPerfType;

public interface PerfInfoProvider {
  public ObjectType getObjectType();

  public LinkField getInstrIdField();

  public static final PerfInfoProvider PORTFOLIO = new PerfInfoProvider() {
    public ObjectType getObjectType() {
      return PortfolioInternalPerfType.INSTANCE;
    }

    public LinkField getInstrIdField() {
      return PortfolioInternalPerfType.INSTR_ID;
    }
  };

  public static final PerfInfoProvider BENCHMARK = new PerfInfoProvider() {
    public ObjectType getObjectType() {
      return BenchmarkInternalPerfType.INSTANCE;
    }

    public LinkField getInstrIdField() {
      return BenchmarkInternalPerfType.INSTR_ID;
    }
  };
}
