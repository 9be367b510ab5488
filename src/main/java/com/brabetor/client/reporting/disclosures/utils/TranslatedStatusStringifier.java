/*
 * Turns the chosen language entry's status into localised text: the validated label when its
 * status equals STATUS_VALIDATED, the unvalidated label otherwise.
 */
package com.brabetor.client.reporting.disclosures.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentLgType;

/**
 * Stringifies the given {@link PortfolioManagedCommentLgType#STATUS_ID} of the
 * original {@link com.brabetor.metamodel.misc.comment.PortfolioManagedCommentLgType}
 * of the given comment.
 *
 */
public class TranslatedStatusStringifier extends AbstractCommentLgStringifier {

  @Override
  protected String stringifyCommentLg(ManagedObject displayedCommentLg) {
    return getStatusLg(displayedCommentLg.get(PortfolioManagedCommentLgType.STATUS_ID));
  }

  private static String getStatusLg(Boolean status) {
    // Calling equals on the constant lets a null status fall through to the unvalidated label.
    if (PortfolioManagedCommentLgType.STATUS_VALIDATED.equals(status)) {
      return ATRResource.getString("validatedStatus.Commment");
    } else {
      return ATRResource.getString("unvalidatedStatus.Commment");
    }
  }

}
