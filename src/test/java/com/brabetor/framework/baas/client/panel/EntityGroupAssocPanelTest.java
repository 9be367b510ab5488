/*
 * Drives EntityGroupAssocPanel against a dynamic-proxy MoAccess that serves two association rows
 * of group 1, for users 5 and 6, and records every key deleted through applyChanges. The panel is
 * refreshed for user 5, told through userTypeOrTechEntityHasChanged that something changed, and
 * committed. It is then refreshed and committed for user 6. Only user 5's key may appear among the
 * deletes, so the second commit must carry nothing over from the first.
 */
package com.brabetor.framework.baas.client.panel;

import static org.junit.Assert.assertEquals;

import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.tech.EntityUserGroupAssocType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * A panel committed for one user, then refreshed for another and committed again.
 */
public class EntityGroupAssocPanelTest {

	@Test
	public void secondCommitDoesNotReplayTheFirstUsersChanges() {
		MoList assocs = new MoList(assoc(5), assoc(6));
		List<Key> deleted = new ArrayList<>();
		// Methods not matched by name return null.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getLocale": return Locale.ENGLISH;
					case "getDescriptionHandler": return BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
					// Only queries on EntityUserGroupAssocType see the two rows; every other type
					// gets an empty list.
					case "startQuery": return query(args[0] == EntityUserGroupAssocType.INSTANCE ? assocs : new MoList());
					case "applyChanges":
						((MoSet) args[0]).safeVisitChanges(new ChangeSetVisitor() {
							public void visitCreate(Key key, FieldValueSet values, int changeCount) { }
							public void visitUpdate(Key key, FieldValueSet values, int changeCount) { }
							public void visitDelete(Key key) { deleted.add(key); }
						});
						return true;
					default: return null;
					}
				});
		EntityGroupAssocPanel panel = new EntityGroupAssocPanel(moAccess, UserConnectionMode.NULL);

		// The order matters: the user id changes between the two commits while the same panel
		// instance is kept.
		panel.refresh(5, 1, false);
		panel.userTypeOrTechEntityHasChanged();
		panel.commit(5);
		panel.refresh(6, 1, false);
		panel.commit(6);

		// Exactly one delete, of user 5's row; a second copy, or user 6's key, would show the
		// second commit repeating or extending the first.
		assertEquals(List.of(assoc(5).getKey()), deleted);
	}

	/**
	 * Builds a fresh row on each call, so the assertion relies on keys built from equal group and
	 * user ids comparing equal.
	 */
	private static com.brabetor.core.mo.ManagedObject assoc(int userId) {
		return ManagedObjectBuilder.init(EntityUserGroupAssocType.INSTANCE)
				.set(EntityUserGroupAssocType.GROUP_ID, 1).set(EntityUserGroupAssocType.USER_ID, userId).getMo();
	}

	private static MoQuery query(MoList result) {
		// Every method except execute returns the proxy itself, so chained query calls keep
		// working; execute wraps the rows in a new MoList on each call.
		return (MoQuery) Proxy.newProxyInstance(EntityGroupAssocPanelTest.class.getClassLoader(), new Class<?>[] {MoQuery.class},
				(proxy, method, args) -> "execute".equals(method.getName()) ? new MoList(result) : proxy);
	}
}
