package com.brabetor.client.batch;

/**
 * This interface describes the expected method to launch a treatment.
 */
public interface LaunchFunctor {
	/**
	 * Launch the defined business action.
	 * @return the ID of the treatment_exec which has received the execution order.
	 * @throws Exception if the functor cannot launch the treatment.
	 */
	public long launch() throws Exception ;
}
