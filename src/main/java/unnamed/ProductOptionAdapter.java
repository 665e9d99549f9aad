/*
 * Adapts a list of ProductOption objects to rows of the platform's two-line list item, the name
 * above the chosen value. setOptions swaps in a new list and redraws; getView fills each row from
 * its option.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The options of a product: each one's name and chosen value; an option still to choose is marked. */
public class ProductOptionAdapter extends BaseAdapter {

	private final Activity activity;
	private ArrayList<ProductOption> options;

	public ProductOptionAdapter(Activity activity, ArrayList<ProductOption> options) {
		this.activity = activity;
		this.options = options;
	}

	public void setOptions(ArrayList<ProductOption> options) {
		this.options = options;
		notifyDataSetChanged();
	}

	public int getCount() {
		return options.size();
	}

	public Object getItem(int position) {
		return options.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row is reused as it is, so every field is set on each call; an empty or null
	 * chosen value shows "Select".
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		ProductOption option = options.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(option.getName());
		((TextView) row.findViewById(android.R.id.text2))
				.setText(TextUtils.isEmpty(option.getSelectedValue()) ? "Select" : option.getSelectedValue());
		// The colour is set in both cases so a recycled row does not keep the highlight of the
		// option it showed before.
		row.setBackgroundColor(option.isHighlighted() ? Color.parseColor("#FFCDD2") : Color.TRANSPARENT);
		return row;
	}
}
