/*
 * Stand-in for the Grails host and its start class: sets up Gorm, runs BootStrap, and serves the
 * controllers, LoginFilters and views on the JDK's HTTP server.
 */
import com.melnerix.presentation.Content
import com.melnerix.presentation.LoginFilters
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import groovy.sql.Sql
import groovy.text.SimpleTemplateEngine

class GrailsHost {
    static final Map SESSIONS = [:], SERVICES = [:]
    static final List FILTERS = []

    static void main(String[] args) {
        start()
    }

    static HttpServer start() {
        Gorm.enhance(Content, Sql.newInstance(System.getProperty('db.url', 'jdbc:h2:./melnerix')))
        def bootStrap = new BootStrap()
        bootStrap.init(null)
        addShutdownHook { bootStrap.destroy() }
        run(new LoginFilters().filters, new CallRecorder(onCall: { name, args ->
            Map block = [:]
            run(args[1], block)
            // Only each filter's before closure is kept, so after and afterView closures, which
            // Grails filters also run, are dropped here.
            FILTERS << [args[0], block.before]
        }))
        def server = HttpServer.create(new InetSocketAddress(Integer.getInteger('port', 8080)), 0)
        server.createContext('/') { handle(it) }
        server.start()
        server
    }

    /** Runs an action or filter closure on the given delegate. */
    static run(Closure closure, delegate) {
        closure = closure.rehydrate(delegate, closure.owner, closure.thisObject)
        closure.resolveStrategy = Closure.DELEGATE_FIRST
        closure()
    }

    static void handle(HttpExchange exchange) {
        List<String> path = exchange.requestURI.path.tokenize('/')
        String action = path[1] ?: 'index'
        def request = new WebRequest(exchange, path[0])
        try {
            for (filter in FILTERS) {
                Map scope = filter[0]
                // A scope matches only by exact uri or by controller name, unlike Grails filters,
                // which also accept wildcards such as controller: '*'.
                boolean matches = scope.uri ? scope.uri == exchange.requestURI.path
                        : scope.controller == path[0]
                if (matches && run(filter[1], request) == false) return
            }
            def controller = null
            try {
                controller = Class.forName("com.melnerix.presentation.${path[0]?.capitalize()}Controller").newInstance()
            } catch (ClassNotFoundException ignored) {
            }
            if (!(controller?.properties?.get(action) instanceof Closure)) {
                request.reply(404, 'text/plain', 'Not found')
                return
            }
            controller.properties.keySet().grep(~/.*Service/).each { name ->
                controller[name] = SERVICES.computeIfAbsent(name) { Class.forName('com.melnerix.presentation.' + name.capitalize()).newInstance() }
            }
            def model = run(controller[action], request)
            if (request.done) return
            // Views go through SimpleTemplateEngine, so GSP tags and layouts are not processed
            // here, unlike in Grails.
            def view = new SimpleTemplateEngine().createTemplate(GrailsHost.getResource("/views/${path[0]}/${action}.gsp"))
            request.reply(200, 'text/html;charset=UTF-8', view.make(model instanceof Map ? model : [:]).toString())
        } catch (Exception e) {
            e.printStackTrace()
            if (!request.done) request.reply(500, 'text/plain', 'Error')
        } finally {
            exchange.close()
        }
    }
}

/** What actions and filters see of a request: params, session, redirect and render. */
class WebRequest {
    final HttpExchange exchange
    final String controllerName
    final Map params = [:]
    Map session
    boolean done

    WebRequest(HttpExchange exchange, String controllerName) {
        this.exchange = exchange
        this.controllerName = controllerName
        [exchange.requestURI.rawQuery, exchange.requestBody.getText('UTF-8')]*.tokenize('&').flatten().grep().each { String pair ->
            List parts = pair.split('=', 2).collect { URLDecoder.decode(it, 'UTF-8') }
            params[parts[0]] = parts[1] ?: ''
        }
        String id = exchange.requestHeaders.getFirst('Cookie')?.find(/(?<=SID=)[\w-]+/) ?: UUID.randomUUID()
        session = GrailsHost.SESSIONS.computeIfAbsent(id) { [invalidate: { GrailsHost.SESSIONS.remove(id) }] }
        exchange.responseHeaders.add('Set-Cookie', "SID=$id; Path=/")
    }

    void redirect(Map args) {
        String query = args.params?.collect { k, v -> "$k=" + URLEncoder.encode("$v", 'UTF-8') }?.join('&')
        exchange.responseHeaders.add('Location', "/${args.controller ?: controllerName}/${args.action ?: 'index'}" + (query ? "?$query" : ''))
        reply(302, 'text/plain', '')
    }

    void render(Map args) {
        reply(200, "$args.contentType;charset=$args.encoding", args.text, args.encoding)
    }

    void reply(int status, String contentType, String body, String encoding = 'UTF-8') {
        byte[] bytes = body.getBytes(encoding)
        exchange.responseHeaders.add('Content-Type', contentType)
        exchange.sendResponseHeaders(status, bytes.length ?: -1)
        exchange.responseBody.write(bytes)
        done = true
    }
}
