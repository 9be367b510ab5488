/*
 * Shows a square matrix of doubles, one row and one column per instrument, as editable line
 * managed objects in a MoSet, and stores each cell edit as a separate delta managed object. The
 * constructor orders the instruments by the given codes, builds a runtime line type with a value
 * field and a has-delta field per column, and listens for updates on that type. Each value edit
 * goes through updateValue, which writes the delta in upper-triangle orientation, records the
 * edited (row, column) pair and rebuilds every line from the base matrix plus deltas. Deletes and
 * rollback end with the same rebuild, so line mos are regenerated rather than patched in place.
 */
package com.brabetor.client.risk.exante.matrix.model;

import com.brabetor.client.risk.exante.matrix.renderers.MatrixInstrumentStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.risk.AtrskMatrixModifType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InstrumentMatrixLinesManager implements
		MatrixLinesManagerBasedOnMoSet {

	/**
	 * Built once by createLineObjectType; its only key is the instrument counter, so a line mo is
	 * found by its 1-based row position.
	 */
	private ObjectType lineObjectType;
	private IntegerField instrumentField;
	private IntegerField instrReleaseField;
	private IntegerField instrumentCounterField;
	/**
	 * Keyed by 1-based instrument counter, the position in sortedAttrInstrMos plus one; the field
	 * named VALUE_FIELD_NAME_PREFIX plus that counter holds the column's value.
	 */
	private final HashMap<Integer, DoubleField> valueFieldsByInstrumentCounter = new HashMap<Integer, DoubleField>();
	private final HashMap<Integer, BooleanField> hasDeltaFieldByInstrumentCounter = new HashMap<Integer, BooleanField>();

	/**
	 * Ordered (row counter, column counter) pairs of cells edited since the last clearChanges; add
	 * is guarded by contains, so a pair appears at most once.
	 */
	private final List<KeyPair<Integer, Integer>> updatedLineMos = new ArrayList<KeyPair<Integer, Integer>>();
	private final MoSet moSet;
	/**
	 * Base values indexed [row][column] in the order of sortedAttrInstrMos; delta NEW_VALUEs
	 * override them when lines are built.
	 */
	private final double[][] matrix;
	private final Integer matrixId;
	private final Date calculDate;
	private final boolean simulation;
	/**
	 * Instrument mos in the order of the codes passed in, with codes that match no instrument
	 * skipped; index plus one is the instrument counter used throughout.
	 */
	private final List<ManagedObject> sortedAttrInstrMos;

	public InstrumentMatrixLinesManager(MoSet moSet, List<String> attrInstrCodes,
			double[][] matrix, Integer matrixId, Date calculDate,
			boolean simulation) {
		this.moSet = moSet;
		this.matrix = matrix;
		this.matrixId = matrixId;
		this.calculDate = calculDate;
		this.simulation = simulation;
		// Must be filled before createLineObjectType, which creates one column pair per sorted
		// instrument.
		this.sortedAttrInstrMos = createSortedInstrumentMos(
				moSet.getAll(ATTRInstrumentType.INSTANCE), attrInstrCodes);
		createLineObjectType();
		// Only DoubleField updates are forwarded, so changes to the has-delta booleans or the
		// integer key fields never create a delta.
		moSet.addUpdateChangeListener(lineObjectType, new MoUpdateListener() {

			@Override
			public void moUpdated(ManagedObject mo, Field field, Object value) {
				if (field instanceof DoubleField) {
					updateValue(mo, (DoubleField) field, (Double) value);
				}
			}
		});
	}

	@Override
	public boolean hasChanged(Integer instrRowCounter, Integer currentColumnNumber) {
		// Cells are treated as symmetric: an edit recorded at (3, 1) also makes (1, 3) report as
		// changed.
		KeyPair<Integer, Integer> keyPair = new KeyPair<Integer, Integer>(
				instrRowCounter, currentColumnNumber);
		KeyPair<Integer, Integer> symetricKeyPair = new KeyPair<Integer, Integer>(
				currentColumnNumber, instrRowCounter);
		return updatedLineMos.contains(keyPair)
				|| updatedLineMos.contains(symetricKeyPair);
	}

	@Override
	public void clearChanges() {
		updatedLineMos.clear();
	}

	@Override
	public void rollBack() {
		// Cancels pending set changes first, then rebuilds lines from the matrix and the deltas
		// left, then forgets the changed cells.
		moSet.cancelAllChanges();
		createAndResetAllLineMos();
		clearChanges();
	}

	@Override
	public MoStringifier getMatrixEntityStringifier() {
		return new MatrixInstrumentStringifier(getInstrumentField(),
				getInstrReleaseField());
	}

	@Override
	public String getEntityName(ManagedObject lineMo) {
		Integer instrId = lineMo.get(instrumentField);
		Integer release = lineMo.get(instrReleaseField);
		return getAttrInstrName(instrId, release);
	}

	@Override
	public List<ManagedObject> createAndResetAllLineMos() {
		List<ManagedObject> allLineMos = createAllLineMos();
		moSet.reset(new ObjectType[] { lineObjectType }, allLineMos);
		return allLineMos;
	}

	@Override
	public ObjectType getLineObjectType() {
		return lineObjectType;
	}

	IntegerField getInstrumentField() {
		return instrumentField;
	}

	IntegerField getInstrReleaseField() {
		return instrReleaseField;
	}

	@Override
	public IntegerField getEntityCounterField() {
		return instrumentCounterField;
	}

	@Override
	public DoubleField getValueField(int instrumentCounter) {
		return valueFieldsByInstrumentCounter.get(instrumentCounter);
	}

	@Override
	public BooleanField getHasDeltaField(int instrumentCounter) {
		return hasDeltaFieldByInstrumentCounter
				.get(instrumentCounter);
	}

	public boolean cellHasDelta(int rowInstrumentCounter,
			int columnInstrumentCounter) {
		// Finds the row's line mo by its counter key and reads the column's has-delta flag; a null
		// flag counts as false.
		Key selectedLineMoKey = KeyBuilder.createSingle(lineObjectType,
				rowInstrumentCounter);
		BooleanField hasDeltaField = getHasDeltaField(columnInstrumentCounter);
		ManagedObject selectedLineMo = moSet.findMo(selectedLineMoKey);
		return Boolean.TRUE.equals(selectedLineMo.get(hasDeltaField));
	}

	public void deleteDelta(int rowInstrumentCounter,
			int columnInstrumentCounter) {
		// Each delta is stored once in upper-triangle orientation, so when the row counter exceeds
		// the column counter the swapped key is deleted; deleting (3, 1) removes the delta keyed
		// (instrument of 1, instrument of 3).
		Key deltaKey = getDeltaKey(getInstrId(rowInstrumentCounter),
				getInstrId(columnInstrumentCounter));
		if (instrumentCountersAreInUpperRightTriangleOfMatrix(
				rowInstrumentCounter, columnInstrumentCounter)) {
			moSet.delete(deltaKey);
			clearChanges(rowInstrumentCounter, columnInstrumentCounter);
		} else {
			Key symetricDeltaKey = getDeltaKey(
					getInstrId(columnInstrumentCounter),
					getInstrId(rowInstrumentCounter));
			moSet.delete(symetricDeltaKey);
		}
		// The rebuild makes the cell fall back to the base matrix value; both orderings of the
		// pair are then cleared.
		createAndResetAllLineMos();
		clearChanges(rowInstrumentCounter, columnInstrumentCounter);
		clearChanges(columnInstrumentCounter, rowInstrumentCounter);
	}

	public void deleteAllDeltas() {
		// Deletes every AtrskMatrixModifType mo held by the set, then rebuilds the lines from the
		// bare matrix.
		List<ManagedObject> deltaMos = moSet.getAll(AtrskMatrixModifType.INSTANCE);
		for (ManagedObject deltaMo : deltaMos) {
			moSet.delete(deltaMo.getKey());
		}
		createAndResetAllLineMos();
		clearChanges();
	}

	void updateValue(ManagedObject lineMo, DoubleField valueField,
			Double newValue) {
		// The visitor scans pending set changes for an update of this field on this line whose new
		// value differs from the old one; without one the method returns without touching deltas
		// or rebuilding.
		MyChangeSetVisitor changeSetVisitor = new MyChangeSetVisitor(lineMo,
				valueField);
		moSet.safeVisitChanges(changeSetVisitor);
		if (changeSetVisitor.hasNoChange()) {
			return;
		}
		Integer instrId1 = lineMo.get(getInstrumentField());
		// Null when the field name lacks the value prefix; then no delta is written but the lines
		// are still rebuilt.
		Integer instrId2 = getInstrId(valueField);
		if (instrId2 != null) {
			Key key = getUpperRightTriangleOfMatrixDeltaMo(lineMo, valueField,
					instrId1, instrId2);
			ManagedObject deltaMo = moSet.findMo(key);
			if (deltaMo == null) {
				// A new delta takes PREVIOUS_VALUE from the base matrix cell; an existing delta
				// keeps its first previous value and only its NEW_VALUE changes.
				moSet.create(key);
				Double initialValue = getInitialValue(lineMo.getKey(),
						valueField);
				moSet.update(key, AtrskMatrixModifType.PREVIOUS_VALUE,
						initialValue);
			}
			Integer rowNumber = lineMo.get(getEntityCounterField());
			Integer colmunNumber = getInstrCounter(valueField);
			// Diagonal cells are made non-negative: -0.4 entered at (2, 2) is stored as 0.4.
			if (Utils.equals(rowNumber, colmunNumber)) {
				newValue = Math.abs(DoubleUtils.getDouble(newValue));
			}
			moSet.update(key, AtrskMatrixModifType.NEW_VALUE, newValue);
			// The pair is kept in the order edited, not normalised; hasChanged checks both orders.
			KeyPair<Integer, Integer> updatedKeyPair = new KeyPair<Integer, Integer>(
					rowNumber, colmunNumber);
			if (!updatedLineMos.contains(updatedKeyPair)) {
				updatedLineMos.add(updatedKeyPair);
			}
		}
		// The rebuild makes both mirrored cells show the new value.
		createAndResetAllLineMos();
	}

	/**
	 * Records whether the pending change set holds an update of one field on one line mo with
	 * differing old and new values; creates and deletes are ignored.
	 */
	static private class MyChangeSetVisitor implements ChangeSetVisitor {

		private final ManagedObject lineMo;
		private final Field field;
		private boolean hasChanges;

		public MyChangeSetVisitor(ManagedObject lineMo, Field field) {
			this.lineMo = lineMo;
			this.field = field;
		}

		@Override
		public void visitCreate(Key moKey, FieldValueSet fieldValues,
				int changeCount) throws Exception {
			// no change to modif
		}

		@Override
		public void visitUpdate(final Key moKey, FieldValueSet fieldValues,
				int changeCount) throws Exception {
			if (moKey.equals(lineMo.getKey())) {
				fieldValues.safeApplyOnFields(new FieldValueFunctor() {

					@Override
					public void processField(Field changedField, Object value,
							Object oldValue) throws Exception {
						if (changedField.equals(field)) {
							if (!Utils.equals(value, oldValue)) {
								hasChanges = true;
							}
						}
					}
				});
			}
		}

		@Override
		public void visitDelete(Key moKey) throws Exception {
			// no change to modif
		}

		public boolean hasNoChange() {
			return !hasChanges;
		}
	}

	/**
	 * Removes only this exact ordered pair; callers clear the mirrored pair themselves.
	 */
	void clearChanges(Integer rowNumber, Integer columnNumber) {
		KeyPair<Integer, Integer> keyPair = new KeyPair<Integer, Integer>(
				rowNumber, columnNumber);
		updatedLineMos.remove(keyPair);
	}

	private boolean instrumentCountersAreInUpperRightTriangleOfMatrix(
			int rowInstrumentCounter, int columnInstrumentCounter) {
		// The diagonal counts as upper, so a row equal to its column deletes the unswapped key.
		return rowInstrumentCounter <= columnInstrumentCounter;
	}

	private Key getUpperRightTriangleOfMatrixDeltaMo(ManagedObject lineMo,
			DoubleField valueField, Integer instrId1, Integer instrId2) {
		if (isInUpperRightTriangleOfMatrix(lineMo, valueField)) {
			return getDeltaKey(instrId1, instrId2);
		} else {
			return getDeltaKey(instrId2, instrId1);
		}
	}

	private Key getDeltaKey(Integer instrId1, Integer instrId2) {
		// A delta key joins this manager's matrix id, calculation date and simulation flag with an
		// ordered pair of instrument ids.
		return KeyBuilder.init(AtrskMatrixModifType.INSTANCE)
				.set(AtrskMatrixModifType.MATRIX_ID, matrixId)
				.set(AtrskMatrixModifType.CALCUL_DATE, calculDate)
				.set(AtrskMatrixModifType.FIRST_INSTRUMENT, instrId1)
				.set(AtrskMatrixModifType.SECOND_INSTRUMENT, instrId2)
				.set(AtrskMatrixModifType.IS_SIMULATION, simulation).getKey();
	}

	private List<ManagedObject> createSortedInstrumentMos(
			List<ManagedObject> instrumentMos, List<String> instrCodes) {
		ArrayList<ManagedObject> sortedInstrumentMos = new ArrayList<ManagedObject>();
		// Order follows instrCodes; a dropped code moves every later instrument up one counter.
		for (String instrCode : instrCodes) {
			ManagedObject instrumentMo = getAttrInstrMo(instrumentMos,
					instrCode);
			if (instrumentMo == null) {
				continue;
			}
			sortedInstrumentMos.add(instrumentMo);
		}
		return sortedInstrumentMos;
	}

	private ManagedObject getAttrInstrMo(List<ManagedObject> instrumentMos,
			String instrCode) {
		// If several instrument mos share a code, the first one returned by the filter is used.
		List<ManagedObject> mos = MoUtils.filter(instrumentMos,
				ATTRInstrumentType.CODE, instrCode);
		if (mos.isEmpty()) {
			return null;
		} else {
			return mos.get(0);
		}
	}

	private void createLineObjectType() {
		// One integer key column plus two columns per instrument: for counter 2, "value2" stored
		// as INSTR2 in percent format and "deltaValue2" stored as DELTA_VALUE2, not nullable.
		ObjectTypeBuilder objectTypeBuilder = ObjectTypeBuilder.init("LineType")
				.setTableName("LINE");

		instrumentField = FieldFactory.init(objectTypeBuilder, "instrId",
				"INSTR_ID").asInteger();

		instrReleaseField = FieldFactory.init(objectTypeBuilder, "instrRelease",
				"INSTR_RELEASE").asInteger();

		instrumentCounterField = FieldFactory
				.init(objectTypeBuilder, "instrCounter", "INSTR_COUNTER")
				.setNullAllowed(false).asInteger();
		for (int i = 0; i < sortedAttrInstrMos.size(); i++) {
			int instrumentCounter = i + 1;
			DoubleField valueField = FieldFactory
					.init(objectTypeBuilder, VALUE_FIELD_NAME_PREFIX
							+ instrumentCounter, "INSTR" + instrumentCounter)
					.asDouble(DoubleFormat.PERCENT);

			BooleanField hasDeltaValueField = FieldFactory
					.init(objectTypeBuilder, "deltaValue" + instrumentCounter,
							"DELTA_VALUE" + instrumentCounter)
					.setNullAllowed(false).asBoolean();

			valueFieldsByInstrumentCounter.put(instrumentCounter, valueField);
			hasDeltaFieldByInstrumentCounter.put(instrumentCounter,
					hasDeltaValueField);
		}
		objectTypeBuilder.addKey(instrumentCounterField);
		lineObjectType = objectTypeBuilder.getObjectType();
	}

	private List<ManagedObject> createAllLineMos() {
		List<ManagedObject> lineMos = new ArrayList<ManagedObject>();
		// Deltas are indexed by (first, second) instrument id once per rebuild, mirrored copies
		// included, so cells in both triangles find them.
		HashMap<KeyPair<Integer, Integer>, ManagedObject> deltaMoByKeyPair = getDeltaMos();
		for (int i = 0; i < sortedAttrInstrMos.size(); i++) {
			ManagedObject attrInstrMo = sortedAttrInstrMos.get(i);
			Integer instrId = attrInstrMo.get(ATTRInstrumentType.ID);
			Integer releaseNumber = attrInstrMo.get(ATTRInstrumentType.RELEASE_NUMBER);
			
			int instrumentCounter = i + 1;
			ManagedObjectBuilder lineObjectTypeBuilder = ManagedObjectBuilder
					.init(lineObjectType).set(instrumentField, instrId)
					.set(instrReleaseField, releaseNumber)
					.set(instrumentCounterField, instrumentCounter);
			// Matrix row i goes with sorted instrument i; the row length sets how many columns are
			// filled, and each column j needs a field for counter j + 1.
			double[] instrumentValues = matrix[i];
			for (int j = 0; j < instrumentValues.length; j++) {
				int instrCounter = j + 1;
				ManagedObject deltaMo = getDeltaMo(deltaMoByKeyPair, instrId,
						instrCounter);
				double instrumentValue = instrumentValues[j];
				DoubleField valueField = valueFieldsByInstrumentCounter
						.get(instrCounter);
				lineObjectTypeBuilder.set(valueField, instrumentValue);
				BooleanField hasDeltaValueField = hasDeltaFieldByInstrumentCounter
						.get(instrCounter);
				// The flag comes from the presence of a delta; when one exists its NEW_VALUE
				// replaces the base value set just above.
				lineObjectTypeBuilder.set(hasDeltaValueField, deltaMo != null);
				if (deltaMo != null) {
					lineObjectTypeBuilder.set(valueField, deltaMo
							.get(AtrskMatrixModifType.NEW_VALUE));
				}
			}
			lineMos.add(lineObjectTypeBuilder.getMo());
		}
		return lineMos;
	}

	private HashMap<KeyPair<Integer, Integer>, ManagedObject> getDeltaMos() {
		HashMap<KeyPair<Integer, Integer>, ManagedObject> deltaMoByKeyPair = new HashMap<KeyPair<Integer, Integer>, ManagedObject>();
		// Mirrored copies come first and originals last, so when both yield one key, as for a
		// diagonal delta (a, a), the stored original wins in the map.
		List<ManagedObject> allDeltaMos = getDeltaMosWithSymetrics();
		for (ManagedObject deltaMo : allDeltaMos) {
			deltaMoByKeyPair.put(createKeyPair(deltaMo), deltaMo);
		}
		return deltaMoByKeyPair;
	}

	private List<ManagedObject> getDeltaMosWithSymetrics() {
		List<ManagedObject> mos = new ArrayList<ManagedObject>();
		List<ManagedObject> deltaMos = moSet.getAll(AtrskMatrixModifType.INSTANCE);
		for (ManagedObject deltaMo : deltaMos) {
			Integer matrixId = deltaMo.get(AtrskMatrixModifType.MATRIX_ID);
			Date calculDate = deltaMo.get(AtrskMatrixModifType.CALCUL_DATE);
			Integer instrId1 = deltaMo.get(AtrskMatrixModifType.FIRST_INSTRUMENT);
			Integer instrId2 = deltaMo.get(AtrskMatrixModifType.SECOND_INSTRUMENT);
			Boolean isSimu = deltaMo.get(AtrskMatrixModifType.IS_SIMULATION);
			Double newValue = deltaMo.get(AtrskMatrixModifType.NEW_VALUE);
			// The mirror copy carries only the key fields and NEW_VALUE; it is built outside the
			// set and used only for lookups.
			mos.add(ManagedObjectBuilder.init(AtrskMatrixModifType.INSTANCE)
					.set(AtrskMatrixModifType.MATRIX_ID, matrixId)
					.set(AtrskMatrixModifType.CALCUL_DATE, calculDate)
					.set(AtrskMatrixModifType.IS_SIMULATION, isSimu)
					.set(AtrskMatrixModifType.FIRST_INSTRUMENT, instrId2)
					.set(AtrskMatrixModifType.SECOND_INSTRUMENT, instrId1)
					.set(AtrskMatrixModifType.NEW_VALUE, newValue).getMo());
		}
		mos.addAll(deltaMos);
		return mos;
	}

	private KeyPair<Integer, Integer> createKeyPair(ManagedObject deltaMo) {
		return new KeyPair<Integer, Integer>(
				deltaMo.get(AtrskMatrixModifType.FIRST_INSTRUMENT),
				deltaMo.get(AtrskMatrixModifType.SECOND_INSTRUMENT));
	}

	private ManagedObject getDeltaMo(
			HashMap<KeyPair<Integer, Integer>, ManagedObject> deltaMoByKeyPair,
			Integer firstInstrId, int instrCounter) {
		ManagedObject secondAttrInstrMo = sortedAttrInstrMos
				.get(instrCounter - 1);
		Integer secondInstrId = secondAttrInstrMo
				.get(ATTRInstrumentType.ID);
		KeyPair<Integer, Integer> keyPair = new KeyPair<Integer, Integer>(
				firstInstrId, secondInstrId);
		return deltaMoByKeyPair.get(keyPair);
	}

	private Double getInitialValue(Key lineMoKey, DoubleField sourceValueField) {
		Integer columnCounter = getInstrCounter(sourceValueField);
		Integer instrCounter = lineMoKey.getValue(getEntityCounterField());
		// Line counter 2 with field value3 reads matrix[1][2], the base value before any delta.
		double[] instrumentValues = matrix[instrCounter - 1];
		return (Double) instrumentValues[columnCounter - 1];
	}

	private Integer getInstrId(DoubleField valueField) {
		return getInstrId(getInstrCounter(valueField));
	}

	private Integer getInstrId(Integer instrCounter) {
		if (instrCounter == null) {
			return null;
		}
		ManagedObject attrInstrMo = sortedAttrInstrMos.get(instrCounter - 1);
		return attrInstrMo.get(ATTRInstrumentType.ID);
	}

	private Integer getInstrCounter(DoubleField valueField) {
		// Names are VALUE_FIELD_NAME_PREFIX followed by the counter, so "value12" yields 12; other
		// names yield null.
		if (!valueField.getName().startsWith(VALUE_FIELD_NAME_PREFIX)) {
			return null;
		}
		return IntegerUtils.getInteger(valueField.getName().substring(
				VALUE_FIELD_NAME_PREFIX.length()));
	}

	private boolean isInUpperRightTriangleOfMatrix(ManagedObject lineMo,
			DoubleField valueField) {
		Integer rowNumber = lineMo.get(getEntityCounterField());
		Integer columnNumber = getInstrCounter(valueField);
		// Same upper-triangle rule as for counters, taken from a line mo and a value field; the
		// unboxing needs a field whose name has the value prefix.
		return rowNumber <= columnNumber;
	}

	private String getAttrInstrName(Integer instrId, Integer release) {
		// Matches id and release together, scanning only the sorted instruments; returns null when
		// none matches.
		Key key = KeyBuilder.init(ATTRInstrumentType.INSTANCE)
				.set(ATTRInstrumentType.ID, instrId)
				.set(ATTRInstrumentType.RELEASE_NUMBER, release).getKey();
		for (ManagedObject attrInstrMo : sortedAttrInstrMos) {
			if (attrInstrMo.getKey().equals(key)) {
				return attrInstrMo.get(ATTRInstrumentType.NAME);
			}
		}
		return null;
	}

}
