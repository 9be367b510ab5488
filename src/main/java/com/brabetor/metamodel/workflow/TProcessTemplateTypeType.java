/*
 * Defines the fixed set of process template kinds as a system typology stored in
 * T_PROCESS_TEMPLATE_TYPE, and answers two questions about a kind: which entity type it works on
 * and which prompt types it accepts. Each kind is an int id with a matching row object. visitType
 * dispatches an id to a TypeVisitor. EntityTypeDetectionVisitor records an object type and entity
 * id, and PromptTypeDetectionVisitor collects prompt type rows. getSupportedPromptTypes and
 * isPromptTypeSupported wrap the prompt visitor so callers pass only ids. Static initialisers run
 * in textual order, so the key and stringifier setup happens before any row is built.
 */
package com.brabetor.metamodel.workflow;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;

import java.util.ArrayList;
import java.util.List;

public class TProcessTemplateTypeType
{
  /**
   * One builder is shared by the field definitions, the static block and the row constructor.
   * Every row object registers itself through this builder.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TProcessTemplateType") //
                                                                                                 .setTableName("T_PROCESS_TEMPLATE_TYPE") //
                                                                                                 .setAsTypology()
                                                                                                 .setAsSystem();

  /**
   * The object type comes from the builder before any field exists. Rows and the functional key
   * registration later refer to this same instance.
   */
  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * ID is the only key column and cannot be null. It holds the int constants declared below, from
   * -1 to 6.
   */
  public static final IntegerField ID        = FieldFactory.init(builder, "id", "ID")
                                                   .setNullAllowed(false)
                                                   .asInteger();

  /**
   * EXT_CODE allows at most 20 characters. Rows copy their name into it, so a name such as
   * "PORTFOLIO_DATA" (14 characters) must stay within that limit.
   */
  public static final StringField EXT_CODE   = FieldFactory.init(builder, "extCode", "EXT_CODE")
                                                                                   .asString(20);

  public static final StringField EXT_NAME   = FieldFactory.init(builder, "extName", "EXT_NAME")
                                                                                   .asString(40);

  static
  {
    // ID becomes the whole primary key, and the index is then created from that key.
    builder.addKey(ID);
    builder.createIndexFromPk();
    TypeStringifiers.setNamingField(builder, EXT_NAME);
    TypeStringifiers.setCodeField(builder, EXT_CODE);
    // EXT_CODE is the functional key, so each row needs a distinct code. Here every code equals
    // the row's name.
    FunctionalKeyUtils.registerFunctionalKey(INSTANCE, EXT_CODE);

    // Linking the translation type is deferred to the builder's post-init callback. The callback
    // attaches TProcessTemplateTypeLgType and uses its NAME field as the translated name.
    builder.postInit(new ObjectType.CompleteInit()
    {
      @Override
      @SuppressWarnings("deprecation")
      public void complete()
      {
        builder.createLg(TProcessTemplateTypeLgType.INSTANCE).translateName(TProcessTemplateTypeLgType.NAME);
      }
    });
  }

  // Valeurs pour le champ ID en base
  public static final int UNDEFINED        = -1;
  /**
   * visitType switches on these values. Adding a kind means adding a constant, a row, a case in
   * visitType and a method in TypeVisitor.
   */
  public static final int REFERENCE_DATA   = 1;
  public static final int INDEX_DATA       = 2;
  public static final int PORTFOLIO_DATA   = 3;
  public static final int GENERIC          = 4;
  public static final int FIRM             = 5;
  public static final int COMPOSITE        = 6;

  /**
   * Each constructor call sets ID, writes the same string into EXT_NAME and EXT_CODE, and adds the
   * object to the shared builder. Constructing the object is therefore all it takes to declare a
   * row.
   */
  public static class MoTProcessTemplateType extends WritableManagedObject
  {
    public MoTProcessTemplateType(Integer id, String name)
    {
      super(INSTANCE);
      this.set(ID, id);
      this.set(EXT_NAME, name);
      this.set(EXT_CODE, name);
      builder.add(this);
    }

    public Integer getId()
    {
      return this.get(ID);
    }
  }

  /**
   * The seven rows in id order. The UNDEFINED row uses "-" as both its name and its code.
   */
  public static final MoTProcessTemplateType MO_UNDEFINED        = new MoTProcessTemplateType(UNDEFINED, "-");
  public static final MoTProcessTemplateType MO_REFERENCE_DATA   = new MoTProcessTemplateType(REFERENCE_DATA, "REFERENCE_DATA");
  public static final MoTProcessTemplateType MO_INDEX_DATA       = new MoTProcessTemplateType(INDEX_DATA, "INDEX_DATA");
  public static final MoTProcessTemplateType MO_PORTFOLIO_DATA   = new MoTProcessTemplateType(PORTFOLIO_DATA, "PORTFOLIO_DATA");
  public static final MoTProcessTemplateType MO_GENERIC          = new MoTProcessTemplateType(GENERIC, "GENERIC");
  public static final MoTProcessTemplateType MO_FIRM             = new MoTProcessTemplateType(FIRM, "FIRM");
  public static final MoTProcessTemplateType MO_COMPOSITE        = new MoTProcessTemplateType(COMPOSITE, "COMPOSITE");

  /**
   * On retourne la liste de tous les types de templates.
   *
   * @return la liste des types de templates
   */
  public static List<MoTProcessTemplateType> getAllProcessTemplatesType()
  {
    // A new list is built on every call, in ascending id order from UNDEFINED (-1) to COMPOSITE
    // (6). A caller can change it without affecting other callers.
    List<MoTProcessTemplateType> result = new ArrayList<>();
    result.add(MO_UNDEFINED);
    result.add(MO_REFERENCE_DATA);
    result.add(MO_INDEX_DATA);
    result.add(MO_PORTFOLIO_DATA);
    result.add(MO_GENERIC);
    result.add(MO_FIRM);
    result.add(MO_COMPOSITE);
    return result;
  }

  /**
   * The switch unboxes templateTypeId, so a null id throws NullPointerException before any visitor
   * method runs. For example, 5 calls visitFirm.
   */
  public static void visitType(Integer templateTypeId, TypeVisitor visitor)
  {
    switch (templateTypeId)
    {
      case UNDEFINED:
        visitor.visitUndefined();
        break;
      case REFERENCE_DATA:
        visitor.visitReference();
        break;
      case INDEX_DATA:
        visitor.visitIndex();
        break;
      case PORTFOLIO_DATA:
        visitor.visitPortfolio();
        break;
      case GENERIC:
        visitor.visitGeneric();
        break;
      case FIRM:
        visitor.visitFirm();
        break;
      case COMPOSITE:
        visitor.visitComposite();
        break;
      default:
        // Any id outside -1..6, such as 0 or 7, is rejected with the message key and the offending
        // id instead of being ignored.
        throw new InvalidDataException(Message.error("msg.visitor.unknownID").set("ID", templateTypeId));
    }
  }

  /**
   * Each method matches one template kind constant. Adding a method forces every implementation to
   * handle the new kind.
   */
  public interface TypeVisitor
  {
    void visitUndefined();

    void visitReference();

    void visitIndex();

    void visitPortfolio();

    void visitGeneric();

    void visitFirm();

    void visitComposite();
  }

  /**
   * After visitType, the getters return the result. A fresh visitor holds a null entityType and an
   * id of 0. The entity ids it sets are separate from template ids: PORTFOLIO_DATA (3) yields 1,
   * and INDEX_DATA (2) yields 4.
   */
  public static class EntityTypeDetectionVisitor implements TypeVisitor
  {
    protected ObjectType entityType;
    private int          entityTypeId;

    public ObjectType getEntityType()
    {
      return entityType;
    }

    public int getEntityTypeId()
    {
      return entityTypeId;
    }

    @Override
    public void visitUndefined()
    {
      // Only the id changes here. entityType keeps its previous value, which is null on a fresh
      // visitor.
      entityTypeId = UNDEFINED;
    }

    @Override
    public void visitReference()
    {
      entityType = BenchmarkType.INSTANCE;
      entityTypeId = 2;
    }

    @Override
    public void visitIndex()
    {
      entityType = CompositeIndexType.INSTANCE;
      entityTypeId = 4;
    }

    @Override
    public void visitPortfolio()
    {
      entityType = PortfolioType.INSTANCE;
      entityTypeId = 1;
    }

    @Override
    public void visitGeneric()
    {
      // GENERIC maps to the in-memory WFGenericEntityType of this package.
      entityType = WFGenericEntityType.INSTANCE;
      entityTypeId = 53;
    }

    @Override
    public void visitFirm()
    {
      entityType = GipsFirmType.INSTANCE;
      entityTypeId = 58;

    }

    @Override
    public void visitComposite()
    {
      entityType = GipsCompositeType.INSTANCE;
      entityTypeId = 60;
    }

  }

  /**
   * Une liste de typologie TPromptType supportée par les typologies de ProcessTemplate.
   *
   */
  public static MoList getSupportedPromptTypes(Integer templateTypeId)
  {
    // A new visitor is built per call, so the result always starts from the six common prompt
    // types. The visitor's own list is returned as it stands.
    PromptTypeDetectionVisitor visitor = new PromptTypeDetectionVisitor();
    visitType(templateTypeId, visitor);
    return visitor.types;
  }

  /**
   * Indique si le type de prompt est supporté par la typologie de ProcessTemplate.
   *
   */
  public static boolean isPromptTypeSupported(Integer promptType, Integer templateTypeId)
  {
    // The prompt rows are reduced to their TPromptTypeType ID values, and promptType is looked up
    // with equals. For INDEX_DATA the candidates are the six common types plus MO_INDEX and
    // MO_INDEX_NAME. An unknown templateTypeId throws instead of returning false.
    MoList supportedPromptTypes = getSupportedPromptTypes(templateTypeId);
    List<Integer> supportedPromptIds = MoUtils.getValues(supportedPromptTypes, TPromptTypeType.ID);
    return supportedPromptIds.contains(promptType);
  }

  /**
   * The constructor seeds six prompt types that every kind accepts. Each visit method then adds
   * two kind-specific types or nothing, so the list ends with 6 or 8 entries.
   */
  private static class PromptTypeDetectionVisitor implements TypeVisitor
  {
    /**
     * getSupportedPromptTypes reads this field directly after the visit.
     */
    private final MoList types = new MoList();

    private PromptTypeDetectionVisitor()
    {
      this.types.add(TPromptTypeType.MO_PERIOD);
      this.types.add(TPromptTypeType.MO_PERIOD_NAME);
      this.types.add(TPromptTypeType.MO_BEGIN_DATE);
      this.types.add(TPromptTypeType.MO_PRODUCTION_DATE);
      this.types.add(TPromptTypeType.MO_USER_ID);
      this.types.add(TPromptTypeType.MO_WF_TASK_EXEC_ID);
    }

    @Override
    public void visitUndefined()
    {
      // Nothing
    }

    @Override
    public void visitReference()
    {
      // REFERENCE_DATA adds the benchmark prompt and its name variant.
      this.types.add(TPromptTypeType.MO_BENCHMARK);
      this.types.add(TPromptTypeType.MO_BENCHMARK_NAME);
    }

    @Override
    public void visitIndex()
    {
      this.types.add(TPromptTypeType.MO_INDEX);
      this.types.add(TPromptTypeType.MO_INDEX_NAME);
    }

    @Override
    public void visitPortfolio()
    {
      this.types.add(TPromptTypeType.MO_PORTFOLIO);
      this.types.add(TPromptTypeType.MO_PORTFOLIO_NAME);

    }

    @Override
    public void visitGeneric()
    {
      // Nothing
    }

    @Override
    public void visitFirm()
    {
      this.types.add(TPromptTypeType.MO_FIRM);
      this.types.add(TPromptTypeType.MO_FIRM_NAME);
    }

    @Override
    public void visitComposite()
    {
      this.types.add(TPromptTypeType.MO_COMPOSITE);
      this.types.add(TPromptTypeType.MO_COMPOSITE_NAME);
    }
  }

}
