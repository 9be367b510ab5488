package com.brabetor.server.tech.algos.treatmentservice;

/**
 * Exception déclenchée lorsque l'on annule un traitement.
 */
public class ProcessCanceledException extends Exception {

}
