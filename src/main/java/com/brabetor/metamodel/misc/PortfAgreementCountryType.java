/*
 * Defines the PortfAgreementCountry type on table PORTF_AGREEMENT_COUNTRY, holding, per share
 * class, country, report type and language, a distribution authorization flag and the start and
 * end dates of distribution and agreement. The three links and the language code form the key, so
 * one share class can carry separate rows for each language within the same country and report
 * type. After the key and its index are set up, a stringifier is registered that prints the linked
 * fields together with the language code read from the object.
 */
package com.brabetor.metamodel.misc;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.misc.utils.PrettyLinkedFieldsMoStringifier;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TReportTypeType;

public class PortfAgreementCountryType {

  private static final ObjectTypeBuilder builder =
      new ObjectTypeBuilder("PortfAgreementCountry").setTableName("PORTF_AGREEMENT_COUNTRY");

  public static final ObjectType INSTANCE = builder.getObjectType();
    
  public static final LinkField PORTF_SHARE_ID = 
              init(builder, "portfShareId", "PORTF_SHARE_ID").asLink(PortfolioShareClassType.INSTANCE);
    
  public static final LinkField COUNTRY_ID = 
              init(builder, "countryId", "COUNTRY_ID").asLink(TCountryType.INSTANCE);
    
  public static final LinkField REPORT_TYPE_ID = 
              init(builder, "reportTypeId", "REPORT_TYPE_ID").asLink(TReportTypeType.INSTANCE);
    
  /**
   * The property name isoCode differs from the column LANGUAGE_ISO_CODE; as a key part it is
   * non-null and defaults to en, two characters within the 3 passed to asString.
   */
  public static final StringField LANGUAGE_ISO_CODE = 
              init(builder, "isoCode", "LANGUAGE_ISO_CODE").setDefaultValue("en").setNullAllowed(false).asString(3);
    
  public static final BooleanField DISTR_AUTHORIZED = 
              init(builder, "distrAuthorized", "DISTR_AUTHORIZED").asBoolean();
    
  public static final DateField DISTRIBUTION_DATE = 
              init(builder, "distributionDate", "DISTRIBUTION_DATE").asDate();
    
  public static final DateField END_DISTRIBUTION_DATE = 
              init(builder, "endDistributionDate", "END_DISTRIBUTION_DATE").asDate();
    
  public static final DateField AGREEMENT_DATE = 
              init(builder, "agreementDate", "AGREEMENT_DATE").asDate();
    
  public static final DateField END_AGREEMENT_DATE = 
              init(builder, "endAgreementDate", "END_AGREEMENT_DATE").asDate();

  static {

    builder.addKey(PORTF_SHARE_ID);
    
    builder.addKey(COUNTRY_ID);
    
    builder.addKey(REPORT_TYPE_ID);
    
    builder.addKey(LANGUAGE_ISO_CODE);
    
    builder.createIndexFromPk();

    // The lambda reads the language code straight from the object, since it is a plain string key
    // part rather than a link; the three link fields follow in key order.
    TypeStringifiers.registerStringifier(INSTANCE, new PrettyLinkedFieldsMoStringifier(
            (mo, set) -> mo.get(LANGUAGE_ISO_CODE), PORTF_SHARE_ID, COUNTRY_ID, REPORT_TYPE_ID
    ));
  }
}
