/*
 * Brings the stream table in line with the dictionary's stream names. Names missing from the table
 * are inserted with freshly reserved ids, and rows whose name the dictionary lacks are deleted.
 * The matching loop strips shared names from both lists, so what remains in each is what to insert
 * and what to delete.
 */
package com.brabetor.di.purge;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryLoader;
import com.brabetor.di.utils.DictionaryUtils;
import com.brabetor.metamodel.di.DIStreamType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DIStreamsCreator {

	private final Db db;

	private final DictionaryLoader dictionaryLoader;

	private DIStreamsCreator(Db db, DictionaryLoader dictionaryLoader) {
		this.db = db;
		this.dictionaryLoader = dictionaryLoader;
	}

	public static DIStreamsCreator init(Db db, DictionaryLoader dictionaryLoader) {
		return new DIStreamsCreator(db, dictionaryLoader);
	}

	public void ensureDIStreamsExistInDb() {
		Dictionary dictionary = DictionaryUtils.readDictionary(dictionaryLoader);
		// Without a dictionary, nothing is inserted or deleted.
		if (dictionary == null) {
			return;
		}

		List<ManagedObject> streamMos = db.getQueryBuilder(DIStreamType.INSTANCE).selectAll().getQuery().executeAsMoList();
		List<String> streamNames = new ArrayList<>(Arrays.asList(dictionary.getStreamNames()));
		// Sorting makes the newly reserved ids follow name order.
		Collections.sort(streamNames);

		// For example, with dictionary names A, B, C and table rows B, D, B is dropped from both
		// lists, leaving A and C to insert and the D row to delete. A second row carrying an
		// already matched name stays in streamMos and is deleted.
		for (Iterator<ManagedObject> iterator = streamMos.iterator(); iterator.hasNext();) {
			ManagedObject streamMo = iterator.next();

			String streamName = streamMo.get(DIStreamType.NAME);

			if (streamNames.contains(streamName)) {
				streamNames.remove(streamName);
				iterator.remove();
			}
		}

		UpdatableGenericAccessor<Integer> idAccessor = new UpdatableGenericAccessor<>();
		UpdatableGenericAccessor<String> nameAccessor = new UpdatableGenericAccessor<>();

		BatchCreator creator = db.getCreateBuilder(DIStreamType.INSTANCE).insertWithAccessor(DIStreamType.ID, idAccessor).insertWithAccessor(DIStreamType.NAME, nameAccessor)
				.getBatchCreator();

		try {
		/*
		 * on réserve une plage d'identifiants de la taille de la liste des streams à ajouter.
		 */
		Integer nextId = db.getNextId(DIStreamType.INSTANCE, streamNames.size());

		// With no id range reserved, the method returns after the finally block closes the
		// creator, and no stale rows are deleted either.
		if (nextId == null) {
			return;
		}

		// Ids run consecutively from the reserved start; for example, nextId 10 gives A id 10 and
		// C id 11.
		int streamId = nextId;
		for (String streamToBeAdded : streamNames) {
			nameAccessor.setValue(streamToBeAdded);
			idAccessor.setValue(streamId);
			creator.create();
			streamId++;
		}

		creator.applyAll();
		} finally {
			creator.close();
		}

		// Stale rows are deleted one by one by primary key, only after the inserts are applied.
		for (ManagedObject streamMoToBeRemoved : streamMos) {
			db.getDeleteBuilder(DIStreamType.INSTANCE, Constraints.getConstraintFromKey(streamMoToBeRemoved.getKey())).getDeleter().delete();
		}
	}
}
