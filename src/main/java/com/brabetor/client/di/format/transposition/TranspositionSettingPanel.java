/*
 * Swing panel in which the user picks a value for each input field of a stream's transposition and
 * sees the resulting output field, then records those picks as transposition values of one format
 * at one position. The constructor builds a non-persistent edition type with an ID key, an OUTPUT
 * link and one link per input field. loadData fills a private MoSet with the field definitions,
 * the candidate target objects and a single edition object. createLayout shows one filtered editor
 * per input, and a change listener proposes the output when a typology type is chosen. showDialog
 * writes into the shared MoSet only when OK is pressed and every input is set.
 */
package com.brabetor.client.di.format.transposition;

import com.brabetor.client.di.format.StreamsFieldType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceTranspositionValueType;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.ExtendedBrabetorTypeRepository;
import com.brabetor.metamodel.instrument.InstrumentTypogenType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TranspositionSettingPanel extends JPanel {

	/**
	 * For this stream code, the input editors also keep only free indicators (see createLayout).
	 */
	private static final String FREE_INSTRUMENTS_INDICATORS_TRANSPOSED_STREAM =
			"SEC_IFIT_TRANSP";
	/**
	 * Holds the copies the editors work on; the shared moSet is written only by showDialog and
	 * loadDataIfNeeded.
	 */
	private final MoSet localMoSet;
	private final ObjectType editionObjectType;
	/**
	 * Filled by loadData; createLayout, the change listener and showDialog all iterate this set,
	 * so it must be complete before createLayout runs.
	 */
	private final Set<LinkField> inputFields = new HashSet<>();
	private final LinkField outputField;
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final ManagedObject formatMo;
	/**
	 * The position stored in the key of every transposition value that showDialog creates.
	 */
	private final int position;
	private final MoSelectionHandler selectionHandler;
	private final AdditionalConstraint additionalConstraint;

	/**
	 * Attached to each input link field: INPUT_MO is the transposition field object it stands for,
	 * and FIELD_NAME is its display label.
	 */
	private static final KeyInfo<ManagedObject> INPUT_MO = TypeKeyInfoGenerator.createKey();
	private static final KeyInfo<String> FIELD_NAME = TypeKeyInfoGenerator.createKey();
	private final String title;

	public TranspositionSettingPanel(MoSet moSet, MoAccess moAccess, ManagedObject streamFieldMo,
			ManagedObject formatMo, int position, Dictionary.Stream stream) {
		this.moSet = moSet;
		descriptionHandler = moAccess.getDescriptionHandler();
		this.formatMo = formatMo;
		this.position = position;
		// Picks per-type filters for the candidate objects by stream name; unknown streams get no
		// restriction.
		additionalConstraint = new AdditionalConstraint(stream.getName());
		selectionHandler = new MoSelectionHandler();
		title = descriptionHandler.getStringifier(StreamsFieldType.INSTANCE).toString(streamFieldMo, moSet);

		ObjectTypeBuilder typeBuilder = ObjectTypeBuilder.init("TranscoSetting").setNotInDatabase();
		editionObjectType = typeBuilder.getObjectType();
		IntegerField idField = FieldFactory.init(typeBuilder, "ID", "ID").asInteger();
		typeBuilder.addKey(idField);

		// OUTPUT must exist before loadData, which sets its default value on the edition object.
		outputField = FieldFactory.init(typeBuilder, "OUTPUT", "OUTPUT").asLink(TranspostionFieldType.INSTANCE);

		// loadData also adds the INPUT_ link fields to typeBuilder and fills inputFields, so it
		// must run before createLayout.
		localMoSet = loadData(moSet, moAccess, streamFieldMo, typeBuilder, idField);

		createLayout();

		// Selecting the single edition object is what binds every editor to it.
		selectionHandler.select(localMoSet.getAll(editionObjectType).getFirstOrNull());

		localMoSet.addUpdateChangeListener(editionObjectType, (mo, field, value) -> {
			if (!(field instanceof LinkField)) {
				return;
			}
			// Changes to OUTPUT or to ID are ignored; only input links can drive the output.
			if(!inputFields.contains(field)) {
				return;
			}
			// A cleared link resolves to no object and is ignored.
			ManagedObject typogenMo = MoLinkUtils.findTargetMo(mo, (LinkField) field, localMoSet);

			// Only a typology type selection can imply an output; any other target leaves OUTPUT
			// unchanged.
			if(typogenMo == null || !typogenMo.getObjectType().equals(TTypogenTypeType.INSTANCE)) {
				return;
			}

			typogenSelectionOccured(streamFieldMo, stream, typogenMo);

		});
	}

	/**
	 * Maps the typology type's characteristic to its field on the instrument typology type. It
	 * then scans the stream's transposition output fields for the first one that targets that
	 * field, and sets OUTPUT to the matching transposition field's ID. If nothing matches, the
	 * output stays as it was.
	 */
	private void typogenSelectionOccured(ManagedObject streamFieldMo, Dictionary.Stream stream, ManagedObject typogenMo) {
		Integer charcId = typogenMo.get(TTypogenTypeType.CHARAC_TYPE_ID);
		TTypogenCharacteristicType.TypogenCharacteristic characteristic = TTypogenCharacteristicType.TypogenCharacteristic.fromId(charcId);
		Field drimOutputField = characteristic.getField(InstrumentTypogenType.INSTANCE);
		List<Dictionary.StreamField> outputFields = stream.getTransposition().getOutputFields();

		for (Dictionary.StreamField streamField : outputFields) {
			for (Field targetDrimField : streamField.getTargetedDrimFields()) {
				if (targetDrimField.equals(drimOutputField)) {

					// Looked up by stream id and name because the dictionary field and the
					// transposition field object share only the name.
					ManagedObject outputFieldMo = this.localMoSet.getAll(TranspostionFieldType.INSTANCE,
                            new AndFilter(new MoFieldFilter(TranspostionFieldType.STREAM_ID, streamFieldMo.get(StreamsFieldType.STREAM_ID)),
                                    new MoFieldFilter(TranspostionFieldType.NAME, streamField.getName())))
																							.getFirst();

					this.localMoSet.update(this.localMoSet.getAll(editionObjectType).getFirstOrNull().getKey(),
							this.outputField,
							outputFieldMo.get(TranspostionFieldType.ID));
					// The first match wins; later output fields targeting the same field are never
					// considered.
					return;
				}
			}
		}
	}

	/**
	 * Builds the local set from the input fields of this stream (IS_INPUT_FIELD true), the objects
	 * each input can point to, and the output fields (IS_INPUT_FIELD false). It ends with one
	 * edition object whose ID is 100 and whose OUTPUT defaults to the first output field.
	 */
	private MoSet loadData(MoSet moSet, MoAccess moAccess, ManagedObject streamFieldMo,
			ObjectTypeBuilder typeBuilder, IntegerField idField) {
		MoSetBuilder moSetBuilder = MoSetBuilder.init(moSet.getCurrentLocale());

		MoList inputFieldMos = moSet.getAll(TranspostionFieldType.INSTANCE,
                new AndFilter(new MoFieldFilter(TranspostionFieldType.STREAM_ID, streamFieldMo.get(StreamsFieldType.STREAM_ID)),
                        new MoFieldFilter(TranspostionFieldType.IS_INPUT_FIELD, true)));

		moSetBuilder.addAll(inputFieldMos);

		for (ManagedObject inputFieldMo : inputFieldMos) {

			// TARGET_TABLE_NAME holds the object type that this input links to, which becomes the
			// link's target type.
			ObjectType targetObjectType = inputFieldMo.get(TranspostionFieldType.TARGET_TABLE_NAME);

			LinkField inputField = createInputField(typeBuilder, inputFieldMo, targetObjectType);
			inputFields.add(inputField);

			ObjectType lgType = TypeStringifiers.getLgType(targetObjectType);
			// Loading into the shared moSet comes first, so the getAll calls below find the
			// objects even when the set was empty for that type.
			loadDataIfNeeded(moSet, moAccess, targetObjectType, lgType);

			// Candidates are narrowed by the stream's constraint; the objects of the companion
			// type returned by getLgType are copied unfiltered.
			moSetBuilder.addAll(moSet.getAll(targetObjectType, additionalConstraint.getFilter(targetObjectType)));
			if (lgType != null) {
				moSetBuilder.addAll(moSet.getAll(lgType));
			}
		}

		MoList outputFieldMos = moSet.getAll(TranspostionFieldType.INSTANCE,
                new AndFilter(new MoFieldFilter(TranspostionFieldType.STREAM_ID, streamFieldMo.get(StreamsFieldType.STREAM_ID)),
                        new MoFieldFilter(TranspostionFieldType.IS_INPUT_FIELD, false)));
		moSetBuilder.addAll(outputFieldMos);


		ManagedObject editonMo = ManagedObjectBuilder.init(editionObjectType)
                .set(idField, 100)
                .set(outputField, outputFieldMos.getFirst().get(TranspostionFieldType.ID))
                .getMo();

		moSetBuilder.add(editonMo);

		return moSetBuilder.getMoSet();
	}

	private LinkField createInputField(ObjectTypeBuilder typeBuilder, ManagedObject inputFieldMo,
			ObjectType targetObjectType) {
		// The column name comes from the transposition field ID, so a field with ID 7 yields the
		// link column INPUT_7.
		String columnName = "INPUT_" + inputFieldMo.get(TranspostionFieldType.ID);
		LinkField inputField = FieldFactory.init(typeBuilder, columnName, columnName).asLink(targetObjectType);

		MoStringifier stringifier = descriptionHandler.getStringifier(TranspostionFieldType.INSTANCE);
		inputField.registerAdditionalData(INPUT_MO, inputFieldMo);
		inputField.registerAdditionalData(FIELD_NAME, stringifier.toString(inputFieldMo, moSet));
		return inputField;
	}

	/**
	 * Fills the shared moSet for a type only when it holds no objects of that type yet. Typology
	 * types come from the cache, extended types from their initial objects, and others from a full
	 * query. For extended types no companion objects are read, so a non-null companion type is
	 * reset to an empty list.
	 */
	private void loadDataIfNeeded(MoSet moSet, MoAccess moAccess, ObjectType objectType, ObjectType lgType) {
		if(moSet.hasObjects(objectType)) {
			return;
		}
		List<ManagedObject> mos;
		List<ManagedObject> lgMos = new ArrayList<>();
		if (objectType.isTypology()) {
			mos = moAccess.getFromCache(objectType);
			if (lgType != null) {
				lgMos = moAccess.getFromCache(lgType);
			}
		} else if (ExtendedBrabetorTypeRepository.isExtended(objectType)) {
			mos = objectType.getInitialMos();
		} else {
			mos = moAccess.startQuery(objectType).selectAll().execute();
			if (lgType != null) {
				lgMos = moAccess.startQuery(lgType).selectAll().execute();
			}
		}

		// reset replaces whatever the shared set holds for the type, so loaded data stays
		// available to later panels using the same moSet.
		moSet.reset(objectType, mos);
		if (lgType != null) {
			moSet.reset(lgType, lgMos);
		}
	}

	private void createLayout() {
		setLayout(new BorderLayout());

		GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();

		JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, false);
		editorFactory.setLinkFieldComboType(JMoEditorFactory.LinkFieldComboType.WITH_FILTER);

		for (LinkField inputField : inputFields) {
			// Codes already used as a VALUE by any transposition value in moSet, for any format or
			// position, are hidden from the choices.
			MoList mappedTransposedFields = moSet.getAll(SourceTranspositionValueType.INSTANCE);
			List<String> mappedTransposedFieldsValues = mappedTransposedFields.getValues(SourceTranspositionValueType.VALUE);
			StringField codeField = TypeStringifiers.getCodeField(inputField.getTargetType());
			MoFilter moFilter = new NotInMoFilter(codeField, mappedTransposedFieldsValues);
			// For the free-indicator stream the exclusion is kept and combined with the
			// free-indicator filter, not replaced.
			if (FREE_INSTRUMENTS_INDICATORS_TRANSPOSED_STREAM.equals(formatMo.get(SourceFormatType.STREAM))) {
				moFilter = new AndFilter(
						TIndicatorTypeType.isFreeIndicatorFilter(),
						new NotInMoFilter(codeField, mappedTransposedFieldsValues)
				);
			}
            panelBuilder.add(FIELD_NAME.getAdditionalData(inputField), editorFactory.getEditor(inputField, false, moFilter)).newRow();
		}
		this.add(panelBuilder.getFilledPanel(), BorderLayout.CENTER);
	}

	/**
	 * Returns the chosen output field's NAME after writing one transposition value per input
	 * field. Cancel, closing the dialog, or any unset input returns null and writes nothing.
	 */
	public String showDialog(Component parent) {
		JOptionPane optionPane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

		JDialog dialog = optionPane.createDialog(parent, title);

		dialog.pack();
		dialog.setResizable(true);
		dialog.setVisible(true);
		dialog.dispose();

		Object value = optionPane.getValue();
		// JOptionPane reports OK as Integer 0 (OK_OPTION); closing the window gives a different
		// value and counts as cancel.
		if (!Integer.valueOf(0).equals(value)) {
			return null;
		}

		ManagedObject editionMo = localMoSet.getAll(editionObjectType).getFirstOrNull();

		for (LinkField inputField : inputFields) {
			if (MoLinkUtils.findTargetMo(editionMo, inputField, localMoSet) == null) {
				return null;
			}
		}

		for (LinkField inputField : inputFields) {
			ManagedObject inputMo = INPUT_MO.getAdditionalData(inputField);
			// Each key combines the format name, the input field's NAME and the position, so one
			// dialog creates one value per input at the same position.
			Key key = KeyBuilder.init(SourceTranspositionValueType.INSTANCE)
                    .set(SourceTranspositionValueType.FORMAT_NAME, formatMo.get(SourceFormatType.FORMAT_NAME))
                    .set(SourceTranspositionValueType.FIELD, inputMo.get(TranspostionFieldType.NAME))
                    .set(SourceTranspositionValueType.POSITION, position)
                    .getKey();

			// The key must be created before update can set VALUE on it.
			moSet.create(key);
			// Every input was checked above to have a target, so nothing is written otherwise.
			ManagedObject targetMo = MoLinkUtils.findTargetMo(editionMo, inputField, localMoSet);
			// The stored VALUE is the chosen object's code field, the same field createLayout uses
			// to exclude codes already taken.
			moSet.update(key, SourceTranspositionValueType.VALUE,
					targetMo.get(TypeStringifiers.getCodeField(targetMo.getObjectType())));
		}
		ManagedObject outputMo = MoLinkUtils.findTargetMo(editionMo, outputField, localMoSet);

		return outputMo.get(TranspostionFieldType.NAME);
	}

	/**
	 * Maps stream names to per-type filters on candidate objects. Only SEC_FREE_CHARAC_TRANSP is
	 * defined; it limits typology types to those of the instrument entity type.
	 */
	private static class AdditionalConstraint {
		private static final Map<String, Map<ObjectType, MoFilter>> additionalConstraint = new HashMap<>();
		static {
			HashMap<ObjectType, MoFilter> typogenFilter = new HashMap<>();
			typogenFilter.put(TTypogenTypeType.INSTANCE, new MoFieldFilter(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT));
			additionalConstraint.put("SEC_FREE_CHARAC_TRANSP", typogenFilter);
		}
		private final Map<ObjectType, MoFilter> filterByObjectType;
		private AdditionalConstraint(String streamName) {
			Map<ObjectType, MoFilter> constraints = additionalConstraint.get(streamName);
			// An unknown stream gets an empty map, so getFilter falls back to MoFilter.ALL for
			// every type.
			if(constraints == null) {
				filterByObjectType = new HashMap<>();
			} else {
				filterByObjectType = constraints;
			}
		}

		private MoFilter getFilter(ObjectType objectType) {
			MoFilter moFilter = filterByObjectType.get(objectType);
			if(moFilter == null) {
				return MoFilter.ALL;
			}
			return moFilter;
		}
	}
}
