/*
 * Turns a comment object into text: its language entries are found in the given set by comment id,
 * the entry whose original-language flag is true is chosen, or else the first, and a subclass
 * formats that entry. A comment with no entries gives the empty string.
 */
package com.brabetor.client.reporting.disclosures.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentLgType;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;

/**
 * An {@link MoStringifier} for comments which stringifies the {@link PortfolioManagedCommentLgType#INSTANCE}
 * entry flagged as original language, or the first entry if none is flagged.
 *
 */
public abstract class AbstractCommentLgStringifier implements MoStringifier {

  static final String EMPTY_STRING = "";

  @Override
  public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
    ManagedObject displayedCommentLg = getDisplayedCommentLg(mo, moSet);
    if (displayedCommentLg == null) {
      return EMPTY_STRING;
    }
    return stringifyCommentLg(displayedCommentLg);
  }

  protected abstract String stringifyCommentLg(ManagedObject displayedCommentLg);

  private static ManagedObject getDisplayedCommentLg(ManagedObject comment, ReadOnlyMoSet moSet) {
    Integer commentId = comment.get(PortfolioManagedCommentType.COMMENT_ID);
    MoList moLgs = moSet.find(PortfolioManagedCommentLgType.INSTANCE, PortfolioManagedCommentLgType.COMMENT_ID, commentId);
    if (moLgs.isEmpty()) {
      return null;
    }
    for (ManagedObject moLg : moLgs) {
      // Boolean.TRUE.equals makes a null flag count as not original instead of failing on
      // unboxing.
      if (Boolean.TRUE.equals(moLg.get(PortfolioManagedCommentLgType.IS_ORIGINAL_LG))) {
        return moLg;
      }
    }
    // Only reached when no entry is flagged; the list is non-empty here, so index 0 exists.
    return moLgs.get(0);
  }

}
