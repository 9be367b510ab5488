/*
 * Each instance serves one exchange: init creates it, and send opens an authenticated connection
 * and keeps its response stream. After that, receive runs a SAX handler over that stream or
 * getInputStream hands it out raw, while postRequest instead writes an XML body and discards the
 * reply. Because connection and stream live in fields, receive and getInputStream depend on a
 * prior successful send. Failures surface as RimesException, carrying the HTTP status and the
 * server's error code and description where they can be read.
 */
package com.brabetor.di.sources.factories.rimes;

import com.brabetor.SymetricEncryptor;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.di.engine.RimesException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * Sends requests to the Rimes server over HTTPS and parses the responses
 */
class RequestSender {

    private static final Log log= LogFactory.getLog(RequestSender.class);

    private final RimesContext rimesContext;
    /**
     * Replaced by each openHttpConnection call; getStatusCode reads whichever connection is
     * current.
     */
    private HttpsURLConnection httpCon;

    private InputStream inputStream;

    private RequestSender(RimesContext rimesContext) {
        this.rimesContext = rimesContext;
    }

    static RequestSender init(RimesContext rimesContext) {
        return new RequestSender(rimesContext);
    }

    RequestSender send(String httpUrl) throws RimesException {

        openHttpConnection(httpUrl);
        try {
            httpCon.connect();
            inputStream = httpCon.getInputStream();
        } catch (Exception e) {
            //get Rimes engine error messages
            ErrorHandler errorHandler = new ErrorHandler();
            try
            {
                parse(errorHandler, httpCon.getErrorStream());
            }
            catch(Exception e1)
            {
                // If the error body cannot be parsed, the original failure is logged and code and
                // description stay null.
                log.error("An error occured while sending Request to Rimes on URL:" + httpUrl,e);

            }

            // Same message key as receive's error path; STATUS is the response code as text, or
            // null if it cannot be read.
            Message error = Message.error("msg.di.rimes.internal.error.desc")
                    .set("STATUS", getStatusCode())
                    .set("CODE", errorHandler.getErrorCode())
                    .set("DESC", errorHandler.getErrorDesc());

            throw new RimesException("Error during sending request", new MessageException(error) );

        }
        return this;
    }

    void postRequest(String httpUrl,String xmlRequests) throws RimesException {

        openHttpConnection(httpUrl);
        try {

            httpCon.setDoOutput(true);
            // Output and method must be set before getOutputStream connects, or HttpURLConnection
            // rejects them.
            httpCon.setRequestMethod("PUT");
            try (OutputStreamWriter out = new OutputStreamWriter(httpCon.getOutputStream())) {
                out.write(xmlRequests);
            }


            // Reading the response completes the exchange and turns an HTTP error status into an
            // exception; the body is closed unread.
            httpCon.getInputStream().close();

        } catch (Exception e) {
            throw new RimesException("Error during posting request",e);
        }

    }


    /**
     * Without a prior successful send this throws InvalidCodeException, not RimesException.
     */
    void receive(AbstractHandler defaultHandler) throws RimesException {
        if (inputStream != null && httpCon != null) {
            try {
                parse(defaultHandler,inputStream);
            } catch (RimesException e) {
                // A RimesException reaching here is rethrown unwrapped; other parser and I/O
                // failures are wrapped.
                throw e ;
            } catch (Exception e) {
                throw new RimesException("Error during parsing response", e);
            }
            // A well-formed response can still carry an error element, which becomes a
            // RimesException shaped like the one from send.
            if(defaultHandler.hasError())
            {
                Message error = Message.error("msg.di.rimes.internal.error.desc")
                    .set("STATUS", getStatusCode())
                    .set("CODE", defaultHandler.getErrorCode())
                    .set("DESC", defaultHandler.getErrorDesc());

                throw new RimesException("Error during parsing response", new MessageException(error) );
            }
        }
        else
        {
            throw new InvalidCodeException("there is no response to parse");
        }
    }
    
    static void parse(AbstractHandler defaultHandler, InputStream stream) throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory saxFactory = SAXParserFactory.newInstance();
        // responses come from a remote server: do not resolve external entities
        saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        SAXParser saxParser = saxFactory.newSAXParser();
        saxParser.parse(stream, defaultHandler);
    }



    InputStream getInputStream() {
        return inputStream;
    }


    /**
     * Every request carries the API version header, Basic credentials from the context and the
     * socket factory from RimesTrustManager; a non-HTTPS URL fails the cast and becomes a
     * RimesException.
     */
    private void openHttpConnection(String httpUrl) throws RimesException {
        try {
            URL url = new URL(httpUrl);
            httpCon = (HttpsURLConnection) url.openConnection();
            httpCon.setRequestProperty(RimesContext.HTTP_HEADER_API_VERSION_PARAM, RimesContext.RIMES_API_VERSION);
            httpCon.setRequestProperty("Authorization", "Basic " + rimesContext.getEncodedLoginPassword(new SymetricEncryptor()));
            httpCon.setSSLSocketFactory(getSSLFactory());
        } catch (Exception e) {
            throw new RimesException("Error during opening connection", e);
        }
    }

    private SSLSocketFactory getSSLFactory() {
        return RimesTrustManager.getSSLFactory();

    }

    private String getStatusCode() {
        try {
            return String.valueOf(httpCon.getResponseCode());
        } catch (IOException e) {
            return null;
        }
    }
}
