package com.brabetor.client.reporting.disclosures.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentLgType;

/**
 * Stringifies the given comment using its entry flagged as original language.
 * If it does not exist, use the first lg {@link ManagedObject}.
 * If there is no {@link com.brabetor.metamodel.misc.comment.PortfolioManagedCommentLgType}, return the empty string.
 * The comment is truncated at 50 chars and '...' is added.
 *
 */
public class DefaultCommentStringifier extends AbstractCommentLgStringifier {

  @Override
  protected String stringifyCommentLg(ManagedObject displayedCommentLg) {
    return formatComment(displayedCommentLg.get(PortfolioManagedCommentLgType.PORTF_COMMENT));
  }

  private static String formatComment(String comment) {
    // A comment entry with no text shows as empty rather than failing.
    if (comment == null) {
      return EMPTY_STRING;
    }
    // Keeps the first 50 characters and appends "...", so a 60-character comment becomes 53
    // characters; 50 or fewer is returned unchanged.
    return (comment.length() > 50) ? comment.substring(0, 50) + "..." : comment;
  }
}
