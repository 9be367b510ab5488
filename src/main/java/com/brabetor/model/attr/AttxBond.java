package com.brabetor.model.attr;

import java.util.Date;

/**
 * Listes des attributs spécifiques bonds.
 * 
 */
public interface AttxBond {

    /**
     * Listed attributes are read from the instrument record unless noted in the implementation.
     */
    String getName();

    Integer getId();

    Integer getCurrencyId();

    Double getFixedInterestRate();

    Integer getCouponFrequency();

    Double getFaceValue();

    /**
     * Pour le nominal : si nul, nan ou zéro, on prend la valeur par défaut.
     */
    Double getSafeFaceValue();

    Date getIssueDate();

    Integer getUnderInstr();

    Integer getUnderType();

    /**
     * @return true si les cash flows sont définies, false sinon.
     */
    boolean isCashFlowsDefined();

    Date getFirstInterestDate();

    /**
     * Raw maturity; use getDateForMaturity when a call date should take precedence.
     */
    Date getMaturityDate();

    Date getFirstCallDate();

    /**
     * Retourne la date d'échéance.
     * 
     * @return la date d'échéance.
     */
    Date getDateForMaturity();
}
