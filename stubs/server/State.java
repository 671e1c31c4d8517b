/* Stand-in for the backend's data store (the server behind /comeonlife/back/... and /service/back/...):
 * users, SMS codes, addresses, places, orders, payments, red packets, cash coupons, feedback, news and
 * charity items, pages, images and the newest version, kept in memory and loaded from seed.json at each start. */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class State {

	public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	public static final String RED_PACKET = "红包";
	public static final String CASH_COUPON = "代金券";
	public static final String DONE = "已完成";

	public static class User {
		public int id;
		public String userName = "";
		public String password = "";
		public String phone = "";
		public String headPhoto = "";
		public String regTime = "";
		public String cid = "";
		/** A user who has not logged in for too long: login answers 4005. */
		public boolean disabled;
	}

	public static class Street {
		public int id;
		public String name = "";
	}

	public static class Address {
		public int id;
		public int userId;
		public String province = "", city = "", district = "";
		public Street street = new Street();
		public String roadName = "", roadNum = "", buildingName = "", houseNum = "";
		public String linkMan = "", linkPhone = "";
		public boolean isDefault;
	}

	/** One row of an order's infoArr; the row typed 鞋数 is the summary row holding the total. */
	public static class Info {
		public String type = "";
		public int number;
		public int money;
	}

	/** One step of an order's timeline (statusArr), newest first. */
	public static class Step {
		public String name = "", statusTime = "", phone = "", status = "";
	}

	public static class Order {
		public int id;
		public int userId;
		public int addressId;
		public String orderTime = "";
		public String orderNo = "";
		public String status = "";
		public String actualStatus = "";
		public String message = "";
		public String remarks = "";
		public boolean isDonate;
		public List<Info> infoArr = new ArrayList<Info>();
		public List<Step> statusArr = new ArrayList<Step>();
	}

	public static class PayRecord {
		public int id, orderId;
		public String payWay = "", money = "", useId = "", useType = "", time = "";
	}

	/** A red packet or a cash coupon (type 红包 / 代金券); userId 0 = not yet redeemed (scannable). */
	public static class Coupon {
		public int id;
		public int userId;
		public String type = "";
		public int money;
		public String password = "";
		/** Days of validity, counted from the start date. */
		public int days;
		public String start = "";
		public boolean used;
	}

	public static class Reply {
		public int id;
		public String context = "", time = "";
		public boolean isUser;
	}

	public static class Feedback {
		public int id, userId;
		public String feedbackInfo = "", feedbackTime = "";
		public List<Reply> replies = new ArrayList<Reply>();
	}

	/** A news (type 1) or charity (type 2) item. */
	public static class Dynamic {
		public int id, type;
		public String title = "", publishTime = "", picture = "", body = "";
		@SerializedName("abstract")
		public String abstract_ = "";
	}

	public static class Page {
		public String title = "", body = "";
	}

	public static class City {
		public String city;
		public List<District> list;
	}

	public static class District {
		public String district;
		public List<String> list;
	}

	public static class Version {
		public int versionCode;
		public String versionName, downloadUrl;
	}

	/** The shape of seed.json. */
	static class Seed {
		String pageBase, defaultHead;
		Version version;
		Map<String, List<City>> places;
		List<Step> timeline;
		Map<String, String> images;
		Map<String, Page> about;
		Page platform;
		List<Dynamic> dynamics;
		List<Coupon> cashCoupons;
		List<SeedUser> users;
	}

	static class SeedUser extends User {
		List<Address> addresses = new ArrayList<Address>();
		List<Coupon> redPackets = new ArrayList<Coupon>();
		List<Coupon> cashCoupons = new ArrayList<Coupon>();
		List<Order> orders = new ArrayList<Order>();
		List<Feedback> feedbacks = new ArrayList<Feedback>();
	}

	private final Map<String, Integer> lastIds = new HashMap<String, Integer>();
	private final Random random = new Random();
	private Seed seed;
	private final List<User> users = new ArrayList<User>();
	private final List<Address> addresses = new ArrayList<Address>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<PayRecord> payRecords = new ArrayList<PayRecord>();
	private final List<Coupon> coupons = new ArrayList<Coupon>();
	private final List<Feedback> feedbacks = new ArrayList<Feedback>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private byte[] apk;

	/** Loads a fresh state from the class path resource /server/seed.json. */
	public static State load() throws IOException {
		State s = new State();
		try (InputStreamReader in = new InputStreamReader(State.class.getResourceAsStream("/server/seed.json"), StandardCharsets.UTF_8)) {
			s.seed = new Gson().fromJson(in, Seed.class);
		}
		s.fill();
		return s;
	}

	private void fill() throws IOException {
		LocalDate today = LocalDate.now();
		for (SeedUser su : seed.users) {
			User u = new User();
			u.id = newId("user");
			u.userName = su.userName;
			u.password = su.password;
			u.phone = su.phone;
			u.headPhoto = su.headPhoto;
			u.regTime = su.regTime;
			u.disabled = su.disabled;
			users.add(u);
			for (Address a : su.addresses) {
				a.id = newId("address");
				a.userId = u.id;
				a.street.id = streetId(a.province, a.city, a.district, a.street.name);
				addresses.add(a);
			}
			for (Coupon c : su.redPackets) {
				addUserCoupon(c, u, RED_PACKET, today);
			}
			for (Coupon c : su.cashCoupons) {
				addUserCoupon(c, u, CASH_COUPON, today);
			}
			for (Order o : su.orders) {
				// the seed names the state; the timeline up to it is built here
				String target = o.status;
				LocalDateTime t = LocalDateTime.parse(o.orderTime, TIME);
				o.id = newId("order");
				o.userId = u.id;
				List<Address> own = addressesOf(u.id);
				o.addressId = own.isEmpty() ? 0 : own.get(0).id;
				o.status = "";
				for (Step step : seed.timeline) {
					moveTo(o, step.status, t);
					t = t.plusHours(3);
					if (step.status.equals(target)) {
						break;
					}
				}
				orders.add(o);
			}
			for (Feedback f : su.feedbacks) {
				f.id = newId("feedback");
				f.userId = u.id;
				for (Reply r : f.replies) {
					r.id = newId("reply");
				}
				feedbacks.add(f);
			}
		}
		for (Coupon c : seed.cashCoupons) {
			c.id = newId("coupon");
			c.type = CASH_COUPON;
			coupons.add(c);
		}
		for (Map.Entry<String, String> e : seed.images.entrySet()) {
			files.put(e.getKey(), png(Color.decode(e.getValue())));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			// kept uncompressed, so that a download takes a few reads
			zip.setLevel(Deflater.NO_COMPRESSION);
			zip.putNextEntry(new ZipEntry("assets/version.txt"));
			zip.write(("快来生活 " + seed.version.versionName + "\n").repeat(2000).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		apk = out.toByteArray();
	}

	private void addUserCoupon(Coupon c, User u, String type, LocalDate today) {
		c.id = newId("coupon");
		c.userId = u.id;
		c.type = type;
		c.start = today.toString();
		coupons.add(c);
	}

	private static byte[] png(Color color) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.WHITE);
		g.fillOval(28, 28, 40, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- access for tests and for the calls ----

	/** The next id of a kind of record ("user", "address", "order", "coupon", "payRecord", "feedback", "reply"). */
	public int newId(String kind) {
		int id = lastIds.getOrDefault(kind, 0) + 1;
		lastIds.put(kind, id);
		return id;
	}

	public static String now() {
		return LocalDateTime.now().format(TIME);
	}

	public List<User> users() {
		return users;
	}

	public List<Address> addresses() {
		return addresses;
	}

	public List<Order> orders() {
		return orders;
	}

	public List<PayRecord> payRecords() {
		return payRecords;
	}

	public List<Coupon> coupons() {
		return coupons;
	}

	public List<Feedback> feedbacks() {
		return feedbacks;
	}

	public List<Dynamic> dynamics() {
		return seed.dynamics;
	}

	/** SMS codes by phone number; a test may read the code sent or put its own. */
	public Map<String, String> smsCodes() {
		return smsCodes;
	}

	/** Images and uploads by path relative to /comeonlife/ (e.g. "images/kl_logo.png"). */
	public Map<String, byte[]> files() {
		return files;
	}

	public byte[] apk() {
		return apk;
	}

	public Version version() {
		return seed.version;
	}

	public String pageBase() {
		return seed.pageBase;
	}

	public String defaultHead() {
		return seed.defaultHead;
	}

	public Map<String, Page> about() {
		return seed.about;
	}

	public Page platform() {
		return seed.platform;
	}

	public List<Step> timeline() {
		return seed.timeline;
	}

	public List<City> places(String province) {
		List<City> list = seed.places.get(province);
		return list == null ? new ArrayList<City>() : list;
	}

	public User user(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	public User userByPhone(String phone) {
		for (User u : users) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public User userByName(String name) {
		for (User u : users) {
			if (u.userName.equals(name)) {
				return u;
			}
		}
		return null;
	}

	public Address address(int id) {
		for (Address a : addresses) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	/** A user's addresses, the default first. */
	public List<Address> addressesOf(int userId) {
		List<Address> list = new ArrayList<Address>();
		for (Address a : addresses) {
			if (a.userId == userId) {
				if (a.isDefault) {
					list.add(0, a);
				} else {
					list.add(a);
				}
			}
		}
		return list;
	}

	public Order order(int id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	/** A user's orders, newest first; done = only the 已完成 ones, else only the others. */
	public List<Order> ordersOf(int userId, boolean done) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders) {
			if (o.userId == userId && DONE.equals(o.actualStatus) == done) {
				list.add(0, o);
			}
		}
		return list;
	}

	public boolean hasOrders(int userId) {
		for (Order o : orders) {
			if (o.userId == userId) {
				return true;
			}
		}
		return false;
	}

	/** Moves an order to the given state of the timeline (e.g. 已送达), adding its step on top of statusArr. */
	public void moveTo(Order o, String status, LocalDateTime time) {
		for (Step s : seed.timeline) {
			if (s.status.equals(status)) {
				Step step = new Step();
				step.name = s.name;
				step.phone = s.phone;
				step.status = s.status;
				step.statusTime = time.format(TIME);
				o.statusArr.add(0, step);
			}
		}
		o.status = status;
		o.actualStatus = status;
		// the order number is made when the shoes are picked up ("取件后生成")
		if ("".equals(o.orderNo) && stateIndex(status) >= stateIndex("已取件")) {
			o.orderNo = "KL" + time.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", o.id);
		}
	}

	/** The state after the order's current one on the timeline. */
	public String nextState(Order o) {
		int i = stateIndex(o.actualStatus);
		return seed.timeline.get(Math.min(i + 1, seed.timeline.size() - 1)).status;
	}

	private int stateIndex(String status) {
		for (int i = 0; i < seed.timeline.size(); i++) {
			if (seed.timeline.get(i).status.equals(status)) {
				return i;
			}
		}
		return -1;
	}

	/** A user's red packets or cash coupons, newest first. */
	public List<Coupon> couponsOf(int userId, String type) {
		List<Coupon> list = new ArrayList<Coupon>();
		for (Coupon c : coupons) {
			if (c.userId == userId && c.type.equals(type)) {
				list.add(0, c);
			}
		}
		return list;
	}

	public Coupon couponByPassword(String password) {
		for (Coupon c : coupons) {
			if (c.password.equals(password)) {
				return c;
			}
		}
		return null;
	}

	/** Days left before the coupon runs out (0 when it has). */
	public static int daysLeft(Coupon c) {
		long left = c.days - ChronoUnit.DAYS.between(LocalDate.parse(c.start), LocalDate.now());
		return (int) Math.max(0, left);
	}

	public static String couponStatus(Coupon c) {
		if (c.used) {
			return "已使用";
		}
		return daysLeft(c) < 1 ? "已过期" : "未使用";
	}

	public Feedback feedback(int id) {
		for (Feedback f : feedbacks) {
			if (f.id == id) {
				return f;
			}
		}
		return null;
	}

	public Dynamic dynamic(int id) {
		for (Dynamic d : seed.dynamics) {
			if (d.id == id) {
				return d;
			}
		}
		return null;
	}

	/** The id of a street: its place in the province's tree, counted from 1 (0 when unknown). */
	public int streetId(String province, String city, String district, String name) {
		int id = 0;
		for (City c : places(province)) {
			for (District d : c.list) {
				for (String s : d.list) {
					id++;
					if (c.city.equals(city) && d.district.equals(district) && s.equals(name)) {
						return id;
					}
				}
			}
		}
		return 0;
	}

	/** Makes, remembers and returns a 6-digit SMS code for the phone. */
	public String newSmsCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		return code;
	}
}
