/*
 * Holds four lists of managed objects taken from one MoSet when built: composites, portfolio
 * hierarchy compositions, disclosures and disclosure Lg objects. Java serialization is customised.
 * writeObject streams the lists with MoSerializer in a fixed order, and readObject rebuilds them
 * in that same order, so the two methods must change together. The getters return the held lists
 * themselves.
 */
package com.brabetor.interfaces.composites.types;

import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.metamodel.gips.DisclosureLgType;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Contains compositeMos and necessary information to compute returns on portfolio structures. <br/>
 */
@SuppressWarnings("serial")
public class GipsHierarchySnapshot implements Serializable {

    private MoList compositeMos;
    private MoList hierarchyCompositionMos;
    private MoList disclosureMos;
    private MoList disclosureLgMos;

    /**
     * Each list is taken from the set by its object type; objects of any other type in the set are
     * not kept.
     */
    public GipsHierarchySnapshot(MoSet moSet) {
        compositeMos = moSet.getAll(GipsCompositeType.INSTANCE);
        hierarchyCompositionMos = moSet.getAll(PortfolioHierarchyCompositionType.INSTANCE);
        disclosureMos = moSet.getAll(DisclosureType.INSTANCE);
        disclosureLgMos = moSet.getAll(DisclosureLgType.INSTANCE);
    }

    public MoList getCompositeMos() {
        return compositeMos;
    }

    public MoList getHierarchyCompositionMos() {
        return hierarchyCompositionMos;
    }

    public MoList getDisclosureMos() {
        return disclosureMos;
    }

    public MoList getDisclosureLgMos() {
        return disclosureLgMos;
    }

    /**
     * No default field serialization runs, so only the four lists written here reach the stream.
     * They are written in this order: composites, hierarchy compositions, disclosures, disclosure
     * Lg. The final flag is true for the first three and false for the last.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        MoSerializer.serialize(out, GipsCompositeType.INSTANCE, GipsCompositeType.INSTANCE.getFields(),
            compositeMos, true);
        MoSerializer.serialize(out, PortfolioHierarchyCompositionType.INSTANCE,
            PortfolioHierarchyCompositionType.INSTANCE.getFields(), hierarchyCompositionMos, true);
        MoSerializer.serialize(out, DisclosureType.INSTANCE, DisclosureType.INSTANCE.getFields(), disclosureMos, true);
        MoSerializer.serialize(out, DisclosureLgType.INSTANCE, DisclosureLgType.INSTANCE.getFields(), disclosureLgMos,
            false);
    }

    /**
     * Reads in the same order writeObject wrote; a mismatch would hand one type's data to another
     * type's repository.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        // Fresh lists are needed because deserialize fills the list it is given, and the
        // constructor does not run during deserialization, so the fields would otherwise be null.
        compositeMos = new MoList();
        hierarchyCompositionMos = new MoList();
        disclosureMos = new MoList();
        disclosureLgMos = new MoList();
        // Each repository holds only the one object type expected at that position in the stream.
        MoSerializer.deserialize(in, ObjectTypeRepositoryBuilder.init().add(GipsCompositeType.INSTANCE).getRepository(),
            compositeMos);
        MoSerializer.deserialize(in,
            ObjectTypeRepositoryBuilder.init().add(PortfolioHierarchyCompositionType.INSTANCE).getRepository(),
            hierarchyCompositionMos);
        MoSerializer.deserialize(in, ObjectTypeRepositoryBuilder.init().add(DisclosureType.INSTANCE).getRepository(),
            disclosureMos);
        MoSerializer.deserialize(in, ObjectTypeRepositoryBuilder.init().add(DisclosureLgType.INSTANCE).getRepository(),
            disclosureLgMos);
    }

}
