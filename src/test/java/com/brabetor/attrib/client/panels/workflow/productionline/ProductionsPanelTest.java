/*
 * Checks that ProductionsPanel counts one block per portfolio entity of the loaded user tasks.
 * This holds when two portfolios share a name and when tasks point at portfolios with no loaded
 * portfolio row. The task list reaches the panel through a proxy MoAccess whose runOperation adds
 * the prepared rows to any UserTaskListContext. A UserTaskFilterPanel subclass accepts every task,
 * so only grouping decides the count. The panel is built and measured inside invokeAndWait, on the
 * event thread.
 */
package com.brabetor.attrib.client.panels.workflow.productionline;

import static org.junit.Assert.assertEquals;

import com.brabetor.attrib.client.panels.workflow.ProductionDateRange;
import com.brabetor.attrib.client.panels.workflow.tasklist.UserTaskFilterPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.gui.GUIPreferences;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskListContext;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The productions panel shows one block per portfolio that has tasks in the loaded period.
 */
public class ProductionsPanelTest {

	@Test
	public void portfoliosWithTheSameNameOrMissingFromTheSetEachGetABlock() throws Exception {
		// Skipped, not failed, when no display is available.
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		Properties preferences = new Properties();
		// Preferences are held in memory; reading and writing the preferences file do nothing.
		GUIPreferences.initForTest(new GUIPreferences.FilePropertyProvider() {
			public void readPreferencesFile() { }
			public void writePreferencesFile() { }
			public Properties getProperties() { return preferences; }
		});
		// All four tasks share one production date.
		Date productionDate = new GregorianCalendar(2024, 0, 31).getTime();
		// Portfolios 1 and 2 share a name; portfolios 3 and 4 are not loaded at all.
		List<ManagedObject> loaded = Arrays.asList(portfolio(1, "Fund"), portfolio(2, "Fund"),
				userTask(11, 1, productionDate), userTask(12, 2, productionDate),
				userTask(13, 3, productionDate), userTask(14, 4, productionDate));
		// The task and its process template are loaded with the screen, before the task list.
		MoSet moSet = MoSetBuilder.init()
				.add(ManagedObjectBuilder.init(WFTaskType.INSTANCE).set(WFTaskType.ID, 5).getMo())
				.add(ManagedObjectBuilder.init(WFProcessTemplateType.INSTANCE).set(WFProcessTemplateType.ID, 6).getMo())
				.getMoSet();
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		// Handles runOperation by name only when its first argument is a UserTaskListContext,
		// appending the six rows to its results. Then, like every other call, it answers by return
		// type, with null for types not listed.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> {
					// instanceof is false for null, so a null context adds nothing.
					if ("runOperation".equals(method.getName()) && args[0] instanceof UserTaskListContext) {
						((UserTaskListContext) args[0]).getResultMos().addAll(loaded);
					}
					Class<?> type = method.getReturnType();
					if (type == MoDescriptionHandler.class) {
						return descriptionHandler;
					} else if (type == Locale.class) {
						return Locale.ENGLISH;
					} else if (type == boolean.class) {
						return false;
					} else if (type == int.class) {
						return 0;
					}
					return null;
				});
		// Gives no icons and no team membership, so user display plays no part in the count.
		UserIconProvider userIconProvider = new UserIconProvider() {
			public ImageIcon getUserIcon(Integer userId) {
				return null;
			}

			public boolean isInTeam(Integer selectedUserId) {
				return false;
			}
		};

		// A one-element array carries the count out of the event-thread lambda.
		int[] blockCount = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			// Every task passes the filter: the grouping by portfolio is what is looked at here.
			UserTaskFilterPanel filterPanel = new UserTaskFilterPanel(() -> { }, moSet, new MoSelectionHandler(),
					descriptionHandler, userIconProvider, UserTaskFilterPanel.UserIdsContainer.ALL, false, true) {
				@Override
				public boolean accept(ManagedObject userTaskMo) {
					return true;
				}
			};
			// The test expects the tasks to be loaded through moAccess by the time the constructor
			// returns, since getBlockCount is read right after.
			blockCount[0] = new ProductionsPanel(moSet, filterPanel, descriptionHandler, userIconProvider,
					CurrentDateProvider.DEFAULT, moAccess, UserTaskListContext.EntityType.PORTFOLIO,
					ProductionDateRange.DEFAULT).getBlockCount();
		});

		// Four blocks: portfolios 1 and 2 separately despite the shared name, plus 3 and 4 from
		// their tasks alone.
		assertEquals(4, blockCount[0]);
	}

	/**
	 * The code differs by id, for example P1 and P2, while the name may be shared.
	 */
	private static ManagedObject portfolio(int id, String name) {
		return ManagedObjectBuilder.init(PortfolioType.INSTANCE)
				.set(PortfolioType.ID, id)
				.set(PortfolioType.CODE, "P" + id)
				.set(PortfolioType.NAME, name).getMo();
	}

	/**
	 * Every task points at task 5 and template 6, the rows held in moSet, and at its portfolio
	 * through ENTITY_ID.
	 */
	private static ManagedObject userTask(int id, int portfolioId, Date productionDate) {
		return ManagedObjectBuilder.init(UserTaskType.INSTANCE)
				.set(UserTaskType.ID, id)
				.set(UserTaskType.TASK_ID, 5)
				.set(UserTaskType.PROCESS_TEMPLATE_ID, 6)
				.set(UserTaskType.ENTITY_ID, portfolioId)
				.set(UserTaskType.PRODUCTION_DATE, productionDate).getMo();
	}
}
