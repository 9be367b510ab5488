/*
 * Validates parsed source objects; NULL accepts any list, including an empty one.
 */
package com.brabetor.di.formats.xml;

import com.brabetor.core.mo.ManagedObject;

import java.util.List;

public interface SourceChecker {

	public SourceChecker NULL = new SourceChecker() {
		@Override
		public boolean check(List<ManagedObject> mos) {
			return true;
		}
	};

	boolean check(List<ManagedObject> mos);
}
