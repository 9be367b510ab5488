/*
 * Writes and reads TotalReturnArguments as a fixed sequence of seven objects, with no field names
 * in the stream. serialize and deserialize must therefore keep the same order. Being in the same
 * package lets both methods reach the package-private fields directly.
 */
package com.brabetor.interfaces.totalreturn.operations.arguments;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.totalreturn.types.TROption;
import com.brabetor.interfaces.totalreturn.types.TRSimulatioOption;

import java.io.IOException;

public class SerializeUtils {

	public static byte[] serialize(TotalReturnArguments arguments) throws InvalidDataException {
		return SerializationUtils.serializeInByteArray(outputStream -> {
			outputStream.writeObject(arguments.entityId);
			outputStream.writeObject(arguments.entityTypeId);
			outputStream.writeObject(arguments.singleDate);
			outputStream.writeObject(arguments.multiDates);
			outputStream.writeObject(arguments.calculationPeriods);
			// Calculation periods come before the option here, unlike the field order in
			// TotalReturnArguments; only this write and read order matters.
			outputStream.writeObject(arguments.option);
			outputStream.writeObject(arguments.simulatioOption);
		});
	}

	public static TotalReturnArguments deserialize(byte[] data) throws IOException, ClassNotFoundException {
		return SerializationUtils.deserializeFromByteArrayWithOutput(data, inputStream -> {
			// Each call builds a fresh instance; a value of the wrong class in the stream fails at
			// its cast with a ClassCastException.
			TotalReturnArguments arguments = new TotalReturnArguments();
			arguments.entityId = (Integer) inputStream.readObject();
			arguments.entityTypeId = (Integer) inputStream.readObject();
			arguments.singleDate = (SingleDate) inputStream.readObject();
			arguments.multiDates = (MultiDates) inputStream.readObject();
			arguments.calculationPeriods = (CalculationPeriods) inputStream.readObject();
			arguments.option = (TROption) inputStream.readObject();
			arguments.simulatioOption = (TRSimulatioOption) inputStream.readObject();
			return arguments;
		});
	}
}
