/*
 * Produces the header text of a table column. getName tries three sources in order: a header
 * stringifier attached to the column's model field, then the translated name of the model field,
 * and finally a name chosen by a visitor according to the kind of accessor. getNameOnOneLine
 * flattens that result into a single line.
 */
package com.brabetor.core.mo.utils.tables.headers;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.SimpleStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;
import com.brabetor.core.util.StringUtils;

public class TableModelsColumnsHelper {

	/**
	 * Key under which a SimpleStringifier is stored as additional data on a model field. When it
	 * is present and a moSet is given, its non-empty output wins over every other header source.
	 */
	public static final KeyInfo<SimpleStringifier> HEADER_STRINGIFIER_KEY = TypeKeyInfoGenerator.createKey();

	public static String getName(TableModels.Accessor accessor, MoDescriptionHandler i18n, ReadOnlyMoSet moSet) {
		String headerName = getStringifiedHeader(accessor, moSet);
		if (StringUtils.isNotEmpty(headerName)) {
			return headerName;
		} else {
			Field modelField = accessor.getModelField();
			headerName = i18n.getName(modelField);
			// A translation equal to the raw field name is treated as missing, so the visitor
			// derives the name from the field the column actually shows.
			if (!modelField.getName().equals(headerName)) {
				return headerName;
			}
			GetNameVisitor visitor = new GetNameVisitor(i18n);
			accessor.safeVisit(visitor);
			return visitor.name;
		}
	}

	public static String getNameOnOneLine(TableModels.Accessor accessor, MoDescriptionHandler i18n, ReadOnlyMoSet moSet) {
		// Both StringUtils.LINE_SEPARATOR and bare newlines become spaces, so a simple-link header
		// "Type" + separator + "Field" turns into "Type Field".
		return getName(accessor, i18n, moSet).replaceAll(StringUtils.LINE_SEPARATOR, " ").replaceAll("\n", " ");
	}

	/**
	 * Returns an empty string rather than null when there is no accessor, no moSet or no
	 * stringifier, so the caller's emptiness check selects the fallback.
	 */
	private static String getStringifiedHeader(TableModels.Accessor accessor, ReadOnlyMoSet moSet) {
		if (accessor == null) {
			return "";
		} else {
			if (moSet != null) {
				SimpleStringifier headerStringifier = getHeaderStringifier(accessor.getModelField());
				if(headerStringifier != null) {
					return headerStringifier.toString(moSet);
				}
			}
			return "";
		}
	}

	public static SimpleStringifier getHeaderStringifier(Field field) {
		return HEADER_STRINGIFIER_KEY.getAdditionalData(field);
	}

	private static class GetNameVisitor implements TableModels.AccessorVisitor {
		/**
		 * Null until an accept method assigns it, and then returned as is by getName.
		 */
		private String name;
		private final MoDescriptionHandler i18n;

		private GetNameVisitor(MoDescriptionHandler i18n) {
			this.i18n = i18n;
		}

		@Override
		public void acceptSimple(SimpleAccessor simpleAccessor) {
			Field distantField = simpleAccessor.getDistantField();
			this.name = i18n.getName(distantField);

		}

		@Override
		public void acceptSimpleLinkWithDefaultStringifier(
				SimpleLinkDefaultNameAccessor simpleLinkDefaultNameAccessor) {
			Field distantField = simpleLinkDefaultNameAccessor.getDistantField();
			this.name = i18n.getName(distantField);
		}

		@Override
		public void acceptSimpleLink(SimpleLinkAccessor simpleLinkAccessor) {
			Field displayedField = simpleLinkAccessor.getDisplayedField();
			getDistantFieldName(displayedField);
		}

		@Override
		public void acceptJoinedSimpleKey(JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
			Field displayedField = joinedSimpleKeyAccessor.getDisplayedField();
			this.name = i18n.getName(displayedField);
		}

		@Override
		public void acceptJoinedMultipleKey(JoinedMultipleKeyAccessor multipleKeyAccessor) {
			Field displayedField = multipleKeyAccessor.getDisplayedField();
			this.name = i18n.getName(displayedField);
		}

		@Override
		public void acceptOperator(OperatorAccessor operatorAccessor) {
			this.name = i18n.getName(operatorAccessor.getModelField());
		}

		/**
		 * Reached only when the model field's translation is missing or equals its name, so
		 * provider-based columns must supply that translation or header lookup fails with this
		 * exception.
		 */
		@Override
		public void acceptProviderBasedAccessor(ProviderBasedAccessor providerBasedAccessor) {
			throw new InvalidCodeException("For accessors i18N must be set on modelField");
		}

		@Override
		public void acceptDynamic(DynamicAccessor dynamicAccessor) {
			this.name = i18n.getName(dynamicAccessor.getModelField());
		}

		/**
		 * Builds a two-line header: the translated object type name, StringUtils.LINE_SEPARATOR,
		 * then the translated field name.
		 */
		private void getDistantFieldName(Field displayedField) {
			name = this.i18n.getName(displayedField.getObjectType()) + StringUtils.LINE_SEPARATOR + this.i18n.getName(displayedField);
		}
	}

}
