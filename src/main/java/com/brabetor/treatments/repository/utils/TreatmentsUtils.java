/*
 * Keeps metadata about treatment types and converts comma-separated parameter text to and from
 * arrays and lists. Registration methods attach values to an ObjectType or Field under private
 * typed keys, and the matching query methods read those same keys back, so a type counts as a
 * given kind of check only after its register call has run. The check queries combine these
 * entries to pick a control phase or an entity type id, or to call through reflection a factory
 * that builds the check's treatment object. Signatures map a signature id to ordered parameter
 * fields, and a static map links treatment definition ids to category ids.
 */
package com.brabetor.treatments.repository.utils;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.KeyTriple;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.impact.ResultCursorUpdater;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.saxstack.parser.XmlParsingException;

public class TreatmentsUtils {

    /**
     * Keys under which this class stores and reads per-type or per-field data. Each register
     * method writes one key, and the is/get methods only test or read that same key, so a new
     * check kind needs its own key plus matching register, is and lookup branches.
     */
    private static final KeyInfo<SequencePreProcessorFactory> PRE_PROCESS = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<TreatmentFunctor> FUNCTOR = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<Map<Integer, Signature>> SIGNATURE = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<TreatmentParamTranslation> PARAM_TRANSLATION = TypeKeyInfoGenerator.createKey();
    /**
     * Each check key holds a KeyPair whose first element is the class providing a static
     * createTreatmentMo and whose second is the ControlPhase. The create methods read the first
     * element; isCheck and getCheckPhase read the second.
     */
    private static final KeyInfo<KeyPair> PORTFOLIO_CHECK = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<KeyPair> CLASSIFICATION_CHECK = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<KeyPair> INDEX_CHECK = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<KeyPair> BENCHMARK_CHECK = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<KeyPair> GIPS_FIRM_CHECK = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<KeyPair> GIPS_PORTFOLIO_CHECK = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<KeyPair> CURRENCY_CHECK = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<KeyPair> GIPS_COMPOSITE_CHECK = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<KeyPair> EXANTE_MULTIFACTOR_CHECK = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<Field[]> CHECK_PARAM = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<Boolean> PURGE_TYPE = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<ResultCursorUpdater> CURSORS = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<Boolean> ONLY_FOR_PTF_STANDARD = TypeKeyInfoGenerator.createKey();
    /**
     * Holds three Booleans in firm, composite, portfolio order, read back by the launchableOn
     * methods.
     */
    private static final KeyInfo<KeyTriple> COMPOSITE_CHECK_LAUNCHABLE_ENTITIES = TypeKeyInfoGenerator.createKey();
    /**
     * Table filled by registerCategory and read by getCategory. It is static, so its entries are
     * shared by every caller, and a later registration for the same definition id replaces the
     * earlier category.
     */
    private static final Map<Integer, Integer> categoryIdbyTreatmentDefId = new HashMap<Integer, Integer>();

    /**
     * Joins the values with commas and no spaces, e.g. {3, 7, 9} gives "3,7,9"; null or empty
     * input gives an empty string.
     */
    public static String getFormatedArray(int[] values) {
        if (values == null || values.length == 0)
            return "";
        final StringBuilder result = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            result.append(values[i]);
            if (i != values.length - 1)
                result.append(",");
        }
        return result.toString();
    }

    /**
     * Follows the collection's iteration order and uses each element's toString. The counter i
     * adds a comma after every element but the last, so [a, b] gives "a,b" and an empty collection
     * gives "".
     */
    public static <T> String getFormatedArray(final Collection<T> values) {
        String result = "";
        int i = 0;
        for (T value : values) {
            result += value.toString();
            if (i < values.size() - 1) {
                result += ",";
            }
            i++;
        }
        return result;
    }

    /**
     * Formats each date with DateUtils.format and joins the results with commas; null gives an
     * empty string.
     */
    public static String getFormatedArray(final Date[] dates) {
        String result = "";
        if (dates == null)
            return result;
        for (int i = 0; i < dates.length; i++) {
            result += DateUtils.format(dates[i]);
            if (i != dates.length - 1)
                result += ",";
        }
        return result;
    }

    /**
     * Parses a comma-separated list such as "3,7" into {3, 7}; empty input and the literal text
     * "null" both give an empty array. String.split drops trailing empty tokens, so "3,7," also
     * gives {3, 7}, while an inner empty token as in "3,,7", or a token with spaces, fails
     * Integer.valueOf and surfaces as an XmlParsingException.
     */
    public static int[] getIntegerArray(String value) throws XmlParsingException {
        try {
            if (StringUtils.isEmptyString(value) || "null".equals(value))
                return new int[0];
            final String[] tempArray = value.split(",");
            final int[] resultArray = new int[tempArray.length];
            for (int i = 0; i < tempArray.length; i++) {
                resultArray[i] = Integer.valueOf(tempArray[i]);
            }
            return resultArray;
        } catch (final NumberFormatException e) {
            throw new XmlParsingException("Attribute is not an integer");
        }
    }

    /**
     * Same parsing as getIntegerArray, but to long values. Only an empty string short-circuits
     * here, so the text "null" reaches Long.valueOf and surfaces as an XmlParsingException.
     */
    public static long[] getLongArray(String value) throws XmlParsingException {
        try {
            if (StringUtils.isEmptyString(value))
                return new long[0];
            final String[] tempArray = value.split(",");
            final long[] resultArray = new long[tempArray.length];
            for (int i = 0; i < tempArray.length; i++) {
                resultArray[i] = Long.valueOf(tempArray[i]);
            }
            return resultArray;
        } catch (final NumberFormatException e) {
            throw new XmlParsingException("Attribute is not an long");
        }
    }

    /**
     * Splits on commas and parses each token with DateUtils.parse. Only a NumberFormatException is
     * turned into an XmlParsingException; any other failure from parse propagates unchanged.
     */
    public static Date[] getDateArray(String value) throws XmlParsingException {
        try {
            if (StringUtils.isEmptyString(value))
                return new Date[0];
            final String[] tempArray = value.split(",");
            final Date[] resultArray = new Date[tempArray.length];
            for (int i = 0; i < tempArray.length; i++) {
                resultArray[i] = DateUtils.parse(tempArray[i]);
            }
            return resultArray;
        } catch (final NumberFormatException e) {
            throw new XmlParsingException("Attribute is not a date");
        }
    }

    /**
     * Same splitting and error handling as getIntegerArray, returning an ArrayList sized to the
     * token count. The text "null" is not treated as empty here.
     */
    public static List<Integer> getIntegerList(String value) throws XmlParsingException {
        try {
            if (StringUtils.isEmptyString(value))
                return new ArrayList<Integer>();
            final String[] tempArray = value.split(",");
            final List<Integer> resultArray = new ArrayList<Integer>(tempArray.length);
            for (String aTempArray : tempArray) {
                resultArray.add(Integer.valueOf(Integer.valueOf(aTempArray)));
            }
            return resultArray;
        } catch (final NumberFormatException e) {
            throw new XmlParsingException("Attribute is not an integer");
        }
    }

    /**
     * Attaches the factory that getSequencePreProcessor later uses to build a preprocessor for
     * managed objects of this type.
     */
    public static void registerSequencePreProcessor(final ObjectType treatmentType,
                                                    final SequencePreProcessorFactory sequencePreProcessor) {
        treatmentType.registerAdditionalData(PRE_PROCESS, sequencePreProcessor);
    }

    /**
     * Keys the category by the definition object's id, so getCategory must be given that same id.
     */
    public static void registerCategory(TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDefMo,
                                        Integer categoryId) {
        categoryIdbyTreatmentDefId.put(treatmentDefMo.getId(), categoryId);
    }

    /**
     * Returns null when no category was registered for the id.
     */
    public static Integer getCategory(Integer treatmentDefId) {
        return categoryIdbyTreatmentDefId.get(treatmentDefId);
    }

    /**
     * The registered functor is how isGipsCheck, getEntityTypeId, getCheckPhase and getField map a
     * treatment type to its definition id, so a type without a functor is skipped by or unusable
     * in those scans.
     */
    public static void registerFunctor(final ObjectType treatmentType, final TreatmentFunctor functor) {
        treatmentType.registerAdditionalData(FUNCTOR, functor);
    }

    /**
     * Looks up the factory registered on the managed object's type and passes every collaborator
     * on to it. Returns null when no factory was registered, so callers must handle a missing
     * preprocessor.
     */
    public static SequencePreProcessor getSequencePreProcessor(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
        SequencePreProcessorFactory sequencePreProcessorFactory = treatmentMo.getObjectType().getAdditionalData(PRE_PROCESS);
        if(sequencePreProcessorFactory == null)
            return null;
        return sequencePreProcessorFactory.create(treatmentMo, servicesRepository, db, provider, taskFunctorFactoryRepository, messageCollector);
    }

    public static TreatmentFunctor getFunctor(ObjectType treatmentType) {
        return treatmentType.getAdditionalData(FUNCTOR);
    }

    public static void registerParamTranslation(Field field, TreatmentParamTranslation paramTranslation) {
        field.registerAdditionalData(PARAM_TRANSLATION, paramTranslation);
    }

    /**
     * Reads through the key itself rather than through the field; gives whatever
     * registerParamTranslation stored for this field.
     */
    public static TreatmentParamTranslation getParamTranslation(Field field) {
        return PARAM_TRANSLATION.getAdditionalData(field);
    }

    /**
     * Stores the factory class and phase under the portfolio key, and separately the
     * withOutAggregatedPtf flag that isOnlyForPortfolioStandard reads; this is the only method
     * that writes that flag.
     */
    public static void registerAsPortfolioCheck(ObjectType treatmentType, Class aClass, ControlPhase phase, boolean withOutAggregatedPtf) {
        treatmentType.registerAdditionalData(PORTFOLIO_CHECK, new KeyPair(aClass, phase));
        treatmentType.registerAdditionalData(ONLY_FOR_PTF_STANDARD, withOutAggregatedPtf);
    }

    public static void registerAsGipsFirmCheck(ObjectType treatmentType, Class aClass, ControlPhase phase) {
        treatmentType.registerAdditionalData(GIPS_FIRM_CHECK, new KeyPair(aClass, phase));
    }

    public static void registerAsGipsCompositeCheck(ObjectType treatmentType, Class aClass, ControlPhase phase) {
        treatmentType.registerAdditionalData(GIPS_COMPOSITE_CHECK, new KeyPair(aClass, phase));
    }

    public static void registerAsGipsPortfolioCheck(ObjectType treatmentType, Class aClass, ControlPhase phase) {
        treatmentType.registerAdditionalData(GIPS_PORTFOLIO_CHECK, new KeyPair(aClass, phase));
    }

    public static void registerAsCurrencyCheck(ObjectType treatmentType, Class aClass, ControlPhase phase) {
        treatmentType.registerAdditionalData(CURRENCY_CHECK, new KeyPair(aClass, phase));
    }

    /**
     * Reduces the listed entity type ids to three flags. For example, (58, 1) gives firm true,
     * composite false and portfolio true; ids not tested below are ignored. A second call for the
     * same type replaces the first.
     */
    public static void registerCompositeCheckLaunchableEntities(ObjectType treatmentType, Integer... entityTypes) {
        List<Integer> entityTypesList = Arrays.asList(entityTypes);

        // entity type ids: 58 firm, 60/73 composites, 1/13 portfolios
        boolean onFirm = entityTypesList.contains(58);
        boolean onComposite = entityTypesList.contains(60) || entityTypesList.contains(73);
        boolean onPortfolio = entityTypesList.contains(1) || entityTypesList.contains(13);

        treatmentType.registerAdditionalData(COMPOSITE_CHECK_LAUNCHABLE_ENTITIES, new KeyTriple(onFirm, onComposite, onPortfolio));
    }

    /**
     * False when nothing was registered; otherwise unboxes the stored first flag.
     */
    public static boolean launchableOnFirm(ObjectType treatmentType) {
        Object launchableEntityType = treatmentType.getAdditionalData(COMPOSITE_CHECK_LAUNCHABLE_ENTITIES);
        return launchableEntityType != null && (Boolean) ((KeyTriple) launchableEntityType).getFirst();
    }

    public static boolean launchableOnComposite(ObjectType treatmentType) {
        Object launchableEntityType = treatmentType.getAdditionalData(COMPOSITE_CHECK_LAUNCHABLE_ENTITIES);
        return launchableEntityType != null && (Boolean) ((KeyTriple) launchableEntityType).getSecond();
    }

    public static boolean launchableOnPortfolio(ObjectType treatmentType) {
        Object launchableEntityType = treatmentType.getAdditionalData(COMPOSITE_CHECK_LAUNCHABLE_ENTITIES);
        return launchableEntityType != null && (Boolean) ((KeyTriple) launchableEntityType).getThird();
    }

    /**
     * isPurgeType only tests whether a value is present, so the TRUE stored here is not itself
     * read.
     */
    public static void registerAsPurge(ObjectType treatmentType) {
        treatmentType.registerAdditionalData(PURGE_TYPE, Boolean.TRUE);
    }

    public static void registerAsClassificationCheck(ObjectType treatmentType, Class aClass, ControlPhase phase) {
        treatmentType.registerAdditionalData(CLASSIFICATION_CHECK, new KeyPair(aClass, phase));
    }

    public static void registerAsIndexCheck(ObjectType treatmentType, Class aClass, ControlPhase phase) {
        treatmentType.registerAdditionalData(INDEX_CHECK, new KeyPair(aClass, phase));
    }

    public static void registerAsBenchmarkCheck(ObjectType treatmentType, Class aClass, ControlPhase phase) {
        treatmentType.registerAdditionalData(BENCHMARK_CHECK, new KeyPair(aClass, phase));
    }

    public static void registerAsExanteMultifactorCheck(ObjectType treatmentType, Class aClass, ControlPhase phase) {
        treatmentType.registerAdditionalData(EXANTE_MULTIFACTOR_CHECK, new KeyPair(aClass, phase));
    }

    /**
     * Each is*Check method only tests whether its key holds a value; the class and phase stored by
     * the register call are not checked here.
     */
    public static boolean isPortfolioCheck(ObjectType treatmentType) {
        final Object additionalData = treatmentType.getAdditionalData(PORTFOLIO_CHECK);
        return additionalData != null;
    }

    public static boolean isCompositePortfolioCheck(ObjectType treatmentType) {
        final Object additionalData = treatmentType.getAdditionalData(GIPS_PORTFOLIO_CHECK);
        return additionalData != null;
    }

    public static boolean isCompositeFirmCheck(ObjectType treatmentType) {
        final Object additionalData = treatmentType.getAdditionalData(GIPS_FIRM_CHECK);
        return additionalData != null;
    }

    public static boolean isCompositeCheck(ObjectType treatmentType) {
        final Object additionalData = treatmentType.getAdditionalData(GIPS_COMPOSITE_CHECK);
        return additionalData != null;
    }

    public static boolean isPurgeType(ObjectType treatmentType) {
        final Object additionalData = treatmentType.getAdditionalData(PURGE_TYPE);
        return additionalData != null;
    }

    /**
     * True when any of the three composite-related registrations is present.
     */
    public static boolean isGipsCheck(ObjectType treatmentType) {
        return  isCompositeCheck(treatmentType) ||
                isCompositeFirmCheck(treatmentType) ||
                isCompositePortfolioCheck(treatmentType);
    }

    /**
     * Scans every type in the repository, skipping those without a functor. Returns true as soon
     * as a type whose definition id equals treatmentDefId is a GIPS check, so when several types
     * share the id, a match on any one of them is enough.
     */
    public static boolean isGipsCheck(Integer treatmentDefId, ObjectTypesRepository treatmentTypesRepository) {
        for (ObjectType treatmentType : treatmentTypesRepository) {
            TreatmentFunctor functor = TreatmentsUtils.getFunctor(treatmentType);
            if (functor != null && functor.getTreatmentDef().get(TreatmentDefinitionType.ID).equals(treatmentDefId)
                    && TreatmentsUtils.isGipsCheck(treatmentType)) {
                return true;
           }
        }
        return false;
    }

    public static boolean isClassificationCheck(ObjectType treatmentType) {
        final Object additionalData = treatmentType.getAdditionalData(CLASSIFICATION_CHECK);
        return additionalData != null;
    }

    public static boolean isExanteMultifactorPortfolioCheck(ObjectType treatmentType) {
        final Object additionalData = treatmentType.getAdditionalData(EXANTE_MULTIFACTOR_CHECK);
        return additionalData != null;
    }

    public static boolean isIndexCheck(ObjectType treatmentType) {
        final Object additionalData = treatmentType.getAdditionalData(INDEX_CHECK);
        return additionalData != null;
    }

    public static boolean isBenchmarkCheck(ObjectType treatmentType) {
        final Object additionalData = treatmentType.getAdditionalData(BENCHMARK_CHECK);
        return additionalData != null;
    }

    public static boolean isCurrencyCheck(ObjectType treatmentType) {
        final Object additionalData = treatmentType.getAdditionalData(CURRENCY_CHECK);
        return additionalData != null;
    }

    /**
     * The fields given here are the ones updateTreatmentMoWithParams copies; a later call replaces
     * the whole array.
     */
    public static void registerAdditionalCheckParams(ObjectType treatmentType, Field... params) {
        treatmentType.registerAdditionalData(CHECK_PARAM, params);
    }

    /**
     * Uses only the first parameter object. For each field registered with
     * registerAdditionalCheckParams, it copies that field's value from the parameter object into a
     * builder cloned from treatmentMo, then returns the built object. An empty list returns
     * treatmentMo as passed.
     */
    public static ManagedObject updateTreatmentMoWithParams(ObjectType treatmentType, ManagedObject treatmentMo, List<ManagedObject> paramMos) {
        if (!paramMos.isEmpty()) {
            ManagedObject paramMo = paramMos.get(0);
            ManagedObjectBuilder builder = treatmentMo.cloneBuilder();
            final Field[] params = TreatmentsUtils.getAdditionalParams(treatmentType);
            for (Field param : params) {
                builder.set(param, paramMo.get(param));
            }
            treatmentMo = builder.getMo();
        }
        return treatmentMo;
    }

    /**
     * Returns an empty array rather than null so callers can loop over it directly.
     */
    public static Field[] getAdditionalParams(ObjectType treatmentType) {
        final Field[] fields = treatmentType.getAdditionalData(CHECK_PARAM);
        if (fields == null)
            return new Field[0];
        return fields;
    }

    /**
     * Only check types are considered, and the first one whose definition id matches decides the
     * result. The categories are tested in a fixed order: classification, then the three
     * portfolio-style checks, index, composite, firm, benchmark and currency. A type registered
     * under several categories gets the id of the first one in that order. Returns null when no
     * check type has this definition id.
     */
    public static Integer getEntityTypeId(Integer treatmentDefId, ObjectTypesRepository treatmentTypesRepository) {
        for (ObjectType treatmentType : treatmentTypesRepository) {
            if (isCheck(treatmentType)) {
                TreatmentFunctor functor = TreatmentsUtils.getFunctor(treatmentType);
                TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef = functor.getTreatmentDef();
                if (treatmentDef.get(TreatmentDefinitionType.ID).equals(treatmentDefId)) {
                    if (TreatmentsUtils.isClassificationCheck(treatmentType)) {
                        return 1;
                    } else if (TreatmentsUtils.isPortfolioCheck(treatmentType)
                            || TreatmentsUtils.isCompositePortfolioCheck(treatmentType)
                            || TreatmentsUtils.isExanteMultifactorPortfolioCheck(treatmentType)) {
                        return 1;
                    } else if (TreatmentsUtils.isIndexCheck(treatmentType)) {
                        return 4;
                    } else if (TreatmentsUtils.isCompositeCheck(treatmentType)) {
                        return 60;
                    } else if (TreatmentsUtils.isCompositeFirmCheck(treatmentType)) {
                        return 58;
                    } else if (TreatmentsUtils.isBenchmarkCheck(treatmentType)) {
                        return 2;
                    } else if (TreatmentsUtils.isCurrencyCheck(treatmentType)) {
                        return 19;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Union of all check registrations: a type that holds any one of the check keys counts.
     */
    public static boolean isCheck(ObjectType treatmentType) {
        return isPortfolioCheck(treatmentType) || isIndexCheck(treatmentType) ||
                isClassificationCheck(treatmentType) || isGipsCheck(treatmentType) ||
                isExanteMultifactorPortfolioCheck(treatmentType) || isBenchmarkCheck(treatmentType) ||
                isCurrencyCheck(treatmentType);
    }

    /**
     * Tests the categories in a fixed order and stops at the first one that is registered on the
     * type and whose entity type id equals entityTypeId. The answer is then whether its stored
     * phase is the same reference as phase, and later categories are not consulted even when the
     * phase differs. Returns false when no category matches the entity type.
     */
    public static boolean isCheck(Integer entityTypeId, ObjectType treatmentType, ControlPhase phase) {
        if (isPortfolioCheck(treatmentType) && Integer.valueOf(TEntityTypeType.PORTFOLIO).equals(entityTypeId)) {
            KeyPair keyPair = treatmentType.getAdditionalData(TreatmentsUtils.PORTFOLIO_CHECK);
            ControlPhase controlPhase = (ControlPhase) keyPair.getSecond();
            return controlPhase == phase;
        }

        if (isExanteMultifactorPortfolioCheck(treatmentType) && Integer.valueOf(TEntityTypeType.PORTFOLIO).equals(entityTypeId)) {
            KeyPair keyPair = treatmentType.getAdditionalData(TreatmentsUtils.EXANTE_MULTIFACTOR_CHECK);
            ControlPhase controlPhase = (ControlPhase) keyPair.getSecond();
            return controlPhase == phase;
        }

        if (isIndexCheck(treatmentType) && Integer.valueOf(TEntityTypeType.INDEX).equals(entityTypeId)) {
            KeyPair keyPair = treatmentType.getAdditionalData(TreatmentsUtils.INDEX_CHECK);
            ControlPhase controlPhase = (ControlPhase) keyPair.getSecond();
            return controlPhase == phase;
        }

        if (isBenchmarkCheck(treatmentType) && Integer.valueOf(2).equals(entityTypeId)) {
            KeyPair keyPair = treatmentType.getAdditionalData(TreatmentsUtils.BENCHMARK_CHECK);
            ControlPhase controlPhase = (ControlPhase) keyPair.getSecond();
            return controlPhase == phase;
        }

        if (isCurrencyCheck(treatmentType) && Integer.valueOf(19).equals(entityTypeId)) {
            KeyPair keyPair = treatmentType.getAdditionalData(TreatmentsUtils.CURRENCY_CHECK);
            ControlPhase controlPhase = (ControlPhase) keyPair.getSecond();
            return controlPhase == phase;
        }

        if (isClassificationCheck(treatmentType) && Integer.valueOf(42).equals(entityTypeId)) {
            KeyPair keyPair = treatmentType.getAdditionalData(TreatmentsUtils.CLASSIFICATION_CHECK);
            ControlPhase controlPhase = (ControlPhase) keyPair.getSecond();
            return controlPhase == phase;
        }

        if (isCompositePortfolioCheck(treatmentType) && Integer.valueOf(TEntityTypeType.PORTFOLIO).equals(entityTypeId)) {
            KeyPair keyPair = treatmentType.getAdditionalData(TreatmentsUtils.GIPS_PORTFOLIO_CHECK);
            ControlPhase controlPhase = (ControlPhase) keyPair.getSecond();
            return controlPhase == phase;
        }

        if (isCompositeFirmCheck(treatmentType) && Integer.valueOf(58).equals(entityTypeId)) {
            KeyPair keyPair = treatmentType.getAdditionalData(TreatmentsUtils.GIPS_FIRM_CHECK);
            ControlPhase controlPhase = (ControlPhase) keyPair.getSecond();
            return controlPhase == phase;
        }

        if (isCompositeCheck(treatmentType) && Integer.valueOf(60).equals(entityTypeId)) {
            KeyPair keyPair = treatmentType.getAdditionalData(TreatmentsUtils.GIPS_COMPOSITE_CHECK);
            ControlPhase controlPhase = (ControlPhase) keyPair.getSecond();
            return controlPhase == phase;
        }

        return false;
    }

    /**
     * True only for TEntityTypeType.PORTFOLIO, and only when registerAsPortfolioCheck stored TRUE
     * for withOutAggregatedPtf; any other entity type gives false.
     */
    public static boolean isOnlyForPortfolioStandard(Integer entityTypeId, ObjectType treatmentObjectType) {
        if (Integer.valueOf(TEntityTypeType.PORTFOLIO).equals(entityTypeId)) {
            Object additionalData = treatmentObjectType.getAdditionalData(ONLY_FOR_PTF_STANDARD);
            return additionalData != null && Boolean.TRUE.equals(additionalData);
        }

        return false;
    }

    /**
     * Takes the first composite-related key in firm, composite, portfolio order and calls the
     * static createTreatmentMo of the class stored there. Returns null for types that hold none of
     * these keys; reflection and factory failures propagate to the caller.
     */
    public static ManagedObject createCompositeCheckTreatmentMo(ObjectType treatmentType, Integer entityTypeId, Integer entityId, Date beginDate, Date endDate) throws Exception {
        KeyPair keyPair;
        if (isCompositeFirmCheck(treatmentType)) {
            keyPair = treatmentType.getAdditionalData(TreatmentsUtils.GIPS_FIRM_CHECK);
        } else if (isCompositeCheck(treatmentType)) {
            keyPair = treatmentType.getAdditionalData(TreatmentsUtils.GIPS_COMPOSITE_CHECK);
        } else if (isCompositePortfolioCheck(treatmentType)) {
            keyPair = treatmentType.getAdditionalData(TreatmentsUtils.GIPS_PORTFOLIO_CHECK);
        } else {
            return null;
        }

        return invokeCompositeTreatment(entityTypeId, entityId, beginDate, endDate, (Class) keyPair.getFirst());
    }

    /**
     * Takes the first registered key among portfolio, index, benchmark, currency and
     * classification, and builds through the four-argument factory. Ex-ante multifactor and GIPS
     * checks are not handled here and give null.
     */
    public static ManagedObject createCheckTreatmentMo(ObjectType treatmentType, Integer entityId, Date beginDate, Date endDate, boolean isLot) throws Exception {
        KeyPair keyPair;
        if (isPortfolioCheck(treatmentType)) {
            keyPair = treatmentType.getAdditionalData(TreatmentsUtils.PORTFOLIO_CHECK);
        } else if (isIndexCheck(treatmentType)) {
            keyPair = treatmentType.getAdditionalData(TreatmentsUtils.INDEX_CHECK);
        } else if (isBenchmarkCheck(treatmentType)) {
            keyPair = treatmentType.getAdditionalData(TreatmentsUtils.BENCHMARK_CHECK);
        } else if (isCurrencyCheck(treatmentType)) {
            keyPair = treatmentType.getAdditionalData(TreatmentsUtils.CURRENCY_CHECK);
        } else if (isClassificationCheck(treatmentType)) {
            keyPair = treatmentType.getAdditionalData(TreatmentsUtils.CLASSIFICATION_CHECK);
        } else {
            return null;
        }

        return invokeTreatment(entityId, beginDate, endDate, isLot, (Class) keyPair.getFirst());
    }

    /**
     * getDeclaredMethod only finds a method declared on aClass itself with exactly (int, int,
     * Date, Date). invoke with a null target needs that method to be static, and the Integer
     * arguments are unboxed, so a null id makes invoke throw IllegalArgumentException. An
     * exception thrown by the factory arrives wrapped in InvocationTargetException.
     */
    private static ManagedObject invokeCompositeTreatment(Integer entityTypeId, Integer entityId, Date beginDate, Date endDate, Class aClass) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        final Method method = aClass.getDeclaredMethod("createTreatmentMo", int.class, int.class, Date.class, Date.class);
        return (ManagedObject) method.invoke(null, entityTypeId, entityId, beginDate, endDate);
    }

    /**
     * Same reflective call as invokeCompositeTreatment, for a static createTreatmentMo(int, Date,
     * Date, boolean) declared on aClass.
     */
    private static ManagedObject invokeTreatment(Integer entityId, Date beginDate, Date endDate, boolean isLot, Class aClass) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        final Method method = aClass.getDeclaredMethod("createTreatmentMo", int.class, Date.class, Date.class, boolean.class);
        return (ManagedObject) method.invoke(null, entityId, beginDate, endDate, isLot);
    }

    /**
     * For a type whose functor matches the definition id, each registered key overwrites keyPair
     * in turn, so when a type holds several check keys the last in this order decides the phase
     * (currency wins over all). If the matching type holds no check key, the scan moves on to
     * later types. Returns null when no type yields a phase.
     */
    public static ControlPhase getCheckPhase(Integer treatmentDefId, ObjectTypesRepository treatmentTypesRepository) {
        for (ObjectType treatmentType : treatmentTypesRepository) {
            TreatmentFunctor functor = TreatmentsUtils.getFunctor(treatmentType);
            if (functor != null && functor.getTreatmentDef().get(TreatmentDefinitionType.ID).equals(treatmentDefId)) {
                KeyPair keyPair = null;
                if (TreatmentsUtils.isPortfolioCheck(treatmentType))
                    keyPair = treatmentType.getAdditionalData(TreatmentsUtils.PORTFOLIO_CHECK);
                if (TreatmentsUtils.isExanteMultifactorPortfolioCheck(treatmentType))
                    keyPair = treatmentType.getAdditionalData(TreatmentsUtils.EXANTE_MULTIFACTOR_CHECK);
                if (TreatmentsUtils.isIndexCheck(treatmentType))
                    keyPair = treatmentType.getAdditionalData(TreatmentsUtils.INDEX_CHECK);
                if (TreatmentsUtils.isBenchmarkCheck(treatmentType))
                    keyPair = treatmentType.getAdditionalData(TreatmentsUtils.BENCHMARK_CHECK);
                if (TreatmentsUtils.isClassificationCheck(treatmentType))
                    keyPair = treatmentType.getAdditionalData(TreatmentsUtils.CLASSIFICATION_CHECK);
                if (TreatmentsUtils.isCompositeFirmCheck(treatmentType))
                    keyPair = treatmentType.getAdditionalData(TreatmentsUtils.GIPS_FIRM_CHECK);
                if (TreatmentsUtils.isCompositePortfolioCheck(treatmentType))
                    keyPair = treatmentType.getAdditionalData(TreatmentsUtils.GIPS_PORTFOLIO_CHECK);
                if (TreatmentsUtils.isCompositeCheck(treatmentType))
                    keyPair = treatmentType.getAdditionalData(TreatmentsUtils.GIPS_COMPOSITE_CHECK);
                if (TreatmentsUtils.isCurrencyCheck(treatmentType))
                    keyPair = treatmentType.getAdditionalData(TreatmentsUtils.CURRENCY_CHECK);
                if (keyPair != null)
                    return (ControlPhase) keyPair.getSecond();
            }
        }
        return null;
    }

    /**
     * Falls back to ResultCursorUpdater.NULL so callers can use the result without a null check.
     */
    public static ResultCursorUpdater getCursorUpdater(ObjectType objectType) {
        ResultCursorUpdater cursorUpdater = objectType.getAdditionalData(CURSORS);
        return cursorUpdater == null ? ResultCursorUpdater.NULL : cursorUpdater;
    }

    public static void registerCursorUpdater(ObjectType objectType, ResultCursorUpdater resultCursorUpdater) {
        objectType.registerAdditionalData(CURSORS, resultCursorUpdater);
    }

    /**
     * A launch spans several dates exactly when the frequency link holds a value; the id itself is
     * not inspected.
     */
    public static boolean isMultiDatesLaunch(ManagedObject treatmentMo, LinkField frequencyIdField) {
        final Integer frequencyId = treatmentMo.get(frequencyIdField);
        return frequencyId != null;
    }

    /**
     * Parameters of one signature. The map gives each field's ParamMo, and the list keeps
     * registration order, which defines ranks from 0: registering A and then B gives A rank 0 and
     * B rank 1.
     */
    public static class Signature {
        private final Map<Field, TreatmentParameterType.ParamMo> paramMoByField = new HashMap<Field, TreatmentParameterType.ParamMo>();
        private final List<Field> fields = new ArrayList<Field>();

        /**
         * Throws InvalidCodeException when an equal ParamMo is already in this signature
         * (containsValue uses equals). Returns this so calls can be chained after
         * registerNewSignature.
         */
        public Signature registerParam(final Field inputParam, final TreatmentParameterType.ParamMo paramMo) {
            if (paramMoByField.containsValue(paramMo))
                throw new InvalidCodeException("A treatment cannot have twice the same param:");
            paramMoByField.put(inputParam, paramMo);
            fields.add(inputParam);
            return this;
        }

        /**
         * Position in registration order, or null when the field is not part of this signature.
         */
        private Integer getRank(Field field) {
            int index = fields.indexOf(field);
            return index == -1 ? null : index;
        }

        /**
         * Linear scan for the field whose ParamMo ID equals paramId; null when none matches.
         */
        public Field get(Integer paramId) {
            for (Map.Entry<Field, TreatmentParameterType.ParamMo> entry : paramMoByField.entrySet()) {
                TreatmentParameterType.ParamMo paramMo = entry.getValue();
                if (paramMo.get(TreatmentParameterType.ID).equals(paramId)) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }

    /**
     * Creates the type's signature map on first use. Registering an existing signatureId replaces
     * the earlier Signature and its parameters. The returned signature starts empty and is filled
     * by chained registerParam calls.
     */
    public static Signature registerNewSignature(int signatureId, ObjectType treatmentType) {
        Map<Integer, Signature> signatures = treatmentType.getAdditionalData(SIGNATURE);
        if (signatures == null) {
            signatures = new HashMap<Integer, Signature>();
            treatmentType.registerAdditionalData(SIGNATURE, signatures);
        }
        Signature signature = new Signature();
        signatures.put(signatureId, signature);
        return signature;
    }

    /**
     * Casts to TreatmentType, so any other ObjectType throws ClassCastException.
     */
    public static IntegerField getSignatureField(ObjectType objectType) {
        return ((TreatmentType) objectType).getSignatureIdField();
    }

    /**
     * Resolves the signatures through the field's own object type, so the field must belong to the
     * type its signature was registered on. Returns null when that type has no signatures or lacks
     * this signature id.
     */
    public static TreatmentParameterType.ParamMo getParam(Integer signatureId, Field field) {
        Map<Integer, Signature> signatures = field.getObjectType().getAdditionalData(SIGNATURE);
        if (signatures == null)
            return null;
        Signature signature = signatures.get(signatureId);
        if (signature == null)
            return null;
        return signature.paramMoByField.get(field);
    }

    /**
     * Returns from the first type whose functor's definition id matches and which holds the
     * signature, even when that signature has no parameter with paramId, in which case the result
     * is null. Types without a functor, without signatures or without this signature id are
     * skipped.
     */
    public static Field getField(ObjectTypesRepository treatmentsRepository, Integer treatmentDefId, Integer signatureId, Integer paramId) {
        for (ObjectType treatmentType : treatmentsRepository) {
            TreatmentFunctor functor = getFunctor(treatmentType);

            if (functor == null)
                continue;// can be null!

            final TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef = functor.getTreatmentDef();

            if (treatmentDefId.equals(treatmentDef.get(TreatmentDefinitionType.ID))) {

                Map<Integer, Signature> signatures = treatmentType.getAdditionalData(SIGNATURE);
                if (signatures == null)
                    continue;
                Signature signature = signatures.get(signatureId);
                if (signature == null)
                    continue;
                return signature.get(paramId);

            }
        }

        return null;
    }

    /**
     * Resolves the signature through the field's object type, as getParam does. Returns the
     * 0-based rank, or null when the signature or the field is missing.
     */
    public static Integer getRank(Integer signatureId, Field field) {
        Map<Integer, Signature> signatures = field.getObjectType().getAdditionalData(SIGNATURE);
        if (signatures == null)
            return null;
        Signature signature = signatures.get(signatureId);
        if (signature == null)
            return null;
        return signature.getRank(field);
    }

    /**
     * Returns the live key set of the type's signature map, so signatures registered later show up
     * in it and removing a key removes that signature. Gives an empty immutable list when no
     * signature was ever registered.
     */
    public static Collection<Integer> getSignatureIds(ObjectType treatmentType) {
        Map<Integer, Signature> signatures = treatmentType.getAdditionalData(SIGNATURE);
        if (signatures == null)
            return Collections.emptyList();
        return signatures.keySet();
    }

    /**
     * Empty when the type has no signatures at all.
     */
    public static List<Field> getFields(ObjectType treatmentType, Integer signatureId) {
        Map<Integer, Signature> signatures = treatmentType.getAdditionalData(SIGNATURE);
        if (signatures == null)
            return Collections.emptyList();
        Signature signature = signatures.get(signatureId);
        if (signature == null)
            return Collections.emptyList();
        // This exposes the signature's internal list in registration order, so callers that modify
        // it change the signature's ranks. An unregistered signatureId gives an empty list.
        return signature.fields;
    }
}
