/*
 * Builds and caches, per list-of-values id, a MoSet of LovTmpObjectType rows, and uses those rows
 * to show, pick and check LOV-backed report prompts. The three private constructors differ in
 * which LOV objects they use: every LOV in the set, the LOVs linked from a generation's template
 * variables, or a given list. Each constructor calls init, which creates a LOVUtils and either
 * fills the cache at once or leaves it for getInternalMoSet to fill on first use. Combos read from
 * the cached sets, and updateModelForSubLovs swaps a set's rows when a parent LOV changes. The
 * cascade checks read each LOV's SQL query through LovPromptUtils to find parent codes.
 */
package com.brabetor.attrib.client.panels.reporting.lov;

import com.brabetor.attrib.client.panels.reporting.LOVUtils;
import com.brabetor.attrib.client.panels.reporting.book.RepBookUtils;
import com.brabetor.attrib.client.panels.reporting.generation.DestringifierFieldVisitor;
import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboModel;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.interfaces.tech.operations.lov.LovTmpObjectType;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPromptUtils;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.reporting.template.TListOfValueTypeType;

import java.awt.Component;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Facilitator of LOV
 *
 */
public class LOVHelper {
	/**
	 * Set by init; its locale is used for every internal MoSet and its description handler for the
	 * combos.
	 */
	private MoAccess moAccess;
	/**
	 * LOV objects chosen by the constructor; isParent searches only these for children of a code.
	 */
	private MoList lovMos;

	/**
	 * Cache from LOV id to its set of LovTmpObjectType rows. It is filled eagerly in
	 * initInternalMoSetMap or lazily in getInternalMoSet, and its contents are swapped in
	 * rebuildLovMoset.
	 */
	private Map<Integer, MoSet> internalMoSetByLovId;
	/**
	 * Supplies the rows for buildlLovMoSet and answers isAllowedValue.
	 */
	private LOVUtils lovUtils;
	/**
	 * Holds the LOV, query and template variable objects against which the cascade methods resolve
	 * links and SQL queries.
	 */
	private final MoSet moSet;

	/**
	 * Same as the three-argument form, with an empty map of selected values.
	 */
	public static LOVHelper initForTemplate(MoAccess moAccess, final MoSet moSet) {
		return LOVHelper.initForTemplate(moAccess, moSet, new HashMap<>());
	}

	/**
	 * Uses every RepListOfValueType object in moSet and loads rows lazily; selectedLovByLovId is
	 * handed to LOVUtils.init.
	 */
	public static LOVHelper initForTemplate(MoAccess moAccess, final MoSet moSet, final Map<Integer, Set<String>> selectedLovByLovId) {
		return new LOVHelper(moAccess, moSet, selectedLovByLovId);
	}

	/**
	 * Limits the LOVs to those linked from the template variables of the generation's template, or
	 * of each included template when the generation is a book; rows load lazily.
	 */
	public static LOVHelper initForGeneration(final MoAccess moAccess, final MoSet moSet,
	                                          final Key generationKey) {
		return new LOVHelper(moAccess, moSet, generationKey);
	}

	/**
	 * Rows for every LOV in lovMos are built at construction, because this path passes lazyLoading
	 * as false.
	 */
	public static LOVHelper initWithLovMos(final MoSet moSet,
			final MoAccess moAccess, MoList lovMos) {
		return new LOVHelper(moAccess, moSet, lovMos);
	}

	/**
	 * A value of fromField that is not a String is passed on as null, and getDisplayValue maps it
	 * to its empty-input result.
	 */
	public MoStringifier getStringifier(final ManagedObject lovMo, final Field fromField) {

		return new MoStringifier() {
			@Override
			public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet1) {
				String stringifiedValue = null;

				if (mo.get(fromField) instanceof String) {
					stringifiedValue = (String) mo.get(fromField);
				}

				return getDisplayValue(stringifiedValue, lovMo);
			}
		};
	}

	/**
	 * Maps a stored value to its label. It scans the LOV's cached rows (built on first use) for
	 * the first row whose VALUE_COLUMN, turned into text by Stringifier.TO_STRING, equals the
	 * input, and returns that row's DISPLAY_COLUMN. Example: with a row of value "FR" and display
	 * "France", input "FR" gives "France" and input "XX" gives "".
	 */
	String getDisplayValue(final String stringifiedValue, final ManagedObject lovMo) {
		if (StringUtils.isEmptyString(stringifiedValue)) {
			return "";
		}

		final MoSet internalMoSet = getInternalMoSet(lovMo.get(RepListOfValueType.ID));
		final List<ManagedObject> list = internalMoSet.getAll(LovTmpObjectType.INSTANCE, new MoFilter() {
			@Override
			public boolean accept(ManagedObject mo) {
				if (mo == null) {
					return false;
				}

				String value = mo.get(LovTmpObjectType.VALUE_COLUMN);
				String tmp = Stringifier.TO_STRING.toString(value);
				return tmp.equals(stringifiedValue);
			}

		});
		if (list.isEmpty()) {
			return "";
		}

		ManagedObject targetMo = list.get(0);
		String value = targetMo.get(LovTmpObjectType.DISPLAY_COLUMN);
		return Stringifier.TO_STRING.toString(value);
	}

	/**
	 * Reloads the rows for the given parent code first, so that the model refresh below sees the
	 * new contents. A filterable combo also loses its selection and is disabled when the reload
	 * leaves no rows.
	 */
	public void updateModelForSubLovs(ManagedObject lovMo, JComboBox combo, String code) {
		updateSubLovsMoSet(lovMo, code);

		final ComboBoxModel model = combo.getModel();
		if (model instanceof MoSelectionComboModel) {
			((MoSelectionComboModel) model).update();
		}

		if (model instanceof JMoFilterableComboModel) {
			((JMoFilterableComboModel) model).updateModel();
			((JMoFilterableCombo) combo).clearSelection();
			combo.setEnabled(model.getSize() > 0);
		}
	}

	/**
	 * A LOVUtils built for this LOV and the parent code supplies the rows, which replace the
	 * cached ones through rebuildLovMoset.
	 */
	void updateSubLovsMoSet(ManagedObject lovMo, String code) {
		LOVUtils cascadeLovUtils = LOVUtils.initForCascadeLov(lovMo, code, moAccess);

		Integer lovId = lovMo.get(RepListOfValueType.ID);
		List<ManagedObject> tmpLovObjectsMos = cascadeLovUtils.getTmpLovObjectsMos(lovId);

		rebuildLovMoset(lovId, tmpLovObjectsMos);
	}

	/**
	 * Returns null when no variable list comes back; otherwise the LOV linked from the first
	 * variable in the list is used.
	 */
	public static ManagedObject getLOVMoFromName(final String columnName,
			final ReadOnlyMoSet moSet, final ManagedObject generationMo) {

		List<ManagedObject> list = GenerationPanelUtils.getTemplateVariableForColumnName(moSet, generationMo, columnName);
		if (list == null) {
			return null;
		}
		ManagedObject templateVariableMo = list.get(0);

		return getLOVMoFromVariable(templateVariableMo, moSet);
	}

	public static ManagedObject getLOVMoFromVariable(final ManagedObject templateVariableMo, final ReadOnlyMoSet moSet) {
		return MoLinkUtils.findTargetMo(templateVariableMo, RepTemplateVariableType.LIST_OF_VALUE_ID, moSet);
	}

	/**
	 * Visits the field with LOVableFields to decide whether its type can take a LOV; any checked
	 * exception from visiting is rethrown wrapped in a RuntimeException.
	 */
	public static boolean isLOVableField(Field field) {
		LOVableFields visitor = new LOVableFields();
		try {
			field.visitField(visitor);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return visitor.isLOVable();
	}

	/**
	 * Each pick writes the row's VALUE_COLUMN into field of the prompt object last selected in
	 * selectionHandler. The value is first turned into a string and then parsed by
	 * DestringifierFieldVisitor, so that it matches field's type. Nothing is written when the row
	 * or the prompt object is null. Rows show DISPLAY_COLUMN, or "" when it is null, and no
	 * initial value is preselected.
	 */
	JMoFilterableCombo getReporterLovCombo(final ManagedObject lovMo, final ObjectType promptObjectType, final Field field, 
	                                       final MoSet moSet, final MoSelectionHandler selectionHandler) {

		SelectionChange selectionChangeFunctor = new SelectionChange() {
			@Override
			public void selected(ManagedObject mo) {
				if (mo == null) {
					return;
				}
				Object value = mo.get(LovTmpObjectType.VALUE_COLUMN);

				ManagedObject reportMo = selectionHandler.getLastSelectedMo(promptObjectType);
				if (reportMo == null) {
					return;
				}

				/* The LOV value is turned into a String and parsed according to the field type */
				final String stringifiedValue = Stringifier.TO_STRING.toString(value);
				DestringifierFieldVisitor destringifierFieldVisitor = new DestringifierFieldVisitor(moAccess);
				destringifierFieldVisitor.setString(stringifiedValue);

				try {
					field.visitField(destringifierFieldVisitor);
					moSet.update(reportMo.getKey(), field, destringifierFieldVisitor.getObject());
				} catch (Exception ignored) {
					// A value that the field cannot parse clears the field instead of keeping its
					// previous value.
					moSet.update(reportMo.getKey(), field, null);
				}
			}
		};

		MoStringifier stringifier = new MoStringifier() {
			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet1) {
				if (mo == null) {
					return "";
				}

				Object valueToDisplay = mo.get(LovTmpObjectType.DISPLAY_COLUMN);

				if (valueToDisplay != null) {
					return valueToDisplay.toString();
				}
				return "";
			}
		};

		return getLovCombo(lovMo, selectionChangeFunctor, stringifier, null);
	}

	/**
	 * Builds a filterable combo over the LOV's cached rows, ordered by LovTmpObjectType.ID. Its
	 * own MoSelectionHandler keeps these picks apart from the caller's selection. The row whose
	 * VALUE_COLUMN equals initialValue is preselected before the listener is added, so that
	 * preselection never reaches selectionChangeFunctor; every later pick does.
	 */
	JMoFilterableCombo getLovCombo(final ManagedObject lovMo, final SelectionChange selectionChangeFunctor,
	                               final MoStringifier stringifier, final String initialValue) {
		MoSet internalLovMoSet = getInternalMoSet(lovMo);

		ManagedObject selectedLovValueMo = internalLovMoSet.find(LovTmpObjectType.INSTANCE, LovTmpObjectType.VALUE_COLUMN,
				initialValue).getFirstOrNull();

		final MoSelectionHandler otherSelectionHandler = new MoSelectionHandler();

		if (selectedLovValueMo != null) {
			otherSelectionHandler.forceSelect(selectedLovValueMo);
		}

		JMoEditorFactory factory = new JMoEditorFactory(internalLovMoSet, otherSelectionHandler, moAccess.getDescriptionHandler(), false);

		JMoFilterableComboBuilder filterableComboBuilder = JMoFilterableComboBuilder.initWith(
				LovTmpObjectType.DISPLAY_COLUMN, internalLovMoSet,
				otherSelectionHandler, moAccess.getDescriptionHandler())
				.withMoComparableProvider(new MoComparableProviderImpl(LovTmpObjectType.ID))
				.withStringifier(stringifier);

		otherSelectionHandler.addListener(LovTmpObjectType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				selectionChangeFunctor.selected(mo);
			}
		});

		return factory.getFilterableComboBox(filterableComboBuilder);
	}

	/**
	 * Builds the rows on the first request for an id and returns the same cached MoSet on later
	 * requests, until rebuildLovMoset changes its contents.
	 */
	public MoSet getInternalMoSet(final Integer lovId) {
		if (!internalMoSetByLovId.containsKey(lovId)) {
			internalMoSetByLovId.put(lovId, buildlLovMoSet(lovId));
		}

		return internalMoSetByLovId.get(lovId);
	}

	public MoSet getInternalMoSet(final ManagedObject lovMo) {
		return getInternalMoSet(lovMo.get(RepListOfValueType.ID));
	}

	/**
	 * True only for a template variable object whose linked LOV, found in moSet, takes part in a
	 * cascade as parent or child.
	 */
	public boolean containsCascadingLov(ManagedObject varMo) {
		if (!varMo.getObjectType().equals(RepTemplateVariableType.INSTANCE)) {
			return false;
		}
		ManagedObject lovMo = MoLinkUtils.findTargetMo(varMo, RepTemplateVariableType.LIST_OF_VALUE_ID, moSet);
		return lovMo != null && isInCascadingLov(lovMo);
	}

	public boolean isInCascadingLov(ManagedObject lovMo) {
		return isParent(lovMo) || hasParent(lovMo);
	}

	/**
	 * Only SQL-type LOVs can have a parent; the query is fetched and examined through
	 * LovPromptUtils.
	 */
	public boolean hasParent(ManagedObject lovMo) {
		boolean hasParent = false;
		if (TListOfValueTypeType.SQL_TYPE_ID.equals(lovMo.get(RepListOfValueType.TYPE))) {
			String sqlQuery = LovPromptUtils.getSqlQuery(lovMo, moSet);
			hasParent = LovPromptUtils.hasParent(sqlQuery, moSet);
		}

		return hasParent;
	}

	/**
	 * Both LOVs must be SQL-type. The parent code named in the child's query is compared with
	 * parentLovMo's CODE.
	 */
	public boolean isParentOf(ManagedObject parentLovMo, ManagedObject lovMo) {
		if (lovMo == null) return false;
		if (parentLovMo == null) return false;

		if (!TListOfValueTypeType.SQL_TYPE_ID.equals(lovMo.get(RepListOfValueType.TYPE))) {
			return false;
		}

		if (!TListOfValueTypeType.SQL_TYPE_ID.equals(parentLovMo.get(RepListOfValueType.TYPE))) {
			return false;
		}

		String sqlQuery = LovPromptUtils.getSqlQuery(lovMo, moSet);
		String parentLovCode = LovPromptUtils.getParentLovCode(sqlQuery, moSet);

		return StringUtils.equals(parentLovCode, parentLovMo.get(RepListOfValueType.CODE));
	}

	/**
	 * Passes this LOV's code and the lovMos chosen by the constructor to LovPromptUtils, so the
	 * answer depends on which factory built the helper.
	 */
	public boolean isParent(ManagedObject lovMo) {
		if (lovMo == null){
			return false;
		}
		return LovPromptUtils.isParent(lovMo.get(RepListOfValueType.CODE), lovMos, moSet);
	}

	/**
	 * Delegates to the LOVUtils created in init.
	 */
	public boolean isAllowedValue(Integer lovId, String value) {
		return lovUtils.isAllowedValue(lovId, value);
	}

	/**
	 * For an SQL-type LOV whose query names a parent code, it finds the first LOV with that code
	 * and counts the objects of lovIdField's type that link to it. None gives
	 * "missing.parent.lov". More than one gives "too.much.parent.lov", but only when
	 * singleParentRequired is true. Otherwise it returns null. Example: a parent linked from two
	 * variables passes when singleParentRequired is false. Lookups use the moSet argument, while
	 * hasParent reads the field moSet.
	 */
	public ReportMessage checkLov(ManagedObject currentLovMo, LinkField lovIdField, boolean singleParentRequired, MoSet moSet) {
		if (currentLovMo == null) return null;
		/* SQL type with parent LOV */
		if (TListOfValueTypeType.SQL_TYPE_ID.equals(currentLovMo.get(RepListOfValueType.TYPE))
				&& hasParent(currentLovMo)) {
			ManagedObject queryMo = MoLinkUtils.findTargetMo(currentLovMo, RepListOfValueType.QUERY_ID, moSet);
			String parentLovCode = LovPromptUtils.getParentLovCode(queryMo.get(RepQueryType.CONTENT), moSet);
			if (StringUtils.isNotEmpty(parentLovCode)) {
				MoList parentLovMos = moSet.find(RepListOfValueType.INSTANCE, RepListOfValueType.CODE, parentLovCode);
				if (parentLovMos.isNotEmpty()) {
					ManagedObject parentLovMo = parentLovMos.get(0);
					MoList parentVariableMos = moSet.getAll(lovIdField.getObjectType(), new MoFieldFilter(lovIdField, parentLovMo.get(RepListOfValueType.ID)));
					if (parentVariableMos.isEmpty()) {
						return new ReportMessage(currentLovMo.getKey(), lovIdField, Message.warning("missing.parent.lov")
								.set("LOV_CODE", (Serializable) currentLovMo.get(RepListOfValueType.CODE))
								.set("PARENT_LOV_CODE", parentLovCode));
					} else if (singleParentRequired && parentVariableMos.size() > 1) {
						return new ReportMessage(currentLovMo.getKey(), lovIdField, Message.warning("too.much.parent.lov")
								.set("LOV_CODE", (Serializable) currentLovMo.get(RepListOfValueType.CODE))
								.set("PARENT_LOV_CODE", parentLovCode));
					}
				}
			}
		}
		return null;
	}


	/**
	 * Rules:
	 * - a LOV which is set to have a parent in the query must have
	 * its parent LOV associated to at least one variable
	 *
	 * @return true if variables are cascading in a supported way
	 */
	public boolean checkCascadingLovs(MoSet moSet, LinkField lovIdField, MoDescriptionHandler descriptionHandler, Component parent) {
		// Checks only the LOVs that objects of lovIdField's owning type link to.
		MoList variableMos = moSet.getAll(lovIdField.getObjectType());
		List lovIds = MoUtils.getValues(variableMos, lovIdField);
		MoList usedLovMos = moSet.getAll(RepListOfValueType.INSTANCE, new InMoFilter(RepListOfValueType.ID, lovIds));

		List<ReportMessage> messages = new ArrayList<>();
		for (ManagedObject lovMo : usedLovMos) {
			// singleParentRequired is false here, so a parent used by several variables is
			// accepted.
			ReportMessage message = checkLov(lovMo, lovIdField, false, moSet);
			if (message != null) {
				messages.add(message);
			}
		}

		if (!messages.isEmpty()) {
			// Every warning is shown together in one status dialog, and the caller gets false.
			JMoStatusTableDialog.init(moSet, messages, descriptionHandler, parent).get().showDialog();
			return false;
		}
		return true;
	}


	/**
	 * Rows for every given LOV are built here, eagerly; init does not read moSet, so assigning it
	 * afterwards is fine.
	 */
	private LOVHelper(final MoAccess moAccess, final MoSet moSet, final MoList lovMos) {
		init(moAccess, lovMos, false, new HashMap<>());
		this.moSet = moSet;
	}

	/**
	 * Lazy loading over every LOV object in moSet.
	 */
	private LOVHelper(final MoAccess moAccess, final MoSet moSet, final Map<Integer, Set<String>> selectedLovByLovId) {
		init(moAccess, moSet.getAll(RepListOfValueType.INSTANCE), true, selectedLovByLovId);
		this.moSet = moSet;
	}

	private LOVHelper(final MoAccess moAccess, final MoSet moSet, final Key generationKey) {
		// Assigned before the lookups below, which read the set.
		this.moSet = moSet;
		ManagedObject generationMo = moSet.findMo(generationKey);
		boolean isBook = RepBookUtils.isBook(generationMo);

		List<Integer> templateIds;
		if (isBook) {
			templateIds = RepBookUtils.getRepTemplateIdIncluded(generationMo, moSet);
		} else {
			templateIds = Collections.singletonList(generationMo.get(RepGenerationType.TEMPLATE_ID));
		}

		MoList localLovMos = new MoList();
		for (final Integer templateId : templateIds) {
			List<ManagedObject> templateVariables = moSet.getAll(RepTemplateVariableType.INSTANCE,
					new MoFilter() {
						@Override
						public boolean accept(ManagedObject managedObject) {
							return templateId.equals(managedObject.get(RepTemplateVariableType.TEMPLATE_ID));
						}
					}
			);

			for (ManagedObject templateVariableMo : templateVariables) {
				final Integer lovId = templateVariableMo.get(RepTemplateVariableType.LIST_OF_VALUE_ID);
				if (lovId != null) {
					final ManagedObject lovMo = MoLinkUtils.findTargetMo(templateVariableMo,
							RepTemplateVariableType.LIST_OF_VALUE_ID, moSet);
					// A LOV shared by several variables or templates is kept once.
					if (!localLovMos.contains(lovMo)) {
						localLovMos.add(lovMo);
					}
				}
			}
		}

		// Lazy loading with no preselected values.
		init(moAccess, localLovMos, true, new HashMap<>());
	}

	/**
	 * Order matters: lovUtils must exist before initInternalMoSetMap, because eager building calls
	 * it through buildlLovMoSet.
	 */
	private void init(final MoAccess moAccess, MoList lovMos, boolean lazyLoading, Map<Integer, Set<String>> selectedLovByLovId) {
		this.moAccess = moAccess;
		this.lovMos = lovMos;
		this.lovUtils = LOVUtils.init(lovMos, moAccess, lazyLoading, selectedLovByLovId);
		this.initInternalMoSetMap(lovMos, lazyLoading);
	}

	/**
	 * Always starts from a new empty map; with lazy loading it stays empty until getInternalMoSet
	 * is called.
	 */
	private void initInternalMoSetMap(List<ManagedObject> lovMos, boolean lazyLoading) {
		internalMoSetByLovId = new HashMap<>();

		if (lazyLoading) return;

		for (ManagedObject lovMo : lovMos) {
			Integer lovId = lovMo.get(RepListOfValueType.ID);
			this.internalMoSetByLovId.put(lovId, buildlLovMoSet(lovMo.get(RepListOfValueType.ID)));
		}
	}

	/**
	 * Creates the LOV's set if it has none yet, replaces all its LovTmpObjectType rows with the
	 * given list, then copies IS_SELECTED_COLUMN from each old row to the new row with the same
	 * key. Ticks therefore survive a reload only for rows whose keys are unchanged.
	 */
	public void rebuildLovMoset(Integer lovId, List<ManagedObject> tmpLovObjectsMos) {
		MoSet localMoSet = this.internalMoSetByLovId.get(lovId);
		if (localMoSet == null) {
			localMoSet = MoSetBuilder.init(this.moAccess.getLocale()).getMoSet();
			this.internalMoSetByLovId.put(lovId, localMoSet);
		}
		// Must be read before reset, which drops these rows from the set.
		MoList tmpLovMos = localMoSet.getAll(LovTmpObjectType.INSTANCE);
		localMoSet.reset(new ObjectType[]{LovTmpObjectType.INSTANCE}, tmpLovObjectsMos);

		for (ManagedObject tmpLovMo : tmpLovMos) {
			if (localMoSet.findMo(tmpLovMo.getKey()) != null) {
				localMoSet.update(tmpLovMo.getKey(), LovTmpObjectType.IS_SELECTED_COLUMN, tmpLovMo.get(LovTmpObjectType.IS_SELECTED_COLUMN));
			}
		}
	}

	/**
	 * Each LOV gets its own MoSet in the access locale, holding the rows from lovUtils.
	 */
	private MoSet buildlLovMoSet(Integer lovId) {
		List<ManagedObject> tmpLovObjectsMos = lovUtils.getTmpLovObjectsMos(lovId);
		return MoSetBuilder.init(this.moAccess.getLocale()).addAll(tmpLovObjectsMos).getMoSet();
	}

	/**
	 * Sets the flag for Integer, String, Link and Long fields; every other visited type leaves it
	 * false.
	 */
	private static class LOVableFields implements FieldVisitor {
		boolean isLOVable = false;

		public void visitDate(DateField field) throws Exception {
		}

		public void visitBoolean(BooleanField field) throws Exception {
		}

		public void visitInteger(IntegerField field) throws Exception {
			isLOVable = true;
		}

		public void visitShort(ShortField field) throws Exception {
		}

		public void visitString(StringField field) throws Exception {
			isLOVable = true;
		}

		public void visitFloat(FloatField field) throws Exception {
		}

		public void visitDouble(DoubleField field) throws Exception {
		}

		public void visitLink(LinkField field) throws Exception {
			isLOVable = true;
		}

		public void visitLong(LongField field) throws Exception {
			isLOVable = true;
		}

		public void visitLongLink(LongLinkField field) throws Exception {
		}

		public boolean isLOVable() {
			return isLOVable;
		}
	}

}
