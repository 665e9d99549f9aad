/*
 * Turns each request's values into a compact JSON string through the private json helper, which
 * takes alternating keys and values; array, choices and featureValues shape list-valued fields
 * first. Every builder is static and builds a fresh object, so calls share no state and can come
 * in any order.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds each request's p_msg: a JSON object of the request's values. */
public class RequestBuilder {

	/**
	 * Protected so RequestMessageBuilder can extend it; the builders are static, so no instance is
	 * needed.
	 */
	protected RequestBuilder() {
	}

	/** A JSON object from key, value pairs; a null value is left out. */
	private static String json(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			// Reads the arguments two at a time: an odd count makes keysAndValues[i + 1] throw
			// ArrayIndexOutOfBoundsException, and a key that is not a String throws
			// ClassCastException. With no arguments the loop is skipped and the result is "{}".
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			// The checked JSONException, thrown when the library rejects a name or value, is
			// rethrown unchecked so the builders need no throws clause.
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}

	private static JSONArray array(ArrayList<String> values) {
		// A null list gives null, so json drops the key altogether; an empty list still sends []
		// and the order is kept.
		return values == null ? null : new JSONArray(values);
	}

	/** The chosen value of each option, by option name, in order. */
	private static JSONObject choices(ArrayList<ProductOption> options) {
		// A LinkedHashMap keeps the options' order; a repeated name keeps its first position but
		// takes the later value. The list must not be null, and an empty one gives {}.
		Map<String, String> choices = new LinkedHashMap<String, String>();
		for (ProductOption option : options) {
			choices.put(option.getName(), option.getSelectedValue());
		}
		return new JSONObject(choices);
	}

	/** The value of each feature, in order; "" where none is chosen. */
	private static JSONArray featureValues(ArrayList<Feature> features) {
		JSONArray values = new JSONArray();
		// A null list gives [] here, unlike array(), so "features" is always present in a price
		// request. Example: three features with the middle one unchosen give ["a","","c"].
		if (features != null) {
			for (Feature feature : features) {
				values.put(feature.getFeatureValue() == null ? "" : feature.getFeatureValue().getValue());
			}
		}
		return values;
	}

	public static String buildOverrideTypes() {
		// Sends "{}", as this request carries no values.
		return json();
	}

	public static String buildGetBasketCount() {
		return json();
	}

	public static String buildInsertIntoBasket(Activity activity, boolean update, String basketId, String quantity,
			String unitCode, String reserved6, String accountRef, String promoCode1, String supplierId, String promoCode2,
			String filterCode1, String filterCode2, String filterCode3, String filterCode4, String filterCode5,
			String salesOffice, String filterCode8A, String filterCode8B, String sku, String productName,
			String reserved21, String campaignId, String supplierName, String reserved24, String filterCode9A,
			String filterCode9B, String reserved27, String pricingFilter201, String reserved29, String pricingFilter202,
			String pricingFilter901A, String pricingFilter901B, String pricingFilter2101, String pricingFilter101,
			String pricingFilter601, String override, String condType, String overrideReason, String bomLogic,
			String sellerPrice, ArrayList<String> extras, ArrayList<String> options) {
		// update becomes a JSON true or false, and unitCode goes under the key "sellingUnit"; null
		// extras or options drop their keys, while empty lists send [].
		return json("update", update, "basketId", basketId, "quantity", quantity, "sellingUnit", unitCode,
				"accountRef", accountRef, "promoCode1", promoCode1, "supplierId", supplierId, "promoCode2", promoCode2,
				"filterCode1", filterCode1, "filterCode2", filterCode2, "filterCode3", filterCode3,
				"filterCode4", filterCode4, "filterCode5", filterCode5, "salesOffice", salesOffice,
				"filterCode8A", filterCode8A, "filterCode8B", filterCode8B, "sku", sku, "productName", productName,
				"campaignId", campaignId, "supplierName", supplierName, "filterCode9A", filterCode9A,
				"filterCode9B", filterCode9B, "pricingFilter201", pricingFilter201, "pricingFilter202", pricingFilter202,
				"pricingFilter901A", pricingFilter901A, "pricingFilter901B", pricingFilter901B,
				"pricingFilter2101", pricingFilter2101, "pricingFilter101", pricingFilter101,
				"pricingFilter601", pricingFilter601, "override", override, "condType", condType,
				"overrideReason", overrideReason, "bomLogic", bomLogic, "sellerPrice", sellerPrice,
				"extras", array(extras), "options", array(options));
	}

	public static String buildCalculatePriceForType(String sku, String accountRef, String quantity, String supplierId,
			String sellingUnit, String code1, String code2, String quantityFlag, String type) {
		return json("sku", sku, "accountRef", accountRef, "quantity", quantity, "supplierId", supplierId,
				"sellingUnit", sellingUnit, "code1", code1, "code2", code2, "quantityFlag", quantityFlag, "type", type);
	}

	public static String buildCalculatePrice(String sku, String accountRef, String quantity, String supplierId,
			String sellingUnit, String code1, String code2, String quantityFlag, OrderDetails orderDetails) {
		// Unlike buildCalculatePriceForType, the type and seller price come from orderDetails,
		// which must not be null, along with the chosen feature values.
		return json("sku", sku, "accountRef", accountRef, "quantity", quantity, "supplierId", supplierId,
				"sellingUnit", sellingUnit, "code1", code1, "code2", code2, "quantityFlag", quantityFlag,
				"features", featureValues(orderDetails.getFeatures()), "type", orderDetails.getOverrideType(),
				"sellerPrice", orderDetails.getSellerPrice());
	}

	public static String buildListExtra(String supplierId, String sku, ArrayList<String> selected) {
		return json("supplierId", supplierId, "sku", sku, "selected", array(selected));
	}

	public static String buildFetchChildSku(String sku, ArrayList<ProductOption> options) {
		// The options list must not be null; choices() turns it into an object of option name to
		// chosen value.
		return json("sku", sku, "options", choices(options));
	}

	public static String buildCountProductOptions(String sku) {
		return json("sku", sku);
	}

	/** Asks for the values of one option, given the options chosen before it. */
	public static String buildProductOptionValues(String sku, ArrayList<ProductOption> chosen, String option) {
		return json("sku", sku, "options", choices(chosen), "option", option);
	}

	public static String buildDeleteFavourites(String sku, String supplierId) {
		return json("sku", sku, "supplierId", supplierId);
	}

	public static String buildDisplayTechSheet(String sku, String supplierId) {
		return json("sku", sku, "supplierId", supplierId);
	}

	public static String buildListSellingUnits(String sku, String supplierId) {
		return json("sku", sku, "supplierId", supplierId);
	}

	public static String buildGetDefaultDelivery(String accountRef, String supplierId, String sku) {
		return json("accountRef", accountRef, "supplierId", supplierId, "sku", sku);
	}

	public static String buildAddToFavourites(String sku, String supplierId, String accountRef, String campaignId) {
		return json("sku", sku, "supplierId", supplierId, "accountRef", accountRef, "campaignId", campaignId);
	}

	public static String buildCheckForExistingSku(ArrayList<String> featureValues, String sku, String supplierId,
			String pricingRef, String sellingUnit) {
		// The feature values arrive as plain strings here and pass through array(), so a null list
		// drops the "features" key instead of sending [].
		return json("features", array(featureValues), "sku", sku, "supplierId", supplierId, "pricingRef", pricingRef,
				"sellingUnit", sellingUnit);
	}

	public static String buildPrePlus(String sku, String supplierId, String basketId) {
		return json("sku", sku, "supplierId", supplierId, "basketId", basketId);
	}

	public static String buildCompanySearchMessage(String companyName, String registrationNumber, String vatNumber,
			String website) {
		return json("companyName", companyName, "registrationNumber", registrationNumber, "vatNumber", vatNumber,
				"website", website);
	}

	public static String buildNotifyUserMessage(String userId) {
		return json("userId", userId);
	}
}
