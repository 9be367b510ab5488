/*
 * Builds the one default column layout for the index valorization table model and registers it
 * both as an instance of that table type and as its static default model. It holds seven columns:
 * date, quotation, rate, yield, duration, modified duration and spread. The id key and the other
 * valorization columns are left out.
 */
package com.brabetor.tablemodel.data.indice;

import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

public class IndexValorizationTableInstances {

	public static void registerAllInitialInstances() {
		TableModelInstance defaultInstance = new TableModelInstance(11,
				"D\u00e9faut", "Default");
		defaultInstance.add(IndexValorizationTableType.DATE);
		defaultInstance.add(IndexValorizationTableType.QUOTATION);
		defaultInstance.add(IndexValorizationTableType.RATE);
		defaultInstance.add(IndexValorizationTableType.YIELD);
		defaultInstance.add(IndexValorizationTableType.DURATION);
		defaultInstance.add(IndexValorizationTableType.MODIF_DURATION);
		defaultInstance.add(IndexValorizationTableType.SPREAD);
		TableModelInstanceType.addInstance(defaultInstance,
				IndexValorizationTableType.INSTANCE);
		TableModelInstanceUtils.registerStaticDefaultModel(defaultInstance,
				IndexValorizationTableType.INSTANCE);
	}
}
