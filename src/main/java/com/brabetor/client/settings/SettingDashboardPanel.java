/*
 * Builds a settings screen as a tabbed pane whose first tab holds a tree of the loaded settings,
 * with import and export buttons. An import first opens a preview tab and a message log tab.
 * Saving the preview applies the imported set, reloads all data and rebuilds the first tab.
 * Loading gathers the load queries of every setting definition into one MoSet, which is held in
 * the panel context and replaced on reload. A progress handler swaps the first tab's content for a
 * spinner during import or export. Tab positions are fixed: 0 is the main tab, 1 the preview and 2
 * the log.
 */
package com.brabetor.client.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.Cache;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.datamgt.operations.classification.FlatClassificationOperationContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringEscapeUtils;

class SettingDashboardPanel extends AbstractJMoPanel {

	static final ImageIcon EXPORT_FORMAT_ICON = IconsResource.getImageIcon("settingExport");
	static final ImageIcon IMPORT_FORMAT_ICON = IconsResource.getImageIcon("settingImport");

	private final MessageParamStringifier messageStringifier;
	/**
	 * Not final because reloadDataFromDatabase replaces it with a clone that holds a freshly
	 * loaded MoSet.
	 */
	private MoPanelContext moPanelContext;
	private final Key key;
	private final Cache boneCache;
	private final GuiSettingDefinition[] settingDefinitions;
	/**
	 * One instance is handed to both the import and export buttons, and it survives rebuilds of
	 * the main tree.
	 */
	private final LastUsedDirectory lastUsedDirectory = new LastUsedDirectory();

	private JTabbedPane tabbedPane;
	private JPanel mainPanel;

	/**
	 * The constructor loads all setting data through moAccess, so building the panel runs database
	 * queries.
	 */
	SettingDashboardPanel(MoAccess moAccess, boolean isRightReadOnly,
			Key key, Cache cache, GuiSettingDefinition... settingDefinitions) {
		super();
		this.moPanelContext = MoPanelContextBuilder.init(moAccess, loadData(settingDefinitions, moAccess))
				.withReadOnly(isRightReadOnly)
				.getPanelContext();
		this.key = key;
		this.boneCache = cache;
		this.settingDefinitions = settingDefinitions;

		// Must follow the field assignments above, because fillMainPanel reads settingDefinitions
		// and key.
		createLayout();
		messageStringifier = ClientSideMessageParamStringifier.get(
				moPanelContext.getMoSet(),
				moPanelContext.getDescriptionHandler(),
				BrabetorObjectTypeProvider.get(),
				moPanelContext.getMoSet().getCurrentLocale());
	}

	public HelpContextIDProvider getHelpIDProvider() {
		return new ScreenBasedHelpContext(
				HelpModule.IMPORT_EXPORT_SETTINGS.getModuleName());
	}

	/**
	 * Always false: this panel holds no pending edits, and imported changes are written only by
	 * handleImportSave.
	 */
	@Override
	public boolean commit() {
		return false;
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	protected void createLayout() {
		setLayout(new BorderLayout());

		mainPanel = new JPanel(new BorderLayout());
		fillMainPanel();

		tabbedPane = GuiTabbedPanelBuilder.initHorizontal()
				.add(ATRResource.getString("settings"), mainPanel)
				.getPanel();

		add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Concatenates the queries of each definition in order and runs them all in one runQueries
	 * call. The results go into a single MoSet built with the access locale.
	 */
	private static MoSet loadData(GuiSettingDefinition[] settingDefinitions, MoAccess moAccess) {
		List<MoQuery> loadQueries = new ArrayList<>();
		for (GuiSettingDefinition settingDefinition : settingDefinitions) {
			loadQueries.addAll(Arrays.asList(settingDefinition.getLoadQueries(moAccess)));
		}
		return MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.runQueries(loadQueries.toArray(new MoQuery[loadQueries.size()])))
				.getMoSet();
	}

	/**
	 * Called back by the tree's import button with the imported set and its messages. Earlier
	 * preview and log tabs are removed first, so repeated imports do not stack tabs. The changed
	 * types are captured now and handed to the Save button.
	 */
	private void handleImportPreview(MoSet importResultMoSet, List<Message> messages, File importFile) {
		removeAllTabsButFirst(tabbedPane);
		ObjectType[] changedTypes = importResultMoSet.getChangedTypes();
		JMoTreePanel treePanel = TreeSettingBuilder.init(settingDefinitions, cloneWithNewSelectionHandler(moPanelContext))
				.usingMoSet(importResultMoSet)
				.withoutCheck()
				.create();
		treePanel.getTree().setName("previewTree");
		GUIUtils.expandAll(treePanel.getTree());
		JButton applyBtn = new JButton(ATRResource.getString("Save"));
		applyBtn.addActionListener(e -> handleImportSave(importResultMoSet, changedTypes));
		JPanel previewPanel = new JPanel(new BorderLayout());
		previewPanel.add(treePanel, BorderLayout.CENTER);
		previewPanel.add(buttonPanel(applyBtn), BorderLayout.SOUTH);

		JPanel logPanel = createLogPanel(messages);

		tabbedPane.addTab(ATRResource.getMessage("preview.import", importFile.getName()), previewPanel);
		tabbedPane.addTab(ATRResource.getMessage("preview.import.message"), logPanel);
		// After the reset, the preview tab is index 1 and the log tab index 2. Any ERROR message
		// opens the log instead of the preview.
		if (containsMessageError(messages)) {
			// display log tab
			tabbedPane.setSelectedIndex(2);
		} else {
			// display preview tab
			tabbedPane.setSelectedIndex(1);
		}
	}

	/**
	 * Gives each tree a new selection handler, so it does not share the handler of the panel
	 * context or of another tree.
	 */
	private static MoPanelContext cloneWithNewSelectionHandler(MoPanelContext moPanelContext) {
		return moPanelContext.cloneBuilder()
				.withMoSelectionHandler(new MoSelectionHandler())
				.getPanelContext();
	}

	/**
	 * Returns at the first ERROR-level message. An empty list gives false, so the preview tab is
	 * selected.
	 */
	private boolean containsMessageError(List<Message> messages) {
		for (Message message : messages) {
			if (Message.ERROR.equals(message.getLevel())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Renders one HTML div per message: red for errors, orange for warnings and unstyled
	 * otherwise.
	 */
	private JPanel createLogPanel(List<Message> messages) {
		JPanel logPanel = new JPanel(new BorderLayout());
		JTextPane logText = new JTextPane();
		logText.setContentType("text/html");
		// With this client property the HTML pane uses the component font set on the next line.
		logText.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		logText.setFont(getFont());
		logText.setName("log");
		logText.setEditable(false);

		StringBuilder logBuilder = new StringBuilder();
		for (Message message : messages) {
			logBuilder.append("<div");
			if (Objects.equals(message.getLevel(), Message.ERROR)) {
				logBuilder.append(" style='color:red'");
			}
			if (Objects.equals(message.getLevel(), Message.WARNING)) {
				logBuilder.append(" style='color:orange'");
			}
			logBuilder.append(">");
			// Escaping keeps characters such as < in message text from being read as markup.
			logBuilder.append(StringEscapeUtils.escapeHtml(message.format(messageStringifier)));
			logBuilder.append("</div>");
		}

		logText.setText(logBuilder.toString());
		logPanel.add(new JScrollPane(logText), BorderLayout.CENTER);
		return logPanel;
	}

	/**
	 * Applies the import, then runs follow-up steps only if applyChanges reports a commit. If it
	 * returns false, the method returns and the preview stays open. Any Throwable, including one
	 * from the follow-up steps, goes to the exception dialog.
	 */
	private void handleImportSave(MoSet importResultMoSet, ObjectType... changedTypes) {
		try {
			boolean commit = moPanelContext.getMoAccess().applyChanges(importResultMoSet, () -> {
				// Inside the apply callback, only the changed types that are also typologies or
				// Lgs are reloaded into the cache.
				Collection<ObjectType> typologiesAndLgs = BrabetorTypesRepository.get().getTypologiesAndLgs();
				boneCache.loadTypologies(Arrays.stream(changedTypes)
						.filter(typologiesAndLgs::contains)
						.toArray(ObjectType[]::new));
			});
			if (!commit) {
				return;
			}
			// Each imported UdSegment object gets its own flat classification operation, keyed by
			// its ID.
			if (Arrays.asList(changedTypes).contains(UdSegmentType.INSTANCE)) {
				MoList udSegmentImported = importResultMoSet.getAll(UdSegmentType.INSTANCE);
				udSegmentImported.forEach(udSegmentMo -> {
					FlatClassificationOperationContext context =
							FlatClassificationOperationContext.init(udSegmentMo.get(UdSegmentType.ID), ExceptionDialog::showException);
					moPanelContext.getMoAccess().runOperation(context);
				});
			}
			removeAllTabsButFirst(tabbedPane);
			tabbedPane.setSelectedIndex(0);
			// Reloading must come before fillMainPanel, which builds the new tree from
			// moPanelContext's MoSet.
			reloadDataFromDatabase();
			mainPanel.removeAll();
			fillMainPanel();
		} catch (Throwable e) {
			ExceptionDialog.showException(e);
		}
	}

	/**
	 * Rebuilds the main tab's tree from the current context and preselects key. The export
	 * callback reports the selected count to a new counter label below the tree.
	 */
	private void fillMainPanel() {
		JLabel settingCountToBeExportedLabel = new JLabel();
		settingCountToBeExportedLabel.setName("settingCounter");
		JMoTreePanel treePanel = TreeSettingBuilder.init(settingDefinitions, cloneWithNewSelectionHandler(moPanelContext))
				.usingMoSet(moPanelContext.getMoSet())
				.withImportButton(
						new ImportExportProgressHandler(ATRResource.getStringWithEllipse("Importing")),
						this::handleImportPreview,
						lastUsedDirectory)
				.withExportButton(
						new ImportExportProgressHandler(ATRResource.getStringWithEllipse("Exporting")),
						selectedSettingsCount -> updateSettingCountToBeExportedLabel(selectedSettingsCount, settingCountToBeExportedLabel),
						lastUsedDirectory)
				.select(key)
				.create();
		treePanel.getTree().setName("mainTree");

		mainPanel.add(treePanel, BorderLayout.CENTER);
		mainPanel.add(settingCountToBeExportedLabel, BorderLayout.SOUTH);
	}

	private void reloadDataFromDatabase() {
		moPanelContext = moPanelContext.cloneBuilder()
				.withMoSet(loadData(settingDefinitions, moPanelContext.getMoAccess()))
				.getPanelContext();
	}

	/**
	 * Right-aligns the single button at the bottom of the preview tab.
	 */
	private static JPanel buttonPanel(JButton applyBtn) {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(applyBtn, null);
		return buttonPanel;
	}

	/**
	 * Repeatedly removes index 1 until one tab is left. With zero or one tab it does nothing.
	 */
	private static void removeAllTabsButFirst(JTabbedPane tabbedPane) {
		while (tabbedPane.getTabCount() > 1) {
			tabbedPane.removeTabAt(1);
		}
	}

	/**
	 * Wraps a lengthy import or export: handleStart hides the first tab's content behind a
	 * spinner, and handleEnd puts it back. handleEnd depends on an earlier handleStart, which
	 * records initialTabPanel.
	 */
	private class ImportExportProgressHandler implements LengthyOperationProgressHandler {
		private final InfiniteProgressPanel infiniteProgressPanel;
		private Component initialTabPanel;

		private ImportExportProgressHandler(String operationLabel) {
			infiniteProgressPanel = new InfiniteProgressPanel(operationLabel);
		}

		@Override
		public void handleStart() {
			// Preview and log tabs are dropped, so only the spinner tab remains during the
			// operation.
			removeAllTabsButFirst(tabbedPane);
			this.initialTabPanel = tabbedPane.getComponentAt(0);
			tabbedPane.setComponentAt(0, infiniteProgressPanel);
			SwingUtilities.invokeLater(infiniteProgressPanel::start);
		}

		@Override
		public void handleEnd() {
			SwingUtilities.invokeLater(infiniteProgressPanel::stop);
			tabbedPane.setComponentAt(0, initialTabPanel);
			tabbedPane.repaint();
		}
	}

	/**
	 * A count of 0 clears the label. For example, 3 sets the text of the setting.counter message
	 * with 3.
	 */
	private static void updateSettingCountToBeExportedLabel(Integer selectedSettings, JLabel counterLabel) {
		if (IntegerUtils.getInt(selectedSettings) != 0) {
			counterLabel.setText(ATRResource.getMessage("setting.counter", selectedSettings));
		} else {
			counterLabel.setText("");
		}
	}
}
