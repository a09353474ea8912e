package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.adamcin.httpsig.api.Algorithm;
import net.adamcin.httpsig.api.Authorization;
import net.adamcin.httpsig.api.Challenge;
import net.adamcin.httpsig.api.DefaultKeychain;
import net.adamcin.httpsig.api.DefaultVerifier;
import net.adamcin.httpsig.api.RequestContent;
import net.adamcin.httpsig.api.Verifier;
import net.adamcin.httpsig.hmac.HmacKey;

/**
 * Stand-in for the JumpServer bastion host and the CMDB, as ../shared/jumpserver-api.md
 * describes them: the bastion host's collections are kept in memory, apart per organization
 * (header X-JMS-ORG) where the collection is org-scoped, and every /api/ request must be signed
 * with the key id and secret the stand-in is started with. The CMDB knows the IPs of a hosts
 * file, one a line.
 *
 * <pre>
 * java standin.JumpServerStandIn port=8090 keyId=ID secret=SECRET [seed=seed.json] [hosts=hosts.txt]
 * </pre>
 */
public class JumpServerStandIn {

    private static final List<String> GLOBAL = Arrays.asList("/api/v1/orgs/orgs/", "/api/v1/users/users/");
    private static final List<String> SCOPED = Arrays.asList("/api/v1/users/groups/", "/api/v1/assets/nodes/",
            "/api/v1/assets/assets/", "/api/v1/assets/admin-users/", "/api/v1/assets/system-users/",
            "/api/v1/perms/asset-permissions/");
    private static final Pattern MEMBERS = Pattern.compile("/api/v1/orgs/orgs/[^/]+/(admins|users)/");
    private static final String NODES = "/api/v1/assets/nodes/";

    private final HttpServer server;
    private final Verifier verifier;
    private final Set<String> cmdbHosts;
    /** organization ("" for the default one, and for global collections) to collection path to items by id */
    private final Map<String, Map<String, Map<String, JSONObject>>> store = new HashMap<>();
    private final Map<String, JSONObject> users = collection("", "/api/v1/users/users/");

    public JumpServerStandIn(int port, String keyId, String secret, String seedJson, Set<String> cmdbHosts) throws IOException {
        DefaultKeychain keychain = new DefaultKeychain();
        keychain.add(new HmacKey(keyId, secret));
        this.verifier = new DefaultVerifier(keychain, key -> keyId);
        this.cmdbHosts = cmdbHosts;
        // Seeded items, like every item made later, are held only in this process's memory and are
        // lost when it ends, unlike the bastion host, which keeps its items in a database.
        if (seedJson != null) {
            JSONObject seed = JSON.parseObject(seedJson);
            for (String path : seed.keySet()) {
                for (Object item : seed.getJSONArray(path)) {
                    create(collection("", path), (JSONObject) item, "id");
                }
            }
        }
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = Arrays.stream(args).map(a -> a.split("=", 2))
                .collect(Collectors.toMap(a -> a[0], a -> a[1]));
        String seed = options.containsKey("seed") ? new String(Files.readAllBytes(Paths.get(options.get("seed"))), StandardCharsets.UTF_8) : null;
        Set<String> hosts = options.containsKey("hosts") ? Files.readAllLines(Paths.get(options.get("hosts"))).stream()
                .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet()) : new HashSet<>();
        new JumpServerStandIn(Integer.parseInt(options.get("port")),
                options.get("keyId"), options.get("secret"), seed, hosts).start();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The items of a collection, in the order they were made; org is "" for the default
     * organization and ignored for a global collection.
     */
    public synchronized List<JSONObject> items(String org, String path) {
        return new ArrayList<>(collection(org, path).values());
    }

    /**
     * Because this method is synchronized, requests are served one at a time, unlike the bastion
     * host, which serves many requests at once.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String uri = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (uri.startsWith("/cmdb/findHostAllInfo")) {
                String ip = "GET".equals(method) ? parameter(query, "hostip") : JSON.parseObject(body).getString("hostip");
                JSONArray found = new JSONArray();
                if (cmdbHosts.contains(ip)) {
                    found.add(new JSONObject().fluentPut("hostip", ip));
                }
                reply(exchange, 200, new JSONObject().fluentPut("code", 200).fluentPut("msg", "ok")
                        .fluentPut("success", true).fluentPut("HostAllInfo", found));
                return;
            }
            if (!signed(exchange, method, query == null ? uri : uri + "?" + query)) {
                reply(exchange, 401, new JSONObject().fluentPut("detail", "signature does not verify"));
                return;
            }
            String org = exchange.getRequestHeaders().getFirst("X-JMS-ORG");
            route(exchange, method, uri, query, body, org == null ? "" : org);
        } catch (RuntimeException e) {
            reply(exchange, 400, new JSONObject().fluentPut("detail", String.valueOf(e.getMessage())));
        }
    }

    private void route(HttpExchange exchange, String method, String uri, String query, String body, String org) throws IOException {
        Matcher members = MEMBERS.matcher(uri);
        boolean membership = members.lookingAt();
        String idField = membership ? "user" : "id";
        String path;
        if (membership) {
            path = members.group();
        } else {
            path = GLOBAL.stream().filter(uri::startsWith).findFirst()
                    .orElse(SCOPED.stream().filter(uri::startsWith).findFirst().orElse(null));
        }
        if (path == null) {
            reply(exchange, 404, new JSONObject().fluentPut("detail", "no such path"));
            return;
        }
        Map<String, JSONObject> items = collection(SCOPED.contains(path) ? org : "", path);
        String[] rest = uri.substring(path.length()).split("/");
        JSONObject sent = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
        if (rest[0].isEmpty()) {
            if ("GET".equals(method)) {
                String search = parameter(query, "search");
                reply(exchange, 200, items.values().stream().filter(item -> search == null
                        || Arrays.asList("username", "name", "email").stream().anyMatch(f -> Objects.toString(item.get(f), "").contains(search)))
                        .collect(Collectors.toList()));
            } else if ("POST".equals(method)) {
                if (NODES.equals(path)) {
                    sent.put("key", childKey(items, "1"));
                }
                reply(exchange, 201, create(items, sent, idField));
            } else {
                reply(exchange, 405, new JSONObject());
            }
            return;
        }
        JSONObject item = items.get(rest[0]);
        if (item == null) {
            reply(exchange, 404, new JSONObject().fluentPut("detail", "not found: " + rest[0]));
        } else if (rest.length > 1 && "children".equals(rest[1]) && "POST".equals(method)) {
            sent.put("key", childKey(items, item.getString("key")));
            reply(exchange, 201, create(items, sent, "id"));
        } else if (rest.length > 1 && "auth".equals(rest[1]) && "PUT".equals(method)) {
            for (String field : Arrays.asList("username", "password", "private_key")) {
                item.put(field, sent.get(field));
            }
            reply(exchange, 200, item);
        } else if ("GET".equals(method)) {
            reply(exchange, 200, item);
        } else if ("PUT".equals(method)) {
            sent.forEach((field, value) -> {
                if (value != null && !idField.equals(field)) {
                    item.put(field, value);
                }
            });
            reply(exchange, 200, item);
        } else if ("DELETE".equals(method)) {
            items.remove(rest[0]);
            reply(exchange, 204, null);
        } else {
            reply(exchange, 405, new JSONObject());
        }
    }

    private Map<String, JSONObject> collection(String org, String path) {
        Map<String, JSONObject> items = store.computeIfAbsent(org, o -> new HashMap<>()).computeIfAbsent(path, p -> new LinkedHashMap<>());
        if (NODES.equals(path) && items.isEmpty()) {
            String id = UUID.randomUUID().toString();
            items.put(id, new JSONObject().fluentPut("id", id).fluentPut("key", "1").fluentPut("value", "Default"));
        }
        return items;
    }

    private JSONObject create(Map<String, JSONObject> items, JSONObject item, String idField) {
        String id = item.getString(idField);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            item.put(idField, id);
        }
        String username = item.getString("username");
        boolean usernameTaken = items == users
                && items.values().stream().anyMatch(other -> Objects.equals(username, other.getString("username")));
        if (items.containsKey(id) || usernameTaken) {
            throw new IllegalArgumentException("ALREADY_EXIST: " + id);
        }
        items.put(id, item);
        return item;
    }

    private String childKey(Map<String, JSONObject> nodes, String parentKey) {
        int n = 1;
        Set<String> keys = nodes.values().stream().map(node -> node.getString("key")).collect(Collectors.toSet());
        while (keys.contains(parentKey + ":" + n)) {
            n++;
        }
        return parentKey + ":" + n;
    }

    private boolean signed(HttpExchange exchange, String method, String target) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String date = exchange.getRequestHeaders().getFirst("Date");
        Authorization parsed = authorization == null ? null : Authorization.parse(authorization);
        if (parsed == null || date == null) {
            return false;
        }
        RequestContent content = new RequestContent.Builder().setRequestTarget(method, target).addHeader("date", date).build();
        Challenge challenge = new Challenge("jumpserver", Arrays.asList("(request-target)", "date"), Arrays.asList(Algorithm.values()));
        return verifier.verify(challenge, content, parsed);
    }

    private static String parameter(String query, String name) {
        if (query == null) {
            return null;
        }
        return Arrays.stream(query.split("&")).map(p -> p.split("=", 2)).filter(p -> p[0].equals(name) && p.length == 2)
                .map(p -> URLDecoder.decode(p[1], StandardCharsets.UTF_8)).findFirst().orElse(null);
    }

    private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
