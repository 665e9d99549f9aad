/*
 * Takes the option and the ordered list of options from the intent and keeps only those before
 * this one. It shows "No Selection" at once and asks the server for the option's values, adding
 * them when the reply arrives. A tap writes the chosen row onto the option and returns it to the
 * caller.
 */
package com.mivenex.swiftcloud;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiListener;
import unnamed.ApiTask;
import unnamed.ListExtraResponse;
import unnamed.ProductOption;
import unnamed.RequestBuilder;

/**
 * The values of the option given as "title", asked from the server with the SKU and the options
 * chosen before it, after "No Selection". The choice goes back as "selected_option".
 */
public class ProductOptionsList extends ListActivity implements ApiListener {

	public static final String NO_SELECTION = "No Selection";

	private final ArrayList<String> values = new ArrayList<String>();
	private ProductOption option;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		option = (ProductOption) getIntent().getSerializableExtra("title");
		setTitle(option.getName());
		ArrayList<ProductOption> chosen = new ArrayList<ProductOption>();
		// Stops at the first option with this option's name, so for options A, B, C and title B
		// only A is sent. With no match, all of them are.
		for (ProductOption earlier : (ArrayList<ProductOption>) getIntent().getSerializableExtra("options")) {
			if (earlier.getName().equals(option.getName())) {
				break;
			}
			chosen.add(earlier);
		}
		// Added before the adapter is set, so it is always row 0, and picking it stores the
		// literal "No Selection" as the value.
		values.add(NO_SELECTION);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, values));
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("p_module", "ProductOptionValues"));
		parameters.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getUserId()));
		parameters.add(new BasicNameValuePair("p_msg",
				RequestBuilder.buildProductOptionValues(getIntent().getStringExtra("sku"), chosen, option.getName())));
		// The three-argument form makes this activity the listener for the reply.
		new ApiTask(this, parameters, "ProductOptionValues").execute();
	}

	public void onResponse(String apiName, Object response, ArrayList<?> lst) {
		ListExtraResponse reply = (ListExtraResponse) response;
		// A null or value-less reply leaves only the "No Selection" row.
		if (reply != null && reply.getValues() != null) {
			values.addAll(reply.getValues());
			((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * On failure the list keeps whatever rows it already has.
	 */
	public void onFailure(String apiName, Exception error) {
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter is backed by the same list, so the tapped position indexes values directly.
		option.setSelectedValue(values.get(position));
		setResult(RESULT_OK, new Intent().putExtra("selected_option", option));
		finish();
	}
}
