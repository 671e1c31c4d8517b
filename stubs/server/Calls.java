/* Stand-in for the backend's actions (/comeonlife/back/... and /service/back/...): each call of the app
 * answered over the in-memory State, with the replies the app reads: {"msg":"<code>"} or bare JSON data. */
package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import server.State.Address;
import server.State.City;
import server.State.Coupon;
import server.State.District;
import server.State.Dynamic;
import server.State.Feedback;
import server.State.Order;
import server.State.PayRecord;
import server.State.Reply;
import server.State.User;

public class Calls {

	/** Rows per page of every paged list. */
	public static final int PAGE_SIZE = 10;

	/**
	 * Shared with StandInServer, which holds this object's lock around each call; nothing in this
	 * class locks, so any other caller must do the same before calling answer or updateHeadPhoto.
	 */
	private final State state;
	/**
	 * With HTML escaping off, characters such as <, >, & and = in names, messages and page text go
	 * into the JSON as they are rather than as unicode escapes.
	 */
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	public Calls(State state) {
		this.state = state;
	}

	/** The reply body for an action path such as "back/user/login.action", or null when there is no such action. */
	public String answer(String action, Map<String, String> p) {
		// Each case reads the form keys exactly as the app sends them; an absent key gives null,
		// which num turns into -1 and which the text handlers catch through empty.
		switch (action) {
		case "back/user/login.action":
			return login(p.get("user.userName"), p.get("user.password"), p.get("CID"));
		case "back/user/register.action":
			return register(p.get("user.phone"), p.get("user.password"), p.get("code"), p.get("CID"));
		// The two SMS actions differ only in forMember: sendsMs serves phones that are not yet
		// registered, and sendsMessage serves phones that already belong to a member.
		case "back/trade/sendsMs.action":
			return sendCode(p.get("mobile"), false);
		case "back/trade/sendsMessage.action":
			return sendCode(p.get("mobile"), true);
		case "back/user/forgetPassword.action":
			return forgetPassword(p.get("user.phone"), p.get("user.password"), p.get("code"));
		case "back/user/logout.action":
			return logout(num(p.get("userloginlog.users.id")));
		case "back/user/getIsHaveAddress.action":
			return isHaveAddress(num(p.get("user.id")));
		case "back/user/queryUserInfo.action":
			return queryUserInfo(num(p.get("user.id")));
		case "back/user/updateUserName.action":
			return updateUserName(num(p.get("user.id")), p.get("user.userName"));
		case "back/user/updateTel.action":
			return updateTel(num(p.get("user.id")), p.get("user.phone"), p.get("code"));
		case "back/user/updatePassword.action":
			// The new password comes in user.password and the current one in password, and
			// updatePassword takes them in that order.
			return updatePassword(num(p.get("user.id")), p.get("user.password"), p.get("password"));
		case "back/trade/getDefaultAddress.action":
			return defaultAddress(num(p.get("userId")));
		case "back/trade/getAddressList.action":
			return addressList(num(p.get("userId")), num(p.get("pageNo")));
		case "back/trade/alterDefaultAddress.action":
			return alterDefaultAddress(num(p.get("addressId")));
		case "back/trade/deleteAddress.action":
			return deleteAddress(num(p.get("addressId")));
		case "back/trade/addAddress.action":
			return addAddress(p);
		case "back/trade/updateAddress.action":
			return updateAddress(p);
		case "back/trade/queryStreets.action":
			return data(state.places(p.get("street.province")));
		case "back/trade/getCityByProvince.action":
			return cities(p.get("province"));
		case "back/trade/getDistrictByCity.action":
			return districts(p.get("province"), p.get("city"));
		case "back/trade/getStreets.action":
			return streets(p.get("street.province"), p.get("street.city"), p.get("street.district"));
		case "back/trade/addOrderByUser.action":
			// Only the exact value 1 marks the order as donated; any other value, or no value,
			// gives false.
			return addOrder(num(p.get("address.id")), p.get("order.message"), "1".equals(p.get("isDonate")));
		case "back/trade/getProcessingOrder.action":
			// The two order lists differ only in the flag passed to ordersOf, and both are cut to
			// one page of PAGE_SIZE rows.
			return data(page(state.ordersOf(num(p.get("user.id")), false), num(p.get("pageNo"))));
		case "back/trade/getDoneOrder.action":
			return data(page(state.ordersOf(num(p.get("user.id")), true), num(p.get("pageNo"))));
		case "back/trade/doneOrder.action":
			return doneOrder(num(p.get("order.id")));
		case "back/trade/addPayRecord.action":
			return addPayRecord(p);
		case "back/trade/queryRedpackets.action":
			// Red packet actions read the user from userId, while cash coupon actions read it from
			// user.id.
			return usable(num(p.get("userId")), State.RED_PACKET);
		case "back/trade/queryCashcoupons.action":
			return usable(num(p.get("user.id")), State.CASH_COUPON);
		case "back/trade/getRedpacketList.action":
			return couponList(num(p.get("userId")), State.RED_PACKET, num(p.get("pageNo")));
		case "back/trade/getCashCouponList.action":
			return couponList(num(p.get("user.id")), State.CASH_COUPON, num(p.get("pageNo")));
		case "back/trade/addUserCashCoupon.action":
			return addUserCashCoupon(num(p.get("user.id")), p.get("cashcoupon.password"));
		case "back/trade/getFeedbacks.action":
			return feedbacks(num(p.get("userId")), num(p.get("pageNo")));
		case "back/trade/addFeedback.action":
			return addFeedback(num(p.get("userId")), p.get("content"));
		case "back/customer/queryReplys.action":
			return replies(num(p.get("feedback.id")));
		case "back/customer/addUserReply.action":
			// The feedback id stays a string here so addUserReply can tell an empty id (4051) from
			// one that matches no feedback (4050).
			return addUserReply(p.get("reply.feedback.id"), p.get("reply.context"));
		case "back/trade/queryDynamicList.action":
			return dynamicList(num(p.get("dynamic.type")), num(p.get("pageNo")));
		case "back/trade/queryDynamicById.action":
			return dynamicPage(num(p.get("dynamic.id")));
		case "back/trade/queryAboutByType.action":
			// A known showType gets a msg whose value is the page address, such as pageBase
			// followed by pages/about_2.html; StandInServer serves that page from the same about
			// map.
			return state.about().containsKey(p.get("about.showType"))
					? msg(state.pageBase() + "pages/about_" + p.get("about.showType") + ".html") : msg("4050");
		case "back/trade/getNewestVersion.action":
			return data(state.version());
		default:
			// With no matching action, StandInServer answers 404 with msg 4050.
			return null;
		}
	}

	// ---- users ----

	private String login(String name, String password, String cid) {
		if (empty(name)) {
			return msg("4050");
		}
		// The login name may be a phone or a user name; phones are tried first, so a name equal to
		// some member's phone logs in as that member.
		User u = state.userByPhone(name);
		if (u == null) {
			u = state.userByName(name);
		}
		if (u == null) {
			// An unknown name made only of digits gets 4003, and any other unknown name gets 4004:
			// 13900000000 gives 4003 and abc gives 4004.
			return msg(name.matches("\\d+") ? "4003" : "4004");
		}
		// A null password never equals the stored one, so it also gets 4002; a disabled account is
		// reported only after the password has matched.
		if (!u.password.equals(password)) {
			return msg("4002");
		}
		if (u.disabled) {
			return msg("4005");
		}
		// The push client id is kept, with null stored as empty text; logout resets it to empty.
		u.cid = cid == null ? "" : cid;
		return data(userJson(u));
	}

	private String register(String phone, String password, String code, String cid) {
		if (empty(phone) || empty(password)) {
			return msg("4050");
		}
		// A phone that is already taken is refused with 4001 before the code is looked at.
		if (state.userByPhone(phone) != null) {
			return msg("4001");
		}
		if (!codeOk(phone, code)) {
			return msg("4002");
		}
		User u = new User();
		u.id = state.newId("user");
		u.phone = phone;
		// a new member is named by the phone number until he changes his name
		u.userName = phone;
		u.password = password;
		u.headPhoto = state.defaultHead();
		u.regTime = State.now();
		u.cid = cid == null ? "" : cid;
		state.users().add(u);
		// The code is dropped once used, so it cannot be used a second time.
		state.smsCodes().remove(phone);
		return data(userJson(u));
	}

	/** forMember: the code to find a password again (4051 = no such phone), else to register or change the phone (4051 = already a member). */
	private String sendCode(String mobile, boolean forMember) {
		if (empty(mobile)) {
			return msg("4050");
		}
		// The test is true when membership does not fit the purpose: a member's phone asking for a
		// registration code, or an unknown phone asking for a recovery code, gets 4051.
		if ((state.userByPhone(mobile) != null) != forMember) {
			return msg("4051");
		}
		String code = state.newSmsCode(mobile);
		// No SMS is sent; the code only goes to standard output.
		System.out.println("SMS code for " + mobile + ": " + code);
		return msg("4000");
	}

	private boolean codeOk(String phone, String code) {
		// Only the last code stored for that phone passes; a null code, or a phone with no code
		// stored, fails.
		return code != null && code.equals(state.smsCodes().get(phone));
	}

	private String forgetPassword(String phone, String password, String code) {
		// A null phone is looked up as empty text; here an unknown phone gets 4002 and a wrong
		// code gets 4001, the reverse of register, and the code is checked before the new
		// password.
		User u = state.userByPhone(phone == null ? "" : phone);
		if (u == null) {
			return msg("4002");
		}
		if (!codeOk(phone, code)) {
			return msg("4001");
		}
		if (empty(password)) {
			return msg("4050");
		}
		u.password = password;
		state.smsCodes().remove(phone);
		return msg("4000");
	}

	private String logout(int userId) {
		User u = state.user(userId);
		if (u != null) {
			u.cid = "";
		}
		// Logout always answers 4000, even for an unknown user id.
		return msg("4000");
	}

	private String isHaveAddress(int userId) {
		if (state.user(userId) == null) {
			return msg("4050");
		}
		JsonObject o = new JsonObject();
		o.addProperty("isHaveAddress", !state.addressesOf(userId).isEmpty());
		return data(o);
	}

	private String queryUserInfo(int userId) {
		User u = state.user(userId);
		return u == null ? msg("4050") : data(userJson(u));
	}

	private JsonObject userJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.addProperty("userName", u.userName);
		o.addProperty("password", u.password);
		o.addProperty("phone", u.phone);
		o.addProperty("headPhoto", u.headPhoto);
		o.addProperty("regTime", u.regTime);
		// These two values are worked out on every call: isFirstOrder stays true until the user
		// has any order, and isHaveAddress follows the address list.
		o.addProperty("isFirstOrder", !state.hasOrders(u.id));
		o.addProperty("isHaveAddress", !state.addressesOf(u.id).isEmpty());
		return o;
	}

	private String updateUserName(int userId, String name) {
		User u = state.user(userId);
		if (u == null || empty(name)) {
			return msg("4050");
		}
		// Sending the current name again gets 4002 and is not treated as a change.
		if (u.userName.equals(name)) {
			return msg("4002");
		}
		// A name equal to any member's user name or phone gets 4001, so a new name can never match
		// a phone that login would try first.
		if (state.userByName(name) != null || state.userByPhone(name) != null) {
			return msg("4001");
		}
		u.userName = name;
		return msg("4000");
	}

	private String updateTel(int userId, String phone, String code) {
		User u = state.user(userId);
		if (u == null || empty(phone)) {
			return msg("4050");
		}
		// Any registered phone gets 4001, the user's own current phone included; the code must
		// have been sent to the new phone.
		if (state.userByPhone(phone) != null) {
			return msg("4001");
		}
		if (!codeOk(phone, code)) {
			return msg("4002");
		}
		u.phone = phone;
		state.smsCodes().remove(phone);
		return msg("4000");
	}

	private String updatePassword(int userId, String password, String current) {
		User u = state.user(userId);
		if (u == null || empty(password)) {
			return msg("4050");
		}
		if (!u.password.equals(current)) {
			return msg("4001");
		}
		u.password = password;
		return msg("4000");
	}

	/** The head photo upload: stores the bytes and points the user's headPhoto at them. */
	public boolean updateHeadPhoto(int userId, byte[] bytes) {
		User u = state.user(userId);
		// An unknown user or an empty upload leaves the user unchanged and returns false, which
		// the server answers with 4050.
		if (u == null || bytes == null || bytes.length == 0) {
			return false;
		}
		// Each upload gets a new key built from the user id and the time in milliseconds, such as
		// upload/head_7_<millis>.jpg; the server serves files under that key, and earlier uploads
		// stay in files().
		u.headPhoto = "upload/head_" + u.id + "_" + System.currentTimeMillis() + ".jpg";
		state.files().put(u.headPhoto, bytes);
		return true;
	}

	// ---- addresses and places ----

	private String defaultAddress(int userId) {
		if (state.user(userId) == null) {
			return msg("4050");
		}
		// The first address marked as default is returned as JSON; when none is marked, the reply
		// is an empty object rather than a msg.
		for (Address a : state.addressesOf(userId)) {
			if (a.isDefault) {
				return data(a);
			}
		}
		return "{}";
	}

	private String addressList(int userId, int pageNo) {
		if (state.user(userId) == null) {
			return msg("4050");
		}
		return data(page(state.addressesOf(userId), pageNo));
	}

	private String alterDefaultAddress(int addressId) {
		Address a = state.address(addressId);
		if (a == null) {
			return msg("4050");
		}
		// All of the owner's addresses are cleared first, so afterwards exactly one of them is the
		// default.
		for (Address other : state.addressesOf(a.userId)) {
			other.isDefault = false;
		}
		a.isDefault = true;
		return msg("4000");
	}

	private String deleteAddress(int addressId) {
		Address a = state.address(addressId);
		if (a == null) {
			return msg("4050");
		}
		// Deleting the default address does not choose another one; the user has no default until
		// alterDefaultAddress is called.
		state.addresses().remove(a);
		return msg("4000");
	}

	private String addAddress(Map<String, String> p) {
		User u = state.user(num(p.get("userId")));
		if (u == null) {
			return msg("4050");
		}
		Address a = new Address();
		a.id = state.newId("address");
		a.userId = u.id;
		// A user's first address becomes the default, and later ones do not.
		a.isDefault = state.addressesOf(u.id).isEmpty();
		setAddress(a, p);
		state.addresses().add(a);
		return msg("4000");
	}

	private String updateAddress(Map<String, String> p) {
		Address a = state.address(num(p.get("addressId")));
		if (a == null) {
			return msg("4050");
		}
		setAddress(a, p);
		return msg("4000");
	}

	/** Sets the fields that were sent (a field not sent keeps its value). */
	private void setAddress(Address a, Map<String, String> p) {
		a.province = p.getOrDefault("province", a.province);
		a.city = p.getOrDefault("city", a.city);
		a.district = p.getOrDefault("district", a.district);
		a.street.name = p.getOrDefault("streetName", a.street.name);
		// The street id is worked out again from the four names after they are set, so it follows
		// a change in any of them.
		a.street.id = state.streetId(a.province, a.city, a.district, a.street.name);
		a.roadName = p.getOrDefault("roadName", a.roadName);
		a.roadNum = p.getOrDefault("roadNum", a.roadNum);
		a.buildingName = p.getOrDefault("buildingName", a.buildingName);
		a.houseNum = p.getOrDefault("houseNum", a.houseNum);
		a.linkMan = p.getOrDefault("linkMan", a.linkMan);
		a.linkPhone = p.getOrDefault("linkPhone", a.linkPhone);
	}

	private String cities(String province) {
		List<String> list = new ArrayList<String>();
		for (City c : state.places(province)) {
			list.add(c.city);
		}
		return data(list);
	}

	private String districts(String province, String city) {
		List<String> list = new ArrayList<String>();
		for (City c : state.places(province)) {
			// Only the districts of the city with that exact name are listed; no match gives an
			// empty list.
			if (c.city.equals(city)) {
				for (District d : c.list) {
					list.add(d.district);
				}
			}
		}
		return data(list);
	}

	private String streets(String province, String city, String district) {
		List<String> list = new ArrayList<String>();
		for (City c : state.places(province)) {
			for (District d : c.list) {
				// Streets are collected only where both the city name and the district name match.
				if (c.city.equals(city) && d.district.equals(district)) {
					list.addAll(d.list);
				}
			}
		}
		return data(list);
	}

	// ---- orders and payment ----

	private String addOrder(int addressId, String message, boolean donate) {
		Address a = state.address(addressId);
		if (a == null) {
			return msg("4050");
		}
		Order o = new Order();
		o.id = state.newId("order");
		// The owner comes from the address, so an order always belongs to that address's user.
		o.userId = a.userId;
		o.addressId = a.id;
		o.orderTime = State.now();
		o.message = message == null ? "" : message;
		o.isDonate = donate;
		// A new order starts in the first status of the timeline, stamped with the current time,
		// before it is stored.
		state.moveTo(o, state.timeline().get(0).status, LocalDateTime.now());
		state.orders().add(o);
		return msg("4000");
	}

	private String doneOrder(int orderId) {
		Order o = state.order(orderId);
		// Only an order whose actualStatus is exactly 已送达 can be finished; any other status, or an
		// unknown id, gets 4050.
		if (o == null || !"已送达".equals(o.actualStatus)) {
			return msg("4050");
		}
		state.moveTo(o, State.DONE, LocalDateTime.now());
		return msg("4000");
	}

	private String addPayRecord(Map<String, String> p) {
		Order o = state.order(num(p.get("payRecord.orders.id")));
		// Payment is accepted only while the order is in the timeline's first status, which
		// addOrder sets.
		if (o == null || !state.timeline().get(0).status.equals(o.actualStatus)) {
			return msg("4050");
		}
		Coupon used = null;
		int useId = num(p.get("useId"));
		// A coupon is applied only when useId is positive and useType is given; otherwise the
		// order is paid without one.
		if (useId > 0 && !empty(p.get("useType"))) {
			// The search covers only the order owner's coupons of that type, so another user's
			// coupon id never matches.
			for (Coupon c : state.couponsOf(o.userId, p.get("useType"))) {
				if (c.id == useId) {
					used = c;
				}
			}
			// The coupon must be unused and have at least one day left; if it fails, nothing has
			// been changed yet, and if it passes, it is spent before the record is written.
			if (used == null || used.used || State.daysLeft(used) < 1) {
				return msg("4050");
			}
			used.used = true;
		}
		PayRecord r = new PayRecord();
		r.id = state.newId("payRecord");
		r.orderId = o.id;
		// The pay way and money are stored as sent, and missing ones are stored as empty text.
		r.payWay = p.getOrDefault("payRecord.payWay", "");
		r.money = p.getOrDefault("payRecord.money", "");
		r.useId = used == null ? "" : "" + used.id;
		r.useType = used == null ? "" : used.type;
		r.time = State.now();
		state.payRecords().add(r);
		// Once the record is stored, the order moves on to the status that nextState gives,
		// stamped with the current time.
		state.moveTo(o, state.nextState(o), LocalDateTime.now());
		return msg("4000");
	}

	// ---- red packets and cash coupons ----

	/** The user's coupons of that type that can pay now: [{id, money, type}]. */
	private String usable(int userId, String type) {
		JsonArray arr = new JsonArray();
		for (Coupon c : state.couponsOf(userId, type)) {
			// Same rule as addPayRecord: a coupon must be unused with at least one day left, so
			// used and expired coupons are left out.
			if (!c.used && State.daysLeft(c) >= 1) {
				JsonObject o = new JsonObject();
				o.addProperty("id", c.id);
				o.addProperty("money", c.money);
				o.addProperty("type", c.type);
				arr.add(o);
			}
		}
		return data(arr);
	}

	private String couponList(int userId, String type, int pageNo) {
		JsonArray arr = new JsonArray();
		// Unlike usable, this lists every coupon of the type, spent and expired ones too, each
		// with its status.
		for (Coupon c : page(state.couponsOf(userId, type), pageNo)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", c.id);
			o.addProperty("days", State.daysLeft(c));
			// The period runs from start to start plus days, both written as ISO dates and joined
			// by 至; start must be ISO date text, or parse throws.
			o.addProperty("validityPeriod", c.start + "至" + LocalDate.parse(c.start).plusDays(c.days));
			o.addProperty("money", c.money);
			o.addProperty("password", c.password);
			o.addProperty("status", State.couponStatus(c));
			o.addProperty("type", c.type);
			arr.add(o);
		}
		return data(arr);
	}

	private String addUserCashCoupon(int userId, String password) {
		if (state.user(userId) == null) {
			return msg("4050");
		}
		// A null password is looked up as empty text.
		Coupon c = state.couponByPassword(password == null ? "" : password);
		if (c == null || !State.CASH_COUPON.equals(c.type)) {
			return msg("4051");
		}
		// A userId of 0 marks an unclaimed coupon; a claimed or used coupon gets 4052.
		if (c.userId != 0 || c.used) {
			return msg("4052");
		}
		c.userId = userId;
		// Claiming restarts the validity period from today.
		c.start = LocalDate.now().toString();
		return msg("4000");
	}

	// ---- feedback ----

	private String feedbacks(int userId, int pageNo) {
		List<Feedback> mine = new ArrayList<Feedback>();
		for (Feedback f : state.feedbacks()) {
			if (f.userId == userId) {
				// Adding each match at the front reverses the stored order, so the user's newest
				// feedback comes first and page 1 holds the latest ten.
				mine.add(0, f);
			}
		}
		JsonArray arr = new JsonArray();
		for (Feedback f : page(mine, pageNo)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", f.id);
			o.addProperty("feedbackInfo", f.feedbackInfo);
			o.addProperty("feedbackTime", f.feedbackTime);
			arr.add(o);
		}
		return data(arr);
	}

	private String addFeedback(int userId, String content) {
		if (state.user(userId) == null || empty(content)) {
			return msg("4050");
		}
		Feedback f = new Feedback();
		f.id = state.newId("feedback");
		f.userId = userId;
		f.feedbackInfo = content;
		f.feedbackTime = State.now();
		state.feedbacks().add(f);
		return msg("4000");
	}

	/** The feedback itself first, then its replies. */
	private String replies(int feedbackId) {
		Feedback f = state.feedback(feedbackId);
		if (f == null) {
			return msg("4050");
		}
		// The feedback is turned into a Reply with its own id, text and time and with isUser set,
		// so it heads the list as a message from the user.
		Reply first = new Reply();
		first.id = f.id;
		first.context = f.feedbackInfo;
		first.time = f.feedbackTime;
		first.isUser = true;
		List<Reply> list = new ArrayList<Reply>();
		list.add(first);
		list.addAll(f.replies);
		return data(list);
	}

	private String addUserReply(String feedbackId, String context) {
		if (empty(feedbackId) || empty(context)) {
			return msg("4051");
		}
		Feedback f = state.feedback(num(feedbackId));
		if (f == null) {
			return msg("4050");
		}
		Reply r = new Reply();
		r.id = state.newId("reply");
		r.context = context;
		r.time = State.now();
		// Replies added through this action always count as from the user.
		r.isUser = true;
		f.replies.add(r);
		return msg("4000");
	}

	// ---- news, charity and pages ----

	private String dynamicList(int type, int pageNo) {
		List<Dynamic> list = new ArrayList<Dynamic>();
		for (Dynamic d : state.dynamics()) {
			if (d.type == type) {
				list.add(d);
			}
		}
		// The list is sorted newest first by comparing publishTime as text, so that text must sort
		// in time order.
		list.sort((a, b) -> b.publishTime.compareTo(a.publishTime));
		JsonArray arr = new JsonArray();
		for (Dynamic d : page(list, pageNo)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", d.id);
			o.addProperty("title", d.title);
			o.addProperty("publishTime", d.publishTime);
			o.addProperty("abstract_", d.abstract_);
			o.addProperty("picture", d.picture);
			arr.add(o);
		}
		return data(arr);
	}

	private String dynamicPage(int id) {
		Dynamic d = state.dynamic(id);
		return d == null ? msg("4050") : msg(state.pageBase() + "pages/" + pageName(d) + ".html");
	}

	/** The page name of a news (news_ID) or charity (charity_ID) item. */
	public static String pageName(Dynamic d) {
		// Type 1 is news and every other type gets the charity_ prefix; StandInServer.webPage
		// looks pages up by this same name, so the two must change together.
		return (d.type == 1 ? "news_" : "charity_") + d.id;
	}

	// ---- helpers ----

	public static String msg(String code) {
		// The code is placed between quotes without escaping; callers pass fixed codes or page
		// addresses.
		return "{\"msg\":\"" + code + "\"}";
	}

	/** A data reply: bare JSON data, with no "msg" key. */
	private String data(Object o) {
		return gson.toJson(o);
	}

	private static <T> List<T> page(List<T> list, int pageNo) {
		// Pages start at 1, and 0 or -1 count as 1: pageNo 3 gives rows 20 to 29, and past the end
		// both bounds clamp to the size, so the page is empty.
		int from = (Math.max(pageNo, 1) - 1) * PAGE_SIZE;
		// The slice is copied, so the result is not a view onto the State's list.
		return new ArrayList<T>(list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size())));
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** The number a parameter holds, -1 when it holds none. */
	public static int num(String s) {
		try {
			// Surrounding spaces are trimmed; null or non-numeric text throws here and becomes -1,
			// so " 12 " gives 12 and "abc" gives -1.
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
