/*
 * Covers the order screen's plain product path under Robolectric against the stub server: opening
 * a product, delayed pricing, quantity, promo code and unit changes, price display settings, the
 * add-to-basket outcomes, favourites, tech sheets, linked screens, the basket badge, closing the
 * screen and restoring a saved order. The static helpers build the product intent, open the screen
 * and wait for its selling units or first price, and turn the app's order details into JSON.
 * OrderChoicesTest reuses these helpers, so changes to them affect both classes. Timing is driven
 * by advancing the clock; server request counts prove which calls were made.
 */
package com.mivenex.swiftcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivenex.aaaoriental.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.SavedOrder;

public class OrderTest extends AppTest {

	/** The extras a product list puts for a product of the stub's catalogue. */
	static Intent product(String sku, String name, String price, String unit, String stock) {
		// Zero counts of extras and PrePlus features keep the screen on the plain product path;
		// the other extras are the account, campaign and basket the order is placed against.
		return new Intent(app(), Order.class).putExtra("pName", name).putExtra("sku", sku).putExtra("sID", "SUP1")
				.putExtra("bPrice", price).putExtra("bUnit", unit).putExtra("company", "Oriental Trading Ltd")
				.putExtra("stock", stock).putExtra("accRef", "ACC100").putExtra("campID", "C1").putExtra("basketID", "B1")
				.putExtra("countextra", "0").putExtra("countpreplus", "0");
	}

	static Intent bolt() {
		return product("BOLT-M10", "Hex bolt M10 x 50", "0.40", "Each", "500");
	}

	/** Opens the order screen and waits for its selling units. */
	static Order open(Intent intent) throws InterruptedException {
		return open(Robolectric.buildActivity(Order.class, intent));
	}

	static Order open(ActivityController<Order> controller) throws InterruptedException {
		Order order = controller.setup().get();
		Spinner units = (Spinner) order.findViewById(R.id.spnQuantityUnits);
		// The selling units come from a server call, so their adapter appearing marks the screen
		// as loaded.
		await(() -> units.getAdapter() != null);
		return order;
	}

	/** Opens the order screen and waits for the price that comes 5 s after the quantity is set. */
	static Order openPriced(Intent intent, String lineTotal) throws InterruptedException {
		Order order = open(intent);
		advance(Duration.ofSeconds(5));
		awaitText(text(order, R.id.txtValue3), lineTotal);
		return order;
	}

	static TextView text(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	static JsonObject orderDetails() {
		// Serialising through Gson lets tests read the order details' fields by name.
		return new Gson().toJsonTree(app().getOrderDetails()).getAsJsonObject();
	}

	@Test
	public void opensAProductAndPricesItFiveSecondsAfterTheQuantity() throws Exception {
		Order order = open(bolt());
		assertEquals("Hex bolt M10 x 50", text(order, R.id.txtProductName).getText().toString());
		assertEquals("SKU\u00a0\u00a0BOLT-M10", text(order, R.id.txtSKU).getText().toString());
		assertEquals("Stock\u00a0\u00a0500", text(order, R.id.txtStock).getText().toString());
		assertEquals("0.40 Each", text(order, R.id.txtBasePrice).getText().toString());
		assertEquals("Oriental Trading Ltd", text(order, R.id.txtCompanyName).getText().toString());
		assertEquals("1", text(order, R.id.edtQuantity).getText().toString());
		// The bolt is sold by the single unit or by the box of 50.
		assertEquals(2, ((Spinner) order.findViewById(R.id.spnQuantityUnits)).getAdapter().getCount());
		// The delivery details arrive from a separate call after the screen opens.
		await(() -> orderDetails().has("deliveryCode"));
		assertEquals("LS1 4AB", orderDetails().get("deliveryPostcode").getAsString());

		advance(Duration.ofSeconds(4));
		// The short real-time sleep gives any request fired by the four-second advance time to
		// reach the server before the count is checked; none should, since pricing waits five
		// seconds.
		Thread.sleep(300);
		assertEquals(0, server.received("CalculatePrice"));
		advance(Duration.ofSeconds(1));
		awaitText(text(order, R.id.txtValue3), "0.40");
		assertEquals("Line total", text(order, R.id.txtLabel3).getText().toString());
		assertTrue(order.findViewById(R.id.btnAddAnother).isEnabled());
		assertEquals("EA", orderDetails().get("sellingUnit").getAsString());
	}

	@Test
	public void quantityPromoAndUnitReprice() throws Exception {
		Order order = openPriced(bolt(), "0.40");
		EditText quantity = (EditText) order.findViewById(R.id.edtQuantity);
		assertFalse(loadingShown());
		quantity.setText("10");
		// Action 6 is the Done key, which prices at once rather than after the delay.
		quantity.onEditorAction(6);
		assertTrue("the loading dialog shows while the price is fetched", loadingShown());
		// Ten bolts at 0.40 give 4.00.
		awaitText(text(order, R.id.txtValue3), "4.00");
		assertFalse(loadingShown());

		((EditText) order.findViewById(R.id.edtSKUPromoCode)).setText("SAVE10");
		advance(Duration.ofSeconds(5));
		// SAVE10 takes 10% off: 4.00 less 0.40 is 3.60, and the discount is shown in the code
		// field.
		awaitText(text(order, R.id.txtValue3), "3.60");
		assertEquals("10", text(order, R.id.edtCode1).getText().toString());

		((Spinner) order.findViewById(R.id.spnQuantityUnits)).setSelection(1);
		// Switching to the box unit reprices at once: 10 boxes of 50 at 0.40 is 200.00, less 10%
		// gives 180.00.
		awaitText(text(order, R.id.txtValue3), "180.00");
		assertEquals("Box of 50", text(order, R.id.txtBaseUnit).getText().toString());
	}

	@Test
	public void addButtonNeedsAnOkPriceAndAQuantity() throws Exception {
		Order order = openPriced(bolt(), "0.40");
		EditText quantity = (EditText) order.findViewById(R.id.edtQuantity);
		quantity.setText("501");
		quantity.onEditorAction(6);
		await(() -> lastMessage() != null);
		// The server refuses more than the 500 in stock and its message is shown as a dialog.
		assertEquals("Only 500 in stock", lastMessage());
		assertFalse(order.findViewById(R.id.btnAddAnother).isEnabled());

		quantity.setText("2");
		quantity.onEditorAction(6);
		awaitText(text(order, R.id.txtValue3), "0.80");
		assertTrue(order.findViewById(R.id.btnAddAnother).isEnabled());

		quantity.setText("");
		((Spinner) order.findViewById(R.id.spnQuantityUnits)).setSelection(1);
		awaitText(text(order, R.id.txtValue3), "20.00");
		// One box of 50 at 0.40 gives 20.00, but Add stays disabled while the quantity field is
		// empty.
		assertFalse("a blank quantity is priced as 1 but not added", order.findViewById(R.id.btnAddAnother).isEnabled());
	}

	@Test
	public void priceDisplayShowsHidesOrReplacesThePrices() throws Exception {
		setting("price_display", "N");
		Order hidden = openPriced(bolt(), "0.40");
		assertEquals(View.INVISIBLE, hidden.findViewById(R.id.txtBasePrice).getVisibility());
		// With price_display N the prices are hidden, though the line total is still fetched.
		assertEquals(View.GONE, hidden.findViewById(R.id.linPrice).getVisibility());
		assertEquals(View.INVISIBLE, hidden.findViewById(R.id.imgPriceAndQuantityBreaks).getVisibility());

		setting("price_display", "Call for price");
		Order replaced = open(bolt());
		assertEquals("Call for price", text(replaced, R.id.txtBasePrice).getText().toString());
		advance(Duration.ofSeconds(5));
		// Any other price_display value replaces every price on the screen, and the price breaks
		// stay hidden.
		awaitText(text(replaced, R.id.txtValue3), "Call for price");
		assertEquals(View.VISIBLE, replaced.findViewById(R.id.linPrice).getVisibility());
		assertEquals("Call for price", text(replaced, R.id.txtValue1).getText().toString());
		assertEquals(View.INVISIBLE, replaced.findViewById(R.id.imgPriceAndQuantityBreaks).getVisibility());
	}

	@Test
	public void clearingTheQuantityDisablesAddAndCancelsThePendingPrice() throws Exception {
		Order order = openPriced(bolt(), "0.40");
		EditText quantity = (EditText) order.findViewById(R.id.edtQuantity);
		quantity.setText("7");
		// The clear button appears once a quantity is typed.
		assertEquals(View.VISIBLE, order.findViewById(R.id.ibtnQuantity).getVisibility());
		order.findViewById(R.id.ibtnQuantity).performClick();
		assertEquals("", quantity.getText().toString());
		assertFalse(order.findViewById(R.id.btnAddAnother).isEnabled());
		advance(Duration.ofSeconds(6));
		Thread.sleep(300);
		// Clearing cancels the price request that typing queued, so after six seconds only
		// openPriced's request has been made.
		assertEquals(1, server.received("CalculatePrice"));

		((EditText) order.findViewById(R.id.edtSKUPromoCode)).setText("SAVE10");
		order.findViewById(R.id.ibtnSKUPromoCode).performClick();
		// Clearing the promo code also empties the discount field it filled.
		assertEquals("", text(order, R.id.edtSKUPromoCode).getText().toString());
		assertEquals("", text(order, R.id.edtCode1).getText().toString());
	}

	@Test
	public void addToBasketGoesBackWithTheSkuOrToSearchAndOffer() throws Exception {
		Order order = openPriced(bolt(), "0.40");
		order.findViewById(R.id.btnAddAnother).performClick();
		await(() -> order.isFinishing());
		assertEquals("Item added to basket", ShadowToast.getTextOfLatestToast());
		assertEquals("1", app().getBasketCount());
		assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
		// When opened from a list, the screen finishes with the added SKU as its result.
		assertEquals("BOLT-M10", shadowOf(order).getResultIntent().getStringExtra("sku"));

		app().setOpenedFromSearch(true);
		Order fromSearch = openPriced(bolt(), "0.40");
		fromSearch.findViewById(R.id.btnAddAnother).performClick();
		await(() -> fromSearch.isFinishing());
		assertEquals("2", app().getBasketCount());
		// When opened from search, it goes on to the search-and-offer screen instead of returning
		// a result.
		assertEquals(SearchAndOffer.class.getName(),
				shadowOf(fromSearch).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRefusedInsertShowsTheServersDialog() throws Exception {
		Order order = openPriced(bolt(), "0.40");
		((EditText) order.findViewById(R.id.edtQuantity)).setText("501");
		order.findViewById(R.id.btnAddAnother).performClick();
		await(() -> lastMessage() != null);
		assertEquals("Only 500 in stock", lastMessage());
		assertFalse(order.isFinishing());
		// No basket count is stored when the insert is refused.
		assertNull(app().getBasketCount());
	}

	@Test
	public void favouriteOnAndOff() throws Exception {
		Order order = openPriced(bolt(), "0.40");
		View favourite = order.findViewById(R.id.imgFavourite);
		// The view's tag records the favourite state, and the background is swapped to match it.
		assertEquals("unfav", favourite.getTag());
		favourite.performClick();
		await(() -> "fav".equals(favourite.getTag()));
		assertEquals(R.drawable.fav, shadowOf(favourite.getBackground()).getCreatedFromResId());
		assertEquals("Hex bolt M10 x 50 is now a favourite", lastMessage());
		favourite.performClick();
		await(() -> "unfav".equals(favourite.getTag()));
		assertEquals(R.drawable.un_fav, shadowOf(favourite.getBackground()).getCreatedFromResId());
		assertEquals(1, server.received("DeleteFavourites"));
	}

	@Test
	public void oneTechSheetOpensTheViewerElseTheTechSheetScreenAndPriceBreaksFollowThePrice() throws Exception {
		Order order = openPriced(bolt(), "0.40");
		order.findViewById(R.id.imgTechSheet).performClick();
		await(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(order).getNextStartedActivity();
		assertEquals(ProductTechSheetViewer.class.getName(), viewer.getComponent().getClassName());
		// The bolt has a single tech sheet, so its file opens directly in the viewer.
		assertEquals(server.baseUrl() + "files/bolt-m10.html", viewer.getStringExtra("url"));
		// Price breaks are enabled only for products the server lists breaks for.
		assertTrue("price breaks offered", order.findViewById(R.id.imgPriceAndQuantityBreaks).isEnabled());

		Order gloves = openPriced(product("GLOVE", "Work gloves", "3.50", "Pair", "120"), "3.50");
		assertFalse("no price breaks", gloves.findViewById(R.id.imgPriceAndQuantityBreaks).isEnabled());
		gloves.findViewById(R.id.imgTechSheet).performClick();
		// Gloves have more than one sheet, so the tech sheet screen opens with the product's
		// details.
		Intent sheets = shadowOf(gloves).getNextStartedActivity();
		assertEquals(ProductTechSheet.class.getName(), sheets.getComponent().getClassName());
		assertEquals("GLOVE", sheets.getStringExtra("sku"));
		assertEquals("3.50", sheets.getStringExtra("bPrice"));
		assertEquals("SUP1", sheets.getStringExtra("sID"));
	}

	@Test
	public void priceBreaksProductDetailsAndBasketOpenTheirScreens() throws Exception {
		// The url extra gives the product an image, and the logo opens product details only when
		// there is one.
		Order order = openPriced(bolt().putExtra("url", "http://127.0.0.1:1/none.png"), "0.40");
		order.findViewById(R.id.imgPriceAndQuantityBreaks).performClick();
		Intent breaks = shadowOf(order).getNextStartedActivity();
		assertEquals(PriceInOrder.class.getName(), breaks.getComponent().getClassName());
		assertEquals("ACC100", breaks.getStringExtra("accountRef"));
		assertEquals("SUP1", breaks.getStringExtra("suppID"));
		order.findViewById(R.id.imgProductLogo).performClick();
		Intent details = shadowOf(order).getNextStartedActivity();
		assertEquals(ProductDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("BOLT-M10", details.getStringExtra("sku"));
		assertEquals("SUP1", details.getStringExtra("id"));
		order.findViewById(R.id.relBasketCount).performClick();
		assertEquals(Basket.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());

		Order withoutImage = open(bolt());
		withoutImage.findViewById(R.id.imgProductLogo).performClick();
		// Without the url extra, tapping the logo starts nothing.
		assertNull(shadowOf(withoutImage).getNextStartedActivity());
	}

	@Test
	public void basketBadgeShowsTheCountInTheBadgeColourAndHidesAtZero() throws Exception {
		app().setBasketCount("3");
		app().basketBadgeColor = "#00FF00";
		ActivityController<Order> controller = Robolectric.buildActivity(Order.class, bolt());
		Order order = open(controller);
		TextView badge = text(order, R.id.txtBasket);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		// The badge colour #00FF00 becomes the fully opaque ARGB 0xFF00FF00.
		assertEquals(0xFF00FF00, shadowOf((android.graphics.drawable.GradientDrawable) badge.getBackground())
				.getLastSetColor());
		app().setBasketCount("0");
		// The count is read again on resume, and a count of 0 hides the badge.
		controller.pause().resume();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void backButtonAndSwipeGoBackAndBroadcast() throws Exception {
		Order order = open(bolt());
		order.findViewById(R.id.relBackButton).performClick();
		assertTrue(order.isFinishing());
		// Going back broadcasts the order action.
		assertEquals("com.swiftcloud.order", shadowOf(app()).getBroadcastIntents().get(0).getAction());

		Order swiped = open(bolt());
		swipe(swiped);
		// A swipe is ignored until the price has arrived and Add is enabled.
		assertFalse("no swipe back while Add is disabled", swiped.isFinishing());
		advance(Duration.ofSeconds(5));
		await(() -> swiped.findViewById(R.id.btnAddAnother).isEnabled());
		swipe(swiped);
		assertTrue(swiped.isFinishing());
	}

	private static void swipe(Activity activity) {
		long now = SystemClock.uptimeMillis();
		// Moves right by 580 px with 20 px of vertical drift over 100 ms.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 600, 320, 0));
	}

	@Test
	public void menuSearchAndOrderBroadcastsCloseTheScreen() throws Exception {
		for (String action : new String[] {"com.swiftcloud.menu", "com.swiftcloud.search", "com.swiftcloud.order"}) {
			Order order = open(bolt());
			app().sendBroadcast(new Intent(action));
			// Broadcasts are delivered on the main looper, so it is idled before checking.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(action, order.isFinishing());
		}
		// Signed out, nothing is registered, and closing the screen unregisters nothing.
		setting("user_id", "");
		// This create and destroy must not throw when no receiver was registered.
		Robolectric.buildActivity(Order.class, bolt()).create().destroy();
	}

	@Test
	public void aSavedOrdersFirstItemRestoresAndLeavingSavesTheFields() throws Exception {
		app().setSavedOrder(new Gson().fromJson("{items: [{quantity: '3', sellingUnit: 'BX50', skuPromoCode: 'SAVE10',"
				+ " code1: '10', accountRef: 'ACC100', deliveryCode: 'D9'}, {quantity: '8'}]}", SavedOrder.class));
		ActivityController<Order> controller = Robolectric.buildActivity(Order.class, bolt());
		Order order = open(controller);
		assertEquals("3", text(order, R.id.edtQuantity).getText().toString());
		assertEquals("SAVE10", text(order, R.id.edtSKUPromoCode).getText().toString());
		assertEquals("10", text(order, R.id.edtCode1).getText().toString());
		// Three boxes of 50 at 0.40 make 60.00, and SAVE10 takes 10% off, giving 54.00.
		awaitText(text(order, R.id.txtValue3), "54.00");
		assertEquals("Box of 50", ((Spinner) order.findViewById(R.id.spnQuantityUnits)).getSelectedItem().toString());
		assertEquals("D9", orderDetails().get("deliveryCode").getAsString());

		((EditText) order.findViewById(R.id.edtQuantity)).setText("4");
		controller.pause();
		// Pausing writes the current fields back to the order details.
		assertEquals("4", orderDetails().get("quantity").getAsString());
		assertEquals("BX50", orderDetails().get("sellingUnit").getAsString());
	}
}
