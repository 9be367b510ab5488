/*
 * Describes the REP_EXPERT_INPUT table as a metamodel object type. Static field initializers
 * register an integer id and two links on one shared builder in declaration order, and the static
 * block then makes ID the key and indexes it.
 */
package com.brabetor.metamodel.reporting.input;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;

public class RepExpertInputType {

  /**
   * Declared first because static initializers run top to bottom and every field below uses it;
   * placed lower, it would still be null when they run.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepExpertInput").setTableName("REP_EXPERT_INPUT");

  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final IntegerField ID = FieldFactory.init(builder,"id", "EXPERT_INPUT_ID")
                                                     .setNullAllowed(false).asInteger();

  /**
   * Reading RepGenerationType.INSTANCE makes that class initialize first, so the target type
   * exists when this link is built.
   */
  public static final LinkField GENERATION_ID = FieldFactory.init(builder,"generationId", "GENERATION_ID")
                                                            .asLink(RepGenerationType.INSTANCE);

  /**
   * Explicitly nullable, so an input row may carry no query link.
   */
  public static final LinkField QUERY_ID = FieldFactory.init(builder,"queryId", "QUERY_ID")
                                                       .setNullAllowed(true)
                                                       .asLink(RepQueryType.INSTANCE);

  static {
    // Runs after all the field initializers above, so ID is already built when it becomes the key.
    // createIndexFromPk comes second, after the key it indexes is set.
    builder.addKey(ID);
    builder.createIndexFromPk();
  }

}
