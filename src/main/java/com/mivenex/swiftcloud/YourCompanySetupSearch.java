/*
 * Lets the user search for companies by name, registration number, VAT number or website, and
 * shows the matches in a list. onCreate binds everything through init() only when the session is
 * valid. The four fields share one TextWatcher that shows or hides each field's clear button.
 * search() sends the trimmed values as a "CompanySearch" ApiTask, and onResponse fills the list
 * from the result. A broadcast with action "com.swiftcloud.menu" finishes the screen, and onResume
 * refreshes the basket badge each time the screen returns.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.aaaoriental.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.CompanyListAdapter;
import unnamed.ApiTask;
import unnamed.ApiListener;
import unnamed.BackgroundLoader;
import unnamed.CompanyItem;
import unnamed.MessageDialog;
import unnamed.DialogListener;
import unnamed.FontProvider;
import unnamed.LoadingDialog;
import unnamed.AppUtils;
import unnamed.RequestMessageBuilder;

public class YourCompanySetupSearch extends Activity implements ApiListener, DialogListener {

	private Activity activity;
	private SwiftCloudApplication app;

	private EditText  companyNameField, registrationNumberField, vatNumberField, websiteField;
	private TextView  connectText, fieldsText, noRecordText, basketCountText;
	private Button  searchButton;
		
	private RelativeLayout backButtonLayout, basketCountLayout, headerLayout;

	private ListView companyListView;
	private CompanyListAdapter companyAdapter;

	private ImageButton companyNameClearButton, registrationNumberClearButton, 
	vatNumberClearButton, websiteClearButton;

	private LoadingDialog progressDialog;

	private String companyNameValue, registrationNumberValue,vatNumberValue,websiteValue;

	/**
	 * Parallel to clearButtons: the field at index i pairs with the clear button at the same
	 * index, so both arrays must keep the same order.
	 */
	private EditText[] editTexts = new EditText[4];
	private ImageButton[] clearButtons = new ImageButton[4];

	/**
	 * Gets its one action in init() and stays registered from init() until onDestroy.
	 */
	private IntentFilter searchFilter = new IntentFilter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.company_search);
		// When isSessionValid is false, no views are bound and the receiver is not registered.
		if (AppUtils.isSessionValid(this)) {			
			init();
		}
	}

	private void init() {		
		activity = this;
		progressDialog = new LoadingDialog(activity);
		app = (SwiftCloudApplication) getApplication();
		// Any broadcast with this action closes the screen through finishReceiver.
		searchFilter.addAction("com.swiftcloud.menu");
		registerReceiver(finishReceiver, searchFilter);

		companyNameField = (EditText) findViewById(R.id.edtCompanyName);
		registrationNumberField  = (EditText) findViewById(R.id.edtRegistrationNumber);
		vatNumberField = (EditText) findViewById(R.id.edtVATNumber);
		websiteField = (EditText) findViewById(R.id.edtCompanyWebsite);	
		
		connectText = (TextView) findViewById(R.id.txtConnect);
		fieldsText = (TextView) findViewById(R.id.txtComanyFields);
		noRecordText = (TextView) findViewById(R.id.txtNoRecordFound);
		basketCountText = (TextView) findViewById(R.id.txtBasket);

		searchButton = (Button)findViewById(R.id.btnSerach);	
		

		companyListView = (ListView) findViewById(R.id.lstCompany);

		companyNameClearButton=(ImageButton)findViewById(R.id.ibtnCompanyName);
		registrationNumberClearButton=(ImageButton)findViewById(R.id.ibtnRegistrationNumber);
		vatNumberClearButton=(ImageButton)findViewById(R.id.ibtnVATNumber);
		websiteClearButton=(ImageButton)findViewById(R.id.ibtnWebsite);
		
		backButtonLayout = (RelativeLayout) findViewById(R.id.relBackButton);
		basketCountLayout = (RelativeLayout) findViewById(R.id.relBasketCount);
		headerLayout = (RelativeLayout) findViewById(R.id.relHeader);

		companyNameField.setTypeface(FontProvider.getInstance().getTypeface());
		registrationNumberField.setTypeface(FontProvider.getInstance().getTypeface());
		vatNumberField.setTypeface(FontProvider.getInstance().getTypeface());
		websiteField.setTypeface(FontProvider.getInstance().getTypeface());
		connectText.setTypeface(FontProvider.getInstance().getTypeface());
		fieldsText.setTypeface(FontProvider.getInstance().getTypeface());
		noRecordText.setTypeface(FontProvider.getInstance().getTypeface());
		searchButton.setTypeface(FontProvider.getInstance().getTypeface());
		basketCountText.setTypeface(FontProvider.getInstance().getTypeface());
		
		// themeColor must be a string Color.parseColor accepts, such as "#RRGGBB", or it throws
		// and init stops here.
		headerLayout.setBackgroundColor(Color.parseColor(app.themeColor));		
		searchButton.setBackgroundColor(Color.parseColor(app.themeColor));
		
		// The text watcher uses these positions to find which field changed.
		editTexts[0] = companyNameField;
		editTexts[1] = registrationNumberField;
		editTexts[2] = vatNumberField;
		editTexts[3] = websiteField;

		clearButtons[0] = companyNameClearButton;
		clearButtons[1] = registrationNumberClearButton;
		clearButtons[2] = vatNumberClearButton;
		clearButtons[3] = websiteClearButton;					

		companyNameField.addTextChangedListener(textWatcher);
		registrationNumberField.addTextChangedListener(textWatcher);
		vatNumberField.addTextChangedListener(textWatcher);
		websiteField.addTextChangedListener(textWatcher);
		
		// Makes the back and basket areas square, each side the size the application gives for
		// header buttons.
		resizeLayout(backButtonLayout);
		resizeLayout(basketCountLayout);		
		new Thread(new BackgroundLoader(activity)).start();
	}

	/**
	 * Runs for all four fields. It finds the changed field by comparing the hashCode of the new
	 * text with each field's current text, and stops at the first match.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {

			for(int i=0;i<editTexts.length;i++){

				if(s.hashCode()==editTexts[i].getText().hashCode()){
					updateClearButton(editTexts[i],clearButtons[i],s);
					break;
				}
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Shows the clear button when the field has text and removes it from layout (GONE) when empty.
	 * It also clears any error shown on the field, so typing dismisses an earlier error.
	 */
	private void updateClearButton(EditText editText,ImageButton imageButton,CharSequence s){		

		if(editText==null || imageButton==null){
			return;
		}
		if(s.length()>0){
			imageButton.setVisibility(View.VISIBLE);
		}else {
			imageButton.setVisibility(View.GONE);
		}
		editText.setError(null);
	}

	/**
	 * The cast needs the layout's parent to be a RelativeLayout; width and height get the same
	 * value.
	 */
	private void resizeLayout(RelativeLayout layout)  {

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		layoutParams.height = app.getHeaderButtonSize();
		layoutParams.width = app.getHeaderButtonSize();
		layout.setLayoutParams(layoutParams);     
	}

	/**
	 * Dispatches by view id. Clearing a field with setText("") fires the text watcher, which then
	 * hides that field's clear button.
	 */
	public void click(View v) {

		switch (v.getId()) {

		case R.id.btnSerach:
			search();
			break;
		case R.id.ibtnCompanyName:
			companyNameField.setText("");
			break;
		case R.id.ibtnRegistrationNumber:
			registrationNumberField.setText("");
			break;
		case R.id.ibtnVATNumber:
			vatNumberField.setText("");
			break;
		case R.id.ibtnWebsite:
			websiteField.setText("");
			break;
		case R.id.relBackButton:
			onBackPressed();
			break;
		case R.id.relBasketCount:
			// Marks the basket as opened from this screen's header rather than from a search
			// result, then slides it in from the right.
			app.setBasketOpenedFromSearch(false);
			Intent intent = new Intent(activity, Basket.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out); 
			break;
		}
	}

	/**
	 * Each search builds a new adapter, replacing the whole previous list. With zero items the
	 * ListView shows noRecordText instead.
	 */
	private void showResults(ArrayList<CompanyItem> companyResult) {
		 
			companyAdapter = new CompanyListAdapter(activity, companyResult);
			companyListView.setEmptyView(noRecordText);
			companyListView.setAdapter(companyAdapter);
	}

	/**
	 * A null or "0" count hides the badge. Any other value, e.g. "3", is shown as is and tinted
	 * with basketBadgeColor when that is set.
	 */
	private void updateBasketBadge() {

		String counter = app.getBasketCount();		
		if (counter == null || counter.equalsIgnoreCase("0")) {
			basketCountText.setVisibility(View.GONE);
		}else {
			basketCountText.setVisibility(View.VISIBLE);
			basketCountText.setText(counter);
			try {
				if(SwiftCloudApplication.getInstance().basketBadgeColor!=null && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().basketBadgeColor)){
					// The cast needs the badge background to be a GradientDrawable; a failed cast
					// or unparseable color is caught, leaving the default tint.
					GradientDrawable bgShape = (GradientDrawable)basketCountText.getBackground();
					bgShape.setColor(Color.parseColor(SwiftCloudApplication.getInstance().basketBadgeColor));
				}							
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}		
	}

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			try {
				// activity is null when init() never ran.
				if(activity!=null){
					activity.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Needs at least one non-empty field after trimming. For example, "  Acme " becomes "Acme"
	 * with the other fields empty, and the search is sent; four blank fields show the "Enter
	 * details" dialog instead.
	 */
	private void search(){
		
		companyNameValue=companyNameField.getText().toString().trim();
		registrationNumberValue=registrationNumberField.getText().toString().trim();
		vatNumberValue=vatNumberField.getText().toString().trim();
		websiteValue=websiteField.getText().toString().trim();


		if(companyNameValue.equalsIgnoreCase("")&&registrationNumberValue.equalsIgnoreCase("")&&
				vatNumberValue.equalsIgnoreCase("")&&websiteValue.equalsIgnoreCase("")){
			// The dialog's request type is "CompanySearch", but both button callbacks here are
			// empty, so closing it only dismisses it.
			new MessageDialog(activity, "Enter details", "Complete one or more of the fields", "Ok", "", "CompanySearch");
		}else{
			// The progress dialog is dismissed in both onResponse and onFailure.
			showProgress();
			progressDialog.setLoadingMessage("Searching....");
			AppUtils.hideKeyboard(activity);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("p_module", "CompanySearch"));
			nameValuePairs.add(new BasicNameValuePair("p_msg", RequestMessageBuilder.buildCompanySearchMessage(companyNameValue, registrationNumberValue, vatNumberValue, websiteValue)));
			new ApiTask(activity, nameValuePairs, "CompanySearch").execute();
		}
	}

	private void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(String requestType, Object response, ArrayList<?> result) {

		hideProgress();
		if (requestType.equalsIgnoreCase("CompanySearch")) {			
			if (result != null) {
				showResults((ArrayList<CompanyItem>) result);
			}
		}
	}

	@Override
	public void onPositiveClick(String requestType, String status) {

	}

	@Override
	public void onNegativeClick(String requestType, String status) {
		
	}

	@Override
	public void onFailure(String requestType, Exception exception) {
		
		hideProgress();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slides back in the reverse direction of the basket-opening animation.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// activity is set only by init(), which registers the receiver.
		if (activity != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered, which this check prevents.
			unregisterReceiver(finishReceiver);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the count reflects changes made in the basket.
		updateBasketBadge();
	}
}
