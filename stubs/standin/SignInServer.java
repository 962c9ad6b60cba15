/*
 * Runs an HTTP server on a random loopback port that keeps accounts, tokens, verification codes,
 * checked-code tickets, page secrets and third-party bindings in memory. Each request merges its
 * query and form-body fields into one map. Paths under wauthen2/sdk/ get HTML pages or redirects
 * to the app's h5info address, and other paths get JSON from answer. In answer, sign-in, code and
 * register paths run without a token, and the rest need a valid "st". Each code can be used once,
 * since takeCode removes it on a match.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in server of com.lenovo.lsf.lenovoid, on a loopback port. It holds the
 * accounts it is given in memory and always checks the password. Tokens it hands out are random
 * and remembered; the verification codes it "sends" by SMS or mail are random too and can be read
 * with codeFor (the user's inbox). Calls are form POSTs to {@code <base>/<path>}, answers are JSON,
 * a refusal is {@code {"error":"USS-...."}}: 0101 wrong password, 0103 no such account, 0105 name
 * taken, 0111 wrong code, 0195 third-party identity not bound, 0201 token not valid. The
 * safe-question pages ({@code wauthen2/sdk/select}) are plain HTML forms that end in the
 * {@code <package>.h5info://code=...} address the screens wait for.
 */
public class SignInServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TTL = "7200";

    /** One account and what the account screens change on it. */
    private static class Account {
        String name;
        String password;
        final String userId;
        String nickname = "";
        String deputy = "";
        String realname = "";
        String question = "";
        String answer = "";
        String avatar = "";
        boolean activated;

        Account(String name, String password, String userId) {
            this.name = name;
            this.password = password;
            this.userId = userId;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> verified = new ConcurrentHashMap<>();
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final Map<String, Account> thirdParty = new ConcurrentHashMap<>();
    private HttpServer server;

    public SignInServer addAccount(String name, String password) {
        accounts.put(name, new Account(name, password, String.valueOf(10000 + accounts.size())));
        return this;
    }

    public SignInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The value for the setting lenovoid.base.url. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The last code sent to this phone number or mail address, or null. */
    public String codeFor(String account) {
        return codes.get(account);
    }

    /** The account a token was handed out for, or null. */
    public String accountOf(String token) {
        Account a = tokens.get(token);
        return a == null ? null : a.name;
    }

    /** A token for the account when the password is right, else null. */
    public String signIn(String name, String password) {
        Account a = accounts.get(name);
        return a != null && a.password.equals(password) ? token(a) : null;
    }

    private String token(Account a) {
        String st = random(24);
        tokens.put(st, a);
        return st;
    }

    private String random(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return UpgradeServer.hex(b);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            Map<String, String> p = UpgradeServer.query(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                p.putAll(UpgradeServer.query(new String(UpgradeServer.readAll(exchange.getRequestBody()), UTF8)));
            }
            if (path.startsWith("wauthen2/sdk/")) {
                page(exchange, path.substring(13), p);
            } else {
                UpgradeServer.sendJson(exchange, 200, answer(path, p));
            }
        } catch (Exception e) {
            UpgradeServer.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    private static JsonObject error(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return o;
    }

    private JsonObject signedIn(Account a, String st) {
        JsonObject o = new JsonObject();
        o.addProperty("st", st);
        o.addProperty("ttl", TTL);
        o.addProperty("userid", a.userId);
        o.addProperty("name", a.name);
        return o;
    }

    /** True when code is the one last sent to account; it is used up then. */
    private boolean takeCode(String account, String code) {
        return code != null && account != null && codes.remove(account, code);
    }

    private JsonObject answer(String path, Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("account", ""));
        Account me = tokens.get(p.getOrDefault("st", ""));
        String code = p.get("code");
        switch (path) {
            case "login":
                if (a == null) {
                    return error("USS-0103");
                }
                if (p.containsKey("password") ? !a.password.equals(p.get("password")) : !takeCode(a.name, code)) {
                    return error(p.containsKey("password") ? "USS-0101" : "USS-0111");
                }
                return signedIn(a, token(a));
            case "code":
                String to = p.get("account");
                if ("new".equals(p.get("for")) && a != null) {
                    return error("USS-0105");
                }
                if ("account".equals(p.get("for")) && a == null) {
                    return error("USS-0103");
                }
                codes.put(to, String.format("%06d", random.nextInt(1000000)));
                return new JsonObject();
            case "code/check":
                if (!takeCode(p.get("account"), code)) {
                    return error("USS-0111");
                }
                String ticket = random(16);
                verified.put(ticket, p.get("account"));
                JsonObject t = new JsonObject();
                t.addProperty("token", ticket);
                return t;
            case "account/check":
                JsonObject exists = new JsonObject();
                exists.addProperty("exists", a != null);
                return exists;
            case "register":
                if (a != null) {
                    return error("USS-0105");
                }
                if (!takeCode(p.get("account"), code)) {
                    return error("USS-0111");
                }
                addAccount(p.get("account"), p.get("password"));
                a = accounts.get(p.get("account"));
                return signedIn(a, token(a));
            case "password/reset":
                if (a == null) {
                    return error("USS-0103");
                }
                if (!takeCode(a.name, code)) {
                    return error("USS-0111");
                }
                a.password = p.get("password");
                return new JsonObject();
            case "third/login":
                Account bound = thirdParty.get(p.get("thirdname") + ":" + p.get("accesstoken"));
                return bound == null ? error("USS-0195") : signedIn(bound, token(bound));
            case "third/bind":
                if (a == null || !a.password.equals(p.get("password"))) {
                    return error(a == null ? "USS-0103" : "USS-0101");
                }
                thirdParty.put(p.get("thirdname") + ":" + p.get("accesstoken"), a);
                return signedIn(a, token(a));
            default:
                break;
        }
        // Everything below acts on the account of a valid token.
        if (me == null) {
            return error("USS-0201");
        }
        switch (path) {
            case "st":
                return signedIn(me, token(me));
            case "logout":
                tokens.remove(p.get("st"));
                return new JsonObject();
            case "secret":
                String secret = random(16);
                secrets.put(secret, me.name);
                JsonObject s = new JsonObject();
                s.addProperty("secret", secret);
                return s;
            case "info":
                JsonObject info = signedIn(me, p.get("st"));
                info.addProperty("nickname", me.nickname);
                info.addProperty("deputy", me.deputy);
                info.addProperty("realname", me.realname);
                info.addProperty("question", !me.question.isEmpty());
                info.addProperty("activated", me.activated);
                info.addProperty("avatar", me.avatar);
                return info;
            case "password/change":
                if (!me.password.equals(p.get("old"))) {
                    return error("USS-0101");
                }
                me.password = p.get("password");
                return new JsonObject();
            case "account/rename":
                String name = p.get("account");
                if (accounts.containsKey(name)) {
                    return error("USS-0105");
                }
                if (!takeCode(name, code)) {
                    return error("USS-0111");
                }
                accounts.remove(me.name);
                me.name = name;
                accounts.put(name, me);
                return signedIn(me, p.get("st"));
            case "info/update":
                String value = p.getOrDefault("value", "");
                switch (p.getOrDefault("field", "")) {
                    case "nickname":
                        me.nickname = value;
                        break;
                    case "realname":
                        me.realname = value;
                        break;
                    case "avatar":
                        me.avatar = value;
                        break;
                    case "deputy":
                        if (!takeCode(value, code)) {
                            return error("USS-0111");
                        }
                        me.deputy = value;
                        break;
                    case "activated":
                        if (!takeCode(me.name, code)) {
                            return error("USS-0111");
                        }
                        me.activated = true;
                        break;
                    default:
                        return error("USS-0100");
                }
                return new JsonObject();
            default:
                return error("USS-0100");
        }
    }

    /**
     * The web pages: select=question sets the safe question (needs a checked code's token as
     * verifycode), select=answer checks the answer, select=info shows the account. A form posts to
     * save, which answers with the app's h5info address.
     */
    private void page(HttpExchange exchange, String page, Map<String, String> p) throws IOException {
        Account me = tokens.get(p.getOrDefault("lpsust", ""));
        String select = p.getOrDefault("select", "");
        String back = p.getOrDefault("packagename", "") + ".h5info://code=";
        if (me == null) {
            redirect(exchange, back + "0201");
            return;
        }
        if ("select".equals(page) && "info".equals(select)) {
            html(exchange, "<p>" + escape(me.name) + "</p><p>" + escape(me.nickname) + "</p>");
            return;
        }
        if (!me.name.equals(secrets.get(p.getOrDefault("secret", "")))) {
            redirect(exchange, back + "0140");
            return;
        }
        boolean answer = "answer".equals(select);
        if ("select".equals(page)) {
            StringBuilder form = new StringBuilder("<form method=\"post\" action=\"save\">");
            for (String key : new String[] {"lpsust", "secret", "select", "verifycode", "packagename"}) {
                form.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"")
                        .append(escape(p.getOrDefault(key, ""))).append("\">");
            }
            form.append(answer ? "<p>" + escape(me.question) + "</p>" : "<input name=\"question\">")
                    .append("<input name=\"answer\"><input type=\"submit\"></form>");
            html(exchange, form.toString());
        } else if (answer) {
            redirect(exchange, back + (me.answer.equals(p.get("answer")) ? "200" : "0123"));
        } else if (verified.remove(p.getOrDefault("verifycode", "")) == null) {
            redirect(exchange, back + "0140");
        } else {
            me.question = p.getOrDefault("question", "");
            me.answer = p.getOrDefault("answer", "");
            redirect(exchange, back + "200");
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void html(HttpExchange exchange, String body) throws IOException {
        UpgradeServer.send(exchange, 200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(UTF8));
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        UpgradeServer.send(exchange, 302, "text/plain", new byte[0]);
    }
}
