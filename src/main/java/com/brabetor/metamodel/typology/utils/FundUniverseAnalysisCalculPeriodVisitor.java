package com.brabetor.metamodel.typology.utils;

import com.brabetor.core.mo.ManagedObject;

import java.util.List;

/**
 * Permet d'obtenir le niveau d'une periode de calcul avec
 * interdiction des LifePeriod, des periodes depuis une date et des frequences elementaires.
 **/
public class FundUniverseAnalysisCalculPeriodVisitor extends CalculPeriodVisitor {

    /**
     * Constructeur.
     *
     * @param frequencyMos la liste des frequences du referentiel.
     */
    public FundUniverseAnalysisCalculPeriodVisitor(List<ManagedObject> frequencyMos) {
        super(frequencyMos);
    }

    @Override
    public void visitLifePeriod() {
        // A level of -1 rejects life periods, periods from a date, and elementary frequencies for
        // this analysis.
        level = -1;
    }

    @Override
    public void visitFromFreeDate1() {
        level = -1;
    }

    @Override
    public void visitFromFreeDate2() {
        level = -1;
    }

    @Override
    public void visitFromFreeDate3() {
        level = -1;
    }

    @Override
    public void visitFromFreeDate4() {
        level = -1;
    }

    @Override
    public void visitFromFreeDate5() {
        level = -1;
    }

    @Override
    public void visitFromCreation() {
        level = -1;
    }

    @Override
    public void visitFromReferenceDate() {
        level = -1;
    }

    @Override
    public void visitElementary() {
        // Elementary is rejected here as well, unlike in the parent visitor.
        level = -1;
    }
}
