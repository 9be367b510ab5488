/*
 * Defines the OtherActors link type on table OTHER_ACTORS, tying an actor, a portfolio and an
 * actor role together through three link fields that together form the key. The static block sets
 * the key, derives an index from it and registers a stringifier that renders an instance through
 * those same three linked fields.
 */
package com.brabetor.metamodel.misc;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.misc.utils.PrettyLinkedFieldsMoStringifier;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TActorRoleType;

public class OtherActorsType {

  private static final ObjectTypeBuilder builder =
      new ObjectTypeBuilder("OtherActors").setTableName("OTHER_ACTORS");

  public static final ObjectType INSTANCE = builder.getObjectType();
    
  public static final LinkField ACTOR_ID = 
              init(builder, "actorId", "ACTOR_ID").asLink(ActorsType.INSTANCE);
    
  public static final LinkField ACTOR_ROLE_ID = 
              init(builder, "actorRoleId", "ACTOR_ROLE_ID").asLink(TActorRoleType.INSTANCE);
   
  public static final LinkField PORTF_ID = 
              init(builder, "portfId", "PORTF_ID").asLink(PortfolioType.INSTANCE);

  static {

    // Key order is actor, portfolio, role, not the declaration order, and the stringifier below
    // receives the fields in that same order.
    builder.addKey(ACTOR_ID);
    
    builder.addKey(PORTF_ID);
    
    builder.addKey(ACTOR_ROLE_ID);
    
    builder.createIndexFromPk();

    TypeStringifiers.registerStringifier(INSTANCE, new PrettyLinkedFieldsMoStringifier(ACTOR_ID, PORTF_ID, ACTOR_ROLE_ID));
  }
}
