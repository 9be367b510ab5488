package com.brabetor.server.tech.algos.treatmentservice;

import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe servant à calculer la progression d'un traitement au fur et à mesure des étapes de celui-ci.
 */
public abstract class Progress<T, U> implements Steps<U> {

  /** Le format de pourcentage pour {@link #toString()} */
  public static final DecimalFormat PERCENT_FORMAT_INSTANCE = DoubleUtils.createPercentFormat(2);
  /** La liste des étapes de traitement */
  private final Map<String, Step> stepMap = new HashMap<>();
  /** Le nom de l'étape courante. */
  protected String currentStep;

  /**
   * Créé une nouvelle instance de progress.
   */
  protected Progress() {
    // Each new instance replaces the steps registered in the current thread's context, so the last
    // one built is the one reported.
    TreatmentContext.putSteps(this);
  }

  /**
   * Positionne l'étape courante.
   * @param currentStep le nom de l'étape
   */
  protected void setCurrentStep(final String currentStep) {
    this.currentStep = currentStep;
  }

  /**
   * Positionne dans l'étape courante la progression de l'étape courante.
   * @param over position dans l'étape courante.
   */
  public void setProgressInCurrentStep(final T over) {
    // Without a current step, progress updates are ignored.
    if (StringUtils.isNotEmpty(currentStep)) {
      computeNewProgress(currentStep, valueOf(over));
    }
  }

  /**
   * Ajoute une nouvelle étape.
   * @param name le nom de l'étape
   * @param startAt position de départ
   * @param endBy position finale
   */
  public void addStep(final String name, final T startAt, final T endBy) {
    // Adding a step with an existing name replaces it and drops its progress.
    stepMap.put(name, new Step(valueOf(startAt), valueOf(endBy)));
  }

  @Override
  public String toString() {
    Double progress = getProgress();
    if (progress == null) {
      return "";
    }
    synchronized (PERCENT_FORMAT_INSTANCE) {
      return PERCENT_FORMAT_INSTANCE.format(progress);
    }
  }


  @Override
  public Double getProgress() {
    // No steps means no progress to report; toString then gives an empty string.
    if (stepMap.isEmpty()) {
      return null;
    }
    double sum = 0;
    double delta = 0;
    for (Step step : stepMap.values()) {
      sum += step.done;
      delta += step.delta;
    }
    // Progress is the sum of done over the sum of spans, so longer steps weigh more: 5/10 and 1/1
    // give 6/11. If every span is 0 the result is NaN.
    return sum / delta;
  }

  /**
   * Retourne la transposition de la position dans une étape.
   * @param t la position.
   * @return la position valorisée.
   */
  private long valueOf(final T t) {
    // Dates become milliseconds and numbers are truncated to long; any other type counts as 0.
    if (t instanceof Date) {
      return ((Date) t).getTime();
    } else if (t instanceof Number) {
      return ((Number) t).longValue();
    }
    return 0;
  }

  private void computeNewProgress(final String key, final long over) {
    Step step = stepMap.get(key);
    if (step == null) {
      return;
    }
    step.computeProgress(over);
  }

  /**
   * Indique qu'une étape est terminée.
   * @param key le nom de l'étape.
   */
  public void endStep(final String key) {
    Step step = stepMap.get(key);
    if (step == null) {
      return;
    }
    // Passing from + delta makes done equal delta, since from + delta is delta away from from.
    step.computeProgress(step.from + step.delta);
  }

  /**
   * Représente une étape.
   */
  private static class Step {

    /** le début de l'étape. */
    private final long from;
    /** la différence entre le début de l'étape et sa position finale. */
    private final long delta;
    /** la position courante dans l'étape. */
    private double done;

    /**
     * The span is taken as an absolute value, so steps may run downward as well as upward.
     */
    private Step(final long from, final long to) {
      this.from = from;
      delta = getDelta(from, to);
    }

    private long getDelta(final long from, final long to) {
      return Math.abs(to - from);
    }

    private void computeProgress(final long over) {
      // Done is the distance from the start in either direction, capped at the span. It is never
      // negative, so the check below has no effect.
      done = getDelta(over, from);
      if (done < 0) {
        done = 0;
      }
      if (done > delta) {
        done = delta;
      }
    }
  }

}
