package com.brabetor.metamodel.typology.utils;

import com.brabetor.core.mo.ManagedObject;

import java.util.List;

/**
 * Permet d'obtenir le niveau d'une periode de calcul avec
 * interdiction
 * des LifePeriod.
 **/
public class NoLifePeriodCalculPeriodVisitor extends CalculPeriodVisitor {

    /**
     * Constructeur.
     *
     * @param frequencyMos la liste des frequences du referentiel.
     */
    public NoLifePeriodCalculPeriodVisitor(List<ManagedObject> frequencyMos) {
        super(frequencyMos);
    }

    @Override
    public void visitLifePeriod() {
        // Only life periods are rejected; everything else keeps the parent's level.
        level = -1;
    }
}
