/*
 * Builds a panel holding an index combo box and, when shortcuts are on, two buttons that open
 * frames for the index chosen in that combo. Each button's action adds a listener to the shared
 * selection handler for CompositeIndexType and enables itself only when a real index is selected.
 * Each button also ANDs its own setEnabled with its action's state. The composition action reads
 * the date combos and the last selected index only when it runs, so it uses the values current at
 * click time.
 */
package com.brabetor.client.components.index;

import com.brabetor.client.actions.index.ViewIndexAction;
import com.brabetor.client.actions.index.ViewIndexCompositionAction;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.index.CompositeIndexType;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JComponent;

/**
 * Container for a {@link JMoFilterableCombo} combo box and shortcut buttons acting on the selection of the combo box.
 * {@link ViewIndexAction}:
 * Uses {@link ViewIndexAction} opens frame related to the managed object reference on the {@link CompositeIndexType} table.
 * {@link MoOpenFrameAction}:
 * Uses {@link ViewIndexCompositionAction} opens the composition frame of the selected {@link CompositeIndexType}.
 * Has to be initialised with {@link IndexComboBoxBuilder}
 */
public class IndexPanel extends AbstractEntityPanel {

  /**
   * Controls only whether the buttons are added to the layout; createLayout evaluates both create
   * calls as arguments, so the buttons, their actions and their selection listeners are built
   * either way.
   */
  private final boolean withShortcuts;

  /**
   * Optional; stays null with the four-argument constructor, and the composition functor then
   * returns null dates.
   */
  private GUIDateComboBox beginDate;
  private GUIDateComboBox endDate;
  private JMoFrameButton viewIndexBtn;
  private JMoFrameButton viewIndexCompoBtn;

  IndexPanel(JMoFilterableCombo indexCombo,
             MoAccess moAccess,
             MoSelectionHandler selectionHandler,
             boolean withShortcuts) {
    super(indexCombo, moAccess, selectionHandler);
    this.withShortcuts = withShortcuts;

    createLayout();
  }

    /**
     * The dates must be assigned before createLayout, because the composition functor reads these
     * fields.
     */
    IndexPanel(JMoFilterableCombo indexCombo,
               MoAccess moAccess,
               MoSelectionHandler selectionHandler,
               boolean withShortcuts, GUIDateComboBox beginDate, GUIDateComboBox endDate) {
        super(indexCombo, moAccess, selectionHandler);
        this.withShortcuts = withShortcuts;

        this.beginDate = beginDate;
        this.endDate = endDate;
        createLayout();
    }

  /**
   * Skips the superclass call and forwards the flag to the combo and to each built button, so the
   * buttons' own action checks still apply.
   */
  @Override
  public void setEnabled(boolean enabled) {
    combo.setEnabled(enabled);
    setShortCutsEnabled(enabled);
  }

  /**
   * Sets layout for panel container of the decorator buttons/combo box
   *
   */
  @Override
  public void createLayout() {
    this.setLayout(new BorderLayout());

    // GUIGridPanelBuilder places the combo first, then the characteristics button, then the
    // composition button, each with five pixels of left and right inset.
    this.add(GUIGridPanelBuilder.init()
        .add(combo, new Insets(0,5,0,5))
        .addWithCondition(withShortcuts, createViewIndexCharacteristicsButton(), new Insets(0,5,0,5))
        .addWithCondition(withShortcuts, createViewIndexCompositionButton(), new Insets(0,5,0,5))
        .getFilledPanel(),
      BorderLayout.CENTER);
  }


  /**
   * Sets button action
   * {@link ViewIndexAction}
   *
   * @return built entity characteristics button
   */
  private JMoFrameButton createViewIndexCharacteristicsButton() {
      final OpenIndexFrameAction openIndexFrameAction = new OpenIndexFrameAction(selectionHandler, this, moAccess);
      // The override keeps a button disabled while its action is disabled. For example,
      // setEnabled(true) with no index selected leaves it off.
      viewIndexBtn = new JMoFrameButton(openIndexFrameAction,CompositeIndexType.INSTANCE, selectionHandler) {
          @Override public void setEnabled(boolean enabled) {
              super.setEnabled(enabled && openIndexFrameAction.isEnabled());
          }
      };

    viewIndexBtn.setName("viewIndexBtn");
    viewIndexBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
    // Starts disabled because no index has been selected yet.
    viewIndexBtn.setEnabled(false);


    return viewIndexBtn;
  }

  /**
   * Sets button action
   * {@link MoOpenFrameAction}
   *
   * @return built index composition button
   */
  private JMoFrameButton createViewIndexCompositionButton() {
      final MoOpenFrameAction viewIndexCompositionMoOpenFrameAction = createViewIndexCompositionMoOpenFrameAction();

      viewIndexCompoBtn = new JMoFrameButton(viewIndexCompositionMoOpenFrameAction,CompositeIndexType.INSTANCE, selectionHandler) {
          @Override public void setEnabled(boolean enabled) {
              super.setEnabled(enabled && viewIndexCompositionMoOpenFrameAction.isEnabled());
          }
      };

    viewIndexCompoBtn.setName("viewIndexCompoBtn");
    viewIndexCompoBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
    viewIndexCompoBtn.setEnabled(false);
    return viewIndexCompoBtn;
  }

  /**
   * The null checks cover calls made before createLayout has assigned the buttons.
   */
  public void setShortCutsEnabled(boolean enabled) {
    if(viewIndexBtn!=null) viewIndexBtn.setEnabled(enabled);
    if(viewIndexCompoBtn!=null) viewIndexCompoBtn.setEnabled(enabled);
  }

    /**
     * Supplies ViewIndexAction with the index last selected in the handler and tracks that
     * selection to set its enabled state.
     */
    private static class OpenIndexFrameAction extends ViewIndexAction {

        private OpenIndexFrameAction(final MoSelectionHandler selectionHandler, final JComponent parent, final MoAccess moAccess) {
            super(moAccess, parent, new Functor() {
                @Override public ManagedObject getIndexMo() {
                    return selectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
                }
            });
            // The empty Swing Action NAME gives the button no text label.
            this.putValue(NAME, "");
            setEnabled(false);
            // The action is enabled only for a selected index that is not null, has an ID and is
            // not CompositeIndexType.MO_UNDEFINED. Selecting MO_UNDEFINED disables it.
            selectionHandler.addListener(CompositeIndexType.INSTANCE, new MoSingleSelectionListener() {
                @Override public void moSelected(final ManagedObject indexMo) {
                    OpenIndexFrameAction.this.setEnabled(indexMo!=null &&
                            indexMo.get(CompositeIndexType.ID)!=null && !MoUtils.equals(indexMo, CompositeIndexType.MO_UNDEFINED));
                }
            });
        }
    }

    private MoOpenFrameAction createViewIndexCompositionMoOpenFrameAction() {


        // These callbacks run when the action is used, not when it is built, so they see the
        // current dates and selection.
        ViewIndexCompositionAction.Functor viewIndexCompositionActionFunctor = new ViewIndexCompositionAction.Functor() {
            @Override
            public Date getBeginDate() {
                // A missing date combo yields a null date instead of an exception.
                if(beginDate==null) return null;
                return beginDate.getDate();
            }
            @Override
            public Date getEndDate() {
                if(endDate==null) return null;
                return endDate.getDate();
            }

            @Override
            public Integer getInstrId() {
                // No instrument id is ever supplied, so the composition is looked up by index id
                // alone.
                return null;
            }

            @Override
            public Integer getIndexId() {
                ManagedObject indexMo = selectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
                // Returns null when nothing has been selected yet.
                if(indexMo==null) return null;
                return indexMo.get(CompositeIndexType.ID);
            }
        };

        final ViewIndexCompositionAction viewIndexCompositionAction =ViewIndexCompositionAction.createWithNoLabel(moAccess, viewIndexCompositionActionFunctor);
        viewIndexCompositionAction.setEnabled(false);
        // Uses the same enabling rule as OpenIndexFrameAction, so both shortcut actions change
        // state together on each selection.
        selectionHandler.addListener(CompositeIndexType.INSTANCE, new MoSingleSelectionListener(){
            @Override public void moSelected(final ManagedObject indexMo) {
                viewIndexCompositionAction.setEnabled(indexMo!=null &&
                        indexMo.get(CompositeIndexType.ID)!=null && !MoUtils.equals(indexMo, CompositeIndexType.MO_UNDEFINED));
            }
        });
        return viewIndexCompositionAction;
    }
}
