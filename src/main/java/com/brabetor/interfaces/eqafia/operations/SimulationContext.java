package com.brabetor.interfaces.eqafia.operations;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.MoSet;

import java.util.List;

/**
 * Interface d'un contexte de simulation : résultats et messages.
 *
 */

public interface SimulationContext {


    /**
     * Result objects of the simulation.
     */
    MoSet getResultsMoSet();

    /**
     * Messages produced during the simulation.
     */
    List<Message> getMessages();


}
