/*
 * Collects a name, a code and a maturity date for a new instrument basket in a modal dialog and
 * saves it through the basket service. The constructor builds the form and shows the dialog, and
 * because the dialog is modal it returns only once the dialog is closed. accept copies the fields
 * into the basket via fillInstrBasket, checks that all three are filled, then saves; the caller
 * reads the result afterwards with getBasket.
 */
package com.brabetor.client.fia.basket;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.fia.ws.BasketService;
import com.brabetor.metamodel.instrument.InstrBasketType;
import com.brabetor.model.drim.InstrBasket;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialogue pour création d'un nouveau panier.
 */
class NewBasketDialog extends ATRDialog {
	
	private final GUITextField tfName=new GUITextField();
	
	private final JTextField tfCode=new JTextField();
	
	private final GUIDateComboBox tfDateMaturite=new GUIDateComboBox();
	
	private final BasketService bskService;
	
	/**
	 * Created by the first fillInstrBasket call and reused by later ones, so repeated accept
	 * attempts overwrite the same instance.
	 */
	private InstrBasket basket;
	
	
	private final MoDescriptionHandler descriptionHandler;
	
	/**
	 * Construit et affiche le dialogue modal.
	 */
	NewBasketDialog(MoDescriptionHandler descriptionHandler, BasketService bskService) {
		// A fresh JFrame serves as owner; its icon is set just below.
		super( new JFrame(), "", true );
		this.descriptionHandler = descriptionHandler;
		this.bskService = bskService;
		((JFrame)getParent()).setIconImage(IconsResource.getImageIcon("b-one.appli").getImage());
		createLayout();
		pack();
		centerFrame();
		// The dialog is modal, so this call blocks and the constructor returns only after the
		// dialog is closed.
		setVisible(true);
	}

	/**
	 * Copie les valeurs saisies dans le panier, créé au besoin.
	 */
	void fillInstrBasket(){
		
		if(basket==null){
			basket=new InstrBasket();
		}
		basket.setName(tfName.getText());
		basket.setCode(tfCode.getText());
		
		basket.setDate(tfDateMaturite.getDate());
		
	}
	

	/*
	 * @see com.brabetor.client.components.ATRDialog#accept()
	 */
	public boolean accept(){
		
		GUIUtils.busyOn(this);
		// Fields are copied before validation, so the basket holds the typed values even when the
		// check below fails.
		fillInstrBasket();
		
		boolean accepted;
		// Name and code must be non-empty and the date set; for example a blank code skips the
		// save and shows the mandatory-fields message.
		if((basket!=null && 
		   !StringUtils.isEmptyString(basket.getName()) &&
		   !StringUtils.isEmptyString(basket.getCode()) &&
		   basket.getDate()!=null)){
			
			try{
				bskService.saveInstrBasket(basket);
				accepted =true;
			}catch(Exception ex){
				ExceptionDialog.showException(ex);
				accepted =false;
			}
		}else{
			accepted =false;
			MessageDialog.showMessageDialog(this, Message.info("msg.allFieldsAreMandatory"));
		}

		// Reached after both branches, so the busy state set at the start is cleared whether the
		// save ran or not.
		GUIUtils.busyOff(this);
		return accepted;
	}
	
	private void createLayout(){
		setModal(true);
		setResizable(true);
		setTitle(ATRResource.getString("NewBasketDialog.new_basket_creation"));
		
		
		JPanel characPanel=GUIGridPanelBuilder.init()
		                                       .add(descriptionHandler.getName((Field) InstrBasketType.NAME),tfName)
		                                              .newRow()
		                                      .add(descriptionHandler.getName((Field) InstrBasketType.CODE), tfCode)
		                                              .newRow()
		                                      
		                                      .add(descriptionHandler.getName((Field) InstrBasketType.DATE),tfDateMaturite)
		                                      .getFilledPanel();
		
		// Only the two text fields get a fixed 250x20 size; the date combo keeps its own.
		JComponentUtils.resizeComponent(tfName, new Dimension(250,20));
		JComponentUtils.resizeComponent(tfCode, new Dimension(250,20));
		
		characPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("NewBasketDialog.new_basket")));
		
		getMainContainer().add(characPanel,BorderLayout.CENTER);
		
		addWindowListener(
				new WindowAdapter(){
					@Override
					public void windowDeactivated(WindowEvent e){
						e.getComponent().requestFocus();
					}
				});
		
		
		
	}
	
	/**
	 * @return the basket
	 */
	public InstrBasket getBasket() {
		// Null until accept has run once; afterwards the filled basket, whether or not the save
		// succeeded.
		return basket;
	}
}
