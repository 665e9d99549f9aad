/*
 * Walks once through a start under Robolectric, printing what is shown rather than asserting it,
 * so it passes unless a wait or a cast fails. It searches companies, opens the bolt's order screen
 * with an image and waits for its first price, then takes the service the screens started and runs
 * it until it posts a notification. print walks each screen's view tree and writes out the visible
 * text.
 */
package com.mivenex.swiftcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivenex.aaaoriental.R;
import com.mivenex.swiftcloud.background.NotificationServiceBackground;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The host's part of a start (run by Launcher, not a test): starts the stub server, stores a user
 * id as the sign-in would, opens the company search and a product's order screen, runs the
 * message service the screens start, and prints what each shows.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("Stub server: " + server.baseUrl() + ", signed in as " + app().getUserId());

		// Typing the name and clicking search fills the company list from the stub server.
		YourCompanySetupSearch search = Robolectric.buildActivity(YourCompanySetupSearch.class).setup().get();
		((EditText) search.findViewById(R.id.edtCompanyName)).setText("oriental");
		search.findViewById(R.id.btnSerach).performClick();
		ListView companies = (ListView) search.findViewById(R.id.lstCompany);
		await(() -> companies.getAdapter() != null);
		System.out.println("\n== Company search: \"oriental\"");
		print(search.findViewById(R.id.relHeader));
		for (int i = 0; i < companies.getAdapter().getCount(); i++) {
			// Each match's newlines are replaced by spaces so it prints on one line.
			System.out.println("  match: " + companies.getAdapter().getItem(i).toString().replace('\n', ' '));
		}

		Intent product = new Intent(app(), Order.class).putExtra("pName", "Hex bolt M10 x 50").putExtra("sku", "BOLT-M10")
				.putExtra("sID", "SUP1").putExtra("bPrice", "0.40").putExtra("bUnit", "Each").putExtra("company", "Oriental Trading Ltd")
				.putExtra("stock", "500").putExtra("accRef", "ACC100").putExtra("countextra", "0").putExtra("countpreplus", "0")
				.putExtra("url", server.baseUrl() + "files/bolt.png");
		Order order = Robolectric.buildActivity(Order.class, product).setup().get();
		Spinner units = (Spinner) order.findViewById(R.id.spnQuantityUnits);
		await(() -> units.getAdapter() != null);
		// The first price is fetched five seconds after opening, so the clock is advanced before
		// waiting for the total.
		advance(Duration.ofSeconds(5));
		TextView total = (TextView) order.findViewById(R.id.txtValue3);
		await(() -> total.length() > 0);
		System.out.println("\n== Order: quantity " + ((EditText) order.findViewById(R.id.edtQuantity)).getText() + " "
				+ units.getSelectedItem() + " (units: " + units.getAdapter().getCount() + ")");
		print(order.findViewById(R.id.relDetails));
		System.out.println("  Add to basket enabled: " + order.findViewById(R.id.btnAddAnother).isEnabled());

		// The message service is only started by the screens, not run; building it here makes it
		// run.
		Intent started = shadowOf(app()).getNextStartedService();
		System.out.println("\n== Started by the screens: " + started.getComponent().getClassName());
		Robolectric.buildService(NotificationServiceBackground.class, started).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			// Each notification's expanded layout is inflated into views so that its text can be
			// printed.
			print(notification.bigContentView.apply(app(), null));
		}
	}

	/** Prints the text of every visible TextView under the view. */
	private static void print(View view) {
		// A hidden view's children are skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Editable fields and empty text views are left out.
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// Lists and spinners are not walked, since their children come from adapters; the company
		// matches are printed separately for that reason.
		if (view instanceof ViewGroup && !(view instanceof ListView) && !(view instanceof Spinner)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
