package com.brabetor.server.tech.algos.treatmentservice;

/**
 * Classe permettant de calculer la progression d'un traitement en fonction de l'avancée des différentes étape.
 */
public class CountSteps<T> extends Progress<Integer, T> {

  /** le compte courant. */
  private int count = 0;

  /**
   * Changing the current step resets the pass counter so that next() counts from zero inside the
   * new step.
   */
  @Override
  protected void setCurrentStep(final String name) {
    super.setCurrentStep(name);
    count = 0;
  }

  /**
   * Indique que l'étape courante est terminée.
   */
  protected void endCurrentStep() {
    // The step is marked complete whatever its number of passes.
    endStep(currentStep);
    count = 0;
  }

  /**
   * Ajoute une nouvelle étape.
   * @param name le nom de l'étape
   */
  public void addStep(final String name) {
    super.addStep(name, 0, 1);
  }

  /**
   * Ajoute une nouvelle étape comportant un nombre donné de pas.
   * @param name le nom de l'étape
   * @param count le nombre de pas
   */
  public void addStep(final String name, final Integer count) {
    super.addStep(name, 0, count);
  }

  /**
   * Permet de passer à l'étape suivante.
   */
  public void next() {
    // The count is a position from 0, so after 3 calls in a 10-pass step the step reports 3/10.
    count++;
    setProgressInCurrentStep(count);
  }
}
