package com.brabetor.client.reporting.commentaries;

import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.framemanager.types.ReportingTag;
import com.brabetor.core.sql.constraints.Constraint;

import java.util.List;

/**
 * A common interface for all the elements which will allow the Comments Panel to work.
 */
public interface CommentsPanelHandler {
    Constraint getCommentCategoryConstraint();

    Constraint getCompositeLanguagesConstraint();

    Constraint getTypogenClassConstraint();

    boolean isGips();

    boolean isDisclosureAndFootNote();

    List<Integer> getCategoryTypeIds();

    boolean allowsCommentEdition();

    CommentaryType getCommentaryType();

    ReportingTag getReportingTag();
}
