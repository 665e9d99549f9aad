package com.mivenex.swiftcloud;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.mivenex.aaaoriental.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class YourCompanySetupSearchTest extends AppTest {

	@Test
	public void searchByNameListsTheMatches() throws Exception {
		YourCompanySetupSearch screen = Robolectric.buildActivity(YourCompanySetupSearch.class).setup().get();
		((EditText) screen.findViewById(R.id.edtCompanyName)).setText("oriental");
		screen.findViewById(R.id.btnSerach).performClick();
		ListView list = (ListView) screen.findViewById(R.id.lstCompany);
		await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
	}
}
