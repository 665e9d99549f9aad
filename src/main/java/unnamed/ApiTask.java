/*
 * The server URL is fixed when the task is built. The request, the JSON parse and the choice of
 * reply class by module name all run in doInBackground, which returns the object, a list or the
 * caught exception. onPostExecute then sorts that result by type into onFailure or onResponse on
 * the UI thread. A non-200 status, an unknown module name, and a reply that is neither an object
 * nor an array all end in onFailure.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mivenex.swiftcloud.SwiftCloudApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * One server request: POSTs the form fields to the server URL setting and turns the JSON reply
 * into the module's reply class, a JSON array into a list of it. With three arguments the context
 * is told the outcome as an ApiListener; with four, only the given listener is.
 */
public class ApiTask extends AsyncTask<Void, Void, Object> {

	/**
	 * Keyed by the apiName passed to the constructor, so any name missing here fails every reply.
	 */
	private static final Map<String, Class<?>> REPLY_TYPES = new HashMap<String, Class<?>>();

	static {
		REPLY_TYPES.put("CompanySearch", CompanyItem.class);
		REPLY_TYPES.put("NotifyUser", NotifyUserResponse.class);
		REPLY_TYPES.put("ListSellingUnits", SellingUnit.class);
		REPLY_TYPES.put("GetDefaultDelivery", DefaultDelivery.class);
		REPLY_TYPES.put("CalculatePrice", CalculatePriceResponse.class);
		REPLY_TYPES.put("InsertIntoBasket", ApiResponse.class);
		REPLY_TYPES.put("GetBasketCount", ApiResponse.class);
		REPLY_TYPES.put("AddToFavourites", ApiResponse.class);
		REPLY_TYPES.put("DeleteFavourites", ApiResponse.class);
		REPLY_TYPES.put("DisplayTechSheet", TechSheetResponse.class);
		REPLY_TYPES.put("OverrideTypes", OverrideTypesResponse.class);
		REPLY_TYPES.put("CountProductOptions1", ProductOptionListResponse.class);
		REPLY_TYPES.put("ProductOptionValues", ListExtraResponse.class);
		REPLY_TYPES.put("FetchChildSKu", ChildSkuResponse.class);
		REPLY_TYPES.put("CheckForExistingSku", ExistingSkuResponse.class);
		REPLY_TYPES.put("PrePlus1", PrePlusResponse.class);
		// Maps ListExtra1 through ListExtra4 to the same reply class.
		for (int level = 1; level <= 4; level++) {
			REPLY_TYPES.put("ListExtra" + level, ListExtraResponse.class);
		}
	}

	private final String serverUrl;
	private final List<NameValuePair> parameters;
	private final String apiName;
	private final ApiListener listener;

	public ApiTask(Context context, List<NameValuePair> parameters, String apiName) {
		// Casts the context, so a context that is not an ApiListener throws ClassCastException
		// here.
		this(context, parameters, apiName, (ApiListener) context);
	}

	public ApiTask(Context context, List<NameValuePair> parameters, String apiName, ApiListener listener) {
		// Read once, so a change to the setting after this point does not reach this task.
		this.serverUrl = SwiftCloudApplication.getInstance().getServerUrl();
		this.parameters = parameters;
		this.apiName = apiName;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
			// Waits up to 15 s to connect and 30 s for data.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : parameters) {
				// Builds the form body, so pairs (p_module, X) and (p_msg, "a b") give
				// "p_module=X&p_msg=a+b". A null value is sent as an empty string.
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), "UTF-8"));
				form.append('=').append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200 becomes an exception and so a failure callback.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(apiName + ": HTTP " + connection.getResponseCode());
			}
			JsonElement reply = JsonParser.parseString(read(connection.getInputStream()));
			Class<?> type = REPLY_TYPES.get(apiName);
			// Rejects JSON primitives and null as well as unmapped names.
			if (type == null || !(reply.isJsonArray() || reply.isJsonObject())) {
				throw new IOException(apiName + ": unexpected reply " + reply);
			}
			if (reply.isJsonArray()) {
				// The parameterized type makes Gson build instances of the reply class instead of
				// generic maps.
				return new Gson().fromJson(reply, TypeToken.getParameterized(ArrayList.class, type).getType());
			}
			return new Gson().fromJson(reply, type);
		} catch (Exception e) {
			// Returned rather than thrown, so the error reaches the UI thread as the result.
			return e;
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	@Override
	protected void onPostExecute(Object result) {
		// Exception is tested first. A list result arrives as lst with response null, and anything
		// else as response with lst null.
		if (result instanceof Exception) {
			listener.onFailure(apiName, (Exception) result);
		} else if (result instanceof ArrayList) {
			listener.onResponse(apiName, null, (ArrayList<?>) result);
		} else {
			listener.onResponse(apiName, result, null);
		}
	}
}
