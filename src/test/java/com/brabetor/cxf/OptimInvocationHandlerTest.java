/*
 * Calls a one-method service through a dynamic proxy backed by OptimInvocationHandler, and the
 * service throws a LostSessionFaultException. The test checks that the caller receives that same
 * instance. It then checks that CheckLoginManager reports the instance when asked from another
 * thread.
 */
package com.brabetor.cxf;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.brabetor.bfw.wservices.CheckLoginManager;

import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class OptimInvocationHandlerTest {

	/**
	 * One abstract method, so a lambda can implement it.
	 */
	public interface PingService {
		String ping();
	}

	@Test
	public void aLostSessionThrownByTheServiceIsHandedToTheLoginManager() throws Exception {
		LostSessionFaultException lost = new LostSessionFaultException();
		PingService service = () -> {
			throw lost;
		};
		PingService proxy = (PingService) Proxy.newProxyInstance(PingService.class.getClassLoader(),
				new Class<?>[] {PingService.class}, new OptimInvocationHandler<>(service));
		// Reset before the call and again in finally, so the exception kept by the shared instance
		// does not carry into other tests.
		CheckLoginManager.getInstance().reset();
		try {
			proxy.ping();
			fail();
		} catch (LostSessionFaultException e) {
			assertSame(lost, e);
		}
		// A second thread reads the manager, showing the exception is visible beyond the calling
		// thread. get waits at most 5 seconds.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			assertSame(lost, executor.submit(() -> CheckLoginManager.getInstance().getException()).get(5, TimeUnit.SECONDS));
		} finally {
			executor.shutdownNow();
			CheckLoginManager.getInstance().reset();
		}
	}
}
