/*
 * Checks that DIRetryPanel for session 7 shows a component named recomputeValuationCheckBox when
 * the session's format has impactAnalysisMode="1" in its XML. The MoAccess proxy picks the answer
 * for startQuery by the type passed: sessions, formats, or an empty list. A hand-written MoQuery
 * ignores every constraint and returns that answer from execute. The panel is searched recursively
 * for the component by name.
 */
package com.brabetor.client.di;

import static org.junit.Assert.assertNotNull;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.di.audit.DISessionType;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.Test;

/**
 * The retry of a session whose format runs with impact analysis.
 */
public class DIRetryPanelTest {

	@Test
	public void aFormatWithImpactAnalysisShowsTheRecomputeValuationOption() {
		// Session 7 refers to its format through FORMAT_ID 3, the format's ID.
		MoList sessionMos = new MoList(ManagedObjectBuilder.init(DISessionType.INSTANCE)
				.set(DISessionType.ID, 7).set(DISessionType.FORMAT_ID, 3).getMo());
		MoList formatMos = new MoList(ManagedObjectBuilder.init(DIFormatType.INSTANCE)
				.set(DIFormatType.ID, 3).set(DIFormatType.NAME, "Quotes")
				.set(DIFormatType.XML, "<source><format name=\"Quotes\" stream=\"CURRENCY_QUOTE\" impactAnalysisMode=\"1\"/></source>").getMo());
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getLocale": return Locale.ENGLISH;
					case "getDescriptionHandler": return BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
					// Types are compared by identity; any type other than the two shown gets an
					// empty list.
					case "startQuery": return query(args[0] == DISessionType.INSTANCE ? sessionMos
							: args[0] == DIFormatType.INSTANCE ? formatMos : new MoList());
					default: return null;
					}
				});

		DIRetryPanel panel = new DIRetryPanel(moAccess, 7);

		assertNotNull("no recompute valuation checkbox", find(panel, "recomputeValuationCheckBox"));
	}

	/**
	 * Each builder method returns the same query unchanged, so select, limits and constraints have
	 * no effect.
	 */
	private static MoQuery query(MoList answer) {
		return new MoQuery() {
			public MoQuery select(Field field) {
				return this;
			}

			public MoQuery selectAll() {
				return this;
			}

			public MoQuery useAdditionalConstraints(boolean useAdditionalConstraints) {
				return this;
			}

			public MoQuery setMaxRowCount(int maxRowCount) {
				return this;
			}

			// Each call wraps the answer in a new MoList.
			public MoList execute() {
				return new MoList(answer);
			}
		};
	}

	/**
	 * Depth-first search by component name; returns the first match or null.
	 */
	private static Component find(Container container, String name) {
		for (Component component : container.getComponents()) {
			if (name.equals(component.getName())) {
				return component;
			}
			Component found = component instanceof Container ? find((Container) component, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
