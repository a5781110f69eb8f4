/*
 * Stand-in for the app's backend: the index.php?r=... API, the SMS gateway (msgSend/send.php) and the
 * picture host (img.example). One in-memory server on port 80 that answers every host alike.
 * What the app cannot create itself (cities, schools, areas and their settings, pages, Youpin goods) is
 * read from seed.json beside this file; everything else comes from the calls.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	private static final int PORT = 80;
	private static final int PAGE = 10;
	private static HttpServer http;

	private static JSONObject seed;
	private static final Map<String, Integer> seq = new HashMap<>();
	private static final Map<Integer, JSONObject> users = new TreeMap<>();
	private static final Map<String, Integer> tokens = new HashMap<>();
	private static final Map<String, String> codes = new HashMap<>();
	private static final TreeMap<Integer, JSONObject> products = new TreeMap<>();
	private static final Map<Integer, List<byte[]>> pictures = new HashMap<>();
	private static final Map<Integer, JSONArray> picSizes = new HashMap<>();
	private static final TreeMap<Integer, JSONObject> comments = new TreeMap<>();
	private static final TreeMap<Integer, JSONObject> notices = new TreeMap<>();
	private static final TreeMap<Integer, JSONObject> collects = new TreeMap<>();
	private static final TreeMap<Integer, JSONObject> youCollects = new TreeMap<>();
	private static final TreeMap<Integer, JSONObject> carts = new TreeMap<>();
	private static final TreeMap<Integer, JSONObject> orders = new TreeMap<>();
	private static final Map<Integer, JSONObject> youpins = new TreeMap<>();
	private static final List<JSONObject> feedbacks = new ArrayList<>();
	private static final List<JSONObject> reports = new ArrayList<>();

	/** 一个失败的回答：return_code 与给用户看的 return_info */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String info) {
			super(info);
			this.code = code;
		}
	}

	/** 启动；端口已被占用（同一 JVM 的另一个类加载器或另一个进程已启动）时沿用已在运行的服务 */
	public static synchronized void start() {
		if (http != null)
			return;
		try {
			loadSeed();
			// Binds the loopback address only, so only processes on this machine can reach this
			// server.
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			s.createContext("/", StubServer::handle);
			s.start();
			http = s;
		} catch (BindException e) {
			// 已有服务在运行
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println(http != null ? "backend stand-in on port " + PORT : "port " + PORT + " is taken");
	}

	private static void loadSeed() throws Exception {
		try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONArray ys = seed.getJSONArray("youpin");
		for (int i = 0; i < ys.length(); i++)
			youpins.put(ys.getJSONObject(i).getInt("pid"), ys.getJSONObject(i));
	}

	// ---------------------------------------------------------------- HTTP

	private static synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/index.php") || path.equals("/msgSend/send.php")) {
				Map<String, String> p = new HashMap<>();
				List<byte[]> files = new ArrayList<>();
				readParams(ex, p, files);
				JSONObject out;
				try {
					out = path.equals("/index.php") ? call(p.getOrDefault("r", ""), p, files) : sendCode(p);
					if (out == null) {
						reply(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
						return;
					}
					if (!out.has("return_code")) {
						out.put("return_code", 1000);
						out.put("return_info", "成功");
					}
				} catch (Fail f) {
					out = o("return_code", f.code, "return_info", f.getMessage());
				}
				reply(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] img = picture(path);
				if (img == null)
					reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					reply(ex, 200, "image/jpeg", img);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** 查询串、urlencoded 请求体与 multipart 请求体（文件部分按顺序进 files） */
	private static void readParams(HttpExchange ex, Map<String, String> p, List<byte[]> files) throws IOException {
		decode(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find())
				multipart(body, m.group(1), p, files);
		} else if (body.length > 0) {
			decode(new String(body, StandardCharsets.UTF_8), p);
		}
	}

	private static void decode(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** 文件部分按部分名排序（pic1、pic2 ... pic10），因为 RequestParams 不保证文件的先后 */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, List<byte[]> files) {
		TreeMap<String, byte[]> named = new TreeMap<>(StubServer::byName);
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Pattern namePat = Pattern.compile("[; ]name=\"([^\"]*)\"");
		int i = indexOf(body, delim, 0);
		while (i >= 0) {
			int start = i + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, crlf2, start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			Matcher m = namePat.matcher(head);
			String name = m.find() ? m.group(1) : "";
			if (head.contains("filename="))
				named.put(name, data);
			else
				p.put(name, new String(data, StandardCharsets.UTF_8));
			i = next;
		}
		files.addAll(named.values());
	}

	/** 先比末尾数字之前的部分，再按末尾数字的数值比：pic2 在 pic10 之前 */
	private static int byName(String a, String b) {
		String ka = a.replaceAll("\\d+$", ""), kb = b.replaceAll("\\d+$", "");
		if (!ka.equals(kb))
			return ka.compareTo(kb);
		int c = Integer.compare(toInt(a.substring(ka.length())), toInt(b.substring(kb.length())));
		return c != 0 ? c : a.compareTo(b);
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** 图片：只有商品图片是存下来的，其余 404 */
	private static byte[] picture(String path) {
		Matcher m = Pattern.compile("/product/(?:thumb/)?(\\d+)_(\\d+)\\.jpg").matcher(path);
		if (m.matches()) {
			List<byte[]> pics = pictures.get(Integer.parseInt(m.group(1)));
			int n = Integer.parseInt(m.group(2));
			if (pics != null && n >= 1 && n <= pics.size())
				return pics.get(n - 1);
		}
		return null;
	}

	// ---------------------------------------------------------------- calls

	private static JSONObject call(String r, Map<String, String> p, List<byte[]> files) throws JSONException {
		switch (r) {
		case "user/schoolGet": return schoolGet(p);
		case "user/login": return login(p);
		case "user/register": return register(p);
		case "user/regInfo": return regInfo(p);
		case "userInfo/myInfo": return o("user_info", userInfo(user(p, true)));
		case "userInfo/profile": return profile(p);
		case "product/list": return productList(p);
		case "product/search": return productSearch(p);
		case "product/detail": return productDetail(p);
		case "product/myList": return mine(p, products, "pid", "last_pid", StubServer::productView);
		case "product/delete": return productDelete(p);
		case "product/create": return productCreate(p, files);
		case "product/report": return report(p);
		case "ProductComment/create": return commentCreate(p);
		case "ProductComment/delete": return commentDelete(p);
		case "collect/create": return collect(p, true, false);
		case "collect/delete": return collect(p, false, false);
		case "collect/myList": return mine(p, collects, "cid", "last_cid", StubServer::collectView);
		case "collectYoupin/create": return collect(p, true, true);
		case "collectYoupin/delete": return collect(p, false, true);
		case "collectYoupin/myList": return mine(p, youCollects, "cid", "last_cid", StubServer::youCollectView);
		case "youpin/list": return youpinList(p, false);
		case "youpin/searchBook": return youpinList(p, true);
		case "youpin/detail": return youpinDetail(p);
		case "cart/list": return cartList(p);
		case "cart/create": return cartCreate(p);
		case "cart/delete": return cartDelete(p);
		case "order/create": return orderCreate(p);
		case "order/list": return mine(p, orders, "oid", "last_oid", x -> x);
		case "order/detail": return o("order", myOrder(p));
		case "order/update": return orderUpdate(p);
		case "notification/list": return notificationList(p);
		case "setting/feedback": return feedback(p);
		case "setting/page": return pageList(p);
		default: return null;
		}
	}

	/** 当前用户自己的一页（商品、收藏、订单） */
	private static JSONObject mine(Map<String, String> p, TreeMap<Integer, JSONObject> rows, String idKey, String cursor, View v) {
		JSONObject u = user(p, true);
		return o("list", page(rows.values(), idKey, num(p, cursor), x -> x.optInt("uid") == u.optInt("uid"), v));
	}

	/** msgSend/send.php：短信网关，记下发给该手机号的验证码 */
	private static JSONObject sendCode(Map<String, String> p) {
		String phone = p.get("telphone"), code = p.get("code");
		if (empty(phone) || empty(code))
			throw new Fail(1001, "手机号或验证码为空");
		// The code is only kept so that register can compare it; no text message goes out, as a
		// real SMS gateway would send.
		codes.put(phone, code);
		return o("return_code", 1000, "return_info", "验证码已发送");
	}

	private static JSONObject schoolGet(Map<String, String> p) throws JSONException {
		String type = p.getOrDefault("type", "");
		String id = String.valueOf(num(p, "id"));
		JSONArray list = new JSONArray();
		if (type.equals("city")) {
			list = seed.getJSONObject("cities").optJSONArray(id);
		} else if (type.equals("school")) {
			list = seed.getJSONObject("schools").optJSONArray(id);
		} else if (type.equals("area")) {
			JSONArray areas = seed.getJSONArray("areas");
			for (int i = 0; i < areas.length(); i++) {
				JSONObject a = areas.getJSONObject(i);
				if (a.getInt("school_id") == num(p, "id"))
					list.put(o("id", a.getInt("id"), "name", a.getString("name")));
			}
		} else {
			throw new Fail(1001, "参数错误");
		}
		return o("list", list == null ? new JSONArray() : list);
	}

	private static JSONObject login(Map<String, String> p) {
		JSONObject u = byPhone(p.get("telphone"));
		if (u == null)
			throw new Fail(1003, "该手机号尚未注册");
		if (!u.optString("password").equals(p.get("password")))
			throw new Fail(1004, "密码错误");
		return o("user_info", userInfo(u), "token", newToken(u));
	}

	private static JSONObject register(Map<String, String> p) {
		String phone = p.get("telphone");
		if (empty(phone) || empty(p.get("password")))
			throw new Fail(1001, "手机号和密码不能为空");
		if (byPhone(phone) != null)
			throw new Fail(1005, "该手机号已注册");
		if (empty(p.get("code")) || !p.get("code").equals(codes.get(phone)))
			throw new Fail(1006, "验证码错误");
		codes.remove(phone);
		int uid = next("uid");
		JSONObject u = o("uid", uid, "telphone", phone, "password", p.get("password"), "nickname", "", "gender", 0,
				"ruxue_year", 0, "xueli", 0, "area_id", num(p, "area_id"), "noti_num", 0);
		users.put(uid, u);
		return o("user_info", userInfo(u), "token", newToken(u));
	}

	private static JSONObject regInfo(Map<String, String> p) {
		JSONObject u = user(p, true);
		if (empty(p.get("nickname")))
			throw new Fail(1001, "昵称不能为空");
		set(u, "nickname", p.get("nickname"));
		set(u, "gender", num(p, "gender"));
		set(u, "ruxue_year", num(p, "ruxue_year"));
		set(u, "xueli", num(p, "xueli"));
		if (num(p, "area_id") > 0)
			set(u, "area_id", num(p, "area_id"));
		return o("user_info", userInfo(u));
	}

	private static JSONObject profile(Map<String, String> p) {
		JSONObject u = users.get(num(p, "p_uid"));
		if (u == null)
			throw new Fail(1007, "用户不存在");
		JSONArray list = new JSONArray();
		for (JSONObject x : products.descendingMap().values())
			if (x.optInt("uid") == u.optInt("uid"))
				list.put(productView(x));
		return o("user_info", userInfo(u), "product_list", list);
	}

	private static JSONObject productList(Map<String, String> p) throws JSONException {
		int area = num(p, "area_id"), cid = num(p, "cid"), fid = num(p, "fid");
		JSONObject out = o("list", page(products.values(), "pid", num(p, "last_pid"), x -> (area == 0 || x.optInt("area_id") == area)
				&& (fid > 0 ? x.optInt("fid") == fid : cid == 0 || x.optInt("cid") == cid), StubServer::productView));
		if (num(p, "is_home") == 1) {
			JSONObject a = area(area);
			for (String k : new String[] { "is_open", "is_advert", "is_team" })
				out.put(k, a == null ? 0 : a.optInt(k));
			out.put("banner_img", a == null ? "" : a.optString("banner_img"));
			JSONObject u = user(p, false);
			if (u != null)
				out.put("user_info", userInfo(u));
		}
		return out;
	}

	private static JSONObject productSearch(Map<String, String> p) {
		String kw = p.getOrDefault("keyword", "").trim();
		int area = num(p, "area_id");
		return o("list", page(products.values(), "pid", num(p, "last_pid"), x -> !kw.isEmpty() && (area == 0 || x.optInt("area_id") == area)
				&& (x.optString("title").contains(kw) || x.optString("description").contains(kw)), StubServer::productView));
	}

	private static JSONObject productDetail(Map<String, String> p) {
		JSONObject pr = product(num(p, "pid"));
		JSONObject u = user(p, false);
		JSONArray list = new JSONArray();
		for (JSONObject c : comments.values())
			if (c.optInt("pid") == pr.optInt("pid"))
				list.put(commentView(c));
		return o("product", productView(pr), "comment", list, "pic_size", picSizes.getOrDefault(pr.optInt("pid"), new JSONArray()),
				"is_collect", u != null && findRow(collects, u, pr.optInt("pid")) != null ? 1 : 0);
	}

	private static JSONObject productCreate(Map<String, String> p, List<byte[]> files) {
		JSONObject u = user(p, true);
		if (empty(p.get("title")))
			throw new Fail(1001, "标题不能为空");
		if (!p.getOrDefault("price", "").matches("\\d+") || !p.getOrDefault("price_full", "0").matches("\\d*"))
			throw new Fail(1001, "价格必须为整数");
		int pid = next("pid");
		JSONArray sizes = new JSONArray();
		for (byte[] f : files) {
			int w = 0, h = 0;
			try {
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(f));
				if (img != null) {
					w = img.getWidth();
					h = img.getHeight();
				}
			} catch (IOException e) {
				// 读不出尺寸时为 0
			}
			sizes.put(o("width", w, "height", h));
		}
		pictures.put(pid, new ArrayList<>(files));
		picSizes.put(pid, sizes);
		products.put(pid, o("pid", pid, "uid", u.optInt("uid"), "area_id", num(p, "area_id") > 0 ? num(p, "area_id") : u.optInt("area_id"),
				"cid", num(p, "cid"), "fid", num(p, "fid"), "title", p.get("title"), "description", p.getOrDefault("description", ""),
				"price", num(p, "price"), "price_full", num(p, "price_full"), "pic_num", files.size(), "collect_num", 0,
				"comment_num", 0, "created_time", now()));
		return o("pid", pid);
	}

	private static JSONObject productDelete(Map<String, String> p) {
		JSONObject u = user(p, true);
		JSONObject pr = product(num(p, "pid"));
		if (pr.optInt("uid") != u.optInt("uid"))
			throw new Fail(1008, "只能删除自己发布的商品");
		int pid = pr.optInt("pid");
		products.remove(pid);
		pictures.remove(pid);
		picSizes.remove(pid);
		collects.values().removeIf(c -> c.optInt("pid") == pid);
		comments.values().removeIf(c -> c.optInt("pid") == pid);
		return o();
	}

	private static JSONObject report(Map<String, String> p) {
		JSONObject u = user(p, false);
		JSONObject r = new JSONObject(p);
		r.remove("token");
		set(r, "uid", u == null ? 0 : u.optInt("uid"));
		reports.add(r);
		return o();
	}

	private static JSONObject commentCreate(Map<String, String> p) {
		JSONObject u = user(p, true);
		JSONObject pr = product(num(p, "pid"));
		if (empty(p.get("content")))
			throw new Fail(1001, "评论内容不能为空");
		int cid = next("cid"), toUid = num(p, "to_uid");
		JSONObject c = o("cid", cid, "pid", pr.optInt("pid"), "uid", u.optInt("uid"), "to_uid", toUid,
				"to_nickname", p.getOrDefault("to_nickname", ""), "content", p.get("content"), "created_time", now());
		comments.put(cid, c);
		set(pr, "comment_num", pr.optInt("comment_num") + 1);
		JSONObject to = users.get(toUid);
		if (to != null && toUid != u.optInt("uid")) {
			String des = (toUid == pr.optInt("uid") ? "评论了你的商品“" + pr.optString("title") + "”：" : "回复了你：") + p.get("content");
			int nid = next("nid");
			notices.put(nid, o("nid", nid, "uid", toUid, "pid", pr.optInt("pid"), "f_uid", u.optInt("uid"), "noti_des", des, "created_time", now()));
			set(to, "noti_num", to.optInt("noti_num") + 1);
		}
		return o("comment", commentView(c));
	}

	private static JSONObject commentDelete(Map<String, String> p) {
		JSONObject u = user(p, true);
		JSONObject c = comments.get(num(p, "cid"));
		if (c == null)
			throw new Fail(1007, "评论不存在");
		JSONObject pr = products.get(c.optInt("pid"));
		if (c.optInt("uid") != u.optInt("uid") && (pr == null || pr.optInt("uid") != u.optInt("uid")))
			throw new Fail(1008, "无权删除该评论");
		comments.remove(c.optInt("cid"));
		if (pr != null)
			set(pr, "comment_num", pr.optInt("comment_num") - 1);
		return o();
	}

	/** 收藏与取消收藏，二手商品或优品；collect_num 随之变化 */
	private static JSONObject collect(Map<String, String> p, boolean create, boolean youpin) {
		JSONObject u = user(p, true);
		int pid = num(p, "pid");
		JSONObject item = youpin ? youpins.get(pid) : products.get(pid);
		if (item == null)
			throw new Fail(1007, "商品不存在");
		TreeMap<Integer, JSONObject> rows = youpin ? youCollects : collects;
		JSONObject row = findRow(rows, u, pid);
		if (create) {
			if (row != null)
				throw new Fail(1001, "已经收藏过了");
			int cid = next(youpin ? "ycid" : "ccid");
			rows.put(cid, o("cid", cid, "uid", u.optInt("uid"), "pid", pid, "created_time", now()));
			set(item, "collect_num", item.optInt("collect_num") + 1);
		} else {
			if (row == null)
				throw new Fail(1001, "尚未收藏");
			rows.remove(row.optInt("cid"));
			set(item, "collect_num", item.optInt("collect_num") - 1);
		}
		return o();
	}

	private static JSONObject youpinList(Map<String, String> p, boolean book) {
		int cid = num(p, "cid"), fid = num(p, "fid"), type = num(p, "type"), last = num(p, "last_num");
		String kw = p.getOrDefault("keyword", "").trim();
		List<JSONObject> all = new ArrayList<>(youpins.values());
		all.sort((a, b) -> b.optInt("sell_num") - a.optInt("sell_num"));
		JSONArray list = new JSONArray();
		for (JSONObject y : all) {
			if (list.length() == PAGE)
				break;
			if (last > 0 && y.optInt("sell_num") >= last)
				continue;
			boolean keep = book ? y.optInt("cid") == 1 && !kw.isEmpty() && y.optString(type == 2 ? "isbn" : "title").contains(kw)
					: fid > 0 ? y.optInt("fid") == fid : y.optInt("cid") == cid;
			if (keep)
				list.put(youpinView(y));
		}
		return o("list", list);
	}

	private static JSONObject youpinDetail(Map<String, String> p) {
		JSONObject y = youpins.get(num(p, "pid"));
		if (y == null)
			throw new Fail(1007, "商品不存在");
		JSONObject u = user(p, false);
		JSONArray content = new JSONArray(), rows = y.optJSONArray("content");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject c = rows.optJSONObject(i);
			content.put(o("pid", y.optInt("pid"), "type", c.optInt("type"), "content", c.optString("content"), "img_name", c.optString("img_name")));
		}
		return o("product", youpinView(y), "content", content, "is_cart", u != null && findRow(carts, u, y.optInt("pid")) != null ? 1 : 0,
				"is_collect", u != null && findRow(youCollects, u, y.optInt("pid")) != null ? 1 : 0, "qq", seed.optString("qq"));
	}

	private static JSONObject cartList(Map<String, String> p) {
		JSONObject u = user(p, true);
		JSONArray list = new JSONArray();
		for (JSONObject c : carts.descendingMap().values()) {
			JSONObject y = youpins.get(c.optInt("pid"));
			if (c.optInt("uid") == u.optInt("uid") && y != null)
				list.put(o("pid", y.optInt("pid"), "cid", y.optInt("cid"), "title", y.optString("title"), "price", y.optInt("price"), "count", 1));
		}
		return o("list", list);
	}

	private static JSONObject cartCreate(Map<String, String> p) {
		JSONObject u = user(p, true);
		int pid = num(p, "pid");
		if (!youpins.containsKey(pid))
			throw new Fail(1007, "商品不存在");
		if (findRow(carts, u, pid) == null) {
			int id = next("cart");
			carts.put(id, o("cid", id, "uid", u.optInt("uid"), "pid", pid));
		}
		return o("cart_num", cartNum(u));
	}

	private static JSONObject cartDelete(Map<String, String> p) {
		JSONObject u = user(p, true);
		JSONObject row = findRow(carts, u, num(p, "pid"));
		if (row == null)
			throw new Fail(1001, "购物车中没有该商品");
		carts.remove(row.optInt("cid"));
		return o("cart_num", cartNum(u));
	}

	/** 由购物车生成订单：pids、counts、titles、prices、cids 以 ; 分隔，按 CartActivity 所发 */
	private static JSONObject orderCreate(Map<String, String> p) {
		JSONObject u = user(p, true);
		String[] pids = p.getOrDefault("pids", "").split(";"), counts = p.getOrDefault("counts", "").split(";"),
				titles = p.getOrDefault("titles", "").split(";", -1), prices = p.getOrDefault("prices", "").split(";"),
				cids = p.getOrDefault("cids", "").split(";");
		if (pids[0].isEmpty() || counts.length != pids.length || titles.length != pids.length || prices.length != pids.length
				|| cids.length != pids.length)
			throw new Fail(1001, "订单商品有误");
		JSONArray list = new JSONArray();
		for (int i = 0; i < pids.length; i++)
			list.put(o("pid", toInt(pids[i]), "cid", toInt(cids[i]), "title", titles[i], "price", toInt(prices[i]), "count", toInt(counts[i])));
		int oid = next("oid");
		orders.put(oid, o("oid", oid, "uid", u.optInt("uid"), "status", 0, "product_price", num(p, "product_price"),
				"mail_price", num(p, "mail_price"), "created_time", now(), "product_list", list));
		carts.values().removeIf(c -> c.optInt("uid") == u.optInt("uid"));
		return o("oid", oid);
	}

	private static JSONObject myOrder(Map<String, String> p) {
		JSONObject u = user(p, true);
		JSONObject order = orders.get(num(p, "oid"));
		if (order == null || order.optInt("uid") != u.optInt("uid"))
			throw new Fail(1007, "订单不存在");
		return order;
	}

	/** 订单的收货信息：除 oid 与身份参数外的所有参数存入订单 */
	private static JSONObject orderUpdate(Map<String, String> p) {
		JSONObject order = myOrder(p);
		for (Map.Entry<String, String> e : p.entrySet())
			if (!Arrays.asList("r", "oid", "uid", "token", "area_id", "status", "product_list").contains(e.getKey()))
				set(order, e.getKey(), e.getValue());
		return o("order", order);
	}

	private static JSONObject notificationList(Map<String, String> p) {
		JSONObject u = user(p, true);
		if (num(p, "last_nid") == 0)
			set(u, "noti_num", 0);
		return o("list", page(notices.values(), "nid", num(p, "last_nid"), x -> x.optInt("uid") == u.optInt("uid"), n -> {
			JSONObject v = copy(n);
			set(v, "f_nickname", nickname(n.optInt("f_uid")));
			return v;
		}));
	}

	private static JSONObject feedback(Map<String, String> p) {
		JSONObject u = user(p, true);
		if (empty(p.get("fb_content")))
			throw new Fail(1001, "反馈内容不能为空");
		feedbacks.add(o("uid", u.optInt("uid"), "fb_content", p.get("fb_content"), "created_time", now()));
		return o();
	}

	private static JSONObject pageList(Map<String, String> p) throws JSONException {
		JSONArray pages = seed.getJSONArray("pages"), list = new JSONArray();
		for (int i = 0; i < pages.length(); i++) {
			JSONObject x = pages.getJSONObject(i);
			if (x.getInt("area_id") == num(p, "area_id") && x.getInt("type") == num(p, "type"))
				list.put(o("area_id", x.getInt("area_id"), "content", x.optString("content"), "img_name", x.optString("img_name")));
		}
		return o("list", list);
	}

	// ---------------------------------------------------------------- helpers

	/** uid 与 token 相符时返回该用户；required 时不符即失败 */
	private static JSONObject user(Map<String, String> p, boolean required) {
		Integer owner = p.get("token") == null ? null : tokens.get(p.get("token"));
		JSONObject u = users.get(num(p, "uid"));
		if (u != null && owner != null && owner == u.optInt("uid")) {
			if (u.optInt("area_id") == 0 && num(p, "area_id") > 0)
				set(u, "area_id", num(p, "area_id"));
			return u;
		}
		if (required)
			throw new Fail(1002, "登录已失效，请重新登录");
		return null;
	}

	private static String newToken(JSONObject u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.optInt("uid"));
		return t;
	}

	private static JSONObject byPhone(String phone) {
		for (JSONObject u : users.values())
			if (u.optString("telphone").equals(phone))
				return u;
		return null;
	}

	private static JSONObject userInfo(JSONObject u) {
		JSONObject a = area(u.optInt("area_id"));
		JSONObject s = a == null ? null : school(a.optInt("school_id"));
		return o("uid", u.optInt("uid"), "nickname", u.optString("nickname"), "gender", u.optInt("gender"), "ruxue_year", u.optInt("ruxue_year"),
				"xueli", u.optInt("xueli"), "city_id", s == null ? 0 : s.optInt("city_id"), "school_id", s == null ? 0 : s.optInt("id"),
				"school_name", s == null ? "" : s.optString("name"), "area_id", u.optInt("area_id"), "area_name", a == null ? "" : a.optString("name"),
				"is_team", a == null ? 0 : a.optInt("is_team"), "noti_num", u.optInt("noti_num"), "cart_num", cartNum(u));
	}

	private static String nickname(int uid) {
		JSONObject u = users.get(uid);
		return u == null ? "" : u.optString("nickname");
	}

	private static JSONObject area(int id) {
		JSONArray areas = seed.optJSONArray("areas");
		for (int i = 0; i < areas.length(); i++)
			if (areas.optJSONObject(i).optInt("id") == id)
				return areas.optJSONObject(i);
		return null;
	}

	/** 学校及其所在城市 city_id */
	private static JSONObject school(int id) {
		JSONObject byCity = seed.optJSONObject("schools");
		for (Iterator<String> it = byCity.keys(); it.hasNext();) {
			String city = it.next();
			JSONArray list = byCity.optJSONArray(city);
			for (int i = 0; i < list.length(); i++)
				if (list.optJSONObject(i).optInt("id") == id) {
					JSONObject s = copy(list.optJSONObject(i));
					set(s, "city_id", toInt(city));
					return s;
				}
		}
		return null;
	}

	private static JSONObject product(int pid) {
		JSONObject pr = products.get(pid);
		if (pr == null)
			throw new Fail(1007, "商品不存在或已删除");
		return pr;
	}

	private static JSONObject productView(JSONObject pr) {
		JSONObject v = copy(pr);
		JSONObject u = users.get(pr.optInt("uid"));
		set(v, "nickname", u == null ? "" : u.optString("nickname"));
		set(v, "gender", u == null ? 0 : u.optInt("gender"));
		return v;
	}

	private static JSONObject commentView(JSONObject c) {
		JSONObject v = copy(c);
		set(v, "nickname", nickname(c.optInt("uid")));
		return v;
	}

	private static JSONObject collectView(JSONObject c) {
		JSONObject pr = products.get(c.optInt("pid"));
		return o("cid", c.optInt("cid"), "pid", pr.optInt("pid"), "title", pr.optString("title"), "price", pr.optInt("price"),
				"created_time", pr.optString("created_time"));
	}

	private static JSONObject youCollectView(JSONObject c) {
		JSONObject y = youpinView(youpins.get(c.optInt("pid")));
		set(y, "collect_id", c.optInt("cid"));
		return y;
	}

	private static JSONObject youpinView(JSONObject y) {
		JSONObject v = copy(y);
		v.remove("content");
		return v;
	}

	private static JSONObject findRow(TreeMap<Integer, JSONObject> rows, JSONObject u, int pid) {
		for (JSONObject r : rows.values())
			if (r.optInt("uid") == u.optInt("uid") && r.optInt("pid") == pid)
				return r;
		return null;
	}

	private static int cartNum(JSONObject u) {
		int n = 0;
		for (JSONObject c : carts.values())
			if (c.optInt("uid") == u.optInt("uid"))
				n++;
		return n;
	}

	interface Filter {
		boolean keep(JSONObject x);
	}

	interface View {
		JSONObject of(JSONObject x);
	}

	/** 一页（10 条），新的在前，只取编号小于游标的（游标 0 为第一页） */
	private static JSONArray page(Collection<JSONObject> rows, String idKey, int last, Filter f, View v) {
		List<JSONObject> all = new ArrayList<>(rows);
		all.sort((a, b) -> b.optInt(idKey) - a.optInt(idKey));
		JSONArray list = new JSONArray();
		for (JSONObject x : all) {
			if (list.length() == PAGE)
				break;
			if ((last == 0 || x.optInt(idKey) < last) && f.keep(x))
				list.put(v.of(x));
		}
		return list;
	}

	private static int next(String kind) {
		int n = seq.getOrDefault(kind, 0) + 1;
		seq.put(kind, n);
		return n;
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static int num(Map<String, String> p, String key) {
		return toInt(p.get(key));
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** 由键值对建 JSONObject */
	private static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			set(j, (String) kv[i], kv[i + 1]);
		return j;
	}

	private static void set(JSONObject j, String key, Object value) {
		try {
			j.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static JSONObject copy(JSONObject j) {
		try {
			return new JSONObject(j.toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
