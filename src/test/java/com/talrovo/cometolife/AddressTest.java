/*
 * Drives the address screens of a Phone that runs the app under Robolectric against a local server
 * whose State each test edits before or after launching. Edits made before launch change what the
 * login's places download caches. Edits made after it reach only later requests. Tests act by
 * tapping view ids (written with "#") or visible texts. They then check both what the current
 * screen shows and what the server's State holds. The private helpers read a text view, a
 * spinner's selection or the address rows the manager list has laid out.
 */
package com.talrovo.cometolife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ab.util.AbSharedUtil;
import com.talrovo.cometolife.activity.AddAddressActivity;
import com.talrovo.cometolife.activity.AddressManagerActivity;
import com.talrovo.cometolife.activity.PlaceAnOrderActivity;
import com.talrovo.cometolife.activity.UpAddressActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.State;

/**
 * Delivery addresses (AddressManager, AddAddress and UpAddress screens) and the places data
 * (DowdLoadAllPlaceService and AddressDaoImp) from the launcher, logged in, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AddressTest {

	/**
	 * Built anew in start before every test, and stopped in stop after it.
	 */
	private Phone phone;
	/**
	 * The server's data, edited directly to set up a case or to check what the app sent.
	 */
	private State state;

	@Before
	public void start() throws Exception {
		phone = Phone.withServer();
		state = phone.server.state();
	}

	@After
	public void stop() {
		phone.stop();
	}

	@Test
	public void placesAreCachedAtStartAndFillThePickers() {
		phone.launch().login();
		// The places download during launch and login stores the place data in shared preferences
		// under "address", so one known street name shows the cache was filled.
		assertTrue(AbSharedUtil.getString(phone.current(), "address").contains("江宁路街道"));
		state.places("上海").clear(); // the server now knows no place: what follows comes from the cache
		openManager().tap("新建地址");
		// The server now holds no places, so these picker values can only come from the cache
		// written at start.
		assertEquals("上海市", selected("addspinner_city"));
		assertEquals("黄浦区", selected("addspinner_district"));
		assertEquals("南京东路街道", selected("addspinner_street"));
		// Picking another district refills the street picker, again from the cache.
		phone.tap("#addspinner_district").tap("静安区");
		assertEquals("静安寺街道", selected("addspinner_street"));
	}

	@Test
	public void pickersAskTheServerWithoutTheCache() {
		// A district only the server knows, added to its first city so that seeing it in the
		// picker proves the server was asked.
		State.District changning = new State.District();
		changning.district = "长宁区";
		changning.list = Arrays.asList("华阳路街道");
		state.places("上海").get(0).list.add(changning);
		// A copy is taken before clearing so the same cities can be put back after login.
		List<State.City> places = new ArrayList<>(state.places("上海"));
		state.places("上海").clear(); // the places download at start finds nothing to cache
		phone.launch().login();
		// Restored only after login, so the cache stays empty and the pickers must query the
		// server.
		state.places("上海").addAll(places);
		openManager().tap("新建地址");
		assertEquals("上海市", selected("addspinner_city"));
		phone.tap("#addspinner_district").tap("长宁区");
		assertEquals("华阳路街道", selected("addspinner_street"));
	}

	@Test
	public void addedAddressShowsInTheManager() {
		phone.launch().login();
		openManager().tap("新建地址");
		// The new-address form comes prefilled with the user's contact name and phone.
		assertEquals("kuailai", text("addedit_linkMan"));
		assertEquals("13800000000", text("addedit_linkPhones"));
		phone.tap("#addspinner_district").tap("静安区").tap("#addspinner_street").tap("江宁路街道");
		phone.type("addedit_info", "常德路5号").tap("保存");
		// Saving from the manager returns to the manager rather than going on to an order.
		assertTrue(phone.current() instanceof AddressManagerActivity);
		// The new address is listed after the seeded one, as district + street + detail.
		assertEquals(Arrays.asList("徐汇区徐家汇街道虹桥路1号101室", "静安区江宁路街道常德路5号"), rows());
		// The server stored it second, with the city, district, street and detail picked on the
		// form.
		State.Address a = state.addresses().get(1);
		assertEquals("上海市静安区江宁路街道常德路5号", a.city + a.district + a.street.name + a.houseNum);
		assertEquals("kuailai 13800000000", a.linkMan + " " + a.linkPhone);
	}

	@Test
	public void firstAddressLeadsOnToTheOrderScreen() {
		state.addresses().clear();
		// Clearing the server's addresses before launch makes the basket open the add-address
		// screen.
		phone.launch().login().tap("#mainimg_icon_basket"); // with no address the basket opens 添加地址
		assertTrue(phone.current() instanceof AddAddressActivity);
		// No picker was touched, so the address takes the first district and street, as the next
		// assertion shows.
		phone.type("addedit_info", "常德路5号").tap("保存");
		assertTrue(phone.current() instanceof PlaceAnOrderActivity);
		// Saving here goes straight on to the order screen, which shows the new address.
		assertEquals("黄浦区南京东路街道常德路5号", text("platxt_address"));
		assertEquals(1, state.addresses().size());
		// The only address the user has is made the default.
		assertTrue(state.addresses().get(0).isDefault);
	}

	@Test
	public void emptyDetailAndWrongPhoneAreRefused() {
		phone.launch().login();
		// Saving with nothing filled in is refused on the detail field first.
		openManager().tap("新建地址").tap("保存");
		assertEquals("请填写详细地址", Phone.toast());
		// A seven-digit phone is refused once the detail is present.
		phone.type("addedit_info", "常德路5号").type("addedit_linkPhones", "1380000").tap("保存");
		assertEquals("请填写正确的联系电话", Phone.toast());
		assertTrue(phone.current() instanceof AddAddressActivity);
		// Neither refusal reached the server: only the seeded address is there.
		assertEquals(1, state.addresses().size());
	}

	@Test
	public void managerPagesAndRefreshes() {
		// Ten extra addresses plus the seeded one make 11, one more than the first page of 10
		// holds.
		for (int i = 2; i <= 11; i++) {
			addOnServer("中山东一路" + i + "号");
		}
		phone.launch().login();
		openManager();
		ListView list = (ListView) phone.find("#addmarlist_listview");
		assertEquals(10, list.getCount());
		// Pulling up only loads more when the list is at its last row.
		list.setSelection(9); // the user scrolls to the end of the list
		phone.settle();
		// Kept to check that adding the next page does not jump the list.
		int top = list.getFirstVisiblePosition();
		phone.drag("#Addmain_SwipyRefreshLayout", -300);
		assertEquals(11, list.getCount()); // the next page is added below the ten shown
		assertEquals(top, list.getFirstVisiblePosition());
		// rows reads only laid-out children, so the list is scrolled to show the 11th row before
		// reading it.
		list.setSelection(10);
		phone.settle();
		assertEquals("黄浦区外滩街道中山东一路11号", rows().get(rows().size() - 1));
		phone.drag("#Addmain_SwipyRefreshLayout", -300);
		// With all 11 loaded, another pull up asks for nothing more and says so.
		assertEquals("已显示全部", Phone.toast());
		assertEquals(11, list.getCount());
		list.setSelection(0); // the user scrolls back to the top
		phone.settle();
		// Pulling down at the top reloads page one, which drops the list back to 10 rows.
		phone.drag("#Addmain_SwipyRefreshLayout", 300);
		assertEquals("徐汇区徐家汇街道虹桥路1号101室", rows().get(0));
		assertEquals(10, list.getCount());
	}

	@Test
	public void tappedRowBecomesTheDefault() {
		addOnServer("中山东一路2号");
		phone.launch().login();
		// Tapping a row in the manager makes it the default on the server and stays on this
		// screen.
		openManager().tap("黄浦区外滩街道中山东一路2号");
		assertTrue(phone.current() instanceof AddressManagerActivity);
		assertFalse(state.addresses().get(0).isDefault);
		assertTrue(state.addresses().get(1).isDefault);
	}

	@Test
	public void changedAddressShowsOnTheOrderScreen() {
		addOnServer("中山东一路2号");
		phone.launch().login().tap("#mainimg_icon_basket");
		assertEquals("徐汇区徐家汇街道虹桥路1号101室", text("platxt_address"));
		// The order screen's change-address button opens the manager under that title.
		phone.tap("更换地址");
		assertEquals("更换地址", text("activity_title"));
		// In this mode a tapped row becomes the default and returns to the order screen showing
		// it.
		phone.tap("黄浦区外滩街道中山东一路2号");
		assertTrue(phone.current() instanceof PlaceAnOrderActivity);
		assertEquals("黄浦区外滩街道中山东一路2号", text("platxt_address"));
		assertTrue(state.addresses().get(1).isDefault);
	}

	@Test
	public void editedAddressIsSavedAndShown() {
		phone.launch().login();
		openManager().tap("编辑");
		// The edit screen opens with the saved district and detail already filled in.
		assertEquals("徐汇区", selected("upspinner_district"));
		assertEquals("虹桥路1号101室", text("upedit_info"));
		// The typed detail replaces the whole saved detail, so "101室" is gone afterwards.
		phone.type("upedit_info", "虹桥路9号").tap("保存修改");
		assertEquals("修改成功", Phone.toast());
		assertTrue(phone.current() instanceof AddressManagerActivity);
		assertEquals(Arrays.asList("徐汇区徐家汇街道虹桥路9号"), rows());
		assertEquals("虹桥路9号", state.addresses().get(0).houseNum);
	}

	@Test
	public void editingKeepsTheSavedDistrictAndStreetOfALaterCity() {
		State.District chengqiao = new State.District();
		chengqiao.district = "城桥镇";
		chengqiao.list = Arrays.asList("西门路街道");
		State.City chongming = new State.City();
		chongming.city = "崇明县";
		chongming.list = new ArrayList<State.District>(Arrays.asList(chengqiao));
		// With a city in front of 上海市, the edit pickers must find the saved city by name and not
		// by position.
		state.places("上海").add(0, chongming); // 上海市 is now the second city
		// A saved street that is not the one the place data lists first for 徐汇区.
		state.addresses().get(0).street.name = "天平路街道";
		phone.launch().login();
		openManager().tap("编辑");
		assertEquals("上海市", selected("upspinner_city"));
		assertEquals("徐汇区", selected("upspinner_district"));
		assertEquals("天平路街道", selected("upspinner_street"));
		// Saving untouched pickers must write back the same city, district and street.
		phone.tap("保存修改");
		State.Address a = state.addresses().get(0);
		assertEquals("上海市徐汇区天平路街道", a.city + a.district + a.street.name);
	}

	@Test
	public void placesLookupFailingAfterTheUserLeftIsIgnored() throws Exception {
		// A loopback socket that accepts connections but never replies, so requests hang until it
		// closes.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()); // takes the calls, answers none
		// The app's HTTP goes through this proxy port, so both screens' place requests reach the
		// silent socket.
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		ActivityController<AddAddressActivity> add = Robolectric.buildActivity(AddAddressActivity.class,
				new Intent().putExtra("broaderextra", "AddManager")).setup(); // no places cached: the cities are asked for
		ActivityController<UpAddressActivity> up = Robolectric.buildActivity(UpAddressActivity.class,
				new Intent().putExtra("cityextra", "上海市")).setup();
		add.pause().stop().destroy(); // the user leaves both screens before an answer
		up.pause().stop().destroy();
		// Closing the socket makes the pending requests fail only after both activities are
		// destroyed.
		silent.close(); // the connections are dropped: no network
		phone.settle();
		// A failure that arrives after the screens are gone must show no toast.
		assertEquals(null, Phone.toast());
	}

	@Test
	public void deletingTheFirstRowMakesTheNextTheDefault() {
		addOnServer("中山东一路2号");
		phone.launch().login();
		openManager().tap("删除");
		// Deleting first asks for confirmation.
		assertNotNull(phone.find("确定要删除此条地址吗？"));
		phone.tap("确定");
		assertEquals(Arrays.asList("黄浦区外滩街道中山东一路2号"), rows());
		assertEquals(1, state.addresses().size());
		// Once the first row is deleted, the remaining address becomes the default on the server.
		assertTrue(state.addresses().get(0).isDefault);
		// The manager also shows the default label on the remaining row.
		assertTrue(phone.current().findViewById(R.id.addressmar_default_txt).isShown());
	}

	/**
	 * Reaches the manager through the title menu and the personal centre.
	 */
	private Phone openManager() {
		return phone.tap("#title_rela_id").tap("个人中心").tap("地址管理");
	}

	/** An address of the seeded user, added on the server as if from another phone. */
	private void addOnServer(String houseNum) {
		State.Address a = new State.Address();
		// The server hands out the next free address id.
		a.id = state.newId("address");
		// Owned by the same user as the seeded address, so the manager lists it.
		a.userId = state.addresses().get(0).userId;
		a.province = "上海";
		a.city = "上海市";
		a.district = "黄浦区";
		// District 黄浦区 and street 外滩街道 make each row read "黄浦区外滩街道" + houseNum.
		a.street.name = "外滩街道";
		a.houseNum = houseNum;
		a.linkMan = "kuailai";
		a.linkPhone = "13800000000";
		state.addresses().add(a);
	}

	private String text(String id) {
		return ((TextView) phone.find("#" + id)).getText().toString();
	}

	private String selected(String id) {
		// String.valueOf turns an empty selection into "null" instead of throwing, so the
		// assertion reports the mismatch.
		return String.valueOf(((Spinner) phone.find("#" + id)).getSelectedItem());
	}

	/** The addresses the list shows, top to bottom. */
	private List<String> rows() {
		ListView list = (ListView) phone.find("#addmarlist_listview");
		List<String> out = new ArrayList<String>();
		// Only child views are read, that is the rows laid out on screen, not every item in the
		// adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.addressmar_addressName)).getText().toString());
		}
		return out;
	}
}
