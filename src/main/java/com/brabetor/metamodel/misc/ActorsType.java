package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.TechEntityType;

/**
 * ObjectType for actors.
 */
public class ActorsType {

  /**
   * The metamodel builder of this type.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
      "Actors").setTableName("ACTORS");

  /**
   * The instance of this type.
   */
  public static final ObjectType INSTANCE = builder.getObjectType();

  /** the id of the actor. */
  public static final IntegerField ID = FieldFactory.init(
      builder, "id", "ACTOR_ID").setNullAllowed(false)
      .asInteger();

  /** the name of the actor. */
  public static final StringField LAST_NAME = FieldFactory.init(
      builder, "lastName", "LAST_NAME").setNullAllowed(false).asString();
  
  /** the first name of the actor. */
  public static final StringField FIRST_NAME = FieldFactory.init(
      builder, "firstName", "FIRST_NAME").asString();

  /** the Login name of the actor. */
  public static final StringField LOGIN = FieldFactory.init(
      builder, "login", "LOGIN").asString(20);
  
  /** Ext Name of the actor. */
  public static final StringField EXT_NAME = FieldFactory.init(
      builder, "extName", "EXT_NAME").asString(40);
  
  /** the GENDER of the actor. */
  public static final StringField GENDER = FieldFactory.init(
      builder, "gender", "GENDER").asString(20);
  
  /** the id of the techEntity of the actor(DB). */
  public static final LinkField TECH_ENTITY_ID = FieldFactory.init(
      builder, "techEntityId", "TECH_TTY_ID").asSoftLink(
      TechEntityType.INSTANCE);
  
  /** the EXT CODE of the actor. */
  public static final StringField EXT_CODE = FieldFactory.init(
      builder, "extCode", "EXT_CODE").asString(20);

  /** the telephone number of the actor. */
  public static final StringField TEL_NUM = FieldFactory.init(
      builder, "telNum", "TEL_NUM").asString();

  /** the EMAIL of the actor. */
  public static final StringField EMAIL = FieldFactory.init(
      builder, "mail", "EMAIL").asString(80);

  /** the job description of the actor. */
  public static final StringField JOB_DESC = FieldFactory.init(
      builder, "jobDesc", "JOB_DESC").asString(255);

  /** the URL picture of the actor. */
  public static final StringField URL = FieldFactory.init(
      builder, "url", "URL_PICTURE").asString(255);

  
  /** whether the actor is alive. */
  public static final BooleanField ACTOR_ALIVE = FieldFactory.init(builder, "isAlive",
      "ACTOR_ALIVE").asBoolean();
  
  
  /**
   * In-memory actor row used for fixed values such as MO_UNDEFINED; text fields other than name
   * and login are set to empty strings rather than left null.
   */
  public static class MoTTypoType extends WritableManagedObject {
    public MoTTypoType(int id, String login, String name, Integer techEntityId) {
      super(INSTANCE);
      set(ID, id);
      set(LAST_NAME, name);
      set(LOGIN, login);
      set(FIRST_NAME, "");
      set(EXT_CODE, login);
      set(EXT_NAME, name);
      set(GENDER, "");
      set(TEL_NUM, "");
      set(EMAIL, "");
      set(JOB_DESC, "");
      set(URL, "");
      set(TECH_ENTITY_ID, techEntityId);
      set(ACTOR_ALIVE, true);
    
      // Registers the object with the type builder as it is built, so each instance becomes part
      // of the type's own rows.
      builder.add(this);
    }
    
    public Integer getId() {
      return get(ID);
    }
  }

  static {
    builder.addKey(ID);

    builder.createIndexFromPk();
    TypeStringifiers.setNamingField(builder, LAST_NAME);
    TypeStringifiers.setCodeField(builder, EXT_CODE);

    TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
      @Override
      public String toString(ManagedObject actor, ReadOnlyMoSet moSet) {
        // A null actor is rendered as an empty string instead of failing.
        if (actor == null) {
          return "";
        }
        String lastName = actor.get(LAST_NAME);
        String firstName = actor.get(FIRST_NAME);
        // Missing names are dropped from the label: both missing gives "(empty)", one missing
        // gives the other alone, both present gives "last first".
        if (lastName == null) {
          if (firstName == null) {
            return "(empty)";
          }
          return firstName;
        }
        else {
          if (firstName == null) {
            return lastName;
          }
          return lastName + " " + firstName;
        }
      }
    });
  }

  /** Undefined actor value. */
  public static final MoTTypoType MO_UNDEFINED =
      new ActorsType.MoTTypoType(-1, "-", "-",
          TechEntityType.BRABETOR_SECURED_ENTITY_ID);

}
