/*
 * Turns one type's field-list response into managed objects. It keeps only the fields that the
 * settings name for the given stream and copies their configured position and data-import field
 * next to the type and description from the response.
 */
package com.brabetor.di.sources.factories.rimes;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.di.metamodel.format.RimesFieldType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

class RimesFieldHandler extends AbstractHandler {
	private static final String FIELD_TAG = "field";
	private static final String TYPE_ATTRIBUTE = "type";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String DESCRIPTION_ATTRIBUTE = "description";

	private final MoList rimesFieldMos = new MoList();

	private final String stream;
	/**
	 * Keyed by the service-side field name; if the settings list a name twice, the later entry
	 * wins.
	 */
	private final Map<String, RimesSettingsParser.RimesField> fields = new HashMap<String, RimesSettingsParser.RimesField>();

	RimesFieldHandler(String stream, List<RimesSettingsParser.RimesField> rimesFields) {
		for (RimesSettingsParser.RimesField rimesField : rimesFields) {
			fields.put(rimesField.getRimesField(), rimesField);
		}
		this.stream = stream;
	}

	@Override
	public void process(String qName, Attributes attributes) {
		if (FIELD_TAG.equals(qName)) {
			String name = attributes.getValue(NAME_ATTRIBUTE);
			RimesSettingsParser.RimesField rimesField = fields.get(name);
			// Fields the settings do not map are skipped; the position comes from the settings,
			// not from the order in the response.
			if (rimesField == null) {
				return;
			}
			String type = attributes.getValue(TYPE_ATTRIBUTE);
			String desc = attributes.getValue(DESCRIPTION_ATTRIBUTE);
			ManagedObject rimesFieldMo = ManagedObjectBuilder.init(RimesFieldType.INSTANCE)
					.set(RimesFieldType.ATTRIBUTE_NAME, name).set(RimesFieldType.DESCRIPTION, desc).set(RimesFieldType.TYPE, type)
					.set(RimesFieldType.STREAM, stream).set(RimesFieldType.POSITION, rimesField.getPos())
					.set(RimesFieldType.DATA_IMPORT_FIELD, rimesField.getDataImportField()).getMo();

			rimesFieldMos.add(rimesFieldMo);
		}
	}

	MoList getRimesFieldMos() {
		return rimesFieldMos;
	}

}
