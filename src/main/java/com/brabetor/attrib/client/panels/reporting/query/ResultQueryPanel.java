/*
 * Tests a query by running its SQL as a preview operation and showing the returned rows in a
 * read-only table. The caller builds the scroll pane once with createResultsPanel, sets the
 * current query with setQuery, which clears the previous results, and attaches getAction to a
 * button. The action reads the SQL from the query, runs the operation through MoAccess, and
 * rebuilds the table model from the results: the first element holds the column headers, and each
 * later element holds one row. Failures go to a callback that shows an error dialog naming the
 * query.
 */
package com.brabetor.attrib.client.panels.reporting.query;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.gui.GUIDialog;
import com.brabetor.interfaces.tech.operations.QueryPreviewOperationContext;
import com.brabetor.metamodel.reporting.input.RepQueryType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class ResultQueryPanel {
   private JTable resultTable;
   private final MessageParamStringifier messageStringifier;
   private final MoAccess moAccess;
   private final Component parent;
   private ManagedObject queryMo;

   public ResultQueryPanel(MessageParamStringifier messageStringifier, MoAccess moAccess,
         Component parent) {
      this.messageStringifier = messageStringifier;
      this.moAccess = moAccess;
      this.parent = parent;
   }

   public Component createResultsPanel() {
      resultTable = new JTable();
      resultTable.setName("resultTable");
      resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      return new JScrollPane(resultTable);
   }

   public void setQuery(ManagedObject queryMo) {
      this.queryMo = queryMo;
      // setQuery may run before createResultsPanel; the query is then only stored.
      if (resultTable != null) {
         TableModel model = new DefaultTableModel(0, 0);
         resultTable.setModel(model);
      }
   }

   public ActionListener getAction() {
      return new TestQueryAction();
   }

   private class TestQueryAction implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
         // Without a query set, the button does nothing.
         if (queryMo == null) {
            return;
         }
         List queryPreview = runPreview(queryMo, moAccess, new MoOperationErrorCallback() {
            @Override
            public void errorOccured(Throwable throwable) {
               String name = queryMo.get(RepQueryType.NAME);
               Message message = Message.error("msg.reportGenerator.unableToAnalyseQuery").set("SQL", name);
               String errorMessage = message.format(messageStringifier);
               GUIDialog.showDialog(parent, throwable,
                     ATRResource.getString("reporter.query.test") + " - " + errorMessage,
                     UIManager.getIcon("OptionPane.errorIcon"));
            }
         });
         updateTable(queryPreview, resultTable);
      }

      private void updateTable(List queryResults, JTable table) {
         // For example, [[ID, NAME], [1, a], [2, b]] gives two columns and two rows, with list
         // element 1 becoming model row 0; an empty list gives an empty table.
         Object columns[] = queryResults.isEmpty() ? new Object[0] : (Object[]) queryResults
               .get(0);
         int rowCount = queryResults.isEmpty() ? 0 : queryResults.size() - 1;
         DefaultTableModel defaultTableModel = new DefaultTableModel(columns, rowCount) {
            @Override
            public boolean isCellEditable(int row, int column) {
               return false;
            }
         };
         for (int row = 1; row < queryResults.size(); row++) {
            Object[] values = (Object[]) queryResults.get(row);
            // Columns are iterated by header width, so each row array is read up to the header's
            // length.
            for (int col = 0; col < columns.length; col++) {
               defaultTableModel.setValueAt(values[col], row - 1, col);
            }
         }
         table.setModel(defaultTableModel);
         table.revalidate();
      }
   }

   private static List runPreview(ManagedObject queryMo, MoAccess moAccess,
         MoOperationErrorCallback errorCallback) {
      if (queryMo == null) {
         return Collections.emptyList();
      }
      // The SQL in CONTENT goes to the operation context, and the results are read back from that
      // context after runOperation returns.
      String sql = queryMo.get(RepQueryType.CONTENT);
      QueryPreviewOperationContext context = new QueryPreviewOperationContext(sql,
            errorCallback);
      moAccess.runOperation(context);
      return context.getResults();
   }

}
