/*
 * Sends a contact message as plain-text mail over SMTPS to one fixed recipient address. Each call
 * builds the message, opens an authenticated connection, sends the message and then closes the
 * connection.
 */
package com.melnerix.presentation

import javax.mail.Message
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage

class ContactMailService {
	private static final String SMTP_HOST_NAME = System.getProperty("smtp.host", "smtp.gmail.com")
	private static final int SMTP_HOST_PORT = Integer.getInteger("smtp.port", 465)
	private static final String SMTP_AUTH_USER = "mailer@sender.example"
	private static final String SMTP_AUTH_PWD = System.getProperty("smtp.password", "<SMTP_PASSWORD>")
	
	static transactional = true

	def sendContactMail(String fromVal, String textVal) {

		Properties props = new Properties()
		props.put("mail.transport.protocol", "smtps")
		props.put("mail.smtps.host", SMTP_HOST_NAME)
		props.put("mail.smtps.auth", "true")

		// getDefaultInstance returns a JVM-wide shared session, so once one exists, the props
		// built on later calls are ignored.
		Session mailSession = Session.getDefaultInstance(props)
		mailSession.setDebug(false)
		Transport transport = mailSession.getTransport()

		MimeMessage message = new MimeMessage(mailSession)
		// fromVal appears only in the subject; no From header is set here.
		message.setSubject("Melnerix - new message from "+fromVal)
		message.setContent(textVal, "text/plain")
		message.addRecipient(Message.RecipientType.TO,
				 new InternetAddress("contact@recipient.example"))

		// Host, port and credentials are passed explicitly, because mail.smtps.auth demands
		// authentication.
		try {
			transport.connect(SMTP_HOST_NAME, SMTP_HOST_PORT, SMTP_AUTH_USER, SMTP_AUTH_PWD)

			// Recipients are read back from the message, so the TO list is exactly the single address
			// added above.
			transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO))
		} finally {
			transport.close()
		}
	}
}
