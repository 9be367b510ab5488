/*
 * Supplies the GIPS disclosure settings of the commentaries screen through the
 * CommentsPanelHandler contract. Comment categories are limited to the MO_GIPS_DISCLOSURE category
 * type, composite languages are constrained on PortfolioLanguageType.PORTF_ID against
 * GipsCompositeType.ID, and typogen classes are limited to the COMPOSITE entity type. Every method
 * returns a fixed value and the class holds no state, so callers may invoke them in any order.
 */
package com.brabetor.client.reporting.commentaries.gipsdisclosures;

import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.framemanager.types.ReportingTag;
import com.brabetor.client.reporting.commentaries.CommentsPanelHandler;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;

import java.util.Arrays;
import java.util.List;

public class GipsDisclosuresPanelHandler implements CommentsPanelHandler {
	
	public Constraint getCommentCategoryConstraint() {
		return Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID,
							     TCommentCategoryTypeType.MO_GIPS_DISCLOSURE.getId());
	}

	public Constraint getCompositeLanguagesConstraint() {
		return Constraints.equal(PortfolioLanguageType.PORTF_ID, GipsCompositeType.ID);
	}

	public Constraint getTypogenClassConstraint() {
		return Constraints.equal(TTypogenClassType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.COMPOSITE));
	}

	public boolean isGips() {
		return true;
	}

	public boolean isDisclosureAndFootNote() {
		return false;
	}

	/**
	 * A one-element list holding the same id used in getCommentCategoryConstraint, so keep the two
	 * in step; Arrays.asList gives a fixed-size list, so callers cannot add to it.
	 */
	public List<Integer> getCategoryTypeIds() {
		return Arrays.asList(TCommentCategoryTypeType.MO_GIPS_DISCLOSURE.getId());
	}
	
	/**
	 * Unlike the management comments handler, this handler allows comments to be edited.
	 */
	public boolean allowsCommentEdition() {
		return true;
	}
	
	public CommentaryType getCommentaryType() {
		return CommentaryType.GIPS_DISCLOSURE;
	}
	
	public ReportingTag getReportingTag() {
		return ReportingTag.GIPS_DISCLOSURE;
	}
}
