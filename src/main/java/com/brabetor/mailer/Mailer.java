package com.brabetor.mailer;

import com.brabetor.core.util.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A mailer class. To create mail support, you must give a
 * {@link MailerPropertiesProvider} implementation to the constructor
 * 
 * For instance, a Mailer can be created by this example :
 * 
 * <pre>
 * <code>
 * 	Mailer mailer = new Mailer(new MailerPropertiesProvider() {
 *	public String getMailServerAddress() {return mailAddress;}
 *	public String getMailServerPort() {return mailPort;}	
 *	public String getMailerIdentity() {return mailUserName;}
 *	public String getPassword() {return mailPassword;}
 *	public String getMailerOtherIdentity() {return mailIdentity;}
 *	public String getSubjectPrefix() {return mailPrefix;}
 *	public boolean needAuthentification() {return useAuth;}
 *	public boolean isSmptsProtocol() {return useSTARTTLS;}
 *	});
 * </code>
 * </pre>
 * 
 */
public class Mailer{

    private final MailerPropertiesProvider propertiesProvider;

    private String mailServerAddress;
    private String mailServerPort;
    private String mailerIdentity;
    private String otherMailerIdentity;
    private boolean isEnabled;

    private static final Log log = LogFactory.getLog(Mailer.class);

    private final Properties props;
    private String subjectPrefix;

    /**
     * 
     * @param propertiesProvider
     *            provides the mail server address, port, sender identities
     *            and authentication settings
     */
    public Mailer(MailerPropertiesProvider propertiesProvider){

	this.propertiesProvider = propertiesProvider;
	this.isEnabled = true;

	if(propertiesProvider != null){
	    mailServerAddress = propertiesProvider.getMailServerAddress();
	    mailServerPort = propertiesProvider.getMailServerPort();
	    mailerIdentity = propertiesProvider.getMailerIdentity();
	    otherMailerIdentity = propertiesProvider.getMailerOtherIdentity();
	    subjectPrefix = propertiesProvider.getSubjectPrefix();

	    log.debug("Server Address: " + mailServerAddress);
	    log.debug("Server Port: " + mailServerPort);
	    log.debug("From: " + mailerIdentity);
	    log.debug("Other From: " + otherMailerIdentity);
	}

	if(StringUtils.isEmptyString(mailServerAddress) || StringUtils.isEmptyString(mailServerPort)
		|| StringUtils.isEmptyString(mailerIdentity)){
	    log.error("Missing requested parameters for mails emission (server address, server port or mailer identity)");
	    isEnabled = false;
	}

	this.props = translateProperties();
    }

    /**
     * Sends a plain text mail message
     * 
     * @param tos
     *            receiver's emails in a single string. It can contain multiple
     *            emails separated with semi-colons or commas
     * @param subject
     *            the subject of the message
     * @param body
     *            the body of the message
     * @throws MessagingException
     */
    public void sendMail(String tos, String subject, String body) throws MessagingException{
	sendMail(tos, null, subject, body);
    }

    /**
     * Sends a plain text mail message. See
     * {@link Mailer#sendMail(String, String, String)} for parameters
     * descriptions. Copy receiver's emails concern the receivers to copy the
     * message. (like on the CC)
     * 
     * @throws MessagingException
     */
    public void sendMail(String tos, String ccs, String subject, String body) throws MessagingException{
	if(!isEnabled){
	    return;
	}

	Message message = createMessage(this.props, tos, ccs, subject);

	message.setText(body);

	// Transport is used to send the mail
	Transport.send(message);
	log.debug("Sending message from " + message.getFrom()[0]);
    }

    /**
     * Sends a mail message have only an html body
     * 
     * @param tos
     *            receiver's emails in a single string. It can contain multiple
     *            emails separated with semi-colons or commas
     * @param subject
     *            the subject of the message
     * @param htmlBody
     *            the HTML body of the message
     * @throws MessagingException
     */
    public void sendHTMLMail(String tos, String subject, String htmlBody) throws MessagingException{

	if(!isEnabled){
	    return;
	}

	Message message = createMessage(this.props, tos, null, subject);

	message.setContent(htmlBody, "text/html; charset=utf-8");

	// Transport is used to send the mail
	Transport.send(message);
    }

    /**
     * Sends a mail message. See {@link Mailer#sendMail(String, String, String)}
     * for parameters descriptions.
     * 
     * @param ccs
     *            see {@link Mailer#sendMail(String, String, String, String)}
     * @throws MessagingException
     */
    public void sendMail(String tos, String ccs, String subject, String body, String htmlBody, boolean isHtml, File... files)
	    throws MessagingException{
	if(!isEnabled){
	    return;
	}

	Message message = createMessage(this.props, tos, ccs, subject);

	Multipart multipart = new MimeMultipart();

	// Holds the body variants so that clients display only one of them
	Multipart alternative = new MimeMultipart("alternative");

	// If the desired body variant exists, format it
	if(body != null){
	    // creates message part
	    MimeBodyPart messageBodyPart = new MimeBodyPart();
	    messageBodyPart.setText(body);
	    // adds it
	    alternative.addBodyPart(messageBodyPart);
	}

	// If the desired HtmlBody variant exists, format it
	if(isHtml){
	    // creates message part
	    MimeBodyPart messageBodyPart = new MimeBodyPart();
	    messageBodyPart.setContent(htmlBody, "text/html; charset=utf-8");
	    // adds it
	    alternative.addBodyPart(messageBodyPart);
	}

	// Adds the body variants to the message parts
	if(alternative.getCount() > 1){
	    MimeBodyPart alternativeBodyPart = new MimeBodyPart();
	    alternativeBodyPart.setContent(alternative);
	    multipart.addBodyPart(alternativeBodyPart);
	}else if(alternative.getCount() == 1){
	    multipart.addBodyPart(alternative.getBodyPart(0));
	}

	// Attach all files
	if(files != null && files.length > 0){
	    for(File file : files){
		// creates the mime body part
		MimeBodyPart fileBodyPart = new MimeBodyPart();
		// creates the file DataSource
		FileDataSource fds = new FileDataSource(file);
		// and set it to the DataHandler
		fileBodyPart.setDataHandler(new DataHandler(fds));
		// gives a name to the file
		fileBodyPart.setFileName(fds.getName());
		// adds the attachment
		multipart.addBodyPart(fileBodyPart);
	    }
	}

	// Affects the multi-part to the message
	message.setContent(multipart);

	// Transport is used to send the mail
	Transport.send(message);
    }

    /**
     * Make a list of emails from a single string
     */
    public static List<String> getMailAddresses(String addrs){

	if(StringUtils.isEmptyString(addrs)){
	    return new ArrayList<String>();
	}

	List<String> emails = new ArrayList<String>();
	StringTokenizer stringTokenizer = new StringTokenizer(addrs, ",;:\t ");
	while(stringTokenizer.hasMoreElements()){
	    emails.add((String) stringTokenizer.nextElement());
	}

	return emails;
    }

    /**
     * Translates the provider's settings into mail session properties.
     */
    private Properties translateProperties(){

	Properties props = new Properties();

	if(!isEnabled){
	    return props;
	}

	props.put("mail.smtp.host", mailServerAddress);
	props.put("mail.smtp.port", mailServerPort);

	props.put("mail.smtp.starttls.enable", "" + propertiesProvider.isSmptsProtocol());
	props.put("mail.smtp.auth", "" + propertiesProvider.needAuthentification());

	return props;
    }

    /**
     * Creates the message, setting the good parameters to it. The body part is
     * not created here, the callers will have to format it.
     * 
     * @param props
     *            properties to create the session
     * @param tos
     *            receiver's emails
     * @param ccs
     *            receiver's emails to copy the message
     * @param subject
     *            mail message subject.
     * @return the MailMessage object with all properties set to send a message
     * @throws MessagingException
     */
    private Message createMessage(Properties props, String tos, String ccs, String subject) throws MessagingException{

	// Creates a new session with an authenticator
	Session ses = Session.getInstance(props, getAuthenticator());

	// Creates an empty message
	Message msg = new MimeMessage(ses);

	// Sets the @from address of this message
	// if we're on an SMTPS protocol, we overwrite the "from" value by the other one
	if(StringUtils.isNotEmpty(otherMailerIdentity) && propertiesProvider.isSmptsProtocol()){
	    msg.setFrom(new InternetAddress(otherMailerIdentity));
	    log.debug("Message from: " + otherMailerIdentity);
	}else{
	    msg.setFrom(new InternetAddress(mailerIdentity));
	    log.debug("Message from: " + mailerIdentity);
	}

	// Add destinations
	addRecipients(tos, msg, Message.RecipientType.TO);

	// Add copies receivers
	addRecipients(ccs, msg, Message.RecipientType.CC);

	// sets the mail message subject in UTF-8 and optionaly add the prefix
	String theSubject = subject;
	if(StringUtils.isNotEmpty(this.subjectPrefix)){
	    theSubject = "[" + subjectPrefix + "] " + subject;
	}
	String encodedSubject = encodeUTF8(theSubject);
	msg.setSubject(encodedSubject);

	// Set some other header fields
	msg.setHeader("X-Mailer", "ReportGeneratorMailer");
	msg.setSentDate(new Date());

	return msg;
    }

    private Authenticator getAuthenticator(){
	if(propertiesProvider.needAuthentification()){
	    return new javax.mail.Authenticator() {
		protected PasswordAuthentication getPasswordAuthentication(){
		    return new PasswordAuthentication(propertiesProvider.getMailerIdentity(), propertiesProvider.getPassword());
		}
	    };
	}

	return null;
    }

    private String encodeUTF8(String subject){
	try{
	    return MimeUtility.encodeText(subject, "utf-8", null);
	}catch(UnsupportedEncodingException uee){
	    return subject;
	}
    }

    private void addRecipients(String dests, Message msg, Message.RecipientType recipientType) throws MessagingException{
	List<String> mailAddresses = getMailAddresses(dests);

	for(String address : mailAddresses){
	    try{
		InternetAddress[] parsed = InternetAddress.parse(address);
		if(0 != parsed.length){
		    msg.addRecipient(recipientType, parsed[0]);
		}
	    }catch(AddressException e){
		log.error("Ignoring malformed email: " + address);
	    }
	}
    }
}
