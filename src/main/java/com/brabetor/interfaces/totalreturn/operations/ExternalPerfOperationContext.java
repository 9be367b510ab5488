/*
 * Asks an external performance operation to compare one portfolio with a benchmark over a date
 * range, in a given currency and configuration, and collects the five returned figures. The
 * constructor packs the inputs into Arguments, which getArgumentsImpl serialises and whose
 * byte-array constructor rebuilds them on the receiving side. processOperationResult copies the
 * reply into an ExtPtfPerf created up front. getExtPtfPerf therefore returns the same object
 * before and after the result arrives, with values present only after the result has been
 * processed.
 */
package com.brabetor.interfaces.totalreturn.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.totalreturn.types.ExtPtfPerf;

import java.io.IOException;
import java.util.Date;

public class ExternalPerfOperationContext extends AbstractMoOperationContext {

    private final Arguments arguments;
    private final ExtPtfPerf extPtfPerf;

    public ExternalPerfOperationContext(Integer ptfId, Integer benchId, Date beginDate, Date endDate, Integer currencyId, Integer configId, boolean computeBenchPerf, MoOperationErrorCallback callback) {
        super(OperationConstants.EXTERNAL_PERF_OPERATION, callback);
        arguments = new Arguments(ptfId, benchId, beginDate, endDate, currencyId, configId, computeBenchPerf);
        // Created eagerly so getExtPtfPerf never returns null and any holder of the reference sees
        // the values once the result is processed.
        extPtfPerf = new ExtPtfPerf();
    }

    protected byte[] getArgumentsImpl() throws Exception {
        return arguments.serialise();
    }

    public ExtPtfPerf getExtPtfPerf() {
        return extPtfPerf;
    }

    public void processOperationResult(byte[] data) {
        // The reply is five Double objects read in a fixed order that must match the writer
        // exactly; a written null comes back as null and is passed on to the setter unchanged.
        SerializationUtils.deserializeFromByteArray(data, in -> {
            Double benchPerfInt = (Double) in.readObject();
            Double benchPerfExt = (Double) in.readObject();
            Double ptfFees = (Double) in.readObject();
            Double ptfGrossPerfExt = (Double) in.readObject();
            Double ptfNetPerf = (Double) in.readObject();

            extPtfPerf.setBenchPerfInt(benchPerfInt);
            extPtfPerf.setBenchPerfExt(benchPerfExt);
            extPtfPerf.setPtfFees(ptfFees);
            extPtfPerf.setPtfGrossPerfExt(ptfGrossPerfExt);
            extPtfPerf.setPtfNetPerf(ptfNetPerf);
        });
    }

    /**
     * Request parameters, written and read positionally: six objects followed by one primitive
     * boolean. The byte-array constructor and serialise must keep exactly the same order.
     */
    public static class Arguments {
        private Integer ptfId;
        private Integer benchId;
        private Date beginDate;
        private Date endDate;
        private Integer currencyId;
        private Integer configId;
        private boolean computeBenchPerf;

        /**
         * Used on the receiving side to rebuild the values that serialise wrote.
         */
        public Arguments(byte[] bytes) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(bytes, in -> {
                ptfId = (Integer) in.readObject();
                benchId = (Integer) in.readObject();
                beginDate = (Date) in.readObject();
                endDate = (Date) in.readObject();
                currencyId = (Integer) in.readObject();
                configId = (Integer) in.readObject();
                // The flag was written with writeBoolean, not as an object, so it must be read
                // with readBoolean; readObject here would not match the stream.
                computeBenchPerf = in.readBoolean();
            });
        }

        public Arguments(Integer ptfId, Integer benchId, Date beginDate, Date endDate, Integer currencyId,
                         Integer configId, boolean computeBenchPerf) {
            this.ptfId = ptfId;
            this.benchId = benchId;
            this.beginDate = beginDate;
            this.endDate = endDate;
            this.currencyId = currencyId;
            this.configId = configId;
            this.computeBenchPerf = computeBenchPerf;
        }

        public Integer getPtfId() {
            return ptfId;
        }

        public Integer getBenchId() {
            return benchId;
        }

        public Date getBeginDate() {
            return beginDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public Integer getCurrencyId() {
            return currencyId;
        }

        public Integer getConfigId() {
            return configId;
        }

        public boolean isComputeBenchPerf() {
            return computeBenchPerf;
        }

        byte[] serialise() throws IOException {
            return SerializationUtils.serializeInByteArray(out -> {
                // The Integer and Date fields may be null; writeObject records the null and
                // readObject returns it on the other side.
                out.writeObject(ptfId);
                out.writeObject(benchId);
                out.writeObject(beginDate);
                out.writeObject(endDate);
                out.writeObject(currencyId);
                out.writeObject(configId);
                out.writeBoolean(computeBenchPerf);
            });
        }
    }
}
