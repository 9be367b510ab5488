/*
 * Sends a firm id, an end date, a language code and a list of GIPS hierarchy change objects to the
 * GIPS wizard apply operation, and ignores its result. The nested Arguments class does the
 * encoding. The private constructor and serialize are used from the outer context. The public
 * byte[] constructor decodes the same layout: firm id, end date, code, then the change objects.
 */
package com.brabetor.interfaces.composites.operations.gips;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.gips.GipsHierarchyChangeType;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class GipsHierarchyCreationApplyOperationContext extends AbstractMoOperationContext {

    private final int firmId;
    /**
     * The caller's list is kept as given and is only copied when a payload is built.
     */
    private final List<ManagedObject> changesMos;
    private final Date endDate;
    private final String lgCode;

    public GipsHierarchyCreationApplyOperationContext(int firmId, List<ManagedObject> changesMos, Date endDate, String lgCode, MoOperationErrorCallback moOperationErrorCallback) {
        super(OperationConstants.GIPS_WIZARD_APPLY, moOperationErrorCallback);
        this.firmId = firmId;
        this.changesMos = changesMos;
        this.endDate = endDate;
        this.lgCode = lgCode;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // A new Arguments object is built on every call, so the payload shows the current contents
        // of the caller's list.
        return new Arguments(firmId, changesMos, endDate, lgCode).serialize();
    }

    @Override
    public void processOperationResult(byte[] bytes) {
    }

    public static class Arguments {

        public int firmId;
        public Date endDate;
        public String lgCode;
        /**
         * Created with the object and final, so both constructors fill it in place instead of
         * replacing it.
         */
        public final MoList changesMos = new MoList();

        private Arguments(int firmId, List<ManagedObject> changesMos, Date endDate, String lgCode) {
            this.firmId = firmId;
            this.endDate = endDate;
            this.lgCode = lgCode;
            this.changesMos.clear();
            // Copies the references into this object's own MoList. Later adds or removals in the
            // caller's list do not change it, but the change objects themselves are shared.
            this.changesMos.addAll(changesMos);
        }

        public Arguments(byte[] data) throws InvalidDataException {
            // Only the hierarchy change type is registered, matching the single type that
            // serialize writes.
            ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init()
                    .add(GipsHierarchyChangeType.INSTANCE).getRepository();
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                // Reads the values in the same order serialize writes them: int, date, string,
                // then the change objects.
                firmId = inputStream.readInt();
                endDate = (Date) inputStream.readObject();
                lgCode = (String) inputStream.readObject();
                changesMos.clear();
                MoSerializer.deserialize(inputStream, repository, changesMos);
            });
        }

        public int getFirmId() {
            return firmId;
        }

        public List<ManagedObject> getChangesMos() {
            return changesMos;
        }

        private byte[] serialize() throws IOException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeInt(firmId);
                outputStream.writeObject(endDate);
                outputStream.writeObject(lgCode);
                // The objects are written with the full field list of the change type, so every
                // field of that type is in the payload.
                MoSerializer.serialize(outputStream, GipsHierarchyChangeType.INSTANCE, GipsHierarchyChangeType.INSTANCE.getFields(), changesMos, false);
            });
        }

        public Date getEndDate() {return endDate;}
    }
}
