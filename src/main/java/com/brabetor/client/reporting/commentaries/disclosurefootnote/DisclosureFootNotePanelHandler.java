/*
 * Fixes the query constraints and flags of the disclosure and footnote comments view behind the
 * CommentsPanelHandler interface. Each method returns a constant or builds a fresh value on each
 * call, so the handler holds no state and its methods can be called in any order.
 */
package com.brabetor.client.reporting.commentaries.disclosurefootnote;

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

/**
 * Settings for the disclosure and footnote view: only categories of the disclosure and footnote
 * types, portfolio entities only, no language filter, and comments can be edited.
 */
public class DisclosureFootNotePanelHandler implements CommentsPanelHandler {
	
	@Override
	public Constraint getCommentCategoryConstraint() {
		// Built from getCategoryTypeIds, so editing that list also changes which categories the
		// constraint admits.
		return Constraints.in(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, getCategoryTypeIds());
	}
	
	@Override
	public Constraint getCompositeLanguagesConstraint() {
		return Constraint.NULL_CONSTRAINT;
	}
	
	@Override
	public Constraint getTypogenClassConstraint() {
		// entity type 1: portfolios
		return Constraints.equal(TTypogenClassType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTFOLIO));
	}
	
	@Override
	public boolean isGips() {
		return false;
	}
	
	@Override
	public boolean isDisclosureAndFootNote() {
		return true;
	}
	
	@Override
	public List<Integer> getCategoryTypeIds() {
		// Arrays.asList returns a fixed-size list, so callers can read it but not add or remove
		// ids.
		return Arrays.asList(TCommentCategoryTypeType.MO_DISCLOSURE.getId(), TCommentCategoryTypeType.MO_FOOTNOTE.getId());
	}
	
	@Override
	public boolean allowsCommentEdition() {
		return true;
	}
	
	@Override
	public CommentaryType getCommentaryType() {
		// Takes the same name as the reporting tag, but from the CommentaryType enum.
		return CommentaryType.DISCLOSURE_AND_FOOT_NOTE;
	}
	
	@Override
	public ReportingTag getReportingTag() {
		return ReportingTag.DISCLOSURE_AND_FOOT_NOTE;
	}
}
