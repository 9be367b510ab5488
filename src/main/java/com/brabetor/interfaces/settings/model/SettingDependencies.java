package com.brabetor.interfaces.settings.model;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Collecte les dépendances de la définition des Settings.
 * <p>
 * Les dépendances obligatoires sont classées selon leur {@link MandatoryBehaviour} ; les dépendances optionnelles
 * sont conservées à part.
 */

public class SettingDependencies {
    /**
     * A mandatory dependency may carry several behaviours at once, for example exported after and
     * deleted at import.
     */
    public enum MandatoryBehaviour {
        TO_BE_DELETED_AT_IMPORT,
        TO_BE_EXPORTED_BEFORE,
        TO_BE_EXPORTED_AFTER;
    }

    public interface ObjectTypeDependency {
        /**
         * Return the target object
         * @return the target object
         */
        ObjectType getTargetObjectType();

        /**
         * Return ne constraint to filter the target object
         * @return the constraint object
         */
        Constraint getWhereConstraint();

        /**
         * Return the orderBy fields
         * @return the orderBy
         */
        Field[] getOrderBy();
    }

    /**
     * Shared empty instance; extraction methods on it return empty sets and forEach calls nothing.
     */
    public static final SettingDependencies NULL = new SettingDependencies(MultiValuesHashMap.emptyMap(), Collections.emptyList());

    private final MultiValuesHashMap<MandatoryBehaviour, ObjectTypeDependency> mandatoryDependencies;
    private final List<ObjectTypeDependency> optionalDependencies;

    SettingDependencies(
            final MultiValuesHashMap<MandatoryBehaviour, ObjectTypeDependency> mandatoryDependencies,
            final List<ObjectTypeDependency> optionalDependencies) {
        this.mandatoryDependencies = mandatoryDependencies;
        this.optionalDependencies = optionalDependencies;
    }

    /**
     * Permet de traité chaque {@link ObjectTypeDependency} selon la stratégie défini par {@link MandatoryBehaviour}. Un
     * lammbdas permet de passé en paramètre la fonction de traitement de la dépendance.
     * @param behaviour Le comportemenent à observé sur la dépendance
     * @param consumer une lammbdas déclaré par le développeur
     * @return cette instance
     */
    public SettingDependencies forEachMandatoryDependency(MandatoryBehaviour behaviour, Consumer<ObjectTypeDependency> consumer) {
        // A behaviour with no dependency gives null from the map, so it is checked before
        // iterating.
        List<ObjectTypeDependency> objectTypeDependencies = mandatoryDependencies.get(behaviour);
        if (objectTypeDependencies != null) {
            objectTypeDependencies.forEach(consumer);
        }
        return this;
    }

    /**
     * Each dependency runs one database query; keys are merged into a set, so an object matched
     * twice appears once.
     */
    public Set<Key> extractOptionalDependenciesFrom(final Db db) {
        return optionalDependencies.stream()
                .flatMap((objectTypeDependency -> resolveDependencies(db, objectTypeDependency)))
                .map(ManagedObject::getKey)
                .collect(Collectors.toSet());
    }

    public Set<Key> extractDependenciesFrom(Db db, MandatoryBehaviour behaviour) {
        List<ObjectTypeDependency> objectTypeDependencies = mandatoryDependencies.get(behaviour);
        if (objectTypeDependencies == null) {
            return Collections.emptySet();
        }
        return objectTypeDependencies.stream()
                .flatMap((objectTypeDependency -> resolveDependencies(db, objectTypeDependency)))
                .map(ManagedObject::getKey)
                .collect(Collectors.toSet());
    }

    public Set<Key> extractDependenciesFrom(final Db db) {
        // Includes optional and every mandatory dependency; one with several behaviours is queried
        // once per behaviour, duplicates collapsed by the set.
        return Stream.concat(optionalDependencies.stream(), mandatoryDependencies.values().stream())
                .flatMap((objectTypeDependency -> resolveDependencies(db, objectTypeDependency)))
                .map(ManagedObject::getKey)
                .collect(Collectors.toSet());
    }

    /**
     * Order-by fields are not passed to the query, and the key sets lose order anyway.
     */
    private Stream<ManagedObject> resolveDependencies(Db db, ObjectTypeDependency objectTypeDependency) {
        return db.getQueryBuilder(objectTypeDependency.getTargetObjectType(), objectTypeDependency.getWhereConstraint()).getQuery()
                .executeAsMoList()
                .stream();
    }
}
