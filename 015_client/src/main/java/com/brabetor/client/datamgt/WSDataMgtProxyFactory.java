package com.brabetor.client.datamgt;

import com.brabetor.interfaces.datamgt.ws.ClassificationService;
import com.brabetor.interfaces.datamgt.ws.IndexReturnService;
import com.brabetor.interfaces.datamgt.ws.IndexService;
import com.brabetor.interfaces.datamgt.ws.InstrumentService;
import com.brabetor.interfaces.datamgt.ws.ThirdPartyService;
import com.brabetor.interfaces.datamgt.ws.TransactionService;
import com.brabetor.interfaces.datamgt.ws.TreatmentService;
import com.brabetor.interfaces.datamgt.ws.TypologyService;
import com.brabetor.wservices.ServiceProxyFactory;

/**
 * Static accessors for the data management web service proxies; each call asks ServiceProxyFactory
 * for a proxy and casts it to the requested interface.
 */
@SuppressWarnings("deprecation")
public class WSDataMgtProxyFactory {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private WSDataMgtProxyFactory() {
	}

	public static TreatmentService getTreatService() {
		return (TreatmentService) ServiceProxyFactory.getProxyInstance(TreatmentService.class);
	}

	public static TypologyService getTypoService() {
		return (TypologyService) ServiceProxyFactory.getProxyInstance(TypologyService.class);
	}

	public static ThirdPartyService getThirdPartyService() {
		return (ThirdPartyService) ServiceProxyFactory.getProxyInstance(ThirdPartyService.class);
	}

	public static IndexService getIndexService() {
		return (IndexService) ServiceProxyFactory.getProxyInstance(IndexService.class);
	}

	public static IndexReturnService getIndexReturnService() {
		return (IndexReturnService) ServiceProxyFactory.getProxyInstance(IndexReturnService.class);
	}

	public static ClassificationService getClassificationService() {
		return (ClassificationService) ServiceProxyFactory.getProxyInstance(ClassificationService.class);
	}

	public static InstrumentService getInstrumentService() {
		return (InstrumentService) ServiceProxyFactory.getProxyInstance(InstrumentService.class);
	}

	public static TransactionService getTransactionService() {
		return (TransactionService) ServiceProxyFactory.getProxyInstance(TransactionService.class);
	}

}
