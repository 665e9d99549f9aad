/*
 * Holds one saved order line as fields with getters only, each returning its stored value
 * unchanged. Most getters share their names with OrderDetails' setters, e.g. getDeliveryPostcode
 * and setDeliveryPostcode, so a line can be copied into the order being built field by field.
 */
package unnamed;

import java.util.ArrayList;

/** One line of a saved order. */
public class SavedOrderItem {

	/**
	 * Every String field reads null when the saved data does not carry it, and nothing here
	 * replaces that with a default.
	 */
	private String accountRef;
	private String deliveryAddress1;
	private String deliveryAddress2;
	private String deliveryAddress3;
	private String deliveryAddress4;
	private String deliveryTown;
	private String deliveryCounty;
	private String deliveryPostcode;
	private String deliveryCountry;
	private String deliveryCode;
	private String deliveryContact;
	private String deliveryName;
	private String deliveryPhone;
	private String deliveryDate;
	private String deliveryNotes;
	private String campaignId;
	private String lineId;
	private String basketId;
	private String condType;
	private String productName;
	/**
	 * Quantity and the price values stay text as stored; nothing here parses or checks them.
	 */
	private String quantity;
	private String sellingUnit;
	private String sku;
	private String supplierId;
	private String supplierName;
	private String priceCode;
	private String overrideReason;
	private String overrideValue;
	private String skuPromoCode;
	private String code1;
	private String bomLogic;
	private String pricingFilter;
	/**
	 * A primitive, so it reads false when not set, while the Strings read null.
	 */
	private boolean hasPrePlus;
	private ArrayList<String> extraOptions;

	public String getAccountRef() {
		return accountRef;
	}

	public String getDeliveryAddress1() {
		return deliveryAddress1;
	}

	public String getDeliveryAddress2() {
		return deliveryAddress2;
	}

	public String getDeliveryAddress3() {
		return deliveryAddress3;
	}

	public String getDeliveryAddress4() {
		return deliveryAddress4;
	}

	public String getDeliveryTown() {
		return deliveryTown;
	}

	public String getDeliveryCounty() {
		return deliveryCounty;
	}

	public String getDeliveryPostcode() {
		return deliveryPostcode;
	}

	public String getDeliveryCountry() {
		return deliveryCountry;
	}

	public String getDeliveryCode() {
		return deliveryCode;
	}

	public String getDeliveryContact() {
		return deliveryContact;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public String getDeliveryPhone() {
		return deliveryPhone;
	}

	public String getDeliveryDate() {
		return deliveryDate;
	}

	public String getDeliveryNotes() {
		return deliveryNotes;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public String getLineId() {
		return lineId;
	}

	public String getBasketId() {
		return basketId;
	}

	public String getCondType() {
		return condType;
	}

	public String getProductName() {
		return productName;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getSellingUnit() {
		return sellingUnit;
	}

	public String getSku() {
		return sku;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public String getPriceCode() {
		return priceCode;
	}

	public String getOverrideReason() {
		return overrideReason;
	}

	public String getOverrideValue() {
		return overrideValue;
	}

	public String getSkuPromoCode() {
		return skuPromoCode;
	}

	public String getCode1() {
		return code1;
	}

	public String getBomLogic() {
		return bomLogic;
	}

	public String getPricingFilter() {
		return pricingFilter;
	}

	/**
	 * Named hasPrePlus rather than isHasPrePlus; OrderDetails takes the value through
	 * setHasPrePlus.
	 */
	public boolean hasPrePlus() {
		return hasPrePlus;
	}

	/**
	 * Returns the held list itself, not a copy, so a caller that edits it changes this item, and
	 * it may be null.
	 */
	public ArrayList<String> getExtraOptions() {
		return extraOptions;
	}
}
