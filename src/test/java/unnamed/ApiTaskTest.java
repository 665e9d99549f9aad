/*
 * Tests ApiTask against the test server. send() builds the three form fields the server reads
 * (p_module, p_usr_id and p_msg), runs an ApiTask with an Outcome as its listener, and waits until
 * either callback has set apiName. The tests check which listener argument is filled for list
 * replies and for object replies. They also check that an HTTP error status and an unreachable
 * server both end in onFailure.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivenex.swiftcloud.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class ApiTaskTest extends AppTest {

	/** Records the one outcome of a request. */
	private static class Outcome implements ApiListener {
		/**
		 * Both callbacks set apiName, so send() uses it as the signal that the request has
		 * finished.
		 */
		String apiName;
		Object response;
		ArrayList<?> lst;
		Exception error;

		public void onResponse(String apiName, Object response, ArrayList<?> lst) {
			this.apiName = apiName;
			this.response = response;
			this.lst = lst;
		}

		public void onFailure(String apiName, Exception error) {
			this.apiName = apiName;
			this.error = error;
		}
	}

	private static Outcome send(String module, String msg) throws InterruptedException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("p_module", module));
		parameters.add(new BasicNameValuePair("p_usr_id", "demo"));
		parameters.add(new BasicNameValuePair("p_msg", msg));
		final Outcome outcome = new Outcome();
		new ApiTask(app(), parameters, module, outcome).execute();
		await(() -> outcome.apiName != null);
		return outcome;
	}

	@Test
	public void aListReplyFillsLstAndAnObjectReplyFillsResponse() throws Exception {
		// ListSellingUnits replies with a JSON array, which arrives as SellingUnit objects in lst
		// while response stays null.
		Outcome units = send("ListSellingUnits", RequestBuilder.buildListSellingUnits("BOLT-M10", "SUP1"));
		assertNull(units.response);
		assertEquals(2, units.lst.size());
		assertEquals("BX50", ((SellingUnit) units.lst.get(1)).getCode());
		assertEquals("Box of 50", ((SellingUnit) units.lst.get(1)).getName());

		// DisplayTechSheet replies with an object, which arrives as a TechSheetResponse in
		// response while lst stays null.
		Outcome sheet = send("DisplayTechSheet", RequestBuilder.buildDisplayTechSheet("GLOVE", "SUP1"));
		assertNull(sheet.lst);
		TechSheetResponse techSheet = (TechSheetResponse) sheet.response;
		assertEquals("Ok", techSheet.getStatus());
		assertEquals("glove-safety.html", techSheet.getFiles().get(1).getFileName());
	}

	@Test
	public void anHttpErrorOrAStoppedServerEndsInOnFailure() throws Exception {
		// With no options chosen, the server does not narrow the product to exactly one child, so
		// it answers 404. The failure message must carry that status.
		Outcome noChild = send("FetchChildSKu", RequestBuilder.buildFetchChildSku("CHAIR", new ArrayList<ProductOption>()));
		assertEquals("FetchChildSKu", noChild.apiName);
		assertTrue(noChild.error.getMessage().contains("HTTP 404"));
		assertNull(noChild.response);

		// Once the server is stopped, the connection itself fails, so the error is an IOException
		// and not a status error.
		server.stop();
		Outcome down = send("GetBasketCount", RequestBuilder.buildGetBasketCount());
		assertTrue(down.error instanceof java.io.IOException);
	}
}
