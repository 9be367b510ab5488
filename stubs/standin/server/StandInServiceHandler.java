/*
 * Stand-in of the application server (the client's host, which is not part of this code): the plain
 * implementation of the web services whose server class is not in the code.
 */
package standin.server;

import com.brabetor.bfw.VersionManager;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.ws.OptimizedDataContainer;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers a method with the class that answers some methods of its service ({@link StandInServer}), where
 * that class has a public method of the same name and parameter types; otherwise from what the
 * stand-in holds:
 * <ul>
 * <li>{@code setX / saveX / storeX / updateX / putX(..., value)} keep their last argument, which
 * {@code getX / loadX / readX(...)} give back;</li>
 * <li>a launch ({@code launchX, runX, startX, executeX, checkX...}) of a treatment returning a number writes
 * the treatment's execution ({@link StandInTreatmentLaunches}) and returns its id; a call that returns
 * nothing, or another launch returning a number, is recorded in {@link StandInLaunches}; the launch returns
 * the id of the record;</li>
 * <li>{@code isServerAlive} answers true (it is); {@code getServerVersion} and {@code getDatabaseVersion} the
 * internal version of this build ({@link VersionManager}), of which the stand-in and its database are
 * made; {@code getPublicVersion} the public version of the settings, else of this build;
 * {@code getExtendedModelStatus} true, as the stand-in holds no extended model (none ill-declared), and
 * {@code getDataBaseProductName} the product name of its database and {@code getDataBaseName} its
 * name, as "user/URL" (the client keeps the part before the first "/" as the base name);</li>
 * <li>anything else answers empty: empty collection / array / map, false, 0 or null; an
 * {@code xInByteArray} method, the empty answer of {@code x} in a data container.</li>
 * </ul>
 * An {@code xInByteArray} method that the answering class has not, while it has {@code x}, answers
 * the answer of {@code x} in a data container (as the client's OptimInvocationHandler reads it).
 */
public class StandInServiceHandler implements InvocationHandler {
	private static final Pattern STORE = Pattern.compile("^(set|save|store|update|put)([A-Z].*)$");
	private static final Pattern READ = Pattern.compile("^(get|load|read)([A-Z].*)$");
	private static final Pattern LAUNCH = Pattern.compile(
			"^(launch|run|start|execute|submit|create|import|export|generate|process|calculate|compute|schedule|check)([A-Z].*)?$");
	private static final String IN_BYTE_ARRAY = "InByteArray";

	private final Class<?> serviceInterface;
	private final String serviceName;
	private final StandInLaunches launches;
	private final StandInSettings settings;
	private final Object answers;
	private final Map<String, Object> stored = new ConcurrentHashMap<>();

	private StandInServiceHandler(Class<?> serviceInterface, String serviceName, StandInLaunches launches, StandInSettings settings, Object answers) {
		this.serviceInterface = serviceInterface;
		this.serviceName = serviceName;
		this.launches = launches;
		this.settings = settings;
		this.answers = answers;
	}

	public static Object create(Class<?> serviceInterface, String serviceName, StandInLaunches launches, StandInSettings settings, Object answers) {
		return Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[]{serviceInterface},
				new StandInServiceHandler(serviceInterface, serviceName, launches, settings, answers));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class) {
			switch (name) {
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				default:
					return "Stand-in " + serviceName;
			}
		}
		if (answers != null) {
			try {
				Method answer = answers.getClass().getMethod(name, method.getParameterTypes());
				return answer.invoke(answers, args);
			} catch (NoSuchMethodException e) {
				// answered below
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			if (returnsContainer(method)) {
				try {
					Method answer = answers.getClass().getMethod(name.substring(0, name.length() - IN_BYTE_ARRAY.length()), method.getParameterTypes());
					return new OptimizedDataContainer((Serializable) answer.invoke(answers, args));
				} catch (NoSuchMethodException e) {
					// answered below
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		}
		Class<?> returnType = method.getReturnType();
		if ("isServerAlive".equals(name)) {
			return true;
		}
		if ("getPublicVersion".equals(name)) {
			return settings.getPublicVersion() != null ? settings.getPublicVersion() : VersionManager.init().publicVersion().getVersion();
		}
		if ("getServerVersion".equals(name) || "getDatabaseVersion".equals(name)) {
			return VersionManager.init().internalVersion().getVersion();
		}
		if ("getExtendedModelStatus".equals(name)) {
			return true;
		}
		if ("getDataBaseProductName".equals(name)) {
			try (Connection connection = DbFactory.getConnection()) {
				return connection.getMetaData().getDatabaseProductName();
			}
		}
		if ("getDataBaseName".equals(name)) {
			try (Connection connection = DbFactory.getConnection()) {
				return connection.getMetaData().getUserName() + "/" + connection.getMetaData().getURL();
			}
		}
		Matcher store = STORE.matcher(name);
		if (store.matches() && args != null && args.length > 0) {
			stored.put(store.group(2), args[args.length - 1] == null ? NULL : args[args.length - 1]);
		}
		Matcher read = READ.matcher(name);
		if (read.matches()) {
			Object value = stored.get(read.group(2));
			if (value != null) {
				value = value == NULL ? null : value;
				if (value == null ? !returnType.isPrimitive() : wrap(returnType).isInstance(value)) {
					return value;
				}
			}
		}
		if (returnType == void.class) {
			launches.record(serviceName, name, args);
			return null;
		}
		if (LAUNCH.matcher(name).matches() && isNumber(returnType)) {
			Long execId = StandInTreatmentLaunches.launch(method, args);
			long id = execId != null ? execId : launches.record(serviceName, name, args).getId();
			return toNumber(returnType, id);
		}
		if (returnsContainer(method)) {
			Object value = emptyValueOfPlainMethod(name.substring(0, name.length() - IN_BYTE_ARRAY.length()), method.getParameterTypes());
			return value instanceof Serializable || value == null ? new OptimizedDataContainer((Serializable) value) : new OptimizedDataContainer();
		}
		return emptyValue(returnType);
	}

	private static final Object NULL = new Object();

	private static boolean returnsContainer(Method method) {
		return method.getReturnType() == OptimizedDataContainer.class && method.getName().endsWith(IN_BYTE_ARRAY);
	}

	private Object emptyValueOfPlainMethod(String plainName, Class<?>[] parameterTypes) {
		try {
			return emptyValue(serviceInterface.getMethod(plainName, parameterTypes).getReturnType());
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static boolean isNumber(Class<?> type) {
		return type == int.class || type == long.class || type == Integer.class || type == Long.class;
	}

	private static Object toNumber(Class<?> type, long value) {
		return type == int.class || type == Integer.class ? (Object) (int) value : (Object) value;
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		return Array.get(Array.newInstance(type, 1), 0).getClass();
	}

	static Object emptyValue(Class<?> type) {
		if (type.isPrimitive()) {
			return type == void.class ? null : Array.get(Array.newInstance(type, 1), 0);
		}
		if (type.isArray()) {
			return Array.newInstance(type.getComponentType(), 0);
		}
		if (type == OptimizedDataContainer.class) {
			return new OptimizedDataContainer();
		}
		if (type.isAssignableFrom(ArrayList.class) && (List.class.isAssignableFrom(type) || type == Collection.class)) {
			return new ArrayList<>();
		}
		if (type.isAssignableFrom(HashSet.class) && Set.class.isAssignableFrom(type)) {
			return new HashSet<>();
		}
		if (type.isAssignableFrom(HashMap.class) && Map.class.isAssignableFrom(type)) {
			return new HashMap<>();
		}
		return null;
	}
}
