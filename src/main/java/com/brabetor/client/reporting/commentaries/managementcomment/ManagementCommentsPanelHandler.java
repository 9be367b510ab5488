/*
 * Supplies the management comment settings of the commentaries screen through
 * CommentsPanelHandler. Comment categories are limited to the MO_COMMENT category type and typogen
 * classes to the PORTFOLIO entity type. Constraint.NULL_CONSTRAINT is returned where the GIPS
 * handler constrains composite languages. All methods return constants: the GIPS and disclosure
 * flags are off, comment editing is not allowed, and the tag is ReportingTag.NULL.
 */
package com.brabetor.client.reporting.commentaries.managementcomment;

import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.framemanager.types.ReportingTag;
import com.brabetor.client.reporting.commentaries.CommentsPanelHandler;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;

import java.util.Arrays;
import java.util.List;

public class ManagementCommentsPanelHandler implements CommentsPanelHandler {
	
	public Constraint getCommentCategoryConstraint() {
		return Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID,
								 TCommentCategoryTypeType.MO_COMMENT.getId());
	}
	
	public Constraint getCompositeLanguagesConstraint() {
		return Constraint.NULL_CONSTRAINT;
	}
	
	public Constraint getTypogenClassConstraint() {
		return Constraints.equal(TTypogenClassType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTFOLIO));
	}
	
	public boolean isGips() {
		return false;
	}
	
	public boolean isDisclosureAndFootNote() {
		return false;
	}

	/**
	 * Holds the same single id as getCommentCategoryConstraint, so changing the category type
	 * means changing both.
	 */
	public List<Integer> getCategoryTypeIds() {
		return Arrays.asList(TCommentCategoryTypeType.MO_COMMENT.getId());
	}
	
	public boolean allowsCommentEdition() {
		return false;
	}

	public CommentaryType getCommentaryType() {
		return CommentaryType.MANAGEMENT_COMMENT;
	}

    public ReportingTag getReportingTag() {
        return ReportingTag.NULL;
    }
}
