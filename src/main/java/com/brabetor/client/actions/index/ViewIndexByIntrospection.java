/*
 * Opens an index screen by loading a helper class by name and invoking its static showIndexIFrame
 * method through reflection, so this class has no compile-time dependency on that helper.
 */
package com.brabetor.client.actions.index;

import com.brabetor.client.actions.FrameOpeningByIntrospection;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;

import java.awt.Component;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class permettant de réaliser l'appel au gestionnaire de la notice index par introspection.
 */
@FrameOpeningByIntrospection
public class ViewIndexByIntrospection {
	private final static Log LOG = LogFactory.getLog(ViewIndexByIntrospection.class);

	static public void showByIntrospection(ManagedObject indexMo, Component parent, MoAccess moAccess) {
		try {
			Class<?> aClass = Class.forName("com.brabetor.client.datamgt.index.ViewIndexHelper");
			Method showIndexIFrame = aClass.getMethod("showIndexIFrame", new Class[] { ManagedObject.class, Component.class, MoAccess.class });
			// The null receiver targets a static method; exceptions from loading, lookup or the
			// helper itself (wrapped by invoke) are logged and not rethrown, so callers see no
			// error.
			showIndexIFrame.invoke(null, new Object[] { indexMo, parent, moAccess });
		} catch (Exception e) {
			LOG.error(e);
		}
	}

}
