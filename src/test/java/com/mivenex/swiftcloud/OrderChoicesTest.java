/*
 * Drives the order screen's choice paths under Robolectric against the stub server: chained
 * extras, PrePlus feature lists of three adapter kinds, product options picked on a separate list
 * screen, and price-override types. Each test opens a product through OrderTest's helpers and then
 * moves through the screen in the order a user would, waiting on server request counts or on
 * displayed text rather than on fixed delays. The private helpers find the extra rows, feature
 * inputs and option items, so the tests can act on the screen the way its own listeners expect.
 * Server request counts show which calls each step makes.
 */
package com.mivenex.swiftcloud;

import static com.mivenex.swiftcloud.OrderTest.open;
import static com.mivenex.swiftcloud.OrderTest.orderDetails;
import static com.mivenex.swiftcloud.OrderTest.product;
import static com.mivenex.swiftcloud.OrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivenex.aaaoriental.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import unnamed.ListFeatureAdapter;
import unnamed.MixedFeatureAdapter;
import unnamed.ProductOption;
import unnamed.SimpleFeatureAdapter;

public class OrderChoicesTest extends AppTest {

	/**
	 * Parent layout that holds one child row per extra level currently shown.
	 */
	private static LinearLayout extras(Order order) {
		return (LinearLayout) order.findViewById(R.id.llListExtraParent);
	}

	/**
	 * Each extra row keeps its choices in a spinner with the same id, so the row index picks the
	 * level.
	 */
	private static Spinner level(Order order, int row) {
		return (Spinner) extras(order).getChildAt(row).findViewById(R.id.spnListExtraSpinner);
	}

	private static Intent shirt() {
		// A countextra of 4 lets the screen chain up to four extra levels.
		return product("SHIRT", "Polo shirt", "12.00", "Each", "80").putExtra("countextra", "4");
	}

	@Test
	public void eachExtraAsksForTheNextLevelAndAChangeDropsTheLaterOnes() throws Exception {
		Order order = open(shirt());
		await(() -> extras(order).getChildCount() == 1);
		// Position 0 of a level holds its prompt rather than a value.
		assertEquals("Colour", level(order, 0).getItemAtPosition(0));
		int[] choices = {1, 2, 1, 2};
		for (int row = 0; row < 4; row++) {
			level(order, row).setSelection(choices[row], false);
			final int levels = row + 2;
			// Each selection adds the next row until the cap: choosing in row 0 gives 2 rows, row
			// 1 gives 3, row 2 gives 4, and row 3 leaves it at min(5, 4) = 4.
			await(() -> extras(order).getChildCount() == Math.min(levels, 4));
		}
		await(() -> server.received("PrePlus1") == 1);
		// One extra request per selection, whichever level it asked for, so the four selections
		// make four requests in all.
		assertEquals(4, server.received("ListExtra1") + server.received("ListExtra2") + server.received("ListExtra3")
				+ server.received("ListExtra4"));

		// Changing the first level refetches the second level's list, a second ListExtra2 request,
		// and drops rows 3 and 4, leaving the second level back on its prompt.
		level(order, 0).setSelection(2, false);
		await(() -> server.received("ListExtra2") == 2);
		await(() -> extras(order).getChildCount() == 2);
		assertEquals("White", level(order, 0).getSelectedItem());
		assertEquals("Size", level(order, 1).getSelectedItem());
	}

	@Test
	public void preselectedExtrasRestoreAndAddNeedsFourOfThem() throws Exception {
		// The options list gives one value per level, in level order, for the screen to select as
		// it builds the chain.
		Order order = open(shirt().putStringArrayListExtra("options",
				new ArrayList<String>(Arrays.asList("White", "L", "Long", "Embroidered"))));
		await(() -> server.received("PrePlus1") == 1);
		assertEquals("L", level(order, 1).getSelectedItem());
		assertEquals("Embroidered", level(order, 3).getSelectedItem());
		// The price request is only made five seconds after the quantity is set, so the clock is
		// moved on before the total is read.
		advance(Duration.ofSeconds(5));
		awaitText(text(order, R.id.txtValue3), "12.00");
		order.findViewById(R.id.btnAddAnother).performClick();
		await(() -> server.received("InsertIntoBasket") == 1);

		Order cap = open(product("CAP", "Baseball cap", "6.00", "Each", "60").putExtra("countextra", "1")
				.putStringArrayListExtra("options", new ArrayList<String>(Arrays.asList("Black"))));
		await(() -> server.received("PrePlus1") == 2);
		// The cap's single level holds Black and asks for nothing after it, so only one row is
		// shown.
		assertEquals("an empty second level ends the chain", 1, extras(cap).getChildCount());
		cap.findViewById(R.id.btnAddAnother).performClick();
		assertEquals("Please select all items", ShadowToast.getTextOfLatestToast());
		// Add is refused with a toast, and the count stays at the bolt's single insert.
		assertEquals(1, server.received("InsertIntoBasket"));
	}

	/** The row the feature adapter makes for a feature: its prompt, then its input. */
	private static View input(ListView list, int position) {
		// Builds a fresh row from the adapter, so what is typed or chosen in it reaches the
		// adapter's own listeners; child 0 is the prompt and child 1 the input.
		return ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(1);
	}

	private static void chooseFrom(Spinner spinner, int position) {
		// Calls the spinner's listener directly, passing the position as the id and no item view.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
	}

	/** Opens a product with PrePlus features and waits for its feature list and its first price. */
	private static ListView features(Intent product, Class<?> adapter, String lineTotal) throws Exception {
		// A countpreplus of 1 makes the screen show the feature list in place of extras; the waits
		// confirm which adapter kind the stub's features produced and that the first price has
		// come back.
		Order order = open(product.putExtra("countpreplus", "1"));
		ListView features = (ListView) order.findViewById(R.id.lstProductFeatureList);
		await(() -> adapter.isInstance(features.getAdapter()));
		awaitText(text(order, R.id.txtValue3), lineTotal);
		return features;
	}

	@Test
	public void mixedFeaturesLeadToTheMatchingSkuOrTheServersDialog() throws Exception {
		ListView features = features(product("DOOR", "Internal door", "95.00", "Each", "10"),
				MixedFeatureAdapter.class, "95.00");
		Order order = (Order) features.getContext();
		assertEquals(View.VISIBLE, features.getVisibility());
		// Each of the door's features starts with a default value, which is enough to make the
		// line addable.
		assertTrue("the defaults complete the features", order.findViewById(R.id.btnAddAnother).isEnabled());

		((EditText) input(features, 0)).setText("900");
		await(() -> lastMessage() != null);
		// The 900 width is not paired with Oak in the stub's catalogue, so the server answers with
		// a message instead of a SKU.
		assertEquals("No product has 900, Oak", lastMessage());
		chooseFrom((Spinner) input(features, 1), 2);
		// The label and the SKU are separated by two non-breaking spaces.
		awaitText(text(order, R.id.txtSKU), "SKU\u00a0\u00a0DOOR-900-WHT");
		assertEquals("Internal door 900 mm white", text(order, R.id.txtProductName).getText().toString());
		awaitText(text(order, R.id.txtValue3), "120.00");
		// The typed value is kept in the order details as the first feature's value.
		assertEquals("900", orderDetails().getAsJsonArray("features").get(0).getAsJsonObject()
				.getAsJsonObject("featureValue").get("value").getAsString());
	}

	@Test
	public void listFeaturesStartCollapsedButTheFirstAndNeedAllValues() throws Exception {
		ListView features = features(product("PAINT", "Wall paint 5 l", "20.00", "Tin", "40"),
				ListFeatureAdapter.class, "20.00");
		Order order = (Order) features.getContext();
		// None of the paint's features has a default, so Add starts disabled.
		assertFalse("no defaults: not yet addable", order.findViewById(R.id.btnAddAnother).isEnabled());

		chooseFrom((Spinner) input(features, 0), 1);
		assertFalse(order.findViewById(R.id.btnAddAnother).isEnabled());
		ViewGroup finish = (ViewGroup) features.getAdapter().getView(1, null, features);
		// Every list feature after the first starts collapsed, showing only its header, and the
		// header click expands it.
		assertEquals("collapsed", 1, finish.getChildCount());
		finish.getChildAt(0).performClick();
		// The expanded state is held by the adapter, so a fresh row for position 1 now carries its
		// spinner.
		chooseFrom((Spinner) input(features, 1), 1);
		awaitText(text(order, R.id.txtSKU), "SKU\u00a0\u00a0PAINT-RED-MATT");
		awaitText(text(order, R.id.txtValue3), "22.00");
		assertTrue(order.findViewById(R.id.btnAddAnother).isEnabled());
	}

	@Test
	public void simpleFeaturesGoBackToTheOrderAndPriceForAType() throws Exception {
		ListView features = features(product("SIGN", "Engraved sign", "15.00", "Each", "30"),
				SimpleFeatureAdapter.class, "15.00");
		Order order = (Order) features.getContext();
		assertTrue(order.findViewById(R.id.btnAddAnother).isEnabled());

		((EditText) input(features, 0)).setText("");
		// An empty value leaves a feature unanswered, which disables Add.
		assertFalse("a feature without a value", order.findViewById(R.id.btnAddAnother).isEnabled());
		((EditText) input(features, 0)).setText("Reception");
		assertTrue(order.findViewById(R.id.btnAddAnother).isEnabled());
		// Simple features never ask the server to check for an existing SKU.
		assertEquals(0, server.received("CheckForExistingSku"));

		((EditText) order.findViewById(R.id.edtQuantity)).setText("2");
		// Repricing for a type shows the loading dialog until the answer arrives; with quantity 2
		// at 15.00 each the line total becomes 30.00.
		order.calculatePriceForType("PRICE", true, "caller");
		assertTrue(loadingShown());
		awaitText(text(order, R.id.txtValue3), "30.00");
	}

	private static ListView options(Order order) {
		return (ListView) order.findViewById(R.id.lstNewProductFeatureList);
	}

	private static ProductOption option(Order order, int position) {
		return (ProductOption) options(order).getAdapter().getItem(position);
	}

	/** Taps an option, picks a value on the list screen it opens and hands the choice back. */
	private static void choose(Order order, int position, String value) throws InterruptedException {
		// Tapping an option starts the value list for a result instead of changing anything on the
		// order screen.
		options(order).performItemClick(null, position, position);
		Intent started = shadowOf(order).getNextStartedActivityForResult().intent;
		ProductOptionsList list = Robolectric.buildActivity(ProductOptionsList.class, started).setup().get();
		ListAdapter values = list.getListView().getAdapter();
		// The list fills after a server call, so the loop below waits until it holds more than one
		// entry.
		await(() -> values.getCount() > 1);
		for (int i = 0; i < values.getCount(); i++) {
			if (value.equals(values.getItem(i))) {
				list.getListView().performItemClick(null, i, i);
			}
		}
		// Hands the list's result intent back as though it had finished with RESULT_OK.
		shadowOf(order).receiveResult(started, Activity.RESULT_OK, shadowOf(list).getResultIntent());
	}

	@Test
	public void optionsChosenInOrderLeadToTheChildSkuAndItsPrice() throws Exception {
		setting("use_product_options", "Y");
		Order order = open(product("CHAIR", "Office chair", "80.00", "Each", "27"));
		await(() -> options(order).getAdapter() != null);
		// With product options switched on, the extras area is hidden.
		assertEquals(View.GONE, extras(order).getVisibility());
		assertEquals(2, options(order).getAdapter().getCount());

		options(order).performItemClick(null, 1, 1);
		// Options have to be chosen in order, so tapping the second before the first starts no
		// screen.
		assertNull("Material opens only once Colour is chosen", shadowOf(order).getNextStartedActivityForResult());
		choose(order, 0, "Grey");
		assertEquals("Grey", option(order, 0).getSelectedValue());
		choose(order, 1, "Mesh");
		awaitText(text(order, R.id.txtSKU), "SKU\u00a0\u00a0CHAIR-GRY-MESH");
		assertEquals("Office chair grey mesh", text(order, R.id.txtProductName).getText().toString());
		// Once every option is chosen, the child SKU's name, stock and price replace the parent's.
		assertEquals("Stock\u00a0\u00a07", text(order, R.id.txtStock).getText().toString());
		awaitText(text(order, R.id.txtValue3), "85.00");
	}

	@Test
	public void noSelectionClearsTheLaterOptionsAndAddMarksTheUnchosen() throws Exception {
		setting("use_product_options", "Y");
		Order order = open(product("CHAIR", "Office chair", "80.00", "Each", "27"));
		await(() -> options(order).getAdapter() != null);
		choose(order, 0, "Black");
		choose(order, 1, "Leather");
		await(() -> server.received("FetchChildSKu") == 1);
		// Choosing no selection for the first option also clears every option after it.
		choose(order, 0, ProductOptionsList.NO_SELECTION);
		assertNull(option(order, 0).getSelectedValue());
		assertNull(option(order, 1).getSelectedValue());

		choose(order, 0, "Black");
		order.findViewById(R.id.btnAddAnother).performClick();
		// Add flags only the options still unchosen and sends no insert; no second child SKU fetch
		// is made, because the chain was never complete again.
		assertTrue(option(order, 1).isHighlighted());
		assertFalse(option(order, 0).isHighlighted());
		assertEquals(0, server.received("InsertIntoBasket"));
		assertEquals(1, server.received("FetchChildSKu"));
	}

	@Test
	public void overrideTypesAndSellerPriceReprice() throws Exception {
		setting("override_price", "Y");
		// The override price extra fills the seller price, and with the first override type the
		// line total is that price, 30.00.
		Order order = open(OrderTest.bolt().putExtra("overrideprice", "30"));
		Spinner types = (Spinner) order.findViewById(R.id.spnPricePercentage);
		await(() -> types.getAdapter() != null);
		assertTrue(types.isEnabled());
		assertEquals("30", text(order, R.id.edtSellerPrice).getText().toString());
		awaitText(text(order, R.id.txtValue3), "30.00");
		assertEquals("30", orderDetails().get("sellerPrice").getAsString());

		types.setSelection(1, false);
		// The DISC type treats the seller price as a percentage off the base price: 0.40 less 30%
		// is 0.28.
		awaitText(text(order, R.id.txtValue3), "0.28");
		assertEquals("DISC", orderDetails().get("overrideType").getAsString());

		EditText sellerPrice = (EditText) order.findViewById(R.id.edtSellerPrice);
		sellerPrice.setText("50");
		// The seller price is applied when its field loses focus, giving 0.40 less 50%, which is
		// 0.20.
		sellerPrice.getOnFocusChangeListener().onFocusChange(sellerPrice, false);
		awaitText(text(order, R.id.txtValue3), "0.20");

		order.findViewById(R.id.ibtnSellerPriceCalc).performClick();
		Intent started = shadowOf(order).getNextStartedActivityForResult().intent;
		Calculator calculator = Robolectric.buildActivity(Calculator.class, started).setup().get();
		// The first child of the calculator's layout takes the expression and the second works it
		// out.
		ViewGroup layout = (ViewGroup) ((ViewGroup) calculator.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) layout.getChildAt(0)).setText("12.5*2-5/2");
		layout.getChildAt(1).performClick();
		shadowOf(order).receiveResult(started, Activity.RESULT_OK, shadowOf(calculator).getResultIntent());
		// 12.5*2 - 5/2 is 25 - 2.5 = 22.5, which is written back with two decimals.
		assertEquals("22.50", sellerPrice.getText().toString());
	}
}
