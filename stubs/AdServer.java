// Stand-in for the book's ad server, an outside service: on loopback at the port it is given, it
// answers every request with the JSON it is started with, and /ad.html with a one-page ad.
// Run: java stubs/AdServer.java PORT 'ANSWER'
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AdServer {
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		String answer = args[1];
		String ad = "<html><body><h3>广告</h3>"
				+ "<a href=\"javascript:make.clickOnAndroid(10086)\">拨打电话</a> "
				+ "<a href=\"javascript:make.startFunction('localhost:" + port + "/ad.html')\">打开网页</a>"
				+ "</body></html>";
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			boolean page = exchange.getRequestURI().getPath().equals("/ad.html");
			byte[] body = (page ? ad : answer).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : "application/json");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("ad server on localhost:" + port);
	}
}
