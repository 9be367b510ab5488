/*
 * Resolves table models per object type. It lists the named model instances, gives the default
 * instance id, returns a model by instance id or for a managed object, and creates an initializer
 * for a JTable over a MoSet.
 */
package com.brabetor.client.table;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;

import javax.swing.JTable;

public interface TableModelInstanceProvider {

	TableInitializer getInitializer(ObjectType type, JTable jTable, MoSet moSet);

	InstanceName[] getTableModelInstances(ObjectType type);

	Integer getDefaultTableModelInstance(ObjectType type);

	TechTableModelInterface getTableModel(ObjectType type, Integer tableModelInstance);

	TechTableModelInterface getTechTableModelInterface(ObjectType type, ManagedObject mo);

	interface InstanceName {

		String getName();

		Integer getInstanceId();
	}
}
