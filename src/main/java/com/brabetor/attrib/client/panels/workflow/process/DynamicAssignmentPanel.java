/*
 * Edits the dynamic assignment settings of one workflow process: an SQL association query, the
 * names of the entity, begin-date and calculated-date columns that the query returns, and the
 * parallel and replay flags. The constructor stores the caller's object set, builds editors that
 * share a private selection handler, then force-selects the process found by its id. The test
 * button takes the selected process and replaces the variables in its query. It runs the query as
 * a query operation, checks two of the named columns against accepted SQL types, and displays the
 * rows; any exception goes to an error dialog.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.di.format.helper.DisplayResultQueryHelper;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.engine.transcos.operation.DIQueryOperationContext;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoStyledTextPane;
import com.brabetor.gui.mo.field.syntaxhighlight.SQLStyleUpdater;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Types;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Panel for dynamic assignment of the process instance to an entity
 */
public class DynamicAssignmentPanel extends AssignementPanel {

	private final MoAccess moAccess;
	private final MoDescriptionHandler moDescriptionHandler;

	private final boolean readOnly;

    /**
     * Object set from the caller that holds the process; the editors and the test button work on
     * this set, and it supplies the locale used to display results.
     */
    private final MoSet externalMoSet;
	/**
	 * Created here and shared by every editor and by the test button, so the process it selects is
	 * the one that all of them read.
	 */
	private final MoSelectionHandler selectionHandler;

	/**
	 * Create the panel
	 * @param moAccess the moAccess
	 * @param moSet the object set
	 * @param processId the selected process id
	 * @param isReadOnly if true, panel is read only
	 */
	public DynamicAssignmentPanel(final MoAccess moAccess, final MoSet moSet, final Integer processId, final boolean isReadOnly) {
		this.moAccess = moAccess;
		this.moDescriptionHandler = moAccess.getDescriptionHandler();
		this.readOnly = isReadOnly;
		this.externalMoSet = moSet;
		this.selectionHandler = new MoSelectionHandler();
		setName("assignment");
		// Runs after every field is assigned, because the layout passes the object set, the
		// selection handler, the description handler and the read-only flag to the editors.
		createLayout();
		setBorder(BorderFactory.createTitledBorder(ATRResource.getString("assignment.dynamic")));
		final ManagedObject processMo = externalMoSet.findMo(KeyBuilder.createSingle(WFProcessType.INSTANCE, processId));
		// Done after the layout is built, so the process becomes the last selected object for the
		// editors and for the test button.
		selectionHandler.forceSelect(processMo);
	}

	/**
	 * Create layout of panel
	 */
	private void createLayout() {
		setLayout(new BorderLayout());

		final JMoEditorFactory editorFactory = new JMoEditorFactory(this.externalMoSet, selectionHandler, moDescriptionHandler, readOnly);
		// The query is edited in a styled text pane bound directly to the association query field,
		// with SQL highlighting, instead of an editor from the factory.
		final JMoStyledTextPane queryTextArea = new JMoStyledTextPane(WFProcessType.ASSOCIATION_QUERY,
				externalMoSet, selectionHandler, moDescriptionHandler, readOnly, new SQLStyleUpdater(14, true));

		final JComponent entityColumnTxt = editorFactory.getEditor(WFProcessType.ENTITY_COLUMN, false, false);
		final JComponent beginColumnTxt = editorFactory.getEditor(WFProcessType.BEGIN_DATE_COLUMN, false, false);
		final JComponent calculColumnTxt = editorFactory.getEditor(WFProcessType.CALCUL_DATE_COLUMN, true, false);

		final JLabel helpLabel = new JLabel(ATRResource.getString("workflow.dynamic.association.help"));
		JComponentUtils.disableResize(helpLabel);
		final JLabel entityHelpLabel = new JLabel(ATRResource.getString("workflow.dynamic.association.intColumn"));
		JComponentUtils.disableResize(entityHelpLabel);
		final JLabel dateHelpLabel = new JLabel(ATRResource.getString("workflow.dynamic.association.dateColumn"));
		JComponentUtils.disableResize(dateHelpLabel);
		// Shows the same text as the label above, but needs its own instance because a Swing
		// component can have only one parent.
		final JLabel date2HelpLabel = new JLabel(ATRResource.getString("workflow.dynamic.association.dateColumn"));
		JComponentUtils.disableResize(date2HelpLabel);

		final JLabel parallelHelpLabel = new JLabel(ATRResource.getString("workflow.dynamic.parallel"));
		JComponentUtils.disableResize(parallelHelpLabel);
		final JLabel replayLabel = new JLabel(ATRResource.getString("workflow.dynamic.replay"));
		JComponentUtils.disableResize(replayLabel);

		final JScrollPane component = new JScrollPane(queryTextArea);
		JComponentUtils.resizeComponent(component, new Dimension(150, 200));
		// The query spans three grid columns and the test button, anchored right, spans four; help
		// labels start after a blank cell.
		final JPanel panel = GUIGridPanelBuilder.init()
				.add(editorFactory.getLabel(WFProcessType.ASSOCIATION_QUERY)).add(component, 3, true).newRow()
					.insertBlank().add(helpLabel, 2).newRow()
				.insertSeparator("")
				.add(moAccess.getDescriptionHandler().getName(WFProcessType.ENTITY_COLUMN), entityColumnTxt).newRow()
				.insertBlank().add(entityHelpLabel, 2).newRow()
				.add(moAccess.getDescriptionHandler().getName(WFProcessType.BEGIN_DATE_COLUMN), beginColumnTxt).newRow().newRow()
				.insertBlank().add(dateHelpLabel, 2).newRow()
				.add(moAccess.getDescriptionHandler().getName(WFProcessType.CALCUL_DATE_COLUMN), calculColumnTxt).newRow().newRow()
				.insertBlank().add(date2HelpLabel, 2).newRow()
				.add(GUIGridPanelBuilder.initAnchorRight().add(createQueryButton()).getPanel(), 4).newRow()
				.insertSeparator("")
				.add(editorFactory, WFProcessType.PARALLEL_ALLOWED).newRow().add(parallelHelpLabel, 2).newRow()
				.add(editorFactory, WFProcessType.REPLAY_QUERY).newRow().add(replayLabel, 2)
				.newRow().getFilledPanel();
		// The three column-name editors get a fixed 300 by 20 size after the grid is filled.
		JComponentUtils.resizeComponent(entityColumnTxt, new Dimension(300, 20));
		JComponentUtils.resizeComponent(beginColumnTxt, new Dimension(300, 20));
		JComponentUtils.resizeComponent(calculColumnTxt, new Dimension(300, 20));

		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Create the test query button
	 * @return the created button
	 */
	private JButton createQueryButton() {
		final JButton testQueryBtn = new JButton(ATRResource.getString("workflow.dynamic.association.test"), IconsResource.getImageIcon("execute-icon-btn"));
		testQueryBtn.setName("testQuery");
		testQueryBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					final ManagedObject processMo = selectionHandler.getLastSelectedMo(WFProcessType.INSTANCE);
					// With no selected process, the click does nothing.
					if (processMo == null) { return; }
					final String sql = valuateVariables(processMo);
					final DIQueryOperationContext.ResultSet resultSet = runPreview(sql, moAccess);
					// If the operation gives no result set, the test stops without checks or
					// display.
					if (resultSet == null) { return; }
					// The entity column must be INTEGER or NUMERIC, and the begin-date column
					// DATE, TIME or TIMESTAMP; the calculated-date column is not checked here.
					checkColumn(resultSet, processMo, WFProcessType.ENTITY_COLUMN, Types.INTEGER, Types.NUMERIC);
					checkColumn(resultSet, processMo, WFProcessType.BEGIN_DATE_COLUMN, Types.DATE, Types.TIME, Types.TIMESTAMP);
                    DisplayResultQueryHelper.displayResults(DynamicAssignmentPanel.this, resultSet, moDescriptionHandler, externalMoSet.getCurrentLocale());
				} catch (Exception exception) {
					GUIDialog.showDialog(DynamicAssignmentPanel.this, exception, GUIResource.getGuiString("error"), UIManager.getIcon("OptionPane.errorIcon"));
				}

			}
		});
		return testQueryBtn;
	}

	/**
	 * Replace the variables of the query by their values
	 * @param processMo the selected process
	 * @return the resolved query
	 */
	private String valuateVariables(final ManagedObject processMo) {
		String sql = processMo.get(WFProcessType.ASSOCIATION_QUERY);
		// A null or empty query is returned unchanged, so replace is never called on null.
		if (StringUtils.isEmptyString(sql)) { return sql; }
		// Every occurrence is replaced; with id 42, "where p = @processId" becomes "where p = 42".
		// No quotes are added, so the query text must supply them.
		sql = sql.replace("@processId", ""+processMo.get(WFProcessType.ID));
		// Replaced by the current time as formatted by DateUtils.formatTime, also without quotes.
		sql = sql.replace("@productionDate", DateUtils.formatTime(new Date()));
		return sql;
	}

	/**
	 * Check if the specified column exists and has an accepted type
	 * @param resultSet the result set
	 * @param processMo the selected process
	 * @param field the field which contain the name of the column
	 * @param expectedTypes the SQL types accepted for the column
	 */
	private void checkColumn(final DIQueryOperationContext.ResultSet resultSet, final ManagedObject processMo, final StringField field, final Integer... expectedTypes) {
		// A result with no columns skips the check silently.
		if (resultSet.getColumnNames().isEmpty()) { return; }
		String requestedColumnName = processMo.get(field);
		if (StringUtils.isEmptyString(requestedColumnName)) {
			throw new MessageException(Message.error("msg.workflow.assignement.empty.column"));
		}
		// Surrounding spaces in the configured name are ignored, but the name must otherwise equal
		// a returned column name exactly.
		requestedColumnName = requestedColumnName.trim();
		if (!resultSet.getColumnNames().contains(requestedColumnName)) {
			throw new MessageException(Message.error("msg.workflow.assignement.bad.column").set("COLUMN", requestedColumnName));
		}
		// The names, types and type names are parallel lists, so this index selects the matching
		// type in each of them.
		final int index = resultSet.getColumnNames().indexOf(requestedColumnName);
		final Integer type = resultSet.getColumnTypes().get(index);
		final String typeName = resultSet.getColumnTypeNames().get(index);
		// For example, a column of type NUMERIC passes the entity check and returns, while a
		// VARCHAR column falls through to the exception, which reports its type name in REAL.
		for (final Integer expectedType : expectedTypes) {
			if (expectedType.equals(type)) { return; }
		}
		throw new MessageException(Message.error("msg.workflow.assignement.bad.column.type")
				.set("COLUMN", requestedColumnName).set("REAL", typeName));

	}

	/**
	 * Test the specified query using the query operation
	 * @param sql the query to test
	 * @param moAccess the MoAccess
	 * @return the query results
	 */
	private DIQueryOperationContext.ResultSet runPreview(final String sql, final MoAccess moAccess) {
		// Errors raised by the operation go to a callback dialog attached to this panel.
		final DIQueryOperationContext context = new DIQueryOperationContext(sql, "", "", "", new MoOperationErrorCallbackDialog(this));
		moAccess.runOperation(context);
		// The result set is read from the context after runOperation returns.
		return context.getResultSet();
	}
}
