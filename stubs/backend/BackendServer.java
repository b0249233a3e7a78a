// Stand-in for the app's backend server (not available here): a small HTTP server on loopback that
// answers the requests ApiService sends, keeps each request so a run can read it back, and builds
// its answers from the request. Its pay orders are a billing stand-in: an order of the pay type
// that the run set, made from the request; nothing it answers means "paid".
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {
    /** The port of the app's api_base_url. */
    public static final int PORT = 8090;
    private static final String WECHAT_APP_ID = "wx-stand-in";
    private static final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    private static final AtomicInteger orders = new AtomicInteger();
    private static volatile int payType = 1;
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("backend stand-in on http://127.0.0.1:" + PORT + "/");
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The pay type (1, 2 or 3) of the orders that follow. */
    public static void setPayType(int type) {
        payType = type;
    }

    /** The parameters of every request received on this path, oldest first. */
    public static List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> request : received) {
            if (path.equals(request.get("path"))) {
                list.add(request);
            }
        }
        return list;
    }

    public static void clear() {
        received.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> request = parse(exchange.getRequestBody());
        request.put("path", path);
        received.add(request);

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("isSucceed", true);
        answer.put("msg", "ok");
        String order = "out_trade_no=" + orders.incrementAndGet() + "&user_id=" + request.get("userId")
                + "&service_id=" + request.get("serviceId");
        String base = "http://127.0.0.1:" + PORT + "/";
        String type = String.valueOf(payType);
        if (path.equals("pay/aliPayOrder")) {
            answer.put("type", type);
            Map<String, String> qr = new LinkedHashMap<>();
            qr.put("code_url", base + "alipay/qr?" + order);
            answer.put("aliPayOrder", payType == 2 ? new Gson().toJson(qr) : order);
        } else if (path.equals("pay/weChatPayOrder")) {
            answer.put("type", type);
            if (payType == 1) {
                Map<String, String> req = new LinkedHashMap<>();
                req.put("appId", WECHAT_APP_ID);
                req.put("partnerId", "stand-in");
                req.put("prepayId", order);
                req.put("packageValue", "Sign=WXPay");
                req.put("nonceStr", String.valueOf(orders.get()));
                req.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                req.put("sign", "unsigned");
                answer.put("weixinPayOrder", new Gson().toJson(req));
            } else if (payType == 2) {
                answer.put("referer", base);
                answer.put("webUrl", base + "wxpay/h5?" + order);
            } else {
                answer.put("weixinPayOrder", order);
                answer.put("appid", WECHAT_APP_ID);
                answer.put("originId", "gh_stand_in");
            }
        }
        byte[] body = new Gson().toJson(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
