/*
 * Gathers the settings a table builder needs before it builds a table: popup menu entries,
 * editable and icon columns with their providers, rounding and precision properties, a column
 * filter, Excel mode with its decimal separator, and a distant-field provider listener. The
 * setters only store values. setExcelStringifiers later reads them to register, with an Excel
 * policy, one export stringifier per column accepted by the filter, first for columns already
 * added and then for the model's columns. getModelId picks the table model instance from the
 * explicit id, the user preference and the provider default. Accessor visitors derive a column's
 * alignment and its underlying decimal field.
 */
package com.brabetor.client.tablemodels;

import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.table.TechColumnInterface;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.PrecisionFromPropertiesManager;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;
import com.brabetor.core.mo.utils.tables.headers.TableModelsColumnsHelper;
import com.brabetor.core.mo.utils.tables.stringifiers.TableModelsStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenuBuilder;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.tableModels.ColumnFilter;
import com.brabetor.gui.table.excel.ExcelTablePolicyForJMoTable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;

abstract class AbstractTableModelBuilder implements TableModelIdProvider {
	/**
	 * Collects actions, separators and sub-menus in call order; the indexed variants insert at a
	 * 0-based position instead of appending.
	 */
	final JMoPopupMenuBuilder popupMenuBuilder = JMoPopupMenuBuilder.init();
	// fournisseurs de lecture seule par champ éditable
	final Map<Field, ReadOnlyProvider> readOnlyProviderByEditableField = new HashMap<>();
	// paramètres de rendu par champ éditable
	final Map<Field, RendererParameters> rendererProviderByEditableField = new HashMap<>();
	/** champs devant être utilisés pour faire une colonne icône */
	final Map<Field, IconConverter> iconProviderByField = new HashMap<>();
	/**
	 * Shared by every export stringifier built in setExcelStringifiers unless replaced through
	 * setFloorProperties; the builder-wide precision below is shared the same way, except for
	 * decimal columns when a precision manager is set.
	 */
	OpStringifierProperties.Floor floor = new OpStringifierProperties.Floor();
	OpStringifierProperties.ExternalPrecision precision = new OpStringifierProperties.ExternalPrecision();
	/**
	 * Set to true only by setExcelFunctionality; nothing here sets it back to false.
	 */
	boolean useExcel = false;
	/**
	 * Written only by setExcelFunctionality, so call it before setExcelStringifiers, or the
	 * exported properties carry the char field's default value.
	 */
	private char excelDecimalSeparator;
	/**
	 * Defaults to accepting all columns; both loops of setExcelStringifiers skip rejected columns
	 * without consuming an export index.
	 */
	ColumnFilter columnFilter = ColumnFilter.ALL;

	DistantFieldProviderCreateListener distantFieldProviderCreateListener;

	/** numéro de modèle à utiliser */
	protected Integer modelId;
	/**
	 * Both fields feed getModelId and isDefaultModelId; the type's name is also the key for the
	 * user's stored model preference.
	 */
	final TableModelInstanceProvider tableModelProvider;
	final ObjectType tableModelType;

	/** si une gestion de précision sur les champs numérique doit être effectuée à partir des propriétés utilisateur */
	PrecisionFromPropertiesManager precisionFromPropertiesManager;

	/**
	 * @param modelId le modèle à utiliser (ou null si l'utilisation du modèle utilisateur est souhaité)
	 * @param tableModelProvider le fournisseur de modèle de table
	 * @param tableModelType le type d'objet des modèles de tableau
	 */
	AbstractTableModelBuilder(final Integer modelId, final TableModelInstanceProvider tableModelProvider, ObjectType tableModelType) {
		this.modelId = modelId;
		this.tableModelProvider = tableModelProvider;
		this.tableModelType = tableModelType;
	}

	void setFloorProperties(OpStringifierProperties.Floor floor) {
		this.floor = floor;
	}

	void setPrecisionProperties(OpStringifierProperties.ExternalPrecision precision) {
		this.precision = precision;
	}

	void usePrecisionManagerFromProperties(PrecisionFromPropertiesManager precisionFromPropertiesManager) {
		this.precisionFromPropertiesManager = precisionFromPropertiesManager;
	}

	/**
	 * Turns Excel mode on and records the separator placed into every OpStringifierProperties
	 * built for export.
	 */
	void setExcelFunctionality(final char excelDecimalSeparator) {
		useExcel = true;
		this.excelDecimalSeparator = excelDecimalSeparator;
	}

	void addMenuAction(final CustomAbstractAction action) {
		this.popupMenuBuilder.add(action);
	}

	void addSeparator(final int separatorIndex) {
		this.popupMenuBuilder.addSeparator(separatorIndex);
	}

	void addJMenu(final JMenu menu) {
		this.popupMenuBuilder.addMenu(menu);
	}

	void addMenuAction(int index, final CustomAbstractAction action) {
		this.popupMenuBuilder.add(index, action);
	}

	/**
	 * Registers an editable column only after two checks, each throwing
	 * UnsupportedOperationException: the field's accessor must report itself editable, and the
	 * field must not be a free column. Registering the same field again replaces its read-only
	 * provider, since the map is keyed by field.
	 */
	void addEditableColumn(Field editableField, ReadOnlyProvider readOnlyProvider) {
		final TableModels.Accessor accessor = TableModels.getAccessor(editableField);
		if (!accessor.isEditable()) {
			throw new UnsupportedOperationException(String.format("The field '%s' cannot be set as editable because use an operation.", editableField.getName()));
		}
		if (TableModels.isFreeColumn(editableField)) {
			throw new UnsupportedOperationException(String.format("The field '%s' cannot be set as editable because it is a free column.",
					editableField.getName()));
		}
		readOnlyProviderByEditableField.put(editableField, readOnlyProvider);
	}

	void addEditableColumn(final Field editableField, final ReadOnlyProvider readOnlyProvider, final RendererParameters rendererParameters) {
		// Validation runs first, so renderer parameters are stored only for a field that passed
		// both checks.
		addEditableColumn(editableField, readOnlyProvider);
		rendererProviderByEditableField.put(editableField, rendererParameters);
	}

	void addIconColumn(Field field, IconConverter iconConverter) {
		// No validation here, unlike editable columns; a second converter for the same field
		// replaces the first.
		iconProviderByField.put(field, iconConverter);
	}

	void setColumnFilter(ColumnFilter columnFilter) {
		this.columnFilter = columnFilter;
	}

	void setDistantFieldProviderListener(DistantFieldProviderCreateListener distantFieldProviderCreateListener) {
		this.distantFieldProviderCreateListener = distantFieldProviderCreateListener;
	}

	void setExcelStringifiers(final Collection<TechColumnInterface> tableModelInstanceColumns, final Collection<Column> alreadyAddedColumns,
			final MoDescriptionHandler descriptionHandler, final TableModels.FieldStringifierProvider stringifierProvider, final Map<String, String> groupNameByGroupCode,
			final ExcelTablePolicyForJMoTable policy, int modelIndex, MoSet moSet) {

		// modelIndex is a local copy advanced once per registered column, so indices stay
		// consecutive across both loops. Example: starting at 3 with two added columns, the first
		// rejected by the filter, and two accepted model columns, registration uses 3, 4 and 5.
		for (final Column column : alreadyAddedColumns) {
			if (!this.columnFilter.accept(column.getField())) {
				continue;
			}
			// Already-added columns export whatever the column itself exports and ignore the MoSet
			// argument; they get an empty group name and export is always enabled.
			final MoStringifier stringifier = (mo, moSet1) -> column.getExportedValue(mo);
			policy.registerColumnData(modelIndex++, column.getName(), "", stringifier, true);
		}
		for (final TechColumnInterface column : tableModelInstanceColumns) {
			if (!this.columnFilter.accept(column.getColumnField())) {
				continue;
			}
			final TableModels.Accessor accessor = column.getColumnAccessor();

			// la propriété d'arrondis
			final OpStringifierProperties properties;
			// With a precision manager and a decimal column, each column gets its own fresh
			// ExternalPrecision, and the properties are handed to the manager against that
			// column's decimal field; otherwise every column shares the builder-wide precision
			// object. getDecimalField throws InvalidCodeException for a default-name link
			// accessor.
			if (precisionFromPropertiesManager != null && column.getColumnField() instanceof AbstractDecimalField) {
				final AbstractDecimalField decimalField = getDecimalField(accessor);
				final OpStringifierProperties.ExternalPrecision precisionForCurrentField = new OpStringifierProperties.ExternalPrecision();
				properties = new OpStringifierProperties(column.getExportFormat(), excelDecimalSeparator, floor, precisionForCurrentField);
				precisionFromPropertiesManager.addExportStringifierProperties(decimalField, properties);
			} else {
				properties = new OpStringifierProperties(column.getExportFormat(), excelDecimalSeparator, floor, precision);
			}

			// le nom du groupe
			final String groupCode = column.getGroupCode();
			// A group code missing from the map yields null, which is passed on as the group name.
			final String groupName = groupNameByGroupCode.get(groupCode);

			// le nom de la colonne
			final String name = getColumnName(descriptionHandler, column, accessor, moSet);

			// Icon columns export through their converter's stringifier instead of a field
			// stringifier built from the accessor.
			if (this.iconProviderByField.containsKey(column.getColumnField())) {
				final MoStringifier iconStringifier = this.iconProviderByField.get(column.getColumnField()).getStringifier();
				policy.registerColumnData(modelIndex++, name, groupName, iconStringifier, column.isExport());
			} else {
				final MoStringifier stringifier = getFieldStringifier(accessor, properties, descriptionHandler, stringifierProvider);
				policy.registerColumnData(modelIndex++, name, groupName, stringifier, column.isExport());
			}
		}
	}


	/**
	 * Not final, so a subclass may replace how field stringifiers are obtained; by default it
	 * delegates to TableModelsStringifiers.
	 */
	MoStringifier getFieldStringifier(final TableModels.Accessor accessor, final OpStringifierProperties properties, final MoDescriptionHandler descriptionHandler,
			final TableModels.FieldStringifierProvider stringifierProvider) {

		return TableModelsStringifiers.getStringifier(accessor, properties, descriptionHandler, stringifierProvider);
	}

	/**
	 * A non-empty user-defined column name wins; otherwise the name is derived from the accessor.
	 */
	private static String getColumnName(final MoDescriptionHandler descriptionHandler, final TechColumnInterface column, final TableModels.Accessor accessor,
			final MoSet moSet) {

		if (!StringUtils.isEmptyString(column.getUserColumnName())) {
			return column.getUserColumnName();
		}

		return TableModelsColumnsHelper.getName(accessor, descriptionHandler, moSet);
	}

	@Override
	public final Integer getModelId() {
		// Since && binds tighter than ||, an explicit id that is not the provider default always
		// wins. With no stored preference, the explicit id is returned, or else the provider
		// default; otherwise the stored preference wins. Example with provider default 5 and
		// preference 8: modelId 7 gives 7, modelId 5 gives 8, null gives 8; with no preference,
		// null gives 5.
		final Integer modelIdFromPreferences = UserPreferencesManager.getTableModelPreferences(tableModelType.getName());
		if (!isDefaultModelId() && modelId != null || modelIdFromPreferences == null) {

			// L'utilisateur spécifie une instance de modèle
			if (modelId != null) {
				return modelId;
			} else {
				//L'utilisateur ne spécifie aucune instance de modèle
				return tableModelProvider.getDefaultTableModelInstance(tableModelType);
			}
		} else {
			// Un intance de modèle existe dans les préférences
			return modelIdFromPreferences;
		}
	}

	String getLocalisedColumnName(final TableModels.Accessor accessor, final MoDescriptionHandler descriptionHandler, final TechColumnInterface column,
			MoSet moSet) {

		String columnName;

		// A user name localized for the current locale's language takes precedence over
		// getColumnName; either result then has literal backslash-n sequences turned into line
		// breaks.
		final String userLocalizedColumnName = column.getUserLocalizedColumnName(moSet.getCurrentLocale().getLanguage());
		if (!StringUtils.isEmptyString(userLocalizedColumnName)) {
			columnName = userLocalizedColumnName;
			return removeEscapeEndOdLine(columnName);
		}

		columnName = getColumnName(descriptionHandler, column, accessor, moSet);
		return removeEscapeEndOdLine(columnName);
	}

	private String removeEscapeEndOdLine(String headerName) {
		// The pattern matches a literal backslash followed by the letter n, so a stored header
		// with that two-character sequence between two words is displayed on two lines.
		headerName = headerName.replaceAll("\\\\n", "\n");
		return headerName;
	}

	int getAlignment(final TableModels.Accessor accessor) {
		// A fresh visitor per call, since a visitor's alignment only ever moves from left to right
		// and is never reset.
		final AlignmentVisitor visitor = new AlignmentVisitor();
		accessor.safeVisit(visitor);
		return visitor.alignment;
	}

	AbstractDecimalField getDecimalField(final TableModels.Accessor accessor) {
		// A one-element array is used because the anonymous visitor cannot assign a local
		// variable. It stays null for a simple link accessor, which sets nothing. The other cases
		// cast the field the accessor exposes, so this must only be reached for a decimal column,
		// as setExcelStringifiers does.
		final AbstractDecimalField[] decimalField = new AbstractDecimalField[1];
		accessor.safeVisit(new TableModels.AccessorVisitor() {
			@Override
			public void acceptSimple(final SimpleAccessor simpleAccessor) {
				decimalField[0] = (AbstractDecimalField) simpleAccessor.getDistantField();
			}

			@Override
			public void acceptSimpleLinkWithDefaultStringifier(final SimpleLinkDefaultNameAccessor simpleLinkDefaultNameAccessor) {
				throw new InvalidCodeException("Decimal field expected. Not compatible with Stringifier based field.");
			}

			@Override
			public void acceptSimpleLink(final SimpleLinkAccessor simpleLinkAccessor) {
				// rien à ajouter
			}

			@Override
			public void acceptJoinedSimpleKey(final JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
				decimalField[0] = (AbstractDecimalField) joinedSimpleKeyAccessor.getDisplayedField();
			}

			@Override
			public void acceptJoinedMultipleKey(final JoinedMultipleKeyAccessor multipleKeyAccessor) {
				decimalField[0] = (AbstractDecimalField) multipleKeyAccessor.getDisplayedField();
			}

			@Override
			public void acceptOperator(final OperatorAccessor operatorAccessor) {
				decimalField[0] = (AbstractDecimalField) operatorAccessor.getModelField();
			}

			@Override
			public void acceptProviderBasedAccessor(final ProviderBasedAccessor providerBasedAccessor) {
				decimalField[0] = (AbstractDecimalField) providerBasedAccessor.getModelField();
			}

			@Override
			public void acceptDynamic(final DynamicAccessor dynamicAccessor) {
				decimalField[0] = (AbstractDecimalField) dynamicAccessor.getModelField();
			}
		});
		return decimalField[0];
	}

	private boolean isDefaultModelId() {
		// False whenever modelId is null; asks the provider for its default on each call.
		return modelId != null && modelId.equals(tableModelProvider.getDefaultTableModelInstance(tableModelType));
	}

}
