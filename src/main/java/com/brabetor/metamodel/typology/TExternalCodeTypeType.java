/*
 * Defines the external-code-type typology and seeds its rows: a -1 placeholder plus eight codes
 * numbered 1 to 8. Each row is bound to a public Integer constant, so other code can refer to a
 * row by its id. The language instance comes from the builder's reverse-key-order variant and is
 * created before the static block runs. The block first adds the main rows, then French and
 * English labels for every code except the placeholder.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TExternalCodeTypeType {


  private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TExternalCodeType", "T_EXTERNAL_CODE_TYPE", "EXTERNAL_CODE_TYPE_ID");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final IntegerField ID = builder.getIdField();
  public static final StringField EXT_CODE = builder.getExtCodeField();
  public static final StringField EXT_NAME = builder.getExtNameField();


  public static final LgObjectType LG_INSTANCE = builder.createLgInstanceWithReverseKeyOrder();


  public static final Integer DEFAULT = -1;
  public static final Integer ISIN = 1;
  public static final Integer RIC = 2;
  public static final Integer BBGTIC = 3;
  public static final Integer SEDOL = 4;
  public static final Integer CUSIP = 5;
  public static final Integer ADDCODE1 = 6;
  public static final Integer ADDCODE2 = 7;
  public static final Integer FCTPASYMBOL = 8;

  static {
    // The placeholder is the only row passed three strings; the other rows get two.
    builder.addInitialMo(DEFAULT, "-", "-", "-");
    builder.addInitialMo(ISIN, "ISIN", "ISIN");
    builder.addInitialMo(RIC, "RIC", "RIC");
    builder.addInitialMo(BBGTIC, "BBGTIC", "BBGTIC");
    builder.addInitialMo(SEDOL, "SEDOL", "SEDOL");
    builder.addInitialMo(CUSIP, "CUSIP", "CUSIP");
    builder.addInitialMo(ADDCODE1, "ADDCODE1", "ADDCODE1");
    builder.addInitialMo(ADDCODE2, "ADDCODE2", "ADDCODE2");
    // The code has no spaces while the name does; the spaced label is reused unchanged in both
    // language rows.
    builder.addInitialMo(FCTPASYMBOL, "FCTPASYMBOL", "FCT PA SYMBOL");

    // Labels are keyed by the same constants as the main rows; the -1 placeholder gets none in
    // either language.
    builder.addLgMo(ISIN, "fr", "Code ISIN");
    builder.addLgMo(RIC, "fr", "Code Reuters");
    builder.addLgMo(BBGTIC, "fr", "Bloomberg Ticker");
    builder.addLgMo(SEDOL, "fr", "Code SEDOL");
    builder.addLgMo(CUSIP, "fr", "Code CUSIP");
    builder.addLgMo(ADDCODE1, "fr", "Autre Code 1");
    builder.addLgMo(ADDCODE2, "fr", "Autre Code 2");
    builder.addLgMo(FCTPASYMBOL, "fr", "FCT PA SYMBOL");

    builder.addLgMo(ISIN, "en", "ISIN Code");
    builder.addLgMo(RIC, "en", "Reuters RIC");
    builder.addLgMo(BBGTIC, "en", "Bloomberg Ticker");
    builder.addLgMo(SEDOL, "en", "SEDOL Code");
    builder.addLgMo(CUSIP, "en", "CUSIP Code");
    builder.addLgMo(ADDCODE1, "en", "Other Security Code 1");
    builder.addLgMo(ADDCODE2, "en", "Other Security Code 2");
    builder.addLgMo(FCTPASYMBOL, "en", "FCT PA SYMBOL");
  }


}
