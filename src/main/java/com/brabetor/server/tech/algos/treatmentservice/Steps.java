package com.brabetor.server.tech.algos.treatmentservice;

/**
 * Interface permettant de calculer la progression d'un traitement au fur et à mesure de ses étapes.
 */
public interface Steps<T> {


  /**
   * Retourne la progression courante de l'étape.
   * @return la progression.
   */
  Double getProgress();
}
