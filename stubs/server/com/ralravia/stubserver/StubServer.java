/*
 * Stand-in for the app's server, which cannot be had. Written from the app's callers
 * (LingziHttpURL and the screens that call it, MainActivity.checkUpdate, DownLoadManager):
 * the same /api paths, parameters and JSON replies, with the data kept in memory and seeded from
 * stubs/seed.json; the files it serves live in stubs/files.
 */
package com.ralravia.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	private final HttpServer server;
	private final ExecutorService pool;
	private final File filesDir;
	private final int port;

	// In-memory data, all guarded by synchronized (this).
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final List<JSONObject> levels = new ArrayList<JSONObject>();
	private final List<JSONObject> grades = new ArrayList<JSONObject>();
	private final List<JSONObject> categories = new ArrayList<JSONObject>();
	private final List<JSONObject> courses = new ArrayList<JSONObject>();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final List<JSONObject> likes = new ArrayList<JSONObject>();
	private final List<JSONObject> slides = new ArrayList<JSONObject>();
	private JSONObject version;
	private int nextCommentId;
	private int nextLikeId;

	private StubServer(int port, String seedPath) throws IOException {
		File seed = new File(seedPath).getAbsoluteFile();
		filesDir = new File(seed.getParentFile(), "files");
		JSONObject s = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		load(s.getJSONArray("users"), users);
		load(s.getJSONArray("levels"), levels);
		load(s.getJSONArray("grades"), grades);
		load(s.getJSONArray("categories"), categories);
		load(s.getJSONArray("courses"), courses);
		load(s.getJSONArray("comments"), comments);
		load(s.getJSONArray("likes"), likes);
		load(s.getJSONArray("slides"), slides);
		version = s.getJSONObject("version");
		nextCommentId = maxId(comments) + 1;
		nextLikeId = maxId(likes) + 1;

		pool = Executors.newFixedThreadPool(4);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
		this.port = server.getAddress().getPort();
	}

	/** Starts a server on 127.0.0.1 (port 0 = any free port) with the data of seedPath. */
	public static StubServer start(int port, String seedPath) throws IOException {
		return new StubServer(port, seedPath);
	}

	public int port() {
		return port;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Changes the version record that /api/app_version answers with. */
	public synchronized void setVersion(int versionCode, String versionName, String forced) {
		version.put("versionCode", versionCode);
		version.put("versionName", versionName);
		version.put("forced", forced);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String seed = args.length > 1 ? args[1] : "stubs/seed.json";
		StubServer s = start(port, seed);
		System.out.println("http://127.0.0.1:" + s.port());
	}

	private static void load(JSONArray from, List<JSONObject> to) {
		if (from == null)
			return;
		for (int i = 0; i < from.size(); i++)
			to.add(from.getJSONObject(i));
	}

	private static int maxId(List<JSONObject> list) {
		int max = 0;
		for (JSONObject o : list)
			max = Math.max(max, o.getIntValue("id"));
		return max;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				sendFile(ex, path.substring("/files/".length()));
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				body.write(buf, 0, n);
			parseForm(new String(body.toByteArray(), StandardCharsets.ISO_8859_1), p);

			Object reply;
			synchronized (this) {
				reply = api(path, p);
			}
			if (reply == null)
				send(ex, 404, "{\"error\":\"404\"}");
			else
				send(ex, 200, JSON.toJSONString(reply));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "{\"error\":\"500\"}");
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String json) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private void sendFile(HttpExchange ex, String name) throws IOException {
		File f = new File(filesDir, name);
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
			send(ex, 404, "{\"error\":\"404\"}");
			return;
		}
		byte[] b = Files.readAllBytes(f.toPath());
		String type = "application/octet-stream";
		if (name.endsWith(".png"))
			type = "image/png";
		else if (name.endsWith(".mp4"))
			type = "video/mp4";
		else if (name.endsWith(".apk"))
			type = "application/vnd.android.package-archive";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	/**
	 * Decodes a query string or form body into p as UTF-8. Characters that arrive undecoded (a
	 * request line read as ISO-8859-1 bytes, or already Unicode) are taken as they are.
	 */
	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 0x100) {
				out.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private static int num(Map<String, String> p, String key, int def) {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty())
			return def;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static JSONObject response(int flag, String body) {
		JSONObject r = new JSONObject(true);
		r.put("successflag", flag);
		r.put("responseBody", body);
		return r;
	}

	// ---- API ----

	/** Answers one request; null means 404. Runs under the lock. */
	private Object api(String path, Map<String, String> p) {
		if (path.equals("/api/login"))
			return login(p);
		if (path.equals("/api/change_pwd"))
			return changePwd(p);
		if (path.equals("/api/get_user_info")) {
			JSONObject u = find(users, num(p, "user_id", 0));
			return u == null ? new JSONObject() : userJson(u);
		}
		if (path.equals("/api/video_list"))
			return videoList(p);
		if (path.equals("/api/my_video_list"))
			return myVideoList(p);
		if (path.equals("/api/like_list"))
			return likeList(p);
		if (path.equals("/api/video_detail")) {
			JSONObject c = find(courses, num(p, "id", 0));
			return c == null ? new JSONObject() : courseJson(c, num(p, "user_id", 0));
		}
		if (path.equals("/api/grade_list"))
			return gradeList(num(p, "level_id", 0));
		if (path.equals("/api/category_list")) {
			JSONArray a = new JSONArray();
			for (JSONObject c : categories) {
				JSONObject o = new JSONObject(true);
				o.put("id", c.getIntValue("id"));
				o.put("name", c.getString("name"));
				a.add(o);
			}
			return a;
		}
		if (path.equals("/api/auth_list"))
			return authList(num(p, "level_id", 0));
		if (path.equals("/api/comment_list"))
			return commentList(p);
		if (path.equals("/api/add_comment"))
			return addComment(p);
		if (path.equals("/api/add_like"))
			return addLike(p);
		if (path.equals("/api/slider_list")) {
			JSONArray a = new JSONArray();
			for (JSONObject s : slides) {
				JSONObject o = new JSONObject(true);
				o.put("id", s.getIntValue("id"));
				o.put("title", s.getString("title"));
				o.put("img", url(s.getString("img")));
				a.add(o);
			}
			return a;
		}
		if (path.equals("/api/app_version")) {
			JSONObject v = new JSONObject(true);
			v.putAll(version);
			v.put("apppath", url(version.getString("apppath")));
			return v;
		}
		return null;
	}

	private String url(String path) {
		if (path == null || path.isEmpty())
			return "";
		return "http://127.0.0.1:" + port + path;
	}

	private static JSONObject find(List<JSONObject> list, int id) {
		for (JSONObject o : list)
			if (o.getIntValue("id") == id)
				return o;
		return null;
	}

	private static JSONObject userJson(JSONObject u) {
		JSONObject o = new JSONObject(true);
		o.put("id", u.getIntValue("id"));
		o.put("name", u.getString("name"));
		o.put("account", u.getString("account"));
		o.put("headimg", u.getString("headimg") == null ? "" : u.getString("headimg"));
		return o;
	}

	private JSONObject login(Map<String, String> p) {
		String account = p.get("account");
		for (JSONObject u : users) {
			if (u.getString("account").equals(account)) {
				if (!u.getString("password").equals(p.get("password"))) {
					JSONObject r = new JSONObject();
					r.put("result", "密码错误");
					return r;
				}
				JSONObject r = userJson(u);
				r.put("result", "success");
				return r;
			}
		}
		JSONObject r = new JSONObject();
		r.put("result", "账号不存在");
		return r;
	}

	private JSONObject changePwd(Map<String, String> p) {
		JSONObject u = find(users, num(p, "user_id", 0));
		if (u == null)
			return response(0, "用户不存在");
		if (!u.getString("password").equals(p.get("old_pwd")))
			return response(0, "原密码错误");
		String np = p.get("new_pwd");
		if (np == null || np.isEmpty())
			return response(0, "新密码不能为空");
		u.put("password", np);
		return response(1, "修改成功");
	}

	/** A course as the app reads it; like_flag is for viewerId (0 = nobody). */
	private JSONObject courseJson(JSONObject c, int viewerId) {
		int id = c.getIntValue("id");
		int count = 0;
		boolean liked = false;
		for (JSONObject l : likes) {
			if (l.getIntValue("video_id") == id) {
				count++;
				if (viewerId > 0 && l.getIntValue("user_id") == viewerId)
					liked = true;
			}
		}
		JSONObject level = find(levels, c.getIntValue("level_id"));
		JSONObject user = find(users, c.getIntValue("user_id"));
		JSONObject o = new JSONObject(true);
		o.put("id", id);
		o.put("title", c.getString("title"));
		o.put("body", c.getString("body"));
		o.put("level_id", c.getIntValue("level_id"));
		o.put("level_name", level == null ? "" : level.getString("name"));
		o.put("grade_id", c.getIntValue("grade_id"));
		o.put("category_id", c.getIntValue("category_id"));
		o.put("user_id", c.getIntValue("user_id"));
		o.put("user_name", user == null ? "" : user.getString("name"));
		o.put("like_flag", liked);
		o.put("like_count", count);
		o.put("addtime_str", c.getString("addtime_str"));
		o.put("play_url", url(c.getString("play_url")));
		o.put("cover_img", url(c.getString("cover_img")));
		return o;
	}

	/** The items after offset (0 = from the top) in id-descending order, at most shownum. */
	private static List<JSONObject> page(List<JSONObject> matching, int offset, int shownum) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(matching);
		sorted.sort((a, b) -> b.getIntValue("id") - a.getIntValue("id"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : sorted) {
			if (out.size() >= shownum)
				break;
			if (offset == 0 || o.getIntValue("id") < offset)
				out.add(o);
		}
		return out;
	}

	/** {"error":"0","pager":{"datas":[...],"offset":"<last id, or the request's offset>"}} */
	private static JSONObject pager(JSONArray datas, List<JSONObject> items, int offset) {
		JSONObject pager = new JSONObject(true);
		pager.put("datas", datas);
		pager.put("offset", String.valueOf(items.isEmpty() ? offset : items.get(items.size() - 1).getIntValue("id")));
		JSONObject r = new JSONObject(true);
		r.put("error", "0");
		r.put("pager", pager);
		return r;
	}

	private static int showNum(Map<String, String> p, String key) {
		int n = num(p, key, 10);
		return n > 0 ? n : 10;
	}

	private JSONObject coursePage(List<JSONObject> matching, int offset, int shownum, int viewerId) {
		List<JSONObject> items = page(matching, offset, shownum);
		JSONArray datas = new JSONArray();
		for (JSONObject c : items)
			datas.add(courseJson(c, viewerId));
		return pager(datas, items, offset);
	}

	private JSONObject videoList(Map<String, String> p) {
		int level = num(p, "level_id", 0);
		int category = num(p, "category_id", 0);
		int grade = num(p, "grade_id", 0);
		int uploader = num(p, "user_id", 0);
		String key = p.get("key") == null ? "" : p.get("key");
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject c : courses) {
			if (level > 0 && c.getIntValue("level_id") != level)
				continue;
			if (category > 0 && c.getIntValue("category_id") != category)
				continue;
			if (grade > 0 && c.getIntValue("grade_id") != grade)
				continue;
			if (uploader > 0 && c.getIntValue("user_id") != uploader)
				continue;
			if (!key.isEmpty() && !c.getString("title").contains(key)
					&& !(c.getString("body") != null && c.getString("body").contains(key)))
				continue;
			matching.add(c);
		}
		return coursePage(matching, num(p, "offset", 0), showNum(p, "shownum"), 0);
	}

	private JSONObject myVideoList(Map<String, String> p) {
		int user = num(p, "user_id", 0);
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject c : courses)
			if (c.getIntValue("user_id") == user)
				matching.add(c);
		return coursePage(matching, num(p, "offset", 0), showNum(p, "showNum"), user);
	}

	private JSONObject likeList(Map<String, String> p) {
		int user = num(p, "user_id", 0);
		int offset = num(p, "offset", 0);
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject l : likes)
			if (l.getIntValue("user_id") == user && find(courses, l.getIntValue("video_id")) != null)
				matching.add(l);
		List<JSONObject> items = page(matching, offset, showNum(p, "showNum"));
		JSONArray datas = new JSONArray();
		for (JSONObject l : items) {
			JSONObject o = new JSONObject(true);
			o.put("id", l.getIntValue("id"));
			o.put("video_id", l.getIntValue("video_id"));
			o.put("video", courseJson(find(courses, l.getIntValue("video_id")), user));
			datas.add(o);
		}
		return pager(datas, items, offset);
	}

	private JSONArray gradeList(int level) {
		JSONArray a = new JSONArray();
		for (JSONObject g : grades) {
			if (level > 0 && g.getIntValue("level_id") != level)
				continue;
			JSONObject l = find(levels, g.getIntValue("level_id"));
			JSONObject o = new JSONObject(true);
			o.put("id", g.getIntValue("id"));
			o.put("name", g.getString("name"));
			o.put("level_id", g.getIntValue("level_id"));
			o.put("level_name", l == null ? "" : l.getString("name"));
			a.add(o);
		}
		return a;
	}

	private JSONArray authList(int level) {
		JSONArray a = new JSONArray();
		for (JSONObject u : users) {
			for (JSONObject c : courses) {
				if (c.getIntValue("user_id") == u.getIntValue("id")
						&& (level <= 0 || c.getIntValue("level_id") == level)) {
					JSONObject o = new JSONObject(true);
					o.put("id", u.getIntValue("id"));
					o.put("name", u.getString("name"));
					a.add(o);
					break;
				}
			}
		}
		return a;
	}

	private JSONObject commentList(Map<String, String> p) {
		int video = num(p, "video_id", 0);
		int offset = num(p, "offset", 0);
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject c : comments)
			if (c.getIntValue("video_id") == video)
				matching.add(c);
		List<JSONObject> items = page(matching, offset, showNum(p, "showNum"));
		JSONArray datas = new JSONArray();
		for (JSONObject c : items) {
			JSONObject u = find(users, c.getIntValue("user_id"));
			JSONObject o = new JSONObject(true);
			o.put("id", c.getIntValue("id"));
			o.put("video_id", c.getIntValue("video_id"));
			o.put("user_id", c.getIntValue("user_id"));
			o.put("user_name", u == null ? "" : u.getString("name"));
			o.put("user_headimg", u == null || u.getString("headimg") == null ? "" : u.getString("headimg"));
			o.put("body", c.getString("body"));
			o.put("addtime_str", c.getString("addtime_str"));
			datas.add(o);
		}
		return pager(datas, items, offset);
	}

	/** "3,7" -> [3, 7]; null when a part is not a number. */
	private static List<Integer> ids(String s) {
		List<Integer> out = new ArrayList<Integer>();
		if (s == null)
			return null;
		for (String part : s.split(",")) {
			try {
				out.add(Integer.parseInt(part.trim()));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return out;
	}

	private JSONObject addComment(Map<String, String> p) {
		JSONObject user = find(users, num(p, "user_id", 0));
		String body = p.get("body");
		// MyVideoActivity deletes the user's own videos through this path: v=0, no body.
		if ("0".equals(p.get("v")) && (body == null || body.isEmpty())) {
			if (user == null)
				return response(0, "用户不存在");
			List<Integer> ids = ids(p.get("video_id"));
			if (ids == null)
				return response(0, "参数错误");
			for (Integer id : ids) {
				JSONObject c = find(courses, id);
				if (c == null || c.getIntValue("user_id") != user.getIntValue("id"))
					continue;
				courses.remove(c);
				comments.removeIf(o -> o.getIntValue("video_id") == id);
				likes.removeIf(o -> o.getIntValue("video_id") == id);
			}
			return response(1, "删除成功");
		}
		if (user == null)
			return response(0, "用户不存在");
		if (find(courses, num(p, "video_id", 0)) == null)
			return response(0, "视频不存在");
		if (body == null || body.trim().isEmpty())
			return response(0, "评论内容不能为空");
		JSONObject c = new JSONObject(true);
		c.put("id", nextCommentId++);
		c.put("video_id", num(p, "video_id", 0));
		c.put("user_id", user.getIntValue("id"));
		c.put("body", body);
		c.put("addtime_str", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		comments.add(c);
		return response(1, "评论成功");
	}

	private JSONObject addLike(Map<String, String> p) {
		JSONObject user = find(users, num(p, "user_id", 0));
		if (user == null)
			return response(0, "用户不存在");
		List<Integer> ids = ids(p.get("video_id"));
		String v = p.get("v");
		if (ids == null || !("0".equals(v) || "1".equals(v)))
			return response(0, "参数错误");
		final int uid = user.getIntValue("id");
		if ("1".equals(v)) {
			for (Integer id : ids)
				if (find(courses, id) == null)
					return response(0, "视频不存在");
			for (Integer id : ids) {
				boolean has = false;
				for (JSONObject l : likes)
					if (l.getIntValue("video_id") == id && l.getIntValue("user_id") == uid)
						has = true;
				if (!has) {
					JSONObject l = new JSONObject(true);
					l.put("id", nextLikeId++);
					l.put("video_id", id);
					l.put("user_id", uid);
					likes.add(l);
				}
			}
			return response(1, "点赞成功");
		}
		for (Integer id : ids)
			likes.removeIf(l -> l.getIntValue("video_id") == id && l.getIntValue("user_id") == uid);
		return response(1, "已取消点赞");
	}
}
