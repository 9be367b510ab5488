/*
 * Builds an "indicators" object type whose rows are keyed by date and instrument and also carry a
 * provider link. For each free indicator type accepted by the caller's filter, the type gets a
 * double value column and a boolean overwrite column. Four maps tie each indicator type id to its
 * two columns and each column back to the id. The maps are filled once in the constructor and only
 * read afterwards. Two methods turn per-indicator records, one value per record, into rows of this
 * type. The first makes one row per record; the second makes one row per day of a range for one
 * instrument and folds records onto their day's row.
 */
package com.brabetor.client.datamgt.instrument.instrData.external;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.utils.InstrDataMoStringifier;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GraphicalExternalIndicatorTypeHandler {
    /**
     * Indicator type id to value column, filled together with the three maps below so the four
     * stay in step.
     */
    private final Map<Integer, DoubleField> indicatorFieldByIndicatorTypeId = new HashMap<>();
    private final Map<Integer, BooleanField> sourceOverwriteFieldByIndicatorTypeId = new HashMap<>();
    /**
     * Reverse of the value-column map; it lets a grid column be traced back to its indicator type
     * id.
     */
    private final Map<DoubleField, Integer> indicatorTypeIdByIndicatorField = new HashMap<>();
	private final Map<BooleanField, Integer> indicatorTypeIdBySourceOverwriteField = new HashMap<>();
	private final DateField dateField;
	private final LinkField dataProviderField;
	private final LinkField instrIdField;
	private final ObjectType indicatorsObjectType;

	private GraphicalExternalIndicatorTypeHandler(MoDescriptionHandler descriptionHandler, MoSet moSet, MoFilter moFilter) {
		ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder("indicators");
		dateField = FieldFactory.init(objectTypeBuilder, ATRResource.getString("Date"), "date").asDate();
		instrIdField = FieldFactory.init(objectTypeBuilder, descriptionHandler.getName(InstrumentType.INSTANCE), "instrId")
				.asLink(InstrumentType.INSTANCE);
		dataProviderField = FieldFactory.init(objectTypeBuilder, descriptionHandler.getName(TDataProviderType.INSTANCE),
				"dataProviderId").asLink(TDataProviderType.INSTANCE);

		// Only indicator types that pass both the free-indicator filter and the caller's filter
		// get columns; if none match, the type has only date, instrument and provider.
		List<ManagedObject> indicatorTypeMos = moSet.getAll(TIndicatorTypeType.INSTANCE, new AndFilter(TIndicatorTypeType.isFreeIndicatorFilter(), moFilter));
		// Counts the loaded types from 0 so each overwrite column gets its own label: OW0, OW1,
		// and so on.
		int number = 0;
		for (ManagedObject indicatorTypeMo : indicatorTypeMos) {
		    Integer indicatorTypeId = indicatorTypeMo.get(TIndicatorTypeType.ID);
            // Both name arguments are the decimal text of the id, so type id 7 yields a column
            // named "7".
            DoubleField indicatorField = FieldFactory.init(objectTypeBuilder, String.valueOf(indicatorTypeId), String.valueOf(indicatorTypeId)).asDouble();
            indicatorFieldByIndicatorTypeId.put(indicatorTypeId, indicatorField);
            indicatorTypeIdByIndicatorField.put(indicatorField, indicatorTypeId);
            // The second argument "sourceOverwrite" is the same for every overwrite column, so
            // only the "OW" label tells them apart; callers reach them through the maps.
            BooleanField sourceOverwriteField = FieldFactory.init(objectTypeBuilder, "OW" + number, "sourceOverwrite").asBoolean();
            sourceOverwriteFieldByIndicatorTypeId.put(indicatorTypeId, sourceOverwriteField);
            indicatorTypeIdBySourceOverwriteField.put(sourceOverwriteField, indicatorTypeId);
            number++;
        }
		// The provider link is not part of the key, so two rows differing only in provider share a
		// key.
		objectTypeBuilder.addKey(dateField);
		objectTypeBuilder.addKey(instrIdField);
		indicatorsObjectType = objectTypeBuilder.getObjectType();

		// Text rendering of rows of this type is done from the instrument, date and provider
		// fields.
		TypeStringifiers.registerStringifier(indicatorsObjectType,
				new InstrDataMoStringifier(instrIdField, dateField, dataProviderField));
	}
    
    /**
     * Each call builds a new object type and re-registers its stringifier, because the constructor
     * does both.
     */
    static GraphicalExternalIndicatorTypeHandler init(MoDescriptionHandler descriptionHandler, MoSet moSet, MoFilter moFilter) {
        return new GraphicalExternalIndicatorTypeHandler(descriptionHandler, moSet, moFilter);
    }
    
    ObjectType getObjectType() {
        return indicatorsObjectType;
    }
    
    public Date getDate(ManagedObject graphicalIndicatorMo) {
        return graphicalIndicatorMo.get(dateField);
    }
    
    public Integer getInstrId(ManagedObject graphicalIndicatorMo) {
        return graphicalIndicatorMo.get(instrIdField);
    }
    
    public Integer getDataProviderId(ManagedObject graphicalIndicatorMo) {
		return graphicalIndicatorMo.get(dataProviderField);
	}
    
    /**
     * Returns null for a field this handler did not create.
     */
    public Integer getIndicatorTypeId(DoubleField indicatorTypeField) {
        return indicatorTypeIdByIndicatorField.get(indicatorTypeField);
    }
    
    public Integer getIndicatorTypeId(BooleanField sourceOverwriteField) {
        return indicatorTypeIdBySourceOverwriteField.get(sourceOverwriteField);
    }
    
    public DateField getDateField() {
        return dateField;
    }
    
    /**
     * Goes from value column to id to overwrite column; an unknown field gives a null id and so a
     * null result.
     */
    public BooleanField getSourceOverwriteField(DoubleField indicatorTypeField) {
		return sourceOverwriteFieldByIndicatorTypeId.get(getIndicatorTypeId(indicatorTypeField));
	}
    
    public LinkField getInstrumentField() {
        return instrIdField;
    }
    
    public List<DoubleField> getIndicatorFields() {
        // A fresh list on each call, so sorting or editing it leaves the maps untouched.
        List<DoubleField> indicatorFields = new ArrayList<>(indicatorFieldByIndicatorTypeId.values());
        indicatorFields.sort((doubleField1, doubleField2) -> StringUtils.compare(doubleField1.getName(), doubleField2.getName()));
        return indicatorFields;
    }
    
    /**
     * Makes one row per input record, with no merging. Records with the same begin date and
     * instrument give separate rows with the same key. A record whose indicator type id was not
     * loaded in the constructor gives a row with only its key and provider.
     */
    List<ManagedObject> createGraphicalIndicatorsMosFromDate(List<ManagedObject> indicatorMos, Integer dataProviderId) {
		List<ManagedObject> graphicalIndicatorMos = new ArrayList<>();
		for (ManagedObject indicatorMo : indicatorMos) {
			// The row's date is the record's begin date.
			ManagedObjectBuilder indicatorMoBuilder = ManagedObjectBuilder.init(indicatorsObjectType).set(dateField, indicatorMo.get(InstrFreeIndicatorsType.BEGIN_DATE));
			indicatorMoBuilder.set(instrIdField, indicatorMo.get(InstrFreeIndicatorsType.INSTR_ID));
			// Every row gets the same provider, the one passed in, whatever the record holds.
			indicatorMoBuilder.set(dataProviderField, dataProviderId);
			Integer indicatorTypeId = indicatorMo.get(InstrFreeIndicatorsType.INDICATOR_TYPE_ID);
            DoubleField indicatorField = indicatorFieldByIndicatorTypeId.get(indicatorTypeId);
            if (indicatorField != null) {
                indicatorMoBuilder.set(indicatorField, indicatorMo.get(InstrFreeIndicatorsType.VALUE));
                indicatorMoBuilder.set(sourceOverwriteFieldByIndicatorTypeId.get(indicatorTypeId), indicatorMo.get(InstrFreeIndicatorsType.SOURCE_OVERWRITE));
            }
            graphicalIndicatorMos.add(indicatorMoBuilder.getMo());
        }
		return graphicalIndicatorMos;
	}
	
	/**
	 * Yields exactly one row per day from fromDate to toDate inclusive, even for days without
	 * records. When two records share a day and indicator type, the later one wins.
	 */
	List<ManagedObject> createGraphicalIndicatorsMosFromInstr(List<ManagedObject> indicatorMos, Integer instrId,
			Integer dataProviderId, Date fromDate, Date toDate) {
		Map<Date, ManagedObjectBuilder> indicatorMoBuilderByDate = prepareGraphicalIndicatorMoBuilders(instrId,
				dataProviderId, fromDate, toDate);
		for (ManagedObject indicatorMo : indicatorMos) {
			Date beginDate = indicatorMo.get(InstrFreeIndicatorsType.BEGIN_DATE);
			// Each record's begin date must match one of the prepared days, since the builder
			// found here is used without a null check.
			ManagedObjectBuilder indicatorMoBuilder = indicatorMoBuilderByDate.get(beginDate);
			Integer indicatorTypeId = indicatorMo.get(InstrFreeIndicatorsType.INDICATOR_TYPE_ID);
			DoubleField indicatorField = indicatorFieldByIndicatorTypeId.get(indicatorTypeId);
			// An unknown indicator type has neither a value column nor an overwrite flag.
			if (indicatorField != null) {
				indicatorMoBuilder.set(sourceOverwriteFieldByIndicatorTypeId.get(indicatorTypeId),
						indicatorMo.get(InstrFreeIndicatorsType.SOURCE_OVERWRITE));
				indicatorMoBuilder.set(indicatorField, indicatorMo.get(InstrFreeIndicatorsType.VALUE));
			}
		}
		List<ManagedObject> graphicalIndicatorMos = new ArrayList<>();
		// Rows come out in HashMap iteration order, not sorted by date.
		for (Map.Entry<Date, ManagedObjectBuilder> entry : indicatorMoBuilderByDate.entrySet()) {
			graphicalIndicatorMos.add(entry.getValue().getMo());
		}
		return graphicalIndicatorMos;
	}
	
	private Map<Date, ManagedObjectBuilder> prepareGraphicalIndicatorMoBuilders(Integer instrId, Integer dataProviderId,
			Date fromDate, Date toDate) {
		Map<Date, ManagedObjectBuilder> indicatorMoBuilderByDate = new HashMap<>();
		// The bound is inclusive: from the 1st to the 3rd gives the 1st, 2nd and 3rd, three
		// builders; a fromDate after toDate gives an empty map. Keys are java.util.Date values
		// compared by their millisecond time, so the time of day carried from fromDate must match
		// that of the records' begin dates.
		for (Date localFromDate = fromDate; DateUtils.isBefore(localFromDate, toDate) || DateUtils.equals(localFromDate, toDate); localFromDate = DateUtils.addDays(localFromDate, 1)) {
			ManagedObjectBuilder indicatorMoBuilder = ManagedObjectBuilder.init(indicatorsObjectType)
					.set(dateField, localFromDate);
			indicatorMoBuilderByDate.put(localFromDate, indicatorMoBuilder);
			indicatorMoBuilder.set(instrIdField, instrId);
			indicatorMoBuilder.set(dataProviderField, dataProviderId);
		}
		return indicatorMoBuilderByDate;
	}
    
}
