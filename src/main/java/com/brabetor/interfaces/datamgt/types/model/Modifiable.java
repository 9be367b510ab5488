package com.brabetor.interfaces.datamgt.types.model;

import java.util.Collection;
import java.util.Date;

/**
 * <p>
 * Description : Modifiable décrit une entité modifiable
 * </p>
 *
 */
public interface Modifiable {

    /**
     * Retourne l ID
     *
     * @return public int
     */
    public int getId();

    /**
     * Permet de retourner l ID du release
     *
     * @return public int
     */
    public int getReleaseId();

    /**
     * Permet de recuperer l ID Acteur
     *
     * @return int
     */
    public int getModifierId();

    /**
     * Retourne la date de debut de validité de l'entite
     *
     * @return Date
     */
    public Date getBeginValidityDate();

    /**
     * Retourne la date de creation de l'entite
     *
     * @return Date
     */
    public Date getEntityCreationDate();

    /**
     * Permet de retourner la date de creation de l'entity
     *
     * @return Date
     */
    public Date getCreationDate();

    /**
     * Permet de retourner la collection des commentaires valides.
     *
     * @return Collection
     */
    public Collection<ShortComment> getComments();

    /**
     * Retourne la valeur du field typogen pFieldTypogenId
     *
     * @param pFieldTypogenId field à retourner
     * @return Object
     */
    public Object getTypogenValue(Integer pFieldTypogenId);
}
