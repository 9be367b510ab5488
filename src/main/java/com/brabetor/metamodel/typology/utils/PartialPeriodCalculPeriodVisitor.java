package com.brabetor.metamodel.typology.utils;

import com.brabetor.core.mo.ManagedObject;

import java.util.List;

/**
 * Permet d'obtenir le niveau d'une periode de calcul avec
 * autorisation des AdHoc et interdiction des LifePeriod.
 **/
public class PartialPeriodCalculPeriodVisitor extends CalculPeriodVisitor {

    /**
     * Constructeur.
     *
     * @param frequencyMos la liste des frequences du referentiel.
     */
    public PartialPeriodCalculPeriodVisitor(List<ManagedObject> frequencyMos) {
        super(frequencyMos);
    }

    @Override
    public void visitAdHoc() {
        // AdHoc is allowed here with level 2. Life periods are still rejected with -1.
        level = 2;
    }

    @Override
    public void visitLifePeriod() {
        level = -1;
    }
}
