/*
 * Sends an XML expert filter, a share flag and the modified total-return settings to a filter
 * operation, and receives the ids of the settings that pass. getArgumentsImpl serialises the
 * inputs through Arguments, and processOperationResult reads one object back as a Set of Integer.
 * serializeSettingsId writes exactly that single-object form, so a reply built with it can be
 * decoded here. getFilteredSettingIds returns null until a result has been processed.
 */
package com.brabetor.interfaces.totalreturn.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;

import java.util.Set;

public class TRSettingExpertFilterOperationContext extends AbstractMoOperationContext {

    /**
     * Not final because it is filled only when the result is processed.
     */
    private Set<Integer> filteredSettingIds;
    private final String xmlExpertFilter;
    private final boolean isForShare;
    private final MoList modifiedSettingMos;

    public TRSettingExpertFilterOperationContext(String xmlExpertFilter, boolean isForShare, MoList modifiedSettingMos, MoOperationErrorCallback callback) {
        super(OperationConstants.TOTAL_RETURN_EXPERT_SETTING_FILTER, callback);
        this.xmlExpertFilter = xmlExpertFilter;
        this.isForShare = isForShare;
        this.modifiedSettingMos = modifiedSettingMos;
    }

    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(xmlExpertFilter, isForShare, modifiedSettingMos).serialise();
    }

    public void processOperationResult(byte[] data) {
        SerializationUtils.deserializeFromByteArray(data, in -> {
            // The cast is unchecked; the element types of the set are not checked here.
            this.filteredSettingIds = (Set<Integer>)in.readObject();
        });
    }

    public Set<Integer> getFilteredSettingIds() {
        return filteredSettingIds;
    }

    /**
     * The whole set is written as one object, so it must be a Serializable set implementation.
     */
    public static byte[] serializeSettingsId(Set<Integer> settingIds) {
        return SerializationUtils.serializeInByteArray(out -> {
            out.writeObject(settingIds);
        });
    }

    public static class Arguments {

        private String xmlExpertFilter;
        private boolean isForShare;
        private MoList modifiedSettingMos;

        public Arguments(byte[] bytes) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(bytes, in -> {
                // Fields are read in the order serialise writes them: the filter string, then the
                // flag, then the setting objects.
                xmlExpertFilter = (String)in.readObject();
                // The flag is read as a primitive, matching the writeBoolean used in serialise.
                isForShare = Boolean.TRUE.equals(in.readBoolean());
                modifiedSettingMos = new MoList();
                MoSerializer.deserialize(in, BrabetorTypesRepository.get(), modifiedSettingMos);
            });
        }

        public Arguments(String xmlExpertFilter, boolean isForShare, MoList modifiedSettingMos) {
            this.xmlExpertFilter = xmlExpertFilter;
            this.isForShare = isForShare;
            this.modifiedSettingMos = modifiedSettingMos;
        }

        public String getXmlExpertFilter() {
            return xmlExpertFilter;
        }

        public MoList getModifiedSettingMos() {
            return modifiedSettingMos;
        }

        public boolean isForShare() {
            return isForShare;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(out -> {
                out.writeObject(xmlExpertFilter);
                out.writeBoolean(isForShare);
                // Settings are written with the TotalReturnSetting type's fields and read back
                // against the full BrabetorTypesRepository.
                MoSerializer.serialize(out, TotalReturnSettingType.INSTANCE, TotalReturnSettingType.INSTANCE.getFields(), modifiedSettingMos, false);
            });
        }
    }
}
