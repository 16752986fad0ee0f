/*
 * Supplies the cells of a category grid, where each cell shows a title, an image, a coloured
 * divider and, at one position, an extra text line. Cells are indexed by position into parallel
 * lists of ids, titles and either image file names or drawable resource ids. The first constructor
 * loads image files through the shared image loader, and the second uses drawable resources with
 * per-cell divider colours. Cell views are recycled through a holder stored as the view's tag, and
 * each cell also carries its id under the title view's id.
 */
package com.fenmelix.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmelix.android.views.ScaledImageView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class CategoryGridViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * These start as empty lists, so with the second constructor `images` stays empty and
	 * `getView` takes the drawable-resource branch.
	 */
	private List<String> ids = new ArrayList<String>();
	private List<String> titles = new ArrayList<String>();
	private List<String> images = new ArrayList<String>();
	private List<Integer> imageResources = new ArrayList<Integer>();
	/**
	 * Stays null with the first constructor, so every divider then uses `defaultColor`.
	 */
	private List<Integer> dividerColors;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private int defaultColor;
	private String jokeString;

	public CategoryGridViewAdapter(Context context, List<String> ids,
			List<String> titles, List<String> images) {
		this.context = context;
		this.ids = ids;
		this.titles = titles;
		this.images = images;
		// Images are scaled exactly to the view and decoded as RGB_565, which halves memory per
		// pixel against ARGB_8888. They are cached in memory, and the small default drawable shows
		// while loading, on failure and for an empty URI.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.default_small)
				.showStubImage(R.drawable.default_small)
				.showImageForEmptyUri(R.drawable.default_small).cacheInMemory()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		loader = ImageLoader.getInstance();
	}

	public CategoryGridViewAdapter(Context context, List<String> ids,
			List<String> titles, List<Integer> imageResources,
			List<Integer> dividerColors) {
		this.context = context;
		this.ids = ids;
		this.titles = titles;
		this.imageResources = imageResources;
		this.dividerColors = dividerColors;
	}

	public int getDefaultColor() {
		return defaultColor;
	}

	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
	}

	public void setJoke(String joke) {
		jokeString = joke;
	}

	@Override
	public int getCount() {
		// The count comes from `titles`, so `ids`, the image list in use and `dividerColors` (when
		// set) need at least as many entries, or `getView` throws IndexOutOfBoundsException.
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and view lookups happen only for new cells; a recycled cell gets its holder
		// back from the tag.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.category_grid_view_single_item, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.grid_category_title);
			holder.image = (ScaledImageView) convertView
					.findViewById(R.id.grid_image_view);
			holder.image.setWidthRatio(0.6666667f);
			holder.divider = convertView.findViewById(R.id.category_grid_divider);
			holder.joke = (TextView) convertView.findViewById(R.id.grid_category_joke_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(titles.get(position));
		holder.text.setTypeface(BaseActivity.robotoBlack);

		if (images != null && images.size() != 0) {
			// The image loader is initialised on the first bind if nothing else did it. The
			// configuration, with a weak-reference memory cache, is stored in MainActivity's
			// static field so later inits reuse it.
			if (!ImageLoader.getInstance().isInited()) {
				if (MainActivity.imageConfig == null) {
					MainActivity.imageConfig = new ImageLoaderConfiguration.Builder(
							context).memoryCache(new WeakMemoryCache()).build();
				}
				loader.init(MainActivity.imageConfig);
			}
			loader.displayImage("file://" + BaseActivity.imagesFolder + "/"
					+ images.get(position), holder.image, options);
		} else {
			holder.image.setImageResource(imageResources.get(position));
		}
		// Per-position colours win; otherwise `defaultColor` applies, which is 0 unless
		// `setDefaultColor` was called.
		if (dividerColors != null) {
			holder.divider.setBackgroundColor(dividerColors.get(position));
		} else {
			holder.divider.setBackgroundColor(defaultColor);
		}
		// The extra text appears only at position 7 when a joke string is set. It is cleared
		// everywhere else, because a recycled view would otherwise keep the text from position 7.
		if (jokeString != null && position == 7) {
			holder.joke.setText(jokeString);
			holder.joke.setTypeface(BaseActivity.robotoRegular);
		} else {
			holder.joke.setText(null);
		}
		// Keyed by the title view's id, so it does not replace the holder stored under the plain
		// tag.
		convertView.setTag(R.id.grid_category_title, ids.get(position));
		return convertView;
	}

	private class ViewHolder {
		public TextView text;
		public View divider;
		public ScaledImageView image;
		public TextView joke;
	}

}
