/*
 * Exposes one static getter per data management web service interface. Each getter passes that
 * interface's class to ServiceProxyFactory and returns the result, typed as that interface, so
 * callers need neither a class literal nor a cast. The getters keep no state and can be called in
 * any order.
 */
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

	/**
	 * No instance is stored here, so whether repeated calls share one proxy depends on
	 * ServiceProxyFactory.
	 */
	public static TreatmentService getTreatService() {
		return ServiceProxyFactory.getProxyInstance(TreatmentService.class);
	}

	public static TypologyService getTypoService() {
		return ServiceProxyFactory.getProxyInstance(TypologyService.class);
	}

	public static ThirdPartyService getThirdPartyService() {
		return ServiceProxyFactory.getProxyInstance(ThirdPartyService.class);
	}

	public static IndexService getIndexService() {
		return ServiceProxyFactory.getProxyInstance(IndexService.class);
	}

	/**
	 * Index returns come from their own interface and proxy, separate from the index service
	 * above.
	 */
	public static IndexReturnService getIndexReturnService() {
		return ServiceProxyFactory.getProxyInstance(IndexReturnService.class);
	}

	public static ClassificationService getClassificationService() {
		return ServiceProxyFactory.getProxyInstance(ClassificationService.class);
	}

	public static InstrumentService getInstrumentService() {
		return ServiceProxyFactory.getProxyInstance(InstrumentService.class);
	}

	/**
	 * As with every getter here, nothing is caught, so a failure in ServiceProxyFactory reaches
	 * the caller unchanged.
	 */
	public static TransactionService getTransactionService() {
		return ServiceProxyFactory.getProxyInstance(TransactionService.class);
	}

}
