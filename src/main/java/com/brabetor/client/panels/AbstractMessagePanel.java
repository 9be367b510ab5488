/*
 * Shows a list of messages as a read-only table of status icons and formatted text, with three
 * check boxes that hide error, warning or info rows. Subclasses supply a MessageType naming the
 * object type, fields, status codes and warning icon. The constructor turns each message into a
 * managed object in moSet, builds the check boxes and table, then checks all the boxes. Each box
 * change refreshes the table, whose filter reads the boxes' state.
 */
package com.brabetor.client.panels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellRenderer;

public abstract class AbstractMessagePanel extends AbstractJMoPanel {
	/**
	 * Binds the panel to one message object type: its id, text and status fields, the integer code
	 * for each level, and the icon key used for warnings.
	 */
	protected static interface MessageType {
		ObjectType getObjectType();

		IntegerField getResultIdField();

		StringField getResultValueField();

		IntegerField getStatusIdField();

		int getStatusUndefined();

		int getStatusError();

		int getStatusWarning();

		int getStatusInfo();

		String getIconWarning();
	}

	private final MessageType messageType;
	protected final List<Message> messages;
	protected final MoAccess moAccess;
	protected MoSet moSet;
	protected JMoTable resultTable;
	protected JCheckBox viewErrorChk;
	protected JCheckBox viewWarningChk;

	protected JCheckBox viewInfoChk;

	/**
	 * loadData runs first because loadMessages calls moSet.reset and nothing in this class assigns
	 * moSet. Because these calls come from the constructor, subclass overrides run before the
	 * subclass's own field initializers.
	 */
	protected AbstractMessagePanel(MessageType messageType, List<Message> messages, MoAccess moAccess) {
		this.messageType = messageType;
		this.messages = messages;
		this.moAccess = moAccess;
		loadData();
		loadMessages();
		createLayout();
	}

	protected void createLayout() {
		this.setLayout(new BorderLayout());
		// The filter panel is built first because it creates the check boxes that the table's row
		// filter reads.
		add(createResultsTableFilter(), BorderLayout.SOUTH);
		add(createResultsTable(), BorderLayout.CENTER);
		// Selecting the boxes fires their listeners, which refresh resultTable, so this must
		// follow createResultsTable; until then every box is off and the filter hides all error,
		// warning and info rows.
		initCheckBox();
	}

	/**
	 * The panel only displays messages, so there is never anything to save.
	 */
	public boolean isModified() {
		return false;
	}

	public boolean commit() {
		return false;
	}

	private void loadMessages() {
		MoList simulationMessagesMos = new MoList();
		MessageParamStringifier paramStringifier = ClientSideMessageParamStringifier.get(moSet,
				moAccess.getDescriptionHandler(), BrabetorObjectTypeProvider.get(), moAccess.getLocale());
		// Each message becomes one object: its id is its position in the list, its value is its
		// text formatted against the current set and locale, and its status comes from its level.
		// reset then replaces all objects of this type in moSet.
		for (int i = 0; i < messages.size(); i++) {
			Message message = messages.get(i);
			String stringifiedMessage = message.format(paramStringifier);
			ManagedObject simulationMessagesMo = ManagedObjectBuilder.init(messageType.getObjectType())
					.set(messageType.getResultIdField(), i)
					.set((Field) messageType.getResultValueField(), stringifiedMessage)
					.set(messageType.getStatusIdField(), getMsgType(message)).getMo();
			simulationMessagesMos.add(simulationMessagesMo);
		}
		moSet.reset(messageType.getObjectType(), simulationMessagesMos);
	}

	private int getMsgType(final Message message) {

		// Any level other than ERROR, WARNING or INFO keeps the undefined code, and such rows pass
		// the filter whatever the boxes say.
		int msgType = messageType.getStatusUndefined();
		if (message.getLevel().equals(Message.ERROR)) {
			msgType = messageType.getStatusError();
		} else if (message.getLevel().equals(Message.WARNING)) {
			msgType = messageType.getStatusWarning();
		} else if (message.getLevel().equals(Message.INFO)) {
			msgType = messageType.getStatusInfo();
		}
		return msgType;

	}

	/**
	 * Maps a row's status code to its icon and, through its stringifier, to a localized label;
	 * codes that match no level get a blank icon and an empty label.
	 */
	private class StatusIconConverter implements IconConverter {
		public ImageIcon toIcon(ManagedObject mo) {
			if (((Integer) mo.get((Field) messageType.getStatusIdField())).equals(messageType.getStatusError())) {
				return IconsResource.getImageIcon("error.icon16");
			} else if (((Integer) mo.get((Field) messageType.getStatusIdField())).equals(messageType.getStatusInfo())) {
				return IconsResource.getImageIcon("server.information.icon");
			} else if (((Integer) mo.get((Field) messageType.getStatusIdField())).equals(messageType.getStatusWarning())) {
				return IconsResource.getImageIcon(messageType.getIconWarning());
			} else {
				return IconsResource.getImageIcon("blank.icon");
			}
		}

		@Override
		public MoStringifier getStringifier() {
			return new MoStringifier() {
				@Override
				public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
					if (((Integer) mo.get((Field) messageType.getStatusIdField())).equals(messageType.getStatusError())) {
						return ATRResource.getString("label.Error");
					} else if (((Integer) mo.get((Field) messageType.getStatusIdField())).equals(messageType.getStatusInfo())) {
						return ATRResource.getString("label.info");
					} else if (((Integer) mo.get((Field) messageType.getStatusIdField())).equals(messageType.getStatusWarning())) {
						return ATRResource.getString("label.warning");
					} else {
						return "";
					}
				}
			};
		}
	}
	/**
	 * The message column is sized to the widest rendered message, kept between 300 and 600 pixels,
	 * plus 20.
	 */
	private static final int MESSAGE_COLUMN_OFFSET = 20;

	private static final int MESSAGE_COLUMN_MIN_WIDTH = 300;
	private static final int MESSAGE_COLUMN_MAX_WIDTH = 600;
	private JPanel createResultsTable() {
		// Column 0 is the status icon and column 1 the text; the text column gets a comparable
		// provider built on the status field, so ordering it goes by status rather than by
		// wording.
		resultTable = JMoTableBuilder
				.init(messageType.getObjectType(), moSet, new MoSelectionHandler(), moAccess.getDescriptionHandler(),
						MoStatusProvider.NULL, false)
				.setFilter(new MoFilter() {
					@Override
					public boolean accept(ManagedObject mo) {
						// A row is hidden only when its status matches a level whose box is
						// unchecked.
						Integer status = (Integer) mo.get((Field) messageType.getStatusIdField());
						if (IntegerUtils.equals(status, Integer.valueOf(messageType.getStatusError())) && !viewErrorChk.isSelected()) {
							return false;
						} else if (IntegerUtils.equals(status, Integer.valueOf(messageType.getStatusWarning()))
								&& !viewWarningChk.isSelected()) {
							return false;
						} else if (IntegerUtils.equals(status, Integer.valueOf(messageType.getStatusInfo()))
								&& !viewInfoChk.isSelected()) {
							return false;
						}
						return true;
					}
				}).addIconColumn("", new StatusIconConverter())
				.sortOnNextColumn()
				.addColumn(ATRResource.getString("value"), (Field) messageType.getResultValueField(),
						new MoComparableProviderImpl((Field) messageType.getStatusIdField()), null).setScrollable(true).getTable();
		resultTable.setName("resultTable");
		// Both resizes rely on that column order: 0 is the icon, 1 the message.
		TableUtils.resizeIconColumn(resultTable, 0);
		TableUtils.resizeColumn(resultTable, 1, getMessageCellIdealWidth(resultTable));
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(new JScrollPane(resultTable), BorderLayout.CENTER);
		tablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("check.info")));

		JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(resultTable);
		// The popup offers the table's default actions plus Excel support over moSet.
		ExcelSupportBuilder.addExcelSupportToJMo(resultTable, menu, moSet);
		resultTable.setPopupMenu(menu);
		return tablePanel;
	}
	
	/**
	 * Renders every message through the column-1 renderer and takes the widest preferred width.
	 * Example: widest 120 clamps to 300 and returns 320; 450 returns 470; 800 clamps to 600 and
	 * returns 620; no messages returns 320.
	 */
	private int getMessageCellIdealWidth(JMoTable resultTable) {
		int maxWidth = 0;
		// The renderer is fetched for row 0 and reused for every message, each passed as the cell
		// value with row -1.
		TableCellRenderer renderer = resultTable.getCellRenderer(0, 1);
		for (ManagedObject messageMo : moSet.getAll(messageType.getObjectType())) {
			Component c = renderer.getTableCellRendererComponent(resultTable, messageMo, false, false, -1, 1);
			if (maxWidth < c.getPreferredSize().width) {
				maxWidth = c.getPreferredSize().width;
			}
		}
		maxWidth = maxWidth < MESSAGE_COLUMN_MIN_WIDTH ? MESSAGE_COLUMN_MIN_WIDTH : maxWidth;
		maxWidth = maxWidth > MESSAGE_COLUMN_MAX_WIDTH ? MESSAGE_COLUMN_MAX_WIDTH : maxWidth;
		return maxWidth + MESSAGE_COLUMN_OFFSET;
	}

	private JPanel createResultsTableFilter() {
		createErrorCheckBox();
		createWarningCheckBox();

		createInfoCheckBox();

		return GUIGridPanelBuilder.init().add(viewErrorChk).add(viewWarningChk).add(viewInfoChk).getFilledPanel();
	}

	private void createErrorCheckBox() {
		viewErrorChk = new JCheckBox(ATRResource.getString("CalculErrorPanel.Label.Errors"));
		viewErrorChk.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Refreshing reapplies the row filter with the new box state.
				resultTable.refresh();
			}
		});
		viewErrorChk.setName("viewErrorChk");
	}

	private void createWarningCheckBox() {
		viewWarningChk = new JCheckBox(ATRResource.getString("CalculErrorPanel.Label.Warnings"));
		viewWarningChk.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				resultTable.refresh();
			}
		});
		viewWarningChk.setName("viewWarningChk");
	}

	private void createInfoCheckBox() {
		viewInfoChk = new JCheckBox(ATRResource.getString("CalculErrorPanel.Label.Infos"));
		viewInfoChk.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				resultTable.refresh();
			}
		});
		viewInfoChk.setName("viewInfoChk");
	}

	private void initCheckBox() {
		viewErrorChk.setSelected(true);
		viewWarningChk.setSelected(true);
		viewInfoChk.setSelected(true);
	}
}
