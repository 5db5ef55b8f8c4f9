/*
 * Answers translate requests on loopback by parsing the query into a map, finding the source and
 * target columns in the header row of words.txt, then replacing each letter run that matches a
 * table row and escaping the result for HTML and JSON.
 */
package translateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the translation service's v2 endpoint that TranslationFragment calls, which can't
 * be reached here. It answers GET .../language/translate/v2?key=&q=&source=&target= with
 * {"data":{"translations":[{"translatedText":...}]}}, translating word by word from words.txt
 * (one column a language), keeping unknown words and escaping HTML as the service does. A missing
 * or unknown source or target gets 400 with an error body. It listens on loopback only.
 * Run: java -cp target/classes translateserver.TranslateServer PORT
 */
public class TranslateServer {

    private static final Pattern WORD = Pattern.compile("[\\p{L}']+");

    private final HttpServer server;
    private final List<String> languages;
    private final List<String[]> rows = new ArrayList<>();

    /** Starts the server on the given loopback port; 0 takes a free one. */
    public TranslateServer(int port) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                TranslateServer.class.getResourceAsStream("words.txt"), StandardCharsets.UTF_8))) {
            languages = Arrays.asList(reader.readLine().split("\t"));
            String line;
            while ((line = reader.readLine()) != null) {
                rows.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/language/translate/v2", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        // The key parameter is never checked, and a missing source gives 400; the public service
        // rejects requests without a valid key and detects the source language when it is left
        // out.
        int from = languages.indexOf(params.get("source"));
        int to = languages.indexOf(params.get("target"));
        String q = params.get("q");
        int status = 200;
        String body;
        if (from < 0 || to < 0 || q == null) {
            status = 400;
            body = "{\"error\":{\"code\":400,\"message\":\"Invalid Value\"}}";
        } else {
            body = "{\"data\":{\"translations\":[{\"translatedText\":\""
                    + json(escapeHtml(translate(q, from, to))) + "\"}]}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Replaces each known word, keeping a capital first letter; other text stays as it is. */
    String translate(String text, int from, int to) {
        Matcher matcher = WORD.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String word = matcher.group();
            String translated = word;
            for (String[] row : rows) {
                if (row[from].equals(word.toLowerCase(Locale.ROOT))) {
                    translated = row[to];
                    if (Character.isUpperCase(word.charAt(0))) {
                        translated = Character.toUpperCase(translated.charAt(0)) + translated.substring(1);
                    }
                    break;
                }
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(translated));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String json(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\\') {
                out.append("\\\\");
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public static void main(String[] args) throws IOException {
        TranslateServer server = new TranslateServer(Integer.parseInt(args[0]));
        System.out.println("Translation stand-in on http://127.0.0.1:" + server.getPort()
                + "/language/translate/v2");
    }
}
