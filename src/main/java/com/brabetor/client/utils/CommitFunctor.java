package com.brabetor.client.utils;

/**
 * Use this interface to centralize commit logic.
 * 
 *
 */
public interface CommitFunctor {

	/**
	 * Null object: a commit that does nothing and always reports success, for callers that need a
	 * functor but have no commit logic.
	 */
	public static final CommitFunctor NULL = new CommitFunctor() {
		@Override
		public boolean launchCommit() {
			return true;
		}
	};

	/**
	 * Actual implementation of the commit logic.
	 * 
	 * @return true if the commit operation succeeded or false
	 *         otherwise
	 * 
	 * @throws Exception
	 *             if there are problems while performing some
	 *             commit-related operations.
	 */
	public boolean launchCommit() throws Exception;

}
