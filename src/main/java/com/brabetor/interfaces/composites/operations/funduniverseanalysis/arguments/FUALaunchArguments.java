/*
 * Holds the settings for one FUA launch and turns them into a byte array and back. These settings
 * are universe, classification, path, periods, dates, currencies, several nullable ids and two
 * flags. serialize and deserialize must agree field for field on order and type, because the
 * stream carries no field names. A private no-argument constructor lets deserialize fill a blank
 * instance.
 */
package com.brabetor.interfaces.composites.operations.funduniverseanalysis.arguments;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.IOException;
import java.util.Date;

public class FUALaunchArguments {

    private Integer universeId;
    private Integer classificationId;
    private String path;
    /**
     * The int arrays are kept as the given references: neither the constructor nor the getters
     * copy them.
     */
    private int[] periodIds;
    private Date startDate;
    private Date endDate;
    private int[] currencyIds;
    private Integer typeId;
    /**
     * This is the only id held as a primitive int, so unlike the Integer ids it can never be null.
     */
    private int weightingMethodId;
    private Integer feesManagementId;
    private Integer seriesId;
    private Integer excessReturnsId;
    private Integer returnSeriesId;
    private Integer annualisationUnder1YdId;
    private boolean backfill;
    private boolean outsourcedFua;

    /**
     * Used only by deserialize, which sets every field in turn from the stream.
     */
    private FUALaunchArguments() {
    }

    public FUALaunchArguments(Integer universeId, Integer classificationId, String path,
                              int[] periodIds, Date startDate, Date endDate, int[] currencyIds,
                              Integer typeId, int weightingMethodId, Integer feesManagementId,
                              Integer seriesId, Integer excessReturnsId, Integer returnSeriesId,
                              Integer annualisationUnder1YdId, boolean backfill,
                              boolean outsourcedFua) {
        this.universeId = universeId;
        this.classificationId = classificationId;
        this.path = path;
        this.periodIds = periodIds;
        this.startDate = startDate;
        this.endDate = endDate;
        this.currencyIds = currencyIds;
        this.typeId = typeId;
        this.weightingMethodId = weightingMethodId;
        this.feesManagementId = feesManagementId;
        this.seriesId = seriesId;
        this.excessReturnsId = excessReturnsId;
        this.returnSeriesId = returnSeriesId;
        this.annualisationUnder1YdId = annualisationUnder1YdId;
        this.backfill = backfill;
        this.outsourcedFua = outsourcedFua;
    }

    public Integer getUniverseId() {
        return universeId;
    }

    public Integer getClassificationId() {
        return classificationId;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the stored array itself, so changes made by a caller also change this object.
     */
    public int[] getPeriodIds() {
        return periodIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int[] getCurrencyIds() {
        return currencyIds;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public int getWeightingMethodId() {
        return weightingMethodId;
    }

    public Integer getFeesManagementId() {
        return feesManagementId;
    }

    public Integer getSeriesId() {
        return seriesId;
    }

    public Integer getExcessReturnsId() {
        return excessReturnsId;
    }

    public Integer getReturnSeriesId() {
        return returnSeriesId;
    }

    public Integer getAnnualisationUnder1YdId() {
        return annualisationUnder1YdId;
    }

    public boolean isBackfill() {
        return backfill;
    }

    public boolean isOutsourcedFua() {
        return outsourcedFua;
    }

    /**
     * Fields are written in declaration order: fourteen values through writeObject, then the two
     * flags through writeBoolean. Any reordering here must be mirrored in deserialize.
     */
    public static byte[] serialize(FUALaunchArguments arguments) throws IOException {
        return SerializationUtils.serializeInByteArray(outputStream -> {
            // The Integer ids go through writeObject, so a null id is written as null and read
            // back as null.
            outputStream.writeObject(arguments.universeId);
            outputStream.writeObject(arguments.classificationId);
            outputStream.writeObject(arguments.path);
            outputStream.writeObject(arguments.periodIds);
            outputStream.writeObject(arguments.startDate);
            outputStream.writeObject(arguments.endDate);
            outputStream.writeObject(arguments.currencyIds);
            outputStream.writeObject(arguments.typeId);
            // The primitive is boxed to an Integer here, which is why deserialize reads it with
            // readObject and an Integer cast.
            outputStream.writeObject(arguments.weightingMethodId);
            outputStream.writeObject(arguments.feesManagementId);
            outputStream.writeObject(arguments.seriesId);
            outputStream.writeObject(arguments.excessReturnsId);
            outputStream.writeObject(arguments.returnSeriesId);
            outputStream.writeObject(arguments.annualisationUnder1YdId);
            // The flags are written as raw booleans and must be read with readBoolean, not
            // readObject.
            outputStream.writeBoolean(arguments.backfill);
            outputStream.writeBoolean(arguments.outsourcedFua);
        });
    }

    /**
     * Reads the values back in exactly the order serialize wrote them. If one method is changed
     * without the other, a cast fails or a value lands in the wrong field.
     */
    public static FUALaunchArguments deserialize(byte[] data) throws InvalidDataException {
        FUALaunchArguments arguments = new FUALaunchArguments();
        SerializationUtils.deserializeFromByteArray(data, inputStream -> {
            arguments.universeId = (Integer) inputStream.readObject();
            arguments.classificationId = (Integer) inputStream.readObject();
            arguments.path = (String) inputStream.readObject();
            arguments.periodIds = (int[]) inputStream.readObject();
            arguments.startDate = (Date) inputStream.readObject();
            arguments.endDate = (Date) inputStream.readObject();
            arguments.currencyIds = (int[]) inputStream.readObject();
            arguments.typeId = (Integer) inputStream.readObject();
            // The read value is unboxed into the int field. This works because serialize always
            // writes a boxed, non-null int at this position.
            arguments.weightingMethodId = (Integer) inputStream.readObject();
            arguments.feesManagementId = (Integer) inputStream.readObject();
            arguments.seriesId = (Integer) inputStream.readObject();
            arguments.excessReturnsId = (Integer) inputStream.readObject();
            arguments.returnSeriesId = (Integer) inputStream.readObject();
            arguments.annualisationUnder1YdId = (Integer) inputStream.readObject();
            arguments.backfill = inputStream.readBoolean();
            arguments.outsourcedFua = inputStream.readBoolean();
        });

        return arguments;
    }
}
