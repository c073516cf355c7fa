/*
 * Stand-in for the shop's API server, which can't be had here. A plain HTTP server on a loopback port that
 * answers the app's endpoints as {"err_code":0,"err_msg":"","data":...}; its state (the Store) lives while it
 * runs, seeded from seed.json beside this file. Endpoint groups register their routes in Store.
 * Started in-process by the app's start and by tests (start()), or on its own by main().
 */
package com.pelvalin.store.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StoreServer {
    /** The system property that BaseAPI reads. */
    public static final String URL_PROPERTY = "store.base_url";
    private static String url;
    private static Store running;

    /** Starts the server once (for this class loader) and points the app at it; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (url == null) {
            url = serve(0);
            System.setProperty(URL_PROPERTY, url);
        }
        return url;
    }

    /** The state of the server that start() started. */
    public static Store store() {
        return running;
    }

    /** Serves on the given loopback port (0: a free one); returns the base URL. */
    static String serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Store store;
        try {
            store = new Store(base);
        } catch (JSONException e) {
            throw new IOException("seed.json: " + e.getMessage(), e);
        }
        running = store;
        server.createContext("/", exchange -> answer(store, exchange));
        server.start();
        System.out.println("store server stand-in at " + base);
        return base;
    }

    private static void answer(Store store, HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        byte[] out;
        try {
            Req req = parse(exchange);
            String path = exchange.getRequestURI().getPath().substring(1);
            Object data;
            synchronized (store) {
                data = store.handle(path, req);
            }
            if (data instanceof Page) {
                out = ((Page) data).body;
                exchange.getResponseHeaders().set("Content-Type", ((Page) data).type);
                exchange.sendResponseHeaders(200, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
                return;
            }
            if (data instanceof Paged) {
                reply.put("_meta", new JSONObject().put("pageCount", ((Paged) data).pageCount)
                        .put("totalCount", ((Paged) data).totalCount));
                data = ((Paged) data).items;
            }
            reply.put("err_code", 0).put("err_msg", "").put("data", data == null ? "" : data);
        } catch (Refusal r) {
            try {
                reply.put("err_code", r.code).put("err_msg", r.getMessage()).put("data", "");
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply.put("err_code", 500).put("err_msg", String.valueOf(e)).put("data", "");
            } catch (Exception ignored) {
            }
        }
        out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    /** Reads the query, a urlencoded form or a multipart form into one Req. */
    static Req parse(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.path = exchange.getRequestURI().getPath().substring(1);
        decode(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else if (body.length > 0) {
            decode(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void decode(String query, Map<String, String> into) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(k, v);
            } catch (IOException ignored) {
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = field(headers, "name");
            if (name == null) continue;
            if (field(headers, "filename") != null) {
                req.files.put(name + "#" + req.files.size(), value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                req.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String field(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) at = headers.indexOf(";" + key + "=\"");
        if (at < 0) return null;
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Runs the stand-in on its own: port from the first argument, else 8080. */
    public static void main(String[] args) throws Exception {
        serve(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    /** A request's fields (query and form) and uploaded files, by part name. */
    public static final class Req {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        /** The URL path after the base, for routes that serve a family of paths ("img/*"). */
        public String path = "";

        public String str(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int num(String name, int def) {
            try {
                return Integer.parseInt(str(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A field that must be there, else a refusal naming it. */
        public String need(String name) throws Refusal {
            String v = str(name);
            if (v.isEmpty()) throw new Refusal(400, "缺少参数 " + name);
            return v;
        }
    }

    /** A refusal: the reply's err_code and err_msg. */
    public static final class Refusal extends Exception {
        public final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A page of a list: served as data, with "_meta" {"pageCount","totalCount"} beside it in the reply (see Store.paged). */
    public static final class Paged {
        final Object items;
        final int pageCount;
        final int totalCount;

        public Paged(Object items, int pageCount) {
            this(items, pageCount, 0);
        }

        public Paged(Object items, int pageCount, int totalCount) {
            this.items = items;
            this.pageCount = pageCount;
            this.totalCount = totalCount;
        }
    }

    /** A body served as it is: an HTML page (the web pages of the setting's URLs), or raw bytes of a type. */
    public static final class Page {
        final byte[] body;
        final String type;

        public Page(String html) {
            this(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }

        public Page(byte[] body, String type) {
            this.body = body;
            this.type = type;
        }
    }
}
