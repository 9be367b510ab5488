/*
 * Callback that takes a Key and a Db through postDelete; NULL does nothing and serves as the
 * default.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.mo.Key;
import com.brabetor.core.sql.Db;

public interface PostCancelAndReplaceFunctor {

	public static final PostCancelAndReplaceFunctor NULL = new PostCancelAndReplaceFunctor() {
		@Override
		public void postDelete(Key key, Db database) {}
	};
		
	public void postDelete(Key key, Db database);
}
