/*
 * Holds global state for the model extension declared in XML: one replaceable handler that
 * supplies the XML, and the parse callback that tags types and fields with additional-data keys.
 * During loadObjectTypes, each new type is marked extended, and a main type is linked to its
 * extension only if the main type is in the authorized set. Audited types get four audit fields,
 * typology description ids are attached to link fields that target a typology, and extensions of
 * the instrument type get a distant modification-date provider. The static queries read these keys
 * back. The one-argument loadObjectTypes reads the XML from whatever handler is set, the NULL
 * handler included.
 */
package com.brabetor.metamodel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.sql.xml.ObjectTypeBuilderContainer;
import com.brabetor.core.sql.xml.XmlExtendedModelParser;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.rate.YieldCurveKPType;
import com.brabetor.metamodel.functions.rate.YieldCurvePointType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexQuoteType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.utils.DistantModifDateProvider;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.portfolio.PortfolioPerformancesType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class to manipulate an extended Object Type.
 */
public final class ExtendedModel {

  /**
   * Object types loaded from xml carry this embedded information with a
   * Boolean.TRUE value.
   */
  public static final KeyInfo<Boolean> IS_EXTENDED_MODEL = TypeKeyInfoGenerator.createKey();

  /**
   * This embedded information is used to attach an extended object type to an
   * object type.
   */
  public static final KeyInfo<ObjectType> EXTENDED_OBJECT_TYPE = TypeKeyInfoGenerator.createKey();

  /**
   * This embedded information is used to attach an object type to an extended
   * object type.
   */
  private static final KeyInfo<ObjectType> MAIN_OBJECT_TYPE = TypeKeyInfoGenerator.createKey();

  /**
   * Set only by segmentableFieldFound and read back by isSegmentableField and getTypoDescrId.
   */
  private static final KeyInfo<Integer> TYPO_DESC_ID = TypeKeyInfoGenerator.createKey();

  /**
   * This embedded key is used to attach an object type to the field describing
   * its creation date.
   */
  public static final KeyInfo<DateField> CREATION_DATE_FIELD_KEY = TypeKeyInfoGenerator.createKey();

  /**
   * This embedded key is used to attach an object type to the field describing
   * its modification date.
   */
  public static final KeyInfo<DateField> MODIF_DATE_FIELD_KEY = TypeKeyInfoGenerator.createKey();

  // Only these object types may be extended
  static final Set<ObjectType> AUTHORIZED_EXTENDED_OBJECT_TYPES = new HashSet<ObjectType>(
          Arrays.<ObjectType>asList(InstrumentType.INSTANCE,
      ATTRInstrumentType.INSTANCE,
      PortfolioType.INSTANCE,
      PortfolioShareClassType.INSTANCE,
      BenchmarkType.INSTANCE,
      CompositeIndexType.INSTANCE,
      GipsCompositeType.INSTANCE,
      GipsFirmType.INSTANCE,
      ShareNetValueType.INSTANCE,
      ATTRHoldingType.INSTANCE, IndexWeightingsType.INSTANCE, IndexQuoteType.INSTANCE,
      ATTRTransactionType.INSTANCE,
      YieldCurveKPType.INSTANCE, YieldCurvePointType.INSTANCE, YieldCurveType.INSTANCE,
      ThirdPartyType.INSTANCE, PortfolioPerformancesType.INSTANCE
    ));

  private static final Log log = LogFactory.getLog(ExtendedModel.class);

  private static final ExtendedModel INSTANCE = new ExtendedModel();

  /**
   * Starts as the NULL sentinel. isInitialised compares against it by identity, so forcing NULL
   * back in makes the model count as uninitialised again.
   */
  private ExtendedModelHandler extendedModelHandler = ExtendedModelHandler.NULL;

  private ExtendedModel() {
    // must no be initialisable.
  }

  /**
   * Sets the {@link ExtendedModelHandler} in place, unless one has already
   * been set.
   */
  public static void initExtendedModelHandler(ExtendedModelHandler extendedModelHandler) {

    // The first non-NULL handler wins and later calls are ignored. Passing NULL leaves the model
    // uninitialised, so a later call can still install a handler.
    if (isInitialised()) {
      return;
    }

    INSTANCE.extendedModelHandler = extendedModelHandler;
  }

  /**
   * Replaces the handler unconditionally, even after initialisation.
   */
  public static void forceInitExtendedModelHandler(ExtendedModelHandler extendedModelHandler) {
    INSTANCE.extendedModelHandler = extendedModelHandler;
  }

  public static boolean isInitialised() {
    return INSTANCE.extendedModelHandler != ExtendedModelHandler.NULL;
  }

  static void loadObjectTypes(ObjectTypeRepositoryBuilder repositoryBuilder) {
    // Reads the XML from the handler current at call time.
    String extendedModelXml = INSTANCE.extendedModelHandler.getExtendedModelXml();
    loadObjectTypes(repositoryBuilder, extendedModelXml);
  }

  public static void loadObjectTypes(
          ObjectTypeRepositoryBuilder repositoryBuilder, String extendedModelXml) {

    // Leaves the builder untouched when StringUtils.isEmptyString reports the XML empty.
    if (StringUtils.isEmptyString(extendedModelXml)) {
      return;
    }

    try {
      // Parse errors are logged and swallowed; the caller gets no exception, and only the log
      // shows the failure.
      XmlExtendedModelParser.parse(extendedModelXml, repositoryBuilder, new ExtendedObectTypeCreatedCallback());
    } catch (Exception e) {
      log.error("An error has occurred during Data Model Extensibility parsing", e);
    }

  }

  private static class ExtendedObectTypeCreatedCallback implements ObjectTypeBuilderContainer.ObjectTypeCreatedCallback {

    /**
     * Seeded with the ids already in the typology description type's initial data. Each callback
     * instance keeps its own set, so clashes with those ids or repeats within one parse are
     * detected.
     */
    private final Set<Integer> registeredTypoDesccIds =
      TypologyDescriptionType.INSTANCE.getInitialMos().getUniqueValues(TypologyDescriptionType.TYPOLOGY_DESCR_ID);

    public void newObjectTypeCreated(ObjectType objectType) {
      objectType.registerAdditionalData(IS_EXTENDED_MODEL, true);
    }

    /**
     * An extension of a type outside the authorized set gets no links, so getExtendedType returns
     * null for that main type, and getObjectTypes lists the extension as a standalone extended
     * type.
     */
    public void extendedObjectTypeFound(ObjectType objectType, ObjectType extObjectType) {
      if (AUTHORIZED_EXTENDED_OBJECT_TYPES.contains(objectType)) {
        objectType.registerAdditionalData(EXTENDED_OBJECT_TYPE, extObjectType);
        extObjectType.registerAdditionalData(MAIN_OBJECT_TYPE, objectType);
      }
    }

    /**
     * Adds four audit fields with fixed column names and registers each under the key that
     * isTechnicalField checks.
     */
    public void auditedObjectTypeFound(ObjectTypeBuilder objectTypeBuilder) {
      ObjectType objectType = objectTypeBuilder.getObjectType();

      DateField creationDateField = FieldFactory.init(objectTypeBuilder, "creationDate", "REC_CREATION_DATE").asCreationDate();
      objectType.registerAdditionalData(CREATION_DATE_FIELD_KEY, creationDateField);

      DateField modificationDateField = FieldFactory.init(objectTypeBuilder, "modifDate", "REC_MODIF_DATE").asModificationDate();
      objectType.registerAdditionalData(MODIF_DATE_FIELD_KEY, modificationDateField);

      LinkField creationUserId = FieldFactory.init(objectTypeBuilder, "creationUserId", "CREATION_USER_ID")
              .asLink(TechUserType.INSTANCE);
      objectType.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, creationUserId);

      LinkField modifUserId = FieldFactory.init(objectTypeBuilder, "modificationUserId", "MODIF_USER_ID")
              .asLink(TechUserType.INSTANCE);
      objectType.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, modifUserId);
    }

    /**
     * A null id is ignored. A duplicate id is logged as an error but is still attached if the
     * field qualifies. Only link fields whose target is a typology receive the id, and the id is
     * then added to the set.
     */
    public void segmentableFieldFound(Field field, Integer typoDescrId) {

      if (typoDescrId == null) {
        return;
      }

      if (registeredTypoDesccIds.contains(typoDescrId)) {
        log.error("typoDescrId '" + typoDescrId + "' is already used");
      }

      if (field instanceof LinkField && ((LinkField) field).getTargetType().isTypology()) {
        field.registerAdditionalData(TYPO_DESC_ID, typoDescrId);
        registeredTypoDesccIds.add(typoDescrId);
      } else {
        log.warn("typoDescrId '" + typoDescrId + "' is ignored because the field " + field.getName() + " is not linked to a typology");
      }

    }

    /**
     * Depends on extendedObjectTypeFound having already set MAIN_OBJECT_TYPE; without it the
     * lookup yields null, the equals test is false and no provider is registered.
     */
    public void registerDistantModifDateProvider(ObjectType extObjectType) {
      ObjectType objectType = extObjectType.getAdditionalData(MAIN_OBJECT_TYPE);

      if (InstrumentType.INSTANCE.equals(objectType)) {
        extObjectType.registerAdditionalData(DistantModifDateProvider.DISTANT_MODIF_DATE,
          new DistantModifDateProvider(InstrumentType.MODIF_DATE, extObjectType.getSingleKey()));
      }

    }

  }

  public static boolean isSegmentableField(Field field) {
    return TYPO_DESC_ID.getAdditionalData(field) != null;
  }

  public static Integer getTypoDescrId(Field field) {
    return TYPO_DESC_ID.getAdditionalData(field);
  }

  public static ObjectType getExtendedType(ObjectType objectType) {
    return objectType.getAdditionalData(EXTENDED_OBJECT_TYPE);
  }

  /**
   * Boolean.TRUE.equals treats a missing key the same as false, so types not built by the XML
   * callback are never extended.
   */
  public static boolean isExtendedType(ObjectType objectType) {
    return Boolean.TRUE.equals(objectType.getAdditionalData(IS_EXTENDED_MODEL));
  }

  /**
   * Keeps, in repository iteration order, only extended types that are not typologies, not lg
   * typologies and not extensions linked to a main type.
   */
  public static List<ObjectType> getObjectTypes(ObjectTypesRepository objectTypesRepository) {
    List<ObjectType> extendedObjectType = new ArrayList<ObjectType>();

    for (ObjectType objectType : objectTypesRepository) {
      if (!isExtendedType(objectType)) {
        continue;
      }
      if (objectType.isTypology()) {
        continue;
      }
      if (objectType.isLgTypology()) {
        continue;
      }
      if (getMainExtendedType(objectType) != null) {
        continue;
      }
      extendedObjectType.add(objectType);
    }

    return extendedObjectType;
  }

  /**
   * A field is technical when it equals one of the four audit fields registered on its own object
   * type; for a type that has no audit keys, none of the lookups match.
   */
  public static boolean isTechnicalField(Field field) {
    ObjectType objectType = field.getObjectType();
    return field.equals(CREATION_DATE_FIELD_KEY.getAdditionalData(objectType))
      || field.equals(MODIF_DATE_FIELD_KEY.getAdditionalData(objectType))
      || field.equals(TechUserType.CREATION_USER_FIELD_KEY.getAdditionalData(objectType))
      || field.equals(TechUserType.MODIF_USER_FIELD_KEY.getAdditionalData(objectType));
  }

  private static ObjectType getMainExtendedType(ObjectType extObjectType) {
    return extObjectType.getAdditionalData(MAIN_OBJECT_TYPE);
  }

}
