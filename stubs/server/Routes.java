/*
 * Stand-in for the app's own backend server: the handlers of the paths the app calls (BackendServer does the
 * HTTP, the state and the collars' side). Paths, params and fields follow api/*.java and dto/*.java.
 *
 * Admin base (full URL):  /PetAdmin/appUserMgr/{getUserLoginUrl,saveUserLoginInfo,getCountryList,getUserCountryInfo}.do,
 *                         /PetAdmin/appServerMgr/checkVersion.do
 * Secure base /APPServer/secure (header token):
 *   /user/{login,resend_email,get_user_info,is_exist,update_profile,change_password,change_password_via_phone,
 *          change_password_by_email,friend_delete}
 *   /pet/{list_my_pet,list_follow_pet,get_step_rank,get_history_steps_count,list_nearby_pet,list_pet_by_username,
 *         get_user_by_pet,update_pet,delete_pet,delete_member_pet,read_pet_qrcode,transfer_pet,follow_pet_request,
 *         list_pet_record,handle_follow_pet,delete_pet_record,init_location,get_config,get_cos_sign,init_server_data,
 *         checkVersion,switch_fance_positon,getVoiceName,get_control_result,get_track_time,get_track_time_by_start}
 *   collar commands /pet/{onoff_track,onoff_fance,shutdown,ota,stop_bk,pushVoice,findDevice,reboot,audioPlay,
 *         controlLED,get_current_location}
 *   /geofance/{add_geo_fance,update_geo_fance,remove_geo_fance,list_geo_fance}
 *   /location/get_track_record(_test)   (data: a JSON string holding the point array)
 *   /order/{get_packages,get_order_number,get_order_list,get_terminal_data}
 *   /selfCheck/selfCheckMessage.do
 * Pages (GET): mail links /PetAdmin/appUserMgr/{activate,resetPassword}.do?code=, /APPServer/secure/pet/contact_us,
 *   /APPServer/info/getPetInfo?lan=&devid= ; POST /order/notify (order_number, status) from the card gateway.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import server.BackendServer.Reply;

import static server.BackendServer.pub;
import static server.BackendServer.str;

/**
 * Answers the app's HTTP paths from the in-memory state of the BackendServer given to the
 * constructor. admin() and secure() switch on the path and return a Reply, or null for a path they
 * do not handle, and page() returns HTML text for GET links. secure() takes the session user as
 * me, and the handlers read and change that server's pets, records, fences, orders and commands
 * directly, so each call sees the changes of earlier ones. Collar commands pass through control(),
 * which checks the owner, online state and deadline, stores the command and sends it to the
 * collar. apply() then turns a carried-out command into changes to the pet, and get_control_result
 * finds the command's state by device and timestamp.
 */
final class Routes {

	/** Secure paths answered without a session. */
	static final Set<String> OPEN = new HashSet<String>(Arrays.asList("/user/login", "/user/resend_email",
			"/user/change_password_via_phone", "/user/change_password_by_email", "/user/is_exist",
			"/pet/checkVersion", "/pet/get_config", "/pet/init_server_data"));
	private static final Set<String> CONTROL = new HashSet<String>(Arrays.asList("/pet/onoff_track", "/pet/onoff_fance",
			"/pet/shutdown", "/pet/ota", "/pet/stop_bk", "/pet/pushVoice", "/pet/findDevice", "/pet/reboot",
			"/pet/audioPlay", "/pet/controlLED", "/pet/get_current_location"));
	private static final Set<String> PET_LONG = new HashSet<String>(Arrays.asList("birthday", "stop_barking_start", "stop_barking_stop"));
	private static final Set<String> PET_INT = new HashSet<String>(Arrays.asList("steps_count", "power", "data_usage", "petStatus", "data", "chr", "sig"));
	private static final Set<String> PET_FIXED = new HashSet<String>(Arrays.asList("id", "owner", "qr_code", "productId", "fwVer",
			"deadline", "status_", "location", "history_steps_count"));

	private final BackendServer s;

	Routes(BackendServer s) {
		this.s = s;
	}

	// ---------------------------------------------------------------- helpers

	private static String nz(String v) {
		return v == null ? "" : v;
	}

	private static boolean empty(String v) {
		return v == null || v.trim().isEmpty();
	}

	private static Long lng(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (Exception e) {
			return null;
		}
	}

	private static Integer integer(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return null;
		}
	}

	private static Double dbl(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** Milliseconds, or a date text as EditPetName sends ("yyyy/MM/dd HH:mm:ss"). */
	private static Long time(String v) {
		Long t = lng(v);
		for (String f : new String[] {"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
			if (t != null || v == null) {
				break;
			}
			try {
				t = new SimpleDateFormat(f, Locale.US).parse(v.trim()).getTime();
			} catch (ParseException e) {
				// next format
			}
		}
		return t;
	}

	/** Characters outside the basic plane (emoji) are refused with 5002. */
	private static boolean hasEmoji(String v) {
		return v != null && v.codePoints().anyMatch(c -> c > 0xFFFF);
	}

	private static Reply err(int status, String msg) {
		return Reply.err(status, msg);
	}

	private static Reply noPet() {
		return err(2301, "pet not found");
	}

	private static Reply denied() {
		return err(2013, "no permission");
	}

	private static JsonArray list(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(pub(o));
		}
		return a;
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	private static String md5(String text) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02X", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isOwner(JsonObject pet, JsonObject u) {
		return u != null && pet.get("owner").getAsLong() == u.get("id").getAsLong();
	}

	private boolean canSee(JsonObject pet, JsonObject u) {
		return isOwner(pet, u) || s.follows(pet, u);
	}

	private JsonObject petParam(String v) {
		Long id = lng(v);
		return id == null ? null : s.pet(id);
	}

	private List<JsonObject> myPets(JsonObject me) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject p : s.pets.values()) {
			if (isOwner(p, me)) {
				l.add(p);
			}
		}
		return l;
	}

	private List<JsonObject> followed(JsonObject me) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject p : s.pets.values()) {
			if (s.follows(p, me)) {
				l.add(p);
			}
		}
		return l;
	}

	private static void unfollow(JsonObject pet, String username) {
		pet.getAsJsonArray("_followers").remove(new JsonPrimitive(username));
	}

	private JsonObject domain() {
		return obj("domainName", s.baseUrl());
	}

	// ---------------------------------------------------------------- admin base

	Reply admin(String path, Map<String, String> p) {
		switch (path) {
			case "/PetAdmin/appUserMgr/getUserLoginUrl.do":
				return s.findUser(p.get("username")) == null ? err(2001, "account does not exist") : Reply.ok(domain());
			case "/PetAdmin/appUserMgr/saveUserLoginInfo.do":
				return register(p);
			case "/PetAdmin/appUserMgr/getCountryList.do":
				return Reply.ok(s.ref.getAsJsonArray("countries").deepCopy());
			case "/PetAdmin/appUserMgr/getUserCountryInfo.do": {
				JsonObject u = s.findUser(p.get("username"));
				JsonObject c = u == null ? null : s.country(u.get("_countryId").getAsInt());
				return c == null ? err(2001, "account does not exist") : Reply.ok(c.deepCopy());
			}
			case "/PetAdmin/appServerMgr/checkVersion.do":
				return checkVersion(p);
			default:
				return null;
		}
	}

	/** Registration by email (inactive until the mailed link) or by phone (verified by SMS in the app). */
	/** The SMS service's server side checks the code that it sent to the phone. */
	private static boolean smsChecked(Map<String, String> p, String phone) {
		return cn.smssdk.SMSSDK.checkCode(p.get("tel_code"), phone, p.get("verify_code"));
	}

	private Reply register(Map<String, String> p) {
		String username = nz(p.get("username")).trim(), password = p.get("password");
		if (username.isEmpty() || empty(password)) {
			return err(2001, "username and password are required");
		}
		if (s.findUser(username) != null) {
			return err(2012, "account already exists");
		}
		String email = nz(p.get("email")).trim(), mobile = nz(p.get("mobile")).trim();
		if (!mobile.isEmpty() && !smsChecked(p, mobile)) {
			return err(2103, "wrong SMS code");
		}
		Integer country = integer(p.get("country"));
		JsonObject u = s.newUser(username, password, email, mobile, country == null ? 0 : country, email.isEmpty());
		u.addProperty("gender", nz(p.get("gender")));
		u.addProperty("timezone", nz(p.get("timezone")));
		u.addProperty("lan", nz(p.get("lang")));
		u.addProperty("_visible", Boolean.parseBoolean(p.get("isVisable")));
		u.addProperty("_tel_code", nz(p.get("tel_code")));
		u.addProperty("_os", nz(p.get("os")));
		if (!email.isEmpty()) {
			s.sendActivationMail(u);
		}
		return Reply.ok(domain());
	}

	private Reply checkVersion(Map<String, String> p) {
		JsonObject o;
		if (s.app != null) {
			o = s.app.deepCopy();
		} else {
			Integer v = integer(p.get("version"));
			o = new JsonObject();
			o.addProperty("currentVersion", v == null ? 0 : v);
			o.addProperty("forceUpdate", false);
			o.addProperty("description", "");
			o.addProperty("url", "");
		}
		return Reply.ok(o);
	}

	// ---------------------------------------------------------------- secure base

	Reply secure(String path, Map<String, String> p, JsonObject me) {
		switch (path) {
			case "/user/login":
				return login(p);
			case "/user/resend_email": {
				JsonObject u = s.findUser(p.get("email"));
				if (u == null) {
					return err(2001, "account does not exist");
				}
				if (u.get("_active").getAsBoolean()) {
					return err(4040, "email already activated");
				}
				s.sendActivationMail(u);
				return Reply.ok(s.userDto(u, false));
			}
			case "/user/get_user_info": {
				Long id = lng(p.get("user_id"));
				JsonObject u = id == null ? null : s.userById(id);
				return u == null ? err(2020, "user not found") : Reply.ok(s.userDto(u, u == me));
			}
			case "/user/is_exist":
				return Reply.ok(String.valueOf(s.findUser(p.get("username")) != null));
			case "/user/update_profile":
				return updateProfile(p, me);
			case "/user/change_password":
				if (!nz(p.get("old_password")).equals(str(me, "_password"))) {
					return err(2300, "old password is wrong");
				}
				return newPassword(me, p.get("new_password"));
			case "/user/change_password_via_phone": {
				JsonObject u = s.findUser(p.get("phone"));
				if (u != null && !smsChecked(p, p.get("phone"))) {
					return err(2103, "wrong SMS code");
				}
				return u == null ? err(2001, "account does not exist") : newPassword(u, p.get("password"));
			}
			case "/user/change_password_by_email": {
				String email = nz(p.get("email")).trim();
				if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					return err(4020, "not an email address");
				}
				JsonObject u = s.findUser(email);
				if (u == null) {
					return err(2001, "account does not exist");
				}
				if (!u.get("_active").getAsBoolean()) {
					return err(2013, "email not activated");
				}
				s.sendResetMail(u);
				return Reply.ok("mail sent");
			}
			case "/user/friend_delete":
				return friendDelete(p, me);
			case "/pet/list_my_pet":
				return Reply.ok(list(myPets(me)));
			case "/pet/list_follow_pet":
				return Reply.ok(list(followed(me)));
			case "/pet/get_step_rank": {
				List<JsonObject> l = myPets(me);
				l.addAll(followed(me));
				l.sort((a, b) -> Integer.compare(b.get("steps_count").getAsInt(), a.get("steps_count").getAsInt()));
				return Reply.ok(list(l));
			}
			case "/pet/get_history_steps_count": {
				List<JsonObject> l = myPets(me);
				l.addAll(followed(me));
				return Reply.ok(list(l));
			}
			case "/pet/list_nearby_pet":
				return nearby(p, me);
			case "/pet/list_pet_by_username": {
				JsonObject u = s.findUser(p.get("username"));
				return u == null ? err(2001, "account does not exist") : Reply.ok(list(myPets(u)));
			}
			case "/pet/get_user_by_pet": {
				JsonObject pet = s.petByQr(p.get("deviceId"));
				JsonObject u = pet == null ? null : s.owner(pet);
				return u == null ? noPet() : Reply.ok(s.userDto(u, u == me));
			}
			case "/pet/update_pet":
				return updatePet(p, me);
			case "/pet/delete_pet": {
				JsonObject pet = petParam(p.get("pid"));
				if (pet == null) {
					return noPet();
				}
				if (!isOwner(pet, me)) {
					return denied();
				}
				s.removePet(pet.get("id").getAsLong());
				return Reply.ok("deleted");
			}
			case "/pet/delete_member_pet": {
				JsonObject pet = petParam(p.get("pid"));
				if (pet == null) {
					return noPet();
				}
				unfollow(pet, str(me, "username"));
				return Reply.ok("deleted");
			}
			case "/pet/read_pet_qrcode": {
				JsonObject pet = s.petByQr(p.get("qrcode"));
				return pet == null ? noPet() : Reply.ok(pub(pet));
			}
			case "/pet/transfer_pet":
				return transfer(p, me);
			case "/pet/follow_pet_request":
				return followRequest(p, me);
			case "/pet/list_pet_record": {
				List<JsonObject> l = new ArrayList<JsonObject>();
				for (JsonObject r : s.records.values()) {
					JsonObject pet = s.pet(r.get("_pid").getAsLong());
					if (pet != null && isOwner(pet, me)) {
						l.add(0, r);
					}
				}
				return Reply.ok(list(l));
			}
			case "/pet/handle_follow_pet":
				return handleFollow(p, me);
			case "/pet/delete_pet_record": {
				Long id = lng(p.get("id"));
				JsonObject r = id == null ? null : s.records.get(id);
				if (r == null) {
					return err(2001, "no such record");
				}
				JsonObject pet = s.pet(r.get("_pid").getAsLong());
				if (pet != null && !isOwner(pet, me)) {
					return denied();
				}
				s.records.remove(id);
				return Reply.ok("deleted");
			}
			case "/pet/init_location": {
				int n = 0;
				for (JsonObject pet : myPets(me)) {
					if (pet.has("_fix")) {
						s.pushFix(pet);
						n++;
					}
				}
				return Reply.ok(String.valueOf(n));
			}
			case "/pet/get_config": {
				JsonObject c = s.ref.getAsJsonObject("config");
				JsonObject o = new JsonObject();
				o.addProperty("pay", s.baseUrl() + "/files/pay.png");
				o.add("deviceVersion", c.get("deviceVersion").deepCopy());
				o.add("track_duration", c.get("track_duration"));
				o.add("fance_duration", c.get("fance_duration"));
				return Reply.ok(o);
			}
			case "/pet/get_cos_sign": {
				JsonObject cos = s.ref.getAsJsonObject("cos");
				String sign = UUID.randomUUID().toString().replace("-", "");
				s.cosSigns.put(sign, System.currentTimeMillis() + cos.get("signSeconds").getAsLong() * 1000);
				// the sign is the upload URL that the COS stand-in posts to
				return Reply.ok(obj("bucket", str(cos, "bucket"), "area", str(cos, "area"), "sign", s.baseUrl() + "/cos/upload?sign=" + sign));
			}
			case "/pet/init_server_data":
				return Reply.ok(s.ref.getAsJsonArray("petTypes").deepCopy());
			case "/pet/checkVersion":
				return checkVersion(p);
			case "/selfCheck/selfCheckMessage.do": {
				JsonArray a = new JsonArray();
				for (JsonObject pet : myPets(me)) {
					int pwr = pet.get("power").getAsInt();
					JsonObject d = new JsonObject();
					d.addProperty("imei", str(pet, "qr_code"));
					d.add("online", pet.get("_online"));
					d.addProperty("avator", str(pet, "avator"));
					d.addProperty("name", str(pet, "name"));
					d.add("signal", pet.get("sig"));
					d.add("SIM", pet.get("_sim"));
					d.addProperty("pwr", pwr < 20 ? 0 : pwr < 60 ? 1 : 2);
					d.addProperty("serviceEndTime", pet.get("deadline").getAsLong() > System.currentTimeMillis());
					a.add(d);
				}
				return Reply.ok(a);
			}
			case "/pet/switch_fance_positon": {
				JsonObject pet = s.petByQr(p.get("deviceId"));
				if (pet == null) {
					return noPet();
				}
				if (!isOwner(pet, me)) {
					return denied();
				}
				Long fid = lng(p.get("fance_positon"));
				JsonObject f = fid == null ? null : s.fences.get(fid);
				if (f == null || f.get("owner").getAsLong() != pet.get("id").getAsLong()) {
					return err(2001, "no such fence");
				}
				pet.addProperty("fance_positon", String.valueOf(fid));
				return Reply.ok("switched");
			}
			case "/pet/getVoiceName": {
				JsonObject pet = s.petByQr(p.get("deviceId"));
				if (pet == null) {
					return noPet();
				}
				return canSee(pet, me) ? Reply.ok(pet.get("_voices").deepCopy()) : denied();
			}
			case "/pet/get_control_result":
				return controlResult(p, me);
			case "/geofance/add_geo_fance":
				return addFence(p, me);
			case "/geofance/update_geo_fance":
				return updateFence(p, me);
			case "/geofance/remove_geo_fance": {
				Long id = lng(p.get("fance_id"));
				JsonObject f = id == null ? null : s.fences.get(id);
				if (f == null) {
					return err(2001, "no such fence");
				}
				JsonObject pet = s.pet(f.get("owner").getAsLong());
				if (!isOwner(pet, me)) {
					return denied();
				}
				s.fences.remove(id);
				if (String.valueOf(id).equals(str(pet, "fance_positon"))) {
					pet.addProperty("fance_positon", "");
					pet.addProperty("fance", "0");
				}
				return Reply.ok("removed");
			}
			case "/geofance/list_geo_fance": {
				JsonObject pet = petParam(p.get("pid"));
				if (pet == null) {
					return noPet();
				}
				if (!canSee(pet, me)) {
					return denied();
				}
				JsonArray a = new JsonArray();
				for (JsonObject f : s.fences.values()) {
					if (f.get("owner").getAsLong() == pet.get("id").getAsLong()) {
						a.add(f.deepCopy());
					}
				}
				return Reply.ok(a);
			}
			case "/pet/get_track_time":
			case "/pet/get_track_time_by_start":
			case "/location/get_track_record":
			case "/location/get_track_record_test":
				return track(path, p, me);
			case "/order/get_packages":
				return Reply.ok(s.ref.getAsJsonArray("packages").deepCopy());
			case "/order/get_order_number":
				return orderNumber(p, me);
			case "/order/get_order_list": {
				List<JsonObject> l = new ArrayList<JsonObject>();
				for (JsonObject o : s.orders.values()) {
					if (o.get("_user").getAsLong() == me.get("id").getAsLong()) {
						l.add(0, o);
					}
				}
				return Reply.ok(list(l));
			}
			case "/order/get_terminal_data": {
				JsonObject t = s.ref.getAsJsonObject("terminal").deepCopy();
				t.addProperty("callbackUrl", s.baseUrl() + "/order/notify");
				return Reply.ok(t);
			}
			default:
				return CONTROL.contains(path) ? control(path, p, me) : null;
		}
	}

	// ---------------------------------------------------------------- users

	private Reply login(Map<String, String> p) {
		JsonObject u = s.findUser(p.get("email"));
		if (u == null) {
			return err(2001, "account does not exist");
		}
		if (!nz(p.get("password")).equals(str(u, "_password"))) {
			return err(2012, "wrong password");
		}
		if (!u.get("_active").getAsBoolean()) {
			return err(2013, "email not activated");
		}
		s.issueToken(u);
		if (p.containsKey("os")) {
			u.addProperty("_os", p.get("os"));
		}
		return Reply.ok(s.userDto(u, true));
	}

	private Reply updateProfile(Map<String, String> p, JsonObject me) {
		String[] texts = {"nick_name", "mobile", "email", "gender", "address", "timezone", "lan", "signature"};
		for (String k : texts) {
			if (hasEmoji(p.get(k))) {
				return err(5002, "emoji not allowed");
			}
		}
		for (String k : texts) {
			if (p.containsKey(k)) {
				me.addProperty(k, p.get(k));
			}
		}
		if (p.containsKey("avator")) {
			me.addProperty("avator", s.storeImage(p.get("avator"), "user" + me.get("id").getAsLong()));
		}
		if (p.containsKey("nearby")) {
			me.addProperty("nearby", Boolean.parseBoolean(p.get("nearby")));
		}
		if (p.containsKey("visible")) {
			me.addProperty("_visible", Boolean.parseBoolean(p.get("visible")));
		}
		return Reply.ok(s.userDto(me, true));
	}

	private Reply newPassword(JsonObject u, String password) {
		if (empty(password)) {
			return err(2001, "password is required");
		}
		u.addProperty("_password", password);
		s.dropTokens(u);
		return Reply.ok("password changed");
	}

	/** Ending a friendship also ends the two users' following of each other's pets. */
	private Reply friendDelete(Map<String, String> p, JsonObject me) {
		JsonObject other = s.findUser(p.get("username"));
		if (other == null) {
			return err(2020, "user not found");
		}
		for (JsonObject pet : s.pets.values()) {
			if (isOwner(pet, other)) {
				unfollow(pet, str(me, "username"));
			} else if (isOwner(pet, me)) {
				unfollow(pet, str(other, "username"));
			}
		}
		// the IM service's server side: the friendship ends there too (IM ids are usernames)
		com.tencent.TIMCloud.removeFriendship(str(me, "username"), str(other, "username"));
		return Reply.ok("deleted");
	}

	// ---------------------------------------------------------------- pets

	/** Others' pets (owners who show themselves nearby) with a fix within "nearbyKm", nearest first. */
	private Reply nearby(Map<String, String> p, JsonObject me) {
		final Double lat = dbl(p.get("lat")), lon = dbl(p.get("lon"));
		if (lat == null || lon == null) {
			return err(2001, "lat and lon are required");
		}
		double max = s.ref.get("nearbyKm").getAsDouble() * 1000;
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject pet : s.pets.values()) {
			JsonObject u = s.owner(pet);
			if (u == null || isOwner(pet, me) || !u.get("nearby").getAsBoolean() || !pet.has("_fix")) {
				continue;
			}
			if (dist(pet, lat, lon) <= max) {
				l.add(pet);
			}
		}
		l.sort((a, b) -> Double.compare(dist(a, lat, lon), dist(b, lat, lon)));
		return Reply.ok(list(l));
	}

	private static double dist(JsonObject pet, double lat, double lon) {
		JsonObject f = pet.getAsJsonObject("_fix");
		return BackendServer.distanceM(lat, lon, f.get("lat").getAsDouble(), f.get("lon").getAsDouble());
	}

	private Reply updatePet(Map<String, String> p, JsonObject me) {
		JsonObject pet = petParam(p.get("id"));
		if (pet == null) {
			return noPet();
		}
		if (!isOwner(pet, me)) {
			return denied();
		}
		JsonObject changes = new JsonObject();
		for (Map.Entry<String, String> e : p.entrySet()) {
			String k = e.getKey(), v = e.getValue();
			if (k.startsWith("_") || PET_FIXED.contains(k) || !pet.has(k)) {
				continue;
			}
			if (PET_LONG.contains(k)) {
				Long t = time(v);
				if (t == null) {
					return err(2001, "bad " + k);
				}
				changes.addProperty(k, t);
			} else if (PET_INT.contains(k)) {
				Integer i = integer(v);
				if (i == null) {
					return err(2001, "bad " + k);
				}
				changes.addProperty(k, i);
			} else if (hasEmoji(v)) {
				return err(5002, "emoji not allowed");
			} else {
				changes.addProperty(k, "avator".equals(k) ? s.storeImage(v, "pet" + pet.get("id").getAsLong()) : v);
			}
		}
		for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
			pet.add(e.getKey(), e.getValue());
		}
		return Reply.ok(pub(pet));
	}

	private Reply transfer(Map<String, String> p, JsonObject me) {
		JsonObject pet = s.petByQr(p.get("qr_code"));
		if (pet == null) {
			return noPet();
		}
		if (!isOwner(pet, me)) {
			return denied();
		}
		JsonObject to = s.findUser(p.get("username"));
		if (to == null) {
			return err(2001, "account does not exist");
		}
		if (to == me) {
			return err(2012, "already the owner");
		}
		pet.addProperty("owner", to.get("id").getAsLong());
		unfollow(pet, str(to, "username"));
		s.push(to, "transfer_pet", obj("devId", str(pet, "qr_code")));
		return Reply.ok("transferred");
	}

	private Reply followRequest(Map<String, String> p, JsonObject me) {
		JsonObject pet = s.petByQr(p.get("qr_code"));
		if (pet == null) {
			return noPet();
		}
		if (canSee(pet, me)) {
			return err(2012, "already following");
		}
		if (hasEmoji(p.get("msg"))) {
			return err(5002, "emoji not allowed");
		}
		long id = s.nextId();
		JsonObject r = obj("username", str(me, "username"), "qr_code", str(pet, "qr_code"), "msg", nz(p.get("msg")), "status", "request");
		r.addProperty("id", id);
		r.addProperty("_pid", pet.get("id").getAsLong());
		r.addProperty("_time", System.currentTimeMillis());
		s.records.put(id, r);
		s.push(s.owner(pet), "follow_pet_request", obj("devId", str(pet, "qr_code")));
		return Reply.ok("sent");
	}

	private Reply handleFollow(Map<String, String> p, JsonObject me) {
		Long id = lng(p.get("id"));
		JsonObject r = id == null ? null : s.records.get(id);
		if (r == null || empty(p.get("status"))) {
			return err(2001, "no such record");
		}
		JsonObject pet = s.pet(r.get("_pid").getAsLong());
		if (pet == null) {
			return noPet();
		}
		if (!isOwner(pet, me)) {
			return denied();
		}
		r.addProperty("status", p.get("status"));
		JsonObject asker = s.users.get(str(r, "username"));
		if ("accept".equals(p.get("status")) && asker != null && !canSee(pet, asker)) {
			pet.getAsJsonArray("_followers").add(str(asker, "username"));
		}
		s.push(asker, "handle_follow_pet", obj("devId", str(pet, "qr_code"), "status", p.get("status")));
		return Reply.ok("handled");
	}

	// ---------------------------------------------------------------- collar commands

	private Reply control(String path, Map<String, String> p, JsonObject me) {
		JsonObject pet = s.petByQr(p.get("deviceId"));
		if (pet == null) {
			return noPet();
		}
		if (!isOwner(pet, me)) {
			return denied();
		}
		if (!pet.get("_online").getAsBoolean()) {
			return err(8000, "device disconnected");
		}
		if (pet.get("deadline").getAsLong() < System.currentTimeMillis()) {
			return err(7000, "service expired");
		}
		String cmd = path.substring("/pet/".length());
		switch (cmd) {
			case "onoff_track":
				if (!Arrays.asList("on", "off", "delete").contains(nz(p.get("track")))) {
					return err(2001, "track must be on, off or delete");
				}
				break;
			case "onoff_fance":
				if (empty(p.get("fance"))) {
					return err(2001, "fance is required");
				}
				break;
			case "ota": {
				String newest = s.newestFw(pet);
				if (newest == null || newest.compareTo(str(pet, "fwVer")) <= 0) {
					return err(2301, "firmware is the newest");
				}
				break;
			}
			case "stop_bk":
				if (empty(p.get("onoff")) || lng(p.get("timestart")) == null || lng(p.get("timeend")) == null) {
					return err(2001, "onoff, timestart and timeend are required");
				}
				break;
			case "pushVoice":
				if (empty(p.get("type")) || integer(p.get("binLength")) == null || empty(p.get("bin"))) {
					return err(2001, "type, bin and binLength are required");
				}
				break;
			case "findDevice":
			case "controlLED":
				if (empty(p.get("status"))) {
					return err(2001, "status is required");
				}
				break;
			case "audioPlay":
				if (empty(p.get("type"))) {
					return err(2001, "type is required");
				}
				break;
			default:
				break;
		}
		long now = System.currentTimeMillis();
		JsonObject params = new JsonObject();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!"deviceId".equals(e.getKey()) && !"timestamp".equals(e.getKey())) {
				params.addProperty(e.getKey(), e.getValue());
			}
		}
		JsonObject c = obj("devId", str(pet, "qr_code"), "command", cmd,
				"timestamp", empty(p.get("timestamp")) ? "a" + now : p.get("timestamp"), "state", "sent");
		c.addProperty("id", s.nextId());
		c.addProperty("time", now);
		c.add("params", params);
		s.commands.add(c);
		s.sendToCollar(c, pet);
		return Reply.ok("sent");
	}

	/** What a command does once the collar has carried it out. */
	void apply(JsonObject cmd, JsonObject pet) {
		JsonObject a = cmd.getAsJsonObject("params");
		long pid = pet.get("id").getAsLong();
		switch (str(cmd, "command")) {
			case "onoff_track": {
				String v = str(a, "track");
				JsonObject run = s.runningSession(pid);
				pet.addProperty("track", "on".equals(v) ? "on" : "off");
				if ("on".equals(v) && run == null) {
					JsonObject t = new JsonObject();
					t.addProperty("startTime", cmd.get("time").getAsLong());
					t.addProperty("endTime", 0L);
					s.sessions(pid).add(t);
				} else if ("off".equals(v) && run != null) {
					run.addProperty("endTime", System.currentTimeMillis());
				} else if ("delete".equals(v) && run != null) {
					s.removeSession(pid, run);
				}
				break;
			}
			case "onoff_fance":
				pet.addProperty("fance", str(a, "fance"));
				break;
			case "shutdown":
				s.setOnlineState(pet, false);
				break;
			case "ota": {
				String newest = s.newestFw(pet);
				if (newest != null) {
					pet.addProperty("fwVer", newest);
					s.push(s.owner(pet), "ota", obj("devId", str(pet, "qr_code"), "fwVer", newest));
				}
				break;
			}
			case "stop_bk":
				pet.addProperty("stop_barking_status", str(a, "onoff"));
				pet.addProperty("stop_barking_start", lng(str(a, "timestart")));
				pet.addProperty("stop_barking_stop", lng(str(a, "timeend")));
				if (a.has("threshold")) {
					pet.addProperty("stop_barking_threshold", str(a, "threshold"));
				}
				break;
			case "pushVoice": {
				JsonArray voices = pet.getAsJsonArray("_voices");
				for (int i = voices.size() - 1; i >= 0; i--) {
					if (str(voices.get(i).getAsJsonObject(), "type").equals(str(a, "type"))) {
						voices.remove(i);
					}
				}
				if (!empty(str(a, "name"))) {
					voices.add(obj("type", str(a, "type"), "name", str(a, "name")));
				}
				break;
			}
			case "findDevice":
				pet.addProperty("findDevice", str(a, "status"));
				break;
			case "controlLED":
				pet.addProperty("led", str(a, "status"));
				break;
			case "get_current_location":
				s.pushFix(pet);
				break;
			default:
				// reboot, audioPlay: carried out, nothing kept
				break;
		}
	}

	private Reply controlResult(Map<String, String> p, JsonObject me) {
		JsonObject pet = s.petByQr(p.get("deviceId"));
		if (pet == null) {
			return noPet();
		}
		if (!isOwner(pet, me)) {
			return denied();
		}
		for (int i = s.commands.size() - 1; i >= 0; i--) {
			JsonObject c = s.commands.get(i);
			if (str(c, "devId").equals(str(pet, "qr_code")) && str(c, "timestamp").equals(p.get("timestamp"))) {
				switch (str(c, "state")) {
					case "done":
						return Reply.ok(pub(pet));
					case "failed":
						return err(2000, "the device could not carry it out");
					default:
						return err(2000, "waiting for the device");
				}
			}
		}
		return err(2001, "no such command");
	}

	// ---------------------------------------------------------------- fences

	private Reply addFence(Map<String, String> p, JsonObject me) {
		JsonObject pet = petParam(p.get("pet"));
		if (pet == null) {
			return noPet();
		}
		if (!isOwner(pet, me)) {
			return denied();
		}
		Integer radius = integer(p.get("radius"));
		if (radius == null || empty(p.get("fance_center")) || empty(p.get("status_"))) {
			return err(2001, "fance_center, radius and status_ are required");
		}
		if (hasEmoji(p.get("name"))) {
			return err(5002, "emoji not allowed");
		}
		JsonObject f = new JsonObject();
		f.addProperty("id", s.nextId());
		f.addProperty("owner", pet.get("id").getAsLong());
		f.addProperty("name", nz(p.get("name")));
		f.addProperty("fance_center", p.get("fance_center"));
		f.addProperty("radius", radius);
		f.addProperty("status_", p.get("status_"));
		s.fences.put(f.get("id").getAsLong(), f);
		return Reply.ok(f.deepCopy());
	}

	private Reply updateFence(Map<String, String> p, JsonObject me) {
		Long id = lng(p.get("id"));
		JsonObject f = id == null ? null : s.fences.get(id);
		if (f == null) {
			return err(2001, "no such fence");
		}
		if (!isOwner(s.pet(f.get("owner").getAsLong()), me)) {
			return denied();
		}
		Integer radius = p.containsKey("radius") ? integer(p.get("radius")) : Integer.valueOf(f.get("radius").getAsInt());
		if (radius == null) {
			return err(2001, "bad radius");
		}
		if (hasEmoji(p.get("name"))) {
			return err(5002, "emoji not allowed");
		}
		for (String k : new String[] {"name", "fance_center", "status_"}) {
			if (p.containsKey(k)) {
				f.addProperty(k, p.get(k));
			}
		}
		f.addProperty("radius", radius);
		return Reply.ok(f.deepCopy());
	}

	// ---------------------------------------------------------------- tracks

	private Reply track(String path, Map<String, String> p, JsonObject me) {
		JsonObject pet = petParam(p.get("pid"));
		if (pet == null) {
			return noPet();
		}
		if (!canSee(pet, me)) {
			return denied();
		}
		long pid = pet.get("id").getAsLong();
		if ("/pet/get_track_time".equals(path)) {
			List<JsonObject> l = new ArrayList<JsonObject>(s.sessions(pid));
			l.sort((a, b) -> Long.compare(b.get("startTime").getAsLong(), a.get("startTime").getAsLong()));
			JsonObject o = new JsonObject();
			o.add("trackTime", list(l));
			return Reply.ok(o);
		}
		Long t = lng(p.get("/pet/get_track_time_by_start".equals(path) ? "startTime" : "time"));
		if (t == null) {
			return err(2001, "time is required");
		}
		JsonObject ses = s.sessionAt(pid, t);
		if (ses == null) {
			return Reply.ok(JsonNull.INSTANCE);
		}
		if ("/pet/get_track_time_by_start".equals(path)) {
			return Reply.ok(ses.deepCopy());
		}
		long st = ses.get("startTime").getAsLong(), en = ses.get("endTime").getAsLong();
		JsonArray a = new JsonArray();
		for (JsonObject q : s.points(pid)) {
			long qt = q.get("time").getAsLong();
			if (qt >= st && (en == 0 || qt <= en)) {
				a.add(q.deepCopy());
			}
		}
		return Reply.ok(new JsonPrimitive(a.toString()));
	}

	// ---------------------------------------------------------------- orders

	private Reply orderNumber(Map<String, String> p, JsonObject me) {
		String payType = nz(p.get("pay_type"));
		if (!Arrays.asList("weixin", "alipay", "qianhai").contains(payType)) {
			return err(2001, "unknown pay_type");
		}
		JsonArray detail;
		try {
			detail = JsonParser.parseString(nz(p.get("detail"))).getAsJsonArray();
		} catch (RuntimeException e) {
			return err(2001, "bad detail");
		}
		JsonArray od = new JsonArray();
		for (JsonElement item : detail) {
			JsonObject it = item.getAsJsonObject(), pkg = null;
			for (JsonElement k : s.ref.getAsJsonArray("packages")) {
				if (it.has("packageId") && k.getAsJsonObject().get("id").getAsLong() == it.get("packageId").getAsLong()) {
					pkg = k.getAsJsonObject();
				}
			}
			if (pkg == null) {
				return err(2001, "no such package");
			}
			JsonArray pets = new JsonArray();
			if (it.has("devId")) {
				for (JsonElement d : it.getAsJsonArray("devId")) {
					JsonObject pet = s.petByQr(d.getAsString());
					if (pet == null) {
						return noPet();
					}
					if (!isOwner(pet, me)) {
						return denied();
					}
					pets.add(pub(pet));
				}
			}
			JsonObject d = new JsonObject();
			d.add("packages", pkg.deepCopy());
			d.add("pets", pets);
			od.add(d);
		}
		long now = System.currentTimeMillis();
		String number = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(now)) + s.nextId();
		String total = nz(p.get("total_money")), title = nz(p.get("title"));
		JsonObject o = obj("order_number", number, "pay_type", payType, "total_money", total, "title", title);
		o.addProperty("creat_time", now);
		o.addProperty("status", -1);
		o.add("detail", od);
		o.addProperty("_user", me.get("id").getAsLong());
		s.orders.put(number, o);

		JsonObject wx = s.ref.getAsJsonObject("weixin");
		String nonce = UUID.randomUUID().toString().replace("-", ""), ts = String.valueOf(now / 1000), prepay = "wx" + number;
		JsonObject w = obj("app_ID", str(wx, "app_ID"), "partnerId", str(wx, "partnerId"), "prepayId", prepay,
				"nonceStr", nonce, "timeStamp", ts);
		w.addProperty("sign", md5("appid=" + str(wx, "app_ID") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
				+ str(wx, "partnerId") + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + str(wx, "key")));
		JsonObject r = obj("order_number", number, "orderInfo", "app_id=" + str(s.ref.getAsJsonObject("alipay"), "app_id")
				+ "&out_trade_no=" + number + "&total_amount=" + total + "&subject=" + title);
		r.add("weixinInfo", w);
		return Reply.ok(r);
	}

	/** The card gateway tells the outcome of an order (status as PayResultDTO: 1 paid, 0 failed, -1 unpaid). */
	Reply orderNotify(Map<String, String> p) {
		JsonObject o = s.orders.get(nz(p.get("order_number")));
		Integer st = integer(p.get("status"));
		if (o == null || st == null) {
			return err(2001, "no such order");
		}
		o.addProperty("status", st);
		return Reply.ok("ok");
	}

	// ---------------------------------------------------------------- pages (GET)

	String page(String path, Map<String, String> p) {
		if (path.equals("/")) {
			return html("Backend stand-in");
		}
		if (path.equals(BackendServer.ADMIN + "appUserMgr/activate.do") || path.equals(BackendServer.ADMIN + "appUserMgr/resetPassword.do")) {
			String what = s.mailCodes.remove(nz(p.get("code")));
			JsonObject u = what == null ? null : s.users.get(what.substring(what.indexOf(':') + 1));
			if (u == null) {
				return html("This link is no longer valid.");
			}
			if (what.startsWith("activate:")) {
				u.addProperty("_active", true);
				return html("Your account " + str(u, "username") + " is active. You can log in now.");
			}
			String pw = UUID.randomUUID().toString().substring(0, 8);
			u.addProperty("_password", pw);
			s.dropTokens(u);
			return html("The new password of " + str(u, "username") + " is " + pw);
		}
		if (path.equals(BackendServer.SECURE + "/pet/contact_us")) {
			return str(s.ref.getAsJsonObject("config"), "contactUs");
		}
		if (path.equals("/APPServer/info/getPetInfo")) {
			JsonObject pet = s.petByQr(p.get("devid"));
			if (pet == null) {
				return html("Unknown collar.");
			}
			JsonObject u = s.owner(pet);
			return html("Pet: " + str(pet, "name") + "<br>Owner: " + (u == null ? "" : str(u, "nick_name"))
					+ "<br>Collar: " + str(pet, "qr_code"));
		}
		return null;
	}

	private static String html(String body) {
		return "<html><body><p>" + body.replace("&", "&amp;").replace("<br>", "\n").replace("<", "&lt;").replace("\n", "<br>")
				+ "</p></body></html>";
	}
}
