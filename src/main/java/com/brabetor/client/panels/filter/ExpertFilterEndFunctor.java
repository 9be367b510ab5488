/*
 * Callback run when filter editing ends; NULL does nothing.
 */
package com.brabetor.client.panels.filter;

public interface ExpertFilterEndFunctor {

    ExpertFilterEndFunctor NULL = new ExpertFilterEndFunctor() {
        public void run() { }
    };

    void run();
}
