/*
 * Stand-in for the feedback server that PrivacyManager.sendFeedback sends the feedback form to. The
 * real server is outside code that can't be had, so this is a small working replacement: an HTTP
 * server on 127.0.0.1 that keeps what it receives.
 *
 *   GET /feedback?email=a@b.c&advice=...   keeps one feedback (both values URL-encoded, UTF-8) and
 *                                         answers 200 "ok"; without an email it answers 400
 *   GET /feedback/all                     the kept feedback, one "email<TAB>advice" per line
 *
 * What it receives is kept in memory and, when a file is given, appended to that file as well
 * (one "email<TAB>advice" line each, tabs and line breaks in the advice written as spaces).
 *
 * Start: java -cp <classes> com.calvizo.feedbackserver.FeedbackServer [port] [file]
 * The port and the file are also read from -Dfeedbackserver.port (default 8766, the one the app's
 * setting feedback_server_url names; 0 = any free port) and -Dfeedbackserver.file (default none).
 * Tests start it in-process with start(0, null).
 */
package com.calvizo.feedbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FeedbackServer {

    public static final int DEFAULT_PORT = 8766;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** One received feedback. */
    public static final class Feedback {
        public final String email;
        public final String advice;

        Feedback(String email, String advice) {
            this.email = email;
            this.advice = advice;
        }
    }

    private final HttpServer server;
    private final File file;
    private final List<Feedback> received = new ArrayList<Feedback>();

    private FeedbackServer(int port, File file) throws IOException {
        this.file = file;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/feedback", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static FeedbackServer start(int port, File file) throws IOException {
        FeedbackServer s = new FeedbackServer(port, file);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** A copy of what was received so far, oldest first. */
    public synchronized List<Feedback> getReceived() {
        return new ArrayList<Feedback>(received);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("/feedback/all".equals(path)) {
            StringBuilder sb = new StringBuilder();
            for (Feedback f : getReceived()) {
                sb.append(f.email).append('\t').append(oneLine(f.advice)).append('\n');
            }
            send(exchange, 200, sb.toString());
            return;
        }
        if (!"/feedback".equals(path)) {
            send(exchange, 404, "not found");
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String email = query.get("email");
        if (email == null || email.length() == 0) {
            send(exchange, 400, "no email");
            return;
        }
        String advice = query.containsKey("advice") ? query.get("advice") : "";
        keep(new Feedback(email, advice));
        send(exchange, 200, "ok");
    }

    private synchronized void keep(Feedback feedback) throws IOException {
        received.add(feedback);
        if (file != null) {
            OutputStream out = new FileOutputStream(file, true);
            try {
                out.write((feedback.email + "\t" + oneLine(feedback.advice) + "\n").getBytes(UTF8));
            } finally {
                out.close();
            }
        }
    }

    private static String oneLine(String s) {
        return s.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("feedbackserver.port", DEFAULT_PORT);
        String path = args.length > 1 ? args[1] : System.getProperty("feedbackserver.file");
        FeedbackServer s = start(port, path == null ? null : new File(path));
        System.out.println("feedback server on " + s.getUrl()
                + (path == null ? "" : ", keeping feedback in " + path));
    }
}
