package com.brabetor.client.reporting.disclosures.utils;

import com.brabetor.core.mo.MoAccess;

public class CommentDefaultLanguage implements DefaultLanguage {

  /**
   * Null means no explicit comment language was configured.
   */
  private final String defaultLg; // may be null
  private final MoAccess moAccess;

  public CommentDefaultLanguage(String defaultLg, MoAccess moAccess) {
    this.defaultLg = defaultLg;
    this.moAccess = moAccess;
  }

  @Override
  public String getIsoCode() {
    // Falls back to the current locale's language, so the code can change with the MoAccess locale
    // while the configured value stays fixed.
    if (defaultLg == null) {
      // If no specific lg has been specified for comments, use the language of the current locale.
      return moAccess.getLocale().getLanguage();
    }
    return defaultLg;
  }

}
