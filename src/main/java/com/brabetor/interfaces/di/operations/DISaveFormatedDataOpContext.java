/*
 * Sends edited formatted-data objects of one type to the server for saving and reads nothing back.
 * The argument bytes are the objects serialized with every field of their type. The static
 * deserializeArguments is the receiving-side counterpart. It builds a dictionary from the XML
 * dictionaries found by the file locator, then reads the objects back with that dictionary's
 * formatted-data repository.
 */
package com.brabetor.interfaces.di.operations;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryBuilder;
import com.brabetor.di.dictionaries.DictionaryLoader;
import com.brabetor.di.dictionaries.DictionaryLocatorFromFile;
import com.brabetor.di.dictionaries.xml.XmlDictionaryParser;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.util.Collection;
import java.util.List;

public class DISaveFormatedDataOpContext extends AbstractMoOperationContext {

    private final ObjectType objectType;
    private final Collection<ManagedObject> modifiedFormatedDataMos;

    private DISaveFormatedDataOpContext(MoOperationErrorCallback errorCallback, ObjectType objectType, Collection<ManagedObject> modifiedFormatedDataMos) {
        super(OperationConstants.DI_SAVE_FORMATED_DATA_OPERATION, errorCallback);
        this.objectType = objectType;
        this.modifiedFormatedDataMos = modifiedFormatedDataMos;
    }

    public static DISaveFormatedDataOpContext init(MoOperationErrorCallback errorCallback, ObjectType objectType, Collection<ManagedObject> modifiedFormatedDataMos) {
        return new DISaveFormatedDataOpContext(errorCallback, objectType, modifiedFormatedDataMos);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // All fields of the type are serialized, not only the changed ones, so the reader needs a
        // matching type definition.
        Collection<Field> fields = objectType.getFields();
        return MoSerializer.serialize(modifiedFormatedDataMos, fields, objectType);
    }

    @Override
    public void processOperationResult(byte[] result) {
        // noop
    }

    /**
     * Builds the dictionary again on every call; each XML dictionary is parsed into the same
     * builder, so their definitions end up in one dictionary. Messages from building and parsing
     * go to DIMessageHandler.NULL.
     */
    public static List<ManagedObject> deserializeArguments(byte[] arguments) {
        DictionaryLoader dictionaryLocatorFromFile = new DictionaryLocatorFromFile();
        String[] xml = dictionaryLocatorFromFile.getXmlDictionaries();
        ObjectTypesRepository objectTypesRepository = BrabetorTypesRepository.get();
        DictionaryBuilder dictionaryBuilder = DictionaryBuilder.init(DIMessageHandler.NULL, objectTypesRepository);
        for (String dico : xml) {
            XmlDictionaryParser.parse(dico, dictionaryBuilder, DIMessageHandler.NULL, objectTypesRepository);
        }

        Dictionary dictionary = dictionaryBuilder.get();
        ObjectTypesRepository formatedDataRepository = dictionary.getFormatedDataRepository();
        return MoSerializer.deserialize(arguments, formatedDataRepository);
    }

}
