/*
 * Wraps a CXF client proxy so that each call goes to a byte-array variant of the method when the
 * service offers one, and the OptimizedDataContainer it returns is deserialized back into the
 * object the caller expects. ClientFactory installs it only for services flagged
 * withByteArrayHandler. Lost-session faults are reported to CheckLoginManager before being
 * rethrown.
 */
package com.brabetor.cxf;

import com.brabetor.bfw.wservices.CheckLoginManager;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.util.Chronometer;
import com.brabetor.core.ws.OptimizedDataContainer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OptimInvocationHandler<T> implements InvocationHandler {
	private static final Log log = LogFactory.getLog(OptimInvocationHandler.class);

	private T proxyService = null;

	public OptimInvocationHandler(T proxyService) {
		this.proxyService = proxyService;
	}

	@Override
	public synchronized final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (args == null) {
			// The proxy passes null args for no-argument methods.
			args = new Object[0];
		}
		Method proxyMethod = getMethodToCall(this.proxyService, method);
		try {
			Chronometer chronometer = Chronometer.init();
			Object response = proxyMethod.invoke(this.proxyService, args);
			log.debug("invoke duration: " + chronometer.getDeltaFromStart());

			if (!(OptimizedDataContainer.class.isInstance(response))) {
				return response;
			}
			else {
				byte[] data = ((OptimizedDataContainer) response).getData();
				// The container's payload is the serialized form of the real result, so callers
				// get the same type as the plain method returns.
				return SerializationUtils.deserializeFromByteArray(data);
			}
		}
		catch (LostSessionFaultException t) {
			CheckLoginManager.getInstance().handleException(t);
			throw t;
		}
		catch (InvocationTargetException i) {
			if (i.getTargetException() instanceof LostSessionFaultException) {
				CheckLoginManager.getInstance().handleException((LostSessionFaultException) i.getTargetException());
			}
			// Rethrows the service's own exception rather than the reflection wrapper, so callers
			// see the fault the interface declares.
			throw i.getTargetException();
		}
	}

	private Method getMethodToCall(Object proxy, Method method) {
		try {
			// For getUser(String) this looks for getUserInByteArray(String); a match with any
			// other return type falls back to the plain method.
			Method inByteArrayMethod = proxy.getClass().getMethod(method.getName() + "InByteArray", method.getParameterTypes());
			if (!OptimizedDataContainer.class.equals(inByteArrayMethod.getReturnType())) {
				return method;
			}
			log.debug("use optimized method");
			return inByteArrayMethod;
		}
		catch (NoSuchMethodException e) {
			log.debug("use not optimized method");
			return method;
		}
	}

}
