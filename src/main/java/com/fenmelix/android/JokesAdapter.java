/*
 * Binds a list of Joke records to an adapter view, one row per joke. A new row is inflated once,
 * its two TextViews are looked up and parked in a ViewHolder on the row's tag, and later reuses of
 * that row read them back instead of searching again.
 */
package com.fenmelix.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmelix.android.models.Joke;

import java.util.List;

/**
 * One row per joke: its title and its text.
 */
public class JokesAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held, not copied; each getView call reads it anew.
	 */
	private List<Joke> jokes;

	public JokesAdapter(Context context, List<Joke> jokes) {
		this.context = context;
		this.jokes = jokes;
	}

	@Override
	public int getCount() {
		return jokes.size();
	}

	@Override
	public Object getItem(int position) {
		return jokes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The parent is passed only for layout params; attachToRoot is false because the
			// adapter view adds the row itself.
			convertView = inflater.inflate(R.layout.jokes_single_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.jokes_single_item_title);
			holder.text = (TextView) convertView.findViewById(R.id.jokes_single_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Joke joke = jokes.get(position);
		holder.title.setText(joke.getTitle());
		holder.title.setTypeface(BaseActivity.robotoBlack);
		holder.text.setText(joke.getText());
		holder.text.setTypeface(BaseActivity.robotoLight);

		return convertView;
	}

	private class ViewHolder {
		public TextView title;
		public TextView text;
	}
}
