/*
 * Opens the yield-curve internal frame requested by a frame managed object. openFrame reads the
 * screen kind, the curve managed object and a date from that object, then hands them to one
 * private opener per screen kind. Every opener builds its frame, names it after the frame class
 * and adds it to the GUI application; the admin, characteristics and view openers also set the
 * curve icon. The class is used through the shared INSTANCE, and it opens frames only: showDialog
 * always throws.
 */
package com.brabetor.gui.framemanager.functors;

import com.brabetor.client.datamgt.curves.LaunchYieldCurveIFrame;
import com.brabetor.client.datamgt.curves.YieldCurveCharacteristicsIFrame;
import com.brabetor.client.datamgt.curves.admin.YieldCurveAdministrationIFrame;
import com.brabetor.client.datamgt.curves.display.YieldCurveDisplayIFrame;
import com.brabetor.client.datamgt.curves.simulation.YieldCurveSimulationIFrame;
import com.brabetor.client.framemanager.OpenFrameFunctor;
import com.brabetor.client.framemanager.types.YieldCurveFrameType;
import com.brabetor.client.framemanager.types.YieldCurveFrameType.Screen;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.Date;

public class YieldCurveFrameFunctor implements OpenFrameFunctor {

  /** L'instance. */
  public static final OpenFrameFunctor INSTANCE = new YieldCurveFrameFunctor();

  /**
   * Constructeur reserve.
   * 
   */
  private YieldCurveFrameFunctor() {
    super();
  }

  public ObjectType getType() {
    return YieldCurveFrameType.INSTANCE;
  }

  @Override
  public String getInitQualifier() {
    // An empty qualifier is returned for this frame type.
    return "";
  }

  /**
   * {@inheritDoc}
   */
  public void openFrame(final ManagedObject frameMo, final GUIApplication guiApplication) {

    // The screen is compared by reference against each constant in turn, so a value matching none
    // of them, such as null, opens no frame and raises no error.
    final Screen screen = frameMo.get(YieldCurveFrameType.SCREEN);
    final ManagedObject curveMo = frameMo.get(YieldCurveFrameType.CURVE_MO);
    // Only the admin and simulation screens use this date; the dated view reads its own begin and
    // end dates below.
    final Date date = frameMo.get(YieldCurveFrameType.DATE);

    if (Screen.ADMIN == screen) {
      openAdmin(guiApplication, curveMo, date);
    } 
    if (Screen.CHARAC == screen) {
      openCharact(guiApplication, curveMo);
    } 
    if (Screen.GENERATE == screen) {
      openGeneration(guiApplication, curveMo);
    } 
    if (Screen.SIMUL == screen) {
      openSimulation(guiApplication, curveMo, date);
    }
    if (Screen.VIEW == screen) {
      openView(guiApplication, curveMo);
    }
    if (Screen.VIEW_DATES == screen) {
      // Begin and end dates come straight from the frame object and are passed on to the display
      // frame unchecked.
      openView(guiApplication, curveMo, frameMo.get(YieldCurveFrameType.BEGIN_DATE), frameMo.get(YieldCurveFrameType.END_DATE));
    }
  }

  /**
   * {@inheritDoc}
   */
  public void showDialog(final ManagedObject dialogMo, final Component parentPanel) {

    // Dialogs are not supported by this functor, so any call to showDialog ends in this exception.
    throw new InvalidCodeException("Should not be there");
  }

  
  /***
   * ouverture en affichage simple de la courbe
   * @param guiApplication
   * @param curveMo
   */
  private void openView(final GUIApplication guiApplication, final ManagedObject curveMo) {

    YieldCurveDisplayIFrame iFrame = new YieldCurveDisplayIFrame();
    
    // curveMo is dereferenced here, so this screen needs a non-null curve object; the display
    // frame receives only the curve's ID.
    iFrame.setCurveId(curveMo.get(YieldCurveType.ID));
    iFrame.setFrameIcon(IconsResource.getImageIcon("courbe"));
    // The name is the class name, so every display frame opened here gets the same name whatever
    // curve it shows.
    iFrame.setName(YieldCurveDisplayIFrame.class.getName());
    guiApplication.addInternalFrame(iFrame);
    
  }
  
  
  /***
   * ouverture en affichage de la courbe sur un intervalle de dates
   * @param guiApplication
   * @param curveMo
   * @param beginDate
   * @param endDate
   */
  private void openView(final GUIApplication guiApplication, final ManagedObject curveMo, Date beginDate, Date endDate) {

    YieldCurveDisplayIFrame iFrame = new YieldCurveDisplayIFrame();
    
    iFrame.setCurveId(curveMo.get(YieldCurveType.ID));
    iFrame.setFrameIcon(IconsResource.getImageIcon("courbe"));
    iFrame.setName(YieldCurveDisplayIFrame.class.getName());
    // Apart from this date interval, the dated view is set up exactly like the plain view above.
    iFrame.setDateInterval(beginDate, endDate);
    guiApplication.addInternalFrame(iFrame);
    
  }
  
  /**
   * ouverture en administration de la courbe
   * 
   * @param guiApplication
   *            l'application.
   * @param curveMo
   * @param date
   */
  private void openAdmin(final GUIApplication guiApplication, final ManagedObject curveMo, Date date) {

    // The admin frame gets the curve ID and the date through its constructor rather than through
    // setters.
    YieldCurveAdministrationIFrame iFrame = new YieldCurveAdministrationIFrame(curveMo.get(YieldCurveType.ID), date);
    iFrame.setFrameIcon(IconsResource.getImageIcon("courbe"));
    iFrame.setName(YieldCurveAdministrationIFrame.class.getName());
    guiApplication.addInternalFrame(iFrame);
  }

  /***
   * Ouvre un panel permettant d'obtenir les characteristiques d'une courbe
   * @param guiApplication
   * @param curveMo
   */
  private void openCharact(final GUIApplication guiApplication, final ManagedObject curveMo) {
    // Unlike the view and admin frames, this frame receives the whole curve object rather than
    // just its ID.
    YieldCurveCharacteristicsIFrame iFrame = new YieldCurveCharacteristicsIFrame(curveMo);
    iFrame.setFrameIcon(IconsResource.getImageIcon("courbe"));
    iFrame.setName(YieldCurveCharacteristicsIFrame.class.getName());
    guiApplication.addInternalFrame(iFrame);
  }
  
  /***
   * Ouvre une frame de génération de la courbe
   * @param guiApplication
   * @param curveMo
   */
  private void openGeneration(final GUIApplication guiApplication, final ManagedObject curveMo) {
    LaunchYieldCurveIFrame iFrame = new LaunchYieldCurveIFrame();
    iFrame.setName(LaunchYieldCurveIFrame.class.getName());
    // Only this opener accepts a null curve: without one the generation frame opens with no curve
    // set. No icon is set on this frame.
    if(null != curveMo)
      iFrame.setCurveMo(curveMo);
    guiApplication.addInternalFrame(iFrame);
  }
  
  /***
   * Ouvre une frame de simulation de la courbe
   * @param guiApplication
   * @param curveMo
   * @param date
   */
  private void openSimulation(final GUIApplication guiApplication, final ManagedObject curveMo, Date date) {
    // The whole curve object and the date are passed to the constructor; no frame icon is set
    // here.
    YieldCurveSimulationIFrame iFrame = new YieldCurveSimulationIFrame(curveMo, date);
    iFrame.setName(YieldCurveSimulationIFrame.class.getName());
    guiApplication.addInternalFrame(iFrame);
  }
}
