package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game center's game server (not ours, not rebuilt): an HTTP server on 127.0.0.1,
 * on a free port, answering BASIC_URL/api-KEY/&lt;api&gt;?&lt;params&gt; with JSON and status "0".
 * user.active makes the muid from device_id; user.log keeps values that rank.get_list sorts;
 * shared.get_single names an image that it serves at /ad.png; other apis answer their parameters.
 */
public class GameServer {
	private final HttpServer server;
	/** muid to device token */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** log key to muid to value */
	private final Map<String, Map<String, Double>> logs = new HashMap<String, Map<String, Double>>();

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		try {
			body = path.equals("/ad.png") ? image()
					: answer(path.substring(path.lastIndexOf('/') + 1), params(exchange.getRequestURI().getRawQuery()))
							.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			body = new byte[0];
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private synchronized JSONObject answer(String api, Map<String, String> p) throws JSONException {
		JSONObject answer = new JSONObject(p).put("status", "0");
		String muid = p.get("muid");
		switch (api) {
		case "user.active":
			muid = "m" + p.get("device_id");
			return answer.put("muid", muid).put("username", "player_" + muid.substring(0, Math.min(7, muid.length())))
					.put("token", tokens.containsKey(muid) ? tokens.get(muid) : "");
		case "user.update_device_token":
			tokens.put(muid, p.get("device_token"));
			return answer;
		case "user.log":
			Map<String, Double> values = logs.computeIfAbsent(p.get("key"), k -> new HashMap<String, Double>());
			double value = Double.parseDouble(p.get("value"));
			values.put(muid, "1".equals(p.get("auto_inc")) && values.containsKey(muid) ? values.get(muid) + value : value);
			return answer;
		case "rank.get_list":
			List<Map.Entry<String, Double>> rank = new ArrayList<Map.Entry<String, Double>>(
					logs.getOrDefault(p.get("key"), Collections.<String, Double>emptyMap()).entrySet());
			rank.sort(Map.Entry.<String, Double>comparingByValue().reversed());
			int offset = Integer.parseInt(p.get("offset"));
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Double> e : rank.subList(Math.min(offset, rank.size()),
					Math.min(offset + Integer.parseInt(p.get("count")), rank.size()))) {
				list.put(new JSONObject().put("muid", e.getKey()).put("value", e.getValue()));
			}
			return answer.put("list", list);
		case "shared.get_single":
			return answer.put("image", url() + "/ad.png").put("link", url() + "/");
		case "user.set_username":
		case "shared.get_list":
		case "shared.get_detail":
			return answer;
		default:
			return new JSONObject().put("msg", "unknown api " + api).put("status", "1");
		}
	}

	private static Map<String, String> params(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	/** A plain blue 320x200 ad image. */
	private static byte[] image() throws IOException {
		BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++) {
			for (int y = 0; y < 200; y++) {
				image.setRGB(x, y, 0x1565C0);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
