/*
 * Sends a data extraction format, held as a set of managed objects, to be saved under a format id.
 * init wraps the id and the set, getArgumentsImpl serialises them through Argument, and any reply
 * is ignored. Argument writes the id followed by three groups of objects: the format itself, its
 * selected fields and its prompts. Its byte-array constructor reads these groups back into a new
 * set.
 */
package com.brabetor.interfaces.dataextract.operations;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DESaveFormatOpContext extends AbstractMoOperationContext {

    /**
     * Kept as an Integer and sent with writeObject, so a null id is carried through as null.
     */
    private final Integer formatId;
    private final MoSet moSet;

    private DESaveFormatOpContext(Integer formatId, MoSet moSet, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.SAVE_DE_FORMAT, errorCallback);
        this.formatId = formatId;
        this.moSet = moSet;
    }

    public static DESaveFormatOpContext init(Integer formatId, MoSet moSet, MoOperationErrorCallback errorCallback) {
        return new DESaveFormatOpContext(formatId, moSet, errorCallback);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new DESaveFormatOpContext.Argument(this.formatId, this.moSet).serialise();
    }

    /**
     * Any reply bytes are discarded, because this context keeps no result.
     */
    @Override
    public void processOperationResult(byte[] result) {

    }

    public static class Argument {

        private Integer formatId;
        private MoSet moSet;

        public Argument(byte[] data) throws IOException, ClassNotFoundException {
            // The repository names the same three types that serialise writes; objects of other
            // types in the sending set are never written.
            ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(DEGfxFormatType.INSTANCE)
                    .add(DEGfxFormatSelectedFieldType.INSTANCE).add(DEGfxPromptType.INSTANCE).getRepository();
            SerializationUtils.deserializeFromByteArray(data, (ObjectInputStream inputStream) -> {
                MoList moValues = new MoList();
                this.formatId = (Integer) inputStream.readObject();

                boolean hasMore = true;
                // Groups are read until deserialize returns false, and every object is collected
                // into one list before the set is built from it.
                while (hasMore) {
                    hasMore = MoSerializer.deserialize(inputStream, repository, moValues);
                }
                this.moSet = MoSetBuilder.init().addAll(moValues).getMoSet();
            });
        }

        public Argument(Integer formatId, MoSet moSet) {
            this.formatId = formatId;
            this.moSet = moSet;
        }

        public MoSet getMoSet() {
            return this.moSet;
        }

        public Integer getFormatId() {
            return this.formatId;
        }

        byte[] serialise() throws IOException {
            return SerializationUtils.serializeInByteArray((ObjectOutputStream outputStream) -> {
                outputStream.writeObject(formatId);
                // The final flag is true for the format and selected-field groups and false for
                // the prompt group, which is written last; this matches the reader's loop, which
                // stops when deserialize returns false.
                MoSerializer.serialize(outputStream, DEGfxFormatType.INSTANCE,
                        this.moSet.getAll(DEGfxFormatType.INSTANCE), true);
                MoSerializer.serialize(outputStream, DEGfxFormatSelectedFieldType.INSTANCE,
                        this.moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE), true);
                MoSerializer.serialize(outputStream, DEGfxPromptType.INSTANCE,
                        this.moSet.getAll(DEGfxPromptType.INSTANCE), false);
            });
        }

    }
}
