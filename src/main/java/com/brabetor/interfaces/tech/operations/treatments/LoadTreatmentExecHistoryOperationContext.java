/*
 * Builds the request for loading treatment execution history and decodes its reply. The
 * constructor packs the filter criteria and the two limits into the nested Arguments, and
 * getArgumentsImpl turns them into bytes through Arguments.serialize. processOperationResult first
 * resets every result field, then reads a fixed layout: base type names, extended type names,
 * managed objects until MoSerializer signals the end, two sets of exec ids, and a flag. The
 * getters return whatever the latest processOperationResult call stored, or empty values before
 * any call.
 */
package com.brabetor.interfaces.tech.operations.treatments;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.ExtendedBrabetorTypeRepository;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LoadTreatmentExecHistoryOperationContext extends AbstractMoOperationContext {
    /**
     * The request carries the constructor's rootLimitationCount and rowLimitationCount; these
     * constants are not read anywhere in this class.
     */
    public static final int ROOT_LIMITATION_COUNT = 200;
    public static final int ROW_LIMIT_COUNT = 100000;
    private final Arguments arguments;
    /**
     * Result fields start as empty collections and false, so callers get empty values rather than
     * null before a result arrives.
     */
    private MoList resultMos = new MoList();
    private Set<Long> fatherExecIds = new HashSet<>();
    private Set<Long> siblingExecIds = new HashSet<>();
    private boolean limitationReached = false;
    private List<ObjectType> objectTypes = new ArrayList<>();

    @SuppressWarnings("rawtypes")
    public LoadTreatmentExecHistoryOperationContext(Integer treatmentDefTypeIdCriteria,
                                                    Date dateFromCriteria,
                                                    Date dateToCriteria,
                                                    Integer userIdCriteria,
                                                    List statusIdsCriteria,
                                                    Locale locale,
                                                    int rootLimitationCount,
                                                    int rowLimitationCount,
                                                    MoOperationErrorCallback errorCallback) {
        // The operation constant identifies this request, and the callback is handed to the base
        // class for error reporting.
        super(OperationConstants.LOAD_TREATMENT_EXEC_HISTORY, errorCallback);
        this.arguments = new Arguments(treatmentDefTypeIdCriteria, dateFromCriteria, dateToCriteria,
                userIdCriteria, statusIdsCriteria, locale,
                rootLimitationCount, rowLimitationCount);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return this.arguments.serialize();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void processOperationResult(byte[] result) {
        // Every result field is replaced, so a second result neither adds to the previous objects
        // nor keeps the previous id sets or flag.
        objectTypes = new ArrayList<>();
        resultMos = new MoList();
        limitationReached = false;
        fatherExecIds = new HashSet<>();
        siblingExecIds = new HashSet<>();

        // Base type names and the managed objects are resolved through the base repository; the
        // extended repository is used only for the second list of type names.
        ObjectTypesRepository objectTypesRepository = BrabetorTypesRepository.get();
        ObjectTypesRepository extendedObjectTypesRepository = ExtendedBrabetorTypeRepository.get();
        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
            // The stream starts with an int count followed by that many base type names.
            int nbTypes = objectInputStream.readInt();

            for (int i = 0; i < nbTypes; i++) {
                String tplTypeName = (String) objectInputStream.readObject();
                ObjectType tplType = objectTypesRepository.getObjectType(tplTypeName);
                // TreatmentDefinitionType is left out of objectTypes only; the same repository is
                // still passed to the object reads below.
                if (!TreatmentDefinitionType.INSTANCE.equals(tplType)) {
                    objectTypes.add(tplType);
                }
            }

            int nbExtendedTypes = objectInputStream.readInt();

            for (int i = 0; i < nbExtendedTypes; i++) {
                String tplTypeName = (String) objectInputStream.readObject();
                ObjectType tplType = extendedObjectTypesRepository.getObjectType(tplTypeName);
                // Initial objects of each extended type go into resultMos before any deserialized
                // object, so they come first in the list.
                resultMos.addAll(tplType.getInitialMos());
                objectTypes.add(tplType);
            }

            boolean hasObject = true;

            // Objects are read into resultMos until deserialize returns false; the reads that
            // follow assume the stream sits right after the object section.
            while (hasObject) {
                hasObject = MoSerializer.deserialize(objectInputStream, objectTypesRepository, resultMos);
            }
            // The unchecked cast checks only that a Set was read, not that its elements are Long,
            // so a wrong element type fails later, when an element is used.
            fatherExecIds = (Set<Long>) objectInputStream.readObject();
            siblingExecIds = (Set<Long>) objectInputStream.readObject();
            // The flag is the last value in the layout and is written after both id sets.
            limitationReached = objectInputStream.readBoolean();
        });
    }

    /**
     * Returns the resultMos field itself, which is replaced on each processOperationResult call.
     */
    public List<ManagedObject> getResultMos() {
        return resultMos;
    }

    public boolean isLimitationReached() {
        return limitationReached;
    }

    public Set<Long> getFathersExecIdsOutOfCriterias() {
        return fatherExecIds;
    }

    public Set<Long> getSiblingExecIdsOutOfCriterias() {
        return siblingExecIds;
    }

    public List<ObjectType> getObjectTypes() {
        return objectTypes;
    }

    /**
     * Value holder for the criteria, with a private constructor used by the outer class and a
     * public one that rebuilds an instance from bytes written by serialize.
     */
    public static final class Arguments {
        private Locale locale;
        private Integer treatmentDefTypeIdCriteria;
        private Date dateFromCriteria;
        private Date dateToCriteria;
        private Integer userIdCriteria;
        private int rowLimitationCount;
        private int rootLimitationCount;
        @SuppressWarnings("rawtypes")
        private List statusIdsCriteria;

        @SuppressWarnings("rawtypes")
        private Arguments(Integer treatmentDefTypeIdCriteria,
                          Date dateFromCriteria,
                          Date dateToCriteria,
                          Integer userIdCriteria, List statusIdsCriteria,
                          Locale locale, int rootLimitationCount, int rowLimitationCount) {
            this.treatmentDefTypeIdCriteria = treatmentDefTypeIdCriteria;
            this.dateFromCriteria = dateFromCriteria;
            this.dateToCriteria = dateToCriteria;
            this.userIdCriteria = userIdCriteria;
            this.rowLimitationCount = rowLimitationCount;
            this.rootLimitationCount = rootLimitationCount;
            // A null status list becomes an empty list, so serialize never writes null for it; the
            // other criteria may still be written as null.
            if (statusIdsCriteria == null) {
                this.statusIdsCriteria = new ArrayList<>();
            } else {
                this.statusIdsCriteria = statusIdsCriteria;
            }
            this.locale = locale;
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        public Arguments(byte[] data) throws InvalidDataException {
            // Reads must follow serialize's order exactly: locale, treatment definition type id,
            // date from, date to, user id, status list, root limit, row limit. This order differs
            // from the constructor's parameter order, where locale comes sixth.
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                this.locale = (Locale) inputStream.readObject();
                this.treatmentDefTypeIdCriteria = (Integer) inputStream.readObject();
                this.dateFromCriteria = (Date) inputStream.readObject();
                this.dateToCriteria = (Date) inputStream.readObject();
                this.userIdCriteria = (Integer) inputStream.readObject();
                this.statusIdsCriteria = (List) inputStream.readObject();
                // Both limits are plain ints, so swapping these two reads would exchange them
                // silently instead of failing.
                this.rootLimitationCount = inputStream.readInt();
                this.rowLimitationCount = inputStream.readInt();
            });

        }

        /**
         * La sérialisation des arguments
         *
         * @return (byte[]) - la sérialisation en byte[]
         * @throws InvalidDataException si cela se passe mal
         */
        byte[] serialize() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(locale);
                outputStream.writeObject(treatmentDefTypeIdCriteria);
                outputStream.writeObject(dateFromCriteria);
                outputStream.writeObject(dateToCriteria);
                outputStream.writeObject(userIdCriteria);
                outputStream.writeObject(statusIdsCriteria);
                outputStream.writeInt(rootLimitationCount);
                outputStream.writeInt(rowLimitationCount);
            });
        }

        public Locale getLocale() {
            return locale;
        }

        public Integer getTreatmentDefTypeIdCriteria() {
            return treatmentDefTypeIdCriteria;
        }

        public Date getDateFromCriteria() {
            return dateFromCriteria;
        }

        public Date getDateToCriteria() {
            return dateToCriteria;
        }

        public Integer getUserIdCriteria() {
            return userIdCriteria;
        }

        /**
         * The list is raw, so its element type is not checked on either side.
         */
        public List getStatusIdsCriteria() {
            return statusIdsCriteria;
        }

        public int getRootLimitationCount() {
            return rootLimitationCount;
        }

        public int getRowLimitationCount() {
            return rowLimitationCount;
        }
    }
}
