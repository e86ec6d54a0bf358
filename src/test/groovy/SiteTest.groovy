/*
 * Drives the site end to end over real HTTP: start boots the host once, on an in-memory H2
 * database and a free port, and each test then reaches it through open and call with a fresh
 * cookie jar, so every test begins without a session. Redirects are not followed, which lets call
 * hand a 302's Location straight to the assertions. The database lives for the whole class, so
 * content saved by one test is still there for the others.
 */
import com.icegreen.greenmail.configuration.GreenMailConfiguration
import com.icegreen.greenmail.util.*
import com.melnerix.presentation.Content
import org.junit.*

import java.security.Security

class SiteTest {
    static final String LOGIN = 'user=site_admin&pass=x'
    static String site

    @BeforeClass
    static void start() {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, port 0 lets
        // the server pick a free port that the next line reads back, and smtp.port 3465 matches
        // GreenMail's ServerSetupTest.SMTPS.
        System.properties.putAll('db.url': 'jdbc:h2:mem:site;DB_CLOSE_DELAY=-1', port: '0', 'smtp.host': 'localhost', 'smtp.port': '3465', 'admin.password': 'x', 'smtp.password': 'x')
        site = "http://localhost:${GrailsHost.start().address.port}"
        HttpURLConnection.followRedirects = false
    }

    @Before
    void newBrowser() {
        CookieHandler.default = new CookieManager()
    }

    static open(String path, String data = null) {
        // Writing a body makes HttpURLConnection send a POST; without data the request stays a
        // GET.
        new URL(site + path).openConnection().tap { if (data) { doOutput = true; outputStream.write(data.bytes) } }
    }

    /** The redirect's Location, or else the page. */
    static String call(String path, String data = null) {
        open(path, data).with { responseCode == 302 ? getHeaderField('Location') : inputStream.text }
    }

    @Test
    void bootStrapAgainAndSaveRulesAddNoRecord() {
        new BootStrap().init(null)
        // A blank contentId and a copy of a seeded one are both refused with null, so the second
        // init and these saves leave the five pages unchanged.
        assert new Content(contentId: ' ').save() == null && new Content(contentId: 'faq').save() == null
        assert Content.list()*.contentId == ['about', 'faq', 'team', 'contact', 'style']
    }

    @Test
    void viewShowsThePageOrElseAbout() {
        assert call('/') == '/content/view' && call('/content/index') == '/content/view?page=about'
        // Each save carries the seeded row's id, so it updates that row instead of inserting a
        // duplicate, and each page's HTML becomes its own name.
        ['about', 'faq'].each { new Content(contentId: it, contentHTML: it, id: Content.findByContentId(it).id).save() }
        assert call('/content/view?page=faq') == 'faq\n' && call('/content/view?page=home') == 'about\n'
    }

    @Test
    void editIsGuardedUntilTheRightLogin() {
        assert call('/content/login').contains('action="/content/loginDo"')
        assert call('/content/loginDo', 'user=site_admin&pass=wrong') == '/content/view' && call('/edit') == '/content/view'
        assert call('/edit/editDo', 'contentId=team&newContent=x') == '/content/view' && call('/content/view?page=team') != 'x\n'
        assert call('/content/loginDo', LOGIN) == '/edit/index' && call('/edit').contains('contentId=style')
    }

    @Test
    void editDoSavesAndLogoutEndsTheSession() {
        call('/content/loginDo', LOGIN)
        assert call('/edit/edit?contentId=team').contains('name="newContent">&lt;p>')
        assert call('/edit/editDo', 'contentId=team&newContent=%3Ch1%3E') == '/edit/index' && call('/content/view?page=team') == '<h1>\n'
        assert call('/edit/logout') == '/edit/index' && call('/edit') == '/content/view'
    }

    @Test
    void mailSendDeliversOneMessage() {
        assert open('/mail/send', 'from=ann&content=Hi').responseCode == 500
        // GreenMail's DummySSLSocketFactory accepts any certificate, so the mail client can
        // connect to GreenMail's self-signed SMTPS server.
        Security.setProperty('ssl.SocketFactory.provider', DummySSLSocketFactory.name)
        def mail = new GreenMail(ServerSetupTest.SMTPS)
        mail.withConfiguration(GreenMailConfiguration.aConfig().withUser('mailer@sender.example', 'x')).start()
        try {
            assert open('/mail/send', 'from=ann&content=Hi').with { contentType == 'text/xml;charset=UTF-8' && inputStream.text == '<xml>OK</xml>' }
            def (message) = mail.receivedMessages
            assert mail.receivedMessages.length == 1 && message.allRecipients*.toString() == ['contact@recipient.example']
            assert message.subject == 'Melnerix - new message from ann' && message.content.trim() == 'Hi'
        } finally {
            mail.stop()
        }
    }
}
