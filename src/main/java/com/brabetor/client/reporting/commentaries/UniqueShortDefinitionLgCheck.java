/*
 * Flags a comment category language row whose short definition is also used by another row of the
 * same language. process pulls from the set every row with an equal language code and a short
 * definition matched through UnsensitiveCaseMoFilter. It reports an error when more than one row
 * is found. The check keeps no state between runs, so reset has nothing to clear.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.UnsensitiveCaseMoFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.comments.CommentCategoryLgType;

import java.util.Date;

/**
 * Contrôle de l'unicité du {@link CommentCategoryLgType#SHORT_DEFINITION}, par langue.
 */
class UniqueShortDefinitionLgCheck implements MoCheck {
	private final MoDescriptionHandler descriptionHandler;

	UniqueShortDefinitionLgCheck(MoDescriptionHandler descriptionHandler) {
		this.descriptionHandler = descriptionHandler;
	}

	public ObjectType getTargetType() {
		return CommentCategoryLgType.INSTANCE;
	}

	/**
	 * No other object types are needed, since only comment category language rows are read.
	 */
	public ObjectType[] getOtherExpectedTypes() {
		return new ObjectType[0];
	}

	public void process(ManagedObject commentCategoryLgMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory,
			MoReport report) {
		String language = (String) commentCategoryLgMo.get((Field) CommentCategoryLgType.LANGUAGE_ISO_CODE);
		String shortDefinition = (String) commentCategoryLgMo.get((Field) CommentCategoryLgType.SHORT_DEFINITION);
		MoList commentCategoryMos =
			moSet.getAll(
				CommentCategoryLgType.INSTANCE,
				new AndFilter(new MoFilter[] { new MoFieldFilter((Field) CommentCategoryLgType.LANGUAGE_ISO_CODE, language), new UnsensitiveCaseMoFilter(CommentCategoryLgType.SHORT_DEFINITION,
					shortDefinition) }));
		// The count includes the checked row when it is in the set, so a single match is that row
		// alone and two or more mean a duplicate.
		if (commentCategoryMos.size() > 1) {
			// The error is attached to this row's short definition field, and a null definition
			// appears as "null" through String.valueOf.
			report.addMessage(
				commentCategoryLgMo.getKey(),
				(Field) CommentCategoryLgType.SHORT_DEFINITION,
				Message.error("msg.constraint.unique").set("TYPE", descriptionHandler.getName(CommentCategoryLgType.INSTANCE)).set("FIELD_NAME",
					descriptionHandler.getName((Field) CommentCategoryLgType.SHORT_DEFINITION)).set("VALUE_IN_DOUBLE", String.valueOf(shortDefinition)));
		}
	}

	public void reset() {
	}
}
