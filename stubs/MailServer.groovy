/*
 * Stand-in for the SMTPS server that ContactMailService sends to: GreenMail on smtp.port (465),
 * authentication not checked. Prints each message it receives.
 */
import com.icegreen.greenmail.configuration.GreenMailConfiguration
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup

class MailServer {
    static void main(String[] args) {
        def mail = new GreenMail(new ServerSetup(Integer.getInteger('smtp.port', 465), 'localhost', 'smtps'))
        mail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication()).start()
        for (int seen = 0; ; ) {
            if (!mail.waitForIncomingEmail(86400000L, seen + 1)) continue
            def message = mail.receivedMessages[seen++]
            println "To: ${message.allRecipients.join(', ')}\nSubject: $message.subject\n\n$message.content\n"
        }
    }
}
