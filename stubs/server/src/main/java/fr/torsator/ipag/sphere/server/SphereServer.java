package fr.torsator.ipag.sphere.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.jpa.entity.Workflow;
import fr.torsator.ipag.sphere.object.SimpleBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Stand-in for the data centre's REST server, for running and testing the client on this machine.
 * A JDK HTTP server answering under any ".../webresources" base path, in the client's wire
 * formats: JAXB XML of the project's beans and entities (a String answer is XML already written), multipart/mixed with an application/xml
 * type on each part. The "session" header selects the logged user. Answers are computed from the
 * in-memory {@link State}.
 * <p>
 * Settings (system properties): sphere.server.port (8080), sphere.server.client_salt (the salt the
 * client's applicationContext.xml gives SphereAccessRights), sphere.server.data_dir (where the
 * FITS files are written; a temporary directory by default).
 */
public class SphereServer {

    /** Default of the salt setting: the same value the client's applicationContext.xml sets. */
    static final String DEFAULT_CLIENT_SALT = "sphere-client";

    /** One group of endpoints (/user, /workspace, ...). */
    interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** Several parts answered as multipart/mixed: beans as application/xml, byte arrays as octet streams. */
    static class Parts extends ArrayList<Object> {
        Parts(Object... parts) {
            super(Arrays.asList(parts));
        }
    }

    /** One request: the endpoint name, path parameters, body and headers, and the logged user. */
    static class Call {
        final String name;
        final List<String> params;
        final byte[] body;
        final String session;
        final String workspace;
        final User user;
        final boolean dev;

        Call(String name, List<String> params, byte[] body, String session, String workspace, User user, boolean dev) {
            this.name = name;
            this.params = params;
            this.body = body;
            this.session = session;
            this.workspace = workspace;
            this.user = user;
            this.dev = dev;
        }

        /** The body read as the given JAXB class, or null when empty. */
        <T> T read(Class<T> type) throws JAXBException {
            if (body.length == 0) {
                return null;
            }
            return type.cast(context(type).createUnmarshaller().unmarshal(new ByteArrayInputStream(body)));
        }

        SimpleBean bean() throws JAXBException {
            SimpleBean b = read(SimpleBean.class);
            return b == null ? new SimpleBean() : b;
        }
    }

    private static final Map<Class<?>, JAXBContext> CONTEXTS = new HashMap<>();

    static synchronized JAXBContext context(Class<?> type) throws JAXBException {
        JAXBContext c = CONTEXTS.get(type);
        if (c == null) {
            c = JAXBContext.newInstance(type);
            CONTEXTS.put(type, c);
        }
        return c;
    }

    final State state;
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;

    public SphereServer(State state) {
        this.state = state;
        handlers.put("user", new UserHandler(state));
        handlers.put("workspace", new WorkspaceHandler(state));
        handlers.put("process", new ProcessHandler(state));
        handlers.put("maintenance", new MaintenanceHandler(state));
        handlers.put("data", new DataHandler(state));
        handlers.put("validation", new ValidationHandler(state));
        handlers.put("tdb", new ValidationHandler(state));
        handlers.put("grid", new ValidationHandler(state));
        UpdateHandler.register(handlers);
        AdminHandler.install(handlers, state);
    }

    /** A server on the given port (0 picks a free one) with a freshly seeded state. */
    public static SphereServer start(int port) throws IOException {
        String dir = System.getProperty("sphere.server.data_dir");
        File dataDir = dir != null ? new File(dir) : java.nio.file.Files.createTempDirectory("sphere-server").toFile();
        SphereServer server = new SphereServer(new State(System.getProperty("sphere.server.client_salt", DEFAULT_CLIENT_SALT), dataDir));
        server.http = HttpServer.create(new InetSocketAddress(port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SphereServer server = start(Integer.getInteger("sphere.server.port", 8080));
        System.out.println("Stand-in server listening on http://localhost:" + server.getPort() + "/sphere-server/webresources");
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int base = path.indexOf("/webresources");
        String rest = base >= 0 ? path.substring(base + "/webresources".length()) : path;
        List<String> segments = new ArrayList<>(Arrays.asList(rest.replaceFirst("^/+", "").split("/")));
        int status = 200;
        byte[] out;
        String type = "application/xml";
        try {
            if (segments.size() == 1) {
                segments.add(""); // a group's own resource, e.g. GET /process
            }
            Handler h = handlers.get(segments.get(0));
            if (h == null || segments.size() < 2) {
                throw new State.Fail(404, "no resource " + rest);
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (state) {
                String session = ex.getRequestHeaders().getFirst("session");
                Call call = new Call(segments.get(1), segments.subList(2, segments.size()), body, session,
                        ex.getRequestHeaders().getFirst("workspace"), session == null ? null : state.sessions.get(session),
                        path.contains("-dev/"));
                Object result = h.handle(call);
                if (result instanceof Parts) {
                    String boundary = "Boundary_" + UUID.randomUUID();
                    out = multipart((Parts) result, boundary);
                    type = "multipart/mixed; boundary=" + boundary;
                } else if (result instanceof String) {
                    out = ((String) result).getBytes(StandardCharsets.UTF_8);
                } else if (result instanceof byte[]) {
                    out = (byte[]) result;
                    type = "application/octet-stream";
                } else {
                    out = xml(result == null ? new SimpleBean() : result);
                }
            }
        } catch (State.Fail f) {
            status = f.status;
            out = f.getMessage().getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] xml(Object bean) throws JAXBException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.xml.bind.Marshaller m = context(bean.getClass()).createMarshaller();
        m.setListener(ON_LOAD);
        m.marshal(bean, bytes);
        return bytes.toByteArray();
    }

    /** A workflow counts its steps in its @PostLoad method, which JPA runs on load: run before each answer. */
    private static final javax.xml.bind.Marshaller.Listener ON_LOAD = new javax.xml.bind.Marshaller.Listener() {
        @Override
        public void beforeMarshal(Object source) {
            for (java.lang.reflect.Method onLoad : Workflow.class.getDeclaredMethods()) {
                if (source instanceof Workflow && onLoad.isAnnotationPresent(javax.persistence.PostLoad.class)) {
                    try {
                        onLoad.setAccessible(true);
                        onLoad.invoke(source);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    };

    private static byte[] multipart(Parts parts, String boundary) throws JAXBException, IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (Object part : parts) {
            boolean raw = part instanceof byte[];
            bytes.write(("--" + boundary + "\r\nContent-Type: " + (raw ? "application/octet-stream" : "application/xml") + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            bytes.write(raw ? (byte[]) part : xml(part));
            bytes.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        bytes.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return bytes.toByteArray();
    }
}
