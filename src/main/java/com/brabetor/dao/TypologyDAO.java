/*
 * Loads reference typology tables and their per-language label tables, turning each result row
 * into its model object. A caller passes the model class, and get maps it to a LegacyBridge
 * record. The record holds the table's object type, a row-to-model builder and, for most
 * typologies, a language table type with its own builder. getAllTypologyList reads a whole
 * typology table ordered by its extCode field. loadTypologyLgValues reads the label rows,
 * optionally for one ISO language code, and indexes them by their language key.
 */
package com.brabetor.dao;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.typology.LgObjectType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.THedgeMethodType;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.metamodel.typology.TIndexProducersType;
import com.brabetor.metamodel.typology.TIndexTypeType;
import com.brabetor.metamodel.typology.TIndexWeightedTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.model.commons.AbstractLg;
import com.brabetor.model.commons.AbstractLgPK;
import com.brabetor.model.commons.AbstractTypology;
import com.brabetor.model.drim.typology.TCountry;
import com.brabetor.model.drim.typology.TCountryLg;
import com.brabetor.model.drim.typology.TDataProvider;
import com.brabetor.model.drim.typology.TFrequency;
import com.brabetor.model.drim.typology.TFrequencyLg;
import com.brabetor.model.drim.typology.THedgeMethod;
import com.brabetor.model.drim.typology.THedgeMethodLg;
import com.brabetor.model.drim.typology.TIndexClass;
import com.brabetor.model.drim.typology.TIndexClassLg;
import com.brabetor.model.drim.typology.TIndexProducers;
import com.brabetor.model.drim.typology.TIndexType;
import com.brabetor.model.drim.typology.TIndexTypeLg;
import com.brabetor.model.drim.typology.TIndexWeightedType;
import com.brabetor.model.drim.typology.TIndexWeightedTypeLg;
import com.brabetor.model.drim.typology.TInstrumentType;
import com.brabetor.model.drim.typology.TInstrumentTypeLg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static com.brabetor.core.sql.constraints.Constraint.NULL_CONSTRAINT;
import static com.brabetor.core.sql.constraints.Constraints.equal;

public class TypologyDAO extends AbstractDAO {

    private static final Log log = LogFactory.getLog(TypologyDAO.class);

    public TypologyDAO(Db db) {
        super(db);
    }

    /**
     * Requires typoClass to be non-null and a subtype of AbstractTypology before resolving its
     * bridge. get then rejects any subtype it has no entry for with InvalidCodeException.
     */
    public List<? extends AbstractTypology> getAllTypologyList(Class<?> typoClass) throws ApplicationException {

        if (log.isDebugEnabled()) {
            log.debug("getAllTypologyList()");
        }

        if (typoClass == null) {
            throw new ApplicationException("typoClass is null");
        }
        if (!AbstractTypology.class.isAssignableFrom(typoClass)) {
            throw new ApplicationException(typoClass + " not assignable from " + AbstractTypology.class);
        }
        LegacyBridge<? extends AbstractTypology> legacyBridge = get(typoClass);
        // Rows are mapped in a parallel stream, but toList keeps encounter order, so the result
        // stays sorted by extCode.
        return db.getQueryBuilder(legacyBridge.type())
                .selectAll()
                .orderBy(legacyBridge.extCodeField())
                .getQuery()
                .executeAsMoList()
                .parallelStream()
                .map(legacyBridge::of)
                .toList();
    }

    /**
     * typologyClass alone picks the language table through get. typologyLgClass is only validated,
     * first here and then for null again in loadDatasByClassName.
     */
    public Map<AbstractLgPK, AbstractLg> loadTypologyLgValues(Class<?> typologyClass, Class<?> typologyLgClass, String isoCode) throws ApplicationException {
        if (log.isDebugEnabled()) {
            log.debug("loadTypologyLgValues");
        }

        if (typologyLgClass == null) {
            throw new ApplicationException("typoClass is null");
        }
        if (!AbstractLg.class.isAssignableFrom(typologyLgClass)) {
            if (log.isErrorEnabled()) {
                log.error("This class (" + typologyLgClass + ") is not assignable from AbstractLg class !");
            }
            throw new ApplicationException(typologyLgClass + " not assignable from " + AbstractLg.class);
        }
        List<AbstractLg> datas = loadDatasByClassName(typologyClass, typologyLgClass, isoCode);

        // Each label is keyed by its language primary key. If two labels share a key, the later
        // one in the list replaces the earlier.
        Map<AbstractLgPK, AbstractLg> values = new HashMap<>();
        for (AbstractLg lg : datas) {
            values.put(lg.getLgPk(), lg);
        }
        return values;
    }

    private List<AbstractLg> loadDatasByClassName(Class<?> typologyClass, Class<?> className, String isoCode) throws ApplicationException {
        if (log.isDebugEnabled()) {
            log.debug("loadDatasByClassName");
        }

        if (className == null) {
            throw new ApplicationException("The class name is null");
        }

        LegacyBridge<? extends AbstractTypology> legacyBridge = get(typologyClass);
        // With a null isoCode the constraint stays NULL_CONSTRAINT and labels in every language
        // are returned. Otherwise only rows whose language field equals the code, e.g. "fr", are
        // read.
        Constraint constraint = NULL_CONSTRAINT;
        if (isoCode != null) {
            constraint = equal(legacyBridge.lgLanguageField(), isoCode);
        }
        return db.getQueryBuilder(legacyBridge.lgType(),constraint)
                .selectAll()
                .getQuery()
                .executeAsMoList()
                .parallelStream()
                .map(legacyBridge::lg)
                .toList();
    }

    /**
     * Matches by exact class equality, so a subclass of a listed typology is not recognised and
     * falls through to InvalidCodeException. TIndexProducers and TDataProvider are built with a
     * null language type and builder.
     */
    private static LegacyBridge<? extends AbstractTypology> get(Class<?> clazz) {
        if(TCountry.class.equals(clazz)){
            return new LegacyBridge<>(TCountryType.INSTANCE, TCountry::of, TCountryType.LG_INSTANCE, TCountryLg::of);
        } else if(TIndexProducers.class.equals(clazz)){
            return new LegacyBridge<>(TIndexProducersType.INSTANCE, TIndexProducers::of, null, null);
        } else if(TFrequency.class.equals(clazz)){
            // Frequency builds its language descriptor through frequencyLg instead of an
            // LG_INSTANCE constant on its type.
            return new LegacyBridge<>(TFrequencyType.INSTANCE, TFrequency::of, frequencyLg(), TFrequencyLg::of);
        } else if(TIndexWeightedType.class.equals(clazz)){
            return new LegacyBridge<>(TIndexWeightedTypeType.INSTANCE, TIndexWeightedType::of, TIndexWeightedTypeType.LG_INSTANCE, TIndexWeightedTypeLg::of);
        } else if(TDataProvider.class.equals(clazz)){
            return new LegacyBridge<>(TDataProviderType.INSTANCE, TDataProvider::of, null, null);
        } else if(THedgeMethod.class.equals(clazz)){
            return new LegacyBridge<>(THedgeMethodType.INSTANCE, THedgeMethod::of, THedgeMethodType.LG_INSTANCE, THedgeMethodLg::of);
        } else if(TInstrumentType.class.equals(clazz)){
            return new LegacyBridge<>(TInstrumentTypeType.INSTANCE, TInstrumentType::of, TInstrumentTypeType.LG_INSTANCE, TInstrumentTypeLg::of);
        } else if(TIndexClass.class.equals(clazz)){
            return new LegacyBridge<>(TIndexClassType.INSTANCE, TIndexClass::of, TIndexClassType.LG_INSTANCE, TIndexClassLg::of);
        } else if(TIndexType.class.equals(clazz)){
            return new LegacyBridge<>(TIndexTypeType.INSTANCE, TIndexType::of, TIndexTypeType.LG_INSTANCE, TIndexTypeLg::of);
        }
        throw new InvalidCodeException("Typology " + clazz + " is not handled");
    }

    /**
     * Creates a new descriptor on each call from the frequency language type and its ID,
     * LANGUAGE_ISO_CODE and NAME fields.
     */
    public static LgObjectType frequencyLg() {
        return new LgObjectType(TFrequencyLgType.INSTANCE,TFrequencyLgType.ID,TFrequencyLgType.LANGUAGE_ISO_CODE,TFrequencyLgType.NAME);
    }


    /**
     * Pairs one typology's tables with the functions that turn their rows into model objects. The
     * lg-prefixed accessors and lg work on the language table; the rest work on the main table.
     */
    record LegacyBridge<T extends AbstractTypology>(ObjectType type, Function<ManagedObject, T> builder, LgObjectType lg, Function<ManagedObject, AbstractLg> lgBuilder) {
        /**
         * Looks up the field named extCode on the main type, which getAllTypologyList uses for
         * ordering.
         */
        private Field<String> extCodeField() {
            return type().getField("extCode");
        }

        public T of(ManagedObject mo) {
            return builder.apply(mo);
        }

        public Field<String> lgLanguageField() {
            // Returns the language descriptor's ISO code field, which loadDatasByClassName
            // compares against the requested language code.
            return (Field<String>) lg.getIsoCodeField();
        }

        public ObjectType lgType() {
            return lg.getObjectType();
        }

        public AbstractLg lg(ManagedObject mo) {
            return lgBuilder.apply(mo);
        }
    }
}
