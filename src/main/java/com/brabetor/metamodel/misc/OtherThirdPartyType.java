/*
 * Defines the OtherThirdParty type on table OTHER_THIRD_PARTY, whose rows join a portfolio, a
 * third party and a third-party role through three link fields that make up the whole key; the
 * static block sets that key and builds an index from it, and no stringifier is registered.
 */
package com.brabetor.metamodel.misc;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TThirdPartRoleType;

public class OtherThirdPartyType {

  private static final ObjectTypeBuilder builder =
      new ObjectTypeBuilder("OtherThirdParty").setTableName("OTHER_THIRD_PARTY");

  public static final ObjectType INSTANCE = builder.getObjectType();
    
  public static final LinkField T_ROLE_ID = 
              init(builder, "tRoleId", "T_ROLE_ID").asLink(TThirdPartRoleType.INSTANCE);
    
  public static final LinkField PORTF_ID = 
              init(builder, "portfId", "PORTF_ID").asLink(PortfolioType.INSTANCE);
    
  public static final LinkField T_ID = 
              init(builder, "tId", "T_ID").asLink(ThirdPartyType.INSTANCE);
    

  static {

    // Key order is portfolio, third party, role, which differs from the field declaration order.
    builder.addKey(PORTF_ID);

    builder.addKey(T_ID);

    builder.addKey(T_ROLE_ID);
    
    builder.createIndexFromPk();
  }
}
