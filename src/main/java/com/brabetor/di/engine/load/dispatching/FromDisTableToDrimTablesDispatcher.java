/*
 * Loads one staged line into the target tables. For each impacted object type, each prepared
 * MoOperation has every stream field's operations run through a new Dispatcher. Auto-increment ids
 * are then assigned on the main table, and the main key is copied to the extended table when the
 * ids are auto-incremented. The callback then receives the list. dispatchCurrentLine is called
 * once per line; its finally block counts the line, tells the context the line is done, and logs
 * progress every 10000 lines.
 */
package com.brabetor.di.engine.load.dispatching;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.engine.load.plans.MoOperationContainer;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.metamodel.ExtendedModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FromDisTableToDrimTablesDispatcher {

	private static final Log log = LogFactory.getLog(FromDisTableToDrimTablesDispatcher.class);

	private final MoOperationContainer moOperationContainer;

	private final CurrentLineContext currentLineContext;

	private final ApplyDispatchedMoOperations callback;

	/**
	 * Counts dispatched lines, including those that threw, since it is incremented in finally; the
	 * callback gets the value before the increment, so the first line is 0.
	 */
	private int lineImported = 0;

	/**
	 * Start of the current logging window; logEndOfLine resets it, so close reports the time since
	 * the last 10000-line checkpoint, not since construction.
	 */
	private long currentTime = System.currentTimeMillis();

	public FromDisTableToDrimTablesDispatcher(MoOperationContainer moOperationContainer,
			CurrentLineContext currentLineContext, ApplyDispatchedMoOperations callback) {
		this.moOperationContainer = moOperationContainer;
		this.currentLineContext = currentLineContext;
		this.callback = callback;
	}

	public boolean dispatchCurrentLine() {
		try {
			return internalLoadLine();
		} finally {
			lineImported++;
			// On notifie les données manipulées qu'on a fini la ligne
			currentLineContext.lineIsFinished();
			logEndOfLine(lineImported);
		}

	}

	public void close() {
		log.info("Imported : " + lineImported + " ==> " + (System.currentTimeMillis() - currentTime) + " ms");
	}

	/**
	 * The operations are valued in memory first; only the callback decides what is written and
	 * what the line's result is.
	 */
	private boolean internalLoadLine() {
		List<MoOperation> valuatedMoOperations = valuateAllOperationsToBeDispatched();

		return callback.dispatch(valuatedMoOperations, lineImported);
	}

	/**
	 * This method will valuate all DRIM operation with the current DIS
	 * structure and return every objects which should be written
	 */
	private List<MoOperation> valuateAllOperationsToBeDispatched() {
		List<MoOperation> moOperations = new ArrayList<MoOperation>();

		for (ObjectType drimType : moOperationContainer.getImpactedDrimObjectTypes()) {
			MoOperation[] moOps = moOperationContainer.getMoOperations(drimType);
			for (MoOperation moOperation : moOps) {

				for (Dictionary.StreamField impactedStreamField : moOperation.getImpactedStreamFields()) {
					// On ne valorise pas les champs qui ne doivent pas impacter cette table
					if (moOperation.getObjectType().equals(impactedStreamField.getDoNotImpactTableObjectType())) {
						continue;
					}
					valuateOneOperationWithCurrentDIS(moOperation, impactedStreamField, currentLineContext);
				}

				// Gére les auto incrément
				handleAutoIncrement(drimType, moOperation);

				moOperations.add(moOperation);
			}
		}
		// On ajoute le même key à l'objet étendu si besoin
		ObjectType mainDrimTableType = currentLineContext.getMainDrimTableType();
		ObjectType extendedType = ExtendedModel.getExtendedType(mainDrimTableType);

		if (extendedType != null && currentLineContext.isAutoIncrementId()) {

			Key key = null;

			for (MoOperation moOperation : moOperations) {
				if (moOperation.getObjectType().equals(mainDrimTableType)) {
					key = moOperation.get().getKey();
				}
			}
			if (key != null) {
				for (MoOperation moOperation : moOperations) {
					if (moOperation.getObjectType().equals(extendedType)) {
						for (Field field : mainDrimTableType.getKeyFields()) {
							moOperation.set(extendedType.getField(field.getName()), key.getValue(field));
						}
					}
				}
			}

		}
		return moOperations;
	}

	/**
	 * An IgnoreOtherOperationsException skips only this field's remaining operations; the other
	 * fields of the object are still valued.
	 */
	private void valuateOneOperationWithCurrentDIS(MoOperation moOperation, Dictionary.StreamField impactedStreamField,
			CurrentLineContext currentLineContext) {
		FieldOperation[] operations = impactedStreamField.getOperations();

		try {
			for (FieldOperation operation : operations) {
				operation.visit(new Dispatcher(moOperation, impactedStreamField, callback,
						currentLineContext));
			}
		} catch (IgnoreOtherOperationsException e) {
			// On renonce aux autres opérations
		}
	}

	private void handleAutoIncrement(ObjectType drimType, MoOperation moOperation) {
		ObjectType mainDrimTableType = currentLineContext.getMainDrimTableType();
		if (drimType.equals(mainDrimTableType) && currentLineContext.isAutoIncrementId()) {
			// A match reuses the id already known for these values, so the same record loaded
			// again keeps its id.
			Number id = currentLineContext.getAutoIncrementTransco().searchForExistingId(moOperation.get());
			if (id == null) { // c'est un nouvel id
				setNextId(moOperation);
			} else {
				// On enregistre l'id courant
				Field keyField = mainDrimTableType.getIdField();
				moOperation.set(keyField, id);
			}
		}
	}

	/**
	 * Long-keyed tables draw from the long sequence and others from the int one, each advanced by
	 * one per new row.
	 */
	private void setNextId(MoOperation moOperation) {
		ObjectType mainDrimTableType = currentLineContext.getMainDrimTableType();
		Number nextId;

		if (KeyBuilder.isLongKey(mainDrimTableType)) {
			nextId = currentLineContext.getOptimizedDb().getNextIdLong(mainDrimTableType, 1L);
		} else {
			nextId = currentLineContext.getOptimizedDb().getNextId(mainDrimTableType, 1);
		}
		moOperation.set(mainDrimTableType.getIdField(), nextId);
	}

	private void logEndOfLine(int lineImported) {
		// Logs at 10000, 20000 and so on, with the elapsed time since the previous checkpoint.
		if (lineImported % 10000 == 0) {
			long tmp = System.currentTimeMillis();
			log.info("Imported : " + lineImported + " ==> " + (tmp - currentTime) + " ms");
			currentTime = tmp;
		}
	}
}
