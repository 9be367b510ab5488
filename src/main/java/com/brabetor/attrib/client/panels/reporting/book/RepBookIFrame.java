/*
 * Internal frame that hosts a RepBookPanel for managing PDF packages. It turns the standard
 * buttons into Save and Close, and it enables Save only when the user holds a book right.
 * Modification checks, commits, disposal and entity selection are all passed to the panel. The
 * frame manager builds the frame through the @FrameBuilder constructor and identifies it by the
 * @FrameName value. It then calls the @FrameInit method with the "type" and "id" parameters.
 */
package com.brabetor.attrib.client.panels.reporting.book;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.FixableActionFrame;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class RepBookIFrame extends ATRInternalFrame implements FixableActionFrame {

    private final RepBookPanel bookPanel;


    @FrameBuilder
    public RepBookIFrame() {

        // The no-argument constructor used by the frame manager always opens the screen with the
        // expert merging right and the advanced packaging screen code.
        this( TechUnitRightType.REPORTING_EXPERT_MERGING, ScreenCodesType.REPORTING_REPORT_GENERATOR_ADVANCED_PACKAGING );
    }

    /**
     * Cree un écran de gestion de package PDF.
     *
     * @param unitRightMo     Droits associé a l'écran
     * @param codeMo code de l'écran
     */
    public RepBookIFrame( ManagedObject unitRightMo, ManagedObject codeMo ) {

        super( unitRightMo, codeMo );

        // GUI

        getBtApply().setVisible( true );
        // Only Apply and Close stay visible. Apply is relabelled Save and takes OK's icon, and
        // Close takes Cancel's icon, so the frame offers a single save action and a close.
        getBtOk().setVisible( false );

        getBtClose().setVisible( true );
        getBtCancel().setVisible( false );

        getBtApply().setIcon( getBtOk().getIcon() );
        getBtApply().setText( ATRResource.getString( "button.Save" ) );

        getBtClose().setIcon( getBtCancel().getIcon() );

        setTitle( ATRResource.getString( "reporting.pdf.fusion.experte" ) );
        setFrameIcon( IconsResource.getImageIcon( "book" ) );

        // The panel is built with the moAccess inherited from the superclass, so it can only be
        // created after super() has run.
        bookPanel = new RepBookPanel( moAccess );
        getContentPane().add( bookPanel, BorderLayout.CENTER );

        //  Inactive le bouton "apply" s'il n'y a pas les droits

        pack();
        // The minimum and preferred sizes are both set to 950 by 650 after pack() has run.
        setMinimumSize( new Dimension( 950, 650 ) );
        setPreferredSize( new Dimension( 950, 650 ) );

        // Save stays visible, but it is enabled only if either BOOK_EXPERT or BOOK_STANDARD is
        // accessible. A user with neither right sees a disabled button.
        final boolean isAccessible = moAccess.isAccessible( TechUnitRightType.BOOK_EXPERT ) ||
                                     moAccess.isAccessible( TechUnitRightType.BOOK_STANDARD );

        getBtApply().setEnabled( isAccessible );
    }


    @FrameName
    public static String getFrameName() {

        return "RIGHT_MN_REPORTING_PDF_EXPERT";
    }

    protected boolean isModified() {

        return bookPanel.isModified();
    }

    protected boolean commit() {

        try {
            // Any exception from the panel's commit is shown in an exception dialog and reported
            // as a failed commit (false) instead of being thrown.
            return bookPanel.commit();
        } catch ( Exception ex ) {
            ExceptionDialog.showException( ex );
            return false;
        }
    }

    @Override
    public void dispose() {

        // The panel is disposed before the frame itself.
        bookPanel.dispose();

        super.dispose();
    }

    @FrameInit
    public void selectEntity( @FrameParameter( "type" ) ObjectType objectType, @FrameParameter( "id" ) Integer id ) {

        bookPanel.selectEntity( objectType, id );
    }
}
