/*
 * Provides a base dialog with one main panel and dismiss listeners, plus static helpers that show
 * messages and exceptions in error dialogs. Subclasses built with the three-argument constructor
 * get a content pane that holds only mainPanel. Before showing, they run a startFocus hook. Their
 * listeners are notified through fireDialogDismissed until dispose clears them. The static helpers
 * pick a message from a throwable's cause chain and show it with its stack trace, in a detail area
 * that stays hidden until the user asks for it. showDialog goes further: fillLists flattens the
 * whole cause chain into Msg entries, and DialogPanel shows them as a list and a styled detail
 * text.
 */
package com.brabetor.gui;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.exception.ExceptionUtils;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.event.DialogDismissEvent;
import com.brabetor.gui.event.DialogDismissListener;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GUIDialog extends JDialog
{
	private static final Log log = LogFactory.getLog(GUIDialog.class);
	
    protected static final boolean   MODAL      = true;
    private JPanel         mainPanel;
    /**
     * Kept in registration order, which is the order fireDialogDismissed notifies them in; dispose
     * empties it.
     */
    private final Vector<DialogDismissListener> listeners  = new Vector<DialogDismissListener>();
	/**
	 * Longest message cleanupMessage keeps before it appends an ellipsis.
	 */
	private static final int MAX_MESSAGE_LENGTH = 150;

    /**
     * Creates a non-modal dialog with no owner and does not call init, so getMainContainer returns
     * null unless a subclass adds its own content.
     */
    public GUIDialog() {
        super((Frame) null, false);
    }

    public GUIDialog(final Frame owner, final String title, final boolean modal)
    {
        super(owner, title, modal);
        // init runs after the JDialog constructor because it fills the content pane that
        // constructor creates.
        init();
    }

    public void setVisible(final boolean flag)
    {
        // The startFocus hook runs only when showing, and before the super call, so for a modal
        // dialog it still runs before setVisible blocks.
        if (flag) {
            startFocus();
        }
        super.setVisible(flag);
    }

    public void dispose()
    {
        if (mainPanel != null)
        {
            // Child components are released before disposing, and mainPanel is nulled so
            // getMainContainer returns null afterwards.
            mainPanel.removeAll();
            mainPanel = null;
        }
        getRootPane().getContentPane().removeAll();
        // With the listeners dropped, a dismissal fired after dispose reaches no one.
        listeners.clear();
        super.dispose();
    }

    public JPanel getMainContainer()
    {
        return mainPanel;
    }

    public void addDialogDismissListener(final DialogDismissListener listener)
    {
        listeners.addElement(listener);
    }

    protected void fireDialogDismissed(final int type)
    {
        fireDialogDismissed(type, null);
    }

    void fireDialogDismissed(final int type, final Object userObj)
    {
        // The event is built lazily for the first listener, and that one instance goes to every
        // listener; with no listeners, none is created.
        DialogDismissEvent evt = null;

        Enumeration<DialogDismissListener> e = listeners.elements();
        while (e.hasMoreElements()) {
            DialogDismissListener listener = e.nextElement();
            if (evt == null) {
                evt = new DialogDismissEvent(this, type, userObj);
            }
            listener.dialogDismissed(evt);
        }
    }

    protected void startFocus()
    {
    }

    private void init()
    {
        // A grid of one row and any number of columns lets the single mainPanel fill the whole
        // content pane.
        getContentPane().setLayout(new GridLayout(1, 0));
        mainPanel = new JPanel();
        getContentPane().add(mainPanel);
    }


    public static void showMessageDetailDialog(final Component parentComponent, final Serializable message,
            final String messageDetail, final String title, final Icon icon)
    {
        final JOptionPane pane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION,
                icon);
        // createDialog returns a modal dialog whose content pane holds the option pane as its only
        // child, which the index-0 removal below relies on.
        final JDialog dialog = pane.createDialog(parentComponent, title);

        final JTextPane ta = new JTextPane();
        ta.setName("stackTrace");
        ta.setText(messageDetail);
        ta.setEditable(false);

        final JScrollPane detailPanel = new JScrollPane(ta);
        detailPanel.setName("detailPanel");
        detailPanel.setPreferredSize(new Dimension(500, 300));
        detailPanel.setMinimumSize(new Dimension(500, 300));
        // Hidden until the detail button toggles it, so the dialog first packs to the message
        // alone.
        detailPanel.setVisible(false);

        // Move the option pane content to the top to make room for the detail area
        final Component comp = dialog.getContentPane().getComponent(0);
        dialog.getContentPane().remove(0);
        dialog.getContentPane().add(comp, BorderLayout.NORTH);
        dialog.getContentPane().add(detailPanel, BorderLayout.CENTER);

        final JPanel south = new JPanel(new FlowLayout(FlowLayout.LEADING));
        final JButton detailButton = getShowHideDetailButton(dialog, detailPanel);
        south.add(detailButton);

        dialog.getContentPane().add(south, BorderLayout.SOUTH);

        if (messageDetail == null)
        {
            // Without detail text there is nothing to reveal, so the toggle stays disabled.
            detailButton.setEnabled(false);
        }

        pane.selectInitialValue();

        dialog.pack();
        // Because the dialog is modal, setVisible blocks until the user closes it, and dispose
        // then frees it.
        dialog.setVisible(true);
        dialog.dispose();
    }

    /**
     * Builds the toggle button shared by showMessageDetailDialog and DialogPanel; both labels are
     * read once and captured by the listener.
     */
    private static JButton getShowHideDetailButton(final JDialog dialog, final JScrollPane detailPanel)
	{
		final String showDetailText = GUIResource.getGuiString("guidialog.text.showDetail");
		final String hideDetailText = GUIResource.getGuiString("guidialog.text.hideDetail");
		
		final JButton detailButton = new JButton(showDetailText);
        detailButton.addActionListener(new AbstractAction()
        {
            public void actionPerformed(final ActionEvent e)
            {
                GUIUtils.showOrHide(detailPanel);
                // The label follows the panel's state after the toggle: a hidden panel shows the
                // "show" text, a visible one the "hide" text.
                boolean canView = ! detailPanel.isVisible();
                String msg = canView ? showDetailText : hideDetailText;
                detailButton.setText(msg);
                // Re-packing grows or shrinks the dialog to fit the detail area.
                dialog.pack();
            }
        });
		return detailButton;
	}

	/**
	 * throwable must not be null. At most two levels are unwrapped: its cause, then, if that cause
	 * is an ApplicationException, the cause of that. Example: a RuntimeException wrapping an
	 * ApplicationException wrapping an SQLException shows the SQLException's message and stack.
	 */
	public static void showExceptionDialog(final Component parentComponent, final Throwable throwable) {
        Throwable t = throwable;
	    Throwable cause = t.getCause();
	    
	    // A throwable that names itself as its cause is not followed.
	    if (cause != null && cause != throwable) {
	        t = cause;
	    }
	    
	    // This also applies when throwable had no cause and is itself an ApplicationException.
	    if (t instanceof ApplicationException) {
	        final Throwable previousThrowable = t.getCause();
	        if (previousThrowable != null && previousThrowable != t) {
	            t = previousThrowable;
	        }
	    }
	    
		final String message = cleanupMessage(t.getLocalizedMessage());
		showMessageDetailDialog(parentComponent, message, GUIUtils.getStackTrace(t), GUIResource.getGuiString("error"), UIManager
				.getIcon("OptionPane.errorIcon"));
	}

    /**
     * Strips leading exception class names from the message and truncates it to a displayable length.
     */
    static String cleanupMessage(String originalMessage) {
        String cleanedMessage = originalMessage;
        if (cleanedMessage != null) {
		    final String backup = cleanedMessage;
		    // Repeating the group strips a chain of prefixes such as "A.BException:
		    // com.brabetor.CException: msg"; only the run at the first match is removed.
		    cleanedMessage = cleanedMessage.replaceFirst("(com\\.brabetor\\.[a-zA-Z\\.]+Exception( )?:( )?)+", "");
		    // If stripping leaves only blanks, the original is kept. Example:
		    // "com.brabetor.FooException:" would become empty, so it is shown unchanged.
		    if (cleanedMessage.trim().isEmpty()) {
		        cleanedMessage = backup;
		    }
		}
        
        // Example: a 200-character message becomes its first 150 characters plus "...", 153 in
        // all; a null message stays null.
        if (cleanedMessage != null && cleanedMessage.length() > MAX_MESSAGE_LENGTH) {
            cleanedMessage = cleanedMessage.substring(0, MAX_MESSAGE_LENGTH) + "...";
        }
        
        return cleanedMessage;
    }
	
	/**
	 * Unwraps without the self-cause checks of the two-argument variant: first the cause, if any,
	 * then the cause of an ApplicationException. publicErrorMessage is shown unless the final
	 * throwable carries a functional message.
	 */
	public static void showExceptionDialog(final Component parentComponent, Throwable throwable,
            final String publicErrorMessage, final MessageParamStringifier messageParamStringifier) {

        if (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }

        if (throwable instanceof ApplicationException) {
            final ApplicationException applicationException = (ApplicationException) throwable;
            throwable = applicationException.getCause();
        }

        String message = publicErrorMessage;
		
		if (throwable instanceof MessageException){
			final MessageException messageException = (MessageException) throwable;
			message = messageException.getFunctionalMessage().format(messageParamStringifier);
		}
		
		// Checked after MessageException, so for a throwable that is both, this message is the one
		// shown.
		if (throwable instanceof BsmSystemException)
		{
			final BsmSystemException systemException = (BsmSystemException) throwable;
			message = systemException.getFunctionalMessage().format(messageParamStringifier);
		}
		
		showMessageDetailDialog(parentComponent, message, GUIUtils.getStackTrace(throwable), GUIResource.getGuiString("error"), UIManager
				.getIcon("OptionPane.errorIcon"));
	}

	/**
	 * The option pane only supplies the dialog, which createDialog makes modal. Its content is
	 * replaced by a DialogPanel, whose close button disposes the dialog and so ends the blocking
	 * setVisible.
	 */
	public static void showDialog(final Component parentComponent, final Throwable throwable, final String title, final Icon icon) {
		final JOptionPane pane = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, icon);
		final JDialog dialog = pane.createDialog(parentComponent, title);

		JPanel dialogPanel = new DialogPanel(throwable, dialog);
		dialog.setContentPane(dialogPanel);
		
		pane.selectInitialValue();

		dialog.setResizable(true);
		dialog.pack();
		dialog.setVisible(true);
	}

	/**
	 * Collects one message per exception of the cause chain.
	 */
	public static void fillLists(final Throwable exception, final ArrayList<Msg> listOfMessages) {
		// Messages are appended outermost first, and the recursion on getCause at the end walks
		// the rest of the chain.
		Throwable e = exception;
		if(e instanceof UndeclaredThrowableException){
			e = ((UndeclaredThrowableException) e).getUndeclaredThrowable();
			// The recursion handles e and its whole cause chain, so nothing is left to add here.
			fillLists(e, listOfMessages);
			return;
		}else if(e instanceof BsmApplicationException){
			BsmApplicationException bsmAppEx = (BsmApplicationException) e;
			// Application exceptions list their functional message, with the localized message as
			// the detail header.
			listOfMessages.add(new Msg(bsmAppEx.getFunctionalMessage().toString(), bsmAppEx.getLocalizedMessage(), ExceptionUtils.getExceptionStack(bsmAppEx)));
		}else if(e instanceof BsmSystemException){
			BsmSystemException bsmSysEx = (BsmSystemException) e;
			listOfMessages.add(new Msg(bsmSysEx.getMessage(), bsmSysEx.getLocalizedMessage(), ExceptionUtils.getExceptionStack(bsmSysEx)));
		}else if(e instanceof MessageException){
			MessageException msgEx = (MessageException) e;
			listOfMessages.add(new Msg(msgEx.getMessage(), msgEx.getLocalizedMessage(), ExceptionUtils.getExceptionStack(msgEx)));
		}else if(containsSQLException(e)){
			SQLException sqlException = (SQLException)e.getCause().getCause();
			listOfMessages.add(new Msg(sqlException.getMessage(), sqlException.getLocalizedMessage(), ExceptionUtils.getExceptionStack(sqlException)));
		}else{
			// For other exceptions, a Message found by reflection wins. Otherwise the localized
			// message is used, or toString when that is empty.
			Message message = containsMessageField(e);
			String funcMsg = null;
			if(message != null){
				funcMsg = message.toString();
			}else{
				funcMsg = e.getLocalizedMessage();
				if(StringUtils.isEmptyString(funcMsg)){
					funcMsg = e.toString();
				}
			}
			listOfMessages.add(new Msg(funcMsg, e.getLocalizedMessage(), ExceptionUtils.getExceptionStack(e)));
		}
		if (e.getCause() != null) {
			fillLists(e.getCause(), listOfMessages);
		}
	}
	
	/**
	 * One cause-chain entry. functionnalMsg labels the list row and drives deduplication through
	 * toString; exMsg becomes the bold header and stack the body of the detail text.
	 */
	private static class Msg{
		final String functionnalMsg;
		final String exMsg;
		final String stack;
		
		private Msg(String functionnalMsg, String exMsg, String stack){
			this.exMsg = exMsg;
			this.functionnalMsg = functionnalMsg;
			this.stack = stack;
		}
		
		public String toString(){
			return functionnalMsg;
		}
	}
	
	/**
	 * True only for the exact three-level chain whose innermost link fillLists casts to
	 * SQLException.
	 */
	private static boolean containsSQLException(Throwable e){
		if(    e instanceof ApplicationException 
			&& e.getCause()instanceof InvalidDataException
			&& e.getCause().getCause() instanceof SQLException){
			return true;
		}
		return false;		
	}
	
	/**
	 * Looks up a Message through reflection, first in public fields, then in no-arg declared methods.
	 */
	private static Message containsMessageField(Throwable e){
		// getFields covers public fields, inherited ones included. The first field typed Message
		// returns its value, even when that value is null, which ends the search.
		Field[] fields = e.getClass().getFields();
		for (Field field : fields) {
			if(Message.class.isAssignableFrom(field.getType())){
				try {
					return (Message)field.get(e);
				} catch (Exception ex) {
					// A failed read is logged, and the search moves on to the next candidate.
					log.error("can't get Message in Exception", ex);
				} 
			}
		}
		
		
		// getDeclaredMethods lists only the methods the runtime class declares itself, not
		// inherited ones; only parameterless methods returning a Message are invoked.
		Method[] declaredMethods = e.getClass().getDeclaredMethods();
		for (Method declaredMethod : declaredMethods) {
			Class returnType = declaredMethod.getReturnType();
			if(Message.class.isAssignableFrom(returnType)){
				if(declaredMethod.getParameterTypes().length == 0){
					try {
						return (Message) declaredMethod.invoke(e);
					} catch (Exception ex) {
						log.error("can't get Message in Exception", ex);
					}
				}
			}
		}
		
		// No Message was found, so fillLists falls back to the exception's own text.
		return null;
	}
		
	/**
	 * Panel shown by showDialog: a deduplicated message list above a hidden detail text, with the
	 * detail and close buttons below.
	 */
	public static class DialogPanel extends JPanel{
		private final JScrollPane detailPanel;
		private JTextPane textArea;
		
		public DialogPanel(final Throwable t, final JDialog d){
			setLayout(new BorderLayout());
			
			final ArrayList<Msg> listOfMessages = new ArrayList<Msg>();
			GUIDialog.fillLists(t, listOfMessages);
			
			// getDetailPanel also creates textArea and its bold style, so it must run before
			// displayDetails.
			detailPanel = getDetailPanel();
			detailPanel.setName("detailPanel");
		    final JPanel listPanel = getListPanel(listOfMessages);

			JButton closeButton = new JButton(GUIResource.getGuiString("button.text.close"), IconsResource.getImageIcon("cancelButton"));
			closeButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					d.dispose();
				}
			});
			
			JButton detailButton = getShowHideDetailButton(d, detailPanel);
			
			JPanel closePanel = GUIGridPanelBuilder.initAnchorRight().add(detailButton).add(closeButton).getPanel();
			JPanel panel = GUIGridPanelBuilder.init().add(listPanel).newRow().add(detailPanel).newRow().add(closePanel).getFilledPanel();
			add(panel, BorderLayout.CENTER);
			
			displayDetails(listOfMessages);
			// Re-packs so the dialog fits the finished panel.
			d.pack();
		}
		private JScrollPane getDetailPanel(){
			textArea = new JTextPane();
			textArea.setEditable(false);
			textArea.setName("detail");
			
			StyledDocument doc = textArea.getStyledDocument();
			Style defaut = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
			// Registers a bold, underlined style under the name "0"; displayDetails fetches it by
			// that name for each header.
			Style styleBold = doc.addStyle("0", defaut);
			StyleConstants.setBold(styleBold, true);
			StyleConstants.setUnderline(styleBold, true);
			
			JScrollPane sp = new JScrollPane(textArea);

			sp.setPreferredSize(new Dimension(480, 300));
			sp.setMinimumSize(new Dimension(480, 300));
			// Starts hidden, like the detail area of showMessageDetailDialog.
			sp.setVisible(false);
			return sp;
		}
		
		private void displayDetails(ArrayList<Msg> listOfMessages){
			int max = listOfMessages.size();
			StyledDocument doc = textArea.getStyledDocument();
			textArea.setText("");
			
			// Inserted at offset 0 in reverse order, so the first message ends up on top
			for (int i = max-1; i >= 0; i--) {
				Msg msg = listOfMessages.get(i);
				
					try {
						// Each insert at offset 0 pushes earlier text down, so the stack, blank
						// line and header end up as header, blank line, stack. Example with
						// entries A and B: B's block is written first, then A's lands above it.
						doc.insertString(0, msg.stack,StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));	
						doc.insertString(0, "\n\n", doc.getStyle("0"));
						doc.insertString(0, msg.exMsg, doc.getStyle("0"));
					} catch (BadLocationException e) {}
				
			}
			// Puts the caret back at the start so the view opens on the first message.
			textArea.setCaretPosition(0);
			assert textArea.isVisible();
		}
	}
	
	public static JPanel getListPanel(ArrayList<Msg> listOfMessages) {
		// Keeps the first occurrence of each functional text, in list order. Example: texts X, Y,
		// X give the rows X, Y.
		ArrayList<String> nonRedondantMsgs = new ArrayList<String>();
		for (Msg msg : listOfMessages) {
			if(!nonRedondantMsgs.contains(msg.toString())){
				nonRedondantMsgs.add(msg.toString());
			}
		}
		
		JList list = new JList(nonRedondantMsgs.toArray());
		list.setName("list");
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createTitledBorder("Messages"));
		panel.setPreferredSize(new Dimension(480, 200));
		panel.setMinimumSize(new Dimension(480, 200));
		
		return panel;
	}

	
}
