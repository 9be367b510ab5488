/*
 * Gathers the typology value managed objects of one classification description, together with the
 * object types they belong to. A ClassificationDefinition maps a description id to a Segmentable,
 * and the nested Loader visitor is handed to it. The Loader then reads each kind either from the
 * cache, from a server query, or as generic typology values filtered by type id. Every result
 * lands in the Loader's shared list and set, so successive loadValues calls add up until
 * clearLoader empties them.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.ReadOnlyMoAccess;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.segmentation.definition.ExtendedInstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedPortfSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedShareSegmentable;
import com.brabetor.metamodel.segmentation.definition.FreeSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrFreeSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSimpleSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrUdSegmentable;
import com.brabetor.metamodel.segmentation.definition.PtfSegmentable;
import com.brabetor.metamodel.segmentation.definition.Segmentable;
import com.brabetor.metamodel.segmentation.definition.ShareSegmentable;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * La classe va loader des typologies
 * À partir d'un description d'objet de classif (technique ClassificationDefinition)
 */
public class CategoryLoader {
    /**
     * Accumulates across calls and is reached directly by the getters below, so the outer class
     * and the Loader share one state.
     */
    private final Loader loader;
    private final ClassificationDefinition classificationDefinition;

    /**
     * The loadLg flag decides whether the Lg companion type of each value type is fetched as well;
     * the definition is built from moSet.
     */
    public static CategoryLoader initialise(ReadOnlyMoSet moSet, ReadOnlyMoAccess moAccess, boolean loadLg) {
        return new CategoryLoader(new CategoryLoader.Loader(loadLg, moAccess), ClassificationDefinition.create(moSet));
    }

    /**
     * Accepts a caller-built Loader, for example a subclass that overrides loadFromServer or
     * getFromCache.
     */
    public static CategoryLoader initialise(ReadOnlyMoSet moSet, Loader loader) {
        return new CategoryLoader(loader, ClassificationDefinition.create(moSet));
    }

    public static CategoryLoader initialise(Loader loader, ClassificationDefinition classificationDefinition) {
        return new CategoryLoader(loader, classificationDefinition);
    }

    private CategoryLoader(Loader loader, ClassificationDefinition classificationDefinition) {
        this.loader = loader;
        this.classificationDefinition = classificationDefinition;
    }

    /**
     * An id with no Segmentable in the definition is skipped silently; returning this allows
     * chains such as loadValues(1).loadValues(2), whose results are merged in the same Loader.
     */
    public CategoryLoader loadValues(Integer typoDescrId) {
        Segmentable segmentable = classificationDefinition.findSegmentable(typoDescrId);
        if (segmentable != null) {
            segmentable.visitSegmentable(loader);
        }
        return this;
    }

    public ClassificationDefinition getClassificationDefinition() {
        return this.classificationDefinition;
    }

    /**
     * Returns the Loader's own list, not a copy, so a later loadValues or clearLoader changes what
     * the caller already holds.
     */
    public List<ManagedObject> getLoadedValuesMos() {
        return loader.loadedValuesMos;
    }

    /**
     * Copies the set into a new array, so each type appears once, in HashSet iteration order.
     */
    public ObjectType[] getLoadedTypes() {
        return loader.loadedObjectTypes.toArray(new ObjectType[loader.loadedObjectTypes.size()]);
    }

    /**
     * Empties both collections, including any list previously obtained from getLoadedValuesMos, so
     * the next load starts from nothing.
     */
    public void clearLoader() {
        loader.loadedValuesMos.clear();
        loader.loadedObjectTypes.clear();
    }

    /**
     * Instrument, portfolio and share kinds, plain or extended, go through load; user-defined and
     * free-shared kinds go through loadFreeTypo; simple-shared kinds always read the cache.
     */
    public static class Loader implements Segmentable.SegmentableVisitor {
        private final boolean loadLg;
        private final ReadOnlyMoAccess moAccess;
        private final List<ManagedObject> loadedValuesMos = new ArrayList<>();
        /**
         * As a set, it records a type visited twice only once, while loadedValuesMos may receive
         * the same objects again.
         */
        private final Set<ObjectType> loadedObjectTypes = new HashSet<>();


        protected Loader(boolean loadLg, ReadOnlyMoAccess moAccess) {
            this.loadLg = loadLg;
            this.moAccess = moAccess;
        }

        /*
        Instrument
         */
        @Override
        public void visitInstrument(InstrSegmentable instrSegmentable) {
            load(instrSegmentable);
        }

        @Override
        public void visitInstrUserDefined(InstrUdSegmentable instrUdSegmentable) {
            loadFreeTypo(instrUdSegmentable.getTypogenTypeId());
        }

        @Override
        public void visitFreeSharedSegmentable(InstrFreeSharedSegmentable instrSharedSegmentable) {
            loadFreeTypo(instrSharedSegmentable.getTypogenTypeId());
        }

        @Override
        public void visitSimpleSharedSegmentable(InstrSimpleSharedSegmentable instrSimpleSharedSegmentable) {
            loadFromCache(instrSimpleSharedSegmentable.getValueType(), instrSimpleSharedSegmentable.getValueLgType());
        }

        @Override
        public void visitPortfolio(PtfSegmentable ptfSegmentable) {
            load(ptfSegmentable);
        }

        @Override
        public void visitShare(ShareSegmentable shareSegmentable) {
            load(shareSegmentable);
        }

        @Override
        public void visitFreeTypo(FreeSegmentable freeSegmentable) {
            // Only the generic typology value type is stored in one table shared by many
            // typologies, so it alone needs filtering by typogen type id; any other free value
            // type is read whole from the cache.
            ObjectType valueType = freeSegmentable.getValueType();
            if (TTypogenValueType.INSTANCE.equals(valueType)) {
                loadFreeTypo(freeSegmentable.getTypogenTypeId());
            } else {
                loadFromCache(valueType, freeSegmentable.getValueLgType());
            }
        }

        /*
        Extended segmentable
         */

        @Override
        public void visitExtInstrument(ExtendedInstrSegmentable extendedInstrSegmentable) {
            load(extendedInstrSegmentable);
        }

        @Override
        public void visitExtPortfolio(ExtendedPortfSegmentable extendedPortfSegmentable) {
            load(extendedPortfSegmentable);
        }

        @Override
        public void visitExtShare(ExtendedShareSegmentable extendedShareSegmentable) {
            load(extendedShareSegmentable);
        }

        /**
         * Choisir si il faut reloader depuis le cache ou le serveur
         */
        private void load(Segmentable segmentable) {
            ObjectType valueType = segmentable.getValueType();
            ObjectType valueLgType = segmentable.getValueLgType();
            // Non-typology value types are not assumed to be cached, so they are queried from the
            // server instead.
            if (valueType.isTypology()) {
                //Objet typologie loadé dans un premier temps donc on peut loader depuis le cache
                loadFromCache(valueType, valueLgType);
            } else {
                loadFromServer(valueType, valueLgType);
            }
        }

        /**
         * Pour les free segmentables -> dans ce cas il faut charger jusqu'au typogen value et le filtrer
         */
        private void loadFreeTypo(Integer typogenTypeId) {
            //On charge les free typo values
            this.loadedObjectTypes.add(TTypogenValueType.INSTANCE);
            // Reads every cached generic value and keeps those whose TYPOGEN_TYPE_ID equals the
            // given id; with id 7, only values of type 7 are added. When loadLg is false, it stops
            // after this step and only the value type is recorded.
            List<ManagedObject> mos = getFromCache(new ObjectType[]{TTypogenValueType.INSTANCE});
            List<ManagedObject> filteredMos = MoUtils.filter(mos, new MoFieldFilter(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId));
            this.loadedValuesMos.addAll(filteredMos);
            if (!this.loadLg) {
                return;
            }
            //On charge les free typo values lg
            this.loadedObjectTypes.add(TTypogenValueLgType.INSTANCE);
            List<ManagedObject> lgMos = getFromCache(new ObjectType[]{TTypogenValueLgType.INSTANCE});
            List<ManagedObject> filteredLgMos = MoUtils.filter(lgMos, new MoFieldFilter(TTypogenValueLgType.TYPOGEN_TYPE_ID, typogenTypeId));
            this.loadedValuesMos.addAll(filteredLgMos);
        }

        /**
         * Charge les MO depuis le serveur directement (pour charger les values)
         */
        private void loadFromServer(ObjectType categoryObjectType, ObjectType categoryObjectLgType) {
            this.loadedObjectTypes.add(categoryObjectType);
            ObjectType[] objectTypeToLoad = new ObjectType[]{categoryObjectType};
            // The Lg type is added only when the segmentable has one and loadLg is set; both types
            // then go to the server in a single batch.
            if (categoryObjectLgType != null && loadLg) {
                objectTypeToLoad = new ObjectType[]{categoryObjectType, categoryObjectLgType};
                this.loadedObjectTypes.add(categoryObjectLgType);
            }

            this.loadedValuesMos.addAll(loadFromServer(objectTypeToLoad));
        }

        protected List<ManagedObject> loadFromServer(ObjectType[] objectTypeToLoad) {
            // Builds one select-all query per type and runs them together through moAccess; being
            // protected, it lets a subclass replace the server access.
            MoQuery[] moQueries = Arrays.stream(objectTypeToLoad).map(objectType -> moAccess.startQuery(objectType).selectAll()).toArray(MoQuery[]::new);
            return moAccess.runQueries(moQueries);
        }


        /**
         * Charge les MO depuis le cache si les typo values ont été chargées au préalable
         */
        private void loadFromCache(ObjectType categoryObjectType, ObjectType categoryObjectLgType) {
            this.loadedObjectTypes.add(categoryObjectType);
            ObjectType[] objectTypeToLoad = new ObjectType[]{categoryObjectType};
            // Same Lg rule as loadFromServer, but the objects come from moAccess's cache, so they
            // must have been loaded there beforehand.
            if (categoryObjectLgType != null && loadLg) {
                this.loadedObjectTypes.add(categoryObjectLgType);
                objectTypeToLoad = new ObjectType[]{categoryObjectType, categoryObjectLgType};
            }

            this.loadedValuesMos.addAll(getFromCache(objectTypeToLoad));

        }

        /**
         * Overridable hook through which every cache read in this class passes, including the
         * generic typology reads of loadFreeTypo.
         */
        protected List<ManagedObject> getFromCache(ObjectType[] typoObjectTypes) {
            return moAccess.getFromCache(typoObjectTypes);
        }
    }


}
