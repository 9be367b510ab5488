/*
 * Builds the application's Swing status bar from five components: a portfolio-group filter combo,
 * a server status label, a batch-process blinking icon, a memory bar and a clock. The builder is
 * configured with the with...Stopper setters and then create() is called; create() builds each
 * component, runs its parameter queries and starts its background tasks, handing each task the
 * stopper the builder holds at that moment. The filter combo works on one MoSet that holds the
 * portfolio lots and the user's two preference rows. Selecting a group applies the filter through
 * favoritesFiltering and writes the choice and a most-recent list back through moAccess. The combo
 * sorts its entries by that most-recent list.
 */
package com.brabetor.attrib.client;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.or;
import static com.brabetor.metamodel.misc.ATTRParamType.ATTR_NAME;

import com.brabetor.attrib.client.ServerInfoPanelBuilder.ServerInformationProvider;
import com.brabetor.attrib.client.panels.batch.BatchTreatmentHandler;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.FavoritesFiltering;
import com.brabetor.client.batch.BatchListenerContainer;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.client.panels.statusbar.StatusBarTooltips;
import com.brabetor.client.tech.processes.utils.FinishedProcessesContainerImpl;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIStatusBar;
import com.brabetor.gui.MemoryView;
import com.brabetor.gui.TimeView;
import com.brabetor.gui.icon.BlinkingIcon;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.task.CheckLoginTask;
import com.brabetor.gui.task.CheckServerTask;
import com.brabetor.gui.task.CheckServerTask.ServerAliveChecker;
import com.brabetor.gui.task.MemoryTask;
import com.brabetor.gui.task.Stopper;
import com.brabetor.gui.task.TimeTask;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechUserPreferenceType;
import com.brabetor.monitoring.MemoryProvider;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.SoftBevelBorder;

public class StatusBarBuilder {
	
	/**
	 * Maximum number of ids kept in the comma-separated MOST_RECENT_PTF_GROUPS preference; see
	 * updateMostRecentPtfGroups for how the oldest id is dropped.
	 */
	public static final int MOST_RECENT_PTF_GROUPS = 5;
	
	private final FavoritesFiltering favoritesFiltering;
	private final MoAccess moAccess;
	private final CheckServerTask.ServerAliveChecker serverAliveChecker;
	private final BatchListenerContainer batchListenerContainer;
	private final ServerInformationProvider serverInformationProvider;
	/**
	 * Every stopper defaults to Stopper.NONE until a with... setter replaces it. Each one is
	 * passed to its task while create() runs, so replacing a field afterwards does not reach a
	 * task that has already started.
	 */
	private Stopper loginTaskStopper = Stopper.NONE;
	private Stopper serverTaskStopper = Stopper.NONE;
	private Stopper timeTaskStopper = Stopper.NONE;
	private Stopper memoryTaskStopper = Stopper.NONE;
	private Stopper processTaskStopper = Stopper.NONE;
	
	private StatusBarBuilder(FavoritesFiltering favoritesFiltering,
			ServerInformationProvider serverInformationProvider,
			final BatchListenerContainer batchListenerContainer,
			final MoAccess moAccess, final ServerAliveChecker serverAliveChecker) {
		this.favoritesFiltering = favoritesFiltering;
		this.moAccess = moAccess;
		this.serverAliveChecker = serverAliveChecker;
		this.batchListenerContainer = batchListenerContainer;
		this.serverInformationProvider = serverInformationProvider;
	}
	
	/**
	 * Static entry point; the builder starts with all stoppers at Stopper.NONE.
	 */
	public static StatusBarBuilder init(FavoritesFiltering favoritesFiltering,
			ServerInformationProvider serverInformationProvider,
			final BatchListenerContainer batchListenerContainer,
			final MoAccess moAccess, final ServerAliveChecker serverAliveChecker) {
		return new StatusBarBuilder(favoritesFiltering,
				serverInformationProvider, batchListenerContainer, moAccess,
				serverAliveChecker);
	}
	
	/**
	 * Every call runs the parameter and preference queries again, starts new timer and detection
	 * tasks, and registers another batch listener. Calling it twice therefore duplicates all of
	 * them. The blinking icon is added with add rather than addStatusComponent.
	 */
	public GUIStatusBar create() {
		GUIStatusBar statusBar = new GUIStatusBar();
		statusBar.addStatusComponent(getFilteringCombo());
		statusBar.addStatusComponent(getServerInformationLabel());
		statusBar.add(createTaskProcessBalloonLabel());
		statusBar.addStatusComponent(createMemoryUsageLabel());
		statusBar.addStatusComponent(createTimeInStatusBar());
		return statusBar;
	}
	
	/**
	 * The label shows serverInformationProvider.toString() and starts with the server information
	 * icon. The detection tasks started below receive this same label.
	 */
	private JLabel getServerInformationLabel() {
		final String info = serverInformationProvider.toString();
		final JLabel labelServerUser = new JLabel(info, IconsResource.getImageIcon("server.information.icon"), SwingConstants.RIGHT);
		labelServerUser.setName("server");
		labelServerUser.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				// The click handler picks a balloon from the icon the label shows at click time.
				// The information icon opens the server info panel, error.icon16 opens the
				// lost-session message, and any other icon opens the lost-connection message.
				if ( labelServerUser.getIcon().equals(IconsResource.getImageIcon("server.information.icon")) ) {
					JPanel serverInformationPanel = ServerInfoPanelBuilder
							.createServerInformationPanel(serverInformationProvider);
					StatusBarTooltips.getInstance().showServerInfoBalloonTip(labelServerUser, serverInformationPanel);
				} else if ( labelServerUser.getIcon().equals(IconsResource.getImageIcon("error.icon16"))) {
					JLabel serverLostConnectionLabel = ServerInfoPanelBuilder.createLostSessionLabel();
					StatusBarTooltips.getInstance().showLostSessionBalloonTip(labelServerUser, serverLostConnectionLabel);
				} else {
					JLabel serverLostConnectionLabel = ServerInfoPanelBuilder.createServerLostConnectionLabel();
					StatusBarTooltips.getInstance().showLostServerConnectionBalloonTip(labelServerUser, serverLostConnectionLabel);
				}
			}
		});
		createServerDetectionTasks(labelServerUser);
		return labelServerUser;
	}
	
	private void createServerDetectionTasks(JLabel labelServerUser) {
		// The login check always starts, whatever happens with the polling parameter below.
		new CheckLoginTask(labelServerUser, loginTaskStopper).start();
		MoList attrParamMos = moAccess.startQuery(ATTRParamType.INSTANCE,
				equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_SERVER_DETECTION_POOLING.get(ATTR_NAME))).selectAll().execute();
		ManagedObject attrParamMo = attrParamMos.getFirstOrNull();
		// With no parameter row, no polling task starts at all. The built-in default value is used
		// only when the row exists but its value is null.
		if ( attrParamMo == null ) {
			return;
		}
		String value = attrParamMo.get(ATTRParamType.ATTR_VALUE);
		if ( value == null ) {
			value = ATTRParamType.MO_SERVER_DETECTION_POOLING.get(ATTRParamType.ATTR_VALUE);
		}
		// -1 is both the fallback passed to getInteger and the value that disables polling. A
		// stored value of "-1" therefore also turns polling off.
		int poolingPeriod = IntegerUtils.getInteger(value,-1);
		if(poolingPeriod != -1){
			new CheckServerTask(serverAliveChecker, poolingPeriod, labelServerUser, serverTaskStopper).start();
		}
	}
	
	private JProgressBar createMemoryUsageLabel() {
		final MemoryView memoryView = createMemoryBar();
		// A click shows the memory balloon with a freshly built panel and then refreshes the bar.
		memoryView.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				JPanel memoryUsageInformationPanel = MemoryInfoPanelBuilder
						.createMemoryUsageInformationPanel(MemoryProvider.DEFAULT);
				StatusBarTooltips.getInstance().showMemoryUsageBalloonTip(memoryView, memoryUsageInformationPanel);
				memoryView.refresh();
			}
		});
		return memoryView;
	}
	
	private BlinkingIcon createTaskProcessBalloonLabel() {
		MoList attrParamMos = moAccess.startQuery(
				ATTRParamType.INSTANCE,
				equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_END_PROCESS_DIALOG.get(ATTR_NAME))).selectAll().execute();
		ManagedObject attrParamMo = attrParamMos.getFirstOrNull();
		// A missing MO_END_PROCESS_DIALOG row counts as "false"; otherwise the stored value is
		// handed to BooleanUtils.
		boolean activateEndDialogBox = BooleanUtils
				.getBooleanValue(attrParamMo == null ? "false" : attrParamMo.get(ATTRParamType.ATTR_VALUE));
		BlinkingIcon blinkingIconLabelWithTooltipBalloon = BlinkingIcon.Builder
				.init()
				.withInProgressIcon(IconsResource.getImageIcon("progress"), IconsResource.getImageIcon("running"))
				.withBlinkingIcon(IconsResource.getImageIcon("finished"))
				.withName("batchOverlayProcessBlinkingIcon")
				.withOneThreadOnly(processTaskStopper).get();
		blinkingIconLabelWithTooltipBalloon.setOpaque(true);
		blinkingIconLabelWithTooltipBalloon.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		BatchTreatmentHandler batchTreatmentHandler = new BatchTreatmentHandler(
				blinkingIconLabelWithTooltipBalloon, FinishedProcessesContainerImpl.getInstance(), activateEndDialogBox, moAccess);
		// Registering the handler with the batch listener container connects batch events to this
		// icon.
		batchListenerContainer.addBatchListener(batchTreatmentHandler);
		return blinkingIconLabelWithTooltipBalloon;
	}
	
	private TimeView createTimeInStatusBar() {
		// The task is created first so the view can be built around it, then started.
		TimeTask timeTask = new TimeTask(timeTaskStopper);
		TimeView timeInStatusBar = new TimeView(timeTask);
		timeTask.start();
		return timeInStatusBar;
	}
	
	private MemoryView createMemoryBar() {
		MemoryTask memoryTask = new MemoryTask(memoryTaskStopper);
		MemoryView memoryView = new MemoryView(MemoryProvider.DEFAULT, memoryTask);
		memoryTask.start();
		return memoryView;
	}
	
	private JComponent getFilteringCombo() {
		// The lots query selects only NAME. The favorites rows are added to the same set, so the
		// comparator, the selection listener and the preference updates all share this one MoSet.
		final MoSet moSet = MoSetBuilder
				.init()
				.addAll(moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME).execute())
				.addAll(getFavoritesMoList()).getMoSet();
		final MoPanelContext panelContext = MoPanelContextBuilder.init(moAccess, moSet).withReadOnly(false)
				.withMoSelectionHandler(new MoSelectionHandler()).getPanelContext();
		final JMoEditorFactory factory = new JMoEditorFactory(panelContext);
		final JMoFilterableCombo filterableCombo = PortfolioGroupComboBoxBuilder.init(factory)
				.withName("portfolioLotComboBox")
				.withNullValue().withComparableProvider(new MoComparableProvider() {
					@Override
					public Comparable get(final ManagedObject ptfLotMo, final ReadOnlyMoSet plMoSet,
							final MoDescriptionHandler nameProvider) {
						// The most-recent row is looked up in moSet on every get call. A list
						// changed by updateMostRecentPtfGroups is therefore used the next time the
						// combo asks for comparables.
						ManagedObject mostRecentPtfGroupsMo = moSet.getAll(TechUserPreferenceType.INSTANCE,
								new MoFieldFilter(TechUserPreferenceType.TECH_UPRE_NAME, "MOST_RECENT_PTF_GROUPS")).getFirstOrNull();
						List<String> mostRecentGroupIdsList;
						if ( mostRecentPtfGroupsMo == null ) {
							mostRecentGroupIdsList = Collections.emptyList();
						} else {
							String[] mostRecentGroupIds = mostRecentPtfGroupsMo.get(TechUserPreferenceType.TECH_UPRE_VALUE).split(",");
							mostRecentGroupIdsList = Arrays.asList(mostRecentGroupIds);
						}
						return new MoComparable(ptfLotMo, new Comparator<ManagedObject>() {
							@Override
							public int compare(ManagedObject ptfLotMo1, ManagedObject ptfLotMo2) {
								Integer ptfLotId1 = ptfLotMo1.get(PortfolioLotType.ID);
								Integer ptfLotId2 = ptfLotMo2.get(PortfolioLotType.ID);
								if ( ptfLotId1 == null ) {
									return -1;
								}
								if ( ptfLotId2 == null ) {
									return 1;
								}
								int indexPtfLot1 = mostRecentGroupIdsList.indexOf(ptfLotId1.toString());
								int indexPtfLot2 = mostRecentGroupIdsList.indexOf(ptfLotId2.toString());
								if ( indexPtfLot1 != -1 && indexPtfLot2 == -1 ) {
									return -1;
								}
								if ( indexPtfLot1 == -1 && indexPtfLot2 != -1 ) {
									return 1;
								}
								if ( indexPtfLot1 < indexPtfLot2 ) {
									return -1;
								}
								if ( indexPtfLot1 > indexPtfLot2 ) {
									return 1;
								}
								// This is also reached when both ids sit at the same index, which
								// only happens for equal ids.
								return StringUtils.compare(ptfLotMo1.get(PortfolioLotType.NAME),
										ptfLotMo2.get(PortfolioLotType.NAME));
							}
						});
					}
				})
				.get();
		
		panelContext.getSelectionHandler().addListener(PortfolioLotType.INSTANCE, new MoSingleSelectionListener() {
			// Set just before the forced re-selection at the end of this method. It makes the next
			// selection event, caused by that forced re-selection, return at once instead of
			// asking the user again.
			boolean reset = false;
			
			@Override
			public void moSelected(ManagedObject mo) {
				if ( reset ) { // ignore the selection caused by restoring the previous filter
					reset = false;
					return;
				}
				// The filter changes only if this call returns true. Otherwise the combo is put
				// back on the group currently used as the filter.
				boolean allFramesClosed = favoritesFiltering.doesUserAcceptToCloseAllWindows(false);
				if ( allFramesClosed ) {
					if ( mo != null && mo.get(PortfolioLotType.ID) != null ) {
						favoritesFiltering.useFilteringOnPtfGroup(mo.get(PortfolioLotType.ID));
					} else {
						// Clearing the combo, or choosing a lot without an id, falls back to
						// PortfolioLotType.DEFAULT_ID.
						favoritesFiltering.useFilteringOnPtfGroup(PortfolioLotType.DEFAULT_ID);
					}
					// The combo text turns red while filtering is active and black otherwise.
					filterableCombo.setForeground(favoritesFiltering.isFilteringUsed() ? Color.RED : Color.BLACK);
					updateFavoritesPreferences(mo, filterableCombo, moSet);
				} else {
					// Must be set before forceSelectOrClear, because the selection that call makes
					// comes back into this listener.
					reset = true;
					// The previous filter id comes from favoritesFiltering, not from the stored
					// preference.
					ManagedObject previousFilterMo = moSet.findMo(KeyBuilder.createSingle(
							PortfolioLotType.INSTANCE,
							favoritesFiltering.getPtfGroupUsedAsFilter()));
					panelContext.getSelectionHandler().forceSelectOrClear(previousFilterMo, PortfolioLotType.INSTANCE);
				}
			}
		});
		
		// set the previous value used for the user filtering in the combo
		ManagedObject favoritesUserPreferences = getFavoritesUserPreferences();
		// DEFAULT_ID is used when the user has no stored filter row, and also when its value does
		// not parse as an integer.
		Integer filterId = PortfolioLotType.DEFAULT_ID;
		if ( favoritesUserPreferences != null ) {
			filterId = IntegerUtils.getInteger(
					favoritesUserPreferences.get(TechUserPreferenceType.TECH_UPRE_VALUE),
					PortfolioLotType.DEFAULT_ID.intValue());
		}
		// The stored id is looked up in the shared moSet, which holds every lot returned by the
		// query.
		ManagedObject filterMo = moSet.findMo(KeyBuilder.createSingle(PortfolioLotType.INSTANCE, filterId));
		panelContext.getSelectionHandler().forceSelectOrClear(filterMo, PortfolioLotType.INSTANCE);
		
		final JPanel panelFilterableCombo = new GUIGridPanelBuilder().add(
				ATRResource.getString("status.bar.favorite.label"), filterableCombo).getPanel();
		
		return panelFilterableCombo;
	}
	
	/**
	 * Writes the user's filter choice into moSet and persists it with applyChanges. The preference
	 * key is built from the user id, module B_ONE and the preference name. Example: selecting lot
	 * 12 stores "12" and moves 12 to the front of the most-recent list. Selecting the default
	 * stores the default id and leaves the list unchanged.
	 */
	private void updateFavoritesPreferences(ManagedObject portfolioLotMo, JMoFilterableCombo filterableCombo, MoSet moSet) {
		
		// set the filter in the user preferences
		Key filteringMoKey = KeyBuilder.init(TechUserPreferenceType.INSTANCE)
				.set(TechUserPreferenceType.TECH_GUID, moAccess.getUserId())
				.set(TechUserPreferenceType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE)
				.set(TechUserPreferenceType.TECH_UPRE_NAME, "FAVORITES_FILTERING_BY_PTF_GROUP")
				.getKey();
		// The row is created only if the key is missing. Because getFavoritesMoList loaded the
		// existing rows into moSet, a second row is not created for the same key.
		if ( !moSet.contains(filteringMoKey) ) {
			moSet.create(filteringMoKey);
		}
		int filterId = PortfolioLotType.DEFAULT_ID;
		if ( portfolioLotMo != null && portfolioLotMo.get(PortfolioLotType.ID) != null ) {
			filterId = portfolioLotMo.get(PortfolioLotType.ID);
		}
		moSet.update(filteringMoKey, TechUserPreferenceType.TECH_UPRE_VALUE, Integer.toString(filterId));
		if ( filterId != PortfolioLotType.DEFAULT_ID.intValue() ) {
			updateMostRecentPtfGroups(moSet, filterId, filterableCombo);
		}
		
		// Sends all pending changes in moSet, including both preference rows, in one applyChanges
		// call.
		moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
	}
	
	/**
	 * Keeps a most-recent-first list of selected ids. The first selection creates the row with
	 * just that id. Later, an id already in the list moves to the front; a new id goes to the
	 * front and, when the stored list has exactly MOST_RECENT_PTF_GROUPS entries, the last one is
	 * dropped. Example: "4,9,2,8,5" with 7 gives "7,4,9,2,8", and with 2 gives "2,4,9,8,5".
	 */
	private void updateMostRecentPtfGroups(MoSet moSet, int filterId, JMoFilterableCombo filterableCombo) {
		Key mostRecentPtfGroupsMoKey = KeyBuilder.init(TechUserPreferenceType.INSTANCE)
				.set(TechUserPreferenceType.TECH_GUID, moAccess.getUserId())
				.set(TechUserPreferenceType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE)
				.set(TechUserPreferenceType.TECH_UPRE_NAME, "MOST_RECENT_PTF_GROUPS")
				.getKey();
		if ( !moSet.contains(mostRecentPtfGroupsMoKey) ) {
			moSet.create(mostRecentPtfGroupsMoKey);
			moSet.update(mostRecentPtfGroupsMoKey, TechUserPreferenceType.TECH_UPRE_VALUE, Integer.toString(filterId));
		} else {
			ManagedObject existingMostRecentPtfGroupMo = moSet.getMo(mostRecentPtfGroupsMoKey);
			String mostRecentPtfGroupsString = existingMostRecentPtfGroupMo.get(TechUserPreferenceType.TECH_UPRE_VALUE);
			String[] mostRecentPtfGroupIds = mostRecentPtfGroupsString.split(",");
			// A LinkedList is used because the update needs removeLast and addFirst.
			LinkedList<String> mostRecentPtfGroupIdsList = Arrays.stream(mostRecentPtfGroupIds).collect(
					Collectors.toCollection(() -> new LinkedList<String>()));
			String filterIdString = Integer.toString(filterId);
			if ( mostRecentPtfGroupIdsList.contains(filterIdString) ) {
				mostRecentPtfGroupIdsList.remove(filterIdString);
			} else if ( mostRecentPtfGroupIds.length == MOST_RECENT_PTF_GROUPS ) {
				mostRecentPtfGroupIdsList.removeLast();
			}
			mostRecentPtfGroupIdsList.addFirst(filterIdString);
			moSet.update(mostRecentPtfGroupsMoKey, TechUserPreferenceType.TECH_UPRE_VALUE, mostRecentPtfGroupIdsList
					.stream().collect(Collectors.joining(",")));
		}
		// Refreshes the combo once moSet holds the new list.
		filterableCombo.refresh();
	}
	
	/**
	 * Loads both favorites preference rows for the current user, so the update methods find
	 * existing rows in moSet.
	 */
	private MoList getFavoritesMoList() {
		return moAccess
				.startQuery(
						TechUserPreferenceType.INSTANCE,
						and(equal(TechUserPreferenceType.TECH_GUID, moAccess.getUserId()),
								or(equal(TechUserPreferenceType.TECH_UPRE_NAME, "FAVORITES_FILTERING_BY_PTF_GROUP"),
										equal(TechUserPreferenceType.TECH_UPRE_NAME, "MOST_RECENT_PTF_GROUPS")))).selectAll()
				.execute();
	}
	
	private ManagedObject getFavoritesUserPreferences() {
		// only the filtering preference holds a single portfolio group id
		return moAccess
				.startQuery(
						TechUserPreferenceType.INSTANCE,
						and(equal(TechUserPreferenceType.TECH_GUID, moAccess.getUserId()),
								equal(TechUserPreferenceType.TECH_UPRE_NAME, "FAVORITES_FILTERING_BY_PTF_GROUP"))).selectAll()
				.execute().getFirstOrNull();
	}
	
	/**
	 * Each setter only replaces a field and returns this for chaining, so all of them belong
	 * before create().
	 */
	public StatusBarBuilder withLoggingTaskStopper(Stopper stopper) {
		this.loginTaskStopper = stopper;
		return this;
	}
	
	public StatusBarBuilder withServerTaskStopper(Stopper stopper) {
		this.serverTaskStopper = stopper;
		return this;
	}
	
	public StatusBarBuilder withTimeTaskStopper(Stopper stopper) {
		this.timeTaskStopper = stopper;
		return this;
	}
	
	public StatusBarBuilder withProcessTaskStopper(Stopper stopper) {
		this.processTaskStopper = stopper;
		return this;
	}
	
	public StatusBarBuilder withMemoryTaskStopper(Stopper stopper) {
		this.memoryTaskStopper = stopper;
		return this;
	}
}
