/*
 * Stand-in of the application server (the client's host, which is not part of this code): the record
 * of the calls whose server side is not in the code (launches of batches, operations...).
 */
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each recorded call gets an id (1, 2, 3...) and is kept with its date and arguments.
 */
public class StandInLaunches {
	private static final Log log = LogFactory.getLog(StandInLaunches.class);

	public static class Launch {
		private final long id;
		private final Date date;
		private final String service;
		private final String method;
		private final List<Object> arguments;

		Launch(long id, String service, String method, Object[] arguments) {
			this.id = id;
			this.date = new Date();
			this.service = service;
			this.method = method;
			this.arguments = arguments == null ? Collections.emptyList() : Arrays.asList(arguments);
		}

		public long getId() {
			return id;
		}

		public Date getDate() {
			return date;
		}

		public String getService() {
			return service;
		}

		public String getMethod() {
			return method;
		}

		public List<Object> getArguments() {
			return arguments;
		}
	}

	private final AtomicLong lastId = new AtomicLong();
	private final List<Launch> launches = Collections.synchronizedList(new ArrayList<>());

	public Launch record(String service, String method, Object[] arguments) {
		Launch launch = new Launch(lastId.incrementAndGet(), service, method, arguments);
		launches.add(launch);
		log.info("Launch " + launch.getId() + ": " + service + "." + method);
		return launch;
	}

	public List<Launch> getLaunches() {
		synchronized (launches) {
			return new ArrayList<>(launches);
		}
	}
}
