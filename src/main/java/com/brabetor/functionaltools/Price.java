/*
 * Defines the clean and dirty price values, in local and base currency, for valuation and
 * exposure. It also provides a NULL instance for callers that need a Price with no data.
 */
package com.brabetor.functionaltools;

public interface Price {
	/**
	 * Every getter returns null, so callers reading NULL must handle null rather than expect zero.
	 */
	static Price NULL = new Price() {
		@Override
		public Double getDirtyLocalValo() { return null; }
		@Override
		public Double getDirtyLocalExpo() { return null; }
		@Override
		public Double getDirtyBaseValo() { return null; }
		@Override
		public Double getDirtyBaseExpo() { return null; }
		@Override
		public Double getCleanLocalValo() { return null; }
		@Override
		public Double getCleanLocalExpo() { return null; }
		@Override
		public Double getCleanBaseValo() { return null; }
	};
	
	Double getDirtyLocalValo();
	Double getDirtyLocalExpo();
	Double getDirtyBaseValo();
	Double getDirtyBaseExpo();
	Double getCleanLocalValo();
	Double getCleanLocalExpo();
	Double getCleanBaseValo();
	
}
