package com.mivenex.swiftcloud;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mivenex.aaaoriental.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import unnamed.NotifyMessage;
import unnamed.OrderDetails;
import unnamed.SavedOrder;

/**
 * The application: the signed-in session, the settings and the state the screens share. The
 * sign-in (not part of this code) stores the user id and the settings in the default
 * SharedPreferences; each setting falls back to its default in res/values.
 */
public class SwiftCloudApplication extends Application {

	/** Told when a poll brings messages. */
	public interface NotificationListener {
		void onNotificationsReceived(ArrayList<NotifyMessage> messages);
	}

	/** One setting value, read through getValue(). */
	public static class Setting {
		private final String value;

		public Setting(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** The settings the screens read; each read goes to the stored value. */
	public class Settings {
		public String getSkuLabel() {
			return read("sku_label", R.string.default_sku_label);
		}

		public String getShowSellingUnits() {
			return read("show_selling_units", R.string.default_show_selling_units);
		}

		public String getImageTitle() {
			return read("image_title", R.string.default_image_title);
		}

		public String getUseProductOptions() {
			return read("use_product_options", R.string.default_use_product_options);
		}

		public String getHideStock() {
			return read("hide_stock", R.string.default_hide_stock);
		}

		/** Seconds between two polls for messages. */
		public String getNotificationInterval() {
			return read("notification_interval", R.string.default_notification_interval);
		}
	}

	private static SwiftCloudApplication instance;

	public final Settings settings = new Settings();
	public String themeColor;
	public String basketBadgeColor;

	private OrderDetails orderDetails = new OrderDetails();
	private SavedOrder savedOrder;
	private String basketCount;
	private boolean basketOpenedFromSearch;
	private boolean openedFromSearch;
	private NotificationListener notificationListener;
	private DisplayImageOptions imageOptions;
	private ImageLoadingListener imageListener;

	public static SwiftCloudApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		themeColor = read("theme_color", R.string.default_theme_color);
		basketBadgeColor = read("badge_color", R.string.default_badge_color);
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		imageListener = new SimpleImageLoadingListener();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	private String read(String key, int defaultValue) {
		return preferences().getString(key, getString(defaultValue));
	}

	public String getServerUrl() {
		return read("server_url", R.string.default_server_url);
	}

	public String getUserId() {
		return preferences().getString("user_id", "");
	}

	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(getUserId());
	}

	public String getThemeColor() {
		return themeColor;
	}

	public int getHeaderButtonSize() {
		return getResources().getDimensionPixelSize(R.dimen.header_button_size);
	}

	public Setting getPriceDisplay() {
		return new Setting(read("price_display", R.string.default_price_display));
	}

	public Setting getOverridePriceSetting() {
		return new Setting(read("override_price", R.string.default_override_price));
	}

	public OrderDetails getOrderDetails() {
		return orderDetails;
	}

	public void setOrderDetails(OrderDetails orderDetails) {
		this.orderDetails = orderDetails;
	}

	/** Set by the saved-orders screen (not part of this code) before it reopens an order. */
	public SavedOrder getSavedOrder() {
		return savedOrder;
	}

	public void setSavedOrder(SavedOrder savedOrder) {
		this.savedOrder = savedOrder;
	}

	public String getBasketCount() {
		return basketCount;
	}

	public void setBasketCount(String basketCount) {
		this.basketCount = basketCount;
	}

	/** Whether the basket was opened from the search screen; the basket screen reads it. */
	public void setBasketOpenedFromSearch(boolean basketOpenedFromSearch) {
		this.basketOpenedFromSearch = basketOpenedFromSearch;
	}

	/** Whether the order screen was opened from the search screen, which sets it. */
	public boolean isOpenedFromSearch() {
		return openedFromSearch;
	}

	public void setOpenedFromSearch(boolean openedFromSearch) {
		this.openedFromSearch = openedFromSearch;
	}

	public NotificationListener getNotificationListener() {
		return notificationListener;
	}

	public void setNotificationListener(NotificationListener notificationListener) {
		this.notificationListener = notificationListener;
	}

	public DisplayImageOptions getImageOptions() {
		return imageOptions;
	}

	public ImageLoadingListener getImageListener() {
		return imageListener;
	}
}
