// Stand-in for the TormeVex ad server (an outside service that can't be had here): serves the ad
// JSON files of a folder and prints one line per request. Run: java stubs/adserver/AdServer.java PORT DIR
//   POST /Api/AdTrack/index  the file ad_<ad_type>.json of DIR for the body's ad.ad_type, else {"code":1,"msg":"no ad"}
//   GET  /conf?magic_key=... the file conf.json of DIR
//   any other path           the file of that name in DIR (video, apk), else an empty 200 (tracking pings)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

    public static void main(String[] args) throws IOException {
        final File dir = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = read(exchange.getRequestBody());
                byte[] answer;
                if (path.equals("/Api/AdTrack/index")) {
                    Matcher m = Pattern.compile("\"ad_type\"\\s*:\\s*(\\d+)").matcher(body);
                    File file = new File(dir, "ad_" + (m.find() ? m.group(1) : "") + ".json");
                    answer = file.isFile() ? Files.readAllBytes(file.toPath()) : "{\"code\":1,\"msg\":\"no ad\"}".getBytes("UTF-8");
                    path += " ad_type " + (m.find(0) ? m.group(1) : "?");
                } else {
                    File file = new File(dir, path.equals("/conf") ? "conf.json" : new File(path).getName());
                    answer = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                }
                System.out.println(exchange.getRequestMethod() + " " + path + " -> " + answer.length + " bytes");
                exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        System.out.println("ad server on http://127.0.0.1:" + args[0] + " serving " + dir);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
