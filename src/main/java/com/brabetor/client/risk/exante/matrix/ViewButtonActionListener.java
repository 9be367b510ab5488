package com.brabetor.client.risk.exante.matrix;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.operations.MoOperationContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ViewButtonActionListener implements ActionListener {

	private static final Log LOG = LogFactory.getLog(ViewButtonActionListener.class);

	private final JButton viewButton;

	private final UserSelectionProvider userSelectionProvider;

	private final ViewEntityMatrixPanel viewEntityMatrixPanel;

	private final MoAccess moAccess;

	public ViewButtonActionListener(final JButton viewButton, final MoAccess moAccess,
			final UserSelectionProvider userSelectionProvider, final ViewEntityMatrixPanel viewEntityMatrixPanel) {
		this.viewButton = viewButton;
		this.userSelectionProvider = userSelectionProvider;
		this.viewEntityMatrixPanel = viewEntityMatrixPanel;
		this.moAccess = moAccess;
	}

	public void actionPerformed(final ActionEvent e) {
		// The date check and the button run on the event thread, and the button is disabled
		// before the worker starts, so a second click cannot start a second run. The operation
		// runs on a separate thread so the event thread stays free to paint the glass pane.
		final Date calculDate = userSelectionProvider.getCalculDate();
		// Without a calculation date nothing runs and the button stays enabled.
		if (calculDate == null) {
			JOptionPane.showMessageDialog(viewEntityMatrixPanel, ATRResource
					.getString("RiskTreatmentFrame.InputCalculationDate"));
			return;
		}
		viewButton.setEnabled(false);
		final Thread thread = new Thread() {
			@Override
			public void run() {
				MoOperationContext context = null;
				try {
					SwingUtilities.invokeLater(viewEntityMatrixPanel::startGlassPane);
					context = viewEntityMatrixPanel.getMoOperationContext();
					moAccess.runOperation(context);
				} catch (final Exception ex) {
					// Errors are only logged; the user sees the result panel cleared or left as
					// the context allows.
					LOG.error(ex);
				} finally {
					// Runs even after a failure; context is then null, or whatever it was before
					// the error, and the panel must handle a null context. The result is shown
					// and the button enabled again on the event thread.
					final MoOperationContext result = context;
					SwingUtilities.invokeLater(() -> {
						viewEntityMatrixPanel.stopGlassPaneAndDisplayResult(result);
						viewButton.setEnabled(true);
					});
				}
			}
		};

		thread.start();
	}
}
