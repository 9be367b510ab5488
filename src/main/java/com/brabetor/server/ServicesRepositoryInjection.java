/*
 * Builds the services repository by trying a fixed list of factory classes through reflection and
 * returning the first that succeeds, or null if none does. Each candidate is a class with a public
 * static method that takes a Db, and its result must be a ServicesRepositoryImpl. When a Db is
 * given, the repository is cleared when that Db closes. A properties file named by a system
 * property can then replace individual service implementations.
 */
package com.brabetor.server;

import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.impl.ServicesRepositoryImpl;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.StringUtils;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServicesRepositoryInjection {

    private static final Log log = LogFactory.getLog(ServicesRepositoryInjection.class);

    public static ServicesRepository createWithoutDb() {
        return create(null);
    }

    /**
     * Candidates are tried in this order, and any failure, including a missing class, moves on to
     * the next one.
     */
    public static ServicesRepository create(Db db) {
        ServicesRepository repository = tryInstanciation(db, "com.brabetor.functionaltools.DefaultServicesFactory", "services");
        if (repository != null) {
            return repository;
        }
        repository = tryInstanciation(db, "com.brabetor.server.tech.TechnicalServicesRepository", "init");
        if (repository != null) {
            return repository;
        }
        repository = tryInstanciation(db, "com.brabetor.functionaltools.BasicServicesRepository", "init");
        if (repository != null) {
            return repository;
        }
        return null;
    }

    private static ServicesRepository tryInstanciation(final Db db, final String classFullName, final String staticInstanciationMethod) {
        try {
            final Class<?> aClass = Class.forName(classFullName);
            // getMethod only finds a public method whose single parameter type is exactly Db.
            final Method services = aClass.getMethod(staticInstanciationMethod, Db.class);
            // The receiver is null because the method is static; a result that is not a
            // ServicesRepositoryImpl throws ClassCastException, which is caught below like any
            // other failure.
            ServicesRepositoryImpl repository = (ServicesRepositoryImpl) services.invoke(null, db);
            if (db != null) {
                db.addCloseCallback(repository::clear);
            }
            return overrideServices(repository);
        } catch (final Exception e) {
            //Unavailable, the caller tries the next candidate
            return null;
        }
    }

    private static ServicesRepositoryImpl overrideServices(ServicesRepositoryImpl servicesRepository) {
        // The value is opened as a URL, so a plain path needs a scheme such as file:. An unset or
        // empty value leaves the repository unchanged.
        final String servicesFilePath = System.getProperty("services.file.path");
        if (StringUtils.isEmptyString(servicesFilePath)) {
            return servicesRepository;
        }
        final Properties properties;
        try {
            //Allow to override some services of the services repository
            properties = new Properties();
            final URL url = new URL(servicesFilePath);
            try (InputStreamReader reader = new InputStreamReader(url.openStream())) {
                properties.load(reader);
            }
        } catch (Exception e) {
            // When the file cannot be read, every default service is kept.
            log.error("Error while reading services file "+servicesFilePath, e);
            return servicesRepository;
        }
        // Each key is an interface name and its value an implementation class name, e.g. the line
        // com.x.Foo=com.x.FooImpl registers FooImpl for Foo. An unknown class is logged and only
        // that entry is skipped.
        for (final String interfaceName : properties.stringPropertyNames()) {
            try {
                final Class theInterface = Class.forName(interfaceName);
                final Class theImpl = Class.forName(properties.getProperty(interfaceName));
                servicesRepository.addImpl(theInterface, theImpl);
            } catch (ClassNotFoundException e) {
                log.error("Error while registering service "+interfaceName, e);
            }
        }
        return servicesRepository;
    }
}
