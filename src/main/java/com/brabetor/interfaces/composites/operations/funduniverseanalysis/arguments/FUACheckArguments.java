/*
 * Carries one FUA management object and a list of portfolio share class objects, and turns the
 * pair into a byte array and back. serialize writes the single object first and then the list into
 * one stream. deserialize reads every object back with a repository built from the same two types
 * and splits them again by type.
 */
package com.brabetor.interfaces.composites.operations.funduniverseanalysis.arguments;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.io.IOException;

public class FUACheckArguments {

    private ManagedObject fuaMo;
    private MoList fuaCompositionShareMos;

    public FUACheckArguments(ManagedObject fuaMo, MoList fuaCompositionShareMos) {
        this.fuaMo = fuaMo;
        this.fuaCompositionShareMos = fuaCompositionShareMos;
    }

    private FUACheckArguments() {
    }

    public ManagedObject getFuaMo() {
        return fuaMo;
    }

    public MoList getFuaCompositionShareMos() {
        return fuaCompositionShareMos;
    }

	public static byte[] serialize(FUACheckArguments arguments) throws InvalidDataException {
		return SerializationUtils.serializeInByteArray(outputStream -> {
			MoSerializer.serializeOneMo(outputStream, FUAManagementType.INSTANCE, arguments.getFuaMo(), true);
			MoSerializer.serialize(outputStream, PortfolioShareClassType.INSTANCE, arguments.getFuaCompositionShareMos(), false);
		});
    }

	/**
	 * The repository must list both types that serialize writes, because the objects are rebuilt
	 * through it.
	 */
	public static FUACheckArguments deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init()
                .add(FUAManagementType.INSTANCE)
                .add(PortfolioShareClassType.INSTANCE).getRepository();
		MoList mos = MoSerializer.deserialize(data, repository);
		// An empty stream gives null, not an arguments object, so callers must check for null.
		if (mos.isEmpty()) return null;
		// Objects are split by type, not by position. The FUA object is the first match from
		// getFirstOrNull, and the share list holds every object of the share class type.
		return new FUACheckArguments(MoUtils.filter(mos, FUAManagementType.INSTANCE).getFirstOrNull(), MoUtils.filter(mos, PortfolioShareClassType.INSTANCE));
    }
}
