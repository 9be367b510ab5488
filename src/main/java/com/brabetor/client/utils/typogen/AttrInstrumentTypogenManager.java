package com.brabetor.client.utils.typogen;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableType;

/**
 * Writes typology values onto instrument typogen rows, creating a row when the instrument has none
 * yet.
 */
public class AttrInstrumentTypogenManager
{

	
	/** UPDATER **/
	
	/**
	 * Mise à jour d'une valeur
	 * @param typogenField le champ de typologie
	 * @param value la valeur de la modulation
	 * @param moSet le moSet
	 * @param attrInstrumentMos les attribues instruments
	 */
	public static void updateValue(final Field typogenField,
	        final Object value, final MoSet moSet, final ManagedObject... attrInstrumentMos)
	{
		// retrieve the typogen characteristic
		final TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic =
		    TTypogenCharacteristicType.CHARACTERISTIC_TYPE
		            .getAdditionalData(typogenField);

		/** retrieve the source identifier of the modulateur typology */
		final Integer sourceId = TableModels.SOURCE_KEY.getAdditionalData(typogenField);
		// Source and typogen type identifiers come from the column field's metadata and, together
		// with instrument ID and release, pick the row to update.
		final Integer typogenTypeId =
		    ATTRInstrumentTableType.TYPOGEN_TYPE_KEY.getAdditionalData(typogenField);
		
		// Each instrument is handled on its own; an empty array changes nothing.
		for(final ManagedObject attrInstrumentMo : attrInstrumentMos)
		{
			// retrieve the instrument typologie
			final ManagedObject instrTypogenMo = moSet.getAll(AttrInstrumentTypogenType.INSTANCE,
																	new AndFilter(
																			new MoFilter[] {
													new MoFieldFilter(AttrInstrumentTypogenType.ATINS_ID,
															attrInstrumentMo.get(ATTRInstrumentType.ID)),
													new MoFieldFilter(AttrInstrumentTypogenType.RELEASE_NUMBER,
															attrInstrumentMo.get(ATTRInstrumentType.RELEASE_NUMBER)),
													new MoFieldFilter(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID,
															typogenTypeId),
													new MoFieldFilter(AttrInstrumentTypogenType.SOURCE_ID,
								                            sourceId), })).
															getFirstOrNull();

			// retrieve the instrument typology key
			final Key instrTypogenMoKey =
			    getInstrumentTypogenKey(sourceId, typogenTypeId, attrInstrumentMo, instrTypogenMo);

			// A row is created only when missing, so calling twice updates the same row rather
			// than adding a second.
			if (!moSet.contains(instrTypogenMoKey))
			{
				moSet.create(instrTypogenMoKey);
			}
			// The value is converted from the edited object's type into the form the typogen field
			// stores.
			moSet.update(instrTypogenMoKey, getInstrumentTypogenField(typogenCharacteristic), 
					typogenCharacteristic.getTypogenValueFromDistantObjectType(value));
		}
	}

	/** HELPER **/
	
	/**
	 * Retrieve typogen characteristic field on instrument typlogen
	 * @param typogenCharacteristic
	 * @return
	 */
	public static Field getInstrumentTypogenField(
			TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic)
	{
		// retrive the fieldFilter value for the given typogen characteristic
		final TTypogenCharacteristicType.FieldValue instrTypogenfieldValue =
		    AttrInstrumentTypogenType.INSTANCE
		            .getAdditionalData(TTypogenCharacteristicType.FieldValue.ID);
		
		// The row field to write depends on both the characteristic and the field value metadata
		// of the instrument typogen type.
		return typogenCharacteristic.getField(instrTypogenfieldValue);
	}
	
	/**
	 * Retrieve the instrument mo Key
	 * @param sourceId
	 * @param typogenTypeId
	 * @param attrInstrumentMo
	 * @param instrTypogenMo
	 * @return
	 */
	public static Key getInstrumentTypogenKey(Integer sourceId, Integer typogenTypeId, 
			ManagedObject attrInstrumentMo, ManagedObject instrTypogenMo)
	{
		final Key instrTypogenKey;
		// An existing row keeps its key, whatever its begin date.
		if (instrTypogenMo != null)
		{
			instrTypogenKey = instrTypogenMo.getKey();
		}
		else
		{
			// A new row key starts at the minimum date so it applies from the earliest possible
			// date.
			instrTypogenKey = KeyBuilder
			        .init(AttrInstrumentTypogenType.INSTANCE)
			        .set(AttrInstrumentTypogenType.ATINS_ID,
			                attrInstrumentMo.get(ATTRInstrumentType.ID))
			        .set(AttrInstrumentTypogenType.RELEASE_NUMBER,
			                attrInstrumentMo.get(ATTRInstrumentType.RELEASE_NUMBER))
			        .set(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID,
			                typogenTypeId)
			        .set(AttrInstrumentTypogenType.SOURCE_ID, sourceId)
			        .set(AttrInstrumentTypogenType.BEGIN_DATE,
			                DateUtils.MIN_DATE)
			        .getKey();
		}
		return instrTypogenKey;
	}
	
	/**
	 * Mis à jour de la valeur d'une typologie
	 * @param instrTypogenKey la valeur du typogen
	 * @param typogenCharacteristicField le champs a modifié
	 * @param value la nouvelle valeur
	 * @param moSet le moSet
	 */
	private static void updateTypogenValue(Key instrTypogenKey, 
			Field typogenCharacteristicField, Object value, MoSet moSet)
	{
		// Same create-then-update rule as updateValue, taking a key and field already resolved.
		if (!moSet.contains(instrTypogenKey))
		{
			moSet.create(instrTypogenKey);
		}
		moSet.update(instrTypogenKey, typogenCharacteristicField, value);
	}
}
