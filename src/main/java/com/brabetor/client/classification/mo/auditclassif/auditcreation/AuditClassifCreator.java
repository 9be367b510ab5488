/*
 * Collects field values for one audit row, then writes it.
 */
package com.brabetor.client.classification.mo.auditclassif.auditcreation;

import com.brabetor.core.metamodel.Field;

interface AuditClassifCreator {

	AuditClassifCreator update(Field field, Object value);

	void insert();
}
