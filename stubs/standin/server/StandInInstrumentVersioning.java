/*
 * Stand-in of the application server (the client's host, which is not part of this code): its plain
 * versioning of the instruments, in place of the versioning engine, which is not in the code.
 */
package standin.server;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.interfaces.datamgt.operations.instrument.EventCreationAndVersioningFromInstrumentOperationContext;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentUpdateWithVersioningOperationContext;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentUpdateWithVersioningOperationContext.InstrumentModification;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentUpdateWithVersioningOperationContext.Modification;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.FieldInstrumentAssocDefinition;
import com.brabetor.metamodel.instrument.InstrUnderlyingAssociation;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.InstrumentTypogenType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.source.InstrEventValueFieldVisitor;
import com.brabetor.metamodel.source.InstrumentEventType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType.TypogenCharacteristic;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.TInstrumentFieldTypeType;
import com.brabetor.metamodel.typology.internaltypology.TInstrumentFieldTypeTypeUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain versioning, with no new release per change and no source priority. The first versioning of
 * an instrument writes its reference (ATTR_INSTR_REF, same id, enabled), its release 1 (ATTR_INSTRUMENT,
 * the fields of its INSTRUMENT row through {@link FieldInstrumentAssocDefinition}) and the
 * characteristics of that release (ATTR_INSTRUMENT_TYPOGEN, from its INSTRUMENT_TYPOGEN rows); each
 * versioning then applies the events of the instrument (INSTRUMENT_EVENT) written since its last
 * integration to its current release, in the order of their dates: a field by
 * {@link TInstrumentFieldTypeTypeUtils#INSTR_FIELD_BY_FIELD_ID}, a characteristic in the value field of its
 * characteristic type, the value by {@link InstrEventValueFieldVisitor}. A null value that the release's
 * table refuses (such as an emptied name) keeps the stored value and answers an error message.
 */
final class StandInInstrumentVersioning {

	private StandInInstrumentVersioning() {
	}

	static void register(Map<OperationConstants, StandInOperation> operations) {
		operations.put(OperationConstants.INSTRUMENT_UPDATE_AND_VERSIONING, StandInInstrumentVersioning::updateAndVersion);
		operations.put(OperationConstants.EVENTS_AND_VERSIONING_INSTRUMENT, StandInInstrumentVersioning::createAndVersion);
	}

	/**
	 * The Instrument generation launch (launchIntegrationInfocentre), its arguments by the lower case names
	 * of its parameters: versions the instruments of the primary source (the INSTRUMENT rows), all of them,
	 * only those that have no reference yet (onlyCreateNewInstruments) or those changed since their last
	 * integration (scopeModifiedOnly). The mixed sources are the engine's and are left.
	 */
	static void integrate(Db db, Integer userId, Map<String, Object> arguments) {
		if (!Boolean.TRUE.equals(arguments.get("processprimarysources"))) {
			return;
		}
		boolean onlyNew = Boolean.TRUE.equals(arguments.get("onlycreatenewinstruments"));
		boolean modifiedOnly = Boolean.TRUE.equals(arguments.get("scopemodifiedonly"));
		Map<Integer, ManagedObject> refMos = new LinkedHashMap<>();
		StandInRows.rows(db, ATTRInstrRefType.INSTANCE).forEach(refMo -> refMos.put(refMo.get(ATTRInstrRefType.ID), refMo));
		Date now = new Date();
		for (ManagedObject instrumentMo : StandInRows.rows(db, InstrumentType.INSTANCE,
				Constraints.strictlyGreaterThan(InstrumentType.ID, InstrumentType.ALL_INSTRUMENTS_ID))) {
			Integer instrumentId = instrumentMo.get(InstrumentType.ID);
			ManagedObject refMo = refMos.get(instrumentId);
			Date integrationDate = refMo == null ? null : refMo.get(ATTRInstrRefType.INTEGR_DATE);
			Date modificationDate = instrumentMo.get(InstrumentType.MODIF_DATE);
			if (refMo == null || !onlyNew && (!modifiedOnly || integrationDate == null || modificationDate != null && modificationDate.after(integrationDate)
					|| !laterEvents(db, instrumentId, integrationDate).isEmpty())) {
				version(db, instrumentId, userId, now, new ArrayList<>());
			}
		}
	}

	/**
	 * An instrument id: its events; modifications of instruments at a date (or at the first integration
	 * date): written as events first. Answers the messages.
	 */
	private static byte[] updateAndVersion(byte[] data, int userId) throws Exception {
		InstrumentUpdateWithVersioningOperationContext.Arguments arguments = new InstrumentUpdateWithVersioningOperationContext.Arguments(data);
		ArrayList<Message> messages = new ArrayList<>();
		StandInRows.write(db -> {
			Date now = new Date();
			if (arguments.getInstrumentId() != null) {
				version(db, arguments.getInstrumentId(), userId, now, messages);
			}
			Date eventDate = arguments.getEventDate() != null ? arguments.getEventDate() : ATTRParamType.getDefaultFirstIntegrationDate(db);
			MultiValuesHashMap<Integer, Modification> modifications = arguments.getInstrumentModifications();
			for (Integer instrumentId : modifications.keySet()) {
				for (Modification modification : modifications.get(instrumentId)) {
					writeEvent(db, instrumentId, eventDate, modification, now);
				}
				version(db, instrumentId, userId, now, messages);
			}
		});
		return SerializationUtils.serializeInByteArray(messages);
	}

	/**
	 * The technical instrument of a share as the client builds it: its INSTRUMENT row, then its versioning.
	 */
	private static byte[] createAndVersion(byte[] data, int userId) throws Exception {
		ManagedObject instrumentMo = new EventCreationAndVersioningFromInstrumentOperationContext.Arguments(data).getNextInstrumentMo();
		StandInRows.write(db -> {
			StandInRows.save(db, instrumentMo);
			version(db, instrumentMo.get(InstrumentType.ID), userId, new Date(), new ArrayList<>());
		});
		return new byte[0];
	}

	/**
	 * An event as the screens write them: a field of the release at the first integration date, a
	 * characteristic of its source at its date; no source (-1) and no extended column (-1).
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void writeEvent(Db db, Integer instrumentId, Date eventDate, Modification modification, Date now) {
		Field valueField;
		ManagedObjectBuilder eventBuilder = ManagedObjectBuilder.init(InstrumentEventType.INSTANCE)
				.set(InstrumentEventType.INSTR_ID, instrumentId)
				.set(InstrumentEventType.EXTENDED_COL_ID, -1)
				.set(InstrumentEventType.MODIF_DATE, now);
		if (modification.isTypogen()) {
			valueField = typogenValueField(db, (Integer) modification.getFieldInfo());
			eventBuilder.set(InstrumentEventType.EVENT_DATE, eventDate)
					.set(InstrumentEventType.FIELD_ID, TInstrumentFieldTypeType.MO_TYPOGEN.getId())
					.set(InstrumentEventType.TYPOGEN_TYPE_ID, (Integer) modification.getFieldInfo())
					.set(InstrumentEventType.SOURCE_ID, modification.getSourceId());
		} else {
			valueField = ATTRInstrumentType.INSTANCE.getField(((InstrumentModification) modification).getFieldName());
			Field instrField = FieldInstrumentAssocDefinition.getInstrField(valueField);
			if (instrField == null) {
				return;
			}
			eventBuilder.set(InstrumentEventType.EVENT_DATE, ATTRParamType.getDefaultFirstIntegrationDate(db))
					.set(InstrumentEventType.FIELD_ID, TInstrumentFieldTypeType.FIELD_KEY.getAdditionalData(instrField).getId())
					.set(InstrumentEventType.TYPOGEN_TYPE_ID, TTypogenTypeType.UNDEFINED.getId())
					.set(InstrumentEventType.SOURCE_ID, TDataProviderType.DEFAULT_PROVIDER);
		}
		if (valueField != null) {
			InstrEventValueFieldVisitor visitor = InstrEventValueFieldVisitor.createToEventFieldVisitor(modification.getValue());
			valueField.safeVisitField(visitor);
			StandInRows.save(db, eventBuilder.set(visitor.getEventField(), visitor.getToEventFieldValue()).getMo());
		}
	}

	/**
	 * Writes the first release of the instrument when it has none, then applies its events written since
	 * its last integration and moves its integration date to now.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void version(Db db, Integer instrumentId, Integer userId, Date now, List<Message> messages) {
		ManagedObject refMo = StandInRows.rows(db, ATTRInstrRefType.INSTANCE, Constraints.equal(ATTRInstrRefType.ID, instrumentId)).getFirstOrNull();
		ManagedObject releaseMo = StandInRows.rows(db, ATTRInstrumentType.INSTANCE, Constraints.equal(ATTRInstrumentType.ID, instrumentId),
				ATTRInstrumentType.getInstrumentEnabledConstraint()).stream()
				.max(Comparator.comparing(mo -> mo.get(ATTRInstrumentType.RELEASE_NUMBER))).orElse(null);
		if (refMo == null || releaseMo == null) {
			ManagedObject instrumentMo = StandInRows.rows(db, InstrumentType.INSTANCE, Constraints.equal(InstrumentType.ID, instrumentId)).getFirstOrNull();
			if (instrumentMo == null) {
				return;
			}
			releaseMo = firstRelease(db, instrumentMo, userId, now);
		}
		Integer release = releaseMo.get(ATTRInstrumentType.RELEASE_NUMBER);
		Map<Field, Object> values = new LinkedHashMap<>();
		for (ManagedObject eventMo : laterEvents(db, instrumentId, refMo == null ? null : refMo.get(ATTRInstrRefType.INTEGR_DATE))) {
			InstrEventValueFieldVisitor visitor = InstrEventValueFieldVisitor.createFromEventFieldVisitor(eventMo);
			if (TInstrumentFieldTypeType.MO_TYPOGEN.getId().equals(eventMo.get(InstrumentEventType.FIELD_ID))) {
				applyTypogenEvent(db, eventMo, instrumentId, release, visitor);
				continue;
			}
			Field instrField = TInstrumentFieldTypeTypeUtils.INSTR_FIELD_BY_FIELD_ID.get(eventMo.get(InstrumentEventType.FIELD_ID));
			Field attrField = instrField == null ? null : FieldInstrumentAssocDefinition.getAttrInstrFieldWithUnderInstr(instrField);
			if (attrField == null) {
				continue;
			}
			instrField.safeVisitField(visitor);
			Object value = visitor.getFromEventFieldValue();
			if (value == null && !attrField.isNullAllowed()) {
				messages.add(Message.error("msg.check.nullNotAllowed").add("FIELD", attrField.getName(), ": ", ""));
				continue;
			}
			values.put(attrField, value);
			InstrUnderlyingAssociation underlying = FieldInstrumentAssocDefinition.getInstrUnderlyingAssociation(instrField);
			if (underlying != null) {
				values.put(underlying.getAttrInstrUnderlyingTypeField(), underlying.getUnderlyingType());
			}
		}
		UpdateBuilder releaseUpdate = db.getUpdateBuilder(ATTRInstrumentType.INSTANCE, Constraints.getConstraintFromKey(releaseMo.getKey()))
				.update(ATTRInstrumentType.ATIR_INTEG_DATE, now);
		UpdateBuilder refUpdate = db.getUpdateBuilder(ATTRInstrRefType.INSTANCE, Constraints.equal(ATTRInstrRefType.ID, instrumentId))
				.update(ATTRInstrRefType.INTEGR_DATE, now);
		if (!values.isEmpty()) {
			values.forEach(releaseUpdate::update);
			releaseUpdate.update(ATTRInstrumentType.MODIF_DATE, now).update(ATTRInstrumentType.MODIF_USER_ID, userId);
			refUpdate.update(ATTRInstrRefType.NAME, (String) values.getOrDefault(ATTRInstrumentType.NAME, releaseMo.get(ATTRInstrumentType.NAME)))
					.update(ATTRInstrRefType.CODE, (String) values.getOrDefault(ATTRInstrumentType.CODE, releaseMo.get(ATTRInstrumentType.CODE)))
					.update(ATTRInstrRefType.MODIF_DATE, now).update(ATTRInstrRefType.MODIF_USER_ID, userId);
		}
		releaseUpdate.getUpdater().update();
		refUpdate.getUpdater().update();
	}

	/**
	 * The reference and the release 1 of the instrument, effective from the first integration date, and
	 * the characteristics of its typology rows over the whole release.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static ManagedObject firstRelease(Db db, ManagedObject instrumentMo, Integer userId, Date now) {
		Integer instrumentId = instrumentMo.get(InstrumentType.ID);
		Date firstIntegrationDate = ATTRParamType.getDefaultFirstIntegrationDate(db);
		StandInRows.save(db, ManagedObjectBuilder.init(ATTRInstrRefType.INSTANCE)
				.set(ATTRInstrRefType.ID, instrumentId)
				.set(ATTRInstrRefType.CODE, instrumentMo.get(InstrumentType.INTERNAL_CODE))
				.set(ATTRInstrRefType.NAME, instrumentMo.get(InstrumentType.NAME))
				.set(ATTRInstrRefType.EXTERNAL_CODE_1, instrumentMo.get(InstrumentType.EXTERNAL_CODE_1))
				.set(ATTRInstrRefType.EXTERNAL_CODE_2, instrumentMo.get(InstrumentType.EXTERNAL_CODE_2))
				.set(ATTRInstrRefType.EXTERNAL_CODE_3, instrumentMo.get(InstrumentType.EXTERNAL_CODE_3))
				.set(ATTRInstrRefType.AT_STATUT_ID, TAttrStatutType.ENABLED)
				.set(ATTRInstrRefType.CREATION_USER_ID, userId).set(ATTRInstrRefType.CREATION_DATE, now)
				.set(ATTRInstrRefType.MODIF_USER_ID, userId).set(ATTRInstrRefType.MODIF_DATE, now)
				.getMo());
		ManagedObjectBuilder releaseBuilder = ManagedObjectBuilder.init(ATTRInstrumentType.INSTANCE)
				.set(ATTRInstrumentType.ID, instrumentId)
				.set(ATTRInstrumentType.RELEASE_NUMBER, 1)
				.set(ATTRInstrumentType.AT_STATUT_ID, TAttrStatutType.ENABLED)
				.set(ATTRInstrumentType.FIRST_EFFECT_DATE, firstIntegrationDate).set(ATTRInstrumentType.EFFECT_DATE, firstIntegrationDate)
				.set(ATTRInstrumentType.CREATION_USER_ID, userId).set(ATTRInstrumentType.CREATION_DATE, now)
				.set(ATTRInstrumentType.MODIF_USER_ID, userId).set(ATTRInstrumentType.MODIF_DATE, now);
		for (Field instrField : (Iterable<Field>) InstrumentType.INSTANCE.getFields()) {
			Field attrField = FieldInstrumentAssocDefinition.getAttrInstrFieldWithUnderInstr(instrField);
			InstrUnderlyingAssociation underlying = FieldInstrumentAssocDefinition.getInstrUnderlyingAssociation(instrField);
			if (attrField != null && instrumentMo.get(instrField) != null) {
				releaseBuilder.set(attrField, instrumentMo.get(instrField));
				if (underlying != null) {
					releaseBuilder.set(underlying.getAttrInstrUnderlyingTypeField(), underlying.getUnderlyingType());
				}
			}
		}
		ManagedObject releaseMo = releaseBuilder.getMo();
		db.insert(releaseMo);
		for (ManagedObject typogenMo : StandInRows.rows(db, InstrumentTypogenType.INSTANCE, Constraints.equal(InstrumentTypogenType.INSTR_ID, instrumentId))) {
			ManagedObjectBuilder typogenBuilder = ManagedObjectBuilder.init(AttrInstrumentTypogenType.INSTANCE)
					.set(AttrInstrumentTypogenType.ATINS_ID, instrumentId)
					.set(AttrInstrumentTypogenType.RELEASE_NUMBER, 1)
					.set(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, typogenMo.get(InstrumentTypogenType.TYPOGEN_TYPE_ID))
					.set(AttrInstrumentTypogenType.SOURCE_ID, typogenMo.get(InstrumentTypogenType.SOURCE_ID))
					.set(AttrInstrumentTypogenType.BEGIN_DATE, firstIntegrationDate);
			for (Field valueField : new Field[]{InstrumentTypogenType.LINK_VALUE, InstrumentTypogenType.INTEGER_VALUE, InstrumentTypogenType.STRING_VALUE,
					InstrumentTypogenType.DATE_VALUE, InstrumentTypogenType.DOUBLE_VALUE}) {
				typogenBuilder.set(AttrInstrumentTypogenType.INSTANCE.getField(valueField.getName()), typogenMo.get(valueField));
			}
			db.insert(typogenBuilder.getMo());
		}
		return releaseMo;
	}

	/**
	 * A characteristic's event on the open row of its type and source in the release (any source for an
	 * event of no source), or on a new row from the event's date.
	 */
	private static void applyTypogenEvent(Db db, ManagedObject eventMo, Integer instrumentId, Integer release, InstrEventValueFieldVisitor visitor) {
		Integer typogenTypeId = eventMo.get(InstrumentEventType.TYPOGEN_TYPE_ID);
		Integer sourceId = eventMo.get(InstrumentEventType.SOURCE_ID);
		Field valueField = typogenValueField(db, typogenTypeId);
		if (valueField == null) {
			return;
		}
		valueField.safeVisitField(visitor);
		ManagedObject typogenMo = StandInRows.rows(db, AttrInstrumentTypogenType.INSTANCE, Constraints.equal(AttrInstrumentTypogenType.ATINS_ID, instrumentId),
				Constraints.equal(AttrInstrumentTypogenType.RELEASE_NUMBER, release), Constraints.equal(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, typogenTypeId),
				StandInRows.equalIfSet(AttrInstrumentTypogenType.SOURCE_ID, Integer.valueOf(-1).equals(sourceId) ? null : sourceId),
				Constraints.isNull(AttrInstrumentTypogenType.END_DATE)).getFirstOrNull();
		if (typogenMo == null) {
			typogenMo = ManagedObjectBuilder.init(AttrInstrumentTypogenType.INSTANCE)
					.set(AttrInstrumentTypogenType.ATINS_ID, instrumentId)
					.set(AttrInstrumentTypogenType.RELEASE_NUMBER, release)
					.set(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, typogenTypeId)
					.set(AttrInstrumentTypogenType.SOURCE_ID, sourceId)
					.set(AttrInstrumentTypogenType.BEGIN_DATE, eventMo.get(InstrumentEventType.EVENT_DATE))
					.getMo();
		}
		StandInRows.save(db, StandInRows.with(typogenMo, valueField, visitor.getFromEventFieldValue()));
	}

	/** The field of ATTR_INSTRUMENT_TYPOGEN that holds the values of the typology type's characteristic. */
	private static Field typogenValueField(Db db, Integer typogenTypeId) {
		ManagedObject typeMo = StandInRows.rows(db, TTypogenTypeType.INSTANCE, Constraints.equal(TTypogenTypeType.ID, typogenTypeId)).getFirstOrNull();
		TypogenCharacteristic characteristic = typeMo == null ? null : TypogenCharacteristic.fromId(typeMo.get(TTypogenTypeType.CHARAC_TYPE_ID));
		return characteristic == null ? null : characteristic.getField(AttrInstrumentTypogenType.INSTANCE);
	}

	/** The events of the instrument written after the date (all when no date), by event date and by writing. */
	private static MoList laterEvents(Db db, Integer instrumentId, Date since) {
		MoList eventMos = StandInRows.rows(db, InstrumentEventType.INSTANCE, Constraints.equal(InstrumentEventType.INSTR_ID, instrumentId),
				since == null ? null : Constraints.strictlyGreaterThan(InstrumentEventType.MODIF_DATE, since));
		eventMos.sort(Comparator.comparing((ManagedObject mo) -> mo.get(InstrumentEventType.EVENT_DATE))
				.thenComparing(mo -> mo.get(InstrumentEventType.MODIF_DATE)));
		return eventMos;
	}
}
