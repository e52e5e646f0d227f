// Stand-in for the licence server (license-service.example): answers every SOAP 1.2 call with the
// refusal code ERRx01 and never anything else. Run: java stubs/licenseservice/LicenseServer.java [port]
// (port 80 by default), then point the name license-service.example at this machine in a hosts
// setting.
package licenseservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseServer {
    static final Pattern METHOD = Pattern.compile("<soap12:Body>\\s*<([A-Za-z0-9_]+)");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                String request = new String(in.readAllBytes(), "UTF-8");
                Matcher method = METHOD.matcher(request);
                String name = method.find() ? method.group(1) : "Check";
                byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
                        + "<" + name + "Response xmlns=\"http://license-service.example/\"><" + name + "Result>ERRx01</" + name + "Result></"
                        + name + "Response></soap12:Body></soap12:Envelope>").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("Licence server stand-in answering ERRx01 on port " + port);
    }
}
