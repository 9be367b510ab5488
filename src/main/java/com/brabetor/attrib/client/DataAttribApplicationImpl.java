/*
 * Main Swing window of the client: one JFrame, built once through create() and reached later
 * through getInstance(), that holds a desktop of internal frames, a menu bar with tool bar, and a
 * status bar. The constructor only sets fields, icons and close handling. init() must run next,
 * because desktop, menuBuilder and statusBar stay null until then and most public methods use
 * them. The desktop color is read from a parameter record through the MoAccess and shared by the
 * desktop, the menu builder and the F8 color panel. Closing the window goes through exit(), which
 * asks for confirmation, saves preferences, logs out and ends the JVM.
 */
package com.brabetor.attrib.client;

import com.brabetor.attrib.client.menus.BOneMenuBuilder;
import com.brabetor.attrib.client.menus.DefaultMenuBuilderHelper;
import com.brabetor.attrib.client.menus.GOneMenuBuilder;
import com.brabetor.attrib.client.menus.MenuBuilder;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.MoAccessFactory;
import com.brabetor.client.application.BOneType;
import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.client.datamgt.preferences.ShowColorPanelAction;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.client.panels.spy.QuerySpyAction;
import com.brabetor.client.utils.recorder.CancelChangedRecorder;
import com.brabetor.client.utils.recorder.DataChangedRecorder;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.framework.baas.wservices.AuthenticationAccess;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.GUIDesktopPane;
import com.brabetor.gui.GUIInternalFrame;
import com.brabetor.gui.GUIMenuBar;
import com.brabetor.gui.GUIPreferences;
import com.brabetor.gui.GUIStatusBar;
import com.brabetor.gui.GuiApplicationMainFrame;
import com.brabetor.gui.ToolBarMouseEntered;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.gui.task.CheckServerTask;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * As a JFrame the window is itself what getMainFrame returns, and as a GUIApplication it is
 * registered as the main application in the constructor.
 */
public class DataAttribApplicationImpl extends JFrame implements GUIApplication {

    private static final Log log = LogFactory.getLog(DataAttribApplicationImpl.class);
    /**
     * Fallback color used whenever the desktop color parameter is missing, empty or not made of
     * three integers.
     */
    private static final Color DEFAULT_BACKGROUND_COLOR = new Color(33, 48, 77);

    /**
     * instance de l'application.
     */
    private static DataAttribApplicationImpl instance = null;

    /**
     * Alive checker between the client and the server.
     */
    private final CheckServerTask.ServerAliveChecker serverAliveChecker;

    /**
     * Listener sur les événements de fenêtre.
     */
    private final InternalFrameAdapter internalFrameListener;

    /**
     * The mo access.
     */
    private final MoAccess moAccess;

    /**
     * The application context.
     */
    private final BOneContextImpl bOneContext;

    /**
     * Le desktop .
     */
    private GUIDesktopPane desktop;

    /**
     * La barre de d'état.
     */
    private GUIStatusBar statusBar;

    /**
     * La barre de menus.
     */
    private MenuBuilder menuBuilder;

    /**
     * Gestionnaire des accès applicatifs.
     */
    private final ProfileManager profileManager;

    /**
     * Constructeur.
     *
     * @param moAccess the mo access
     * @param bOneContext the context
     */
    private DataAttribApplicationImpl(MoAccess moAccess, BOneContextImpl bOneContext) {
        // The profile manager and alive checker are kept so that the menu builder and status bar
        // created later in init() can be given them.
        this.bOneContext = bOneContext;
        this.profileManager = bOneContext.getProfileManager();
        this.serverAliveChecker = bOneContext.getServerAliveChecker();

        setTitle(bOneContext.getDesktopTitle());
        // Registers this window as the main application before init() runs; init() reads it back
        // through GuiApplicationMainFrame to parent the what's-new dialog.
        GuiApplicationMainFrame.setMainApplication(this);
        this.moAccess = moAccess;

        // Several icon sizes are supplied so the platform can pick the one that fits each place it
        // shows the window icon.
        setIconImages(Arrays.asList(
            IconsResource.getImageIcon("b-one.appli").getImage(),
            IconsResource.getImageIcon("b-one.appli.32").getImage(),
            IconsResource.getImageIcon("b-one.appli.64").getImage(),
            IconsResource.getImageIcon("b-one.appli.128").getImage()));
        // Listener sur les évènement de frames.

        internalFrameListener = new InternalFrameAdapter() {
            // One listener instance is shared by every internal frame. When a frame closes it is
            // taken off the desktop, and focus goes back to the desktop instead of staying with
            // the closed frame.
            @Override
            public void internalFrameClosed(InternalFrameEvent evt) {
                log.info("FRAME ACTION : close frame(" + evt.getInternalFrame().getName() + ")");
                desktop.remove(evt.getInternalFrame());
                desktop.requestFocus();
            }
        };

        // The close button does nothing by itself; the window listener below sends it to exit(),
        // where answering No leaves the window open.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                exit();
            }
        });

        // Error dialogs, including those raised in disconnect(), are parented to this window.
        ExceptionDialog.setParent(this);
    }

    /**
     * Create from the configuration.
     *
     * @param bOneContext the context
     */
    public static DataAttribApplicationImpl create(BOneContextImpl bOneContext) {
        // Lazy singleton with no synchronization: the first call builds the MoAccess and the
        // window, and later calls return that same instance and ignore their argument.
        if (instance == null) {
            MoAccess moAccess = MoAccessFactory.create(bOneContext);
            instance = new DataAttribApplicationImpl(moAccess, bOneContext);
        }
        return instance;
    }

    /**
     * Retourne l'instance de l'application.
     *
     * @return l'instance de l'application.
     */
    public static DataAttribApplicationImpl getInstance() {
        // Fails until create() has run at least once.
        if (instance == null) {
            throw new InvalidCodeException("Application is not instanciated !!!");
        }

        return instance;
    }

    /**
     * Affiche au premier plan le frame ouvert portant ce nom.
     *
     * @param name nom du frame.
     * @return true si le frame est ouvert sinon false.
     */
    public boolean showInternalFrame(String name) {
        // Returns false when no open frame has this name. Otherwise the frame is de-iconified,
        // raised and selected, and a refused setIcon or setSelected is ignored, so the result is
        // still true.
        JInternalFrame iFrame = getInternalFrameByName(name);
        if (iFrame != null) {
            if (iFrame.isIcon()) {
                try {
                    iFrame.setIcon(false);
                } catch (Exception e) {
                    // do nothing
                }
            }

            iFrame.toFront();
            try {
                iFrame.setSelected(true);
            } catch (Exception e) {
                // do nothing
            }
            return true;
        }
        return false;
    }

    @Override
    public void addInternalFrame(JInternalFrame iFrame) {

        // Add internal frame listener to remove the frame from the desktop when it is closed.
        iFrame.removeInternalFrameListener(internalFrameListener);
        iFrame.addInternalFrameListener(internalFrameListener);

        iFrame.setOpaque(false);
        desktop.add(iFrame);

        // Selection and placement at the top-left corner share one try, so if selection fails the
        // frame keeps its own location.
        try {
            iFrame.setSelected(true);
            iFrame.setLocation(0, 0);
        } catch (Exception e) {
            // do nothing.
        }

        // Once on the desktop, GUIInternalFrame instances restore the component preferences saved
        // under their screen code.
        if (iFrame instanceof GUIInternalFrame guiInternalFrame) {
            guiInternalFrame.restoreComponentPreferences(guiInternalFrame.getScreenCode());
        }
    }

    /**
     * Retourne le frame.
     *
     * @param name nom du frame.
     * @return Frame ouvert, si pas de frame , retourne null.
     */
    public JInternalFrame getInternalFrameByName(String name) {
        // Gives null when no frame of that name is open, which showInternalFrame reads as "not
        // open".
        return desktop.getInternalFrameByName(name);
    }

    /**
     * Return the current frame.
     *
     * @return frame.
     */
    @Override
    public Frame getMainFrame() {
        return this;
    }

    /**
     * Arrêt de l'application.
     */
    public void exit() {

        // Demande de confirmation
        Component parent = getRootPane().getContentPane();

        // Nothing is saved or closed unless the user confirms.
        int returnValue = JOptionPane.showConfirmDialog(parent, ATRResource.getString("dialog.msg.quit"),
            ATRResource.getString("dialog.title.quit"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
            IconsResource.getImageIcon("help.icon"));
        // JOptionPane gives OK_OPTION and YES_OPTION the same value, so a Yes answer passes this
        // check. Position and open frames are saved before logout, and System.exit means nothing
        // after this block runs.
        if (returnValue == JOptionPane.OK_OPTION) {
            UserPreferencesManager.saveApplicationPositionPreferences(this);
            UserPreferencesManager.saveOpenFramesPreferences(desktop.getAllFrames());
            GUIPreferences.GUI_PREFS.writePreferencesFile();

            // A failed logout is only shown in a dialog and does not stop the exit.
            disconnect();
            System.exit(0);
        }
    }

    /**
     * Notifie que les menus doivent être remis à jour par rapport aux droits de l'utilisateur courant.
     */
    public void menuChange() {
        // Reapplies the current user's rights to the menu bar; the cast depends on init() having
        // installed the builder's own menu bar.
        menuBuilder.resetRights((GUIMenuBar) getJMenuBar());
    }

    /**
     * Ranger les frame ouvert en mosaique.
     */
    public void tileAllInternalFrames() {
        desktop.tileAllInternalFrames();
    }

    /**
     * Réduit et iconifie tous les fenêtres ouvertes.
     */
    public void minimizeAllInternalFrames() {
        desktop.minimizeAllInternalFrames();
    }

    /**
     * Descend les frames ouvert en cascade.
     */
    public void cascadeAllInternalFrames() {
        desktop.cascadeAllInternalFrames();
    }

    /**
     * Fermeture de tous les frames ouvert.
     * 
     * @return true if no frame is open or the user confirmed closing them
     */
    public boolean closeAll() {
        // Frames are copied into a list before any is disposed, because closing a frame makes the
        // shared listener remove it from the desktop.
        JInternalFrame[] allFrames = desktop.getAllFrames();
        List<JInternalFrame> frames = new ArrayList<>();

        for (JInternalFrame frame : allFrames) {
            frames.add(frame);
        }

        // Starting at 0, the value of OK_OPTION, makes the method return true without asking when
        // no frame is open.
        int ret = 0;

        if (!frames.isEmpty()) {
            ret = JOptionPane.showConfirmDialog(this, ATRResource.getString("msg.closeAll"),
                ATRResource.getString("msg.closeAll_Frames"), JOptionPane.YES_NO_OPTION);

            // On No, nothing closes and false is returned. On Yes every frame is disposed, and
            // ATRInternalFrame instances first go through a CancelChangedRecorder.
            if (ret == JOptionPane.OK_OPTION) {
                DataChangedRecorder recorder = new CancelChangedRecorder();

                for (JInternalFrame frame : frames) {
                    if (frame instanceof LaunchInternalFrame) {
                        frame.dispose();
                    }
                    if (frame instanceof ATRInternalFrame) {
                        recorder.record((ATRInternalFrame) frame);
                    }
                    frame.dispose();
                }
            }
        }
        return ret == JOptionPane.OK_OPTION;
    }

    /**
     * Returns MenuBuilder.
     * 
     * @return menuBuilder .
     */
    public MenuBuilder getMenuBuilder() {
        return menuBuilder;
    }

    /**
     * Returns Desktop of frame.
     * 
     * @return Desktop of frame.
     */
    public GUIDesktopPane getDesktop() {
        return desktop;
    }

    /**
     * Must be called once, after create(). The desktop is built before the menu builder because
     * the builder takes it.
     */
    void init() {

        // Build the main panel
        JPanel content = new JPanel(new BorderLayout());
        setContentPane(content);

        // Create the desktop
        Color backgroundColor = getDesktopBackgroundColor(moAccess);
        // The color is read once and passed to the desktop, the menu builder and the keyboard
        // actions.
        desktop = createDesktop(backgroundColor);
        content.add(desktop, BorderLayout.CENTER);

        // Create the menu
        menuBuilder = createMenuBarBuilder(backgroundColor, desktop);
        // The builder's tool bar hover callback reads the statusBar field only when called, so the
        // status bar can be created after the builder.
        setJMenuBar(menuBuilder.getMenuBar());
        content.add(menuBuilder.getToolBar(), BorderLayout.NORTH);

        // Create the status bar
        statusBar = createStatusBar();
        content.add(statusBar, BorderLayout.SOUTH);

        // Add Keyboard listeners
        addKeyBoardListeners(content, backgroundColor);

        // Reopen previous frames and positions
        UserPreferencesManager.reopenClosedFrames(screenCode -> menuBuilder.executeFromScreenCode(screenCode));
        // Previous frames are reopened through the menu builder's screen codes, which needs the
        // builder built above. The default size and position are set first so that
        // restoreApplicationPositionPreferences can replace them with saved values.
        setDefautPosition();
        UserPreferencesManager.restoreApplicationPositionPreferences(this);

        // Execute last initialisations
        setVisible(true);
        ShowWhatsNewDialogUtils.addWhatsNewAskingDialog(moAccess,
            GuiApplicationMainFrame.getMainApplication().getMainFrame());
    }

    /**
     * Define the default Size and position of desktop.
     */
    private void setDefautPosition() {

        // fixe la taille et la position par défaut
        // normalement il s'agit du 80% de la taille écran
        // et cette fenêtre est centrée sur l'écran

        Dimension ecran = Toolkit.getDefaultToolkit().getScreenSize();
        // The multiplication comes before the division so integer rounding stays small. On a
        // 1920x1080 screen the size is 1536x864 and the location is (960-768, 540-432) = (192,
        // 108), which centers the window.
        Dimension size = new Dimension(ecran.width * 8 / 10, ecran.height * 8 / 10);
        Point location = new Point((ecran.width / 2) - (size.width / 2), (ecran.height / 2) - (size.height / 2));

        this.setSize(size);
        this.setLocation(location);
    }

    /**
     * The bindings use WHEN_IN_FOCUSED_WINDOW, so they fire whichever component in the window has
     * focus: F7 opens the query spy, F8 the color panel, and F12 with modifier mask 128 measures
     * all screens.
     */
    private void addKeyBoardListeners(JPanel content, Color backgroundColor) {
        ShowColorPanelAction action = new ShowColorPanelAction(backgroundColor, this, desktop);
        content.registerKeyboardAction(new QuerySpyAction(this), KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Keystroke for showing the color panel.
        content.registerKeyboardAction(action, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Keystroke for measure all screens.
        content.registerKeyboardAction(new MeasureAllScreensAction(this), KeyStroke.getKeyStroke(KeyEvent.VK_F12, 128),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private GUIStatusBar createStatusBar() {
        // The status bar gets the context's filtering provider, server information, batch
        // launcher, MoAccess and the shared alive checker.
        return StatusBarBuilder
            .init(bOneContext.getFilteringProvider(),
                new ServerInfoPanelBuilder.ServerInformationProviderImpl(bOneContext), BatchLauncher.getInstance(),
                moAccess, serverAliveChecker)
            .create();
    }

    private GUIDesktopPane createDesktop(Color backgroundColor) {
        // ---
        // Create the desktop
        // ---
        GUIDesktopPane desktopPane = new GUIDesktopPane();
        desktopPane.setBackground(backgroundColor);
        desktopPane.setBackgroundImageOnBottom(IconsResource.getImageIcon("b-one.black.and.white"));

        return desktopPane;
    }

    private MenuBuilder createMenuBarBuilder(Color backgroundColor, GUIDesktopPane desktop) {

        // Tool bar hover text is shown in the status bar.
        ToolBarMouseEntered toolBarMouseEntered = text -> statusBar.setText(text, true);

        MenuBuilder builder;

        // The GOne builder is used when BOneType.isGipsAlone() is true; otherwise the BOne builder
        // is used with a DefaultMenuBuilderHelper over the same MoAccess.
        if (BOneType.isGipsAlone()) {
            builder = new GOneMenuBuilder(desktop, profileManager, backgroundColor, this, toolBarMouseEntered);
        } else {
            builder = new BOneMenuBuilder(desktop, profileManager, backgroundColor, this,
                new DefaultMenuBuilderHelper(moAccess), toolBarMouseEntered);
        }

        // Both builders get the search field, backed by the context cache, and the same default
        // frame icon.
        builder.initializeSearchField(bOneContext.getCache(), moAccess);
        builder.setDefaultFrameIcon(IconsResource.getImageIcon("b-one.ico"));

        return builder;
    }

    /**
     * Quitte la connexion.
     */
    private void disconnect() {
        try {
            AuthenticationAccess.getProvider().logout();
        } catch (Exception e) {
            ExceptionDialog.showException(e);
        }
    }

    private Color getDesktopBackgroundColor(MoAccess moAccess) {
        // Selects the parameter records whose name is the desktop color parameter and uses only
        // the first.
        MoList paramMos = moAccess
            .startQuery(ATTRParamType.INSTANCE,
                Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_DESKTOP_BACKGROUND_COLOR.getParamName()))
            .selectAll().execute();
        ManagedObject paramMo = paramMos.getFirstOrNull();
        if (paramMo == null) {
            return DEFAULT_BACKGROUND_COLOR;
        }

        // The value must be "r,g,b". For example, "33, 48, 77" splits into three parts that are
        // trimmed, parsed and passed through ColorUtils.getColorValue. "10,20" has two parts, and
        // a part that parses to null gives the default color.
        String rgbColor = paramMo.get(ATTRParamType.ATTR_VALUE);
        if (StringUtils.isEmptyString(rgbColor)) {
            return DEFAULT_BACKGROUND_COLOR;
        }

        String[] rgbColors = rgbColor.split(",");
        if (rgbColors.length != 3) {
            return DEFAULT_BACKGROUND_COLOR;
        }

        Integer red = IntegerUtils.getInteger(rgbColors[0].trim());
        Integer green = IntegerUtils.getInteger(rgbColors[1].trim());
        Integer blue = IntegerUtils.getInteger(rgbColors[2].trim());
        if (red == null || green == null || blue == null) {
            return DEFAULT_BACKGROUND_COLOR;
        }

        return new Color(ColorUtils.getColorValue(red), ColorUtils.getColorValue(green), ColorUtils.getColorValue(blue));
    }

}
