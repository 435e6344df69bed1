// Stand-in of the hospital's PHP site (MyUrl.SEVER_URL), which can't be had here: a small working
// site on this machine with the pages and posts that the app calls, plain HTML, state in memory.
// Start: java stubs/Site.java <port>, then point the app at it with -Dserver.url=http://127.0.0.1:<port>/
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Site {
    static final Map<String, String> PAGES = Map.of(
            "/index.php/Index/index", "<h1>宠物医院</h1><a href=\"/index.php/Trade/trade\">消息</a> <a href=\"/index.php/Company/hot\">黄页</a>"
                    + " <a href=\"/index.php/Index/login\">我的</a> <a href=\"/index.php/Company/index\">医院</a>",
            "/index.php/Trade/trade", "<h1>消息</h1><a href=\"/index.php/Company/index\">医院</a>",
            "/index.php/Company/hot", "<h1>黄页</h1><a href=\"/index.php/Company/index\">医院</a>",
            "/index.php/Company/index", "<h1>医院</h1><a href=\"/index.php/Company/operate\">经营</a> <a href=\"/index.php/Company/message\">留言</a>"
                    + " <a href=\"/index.php/Index/recruit\">招聘</a><button onclick=\"demo.postToken()\">加入购物车</button>"
                    + "<button onclick=\"demo.mobile('10086')\">打电话</button><button onclick=\"demo.activityFinish()\">返回</button>",
            "/index.php/Company/operate", "<h1>经营</h1><a href=\"/index.php/Index/index\">首页</a>",
            "/index.php/Company/message", "<h1>留言</h1><a href=\"/index.php/Index/index\">首页</a>",
            "/index.php/Index/recruit", "<h1>招聘</h1><a href=\"/index.php/Index/index\">首页</a>",
            "/index.php/Index/login", "<h1>登录</h1><input id=\"m\" placeholder=\"手机号\">"
                    + "<button onclick=\"demo.saveLogin(document.getElementById('m').value)\">登录</button>");
    static final Map<String, Integer> carts = new ConcurrentHashMap<>();
    static final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", Site::handle);
        server.start();
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String token = form(ex.getRequestURI().getRawQuery()).getOrDefault("token", "");
        if (ex.getRequestMethod().equals("POST")) {
            Map<String, String> post = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            token = post.getOrDefault("token", "");
            if (path.equals("/")) {
                reply(ex, 200, "text/plain; charset=utf-8", String.valueOf(carts.merge(token, 1, Integer::sum)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/index.php/Users/upload") && token.isEmpty()) {
                reply(ex, 200, "application/json; charset=utf-8", "{\"err_code\":\"1\",\"err_msg\":\"请先登录\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/index.php/Users/upload")) {
                pictures.put(token, Base64.getDecoder().decode(post.getOrDefault("img", "")));
                String img = "http://" + ex.getRequestHeaders().getFirst("Host") + "/index.php/Users/img?token=" + URLEncoder.encode(token, StandardCharsets.UTF_8);
                reply(ex, 200, "application/json; charset=utf-8", ("{\"err_code\":\"0\",\"err_msg\":\"上传成功\",\"data_info\":{\"img\":\"" + img + "\"}}").getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 404, "text/plain", new byte[0]);
            }
        } else if (path.equals("/index.php/Users/img") && pictures.containsKey(token)) {
            reply(ex, 200, "application/octet-stream", pictures.get(token));
        } else if (path.equals("/index.php/Users/user")) {
            page(ex, "<h1>" + token.replace("<", "&lt;") + "</h1><p>购物车：" + carts.getOrDefault(token, 0) + "</p><img src=\"/index.php/Users/img?token="
                    + URLEncoder.encode(token, StandardCharsets.UTF_8) + "\"><button onclick=\"demo.showPicturePopupWindow()\">上传头像</button>"
                    + "<button onclick=\"demo.refreshUserCenter()\">刷新</button><button onclick=\"demo.removeLogin()\">退出登录</button>");
        } else if (PAGES.containsKey(path) || path.equals("/")) {
            page(ex, PAGES.getOrDefault(path, PAGES.get("/index.php/Index/index")));
        } else {
            reply(ex, 404, "text/plain", new byte[0]);
        }
    }

    static void page(HttpExchange ex, String body) throws IOException {
        reply(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }
}
