/*
 * Robolectric tests for the YourCompanySetupSearch activity. Each test builds a fresh activity
 * with open(), fills its EditText fields with type(), and presses search with search(), which
 * returns the company ListView once an adapter is set on it. Searches go out as CompanySearch
 * requests to the shared test server. There, every filled field must be a case-insensitive
 * substring of the same company's field, so the expected row counts follow from that rule. Other
 * tests cover the empty-input prompt, the per-field clear buttons, and the basket badge, back
 * button and menu broadcast.
 */
package com.mivenex.swiftcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivenex.aaaoriental.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class YourCompanySetupSearchTest extends AppTest {

	/**
	 * setup() takes the activity through create, start and resume, so its views and listeners
	 * exist before a test types or clicks.
	 */
	private static YourCompanySetupSearch open() {
		return Robolectric.buildActivity(YourCompanySetupSearch.class).setup().get();
	}

	private static void type(YourCompanySetupSearch screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/**
	 * The check is that an adapter exists, not that the list has rows. A search with no match
	 * still ends with an adapter of zero items, as noMatchShowsTheNoRecordText shows.
	 */
	private static ListView search(YourCompanySetupSearch screen) throws InterruptedException {
		screen.findViewById(R.id.btnSerach).performClick();
		ListView list = (ListView) screen.findViewById(R.id.lstCompany);
		await(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void searchByAnyFieldListsTheMatches() throws Exception {
		YourCompanySetupSearch screen = open();
		type(screen, R.id.edtCompanyName, "oriental");
		ListView byName = search(screen);
		assertEquals(2, byName.getAdapter().getCount());
		assertTrue(byName.getAdapter().getItem(0).toString().startsWith("Oriental Trading Ltd"));

		// A new activity is opened so the name typed above cannot narrow the VAT search, since
		// every filled field must match.
		YourCompanySetupSearch byVat = open();
		type(byVat, R.id.edtVATNumber, "gb555666777");
		ListView list = search(byVat);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("Harbour Tools Ltd"));
	}

	@Test
	public void noMatchShowsTheNoRecordText() throws Exception {
		YourCompanySetupSearch screen = open();
		// A name from one company and a website from another cannot both match a single company,
		// so no rows come back.
		type(screen, R.id.edtCompanyName, "oriental");
		type(screen, R.id.edtCompanyWebsite, "harbour");
		assertEquals(0, search(screen).getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoRecordFound).getVisibility());
	}

	@Test
	public void emptyFieldsAskForDetailsAndSendNothing() throws Exception {
		YourCompanySetupSearch screen = open();
		// Text made only of spaces counts as empty: the activity shows the prompt instead of
		// sending a request.
		type(screen, R.id.edtRegistrationNumber, "   ");
		screen.findViewById(R.id.btnSerach).performClick();
		assertEquals("Complete one or more of the fields", lastMessage());
		// The pause gives a request, had one been sent, time to reach the server before its
		// CompanySearch count is read as zero.
		Thread.sleep(200);
		assertEquals(0, server.received("CompanySearch"));
	}

	@Test
	public void clearButtonsShowWithTextAndEmptyTheirField() {
		YourCompanySetupSearch screen = open();
		// Each row pairs an EditText id with the id of its clear button.
		int[][] pairs = {{R.id.edtCompanyName, R.id.ibtnCompanyName}, {R.id.edtRegistrationNumber, R.id.ibtnRegistrationNumber},
				{R.id.edtVATNumber, R.id.ibtnVATNumber}, {R.id.edtCompanyWebsite, R.id.ibtnWebsite}};
		for (int[] pair : pairs) {
			View clear = screen.findViewById(pair[1]);
			// A clear button stays GONE until its field has text, and clearing the field hides it
			// again.
			assertEquals(View.GONE, clear.getVisibility());
			type(screen, pair[0], "x");
			assertEquals(View.VISIBLE, clear.getVisibility());
			clear.performClick();
			assertEquals("", ((TextView) screen.findViewById(pair[0])).getText().toString());
			assertEquals(View.GONE, clear.getVisibility());
		}
	}

	@Test
	public void basketBadgeBasketBackAndMenuBroadcast() {
		// The count is stored before open() so the new activity sees "2" and shows it as the
		// badge.
		app().setBasketCount("2");
		YourCompanySetupSearch screen = open();
		TextView badge = (TextView) screen.findViewById(R.id.txtBasket);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		screen.findViewById(R.id.relBasketCount).performClick();
		// The basket area starts the Basket activity, and shadowOf reports the intent of the next
		// started activity.
		assertEquals(Basket.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.relBackButton).performClick();
		assertTrue(screen.isFinishing());

		// With no stored count, the badge stays GONE.
		app().setBasketCount(null);
		YourCompanySetupSearch closed = open();
		assertEquals(View.GONE, closed.findViewById(R.id.txtBasket).getVisibility());
		app().sendBroadcast(new Intent("com.swiftcloud.menu"));
		// idle() runs the main looper so the menu broadcast reaches the activity's receiver before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(closed.isFinishing());

		// With user_id cleared, the activity is only created and then destroyed. The test passes
		// as long as neither step throws for a signed-out user.
		setting("user_id", "");
		Robolectric.buildActivity(YourCompanySetupSearch.class).create().destroy();
	}
}
