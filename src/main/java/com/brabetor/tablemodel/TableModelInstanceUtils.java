/*
 * Records, per table ObjectType, the id of its static default table model in the type's additional
 * data under one shared key. The id is stored negated and read back unchanged.
 */
package com.brabetor.tablemodel;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;

public class TableModelInstanceUtils {

	private static final KeyInfo<Integer> KEY = TypeKeyInfoGenerator.createKey();

	public static void registerStaticDefaultModel(TableModelInstance tableModelInstance, ObjectType tableModelType) {
		// The id is negated before storage: instance id 50 is stored as -50, and
		// getStaticDefaultModelId returns -50.
		tableModelType.registerAdditionalData(KEY, -1 * tableModelInstance.getId());
	}

	static void registerStaticDefaultModel(int tableModelInstanceId, ObjectType tableModelType) {
		tableModelType.registerAdditionalData(KEY, -1 * tableModelInstanceId);
	}

	/**
	 * @return l'id de l'instance enregistré en static de référence, à utiliser dans les initial mo
	 */
	public static Integer getStaticDefaultModelId(ObjectType tableModelType) {
		return tableModelType.getAdditionalData(KEY);
	}

}
