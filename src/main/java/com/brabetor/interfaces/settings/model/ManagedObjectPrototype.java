package com.brabetor.interfaces.settings.model;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;

import java.util.Objects;

/**
 * Represente le MO de mise à jour d'une settings avec quelles valeur initialiser les champs.
 * <p>
 * Il permet de créer un MO à partir ou non d'un MO déjà présent en base. Un nouvel identifiant est généré si besoin
 * par le {@link NewSettingIdGenerator} configuré.
 * <p>
 * L'assurance du respect des types est déléguée à {@link ManagedObject} à travers {@code get} et {@code set}.
 */
public class ManagedObjectPrototype {
    /**
     * Le MO prototype de la setting.
     */
    private final ManagedObject settingPrototypeMo;

    private final NewSettingIdGenerator idGenerator;

    private final ValueOverrideFunction customizer;

    /**
     * Point d'entrée de la classe.
     * @param settingPrototypeMo le MO prototype de la setting
     * @return un builder de prototype initialisé avec ce MO
     */
    public static ManagedObjectPrototypeBuilder init(ManagedObject settingPrototypeMo) {
        return new ManagedObjectPrototypeBuilder(settingPrototypeMo);
    }

    private ManagedObjectPrototype(
            final ManagedObject settingPrototypeMo,
            final NewSettingIdGenerator newSettingIdGenerator,
            final ValueOverrideFunction customizer) {
        this.settingPrototypeMo = settingPrototypeMo;
        this.idGenerator = newSettingIdGenerator;
        this.customizer = customizer;
    }

    /**
     * Transforme le prototype en MO à insérer en base, avec un nouvel identifiant si besoin.
     * @return une copie du prototype avec un nouvel identifiant si besoin, sinon le prototype lui-même
     */
    public ManagedObject createNew(Db db, Runnable listenerGenerateIdForSetting) {
        if (idGenerator.hasToGenerateId(settingPrototypeMo)) {
            // The listener runs before the id is generated and only when one will be generated.
            listenerGenerateIdForSetting.run();
            return idGenerator.cloneWithNewId(settingPrototypeMo, db);
        }
        // Returned as is, not copied, so callers share the prototype instance.
        return settingPrototypeMo;
    }

    /**
     * Transforme le prototype en MO à mettre à jour en base en incluant les modifications proposé par la
     * {@link #customizer}.
     * @param settingDbMo Le MO présent en base
     * @return le set de configuration modifié
     */
    public ManagedObject createFrom(ManagedObject settingDbMo) {
        // Starts from the key of the database object so the update targets the existing row
        // whatever key the prototype holds.
        ManagedObjectBuilder cloneWithDbKey = ManagedObjectBuilder.init(this.settingPrototypeMo.getObjectType(), settingDbMo.getKey());
        // Only non-key fields are copied, so the prototype key never replaces the database key.
        for (Field field : this.settingPrototypeMo.getObjectType().getFieldsWithoutKeyFields()) {
            cloneWithDbKey.set(field, settingPrototypeMo.get(field));
        }
        // Runs after the copy so the customizer can restore values from the database over the
        // prototype values.
        customizer.update(cloneWithDbKey, settingDbMo);
        return cloneWithDbKey.getMo();
    }

    /**
     * Accesseur du type d'objet traité par ce prototype
     * @return le type d'objet
     */
    public ObjectType getObjectType() {
        return this.settingPrototypeMo.getObjectType();
    }

    /**
     * Retourne le prototype de la setting tel qu'il a été fourni au builder
     * @return le prototype de la setting
     */
    public ManagedObject getPrototypeValue() {
        return settingPrototypeMo;
    }

    public ManagedObjectPrototypeBuilder clonePrototype() {
        return new ManagedObjectPrototypeBuilder(this);
    }

    /**
     * Keeps the database value for this field during an update, for example a field the import
     * must not overwrite.
     */
    public static ValueOverrideFunction keepDbValueForField(Field field) {
        return (builder, settingDbMo) -> builder.set(field, settingDbMo.get(field));
    }

    /**
     * Defaults to the standard id generator and a customizer that changes nothing; both can be
     * replaced before get().
     */
    public static class ManagedObjectPrototypeBuilder {
        private final ManagedObject settingPrototypeMo;

        private NewSettingIdGenerator idGenerator;

        private ValueOverrideFunction customizer;

        /**
         * Copies the three fields so a derived prototype can change the generator or customizer
         * without touching the original.
         */
        private ManagedObjectPrototypeBuilder(final ManagedObjectPrototype managedObjectPrototype) {
            this.settingPrototypeMo = managedObjectPrototype.settingPrototypeMo;
            this.idGenerator = managedObjectPrototype.idGenerator;
            this.customizer = managedObjectPrototype.customizer;
        }

        private ManagedObjectPrototypeBuilder(final ManagedObject settingPrototypeMo) {
            this.settingPrototypeMo = settingPrototypeMo;
            this.idGenerator = new DefaultNewSettingIdGenerator();
            this.customizer = ValueOverrideFunction.NULL;
        }

        public ManagedObjectPrototypeBuilder withNewIdGenerator(NewSettingIdGenerator idGenerator) {
            this.idGenerator = idGenerator;
            return this;
        }

        public ManagedObjectPrototypeBuilder withValueCustomizer(final ValueOverrideFunction customizer) {
            this.customizer = customizer;
            return this;
        }

        public ManagedObjectPrototype get() {
            return new ManagedObjectPrototype(settingPrototypeMo, idGenerator, customizer);
        }
    }

    @FunctionalInterface
    public interface ValueOverrideFunction {
        /**
         * Défini la stratégie de mise à jour entre la version du prototype et celle de la base de donnée.
         * @param setting le builder du MO issu du prototype
         * @param settingInDb le MO présent en base
         */
        void update(ManagedObjectBuilder setting, ManagedObject settingInDb);

        /**
         * Runs this function first and then after, so for a field both set, after wins.
         */
        default ValueOverrideFunction andThen(ValueOverrideFunction after) {
            Objects.requireNonNull(after);
            return (builder, updateSetting) -> {
                update(builder, updateSetting);
                after.update(builder, updateSetting);
            };
        }

        /**
         * Default customizer: the result of createFrom is then exactly the prototype values under
         * the database key.
         */
        ValueOverrideFunction NULL = (builder, settingDbMo) -> {
            // Ne change rien
        };
    }
}
