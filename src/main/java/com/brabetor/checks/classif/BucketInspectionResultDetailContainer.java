/*
 * Bundles what a client needs to render bucket inspection details. It holds a message parameter
 * stringifier built for the client, the MoSet that holds group and typology value objects, and a
 * CategoryLoader that can fetch a classification's typology values. A caller creates it with
 * initialiseForClient and calls loadTypologies for a detail so the value objects it refers to are
 * present in the set. The caller then passes the container to the detail's toString, which calls
 * back into getTypologyValueNames and the getters here. The MoSet is shared and is reset in place
 * when values are loaded.
 */
package com.brabetor.checks.classif;

import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.segmentation.CategoryLoader;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class holds all typology informations needed for creating an exploitable format. To create an instance, use
 * {@link #initialiseForClient}. Once instanciated, use {@link #loadTypologies} to fully instanciate typologies mos.
 */
public class BucketInspectionResultDetailContainer {

    private final MessageParamStringifier paramStringifier;
    private final MoSet moSet;
    private final CategoryLoader categoryLoader;

    /**
     * Use this method only client-side.
     */
    public static BucketInspectionResultDetailContainer initialiseForClient(MoDescriptionHandler descriptionHandler, MoSet moSet,
            MoAccess moAccess) {
        return new BucketInspectionResultDetailContainer(descriptionHandler, moSet, moAccess);
    }

    /**
     * The stringifier uses the set's current locale, and the loader is bound to the same MoSet and
     * MoAccess.
     */
    private BucketInspectionResultDetailContainer(MoDescriptionHandler descriptionHandler, MoSet moSet, MoAccess moAccess) {
        this.moSet = moSet;
        this.paramStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, BrabetorObjectTypeProvider.get(),
                moSet.getCurrentLocale());
        this.categoryLoader = CategoryLoader.initialise(moSet, moAccess, true);
    }

    /**
     * Reset internal {@link MoSet} if needed : if typologies values are not there, then it is loaded and added.
     */
    public void loadTypologies(BucketInspectionResultDetail resultDetail) {
        // A load is triggered only when none of a description's referenced values are found in the
        // set; if even one is present, nothing is loaded for that description.
        resultDetail.processTypos(new BucketInspectionResultDetail.Processor() {
            @Override
            @SuppressWarnings({ "unchecked", "rawtypes" })
            public void process(Integer typoDescrId, Set<Integer> typoValueIds) {
                List<ManagedObject> typologyValueMos = getTypologyValueMos(typoDescrId, typoValueIds);
                if (typologyValueMos.isEmpty()) {
                    // The freshly loaded values are merged with every object already in the set
                    // for each loaded type, so resetting those types with the combined list keeps
                    // the existing objects alongside the new ones.
                    List<ManagedObject> loadedValueMos = categoryLoader.loadValues(typoDescrId).getLoadedValuesMos();
                    ObjectType[] loadedTypes = categoryLoader.getLoadedTypes();
                    for (ObjectType objectType : loadedTypes) {
                        loadedValueMos.addAll(moSet.getAll(objectType));
                    }
                    moSet.reset(loadedTypes, loadedValueMos);
                    // Clearing the loader after each reset lets the next description start from an
                    // empty load.
                    categoryLoader.clearLoader();
                }
            }
        });
    }

    public MessageParamStringifier getParamStringifier() {
        return paramStringifier;
    }

    public ReadOnlyMoSet getMoSet() {
        return moSet;
    }

    public ClassificationDefinition getClassificationDefinition() {
        return categoryLoader.getClassificationDefinition();
    }

    /**
     * Value names come from the classification's stringifier for this description and are sorted
     * alphabetically; ids that do not resolve to an object in the set are left out.
     */
    List<String> getTypologyValueNames(Integer typoDescrId, Set<Integer> typoValueIds) {
        MoStringifier valueStringifier = categoryLoader.getClassificationDefinition().getValueStringifier(typoDescrId);
        List<ManagedObject> typologyValueMos = getTypologyValueMos(typoDescrId, typoValueIds);
        List<String> names = new ArrayList<String>();
        for (ManagedObject typoValueMo : typologyValueMos) {
            names.add(valueStringifier.toString(typoValueMo, moSet));
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Converts each value id into a Key through the classification definition, skipping ids that
     * produce no key. It then returns the set's objects of the description's value type whose key
     * is among them; an empty list means none is loaded.
     */
    private List<ManagedObject> getTypologyValueMos(Integer typoDescrId, Set<Integer> typoValueIds) {
        final Set<Key> keys = new HashSet<Key>();

        for (Integer typoValueId : typoValueIds) {
            Key key = categoryLoader.getClassificationDefinition().createKey(typoDescrId, typoValueId, moSet);
            if (key != null) {
                keys.add(key);
            }
        }
        MoFilter typoFilter = new MoFilter() {
            @Override
            public boolean accept(ManagedObject mo) {
                return keys.contains(mo.getKey());
            }
        };
        ObjectType valueType = categoryLoader.getClassificationDefinition().getValueType(typoDescrId);
        return moSet.getAll(valueType, typoFilter);
    }
}
