/*
 * Holds the thirteen parameters of a returns consistency check and converts them to and from byte
 * arrays. serialize writes each field into an object stream in a fixed order, and deserialize
 * reads them back in that same order into an instance made with the private constructor. The write
 * order is the only contract between the two methods, so any field added, removed or moved must be
 * changed in both. After construction the fields are only read, except inside deserialize, which
 * sets them directly.
 */
package com.brabetor.interfaces.returnconsistency.operations.arguments;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.ObjectInputStream;
import java.util.Date;
import java.util.Locale;

public class ReturnsConsistencyCheckArguments {
    private Integer entityTypeId;
    private Integer entityId;
    private Date beginDate;
    private Date endDate;
    private boolean useBaseCurrency;
    private Integer[] periodIds;
    private Integer periodLotId;
    private double threshold;
    private boolean checkTotalReturn;
    private boolean checkComposite;
    private boolean checkEqa;
    private boolean checkBenchmark;
    private Locale locale;

    /**
     * Used only by deserialize, which then assigns every field from the stream.
     */
    private ReturnsConsistencyCheckArguments() {}

    /**
     * The positional order of the booleans here (checkBenchmark, useBaseCurrency,
     * checkTotalReturn, checkComposite, checkEqa) is not the stream order. Callers must match this
     * signature, because the compiler cannot catch two swapped boolean arguments.
     */
    public ReturnsConsistencyCheckArguments(Integer entityTypeId, Integer entityId, Date beginDate, Date endDate, Integer[] periodIds,
                                            Integer periodLotId, double threshold, boolean checkBenchmark, boolean useBaseCurrency,
                                            boolean checkTotalReturn, boolean checkComposite, boolean checkEqa, Locale locale) {
        this.entityTypeId = entityTypeId;
        this.entityId = entityId;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.useBaseCurrency = useBaseCurrency;
        // The array reference is stored as given, so later changes the caller makes to it also
        // show up here.
        this.periodIds = periodIds;
        this.periodLotId = periodLotId;
        this.threshold = threshold;
        this.checkTotalReturn = checkTotalReturn;
        this.checkComposite = checkComposite;
        this.checkEqa = checkEqa;
        this.checkBenchmark = checkBenchmark;
        this.locale = locale;
    }


    public Integer getEntityTypeId() {
        return entityTypeId;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean useBaseCurrency() {
        return useBaseCurrency;
    }

    /**
     * Returns the stored array itself, so changes made through it alter this object's state.
     */
    public Integer[] getPeriodIds() {
        return periodIds;
    }

    public Integer getPeriodLotId() {
        return periodLotId;
    }

    public double getThreshold() {
        return threshold;
    }

    public boolean isCheckTotalReturn() {
        return checkTotalReturn;
    }

    public boolean isCheckComposite() {
        return checkComposite;
    }

    public boolean isCheckEqa() {
        return checkEqa;
    }

    public boolean isCheckBenchmark() {
        return checkBenchmark;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Wrapper and reference fields go through writeObject, so null ids, dates or locale are kept
     * as null. The primitive fields use writeBoolean and writeDouble. The order is entityTypeId,
     * entityId, beginDate, endDate, useBaseCurrency, periodIds, periodLotId, threshold, then the
     * four check flags and locale.
     */
    public static byte[] serialize(final ReturnsConsistencyCheckArguments arg) throws InvalidDataException {
        return SerializationUtils.serializeInByteArray(objs -> {
            objs.writeObject(arg.entityTypeId);
            objs.writeObject(arg.entityId);
            objs.writeObject(arg.beginDate);
            objs.writeObject(arg.endDate);
            objs.writeBoolean(arg.useBaseCurrency);
            objs.writeObject(arg.periodIds);
            objs.writeObject(arg.periodLotId);
            objs.writeDouble(arg.threshold);
            objs.writeBoolean(arg.checkTotalReturn);
            objs.writeBoolean(arg.checkComposite);
            objs.writeBoolean(arg.checkEqa);
            // checkBenchmark comes last among the flags here, although it is first among the
            // booleans in the constructor.
            objs.writeBoolean(arg.checkBenchmark);
            objs.writeObject(arg.locale);
        });
    }

    /**
     * Reads the fields in exactly the order serialize wrote them. If the order is shifted, a cast
     * fails or a value lands in the wrong field, such as one flag being swapped with another.
     */
    public static ReturnsConsistencyCheckArguments deserialize(final byte[] bytes) throws InvalidDataException {
        ReturnsConsistencyCheckArguments returnsConsistencyCheckArguments = new ReturnsConsistencyCheckArguments();
        SerializationUtils.deserializeFromByteArray(bytes, (ObjectInputStream objs) -> {
            // A cast to Integer lets null through, so a null id that was written comes back as
            // null.
            returnsConsistencyCheckArguments.entityTypeId = (Integer) objs.readObject();
            returnsConsistencyCheckArguments.entityId = (Integer) objs.readObject();
            returnsConsistencyCheckArguments.beginDate = (Date) objs.readObject();
            returnsConsistencyCheckArguments.endDate = (Date) objs.readObject();
            returnsConsistencyCheckArguments.useBaseCurrency = objs.readBoolean();
            // The array comes back as a new Integer[], and it may hold null elements or be null as
            // a whole, just as it was written.
            returnsConsistencyCheckArguments.periodIds = (Integer[]) objs.readObject();
            returnsConsistencyCheckArguments.periodLotId = (Integer) objs.readObject();
            returnsConsistencyCheckArguments.threshold = objs.readDouble();
            returnsConsistencyCheckArguments.checkTotalReturn = objs.readBoolean();
            returnsConsistencyCheckArguments.checkComposite = objs.readBoolean();
            returnsConsistencyCheckArguments.checkEqa = objs.readBoolean();
            returnsConsistencyCheckArguments.checkBenchmark = objs.readBoolean();
            returnsConsistencyCheckArguments.locale = (Locale) objs.readObject();
        });

        return returnsConsistencyCheckArguments;
    }
}
