/*
 * Drives EntityGroupPanel through proxy MoAccess and MoQuery objects. The first test logs, for
 * each TechUserType query started, the value passed to useAdditionalConstraints. The second serves
 * one group together with its technical entity, clicks a check box found by name in the component
 * tree, commits, and expects no pending change afterwards.
 */
package com.brabetor.framework.baas.client.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JCheckBox;

import org.junit.Test;

/**
 * The users are loaded without additional constraints, at the start and at each refresh; applied
 * changes are not pending any more.
 */
public class EntityGroupPanelTest {

	@Test
	public void refreshLoadsUsersWithoutAdditionalConstraints() {
		// Holds one entry per user query in start order; query adds true, and the proxy overwrites
		// it with whatever useAdditionalConstraints receives.
		List<Boolean> userQueriesConstrained = new ArrayList<>();
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getLocale": return Locale.ENGLISH;
					case "getDescriptionHandler": return BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
					// Queries on other types record into a throwaway list, so only user queries
					// count.
					case "startQuery": return query(args[0] == TechUserType.INSTANCE ? userQueriesConstrained : new ArrayList<>());
					// runQueries gives back no rows, so the panel has no groups.
					case "runQueries": return new MoList();
					default: return null;
					}
				});
		EntityGroupPanel panel = new EntityGroupPanel(moAccess, UserConnectionMode.NULL);

		panel.refresh();

		// Two user queries are expected in all, and both must have received false.
		assertEquals(List.of(false, false), userQueriesConstrained);
	}

	@Test
	public void appliedChangesAreNoLongerPending() {
		// The group row points through TECH_ENTITY_ID 1 to the technical entity row, and
		// runQueries returns both together.
		MoList groups = new MoList(ManagedObjectBuilder.init(EntityGroupType.INSTANCE).set(EntityGroupType.ID, 1)
				.set(EntityGroupType.EXT_NAME, "Group").set(EntityGroupType.EXT_CODE, "G").set(EntityGroupType.TECH_ENTITY_ID, 1).getMo(),
				ManagedObjectBuilder.init(TechEntityType.INSTANCE).set(TechEntityType.ID, 1).set(TechEntityType.NAME, "Entity").getMo());
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getLocale": return Locale.ENGLISH;
					case "getDescriptionHandler": return BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
					// Each query records into its own throwaway list, since constraints are not
					// checked here.
					case "startQuery": return query(new ArrayList<>());
					case "runQueries": return groups;
					case "applyChanges": return true;
					default: return null;
					}
				});
		EntityGroupPanel panel = new EntityGroupPanel(moAccess, UserConnectionMode.NULL);
		((JCheckBox) find(panel, "entityAccessCheckBox")).doClick();

		// The click leaves a pending change; commit goes through applyChanges, which the proxy
		// answers with true, and isModified must then be false.
		assertTrue(panel.commit());
		assertFalse(panel.isModified());
	}

	/**
	 * Depth-first search by component name over the container and its nested containers, returning
	 * the first match or null.
	 */
	private static Component find(Container container, String name) {
		for (Component component : container.getComponents()) {
			// A name match on the component itself is taken before its children are searched.
			Component found = name.equals(component.getName()) ? component
					: component instanceof Container ? find((Container) component, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A query that records whether it uses the additional constraints, true unless told. */
	private static MoQuery query(List<Boolean> constrained) {
		// The index is taken before adding, so it points at this query's own entry even when
		// several queries share the list.
		int index = constrained.size();
		constrained.add(true);
		return (MoQuery) Proxy.newProxyInstance(EntityGroupPanelTest.class.getClassLoader(), new Class<?>[] {MoQuery.class},
				(proxy, method, args) -> {
					if ("useAdditionalConstraints".equals(method.getName())) {
						constrained.set(index, (Boolean) args[0]);
					}
					// Returning the proxy for every call lets the panel chain query calls.
					return proxy;
				});
	}
}
