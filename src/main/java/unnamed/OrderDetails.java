/*
 * Holds one order line's values as plain String fields with getters and setters, plus a PrePlus
 * flag and two lists; nothing is checked or converted when a value is stored.
 * RequestBuilder.buildCalculatePrice reads the features, override type and seller price straight
 * from this object. The delivery fields share their names with SavedOrderItem's getters, and the
 * filter and pricing codes share theirs with buildInsertIntoBasket's parameters, so values can be
 * carried across by name.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The order line being built, shared by the screens through SwiftCloudApplication. The codes read
 * here and not set are filled by the screens that reopen an order; they travel with the insert.
 */
public class OrderDetails {

	/**
	 * Every String field starts as null and none is given a default here, so a value passed on
	 * unset drops out of any request JSON built from it.
	 */
	private String accountRef;
	private String campaignId;
	/**
	 * Quantity is kept as text, as entered or received; it is not parsed or range-checked here, so
	 * a value such as "0" or "abc" is stored as is.
	 */
	private String quantity;
	private String skuPromoCode;
	private String code1;
	private String condType;
	private String overrideReason;
	private String bomLogic;
	/**
	 * buildCalculatePrice sends this under the key "type" and sellerPrice under "sellerPrice", so
	 * both should be set before that request is built or their keys are left out.
	 */
	private String overrideType;
	private String sellerPrice;
	private String sku;
	private String productName;
	private String supplierId;
	private String supplierName;
	private String basketId;
	private String lineId;
	/**
	 * The delivery fields are set one by one and are named like SavedOrderItem's getters, e.g.
	 * getDeliveryTown and setDeliveryTown, so a saved line's delivery can be copied across field
	 * for field.
	 */
	private String deliveryCode;
	private String deliveryName;
	private String deliveryContact;
	private String deliveryAddress1;
	private String deliveryAddress2;
	private String deliveryAddress3;
	private String deliveryAddress4;
	private String deliveryTown;
	private String deliveryCounty;
	private String deliveryPostcode;
	private String deliveryCountry;
	private String deliveryPhone;
	private String deliveryDate;
	private String deliveryNotes;
	/**
	 * Prices are stored as strings with no arithmetic or formatting here; any parsing happens
	 * where they are used.
	 */
	private String priceCode;
	private String netPrice;
	private String grossPrice;
	private String overrideValue;
	private String pricingFilter;
	private String lineNotes;
	private String prePlusId;
	private String promoCode1;
	private String promoCode2;
	private String filterCode1;
	private String filterCode2;
	private String filterCode3;
	private String filterCode4;
	private String filterCode5;
	private String salesOffice;
	private String filterCode8A;
	private String filterCode8B;
	private String filterCode9A;
	/**
	 * These numbered filter codes carry the same names as buildInsertIntoBasket's parameters, e.g.
	 * getPricingFilter202 and pricingFilter202, so that call can pass each getter in its place.
	 */
	private String pricingFilter202;
	private String pricingFilter901A;
	private String pricingFilter901B;
	private String pricingFilter2101;
	private String pricingFilter601;
	private String override;
	/** The code of the selling unit. */
	private String sellingUnit;
	/**
	 * A primitive, so it is false until setHasPrePlus is called, unlike the String fields, which
	 * start null.
	 */
	private boolean hasPrePlus;
	private ArrayList<String> extraOptions;
	/**
	 * buildCalculatePrice turns this list into an array of chosen values through getFeatures;
	 * while it is null the request still carries an empty "features" array.
	 */
	private ArrayList<Feature> features;

	public String getAccountRef() {
		return accountRef;
	}

	public void setAccountRef(String accountRef) {
		this.accountRef = accountRef;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getSkuPromoCode() {
		return skuPromoCode;
	}

	public void setSkuPromoCode(String skuPromoCode) {
		this.skuPromoCode = skuPromoCode;
	}

	public String getCode1() {
		return code1;
	}

	public void setCode1(String code1) {
		this.code1 = code1;
	}

	public String getCondType() {
		return condType;
	}

	public void setCondType(String condType) {
		this.condType = condType;
	}

	public String getOverrideReason() {
		return overrideReason;
	}

	public void setOverrideReason(String overrideReason) {
		this.overrideReason = overrideReason;
	}

	public String getBomLogic() {
		return bomLogic;
	}

	public void setBomLogic(String bomLogic) {
		this.bomLogic = bomLogic;
	}

	public String getOverrideType() {
		return overrideType;
	}

	public void setOverrideType(String overrideType) {
		this.overrideType = overrideType;
	}

	public String getSellerPrice() {
		return sellerPrice;
	}

	public void setSellerPrice(String sellerPrice) {
		this.sellerPrice = sellerPrice;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public void setBasketId(String basketId) {
		this.basketId = basketId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public void setDeliveryCode(String deliveryCode) {
		this.deliveryCode = deliveryCode;
	}

	public void setDeliveryName(String deliveryName) {
		this.deliveryName = deliveryName;
	}

	public void setDeliveryContact(String deliveryContact) {
		this.deliveryContact = deliveryContact;
	}

	public void setDeliveryAddress1(String deliveryAddress1) {
		this.deliveryAddress1 = deliveryAddress1;
	}

	public void setDeliveryAddress2(String deliveryAddress2) {
		this.deliveryAddress2 = deliveryAddress2;
	}

	public void setDeliveryAddress3(String deliveryAddress3) {
		this.deliveryAddress3 = deliveryAddress3;
	}

	public void setDeliveryAddress4(String deliveryAddress4) {
		this.deliveryAddress4 = deliveryAddress4;
	}

	public void setDeliveryTown(String deliveryTown) {
		this.deliveryTown = deliveryTown;
	}

	public void setDeliveryCounty(String deliveryCounty) {
		this.deliveryCounty = deliveryCounty;
	}

	public void setDeliveryPostcode(String deliveryPostcode) {
		this.deliveryPostcode = deliveryPostcode;
	}

	public void setDeliveryCountry(String deliveryCountry) {
		this.deliveryCountry = deliveryCountry;
	}

	public void setDeliveryPhone(String deliveryPhone) {
		this.deliveryPhone = deliveryPhone;
	}

	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setDeliveryNotes(String deliveryNotes) {
		this.deliveryNotes = deliveryNotes;
	}

	public void setPriceCode(String priceCode) {
		this.priceCode = priceCode;
	}

	public void setNetPrice(String netPrice) {
		this.netPrice = netPrice;
	}

	public void setGrossPrice(String grossPrice) {
		this.grossPrice = grossPrice;
	}

	public void setOverrideValue(String overrideValue) {
		this.overrideValue = overrideValue;
	}

	public void setPricingFilter(String pricingFilter) {
		this.pricingFilter = pricingFilter;
	}

	public void setLineNotes(String lineNotes) {
		this.lineNotes = lineNotes;
	}

	public void setPrePlusId(String prePlusId) {
		this.prePlusId = prePlusId;
	}

	public String getPromoCode1() {
		return promoCode1;
	}

	public String getPromoCode2() {
		return promoCode2;
	}

	public String getFilterCode1() {
		return filterCode1;
	}

	public String getFilterCode2() {
		return filterCode2;
	}

	public String getFilterCode3() {
		return filterCode3;
	}

	public String getFilterCode4() {
		return filterCode4;
	}

	public String getFilterCode5() {
		return filterCode5;
	}

	public String getSalesOffice() {
		return salesOffice;
	}

	public String getFilterCode8A() {
		return filterCode8A;
	}

	public String getFilterCode8B() {
		return filterCode8B;
	}

	public String getFilterCode9A() {
		return filterCode9A;
	}

	public String getPricingFilter202() {
		return pricingFilter202;
	}

	public String getPricingFilter901A() {
		return pricingFilter901A;
	}

	public String getPricingFilter901B() {
		return pricingFilter901B;
	}

	public String getPricingFilter2101() {
		return pricingFilter2101;
	}

	public String getPricingFilter601() {
		return pricingFilter601;
	}

	public String getOverride() {
		return override;
	}

	/**
	 * Reads the sellingUnit field that setSellingUnit writes; the getter and setter names differ,
	 * so search for both when renaming.
	 */
	public String getSellingUnitCode() {
		return sellingUnit;
	}

	public void setSellingUnit(String sellingUnit) {
		this.sellingUnit = sellingUnit;
	}

	public void setHasPrePlus(boolean hasPrePlus) {
		this.hasPrePlus = hasPrePlus;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show in
	 * this order line.
	 */
	public void setExtraOptions(ArrayList<String> extraOptions) {
		this.extraOptions = extraOptions;
	}

	public ArrayList<Feature> getFeatures() {
		return features;
	}

	/**
	 * Also stores the list itself: adding to or clearing the caller's list changes what the next
	 * price request sends.
	 */
	public void setFeatures(ArrayList<Feature> features) {
		this.features = features;
	}
}
