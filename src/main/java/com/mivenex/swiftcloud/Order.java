/*
 * Drives one product line from display to basket. The screen reads product and account values from
 * its launch intent and resets the shared OrderDetails held by SwiftCloudApplication. It then
 * requests selling units, a default delivery, and either product options or a chain of extra lists
 * that leads to PrePlus features. Each server call is an ApiTask built from p_module, p_usr_id and
 * p_msg, answered in onResponse by module name or by an inline listener. Edits, focus loss, Enter
 * or Done and spinner picks all funnel into calculatePrice, whose reply enables or disables
 * adding. Adding posts InsertIntoBasket, then GetBasketCount, then broadcasts and leaves.
 */
package com.mivenex.swiftcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivenex.aaaoriental.R;
import com.mivenex.swiftcloud.common.MySpinner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiListener;
import unnamed.ApiResponse;
import unnamed.ApiTask;
import unnamed.AppUtils;
import unnamed.BackgroundLoader;
import unnamed.CalculatePriceResponse;
import unnamed.ChildSkuResponse;
import unnamed.DefaultDelivery;
import unnamed.DialogListener;
import unnamed.ExistingSkuResponse;
import unnamed.Feature;
import unnamed.FeatureChangeListener;
import unnamed.FeatureValue;
import unnamed.FontManager;
import unnamed.ListExtraAdapter;
import unnamed.ListExtraResponse;
import unnamed.ListFeatureAdapter;
import unnamed.LoadingDialog;
import unnamed.MessageDialog;
import unnamed.MixedFeatureAdapter;
import unnamed.OrderDetails;
import unnamed.OverrideTypeAdapter;
import unnamed.OverrideTypesResponse;
import unnamed.PrePlusResponse;
import unnamed.ProductOption;
import unnamed.ProductOptionAdapter;
import unnamed.ProductOptionListResponse;
import unnamed.ProductOptionsResponse;
import unnamed.RequestBuilder;
import unnamed.SavedOrder;
import unnamed.SavedOrderItem;
import unnamed.SellingUnit;
import unnamed.SellingUnitAdapter;
import unnamed.SimpleFeatureAdapter;
import unnamed.SwipeDetector;
import unnamed.TechSheetResponse;
import unnamed.ToastMessage;

/**
 * The activity is its own listener for API replies, dialogs, swipes, the units spinner and the
 * quantity and promo code fields, so one object receives all of these callbacks and shares its
 * fields between them.
 */
public class Order extends BaseActivity implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener,
        TextView.OnEditorActionListener, ApiListener, DialogListener, SwipeDetector.SwipeListener {
    /**
     * True when initialize found a saved order and refilled the fields from it. The CalculatePrice
     * reply then judges adding by adapter validity alone, without first resetting features to
     * their defaults.
     */
    private boolean restoredFromState;
    private RelativeLayout backLayout;
    private RelativeLayout basketCountLayout;
    private RelativeLayout headerLayout;
    private RelativeLayout quantityUnitsLayout;
    private LinearLayout overridePriceLayout;
    private ScrollView detailsScroll;
    private LinearLayout priceLayout;
    private RelativeLayout detailsLayout;
    /**
     * Set when the intent carried preselected extra options. The add button then demands more than
     * three chosen extras before it inserts anything.
     */
    private boolean callListExtra;
    private SwipeDetector interceptor;
    /**
     * Selling unit spinner adapter, rebuilt on each ListSellingUnits reply.
     */
    private SellingUnitAdapter adapter;
    private Activity activity;
    /**
     * Last default delivery reply; applyDefaultDelivery copies it into OrderDetails.
     */
    private DefaultDelivery l_DefaultDelivery;
    /**
     * Last price reply. Besides applyPriceResult, click reads its tech sheet count to choose
     * between one sheet and the sheet list.
     */
    private CalculatePriceResponse l_CalculatePrice;
    private ImageButton quantityButton;
    private ImageButton skuPromoButton;
    private Button addAnotherButton;
    private EditText quantityEdit;
    private EditText skuPromoEdit;
    private EditText code1Edit;
    private Spinner quantityUnitsSpinner;
    private ImageView productLogoView;
    private ImageView priceBreaksView;
    private ImageView favouriteView;
    private ImageView techSheetView;
    private LoadingDialog loadingDialog;
    private TextView productNameView;
    private TextView stockView;
    private TextView skuView;
    private TextView baseUnitView;
    private TextView basePriceView;
    private TextView companyView;
    private TextView basketView;
    private TextView label1View;
    private TextView value1View;
    private TextView label2View;
    private TextView value2View;
    private TextView label3View;
    private TextView value3View;
    /**
     * Mirrors the add button's enabled state; the back swipe works only while it is true.
     */
    private boolean addEnabled;
    /**
     * Parallel arrays: quantity, SKU promo code and seller price sit at indexes 0 to 2, each
     * paired with the clear button at the same index in clearButtons, so onTextChanged finds a
     * field's button by its index.
     */
    private EditText[] editTexts = new EditText[3];
    private ImageButton[] clearButtons = new ImageButton[3];
    private MixedFeatureAdapter _mixedAdapter;
    /**
     * Extra values chosen across the ListExtra levels. They are set when the chain hands over to
     * PrePlus, sent with the basket insert, and checked by the add button when callListExtra is
     * set.
     */
    private ArrayList<String> selectedExtras;
    private ListFeatureAdapter _listAdapter;

    private SimpleFeatureAdapter _simpleAdapter;
    /**
     * Options shown when product options are in use, each with a selected value; onActivityResult
     * keeps the selections filled from the top with no gaps after a change.
     */
    private ArrayList<ProductOption> productOptions;
    private ProductOptionAdapter optionsAdapter;
    /**
     * Intent strings. A countExtra above zero starts the ListExtra chain, and both being "0"
     * anchors the details scroll above the checkout bar.
     */
    private String countExtra;
    private String countPrePlus;
    /**
     * Seller price from the intent, written into the seller price field once the override types
     * arrive.
     */
    private String overridePriceText;
    private LinearLayout listExtraParent;
    private ListView productFeatureList;
    private ListView newProductFeatureList;
    /**
     * Remembers whether the pending insert came from the add button, so that the GetBasketCount
     * reply knows to leave the screen.
     */
    enum ButtonAction {
        BUTTON_ADD_ANOTHER, BUTTON_NONE
    }

    private ButtonAction buttonAction;
    /**
     * Set from the PrePlus reply: false when it names no feature type, true otherwise.
     */
    private boolean prePlusValid;
    private String productName;
    private String url;
    private String loginText;
    private String sku;
    /**
     * When non-empty, this replaces sku in pricing, selling units, default delivery and the basket
     * insert. It is set by a child SKU fetch or an existing SKU match.
     */
    private String alternateSku;
    private String supplierId;
    private String supplierName;
    private String stock;
    private String basePrice;
    private String baseUnit;
    private String company;
    private String accountRef;
    private String discountCode;
    private String discountPercent;
    private String campaignId;
    private String basketId;
    private String priceValue;
    private String userId;
    /**
     * Feature type from PrePlus: "MIXED", "LIST", or any other non-empty value for the simple
     * adapter. Empty means no features, and the CalculatePrice reply then enables adding whenever
     * the status is Ok and a quantity is set.
     */
    private String pricingMode;
    /**
     * PrePlus id from the last Ok PrePlus reply, also sent with CheckForExistingSku.
     */
    private String pricingRef;
    private String skuDisplay;

    private final int initialMode;
    private boolean fromSelection;
    private Spinner pricePercentageSpinner;
    private ImageButton sellerPriceButton;
    private ImageButton sellerPriceCalcButton;
    private EditText sellerPriceEdit;
    private TextView browseView;
    private TextWatcher textWatcher;
    /**
     * Set after a child SKU reply. The next default delivery reply then prices the new SKU once
     * and clears the flag.
     */
    private boolean needsDelivery;
    private TextView imageTitleView;
    /**
     * Debounce delay. Each qualifying edit reschedules message 1 on searchHandler this far ahead,
     * so a search prices only after 5 s with no further edits.
     */
    private final long searchDelayMillis;
    /**
     * Cleared when an extra spinner is set back to its title row.
     */
    private boolean extraChanged;
    /**
     * True from construction until 3 s after initialize. While it is set, focus loss, units
     * spinner picks and the debounced search do not price.
     */
    private boolean focusGuard;
    /**
     * When set, the next units spinner selection is swallowed and the flag is reset.
     */
    private boolean suppressSelection;
    /**
     * Last value reported by the feature listener, reset to false in initialize. While it is
     * false, the CalculatePrice reply resets MIXED or LIST features to their defaults.
     */
    private boolean featureFlag;
    /**
     * Preselected extra values from the intent, one per ListExtra level and matched by row index.
     * Nulled once the chain hands over to PrePlus.
     */
    private ArrayList<String> extraOptions;
    private IntentFilter receiverFilter;
    @SuppressLint("HandlerLeak")
    private Handler searchHandler;
    TextWatcher quantityWatcher;
    /**
     * Closes the screen on the actions registered in initialize.
     */
    private BroadcastReceiver finishReceiver;
    View.OnFocusChangeListener sellerPriceFocusListener;
    TextView.OnEditorActionListener sellerPriceEditorListener;
    FeatureChangeListener listener;

    /**
     * Sets the defaults and builds every listener up front so that initialize can attach them. The
     * listeners reach views only when they fire, after setContentView has run.
     */
    public Order() {
        super();
        this.addEnabled = false;
        this.callListExtra = false;
        this.productName = "";
        this.url = "";
        this.loginText = "";
        this.sku = "";
        this.alternateSku = "";
        this.supplierId = "";
        this.supplierName = "";
        this.stock = "";
        this.basePrice = "";
        this.baseUnit = "";
        this.company = "";
        this.accountRef = "";
        this.discountCode = "";
        this.discountPercent = "";
        this.campaignId = "";
        this.basketId = "";
        this.priceValue = "";
        this.userId = "";
        this.pricingMode = "";
        this.pricingRef = "";
        this.skuDisplay = "";
        this.initialMode = 1;
        this.focusGuard = true;
        this.suppressSelection = false;
        this.featureFlag = false;
        this.searchDelayMillis = 5000L;
        this.needsDelivery = false;
        this.extraChanged = true;
        this.extraOptions = new ArrayList<String>();
        // Shared by the quantity, promo code and seller price fields. A field is recognised by
        // comparing the hash of its current text with the hash of the changed text.
        this.textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                if (Order.this.skuPromoEdit.getText().hashCode() == s.hashCode()) {
                    // An emptied promo code also empties code1 and cancels a pending search; any
                    // other change restarts the 5 s timer.
                    if (s.toString().equalsIgnoreCase("")) {
                        Order.this.code1Edit.setText("");
                        Order.this.searchHandler.removeMessages(1);
                    } else {
                        Order.this.searchHandler.removeMessages(1);
                        Order.this.searchHandler.sendEmptyMessageDelayed(1, Order.this.searchDelayMillis);
                    }
                } else if (Order.this.sellerPriceEdit.getText().hashCode() == s.hashCode()) {
                    // Seller price edits go straight into the shared OrderDetails, and an empty
                    // field stores null.
                    if (Order.this.sellerPriceEdit.getText().toString().equalsIgnoreCase("")
                            || SwiftCloudApplication.getInstance().getOrderDetails() == null) {
                        SwiftCloudApplication.getInstance().getOrderDetails().setSellerPrice(null);
                    } else {
                        SwiftCloudApplication.getInstance().getOrderDetails().setSellerPrice(s.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Finds the changed field by the same hash comparison and refreshes only that
                // field's clear button.
                for (int i = 0; i < Order.this.editTexts.length; ++i) {
                    if (s.hashCode() == Order.this.editTexts[i].getText().hashCode()) {
                        Order.this.updateClearButton(Order.this.editTexts[i], Order.this.clearButtons[i], s);
                        break;
                    }
                }
            }
        };
        // Runs the delayed search: message 1 prices the order when quantity is non-empty and
        // focusGuard is clear.
        this.searchHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == 1) {
                    if (!Order.this.quantityEdit.getText().toString().trim().equalsIgnoreCase("")) {
                        if (!Order.this.focusGuard) {
                            // Each feature adapter that holds features copies them into
                            // OrderDetails and sends its own request, so several such adapters
                            // send several requests, each cancelling any queued message 1. With no
                            // adapter at all, the order is priced as it stands.
                            if (Order.this._simpleAdapter != null && Order.this._simpleAdapter.hasFeatures()) {
                                final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                                orderDetails.setFeatures(Order.this._simpleAdapter.getOrderDetails().getFeatures());
                                Order.this.calculatePrice(orderDetails, true, "TRIGGER_SEARCH");
                            }
                            if (Order.this._listAdapter != null && Order.this._listAdapter.hasFeatures()) {
                                final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                                orderDetails.setFeatures(Order.this._listAdapter.getOrderDetails().getFeatures());
                                Order.this.calculatePrice(orderDetails, true, "TRIGGER_SEARCH");
                            }
                            if (Order.this._mixedAdapter != null && Order.this._mixedAdapter.hasFeatures()) {
                                final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                                orderDetails.setFeatures(Order.this._mixedAdapter.getOrderDetails().getFeatures());
                                Order.this.calculatePrice(orderDetails, true, "TRIGGER_SEARCH");
                            }
                            if (Order.this._simpleAdapter == null && Order.this._listAdapter == null
                                    && Order.this._mixedAdapter == null) {
                                Order.this.calculatePrice(SwiftCloudApplication.getInstance().getOrderDetails(), true, "TRIGGER_SEARCH");
                            }
                        }
                    }
                }
            }
        };
        // Every quantity change restarts the 5 s debounce. Clearing the field also disables adding
        // at once, before any reprice.
        this.quantityWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                Order.this.searchHandler.removeMessages(1);
                Order.this.searchHandler.sendEmptyMessageDelayed(1, Order.this.searchDelayMillis);
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (s.toString().trim().length() <= 0) {
                    Order.this.setAddEnabled(false);
                }
            }
        };
        this.receiverFilter = new IntentFilter();
        // Finishes this screen when any of the menu, search or order actions is broadcast,
        // including the ones this screen sends itself through sendActionBroadcast.
        this.finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                try {
                    if (Order.this != null) {
                        Order.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Losing focus on the seller price reprices with the SELLER_PRICE trigger, which leaves
        // the keyboard up. Failures are only logged.
        this.sellerPriceFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        Order.this.calculatePrice(SwiftCloudApplication.getInstance().getOrderDetails(), true, "SELLER_PRICE");
                    } catch (Throwable l_Exception) {
                        l_Exception.printStackTrace();
                    }
                }
            }
        };
        // A hardware Enter or Done reprices. Returning false lets the field's default handling of
        // the action run as well.
        this.sellerPriceEditorListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    Order.this.calculatePrice(SwiftCloudApplication.getInstance().getOrderDetails(), true, "SELLER_PRICE");
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!Order.this.isFinishing()) {
                        Order.this.calculatePrice(SwiftCloudApplication.getInstance().getOrderDetails(), true, "SELLER_PRICE");
                    }
                }
                return false;
            }
        };
        // Feature adapters report changes here. Only onFeatureChanged has an effect, recording its
        // flag in featureFlag for the next price reply.
        this.listener = new FeatureChangeListener() {
            @Override
            public void onFeatureChanged(final boolean _extraChanged) {
                Order.this.featureFlag = _extraChanged;
            }

            @Override
            public void onExtrasChanged(final ArrayList<String> selectedExtras) {
            }
        };
    }

    private void updateClearButton(final EditText editText, final ImageButton clearButton, final CharSequence s) {
        if (editText != null && clearButton != null) {
            // An invisible clear button keeps its space. Any edit also clears the field's error.
            clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            editText.setError(null);
        }
    }

    /**
     * Makes a header button square at the application's header button size in both dimensions.
     */
    private void setSquareSize(final RelativeLayout heightLayout) {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) heightLayout.getLayoutParams();
        params.height = SwiftCloudApplication.getInstance().getHeaderButtonSize();
        params.width = SwiftCloudApplication.getInstance().getHeaderButtonSize();
        heightLayout.setLayoutParams(params);
    }

    /**
     * Broadcasts a bare action. This screen's own receiver listens for the search and order
     * actions, so sending either of them also finishes it.
     */
    private void sendActionBroadcast(final String action) {
        final Intent l_Intent = new Intent();
        l_Intent.setAction(action);
        this.sendBroadcast(l_Intent);
    }

    /**
     * Asks for the SKU that matches the chosen option values. The FetchChildSKu reply swaps the
     * product shown and sets alternateSku.
     */
    private void fetchChildSku(final String _sku, final ArrayList<ProductOption> options) {
        this.showLoading();
        final List<NameValuePair> l_Parameters = new ArrayList<NameValuePair>();
        l_Parameters.add(new BasicNameValuePair("p_module", "FetchChildSKu"));
        l_Parameters.add(new BasicNameValuePair("p_usr_id", this.userId));
        l_Parameters.add(new BasicNameValuePair("p_msg", RequestBuilder.buildFetchChildSku(_sku, options)));
        new ApiTask(this.activity, l_Parameters, "FetchChildSKu").execute();
    }

    /**
     * Keeps addEnabled and the button in step. The background is set to the theme colour whether
     * the button is enabled or not.
     */
    private void setAddEnabled(final boolean enabled) {
        this.addEnabled = enabled;
        this.addAnotherButton.setEnabled(enabled);
        this.addAnotherButton.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
    }

    /**
     * Requests the option list for a SKU. The reply, handled as CountProductOptions1, appends to
     * productOptions.
     */
    private void countProductOptions1(final String _sku) {
        this.showLoading();
        final List<NameValuePair> l_Parameters = new ArrayList<NameValuePair>();
        l_Parameters.add(new BasicNameValuePair("p_module", "CountProductOptions1"));
        l_Parameters.add(new BasicNameValuePair("p_usr_id", this.userId));
        l_Parameters.add(new BasicNameValuePair("p_msg", RequestBuilder.buildCountProductOptions(_sku)));
        new ApiTask(this.activity, l_Parameters, "CountProductOptions1").execute();
    }

    /**
     * The reply turns the star back to un_fav and sets the tag to "unfav".
     */
    private void deleteFavourites() {
        this.showLoading();
        final List<NameValuePair> l_Parameters = new ArrayList<NameValuePair>();
        l_Parameters.add(new BasicNameValuePair("p_module", "DeleteFavourites"));
        l_Parameters.add(new BasicNameValuePair("p_usr_id", this.userId));
        l_Parameters.add(new BasicNameValuePair("p_msg", RequestBuilder.buildDeleteFavourites(this.sku, this.supplierId)));
        new ApiTask(this.activity, l_Parameters, "DeleteFavourites").execute();
    }

    /**
     * Used when exactly one tech sheet exists; the reply opens it in the viewer.
     */
    private void displayTechSheet() {
        this.showLoading();
        final List<NameValuePair> l_Parameters = new ArrayList<NameValuePair>();
        l_Parameters.add(new BasicNameValuePair("p_module", "DisplayTechSheet"));
        l_Parameters.add(new BasicNameValuePair("p_usr_id", this.userId));
        l_Parameters.add(new BasicNameValuePair("p_msg", RequestBuilder.buildDisplayTechSheet(this.sku, this.supplierId)));
        new ApiTask(this.activity, l_Parameters, "DisplayTechSheet").execute();
    }

    /**
     * Posts the current line. The reply either refreshes the basket count or shows the server's
     * failure dialog.
     */
    private void insertIntoBasket() {
        this.showLoading();
        final List<NameValuePair> l_Parameters = new ArrayList<NameValuePair>();
        l_Parameters.add(new BasicNameValuePair("p_module", "InsertIntoBasket"));
        l_Parameters.add(new BasicNameValuePair("p_usr_id", this.userId));
        l_Parameters.add(new BasicNameValuePair("p_msg", this.buildInsertMessage()));
        new ApiTask(this.activity, l_Parameters, "InsertIntoBasket").execute();
    }

    /**
     * The reply fills the override type spinner.
     */
    private void overrideTypes() {
        this.showLoading();
        final List<NameValuePair> l_Parameters = new ArrayList<NameValuePair>();
        l_Parameters.add(new BasicNameValuePair("p_module", "OverrideTypes"));
        l_Parameters.add(new BasicNameValuePair("p_usr_id", this.userId));
        l_Parameters.add(new BasicNameValuePair("p_msg", RequestBuilder.buildOverrideTypes()));
        new ApiTask(this.activity, l_Parameters, "OverrideTypes").execute();
    }

    /**
     * Assembles the basket insert from the on-screen fields and the shared OrderDetails. The promo
     * code and code1 are first written into OrderDetails and then read back, so they reach the
     * request as filterCode9B and pricingFilter201. The seller price text is stored back as well.
     * With no unit selected, the unit is sent as "".
     */
    private String buildInsertMessage() {
        final String l_Quantity = this.quantityEdit.getText().toString().trim();
        final SellingUnit l_Unit = (SellingUnit) this.quantityUnitsSpinner.getSelectedItem();
        final String unit = (l_Unit != null) ? l_Unit.getCode() : "";
        final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
        orderDetails.setSkuPromoCode(this.skuPromoEdit.getText().toString().trim());
        orderDetails.setCode1(this.code1Edit.getText().toString().trim());
        final String promoCode1 = orderDetails.getPromoCode1();
        final String promoCode2 = orderDetails.getPromoCode2();
        final String filterCode1 = orderDetails.getFilterCode1();
        final String filterCode2 = orderDetails.getFilterCode2();
        final String filterCode3 = orderDetails.getFilterCode3();
        final String filterCode4 = orderDetails.getFilterCode4();
        final String filterCode5 = orderDetails.getFilterCode5();
        final String salesOffice = orderDetails.getSalesOffice();
        final String filterCode8A = orderDetails.getFilterCode8A();
        final String filterCode8B = orderDetails.getFilterCode8B();
        final String filterCode9A = orderDetails.getFilterCode9A();
        final String filterCode9B = orderDetails.getSkuPromoCode();
        final String pricingFilter201 = orderDetails.getCode1();
        final String pricingFilter202 = orderDetails.getPricingFilter202();
        final String pricingFilter901A = orderDetails.getPricingFilter901A();
        final String pricingFilter901B = orderDetails.getPricingFilter901B();
        final String pricingFilter2101 = orderDetails.getPricingFilter2101();
        final String pricingFilter601 = orderDetails.getPricingFilter601();
        final String override = orderDetails.getOverride();
        final String condType = orderDetails.getCondType();
        final String overrideReason = orderDetails.getOverrideReason();
        final String bomLogic = orderDetails.getBomLogic();
        final String orderSellerPrice = this.sellerPriceEdit.getText().toString();
        if (SwiftCloudApplication.getInstance().getOrderDetails() != null) {
            SwiftCloudApplication.getInstance().getOrderDetails().setSellerPrice(orderSellerPrice);
        }
        // alternateSku takes the place of sku when it is set. The empty string slots are fixed
        // values in this message.
        return RequestBuilder.buildInsertIntoBasket(this.activity, false, this.basketId, l_Quantity, unit, "",
                this.accountRef, promoCode1, this.supplierId, promoCode2, filterCode1, filterCode2, filterCode3,
                filterCode4, filterCode5, salesOffice, filterCode8A, filterCode8B,
                (this.alternateSku == null || this.alternateSku.equalsIgnoreCase("")) ? this.sku : this.alternateSku,
                this.productName, "", this.campaignId, this.supplierName, "", filterCode9A, filterCode9B, "",
                pricingFilter201, "", pricingFilter202, pricingFilter901A, pricingFilter901B, pricingFilter2101,
                filterCode1, pricingFilter601, override, condType, overrideReason, bomLogic, orderSellerPrice,
                this.selectedExtras, null);
    }

    /**
     * Refills the shared OrderDetails from the first saved item only, then shows its promo code,
     * code1 and quantity. Writing the quantity starts the 5 s debounce through quantityWatcher,
     * and writing the promo code restarts it.
     */
    private void restoreFromState() {
        final SavedOrder savedOrder = SwiftCloudApplication.getInstance().getSavedOrder();
        if (savedOrder != null && savedOrder.getItems().size() > 0) {
            final SavedOrderItem savedItem = savedOrder.getItems().get(0);
            final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
            orderDetails.setAccountRef(savedItem.getAccountRef());
            orderDetails.setDeliveryAddress1(savedItem.getDeliveryAddress1());
            orderDetails.setDeliveryAddress2(savedItem.getDeliveryAddress2());
            orderDetails.setDeliveryAddress3(savedItem.getDeliveryAddress3());
            orderDetails.setDeliveryAddress4(savedItem.getDeliveryAddress4());
            orderDetails.setDeliveryTown(savedItem.getDeliveryTown());
            orderDetails.setCampaignId(savedItem.getCampaignId());
            orderDetails.setDeliveryPostcode(savedItem.getDeliveryPostcode());
            orderDetails.setDeliveryCountry(savedItem.getDeliveryCountry());
            orderDetails.setDeliveryCode(savedItem.getDeliveryCode());
            orderDetails.setDeliveryContact(savedItem.getDeliveryContact());
            orderDetails.setDeliveryName(savedItem.getDeliveryName());
            orderDetails.setDeliveryDate(savedItem.getDeliveryDate());
            orderDetails.setLineId(savedItem.getLineId());
            orderDetails.setBasketId(savedItem.getBasketId());
            orderDetails.setCondType(savedItem.getCondType());
            orderDetails.setDeliveryPhone(savedItem.getDeliveryPhone());
            orderDetails.setDeliveryCounty(savedItem.getDeliveryCounty());
            orderDetails.setProductName(savedItem.getProductName());
            orderDetails.setQuantity(savedItem.getQuantity());
            orderDetails.setSellingUnit(savedItem.getSellingUnit());
            orderDetails.setSku(savedItem.getSku());
            orderDetails.setSupplierId(savedItem.getSupplierId());
            orderDetails.setSupplierName(savedItem.getSupplierName());
            orderDetails.setPriceCode(savedItem.getPriceCode());
            orderDetails.setOverrideReason(savedItem.getOverrideReason());
            orderDetails.setOverrideValue(savedItem.getOverrideValue());
            orderDetails.setSkuPromoCode(savedItem.getSkuPromoCode());
            orderDetails.setCode1(savedItem.getCode1());
            orderDetails.setBomLogic(savedItem.getBomLogic());
            orderDetails.setPricingFilter(savedItem.getPricingFilter());
            orderDetails.setHasPrePlus(savedItem.hasPrePlus());
            orderDetails.setExtraOptions(savedItem.getExtraOptions());
            orderDetails.setDeliveryNotes(savedItem.getDeliveryNotes());
            this.skuPromoEdit.setText(orderDetails.getSkuPromoCode());
            this.code1Edit.setText(orderDetails.getCode1());
            this.quantityEdit.setText(orderDetails.getQuantity());
            // The cursor goes to the end of the restored quantity.
            this.quantityEdit.setSelection(this.quantityEdit.getText().length());
            SwiftCloudApplication.getInstance().setOrderDetails(orderDetails);
        }
    }

    /**
     * Used when there is no saved order. Seeds the fresh OrderDetails with the intent's basket,
     * account, supplier and product values before other calls read them.
     */
    private void storeBasketState() {
        final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
        orderDetails.setBasketId(this.basketId);
        orderDetails.setAccountRef(this.accountRef);
        orderDetails.setSupplierId(this.supplierId);
        orderDetails.setSku(this.sku);
        orderDetails.setProductName(this.productName);
        orderDetails.setCampaignId(this.campaignId);
        orderDetails.setSupplierName(this.supplierName);
        SwiftCloudApplication.getInstance().setOrderDetails(orderDetails);
    }

    /**
     * Copies every delivery field of the last GetDefaultDelivery reply into OrderDetails.
     */
    private void applyDefaultDelivery() {
        final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
        orderDetails.setDeliveryCode(this.l_DefaultDelivery.getDeliveryCode());
        orderDetails.setDeliveryName(this.l_DefaultDelivery.getDeliveryName());
        orderDetails.setDeliveryContact(this.l_DefaultDelivery.getDeliveryContact());
        orderDetails.setDeliveryAddress1(this.l_DefaultDelivery.getAddress1());
        orderDetails.setDeliveryAddress2(this.l_DefaultDelivery.getAddress2());
        orderDetails.setDeliveryAddress3(this.l_DefaultDelivery.getAddress3());
        orderDetails.setDeliveryAddress4(this.l_DefaultDelivery.getAddress4());
        orderDetails.setDeliveryTown(this.l_DefaultDelivery.getTown());
        orderDetails.setDeliveryCounty(this.l_DefaultDelivery.getCounty());
        orderDetails.setDeliveryPostcode(this.l_DefaultDelivery.getPostcode());
        orderDetails.setDeliveryCountry(this.l_DefaultDelivery.getCountry());
        orderDetails.setDeliveryPhone(this.l_DefaultDelivery.getPhone());
        orderDetails.setDeliveryCode(this.l_DefaultDelivery.getDeliveryCode());
        orderDetails.setDeliveryDate(this.l_DefaultDelivery.getDeliveryDate());
        orderDetails.setDeliveryNotes(this.l_DefaultDelivery.getNotes());
        // After a child SKU swap, the new sku is stored and the order is priced once. The flag is
        // cleared first, so a later delivery reply does not reprice again.
        if (this.needsDelivery) {
            orderDetails.setSku(this.sku);
            this.needsDelivery = false;
            this.calculatePrice(orderDetails, true, "addDefaultDeliveryToInsertBasket()");
        }
        SwiftCloudApplication.getInstance().setOrderDetails(orderDetails);
    }

    /**
     * Copies price code, condition type, net price and gross price from the last price reply.
     */
    private void applyPriceResult() {
        final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
        orderDetails.setPriceCode(this.l_CalculatePrice.getPriceCode());
        orderDetails.setCondType(this.l_CalculatePrice.getCondType());
        orderDetails.setNetPrice(this.l_CalculatePrice.getNetPrice());
        orderDetails.setGrossPrice(this.l_CalculatePrice.getGrossPrice());
        SwiftCloudApplication.getInstance().setOrderDetails(orderDetails);
    }

    /**
     * Called from onPause, so the shared OrderDetails holds the on-screen quantity, codes and
     * unit. Line notes are reset to empty on every call.
     */
    private void saveOrderFields() {
        final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
        final SellingUnit l_Unit = (SellingUnit) this.quantityUnitsSpinner.getSelectedItem();
        orderDetails.setQuantity(this.quantityEdit.getText().toString().trim());
        orderDetails.setLineNotes("");
        orderDetails.setSkuPromoCode(this.skuPromoEdit.getText().toString().trim());
        orderDetails.setCode1(this.code1Edit.getText().toString().trim());
        orderDetails.setSellingUnit((l_Unit != null) ? l_Unit.getCode() : "");
        SwiftCloudApplication.getInstance().setOrderDetails(orderDetails);
    }

    /**
     * The reply stores the count and, after an add, leaves the screen.
     */
    private void getBasketCount() {
        this.showLoading();
        final List<NameValuePair> l_Parameters = new ArrayList<NameValuePair>();
        l_Parameters.add(new BasicNameValuePair("p_module", "GetBasketCount"));
        l_Parameters.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getUserId()));
        l_Parameters.add(new BasicNameValuePair("p_msg", RequestBuilder.buildGetBasketCount()));
        new ApiTask(this.activity, l_Parameters, "GetBasketCount").execute();
    }

    /**
     * Stores the spinner's current unit code, or "" with no selection.
     */
    private void storeUnitSelection() {
        final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
        final SellingUnit l_Unit = (SellingUnit) this.quantityUnitsSpinner.getSelectedItem();
        orderDetails.setSellingUnit((l_Unit != null) ? l_Unit.getCode() : "");
        SwiftCloudApplication.getInstance().setOrderDetails(orderDetails);
    }

    /**
     * Any failure while colouring the badge is caught and logged, including a background that is
     * not a GradientDrawable.
     */
    private void updateBasketBadge() {
        final String count = SwiftCloudApplication.getInstance().getBasketCount();
        // A null or "0" count hides the badge. A badge colour that fails to parse is
        // only logged.
        if (count == null || count.equalsIgnoreCase("0")) {
            this.basketView.setVisibility(View.GONE);
        } else {
            this.basketView.setVisibility(View.VISIBLE);
            this.basketView.setText(count);
            try {
                if (SwiftCloudApplication.getInstance().basketBadgeColor != null
                        && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().basketBadgeColor)) {
                    ((GradientDrawable) this.basketView.getBackground())
                            .setColor(Color.parseColor(SwiftCloudApplication.getInstance().basketBadgeColor));
                }
            } catch (Throwable l_Exception) {
                l_Exception.printStackTrace();
            }
        }
    }

    /**
     * Opens the details screen only when a product image URL exists.
     */
    private void openProductDetails() {
        if (this.url != null && !this.url.equalsIgnoreCase("")) {
            this.startActivity(new Intent(this.activity, ProductDetails.class).putExtra("name", this.productName)
                    .putExtra("sku", this.sku).putExtra("id", this.supplierId));
            this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Requests can overlap, so show and dismiss each check the dialog's state first; one hide
     * closes the dialog even while other requests are still running.
     */
    private void showLoading() {
        if (this.loadingDialog != null && !this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Called from onCreate only after the session check passes. Views are bound and listeners
     * attached before intent values are written into fields, so those writes already fire the
     * watchers. The shared OrderDetails is reset before it is restored or seeded.
     */
    @Override
    protected void initialize() {
        this.activity = this;
        this.loadingDialog = new LoadingDialog(this.activity);
        this.userId = SwiftCloudApplication.getInstance().getUserId();
        this.buttonAction = ButtonAction.BUTTON_NONE;
        this.interceptor = new SwipeDetector(this, this);
        // The same actions this screen broadcasts are among the ones that close it.
        this.receiverFilter.addAction("com.swiftcloud.menu");
        this.receiverFilter.addAction("com.swiftcloud.search");
        this.receiverFilter.addAction("com.swiftcloud.order");
        this.registerReceiver(this.finishReceiver, this.receiverFilter);
        this.productNameView = (TextView) this.findViewById(R.id.txtProductName);
        this.stockView = (TextView) this.findViewById(R.id.txtStock);
        this.skuView = (TextView) this.findViewById(R.id.txtSKU);
        this.baseUnitView = (TextView) this.findViewById(R.id.txtBaseUnit);
        this.basePriceView = (TextView) this.findViewById(R.id.txtBasePrice);
        this.companyView = (TextView) this.findViewById(R.id.txtCompanyName);
        this.basketView = (TextView) this.findViewById(R.id.txtBasket);
        this.label1View = (TextView) this.findViewById(R.id.txtLabel1);
        this.value1View = (TextView) this.findViewById(R.id.txtValue1);
        this.label2View = (TextView) this.findViewById(R.id.txtLabel2);
        this.value2View = (TextView) this.findViewById(R.id.txtValue2);
        this.label3View = (TextView) this.findViewById(R.id.txtLabel3);
        this.value3View = (TextView) this.findViewById(R.id.txtValue3);
        this.priceBreaksView = (ImageView) this.findViewById(R.id.imgPriceAndQuantityBreaks);
        this.addAnotherButton = (Button) this.findViewById(R.id.btnAddAnother);
        this.quantityButton = (ImageButton) this.findViewById(R.id.ibtnQuantity);
        this.skuPromoButton = (ImageButton) this.findViewById(R.id.ibtnSKUPromoCode);
        this.quantityEdit = (EditText) this.findViewById(R.id.edtQuantity);
        this.skuPromoEdit = (EditText) this.findViewById(R.id.edtSKUPromoCode);
        this.code1Edit = (EditText) this.findViewById(R.id.edtCode1);
        this.quantityUnitsSpinner = (Spinner) this.findViewById(R.id.spnQuantityUnits);
        this.productLogoView = (ImageView) this.findViewById(R.id.imgProductLogo);
        this.favouriteView = (ImageView) this.findViewById(R.id.imgFavourite);
        this.techSheetView = (ImageView) this.findViewById(R.id.imgTechSheet);
        this.backLayout = (RelativeLayout) this.findViewById(R.id.relBackButton);
        this.basketCountLayout = (RelativeLayout) this.findViewById(R.id.relBasketCount);
        this.headerLayout = (RelativeLayout) this.findViewById(R.id.relHeader);
        this.quantityUnitsLayout = (RelativeLayout) this.findViewById(R.id.relQuantityUnits);
        this.listExtraParent = (LinearLayout) this.findViewById(R.id.llListExtraParent);
        this.overridePriceLayout = (LinearLayout) this.findViewById(R.id.llOverridePrice);
        this.pricePercentageSpinner = (Spinner) this.findViewById(R.id.spnPricePercentage);
        this.newProductFeatureList = (ListView) this.findViewById(R.id.lstNewProductFeatureList);
        this.sellerPriceButton = (ImageButton) this.findViewById(R.id.ibtnSellerPrice);
        this.sellerPriceCalcButton = (ImageButton) this.findViewById(R.id.ibtnSellerPriceCalc);
        this.sellerPriceEdit = (EditText) this.findViewById(R.id.edtSellerPrice);
        this.browseView = (TextView) this.findViewById(R.id.txtBrowse);
        this.priceLayout = (LinearLayout) this.findViewById(R.id.linPrice);
        this.detailsScroll = (ScrollView) this.findViewById(R.id.svDetailsContainer);
        this.detailsLayout = (RelativeLayout) this.findViewById(R.id.relDetails);
        this.imageTitleView = (TextView) this.findViewById(R.id.txtimageTitle);
        this.productFeatureList = (ListView) this.findViewById(R.id.lstProductFeatureList);
        // Keeps the parent scroll view from stealing touches while the feature list is being scrolled
        this.productFeatureList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    // From press to release the parent may not take the gesture away from the list.
                    case MotionEvent.ACTION_DOWN: {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                // Forwards the event to the list itself and consumes it, so the list scrolls even
                // while its parent may not intercept.
                v.onTouchEvent(event);
                return true;
            }
        });
        // The star starts unfilled until a price reply says otherwise.
        this.favouriteView.setBackgroundResource(R.drawable.un_fav);
        this.editTexts[0] = this.quantityEdit;
        this.editTexts[1] = this.skuPromoEdit;
        this.editTexts[2] = this.sellerPriceEdit;
        this.clearButtons[0] = this.quantityButton;
        this.clearButtons[1] = this.skuPromoButton;
        this.clearButtons[2] = this.sellerPriceButton;
        this.quantityEdit.addTextChangedListener(this.textWatcher);
        this.skuPromoEdit.addTextChangedListener(this.textWatcher);
        this.sellerPriceEdit.addTextChangedListener(this.textWatcher);
        this.quantityUnitsSpinner.setOnItemSelectedListener(this);
        this.companyView.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
        this.productNameView.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
        this.stockView.setTypeface(FontManager.getInstance().getTypeface());
        this.skuView.setTypeface(FontManager.getInstance().getTypeface());
        this.baseUnitView.setTypeface(FontManager.getInstance().getTypeface());
        this.basePriceView.setTypeface(FontManager.getInstance().getTypeface());
        this.basketView.setTypeface(FontManager.getInstance().getTypeface());
        this.label1View.setTypeface(FontManager.getInstance().getTypeface());
        this.label2View.setTypeface(FontManager.getInstance().getTypeface());
        this.label3View.setTypeface(FontManager.getInstance().getTypeface());
        this.value1View.setTypeface(FontManager.getInstance().getTypeface());
        this.value2View.setTypeface(FontManager.getInstance().getTypeface());
        this.value3View.setTypeface(FontManager.getInstance().getTypeface());
        this.addAnotherButton.setTypeface(FontManager.getInstance().getTypeface());
        this.quantityEdit.setTypeface(FontManager.getInstance().getTypeface());
        this.skuPromoEdit.setTypeface(FontManager.getInstance().getTypeface());
        this.code1Edit.setTypeface(FontManager.getInstance().getTypeface());
        this.imageTitleView.setTypeface(FontManager.getInstance().getTypeface());
        this.headerLayout.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
        this.quantityEdit.setOnFocusChangeListener(this);
        this.quantityEdit.setOnEditorActionListener(this);
        this.skuPromoEdit.setOnEditorActionListener(this);
        // Intent extras may be absent; the display steps below check for null before showing them.
        this.productName = this.getIntent().getStringExtra("pName");
        this.url = this.getIntent().getStringExtra("url");
        this.sku = this.getIntent().getStringExtra("sku");
        this.supplierId = this.getIntent().getStringExtra("sID");
        this.basePrice = this.getIntent().getStringExtra("bPrice");
        this.baseUnit = this.getIntent().getStringExtra("bUnit");
        this.company = this.getIntent().getStringExtra("company");
        this.stock = this.getIntent().getStringExtra("stock");
        this.accountRef = this.getIntent().getStringExtra("accRef");
        this.discountCode = this.getIntent().getStringExtra("dCode");
        this.discountPercent = this.getIntent().getStringExtra("dPercent");
        this.supplierName = this.getIntent().getStringExtra("suppName");
        this.campaignId = this.getIntent().getStringExtra("campID");
        this.basketId = this.getIntent().getStringExtra("basketID");
        this.extraOptions = this.getIntent().getStringArrayListExtra("options");
        this.callListExtra = this.getIntent().getBooleanExtra("callListExtra", false);
        this.extraOptions = this.getIntent().getStringArrayListExtra("options");
        this.countExtra = this.getIntent().getStringExtra("countextra");
        this.countPrePlus = this.getIntent().getStringExtra("countpreplus");
        this.overridePriceText = this.getIntent().getStringExtra("overrideprice");
        this.loginText = this.getIntent().getStringExtra("logintext");
        // Quantity now has both watchers: the shared one for its clear button and this one for the
        // debounce.
        this.quantityEdit.addTextChangedListener(this.quantityWatcher);
        this.sellerPriceEdit.setOnFocusChangeListener(this.sellerPriceFocusListener);
        this.sellerPriceEdit.setOnEditorActionListener(this.sellerPriceEditorListener);
        final OrderDetails orderDetails = new OrderDetails();
        SwiftCloudApplication.getInstance().setOrderDetails(orderDetails);
        // Product names are rendered as HTML.
        if (this.productName != null) {
            this.productNameView.setText(Html.fromHtml(this.productName));
        }
        if (this.url != null && !this.url.equalsIgnoreCase("")) {
            ImageLoader.getInstance().displayImage(this.url, this.productLogoView,
                    SwiftCloudApplication.getInstance().getImageOptions(), SwiftCloudApplication.getInstance().getImageListener());
        }
        if (this.sku != null) {
            this.skuView.setText(Html.fromHtml("<b>" + SwiftCloudApplication.getInstance().settings.getSkuLabel()
                    + "&nbsp;&nbsp;</b>" + this.sku));
        }
        if (!TextUtils.isEmpty(this.skuDisplay)) {
            this.skuView.setText(Html.fromHtml("<b>" + SwiftCloudApplication.getInstance().settings.getSkuLabel()
                    + "&nbsp;&nbsp;</b>" + this.skuDisplay));
        }
        if (this.basePrice != null && this.baseUnit != null) {
            // A price display of "Y" shows base price and unit, "N" hides it while keeping its
            // space, and any other value is shown in place of the price.
            if (SwiftCloudApplication.getInstance().getPriceDisplay().getValue().equalsIgnoreCase("Y")) {
                this.basePriceView.setVisibility(View.VISIBLE);
                this.basePriceView.setText(this.basePrice + " " + this.baseUnit);
            } else if (SwiftCloudApplication.getInstance().getPriceDisplay().getValue().equalsIgnoreCase("N")) {
                this.basePriceView.setVisibility(View.INVISIBLE);
            } else {
                this.basePriceView.setVisibility(View.VISIBLE);
                this.basePriceView.setText(SwiftCloudApplication.getInstance().getPriceDisplay().getValue());
            }
        }
        // The units row is visible only for a setting of "Y"; any other value, including empty,
        // hides it while keeping its space.
        if (TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getShowSellingUnits())
                || !SwiftCloudApplication.getInstance().settings.getShowSellingUnits().equalsIgnoreCase("Y")) {
            this.quantityUnitsLayout.setVisibility(View.INVISIBLE);
        } else {
            this.quantityUnitsLayout.setVisibility(View.VISIBLE);
        }
        if (this.baseUnit != null) {
            this.baseUnitView.setText(this.baseUnit);
        }
        if (this.company != null) {
            this.companyView.setText(this.company);
        }
        if (this.stock != null) {
            this.stockView.setText(Html.fromHtml("<b>Stock&nbsp;&nbsp;</b>" + this.stock));
        }
        // Intent discount code and percent prefill the promo code and code1 fields. The promo code
        // write also starts the 5 s search timer.
        if (this.discountCode != null && !this.discountCode.equalsIgnoreCase("")) {
            this.skuPromoEdit.setText(this.discountCode);
        }
        if (this.discountPercent != null && !this.discountPercent.equalsIgnoreCase("")) {
            this.code1Edit.setText(this.discountPercent);
        }
        this.setAddEnabled(false);
        // The shared OrderDetails is reset here, after the field writes above. Either
        // restoreFromState or storeBasketState below fills it.
        SwiftCloudApplication.getInstance().setOrderDetails(new OrderDetails());
        this.setSquareSize(this.backLayout);
        this.setSquareSize(this.basketCountLayout);
        if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getImageTitle())) {
            this.imageTitleView.setVisibility(View.VISIBLE);
            this.imageTitleView.setText(SwiftCloudApplication.getInstance().settings.getImageTitle());
        } else {
            this.imageTitleView.setVisibility(View.GONE);
        }
        new Thread(new BackgroundLoader(this.activity)).start();
        // The reply is matched against any unit code that restoreFromState writes into
        // OrderDetails below.
        this.loadSellingUnits();
        // A saved order refills the fields. Otherwise the line is seeded from the intent and a
        // default delivery is requested.
        if (SwiftCloudApplication.getInstance().getSavedOrder() != null) {
            this.restoreFromState();
            this.restoredFromState = true;
        } else {
            this.storeBasketState();
            this.getDefaultDelivery();
            this.restoredFromState = false;
        }
        // An empty quantity becomes 1. Through quantityWatcher this schedules a search 5 s later,
        // after focusGuard has cleared at 3 s, unless another pricing call cancels it first.
        if (this.quantityEdit.getText().toString() == null || TextUtils.isEmpty(this.quantityEdit.getText().toString())) {
            this.quantityEdit.setText("1");
        }
        this.featureFlag = false;
        // With product options set to "Y", options replace extras and are requested first.
        // Otherwise the extras chain runs: intent preselections restore it level by level, a
        // positive countextra starts it at level 1, and with neither, PrePlus is loaded directly.
        if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getUseProductOptions())
                && SwiftCloudApplication.getInstance().settings.getUseProductOptions().equalsIgnoreCase("Y")) {
            this.newProductFeatureList.setVisibility(View.VISIBLE);
            this.listExtraParent.setVisibility(View.GONE);
            this.countProductOptions1(this.sku);
        } else {
            this.newProductFeatureList.setVisibility(View.GONE);
            this.listExtraParent.setVisibility(View.VISIBLE);
            if (this.extraOptions == null || this.extraOptions.isEmpty()) {
                this.callListExtra = false;
                if (this.countExtra != null && !TextUtils.isEmpty(this.countExtra)
                        && Integer.parseInt(this.countExtra) > 0) {
                    this.loadListExtra(null, null, false);
                } else {
                    this.loadPrePlus();
                }
            } else {
                this.callListExtra = true;
                this.loadListExtra(null, this.extraOptions, true);
            }
        }
        // Override pricing is shown only for a setting of exactly "Y". It also requests the
        // override types for the percentage spinner.
        if (SwiftCloudApplication.getInstance().getOverridePriceSetting() == null
                || SwiftCloudApplication.getInstance().getOverridePriceSetting().getValue() == null
                || !SwiftCloudApplication.getInstance().getOverridePriceSetting().getValue().equalsIgnoreCase("Y")) {
            this.overridePriceLayout.setVisibility(View.GONE);
        } else {
            this.overridePriceLayout.setVisibility(View.VISIBLE);
            this.overrideTypes();
            if (TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getUseProductOptions())
                    || !SwiftCloudApplication.getInstance().settings.getUseProductOptions().equalsIgnoreCase("Y")) {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.listExtraParent.getLayoutParams();
                // The extras or options list moves under the override layout.
                params.addRule(RelativeLayout.BELOW, R.id.llOverridePrice);
                this.listExtraParent.setLayoutParams(params);
            } else {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.newProductFeatureList.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.llOverridePrice);
                this.newProductFeatureList.setLayoutParams(params);
            }
        }
        // With no extras, no PrePlus and no option list, the details scroll is anchored above the
        // checkout bar.
        if (this.countExtra != null && this.countPrePlus != null && this.countExtra.equalsIgnoreCase("0")
                && this.countPrePlus.equalsIgnoreCase("0") && !(this.newProductFeatureList.getVisibility() == View.VISIBLE)) {
            final RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.detailsScroll.getLayoutParams();
            params2.addRule(RelativeLayout.ABOVE, R.id.linCheckout);
            this.detailsScroll.setLayoutParams(params2);
        }
        // Only a hide-stock value of "Y" hides the stock line, which keeps its space.
        if (SwiftCloudApplication.getInstance().settings.getHideStock() != null
                && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getHideStock())
                && SwiftCloudApplication.getInstance().settings.getHideStock().equalsIgnoreCase("Y")) {
            this.stockView.setVisibility(View.INVISIBLE);
        } else {
            this.stockView.setVisibility(View.VISIBLE);
        }
        // Only "N" removes the price row; "Y" and any other value show it.
        if (SwiftCloudApplication.getInstance().getPriceDisplay().getValue().equalsIgnoreCase("Y")) {
            this.priceLayout.setVisibility(View.VISIBLE);
        } else if (SwiftCloudApplication.getInstance().getPriceDisplay().getValue().equalsIgnoreCase("N")) {
            this.priceLayout.setVisibility(View.GONE);
        } else {
            this.priceLayout.setVisibility(View.VISIBLE);
        }
        // Ends the start-up guard after 3 s, so focus and selection events raised while the screen
        // is built do not price.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Order.this.focusGuard = false;
            }
        }, 3000L);
        // The add button is hidden, keeping its space, whenever a login text came with the intent.
        if (TextUtils.isEmpty(loginText)) {
            addAnotherButton.setVisibility(View.VISIBLE);
        } else {
            addAnotherButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the back swipe is handled; other keys are ignored.
     */
    @Override
    public void onSwipe(final int key) {
        switch (key) {
            case SwipeDetector.KEY_BACK: {
                // The back swipe goes back only while adding is enabled.
                if (this.addEnabled) {
                    AppUtils.hideKeyboard(this.activity);
                    this.onBackPressed();
                    break;
                }
                break;
            }
        }
    }

    /**
     * Sizes a list inside the scroll view to the total height of its rows, so the list needs no
     * scrolling of its own. One row view is reused, and the first row gets wrap-content params.
     * Example: rows of 40, 40 and 50 px with a 2 px divider give 130 + 2 × 2 = 134 px.
     */
    public void fitListToContent(final ListView listView) {
        final ListAdapter adapter;
        if ((adapter = listView.getAdapter()) == null) {
            return;
        }
        // Unspecified, so each row reports its natural height.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View itemView = null;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); ++i) {
            itemView = adapter.getView(i, itemView, listView);
            if (i == 0) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(widthSpec, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            itemView.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += itemView.getMeasuredHeight();
        }
        final ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Failures of requests sent to this listener only close the loading dialog; no message is
     * shown.
     */
    @Override
    public void onFailure(final String apiName, final Exception error) {
        this.hideLoading();
    }

    @Override
    public void onResponse(final String apiName, final Object response, final ArrayList<?> lst) {
        // Selling units arrive, the spinner is filled, and the saved unit is reselected by code.
        // Pricing starts only when the order details carry a unit code.
        if (apiName.equals("ListSellingUnits") && lst != null) {
            this.hideLoading();
            if (this.activity != null) {
                this.adapter = new SellingUnitAdapter(this.activity, R.layout.custom_row_spinner, (ArrayList) lst);
                this.quantityUnitsSpinner.setAdapter(this.adapter);
                final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                if (orderDetails != null && orderDetails.getSellingUnitCode() != null) {
                    int i;
                    for (i = 0; i < lst.size(); ++i) {
                        if (orderDetails.getSellingUnitCode().equalsIgnoreCase(((SellingUnit) lst.get(i)).getCode())) {
                            break;
                        }
                    }
                    // A unit code not found in the list falls back to the first unit.
                    if (i >= lst.size()) {
                        i = 0;
                    }
                    this.quantityUnitsSpinner.setSelection(i);
                    if (SwiftCloudApplication.getInstance().getOrderDetails() != null) {
                        this.calculatePrice(SwiftCloudApplication.getInstance().getOrderDetails(), true, "MODULE_LIST_SELLING_UNITS");
                    }
                }
            }
        } else if (apiName.equals("GetDefaultDelivery") && lst != null && lst.size() > 0) {
            // Only the first delivery entry is used. No dialog is dismissed here, because
            // getDefaultDelivery never shows one.
            this.l_DefaultDelivery = (DefaultDelivery) lst.get(0);
            if (this.l_DefaultDelivery != null) {
                if (this.l_DefaultDelivery.getMessage() != null) {
                    this.l_DefaultDelivery.getMessage().equalsIgnoreCase("");
                }
                this.applyDefaultDelivery();
            }
        } else if (apiName.equals("CalculatePrice") && lst != null && lst.size() > 0) {
            this.hideLoading();
            this.l_CalculatePrice = (CalculatePriceResponse) lst.get(0);
            if (this.l_CalculatePrice != null) {
                this.priceValue = this.l_CalculatePrice.getPriceValue();
                if (SwiftCloudApplication.getInstance().getPriceDisplay().getValue().equalsIgnoreCase("Y")) {
                    this.basePriceView.setVisibility(View.VISIBLE);
                    this.basePriceView.setText(this.l_CalculatePrice.getBasePrice());
                } else if (SwiftCloudApplication.getInstance().getPriceDisplay().getValue().equalsIgnoreCase("N")) {
                    this.basePriceView.setVisibility(View.INVISIBLE);
                } else {
                    this.basePriceView.setVisibility(View.VISIBLE);
                    this.basePriceView.setText(SwiftCloudApplication.getInstance().getPriceDisplay().getValue());
                }
                this.baseUnitView.setText(this.l_CalculatePrice.getBaseUnit());
                // The server's code1 replaces whatever the field held.
                this.code1Edit.setText(this.l_CalculatePrice.getCode1());
                this.storeUnitSelection();
                // Price breaks are greyed and disabled for "N"; any other value enables them.
                // Visibility depends only on the price display setting, and only "Y" shows the
                // button.
                if (this.l_CalculatePrice.getPriceBreaks().equalsIgnoreCase("N")) {
                    this.priceBreaksView.setBackgroundColor(Color.parseColor("#E2E2E2"));
                    this.priceBreaksView.setEnabled(false);
                } else {
                    this.priceBreaksView.setBackgroundResource(R.drawable.highlight_green_button_with_color);
                    this.priceBreaksView.setEnabled(true);
                }
                if (SwiftCloudApplication.getInstance().getPriceDisplay().getValue().equalsIgnoreCase("Y")) {
                    this.priceBreaksView.setVisibility(View.VISIBLE);
                } else {
                    this.priceBreaksView.setVisibility(View.INVISIBLE);
                }
                // The tag set here is what a tap on the star reads to choose add or delete. A
                // value other than Y or N leaves both icon and tag unchanged.
                if (this.l_CalculatePrice.getFavourite().equalsIgnoreCase("Y")) {
                    this.favouriteView.setBackgroundResource(R.drawable.fav);
                    this.favouriteView.setTag("fav");
                } else if (this.l_CalculatePrice.getFavourite().equalsIgnoreCase("N")) {
                    this.favouriteView.setBackgroundResource(R.drawable.un_fav);
                    this.favouriteView.setTag("unfav");
                }
                this.favouriteView.setVisibility(View.VISIBLE);
                try {
                    // A tech sheet count that is not a number leaves the button as it was and is
                    // only logged.
                    if (Integer.parseInt(this.l_CalculatePrice.getTechSheetCount()) > 0) {
                        this.techSheetView.setBackgroundResource(R.drawable.highlight_orange_button_with_orange);
                        this.techSheetView.setClickable(true);
                    } else {
                        this.techSheetView.setBackgroundColor(this.getResources().getColor(R.color.techsheet_disable));
                        this.techSheetView.setClickable(false);
                    }
                } catch (Exception nfe) {
                    nfe.printStackTrace();
                }
                // The adding decision runs in this order. A status other than Ok disables adding
                // and shows the server message. An empty quantity disables it. No pricing mode
                // enables it. MIXED and LIST are judged below. Any other mode follows the simple
                // adapter's validity.
                if (!this.l_CalculatePrice.getStatus().equalsIgnoreCase("Ok")) {
                    this.setAddEnabled(false);
                    new MessageDialog(this.activity, this.l_CalculatePrice.getTitle(), this.l_CalculatePrice.getMessage(), "Ok",
                            "", "");
                } else if (!this.quantityEdit.getText().toString().trim().equalsIgnoreCase("")) {
                    if (this.pricingMode != null && !this.pricingMode.equalsIgnoreCase("")) {
                        // MIXED has three cases. After a restore, validity decides. Before the
                        // user changes a feature (featureFlag false), adding is allowed only when
                        // defaults exist, and every feature is then reset to its default. Once
                        // featureFlag is set, validity decides.
                        if (this.pricingMode.equalsIgnoreCase("MIXED")) {
                            if (this.restoredFromState) {
                                if (!this._mixedAdapter.isValid()) {
                                    this.setAddEnabled(false);
                                } else {
                                    this.setAddEnabled(true);
                                }
                            } else if (!this.featureFlag) {
                                if (this._mixedAdapter != null && this._mixedAdapter.hasDefaults()) {
                                    this.setAddEnabled(true);
                                    final ArrayList<Feature> mixedFeatures = this._mixedAdapter.getFeatures();
                                    final Iterator<Feature> iterator = mixedFeatures.iterator();
                                    while (iterator.hasNext()) {
                                        final Feature feature = iterator.next();
                                        if (feature.getFeatureValue() == null) {
                                            final FeatureValue fv = new FeatureValue();
                                            fv.setValue(feature.getDefaultValue());
                                            feature.setFeatureValue(fv);
                                        } else {
                                            feature.getFeatureValue().setValue(feature.getDefaultValue());
                                        }
                                        // Example: a LIST feature whose default equals its own
                                        // prompt text ends with an empty value, so the prompt is
                                        // not sent as a choice.
                                        if (feature.getType().equalsIgnoreCase("LIST") && feature.getFeatureValue() != null
                                                && feature.getFeatureValue().getValue() != null
                                                && !TextUtils.isEmpty(feature.getFeatureValue().getValue())
                                                && feature.getFeatureValue().getValue().equalsIgnoreCase(feature.getPrompt())) {
                                            feature.getFeatureValue().setValue("");
                                        }
                                    }
                                } else {
                                    this.setAddEnabled(false);
                                }
                            } else if (!this._mixedAdapter.isValid()) {
                                this.setAddEnabled(false);
                            } else {
                                this.setAddEnabled(true);
                            }
                        } else if (this.pricingMode.equalsIgnoreCase("LIST")) {
                            if (this.restoredFromState) {
                                if (this._listAdapter.isValid()) {
                                    this.setAddEnabled(true);
                                } else {
                                    this.setAddEnabled(false);
                                }
                            } else if (!this.featureFlag) {
                                if (this._listAdapter != null && this._listAdapter.hasDefaults()) {
                                    this.setAddEnabled(true);
                                    final ArrayList<Feature> listFeatures = this._listAdapter.getFeatures();
                                    for (final Feature feature : listFeatures) {
                                        if (feature.getFeatureValue() == null) {
                                            final FeatureValue fv = new FeatureValue();
                                            fv.setValue(feature.getDefaultValue());
                                            feature.setFeatureValue(fv);
                                        } else {
                                            feature.getFeatureValue().setValue(feature.getDefaultValue());
                                        }
                                        if (feature.getType().equalsIgnoreCase("LIST") && feature.getFeatureValue() != null
                                                && feature.getFeatureValue().getValue() != null
                                                && !TextUtils.isEmpty(feature.getFeatureValue().getValue())
                                                && feature.getFeatureValue().getValue().equalsIgnoreCase(feature.getPrompt())) {
                                            feature.getFeatureValue().setValue("");
                                        }
                                    }
                                } else {
                                    this.setAddEnabled(false);
                                }
                            } else if (this._listAdapter.isValid()) {
                                this.setAddEnabled(true);
                            } else {
                                this.setAddEnabled(false);
                            }
                        } else if (!this._simpleAdapter.isValid()) {
                            this.setAddEnabled(false);
                        } else {
                            this.setAddEnabled(true);
                        }
                    } else {
                        this.setAddEnabled(true);
                    }
                } else {
                    this.setAddEnabled(false);
                }
                // The price fields are stored after the adding decision.
                this.applyPriceResult();
                this.label1View.setText(this.l_CalculatePrice.getLabel1());
                this.label2View.setText(this.l_CalculatePrice.getLabel2());
                this.label3View.setText(this.l_CalculatePrice.getLabel3());
                // Value texts are filled for "Y" and "N" alike, and "N" only hides the row. Any
                // other display setting is shown in all three value slots.
                if (SwiftCloudApplication.getInstance().getPriceDisplay().getValue().equalsIgnoreCase("Y")) {
                    this.priceLayout.setVisibility(View.VISIBLE);
                    this.value1View.setText(this.l_CalculatePrice.getValue1());
                    this.value2View.setText(this.l_CalculatePrice.getValue2());
                    this.value3View.setText(this.l_CalculatePrice.getValue3());
                } else if (SwiftCloudApplication.getInstance().getPriceDisplay().getValue().equalsIgnoreCase("N")) {
                    this.priceLayout.setVisibility(View.GONE);
                    this.value1View.setText(this.l_CalculatePrice.getValue1());
                    this.value2View.setText(this.l_CalculatePrice.getValue2());
                    this.value3View.setText(this.l_CalculatePrice.getValue3());
                } else {
                    this.priceLayout.setVisibility(View.VISIBLE);
                    this.value1View.setText(SwiftCloudApplication.getInstance().getPriceDisplay().getValue());
                    this.value2View.setText(SwiftCloudApplication.getInstance().getPriceDisplay().getValue());
                    this.value3View.setText(SwiftCloudApplication.getInstance().getPriceDisplay().getValue());
                }
                // The badge is refreshed from the stored count.
                this.updateBasketBadge();
            }
        } else if (apiName.equals("InsertIntoBasket")) {
            this.hideLoading();
            if (response != null) {
                final ApiResponse l_InsertIntoBasket = (ApiResponse) response;
                if (l_InsertIntoBasket.getStatus().equalsIgnoreCase("OK")) {
                    this.getBasketCount();
                    new ToastMessage(this.activity, this.getResources().getString(R.string.basket_item_added));
                } else if (l_InsertIntoBasket.getStatus().equalsIgnoreCase("Fail")) {
                    new MessageDialog(this.activity, l_InsertIntoBasket.getTitle(), l_InsertIntoBasket.getMessage(),
                            l_InsertIntoBasket.getPositiveText(), l_InsertIntoBasket.getNegativeText(), apiName);
                }
            }
        } else if (apiName.equals("GetBasketCount") && response != null) {
            this.hideLoading();
            if (response != null) {
                final ApiResponse l_GetbasketResponse = (ApiResponse) response;
                // The count is stored only for an Ok status; the leaving step below runs whatever
                // the status.
                if (l_GetbasketResponse.getStatus() != null && l_GetbasketResponse.getStatus().equalsIgnoreCase("Ok")) {
                    SwiftCloudApplication.getInstance().setBasketCount(l_GetbasketResponse.getBasketCount());
                }
            }
            // Only an insert started by the add button leaves the screen. The search action
            // reaches every receiver registered for it, this screen's included. When the screen
            // was opened from search, it finishes and reopens search; otherwise it returns
            // RESULT_OK with the sku to its caller.
            if (this.buttonAction.equals(ButtonAction.BUTTON_ADD_ANOTHER)) {
                this.sendActionBroadcast("com.swiftcloud.search");
                this.buttonAction = ButtonAction.BUTTON_NONE;
                if (SwiftCloudApplication.getInstance().isOpenedFromSearch()) {
                    this.finish();
                    this.startActivity(new Intent(this.activity, SearchAndOffer.class));
                    this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    final Intent l_Intent = new Intent();
                    l_Intent.putExtra("sku", this.sku);
                    // The caller receives the SKU that was just added.
                    this.setResult(RESULT_OK, l_Intent);
                    this.onBackPressed();
                }
            }
        } else if (apiName.equals("AddToFavourites") && response != null) {
            // The star is filled whatever status the reply carries, and the server's message is
            // shown in a dialog.
            this.hideLoading();
            final ApiResponse l_AddToFavourites = (ApiResponse) response;
            new MessageDialog(this.activity, l_AddToFavourites.getTitle(), l_AddToFavourites.getMessage(),
                    l_AddToFavourites.getPositiveText(), l_AddToFavourites.getNegativeText(), apiName);
            this.favouriteView.setBackgroundResource(R.drawable.fav);
            this.favouriteView.setTag("fav");
        } else if (apiName.equals("DeleteFavourites") && response != null) {
            this.hideLoading();
            this.favouriteView.setBackgroundResource(R.drawable.un_fav);
            this.favouriteView.setTag("unfav");
        } else if (apiName.equalsIgnoreCase("DisplayTechSheet") && response != null) {
            this.hideLoading();
            // Opens the first file; its address is the reply's base URL followed by the file name.
            final TechSheetResponse l_DisplayTechSheet = (TechSheetResponse) response;
            if (l_DisplayTechSheet.getStatus().equalsIgnoreCase("Ok")) {
                this.activity.startActivity(new Intent(this.activity, ProductTechSheetViewer.class).putExtra("url",
                        l_DisplayTechSheet.getBaseUrl() + l_DisplayTechSheet.getFiles().get(0).getFileName()));
                this.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        } else if (apiName.equalsIgnoreCase("OverrideTypes") && response != null) {
            // Fills the percentage spinner. Each pick stores the chosen type's code and any seller
            // price, then reprices.
            this.hideLoading();
            final OverrideTypesResponse l_OverrideTypes = (OverrideTypesResponse) response;
            if (l_OverrideTypes != null && l_OverrideTypes.getTypes() != null && l_OverrideTypes.getTypes().size() > 0) {
                final OverrideTypeAdapter overrideTypesAdapter = new OverrideTypeAdapter(this.activity, R.layout.custom_row_spinner,
                        l_OverrideTypes.getTypes());
                this.pricePercentageSpinner.setAdapter(overrideTypesAdapter);
                this.pricePercentageSpinner.setEnabled(true);
                this.pricePercentageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                        SwiftCloudApplication.getInstance().getOrderDetails()
                                .setOverrideType(l_OverrideTypes.getTypes().get(position).getCode());
                        if (SwiftCloudApplication.getInstance().getOrderDetails() != null
                                && !TextUtils.isEmpty(Order.this.sellerPriceEdit.getText().toString())) {
                            SwiftCloudApplication.getInstance().getOrderDetails()
                                    .setSellerPrice(Order.this.sellerPriceEdit.getText().toString());
                        }
                        Order.this.calculatePrice(SwiftCloudApplication.getInstance().getOrderDetails(), true, "TRIGGER_SEARCH");
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {
                    }
                });
            }
            // Writing the intent's override price runs the seller price watcher, which stores it
            // in OrderDetails.
            if (this.overridePriceText != null) {
                this.sellerPriceEdit.setText(this.overridePriceText);
            }
        } else if (apiName.equalsIgnoreCase("CountProductOptions") && response != null) {
            // Turns each returned name into an option with no selected value and appends it.
            // productOptions is created anew only when it is missing or empty.
            this.hideLoading();
            try {
                final ProductOptionsResponse l_ProductOptions = (ProductOptionsResponse) response;
                if (l_ProductOptions != null && l_ProductOptions.getOptions().size() > 0) {
                    if (this.productOptions == null || this.productOptions.isEmpty()) {
                        this.productOptions = new ArrayList<ProductOption>();
                    }
                    for (int j = 0; j < l_ProductOptions.getOptions().size(); ++j) {
                        final ProductOption option = new ProductOption();
                        option.setName(l_ProductOptions.getOptions().get(j));
                        option.setSelectedValue(null);
                        this.productOptions.add(option);
                    }
                    this.optionsAdapter = new ProductOptionAdapter(this.activity, this.productOptions);
                    this.newProductFeatureList.setAdapter(this.optionsAdapter);
                    // Sized to its rows because it sits inside the scroll view.
                    this.fitListToContent(this.newProductFeatureList);
                    this.newProductFeatureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                                final long id) {
                            // Only options up to the first one without a selection can be opened
                            int i = 0;
                            while (i < Order.this.optionsAdapter.getCount()) {
                                if (TextUtils.isEmpty(((ProductOption) Order.this.optionsAdapter.getItem(i)).getSelectedValue())) {
                                    break;
                                }
                                ++i;
                            }
                            // Example: with A set and B and C empty, i is 1, so tapping B opens
                            // the picker and tapping C is ignored. The picker's result comes back
                            // as request 220.
                            if (position > i) {
                                return;
                            }
                            final Intent intent = new Intent(Order.this.activity, ProductOptionsList.class);
                            intent.putExtra("options", Order.this.productOptions);
                            intent.putExtra("sku", Order.this.sku);
                            intent.putExtra("title", Order.this.productOptions.get(position));
                            Order.this.startActivityForResult(intent, 220);
                        }
                    });
                }
            } catch (Throwable l_Exception) {
                l_Exception.printStackTrace();
            }
        } else if (apiName.equalsIgnoreCase("CountProductOptions1") && response != null) {
            // Same as above, except the reply already holds complete options, which are appended
            // as they are.
            this.hideLoading();
            try {
                final ProductOptionListResponse l_ProductOptions1 = (ProductOptionListResponse) response;
                if (l_ProductOptions1 != null && l_ProductOptions1.getOptions().size() > 0) {
                    if (this.productOptions == null || this.productOptions.isEmpty()) {
                        this.productOptions = new ArrayList<ProductOption>();
                    }
                    this.productOptions.addAll(l_ProductOptions1.getOptions());
                    this.optionsAdapter = new ProductOptionAdapter(this.activity, this.productOptions);
                    this.newProductFeatureList.setAdapter(this.optionsAdapter);
                    this.fitListToContent(this.newProductFeatureList);
                    this.newProductFeatureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                                final long id) {
                            // Only options up to the first one without a selection can be opened
                            int i = 0;
                            while (i < Order.this.optionsAdapter.getCount()) {
                                if (TextUtils.isEmpty(((ProductOption) Order.this.optionsAdapter.getItem(i)).getSelectedValue())) {
                                    break;
                                }
                                ++i;
                            }
                            if (position > i) {
                                return;
                            }
                            final Intent intent = new Intent(Order.this.activity, ProductOptionsList.class);
                            intent.putExtra("options", Order.this.productOptions);
                            intent.putExtra("sku", Order.this.sku);
                            intent.putExtra("title", Order.this.productOptions.get(position));
                            Order.this.startActivityForResult(intent, 220);
                        }
                    });
                }
            } catch (Throwable l_Exception) {
                l_Exception.printStackTrace();
            }
        } else if (apiName.equalsIgnoreCase("FetchChildSKu") && response != null) {
            // The child SKU becomes both sku and alternateSku, and the header is redrawn.
            // needsDelivery makes the following default delivery reply price the new SKU.
            this.hideLoading();
            try {
                final ChildSkuResponse skuItem = (ChildSkuResponse) response;
                if (skuItem != null) {
                    this.sku = skuItem.getSku();
                    this.alternateSku = skuItem.getSku();
                    this.productName = skuItem.getProductName();
                    this.basePrice = skuItem.getBasePrice();
                    this.baseUnit = skuItem.getBaseUnit();
                    this.stock = skuItem.getStock();
                    this.skuView.setText(Html.fromHtml(
                            "<b>" + SwiftCloudApplication.getInstance().settings.getSkuLabel() + "&nbsp;&nbsp;</b>" + this.sku));
                    this.productNameView.setText(Html.fromHtml(this.productName));
                    this.basePriceView.setText(this.basePrice + " " + this.baseUnit);
                    this.stockView.setText(Html.fromHtml("<b>Stock&nbsp;&nbsp;</b>" + this.stock));
                    this.needsDelivery = true;
                    this.getDefaultDelivery();
                }
            } catch (Throwable l_Exception) {
                l_Exception.printStackTrace();
            }
        }
    }

    @Override
    public void onPositiveClick(final String apiName, final String messageType) {
    }

    /**
     * Variant of calculatePrice that sends a pricing type instead of OrderDetails and always hides
     * the keyboard. Any queued search is cancelled first. Nothing is sent without a selected unit
     * that has a non-empty code.
     */
    public void calculatePriceForType(final String type, final boolean isSearching, final String trigger) {
        AppUtils.log("---------------------------------------" + trigger);
        if (this.activity == null) {
            return;
        }
        if (this.searchHandler != null) {
            this.searchHandler.removeMessages(1);
        }
        String quantity = this.quantityEdit.getText().toString().trim();
        final String code1 = this.skuPromoEdit.getText().toString().trim();
        String quantityFlag = "Y";
        // Example: a blank field sends quantity 1 with flag N, while "5" sends 5 with flag Y.
        if (quantity != null && quantity.equalsIgnoreCase("")) {
            quantity = "1";
            quantityFlag = "N";
        }
        AppUtils.hideKeyboard(this);
        final SellingUnit l_Unit = (SellingUnit) this.quantityUnitsSpinner.getSelectedItem();
        if (l_Unit == null) {
            return;
        }
        final String orderSellingUnit = l_Unit.getCode();
        if (quantity == null || orderSellingUnit == null || quantity.equalsIgnoreCase("")
                || orderSellingUnit.equalsIgnoreCase("")) {
            return;
        }
        if (isSearching) {
            this.showLoading();
        }
        final List<NameValuePair> l_Parameters = new ArrayList<NameValuePair>();
        l_Parameters.add(new BasicNameValuePair("p_module", "CalculatePrice"));
        l_Parameters.add(new BasicNameValuePair("p_usr_id", this.userId));
        l_Parameters
                .add(new BasicNameValuePair("p_msg",
                        RequestBuilder.buildCalculatePriceForType((
                                (this.alternateSku == null || this.alternateSku.equalsIgnoreCase("")) ? this.sku
                                        : this.alternateSku), this.accountRef, quantity, this.supplierId, orderSellingUnit,
                                code1, "", quantityFlag, type)));
        new ApiTask(this.activity, l_Parameters, "CalculatePrice").execute();
    }

    /**
     * Stores features chosen elsewhere in OrderDetails and enables adding exactly when flag is
     * true. It does not reprice.
     */
    public void setFeatures(final ArrayList<Feature> features, final boolean flag) {
        this.fromSelection = flag;
        final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
        orderDetails.setFeatures(features);
        SwiftCloudApplication.getInstance().setOrderDetails(orderDetails);
        this.setAddEnabled(flag);
    }

    /**
     * The common path for pricing requests. It cancels any queued search, so a delayed search
     * cannot follow, and applies the same quantity rule as calculatePriceForType. The keyboard
     * stays up only for the SELLER_PRICE trigger. The reply arrives in onResponse as
     * CalculatePrice, and any exception here is only logged.
     */
    public void calculatePrice(final OrderDetails orderDetails, final boolean isSearching, final String trigger) {
        try {
            AppUtils.log("---------------------------------------" + trigger);
            if (this.activity == null) {
                return;
            }
            if (this.searchHandler != null) {
                this.searchHandler.removeMessages(1);
            }
            String quantity = this.quantityEdit.getText().toString().trim();
            final String code1 = this.skuPromoEdit.getText().toString().trim();
            String quantityFlag = "Y";
            if (quantity != null && quantity.equalsIgnoreCase("")) {
                quantity = "1";
                quantityFlag = "N";
            }
            if (!trigger.equalsIgnoreCase("SELLER_PRICE")) {
                AppUtils.hideKeyboard(this);
            }
            // Returning here leaves no dialog showing, since the dialog is only shown further
            // down.
            final SellingUnit l_Unit = (SellingUnit) this.quantityUnitsSpinner.getSelectedItem();
            if (l_Unit == null) {
                return;
            }
            final String orderSellingUnit = l_Unit.getCode();
            if (quantity == null || orderSellingUnit == null || quantity.equalsIgnoreCase("")
                    || orderSellingUnit.equalsIgnoreCase("")) {
                return;
            }
            // The dialog is shown while isSearching is true, as in calculatePriceForType.
            if (isSearching) {
                this.showLoading();
            }
            final List<NameValuePair> l_Parameters = new ArrayList<NameValuePair>();
            l_Parameters.add(new BasicNameValuePair("p_module", "CalculatePrice"));
            l_Parameters.add(new BasicNameValuePair("p_usr_id", this.userId));
            l_Parameters.add(new BasicNameValuePair("p_msg",
                    RequestBuilder.buildCalculatePrice((
                            (this.alternateSku == null || this.alternateSku.equalsIgnoreCase("")) ? this.sku
                                    : this.alternateSku), this.accountRef, quantity, this.supplierId, orderSellingUnit, code1,
                            "", quantityFlag, orderDetails)));
            new ApiTask(this.activity, l_Parameters, "CalculatePrice").execute();
        } catch (Throwable l_Exception) {
            l_Exception.printStackTrace();
        }
    }

    /**
     * Requests one level of extra values and appends a spinner row for it. selected holds the
     * values chosen on earlier rows, and restoring keeps the loading dialog up while preselected
     * values are replayed. When a level returns no values or the call fails, the chain ends: the
     * selections become selectedExtras and PrePlus is loaded.
     */
    public void loadListExtra(final ArrayList<String> selected, final ArrayList<String> options, final boolean restoring) {
        try {
            final LayoutInflater inflater = LayoutInflater.from(this.activity);
            // The module name carries the level of the extra list being requested
            String level = "1";
            if (selected != null && selected.size() > 0) {
                // Example: two earlier selections request ListExtra3; null or empty requests
                // ListExtra1.
                level = "" + (selected.size() + 1);
            }
            AppUtils.hideKeyboard(this);
            this.showLoading();
            final List<NameValuePair> l_Parameters = new ArrayList<NameValuePair>();
            l_Parameters.add(new BasicNameValuePair("p_module", "ListExtra" + level));
            l_Parameters.add(new BasicNameValuePair("p_usr_id", this.userId));
            l_Parameters.add(new BasicNameValuePair("p_msg", RequestBuilder.buildListExtra(this.supplierId, this.sku, selected)));
            new ApiTask(this.activity, l_Parameters, "ListExtra" + level, new ApiListener() {
                @Override
                public void onResponse(final String apiName, final Object response, final ArrayList<?> lst) {
                    if (response != null) {
                        // While restoring with preselections still set, the dialog stays up for
                        // the next level.
                        if (!restoring || Order.this.extraOptions == null) {
                            Order.this.hideLoading();
                        }
                        final ListExtraResponse extraResponse = (ListExtraResponse) response;
                        final ArrayList<String> values = extraResponse.getValues();
                        if (values != null && !values.isEmpty()) {
                            final View view = inflater.inflate(R.layout.list_extra_layout, null);
                            final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.relListExtraParent);
                            final MySpinner spinner = (MySpinner) view.findViewById(R.id.spnListExtraSpinner);
                            final String title = extraResponse.getTitle();
                            // The title is inserted as row 0 and acts as a prompt. Picking it only
                            // clears extraChanged.
                            values.add(0, title);
                            spinner.setAdapter(new ListExtraAdapter(Order.this.activity, R.layout.custom_row_spinner, values));
                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View clicked) {
                                    AppUtils.hideKeyboard(Order.this);
                                    spinner.performClick();
                                }
                            });
                            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Half the text box top margin goes above and below each row.
                            params.setMargins(0,
                                    (int) Order.this.activity.getResources().getDimension(R.dimen.textbox_margin_top) / 2, 0,
                                    (int) Order.this.activity.getResources().getDimension(R.dimen.textbox_margin_top) / 2);
                            view.setLayoutParams(params);
                            layout.setVisibility(View.VISIBLE);
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(final AdapterView<?> parent, final View itemView, final int position,
                                                           final long id) {
                                    // Reads the value by the spinner's position in values, which
                                    // holds the title at index 0.
                                    final String value = values.get(spinner.getSelectedItemPosition());
                                    boolean hasPreselection = false;
                                    if (value.equalsIgnoreCase(title)) {
                                        Order.this.extraChanged = false;
                                        return;
                                    }
                                    final int index = Order.this.listExtraParent.indexOfChild((ViewGroup) spinner.getParent());
                                    final int childCount = Order.this.listExtraParent.getChildCount();
                                    // Drop the lists that follow the changed one
                                    if (index + 1 < childCount) {
                                        for (int i = childCount - 1; i > index; i--) {
                                            Log.e("i", "i -----> " + i);
                                            Order.this.listExtraParent.removeViewAt(i);
                                            Order.this.listExtraParent.invalidate();
                                            if (selected != null) {
                                                selected.clear();
                                            }
                                        }
                                    }
                                    // Rebuilds selected from every remaining row in row order, so
                                    // it matches what the rows now show.
                                    if (selected != null) {
                                        selected.clear();
                                        for (int i = 0; i < Order.this.listExtraParent.getChildCount(); i++) {
                                            if (Order.this.listExtraParent.getChildAt(i) != null) {
                                                final String selectedValue = ((Spinner) Order.this.listExtraParent.getChildAt(i)
                                                        .findViewById(R.id.spnListExtraSpinner)).getSelectedItem().toString();
                                                selected.add(selectedValue);
                                            }
                                        }
                                    }
                                    // With no earlier selections, the list starts from this value
                                    // alone and the next level is requested.
                                    if (selected == null) {
                                        final ArrayList<String> firstSelection = new ArrayList<String>();
                                        firstSelection.add(value);
                                        if (firstSelection.size() >= 4) {
                                            Order.this.extraOptions = null;
                                            Order.this.selectedExtras = firstSelection;
                                            Order.this.loadPrePlus();
                                        } else {
                                            if (Order.this.extraOptions != null) {
                                                hasPreselection = true;
                                            }
                                            Order.this.loadListExtra(firstSelection, options, hasPreselection);
                                        }
                                    } else if (selected.size() >= 4) {
                                        Order.this.extraOptions = null;
                                        Order.this.selectedExtras = selected;
                                        Order.this.loadPrePlus();
                                    } else {
                                        // hasPreselection stays true while intent preselections
                                        // remain, which keeps the dialog up.
                                        if (Order.this.extraOptions != null) {
                                            hasPreselection = true;
                                        }
                                        Order.this.loadListExtra(selected, options, hasPreselection);
                                    }
                                    Log.e("index", "index ---> " + index);
                                    Log.e("childCount", "childCount ---> " + childCount);
                                }

                                @Override
                                public void onNothingSelected(final AdapterView<?> parent) {
                                }
                            });
                            Order.this.listExtraParent.addView(view, params);
                            Order.this.listExtraParent.invalidate();
                            final int indexOfChild = Order.this.listExtraParent.indexOfChild((ViewGroup) spinner.getParent());
                            // When a preselection exists for this row's index, it is selected with
                            // animation after the spinner is marked as touched, which fires the
                            // selection listener and continues the chain.
                            if (Order.this.extraOptions != null && Order.this.extraOptions.size() > indexOfChild) {
                                final String preselected = Order.this.extraOptions.get(indexOfChild);
                                spinner.setSpinnerTouched(true);
                                spinner.setSelection(values.indexOf(preselected), true);
                            }
                        } else {
                            // No values at this level, so the chain ends with the selections made
                            // so far.
                            Order.this.extraOptions = null;
                            Order.this.selectedExtras = selected;
                            Order.this.loadPrePlus();
                        }
                    }
                }

                @Override
                public void onFailure(final String apiName, final Exception error) {
                    // A failed level ends the chain the same way, so the features still load.
                    Order.this.extraOptions = null;
                    Order.this.selectedExtras = selected;
                    Order.this.loadPrePlus();
                }
            }).execute();
        } catch (Throwable l_Exception) {
            l_Exception.printStackTrace();
        }
    }

    @Override
    public void onTap() {
    }

    /**
     * Fetches units for alternateSku when it is set, else for sku. The reply refills the spinner
     * and may reprice.
     */
    public void loadSellingUnits() {
        this.showLoading();
        final List<NameValuePair> l_Parameters = new ArrayList<NameValuePair>();
        l_Parameters.add(new BasicNameValuePair("p_module", "ListSellingUnits"));
        l_Parameters.add(new BasicNameValuePair("p_usr_id", this.userId));
        l_Parameters.add(new BasicNameValuePair("p_msg", RequestBuilder.buildListSellingUnits((
                (this.alternateSku == null || this.alternateSku.equalsIgnoreCase("")) ? this.sku : this.alternateSku), this.supplierId)));
        new ApiTask(this.activity, l_Parameters, "ListSellingUnits").execute();
    }

    @Override
    public void onNegativeClick(final String apiName, final String messageType) {
    }

    /**
     * Shows no loading dialog; the reply goes to applyDefaultDelivery.
     */
    public void getDefaultDelivery() {
        final List<NameValuePair> l_Parameters = new ArrayList<NameValuePair>();
        l_Parameters.add(new BasicNameValuePair("p_module", "GetDefaultDelivery"));
        l_Parameters.add(new BasicNameValuePair("p_usr_id", this.userId));
        l_Parameters.add(new BasicNameValuePair("p_msg", RequestBuilder.buildGetDefaultDelivery(this.accountRef, this.supplierId,
                ((this.alternateSku == null || this.alternateSku.equalsIgnoreCase("")) ? this.sku : this.alternateSku))));
        new ApiTask(this.activity, l_Parameters, "GetDefaultDelivery").execute();
    }

    /**
     * Click handler for the layout's views, dispatched by view id.
     */
    public void click(final View v) {
        Intent l_Intent = null;
        switch (v.getId()) {
            case R.id.relQuantityUnits: {
                try {
                    this.quantityUnitsSpinner.performClick();
                    break;
                } catch (Exception ex) {
                }
                break;
            }
            case R.id.relPricePercentage: {
                this.pricePercentageSpinner.performClick();
                break;
            }
            case R.id.ibtnSellerPriceCalc: {
                this.openCalculator();
                break;
            }
            case R.id.ibtnSellerPrice: {
                this.sellerPriceEdit.setText("");
                break;
            }
            // Clearing quantity queues a search through quantityWatcher, and the removal below
            // cancels it, so clearing alone never reprices.
            case R.id.ibtnQuantity: {
                this.quantityEdit.setText("");
                this.quantityEdit.requestFocus();
                // The keyboard is forced open on the emptied quantity field.
                final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                if (this.searchHandler != null) {
                    this.searchHandler.removeMessages(1);
                    break;
                }
                break;
            }
            // With preselected extras, more than three extras must be chosen before inserting.
            // Otherwise, with product options in use, options left empty or "Select" are
            // highlighted, and the insert stops when some but not all are unset. Example with
            // three options: one set gives count 2, highlighting and no insert; none set or all
            // set lets the insert go ahead.
            case R.id.btnAddAnother: {
                if (callListExtra) {
                    if (selectedExtras == null || selectedExtras.isEmpty() || selectedExtras.size() <= 3) {
                        new ToastMessage(this.activity, activity.getString(R.string.please_select_all_items));
                        break;
                    }
                    this.buttonAction = ButtonAction.BUTTON_ADD_ANOTHER;
                } else {
                    this.buttonAction = ButtonAction.BUTTON_ADD_ANOTHER;
                    if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getUseProductOptions())
                            && SwiftCloudApplication.getInstance().settings.getUseProductOptions().equalsIgnoreCase("Y")
                            && this.productOptions != null) {
                        int count = 0;
                        for (int i = 0; i < this.productOptions.size(); i++) {
                            if (TextUtils.isEmpty(this.productOptions.get(i).getSelectedValue())
                                    || this.productOptions.get(i).getSelectedValue().equalsIgnoreCase("Select")) {
                                this.productOptions.get(i).setHighlighted(true);
                                count++;
                            } else {
                                this.productOptions.get(i).setHighlighted(false);
                            }
                        }
                        if (count > 0 && count != this.productOptions.size()) {
                            this.optionsAdapter.setOptions(this.productOptions);
                            break;
                        }
                    }
                }

                this.insertIntoBasket();
                break;
            }
            case R.id.ibtnSKUPromoCode: {
                this.skuPromoEdit.setText("");
                break;
            }
            case R.id.llCompanyLogoContainer:
            case R.id.imgProductLogo: {
                this.openProductDetails();
                break;
            }
            case R.id.imgFavourite: {
                // The tag set by the last price or favourite reply chooses delete or add.
                if (this.favouriteView.getTag().toString().equals("fav")) {
                    this.deleteFavourites();
                    break;
                }
                if (this.favouriteView.getTag().toString().equals("unfav")) {
                    this.addToFavourites();
                    break;
                }
                break;
            }
            case R.id.imgPriceAndQuantityBreaks: {
                l_Intent = new Intent(this.activity, PriceInOrder.class).putExtra("sku", this.sku)
                        .putExtra("accountRef", this.accountRef).putExtra("suppID", this.supplierId);
                this.startActivity(l_Intent);
                this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            }
            case R.id.imgTechSheet: {
                // A count of exactly "1" opens that sheet directly. Any other count, or no price
                // reply yet, opens the sheet list with the product's header values.
                if (l_CalculatePrice != null && l_CalculatePrice.getTechSheetCount().equalsIgnoreCase("1")) {
                    this.displayTechSheet();
                } else {
                    this.startActivity(new Intent(this.activity, ProductTechSheet.class)
                            .putExtra("pName", this.productName).putExtra("url", this.url).putExtra("sku", this.sku)
                            .putExtra("stock", this.stock).putExtra("bPrice", this.basePriceView.getText().toString().trim())
                            .putExtra("bUnit", this.baseUnitView.getText().toString().trim())
                            .putExtra("sID", this.supplierId));
                    this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;
            }
            case R.id.relBasketCount: {
                // The basket is marked as not opened from search before it is shown.
                SwiftCloudApplication.getInstance().setBasketOpenedFromSearch(false);
                l_Intent = new Intent(this.activity, Basket.class);
                this.startActivity(l_Intent);
                this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            }
            case R.id.relBackButton: {
                this.onBackPressed();
                break;
            }
            case R.id.relQuantity: {
                this.quantityEdit.requestFocus();
                break;
            }
        }
    }

    /**
     * Account and campaign come from OrderDetails rather than from the intent fields.
     */
    public void addToFavourites() {
        this.showLoading();
        final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
        final String accountRef = orderDetails.getAccountRef();
        final String campaignId = orderDetails.getCampaignId();
        final List<NameValuePair> l_Parameters = new ArrayList<NameValuePair>();
        l_Parameters.add(new BasicNameValuePair("p_module", "AddToFavourites"));
        l_Parameters.add(new BasicNameValuePair("p_usr_id", this.userId));
        l_Parameters.add(new BasicNameValuePair("p_msg",
                RequestBuilder.buildAddToFavourites(this.sku, this.supplierId, accountRef, campaignId)));
        new ApiTask(this.activity, l_Parameters, "AddToFavourites").execute();
    }

    /**
     * Every touch passes through the swipe detector first and is then handled normally, so swipes
     * work anywhere on the screen.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        this.interceptor.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Looks up a SKU matching the current feature values, each feature's value becoming one filter
     * code in feature order. A match redraws the header with the matched SKU as alternateSku and
     * reloads selling units, whose reply reprices. A result of "FeatureNotExist", or no result at
     * all, shows the server message instead.
     */
    public void checkForExistingSku() {
        this.showLoading();
        final ArrayList<String> featureFilterCodes = new ArrayList<String>();
        final ArrayList<Feature> SellerSelFeatures = SwiftCloudApplication.getInstance().getOrderDetails().getFeatures();
        for (final Feature feature : SellerSelFeatures) {
            featureFilterCodes.add(feature.getFeatureValue().getValue());
        }
        String sellingUnit = "";
        if (this.quantityUnitsSpinner != null) {
            final SellingUnit l_Unit = (SellingUnit) this.quantityUnitsSpinner.getSelectedItem();
            if (l_Unit != null) {
                sellingUnit = l_Unit.getCode();
            }
        }
        final List<NameValuePair> l_Parameters = new ArrayList<NameValuePair>();
        l_Parameters.add(new BasicNameValuePair("p_module", "CheckForExistingSku"));
        l_Parameters.add(new BasicNameValuePair("p_usr_id", this.userId));
        l_Parameters.add(new BasicNameValuePair("p_msg",
                RequestBuilder.buildCheckForExistingSku(featureFilterCodes, this.sku, this.supplierId, this.pricingRef, sellingUnit)));
        new ApiTask(this.activity, l_Parameters, "CheckForExistingSku", new ApiListener() {
            @Override
            public void onFailure(String apiName, Exception error) {
                hideLoading();
            }

            @Override
            public void onResponse(final String apiName, final Object response, final ArrayList<?> lst) {
                if (response != null) {
                    final ExistingSkuResponse l_response = (ExistingSkuResponse) response;
                    if (l_response.getResult() != null && !l_response.getResult().equalsIgnoreCase("FeatureNotExist")) {
                        productName = l_response.getProductName();
                        alternateSku = l_response.getSku();
                        stock = l_response.getStock();
                        // Image addresses that start with http are used as they are; others are
                        // appended to the reply's image base URL.
                        url = (l_response.getImageUrl().startsWith("http") ? l_response.getImageUrl()
                                : (l_response.getImageBaseUrl() + l_response.getImageUrl()));
                        productNameView.setText(Html.fromHtml(productName));
                        skuView.setText(Html.fromHtml(
                                "<b>" + SwiftCloudApplication.getInstance().settings.getSkuLabel() + "&nbsp;&nbsp;</b>" + alternateSku));
                        stockView.setText(Html.fromHtml("<b>Stock&nbsp;&nbsp;</b>" + stock));
                        if (url != null & !url.equalsIgnoreCase("")) {
                            ImageLoader.getInstance().displayImage(url, productLogoView,
                                    SwiftCloudApplication.getInstance().getImageOptions(),
                                    SwiftCloudApplication.getInstance().getImageListener());
                        }
                        Order.this.loadSellingUnits();
                    } else {
                        hideLoading();
                        new MessageDialog(activity, l_response.getTitle(), l_response.getMessage(), "Ok", "", "FEATURES");
                    }
                }
            }
        }).execute();
    }

    /**
     * Loads the pricing features. An Ok reply with an empty feature type marks OrderDetails as
     * having no PrePlus. Otherwise the reply stores the PrePlus id and builds the MIXED, LIST or
     * simple feature adapter. Any other status shows the server dialog.
     */
    public void loadPrePlus() {
        this.showLoading();
        final List<NameValuePair> l_Parameters = new ArrayList<NameValuePair>();
        l_Parameters.add(new BasicNameValuePair("p_module", "PrePlus1"));
        l_Parameters.add(new BasicNameValuePair("p_usr_id", this.userId));
        l_Parameters.add(new BasicNameValuePair("p_msg", RequestBuilder.buildPrePlus(this.sku, this.supplierId, this.basketId)));
        new ApiTask(this.activity, l_Parameters, "PrePlus1", new ApiListener() {
            @Override
            public void onFailure(String apiName, Exception error) {
                hideLoading();
            }

            @Override
            public void onResponse(final String apiName, final Object response, final ArrayList<?> lst) {
                if (response != null) {
                    final PrePlusResponse l_preplus = (PrePlusResponse) response;
                    // autoSelect is true only when the reply's autoSelect is "Y". It is passed to the
                    // MIXED and LIST adapters.
                    final boolean autoSelect = l_preplus.getAutoSelect().equalsIgnoreCase("Y");
                    if (l_preplus.getStatus().equalsIgnoreCase("Ok")) {
                        pricingMode = l_preplus.getFeatureType();
                        if (pricingMode != null && pricingMode.equalsIgnoreCase("")) {
                            prePlusValid = false;
                            final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                            orderDetails.setHasPrePlus(false);
                            SwiftCloudApplication.getInstance().setOrderDetails(orderDetails);
                        } else {
                            prePlusValid = true;
                            pricingRef = l_preplus.getPrePlusId();
                            productFeatureList.setVisibility(View.VISIBLE);
                            final ArrayList<Feature> preplusFeatures = l_preplus.getFeatures();
                            final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                            orderDetails.setHasPrePlus(true);
                            orderDetails.setPrePlusId(pricingRef);
                            SwiftCloudApplication.getInstance().setOrderDetails(orderDetails);
                            if (pricingMode.equalsIgnoreCase("MIXED")) {
                                if (preplusFeatures != null) {
                                    // After a restore, defaults are applied first, and LIST
                                    // defaults equal to their prompt are cleared.
                                    if (restoredFromState) {
                                        for (final Feature f : preplusFeatures) {
                                            if (f.getFeatureValue() == null) {
                                                final FeatureValue fv = new FeatureValue();
                                                fv.setValue(f.getDefaultValue());
                                                f.setFeatureValue(fv);
                                            } else {
                                                f.getFeatureValue().setValue(f.getDefaultValue());
                                            }
                                            if (f.getType().equalsIgnoreCase("LIST") && f.getFeatureValue() != null
                                                    && f.getFeatureValue().getValue() != null
                                                    && !TextUtils.isEmpty(f.getFeatureValue().getValue())
                                                    && f.getFeatureValue().getValue().equalsIgnoreCase(f.getPrompt())) {
                                                f.getFeatureValue().setValue("");
                                            }
                                        }
                                    }
                                    // When the reply asks to select the first feature and
                                    // autoSelect is not "N", only the first feature starts
                                    // expanded.
                                    if (l_preplus.isSelectFirst() && !l_preplus.getAutoSelect().equalsIgnoreCase("N")
                                            && preplusFeatures.size() > 0) {
                                        for (int i = 0; i < preplusFeatures.size(); ++i) {
                                            if (i == 0) {
                                                preplusFeatures.get(i).setExpanded(true);
                                            } else {
                                                preplusFeatures.get(i).setExpanded(false);
                                            }
                                        }
                                    }
                                    // Every MIXED feature is then set to its default value.
                                    for (final Feature model : preplusFeatures) {
                                        if (model.getFeatureValue() == null) {
                                            final FeatureValue fv = new FeatureValue();
                                            fv.setValue(model.getDefaultValue());
                                            model.setFeatureValue(fv);
                                        } else {
                                            model.getFeatureValue().setValue(model.getDefaultValue());
                                        }
                                    }
                                    Order.this._mixedAdapter = new MixedFeatureAdapter(Order.this.activity, preplusFeatures, true, sku,
                                            supplierId, Order.this.listener, autoSelect);
                                    productFeatureList.setAdapter(Order.this._mixedAdapter);
                                }
                            } else if (pricingMode.equalsIgnoreCase("LIST")) {
                                if (preplusFeatures != null) {
                                    if (restoredFromState) {
                                        for (final Feature f : preplusFeatures) {
                                            if (f.getFeatureValue() == null) {
                                                final FeatureValue fv = new FeatureValue();
                                                fv.setValue(f.getDefaultValue());
                                                f.setFeatureValue(fv);
                                            } else {
                                                f.getFeatureValue().setValue(f.getDefaultValue());
                                            }
                                            if (f.getType().equalsIgnoreCase("LIST") && f.getFeatureValue() != null
                                                    && f.getFeatureValue().getValue() != null
                                                    && !TextUtils.isEmpty(f.getFeatureValue().getValue())
                                                    && f.getFeatureValue().getValue().equalsIgnoreCase(f.getPrompt())) {
                                                f.getFeatureValue().setValue("");
                                            }
                                        }
                                    }
                                    if (l_preplus.isSelectFirst() && !l_preplus.getAutoSelect().equalsIgnoreCase("N")
                                            && preplusFeatures.size() > 0) {
                                        for (int i = 0; i < preplusFeatures.size(); ++i) {
                                            if (i == 0) {
                                                preplusFeatures.get(i).setExpanded(true);
                                            } else {
                                                preplusFeatures.get(i).setExpanded(false);
                                            }
                                        }
                                    }
                                    Order.this._listAdapter = new ListFeatureAdapter(Order.this.activity, preplusFeatures, true, sku,
                                            supplierId, Order.this.listener, autoSelect);
                                    Order.this.productFeatureList.setAdapter(Order.this._listAdapter);
                                }
                            } else if (preplusFeatures != null) {
                                for (final Feature model : preplusFeatures) {
                                    if (model.getFeatureValue() == null) {
                                        final FeatureValue fv = new FeatureValue();
                                        fv.setValue(model.getDefaultValue());
                                        model.setFeatureValue(fv);
                                    } else {
                                        model.getFeatureValue().setValue(model.getDefaultValue());
                                    }
                                }
                                Order.this._simpleAdapter = new SimpleFeatureAdapter(Order.this.activity, preplusFeatures, true);
                                productFeatureList.setAdapter(Order.this._simpleAdapter);
                            }
                            // Features are stored on the OrderDetails fetched above, and the list
                            // is sized to its rows.
                            orderDetails.setFeatures(preplusFeatures);
                            Order.this.fitListToContent(productFeatureList);
                        }
                    } else {
                        new MessageDialog(activity, l_preplus.getTitle(), l_preplus.getMessage(), l_preplus.getButtonText(), "", apiName);
                    }
                }
                // Runs after every reply, even a null or failed one, so adapters built by an
                // earlier load also reprice.
                if (Order.this._simpleAdapter != null && Order.this._simpleAdapter.hasFeatures()) {
                    final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                    orderDetails.setFeatures(Order.this._simpleAdapter.getOrderDetails().getFeatures());
                    Order.this.calculatePrice(orderDetails, true, "preplus");
                }
                if (Order.this._listAdapter != null && Order.this._listAdapter.hasFeatures()) {
                    final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                    orderDetails.setFeatures(Order.this._listAdapter.getOrderDetails().getFeatures());
                    Order.this.calculatePrice(orderDetails, true, "preplus");
                }
                if (Order.this._mixedAdapter != null && Order.this._mixedAdapter.hasFeatures()) {
                    final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                    orderDetails.setFeatures(Order.this._mixedAdapter.getOrderDetails().getFeatures());
                    Order.this.calculatePrice(orderDetails, true, "preplus");
                }
            }
        }).execute();
    }

    /**
     * The result returns to onActivityResult as request 110.
     */
    public void openCalculator() {
        Intent l_calculatorIntent = new Intent(this.activity, Calculator.class);
        this.activity.startActivityForResult(l_calculatorIntent, 110);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 110 is the calculator. An OK result fills the seller price field.
        if (requestCode == 110) {
            if (resultCode == RESULT_OK) {
                final String l_Result = data.getStringExtra("result");
                this.sellerPriceEdit.setText(l_Result);
            }
        } else if (requestCode == 220 && resultCode == RESULT_OK) {
            final ProductOption selected = (ProductOption) data.getSerializableExtra("selected_option");
            final ArrayList<ProductOption> newOption = new ArrayList<ProductOption>();
            if (selected != null) {
                // Example: with four options and the second picked, newOption ends with two
                // entries, so the third and fourth lose their values. A name that matches no
                // option leaves all four in newOption and clears nothing.
                for (int i = 0; i < this.productOptions.size(); ++i) {
                    if (this.productOptions.get(i).getName().equalsIgnoreCase(selected.getName())) {
                        if (selected.getSelectedValue().equalsIgnoreCase("No Selection")) {
                            this.productOptions.get(i).setSelectedValue(null);
                        } else {
                            this.productOptions.get(i).setSelectedValue(selected.getSelectedValue());
                        }
                        this.productOptions.get(i).setHighlighted(false);
                        newOption.add(this.productOptions.get(i));
                        break;
                    }
                    newOption.add(this.productOptions.get(i));
                }
                // Options after the changed one are cleared
                for (int i = newOption.size(); i < this.productOptions.size(); ++i) {
                    this.productOptions.get(i).setSelectedValue(null);
                    this.productOptions.get(i).setHighlighted(false);
                }
                this.optionsAdapter.setOptions(this.productOptions);
            }
            // Counts the options that are still empty or "Select". The child SKU is only fetched
            // once that count is zero.
            int unsetCount = 0;
            for (int j = 0; j < this.productOptions.size(); ++j) {
                if (TextUtils.isEmpty(this.productOptions.get(j).getSelectedValue())
                        || this.productOptions.get(j).getSelectedValue().equalsIgnoreCase("Select")) {
                    ++unsetCount;
                }
            }
            if (unsetCount == 0) {
                this.fetchChildSku(this.sku, this.productOptions);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Broadcasts the order action after leaving, with the reverse slide animation.
        super.onBackPressed();
        this.sendActionBroadcast("com.swiftcloud.order");
        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title, requested before the content view is set; the screen is kept on.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.order);
        // initialize runs only when the session check passes.
        if (AppUtils.isSessionValid(this)) {
            this.initialize();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // activity is set only by initialize(), which registers the receiver.
        if (this.activity != null) {
            this.unregisterReceiver(this.finishReceiver);
        }
    }

    /**
     * Registered on the quantity and promo code fields. Each feature adapter holding features
     * sends them with its own price request; with no adapter, the order is priced as it stands.
     * Returning false lets default handling continue.
     */
    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // A hardware Enter and the Done action both price the order.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (this._simpleAdapter != null && this._simpleAdapter.hasFeatures()) {
                final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                orderDetails.setFeatures(this._simpleAdapter.getOrderDetails().getFeatures());
                this.calculatePrice(orderDetails, true, "onEditorAction");
            }
            if (this._listAdapter != null && this._listAdapter.hasFeatures()) {
                final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                orderDetails.setFeatures(this._listAdapter.getOrderDetails().getFeatures());
                this.calculatePrice(orderDetails, true, "onEditorAction");
            }
            if (this._mixedAdapter != null && this._mixedAdapter.hasFeatures()) {
                final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                orderDetails.setFeatures(this._mixedAdapter.getOrderDetails().getFeatures());
                this.calculatePrice(orderDetails, true, "onEditorAction");
            }
            if (this._simpleAdapter == null && this._listAdapter == null && this._mixedAdapter == null) {
                this.calculatePrice(SwiftCloudApplication.getInstance().getOrderDetails(), true, "onEditorAction");
            }
        } else if (actionId == EditorInfo.IME_ACTION_DONE && !this.isFinishing()) {
            if (this._simpleAdapter != null && this._simpleAdapter.hasFeatures()) {
                final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                orderDetails.setFeatures(this._simpleAdapter.getOrderDetails().getFeatures());
                this.calculatePrice(orderDetails, true, "onEditorAction");
            }
            if (this._listAdapter != null && this._listAdapter.hasFeatures()) {
                final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                orderDetails.setFeatures(this._listAdapter.getOrderDetails().getFeatures());
                this.calculatePrice(orderDetails, true, "onEditorAction");
            }
            if (this._mixedAdapter != null && this._mixedAdapter.hasFeatures()) {
                final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                orderDetails.setFeatures(this._mixedAdapter.getOrderDetails().getFeatures());
                this.calculatePrice(orderDetails, true, "onEditorAction");
            }
            if (this._simpleAdapter == null && this._listAdapter == null && this._mixedAdapter == null) {
                this.calculatePrice(SwiftCloudApplication.getInstance().getOrderDetails(), true, "onEditorAction");
            }
        }
        return false;
    }

    /**
     * Quantity losing focus hides the keyboard. Once the start-up guard has cleared and quantity
     * is non-empty, it reprices the same way as onEditorAction.
     */
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if (!hasFocus) {
            final String quantity = this.quantityEdit.getText().toString().trim();
            AppUtils.hideKeyboard(this);
            if (quantity != null && !quantity.equalsIgnoreCase("") && !this.focusGuard) {
                if (this._simpleAdapter != null && this._simpleAdapter.hasFeatures()) {
                    final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                    orderDetails.setFeatures(this._simpleAdapter.getOrderDetails().getFeatures());
                    this.calculatePrice(orderDetails, true, "onFocusChange");
                }
                if (this._listAdapter != null && this._listAdapter.hasFeatures()) {
                    final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                    orderDetails.setFeatures(this._listAdapter.getOrderDetails().getFeatures());
                    this.calculatePrice(orderDetails, true, "onFocusChange");
                }
                if (this._mixedAdapter != null && this._mixedAdapter.hasFeatures()) {
                    final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                    orderDetails.setFeatures(this._mixedAdapter.getOrderDetails().getFeatures());
                    this.calculatePrice(orderDetails, true, "onFocusChange");
                }
                if (this._simpleAdapter == null && this._listAdapter == null && this._mixedAdapter == null) {
                    this.calculatePrice(SwiftCloudApplication.getInstance().getOrderDetails(), true, "onFocusChange");
                }
            }
        }
    }

    /**
     * Units spinner picks reprice as onEditorAction does, except while the start-up guard is set
     * or when suppressSelection swallows one event.
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (this.suppressSelection) {
            this.suppressSelection = false;
        } else if (!this.focusGuard) {
            if (this._simpleAdapter != null && this._simpleAdapter.hasFeatures()) {
                final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                orderDetails.setFeatures(this._simpleAdapter.getOrderDetails().getFeatures());
                this.calculatePrice(orderDetails, true, "onItemSelected");
            }
            if (this._listAdapter != null && this._listAdapter.hasFeatures()) {
                final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                orderDetails.setFeatures(this._listAdapter.getOrderDetails().getFeatures());
                this.calculatePrice(orderDetails, true, "onItemSelected");
            }
            if (this._mixedAdapter != null && this._mixedAdapter.hasFeatures()) {
                final OrderDetails orderDetails = SwiftCloudApplication.getInstance().getOrderDetails();
                orderDetails.setFeatures(this._mixedAdapter.getOrderDetails().getFeatures());
                this.calculatePrice(orderDetails, true, "onItemSelected");
            }
            if (this._simpleAdapter == null && this._listAdapter == null && this._mixedAdapter == null) {
                this.calculatePrice(SwiftCloudApplication.getInstance().getOrderDetails(), true, "onItemSelected");
            }
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    /**
     * Keeps the shared OrderDetails in step with the fields whenever the screen is left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.saveOrderFields();
    }

    /**
     * Makes the price breaks and tech sheet buttons square, and gives the add button and units
     * spinner the same height: a drawable's intrinsic height plus dp_10. Example: 40 px plus 10 px
     * gives 50 px. Layout failures are only logged, and the badge is refreshed either way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            final Drawable resourceDrawable = this.getResources().getDrawable(R.drawable.edt_forgot_password);
            final int buttonSize = (int) (resourceDrawable.getIntrinsicHeight()
                    + this.getResources().getDimension(R.dimen.dp_10));
            RelativeLayout.LayoutParams llBasketBreaks = (RelativeLayout.LayoutParams) this.priceBreaksView.getLayoutParams();
            llBasketBreaks.height = buttonSize;
            llBasketBreaks.width = buttonSize;
            this.priceBreaksView.setLayoutParams(llBasketBreaks);
            llBasketBreaks = (RelativeLayout.LayoutParams) this.techSheetView.getLayoutParams();
            llBasketBreaks.height = buttonSize;
            llBasketBreaks.width = buttonSize;
            this.techSheetView.setLayoutParams(llBasketBreaks);
            LinearLayout.LayoutParams linButtons = (LinearLayout.LayoutParams) this.addAnotherButton.getLayoutParams();
            linButtons.height = buttonSize;
            this.addAnotherButton.setLayoutParams(linButtons);
            RelativeLayout.LayoutParams relQuantityUnits = (RelativeLayout.LayoutParams) this.quantityUnitsSpinner.getLayoutParams();
            relQuantityUnits.height = buttonSize;
            this.quantityUnitsSpinner.setLayoutParams(relQuantityUnits);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.updateBasketBadge();
    }
}
