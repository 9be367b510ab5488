package com.brabetor.interfaces.settings.model;

import com.brabetor.core.metamodel.EmptyFieldVisitor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Construit les dépendences entre la setting et ce qu'elle requiert.
 */
public class SettingDependencyBuilder {
    /**
     * Optional dependencies are kept in declaration order and carry no behaviour.
     */
    private final List<SettingDependencies.ObjectTypeDependency> optionalDependencies = new ArrayList<>();
    private final MultiValuesHashMap<SettingDependencies.MandatoryBehaviour, SettingDependencies.ObjectTypeDependency> mandatoryDependencies = new MultiValuesHashMap<>();

    public static SettingDependencyBuilder init() {
        return new SettingDependencyBuilder();
    }

    /**
     * Permet de définir les sets de configurations nécessaire à {@code sourceLink} où le MO passé en
     * argument {@code sourceMO} est de type {@link LinkField#getObjectType()}. C'est-à-dire ceux auxquels il fait référence
     * par le biais de leur {@code getTargetIdField(sourceLink)}.
     * @param sourceLink le lien sortant
     * @param sourceMO le MO portant le lien
     * @return ce builder
     */
    public SettingDependencyBuilder requireOutboundsObjectFrom(final LinkField sourceLink, final ManagedObject sourceMO) {
        // Selects the objects whose target id equals the link value held by sourceMO, to be
        // exported before it.
        Field targetIdField = MoLinkUtils.getTargetIdField(sourceLink);
        return require(
                objects(from(targetIdField.getObjectType()).where().equals(targetIdField, sourceMO.get(sourceLink)))
                        .thatShouldBeExportedBefore()
        );
    }

    /**
     * Comme {@link #requireOutboundsObjectFrom(LinkField, ManagedObject)}, mais seulement si la valeur du lien
     * dans {@code sourceMO} n'est pas nulle.
     * @param sourceLink le lien sortant
     * @param sourceMO le MO portant le lien
     * @return ce builder
     */
    public SettingDependencyBuilder requireIfNotNullValueOutboundsObjectFrom(final LinkField sourceLink, final ManagedObject sourceMO) {
        Field targetIdField = MoLinkUtils.getTargetIdField(sourceLink);
        return require(
                objects(from(targetIdField.getObjectType()).where().equals(targetIdField, sourceMO.get(sourceLink)))
                        .when(sourceMO.get(sourceLink) != null)
                        .thatShouldBeExportedBefore()
        );
    }

    /**
     * Permet de définir les sets de configurations nécessaire à {@code targetLink} où le MO passé en
     * argument {@code targetMO} est de type {@link LinkField#getTargetType()}. C'est-à-dire ceux qui pointent dessus
     * par le biais de {@code targetLink}.
     * @param targetLink le lien entrant
     * @param targetMO le MO ciblé par le lien
     * @return ce builder
     */
    public SettingDependencyBuilder requireInboundsObjectFrom(final LinkField targetLink, final ManagedObject targetMO) {
        // Selects objects whose link points at targetMO: exported after it and deleted at import.
        return require(
                objects(from(targetLink.getObjectType()).where().equals(targetLink, (Integer) targetMO.get(MoLinkUtils.getTargetIdField(targetLink))))
                        .thatShouldBeExportedAfter()
                        .andDeletedWhenImported()
        );
    }

    public SettingDependencyBuilder require(final ObjectTypeDependencyBuilder dependencies) {
        // A dependency canceled by when(false) is not registered at all.
        if (dependencies.isDependencyCanceled()) {
            return this;
        }
        SettingDependencies.ObjectTypeDependency objectTypeDependency = dependencies.get();
        // The same dependency object is registered under each of its behaviours.
        dependencies.behaviours.forEach(behaviour -> mandatoryDependencies.add(behaviour, objectTypeDependency));
        return this;
    }

    public SettingDependencyBuilder use(final ObjectTypeDependencyBuilder use) {
        if (use.isDependencyCanceled()) {
            return this;
        }
        SettingDependencies.ObjectTypeDependency objectTypeDependency = use.get();
        optionalDependencies.add(objectTypeDependency);
        return this;
    }

    public <T> SettingDependencyBuilder useIfNotNullValue(final Field<T> field, final T value) {
        return use(objects(from(field.getObjectType()).where().equals(field, value)).when(value != null));
    }

    /**
     * Behaviours set here are ignored: use() keeps only the selection, as an optional dependency.
     */
    public <T> SettingDependencyBuilder useIfNotNullValueOutboundsObjectFrom(final LinkField sourceLink, final ManagedObject sourceMO) {
        Field targetIdField = MoLinkUtils.getTargetIdField(sourceLink);
        return use(
                objects(from(targetIdField.getObjectType()).where().equals(targetIdField, sourceMO.get(sourceLink)))
                        .when(sourceMO.get(sourceLink) != null)
                        .thatShouldBeExportedBefore()
        );
    }

    public <T> SettingDependencyBuilder use(final Field<T> field, final T value) {
        return use(objects(from(field.getObjectType()).where().equals(field, value)));
    }

    /**
     * Adds the typogen type, then its value restricted by value code, by the join from value to
     * type and by the type code.
     */
    public <T> void useTypogen(final String typogenTypeCode, final String valueCode) {
        use(objects(from(TTypogenTypeType.INSTANCE).where().equals(TTypogenTypeType.EXT_CODE, typogenTypeCode)))
                .use(objects(
                        from(TTypogenValueType.INSTANCE)
                                .where()
                                .equals(TTypogenValueType.EXT_CODE, valueCode)
                                .equals(TTypogenValueType.TYPOGEN_TYPE_ID, TTypogenTypeType.ID)
                                .equals(TTypogenTypeType.EXT_CODE, typogenTypeCode)
                ));
    }

    public SettingDependencyBuilder useMo(ManagedObject mo) {
        if (mo == null) {
            return this;
        }
        // Optional dependency on the object itself, selected by its id.
        Field idField = mo.getObjectType().getIdField();
        return use(idField, mo.get(idField));
    }

    /**
     * Despite the name, idField is the link to filter on; the matches are exported after the
     * setting.
     */
    public SettingDependencyBuilder requireMo(LinkField idField, Integer value, Field... orderBy) {
        return require(
                objects(from(idField.getObjectType()).where().equals(idField, value).orderBy(orderBy))
                        .thatShouldBeExportedAfter()
        );
    }

    /**
     * Extract dependencies implied by MO field meta definition
     *
     * @param managedObject the MO whose link fields are inspected
     * @return this builder
     */
    public SettingDependencyBuilder useLinkDependenciesFromMetamodel(ManagedObject managedObject) {
        if (managedObject == null) {
            return this;
        }
        Collection<Field> fields = managedObject.getObjectType().getFields();
        for (Field field : fields) {
            field.safeVisitField(new EmptyFieldVisitor() {
                @Override
                public void visitLink(final LinkField linkField) {

                    ObjectType targetType = linkField.getTargetType();
                    // Link targets not stored in the database have nothing to select, so they are
                    // skipped.
                    if (targetType.isNotInDatabase()) {
                        return;
                    }

                    // Null link values are skipped; otherwise the target is selected by its single
                    // key.
                    useIfNotNullValue(
                            targetType.getSingleKey(),
                            managedObject.get(linkField)
                    );
                }
            });
        }
        return this;
    }

    public SettingDependencyBuilder declare(final Consumer<SettingDependencyBuilder> function) {
        function.accept(this);
        return this;
    }

    /**
     * Shares this builder's collections; later changes to the builder also appear in the returned
     * dependencies.
     */
    public SettingDependencies get() {
        return new SettingDependencies(mandatoryDependencies, optionalDependencies);
    }

    /* Initialisation du builder pour la sélection des dépendenses. */
    public static ObjectTypeDependencyBuilder objects(final DataSelectionBuilder dataSelectionBuilder) {
        return new ObjectTypeDependencyBuilder(dataSelectionBuilder);
    }

    /* Sélection des données */
    public static DataSelectionBuilder from(final ObjectType targetObjectType) {
        return new DataSelectionBuilder(targetObjectType);
    }

    public static class ObjectTypeDependencyBuilder {
        private final DataSelectionBuilder dataSelectionBuilder;
        private final Set<SettingDependencies.MandatoryBehaviour> behaviours;

        private boolean shouldBeActive = true;

        /**
         * Every dependency starts as exported before; thatShouldBeExportedAfter replaces that.
         */
        ObjectTypeDependencyBuilder(final DataSelectionBuilder dataSelectionBuilder) {
            this.dataSelectionBuilder = dataSelectionBuilder;
            this.behaviours = new HashSet<>();
            this.behaviours.add(SettingDependencies.MandatoryBehaviour.TO_BE_EXPORTED_BEFORE);
        }

        /**
         * Modifie le mécanisme pour que l'export de la dépendance se fasse après celui du setting en cours.
         */
        public ObjectTypeDependencyBuilder thatShouldBeExportedAfter() {
            this.behaviours.remove(SettingDependencies.MandatoryBehaviour.TO_BE_EXPORTED_BEFORE);
            this.behaviours.add(SettingDependencies.MandatoryBehaviour.TO_BE_EXPORTED_AFTER);
            return this;
        }

        public ObjectTypeDependencyBuilder thatShouldBeExportedBefore() {
            // The set prevents duplicates, so calling this again changes nothing.
            this.behaviours.add(SettingDependencies.MandatoryBehaviour.TO_BE_EXPORTED_BEFORE);
            return this;
        }

        public ObjectTypeDependencyBuilder andDeletedWhenImported() {
            this.behaviours.add(SettingDependencies.MandatoryBehaviour.TO_BE_DELETED_AT_IMPORT);
            return this;
        }

        /**
         * N'actualisera le comportement définis dans le builder que si cette dernière est évalué en true.
         * @param shouldBeActive
         * @return ce builder
         */
        public ObjectTypeDependencyBuilder when(boolean shouldBeActive) {
            // Last call wins, so a later when(true) reactivates a canceled dependency.
            this.shouldBeActive = shouldBeActive;
            return this;
        }

        boolean isDependencyCanceled() {
            return !this.shouldBeActive;
        }

        /**
         * Traduit le builder en un objet utiliser par la version runtime.
         */
        SettingDependencies.ObjectTypeDependency get() {
            // Reads the selection builder on each call, so later changes to it are visible.
            return new SettingDependencies.ObjectTypeDependency() {
                @Override
                public ObjectType getTargetObjectType() {
                    return dataSelectionBuilder.targetObjectType;
                }

                @Override
                public Constraint getWhereConstraint() {
                    return dataSelectionBuilder.whereConstraints;
                }

                @Override
                public Field[] getOrderBy() {
                    return dataSelectionBuilder.orderBy;
                }
            };
        }
    }

    public static class DataSelectionBuilder {
        private final ObjectType targetObjectType;
        /**
         * Starts with no filter, so a selection without equals matches every object of the type.
         */
        private Constraint whereConstraints = Constraint.NULL_CONSTRAINT;
        private Field[] orderBy = new Field[0];

        DataSelectionBuilder(final ObjectType targetObjectType) {
            this.targetObjectType = targetObjectType;
        }

        public DataSelectionBuilder where() {
            return this;
        }

        public <T> DataSelectionBuilder equals(final Field<T> targetField, final T value) {
            // Each condition is combined with the previous ones by AND; calling order does not
            // change the result.
            this.whereConstraints = Constraints.and(Constraints.equal(targetField, value), whereConstraints);
            return this;
        }

        /**
         * Compares two fields, used to join two types in one selection.
         */
        public <T> DataSelectionBuilder equals(final Field<T> sourceField, final Field<T> targetField) {
            this.whereConstraints = Constraints.and(Constraints.equal(sourceField, targetField), whereConstraints);
            return this;
        }

        public <T> DataSelectionBuilder notEquals(final Field<T> targetField, final T value) {
            this.whereConstraints = Constraints.and(Constraints.notEqual(targetField, value), whereConstraints);
            return this;
        }

        public <T> DataSelectionBuilder orderBy(final Field... orderBy) {
            // Replaces any earlier order-by instead of adding to it.
            this.orderBy = orderBy;
            return this;
        }
    }
}
