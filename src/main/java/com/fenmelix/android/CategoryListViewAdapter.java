/*
 * Binds a list of news items and places to recycled ListView rows, keeping each row's child views
 * in a ViewHolder stored as the row's tag. For each position, getView reads the model type from
 * describeContents(), sets the title, and loads the thumbnail from the local images folder or else
 * from the remote uploads path through the shared image loader. For places it then fills the
 * distance, the rating stars, the compact one-line layout used by some category ids, and the
 * visited heart. setColorDependentViews picks the divider color and the heart and star drawables.
 * They come from the list action given to the constructor or, when that is null, from each place's
 * own category flags.
 */
package com.fenmelix.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmelix.android.models.Newsis;
import com.fenmelix.android.models.Place;
import com.fenmelix.android.models.PlaceCategory;
import com.fenmelix.android.strings.AllStrings;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

public class CategoryListViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each model must report 4 or 6 from describeContents(): getView and setColorDependentViews
	 * cast by that code, and any other code leaves the recommended flag null before it is read.
	 */
	private List<? extends Parcelable> parcelables; 
	private DisplayImageOptions options;
	private ImageLoader loader;
	/**
	 * Compared against ABOUT_TOWN, DRINK_NIGHT_LIFE, NEWS, ACCOMMODATION, FOOD, SERVICE_INFO and
	 * SHOPING; null means each place's own category decides its colors, which is how
	 * FavouritesActivity uses it.
	 */
	private String listCategoryAction;
	
	public CategoryListViewAdapter(Context context, List<? extends Parcelable> parcelables, String listCategoryAction) {
		this.context = context;
		this.parcelables = parcelables;
		this.listCategoryAction = listCategoryAction;
		// One placeholder drawable covers loading, failure and an empty URI; RGB_565 stores 2
		// bytes per pixel instead of ARGB_8888's 4, and decoded images are kept in the memory
		// cache.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.default_small)
				.showStubImage(R.drawable.default_small)
				.showImageForEmptyUri(R.drawable.default_small)
				.cacheInMemory()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The loader is a process-wide singleton that may not be initialized yet, so getView
		// checks it before every display.
		loader = ImageLoader.getInstance();
	}

	public int getCount() {
		return parcelables.size();
	}

	/**
	 * Returns the boxed position itself, not the model object.
	 */
	public Object getItem( int position ) {
		return position;
	}

	public long getItemId( int position ) {
		return position;
	}
	
	/**
	 * Every text and visibility must be set on every path through this method, because a recycled
	 * row keeps whatever the previous item left in it.
	 */
	public View getView( int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		
		// Inflates and looks up the child views only when no recycled row is offered; later calls
		// reuse the holder from the tag.
		if( convertView == null ){
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
					convertView = inflater.inflate( R.layout.category_list_view_single_item, parent, false);
    	
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById( R.id.list_view_single_item_title );
			holder.subtitle = (TextView) convertView.findViewById( R.id.list_view_single_item_subtitle);
			holder.thumbnail = (ImageView) convertView.findViewById( R.id.list_view_single_item_thumbnail);
			holder.favourite = (ImageView) convertView.findViewById(  R.id.list_view_single_item_favourite_image);
			holder.divider = convertView.findViewById( R.id.list_view_single_item_divider);
			holder.isRecommanded = (ImageView) convertView.findViewById( R.id.list_view_single_item_is_recommanded);
			holder.distance = (TextView) convertView.findViewById( R.id.list_view_single_item_distance);
			holder.averageRating = (TextView) convertView.findViewById( R.id.list_view_single_item_average_rating);
			holder.starsContainer = (LinearLayout) convertView.findViewById( R.id.category_list_view_single_item_stars_container);
			holder.star1 = (ImageView) convertView.findViewById( R.id.category_list_view_single_item_star_1);
			holder.star2 = (ImageView) convertView.findViewById( R.id.category_list_view_single_item_star_2);
			holder.star3 = (ImageView) convertView.findViewById( R.id.category_list_view_single_item_star_3);
			holder.star4 = (ImageView) convertView.findViewById( R.id.category_list_view_single_item_star_4);
			holder.star5 = (ImageView) convertView.findViewById( R.id.category_list_view_single_item_star_5);
			convertView.setTag( holder );
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String image = null, name = null;
		String recommanded = null;
		// "-1" is neither state for setFavouriteResources, so the heart is hidden unless a place
		// supplies a was-there value; plc stays null for news, which skips the place-only block
		// below.
		String wasThere = "-1";
		Place plc = null;
		// describeContents() tells the model type: 4 is a news item, 6 is a place
		switch (parcelables.get(position).describeContents()) {
		case 4:
			Newsis nws = (Newsis) parcelables.get(position);
			// News image names are the id followed by the image name, e.g. id 12 and image "a.jpg"
			// give "12a.jpg".
			image = nws.getId() + nws.getImage();
			name = nws.getTitle();
			recommanded = nws.getIs_recommended();
			break;
		case 6:
			plc = (Place) parcelables.get(position);
			image = plc.getImage();
			name = plc.getName();
			recommanded = plc.getIs_recommended();
			break;
		}
		holder.name.setText( name );
		holder.name.setTypeface(BaseActivity.robotoBlack);
		// Undoes the one-line title of a compact row that this row may have shown before.
		holder.name.setMinLines( 0 );
		holder.name.setMaxLines( 2 );
		
		// Lazily initializes the shared loader with a weak-reference memory cache, building
		// MainActivity.imageConfig only once, so whichever row is drawn first sets it up if
		// nothing else has.
		if( !ImageLoader.getInstance().isInited() ){
			if (MainActivity.imageConfig == null) {
				MainActivity.imageConfig = new ImageLoaderConfiguration.Builder(context)
					.memoryCache(new WeakMemoryCache())
					.build();
			}
			loader.init(MainActivity.imageConfig);
		}

		// A copy in the local images folder wins, with the file URI's %20 escapes turned back into
		// spaces; otherwise the same name is requested from the uploads path. An OutOfMemoryError
		// here is printed, and the row is still bound without a new image.
		try {
			File file = new File( BaseActivity.imagesFolder + "/" + image );
			if( file.exists() ){
				loader.displayImage( Uri.fromFile(file).toString().replace("%20", " "), holder.thumbnail, options );
			} else {
				loader.displayImage( "http://admin.cityguide.example/uploads/" + image, holder.thumbnail, options );
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		// A "1" shows the badge, with the drawable chosen by language "1" or "2"; for any other
		// language code the badge keeps the drawable it already had.
		if( recommanded.equals("1") ){
			holder.isRecommanded.setVisibility( View.VISIBLE );
			if( BaseActivity.fenmelixConfig.getLanguage().equals("1") ){
				holder.isRecommanded.setImageResource( R.drawable.recommend_sr );
			} else if( BaseActivity.fenmelixConfig.getLanguage().equals("2") ){
				holder.isRecommanded.setImageResource( R.drawable.recommend_en );
			}
		} else {
			holder.isRecommanded.setVisibility( View.GONE );
		}
		
		// Stays 0 for news, for unrated places and for compact categories, and setStarResources
		// then leaves the stars untouched.
		float ratingAverage = 0;
		if( plc != null ){
			PlaceCategory plcCategory = plc.getPlaceCategory();
			String categoryId = plcCategory.getId();
			
			if( plc.getWasThere() != null ){
				wasThere = plc.getWasThere().getWas_there();
			}
			
			// Distance -1 means unknown and leaves the text empty. Under 1000 it shows whole
			// metres, e.g. 850 gives "850m". From 1000 up it shows kilometres with exactly two
			// fraction digits in the device locale, e.g. 1234 gives "1.23km" or "1,23km".
			String distanceString = "";
	       	int distanceInMetersInt = plc.getDistance();
	       	if( distanceInMetersInt != -1 ){
	            if( distanceInMetersInt < 1000 ){
	          	  distanceString = String.valueOf( distanceInMetersInt );
	          	  distanceString += "m";
	            } else {
	          	  NumberFormat numberFormat = NumberFormat.getInstance();
	          	  numberFormat.setMaximumFractionDigits(2);
	          	  numberFormat.setMinimumFractionDigits(2);
	          	  float distance = (float) distanceInMetersInt / 1000;
	          	  distanceString = numberFormat.format(distance);
	          	  distanceString += "km";
	            }
			}
            
            holder.distance.setText( distanceString );
            holder.distance.setTypeface(BaseActivity.robotoLightItalic);
            
			// Regular categories show stars and the rating text in place of a subtitle.
			if( !isExtraOrdinarilyLayout(categoryId) ){
            	holder.subtitle.setVisibility( View.GONE );
            	
            	 if( plc.getAverageRating() != null ){
                 	// A comma decimal separator is swapped only for parsing, e.g. "3,5" parses to
                 	// 3.5, while the text view shows the string as received.
                 	ratingAverage = Float.parseFloat( plc.getAverageRating().replace(",", ".") );
                 	holder.averageRating.setVisibility( View.VISIBLE );
                 	holder.starsContainer.setVisibility( View.VISIBLE );
                 	
                 	holder.averageRating.setText( plc.getAverageRating() );
                 	holder.averageRating.setTypeface(BaseActivity.robotoBlackItalic);
                 } else {
                 	holder.averageRating.setVisibility( View.GONE );
                 	holder.starsContainer.setVisibility( View.GONE );
                 }
            } else {
            	// Compact categories 28, 29, 31, 32 and 33 get one-line title and subtitle. Most
            	// show a fixed translated label as the title and move the place name to the
            	// subtitle; 31 shows the name with its phone number.
            	holder.starsContainer.setVisibility( View.GONE );
            	holder.averageRating.setVisibility( View.GONE );
            	holder.name.setLines( 1 );
            	holder.name.setMaxLines( 1 );
            	holder.subtitle.setLines( 1 );
            	holder.subtitle.setMaxLines( 1 );
            	holder.subtitle.setTypeface(BaseActivity.robotoBlackItalic);
            	
            	if( categoryId.equals("28") ){
            		holder.name.setText( AllStrings.getString("taxi_station") );
            		holder.subtitle.setText( plc.getName() );
            	} else if( categoryId.equals("29") ){
            		holder.name.setText( AllStrings.getString("parking") );
            		holder.subtitle.setText( plc.getName() );
            	} else if( categoryId.equals("31") ){
            		holder.name.setText( plc.getName() );
            		holder.subtitle.setText( plc.getPhone_number() );
            	} else if( categoryId.equals("32") ){
            		holder.name.setText( AllStrings.getString("line") );
            		holder.subtitle.setText( plc.getName() );
            	} else if( categoryId.equals("33") ){
            		holder.name.setText( AllStrings.getString("wi_fi_spot") );
            		holder.subtitle.setText( plc.getName() );
            	}
            	holder.subtitle.setVisibility( View.VISIBLE );
            }
		} else {
			// A recycled row may still hold a place's distance, rating, stars, subtitle or heart.
			holder.distance.setText( "" );
			holder.subtitle.setVisibility( View.GONE );
			holder.averageRating.setVisibility( View.GONE );
			holder.starsContainer.setVisibility( View.GONE );
			holder.favourite.setVisibility( View.GONE );
		}
		
        // Runs for every row, news included, so the divider color is reset on recycled rows.
        setColorDependentViews( holder, parcelables.get(position), ratingAverage, wasThere );
		
		return convertView;
	}
	
	/**
	 * Must list the same ids as the branch chain in getView; an id added only here would show the
	 * subtitle with whatever text the recycled row had.
	 */
	private boolean isExtraOrdinarilyLayout( String categoryId ){
		return  categoryId.equals("28") || categoryId.equals("29") || categoryId.equals("31") || categoryId.equals("32") || categoryId.equals("33");
	}
	
	/**
	 * With a list action, the action alone decides: NEWS sets only the divider, leaving hearts and
	 * stars as they were, and an unknown action changes nothing. With no action, news rows get the
	 * news color. A place is tested against its category flags in the order about town, nightlife,
	 * accommodation, food, service info, shopping, and the first flag equal to "1" wins.
	 */
	private void setColorDependentViews( ViewHolder holder, Parcelable parcelable, float ratingAverage, String wasThere ){
		if( listCategoryAction != null ){
			
			if( listCategoryAction.equals("ABOUT_TOWN") ){
				holder.divider.setBackgroundResource( R.color.about_town_color );
				setFavouriteResources( holder, wasThere, R.drawable.heart_full_checked_about_town, R.drawable.heart_full_about_town);
				setStarResources( holder, ratingAverage, R.drawable.star_small_full_about_town, R.drawable.star_small_half_about_town, R.drawable.star_small_empty_about_town);
			} else if( listCategoryAction.equals("DRINK_NIGHT_LIFE") ){
				holder.divider.setBackgroundResource( R.color.nightlife_color );
				setFavouriteResources( holder, wasThere, R.drawable.heart_full_checked_nightlife, R.drawable.heart_full_nightlife);
				setStarResources( holder, ratingAverage, R.drawable.star_small_full_nightlife, R.drawable.star_small_half_nightlife, R.drawable.star_small_empty_nightlife);
			} else if( listCategoryAction.equals("NEWS") ){
				holder.divider.setBackgroundResource( R.color.news_color );
			} else if( listCategoryAction.equals("ACCOMMODATION") ){
				holder.divider.setBackgroundResource( R.color.accommodation_color );
				setFavouriteResources( holder, wasThere, R.drawable.heart_full_checked_accommodation, R.drawable.heart_full_accommodation);
				setStarResources( holder, ratingAverage, R.drawable.star_small_full_accommodation, R.drawable.star_small_half_accommodation, R.drawable.star_small_empty_accommodation);
			} else if( listCategoryAction.equals("FOOD") ){
				holder.divider.setBackgroundResource( R.color.food_color );
				setFavouriteResources( holder, wasThere, R.drawable.heart_full_checked_food, R.drawable.heart_full_food);
				setStarResources( holder, ratingAverage, R.drawable.star_small_full_food, R.drawable.star_small_half_food, R.drawable.star_small_empty_food);
			} else if( listCategoryAction.equals("SERVICE_INFO") ){
				holder.divider.setBackgroundResource( R.color.service_info_color );
				setFavouriteResources( holder, wasThere, R.drawable.heart_full_checked_service_info, R.drawable.heart_full_service_info);
				setStarResources( holder, ratingAverage, R.drawable.star_small_full_service_info, R.drawable.star_small_half_service_info, R.drawable.star_small_empty_service_info);
			} else if( listCategoryAction.equals("SHOPING") ){
				holder.divider.setBackgroundResource( R.color.shoping_color );
				setFavouriteResources( holder, wasThere, R.drawable.heart_full_checked_shopping, R.drawable.heart_full_shopping);
				setStarResources( holder, ratingAverage, R.drawable.star_small_full_shopping, R.drawable.star_small_half_shopping, R.drawable.star_small_empty_shopping);
			}
			
		} else {
			if( parcelable.describeContents() == 4 ){
				holder.divider.setBackgroundResource( R.color.news_color );
			} else {
				Place plc = (Place) parcelable;
				PlaceCategory plcCategory = plc.getPlaceCategory();
				if( plcCategory.getIs_about_town().equals("1") ){
					holder.divider.setBackgroundResource( R.color.about_town_color );
					setFavouriteResources( holder, wasThere, R.drawable.heart_full_checked_about_town, R.drawable.heart_full_about_town);
					setStarResources( holder, ratingAverage, R.drawable.star_small_full_about_town, R.drawable.star_small_half_about_town, R.drawable.star_small_empty_about_town);
				} else if( plcCategory.getIs_nightlife().equals("1") ){
					holder.divider.setBackgroundResource( R.color.nightlife_color );
					setFavouriteResources( holder, wasThere, R.drawable.heart_full_checked_nightlife, R.drawable.heart_full_nightlife);
					setStarResources( holder, ratingAverage, R.drawable.star_small_full_nightlife, R.drawable.star_small_half_nightlife, R.drawable.star_small_empty_nightlife);
				} else if( plcCategory.getIs_accommodation().equals("1") ){
					holder.divider.setBackgroundResource( R.color.accommodation_color );
					setFavouriteResources( holder, wasThere, R.drawable.heart_full_checked_accommodation, R.drawable.heart_full_accommodation);
					setStarResources( holder, ratingAverage, R.drawable.star_small_full_accommodation, R.drawable.star_small_half_accommodation, R.drawable.star_small_empty_accommodation);
				} else if( plcCategory.getIs_food().equals("1") ){
					holder.divider.setBackgroundResource( R.color.food_color );
					setFavouriteResources( holder, wasThere, R.drawable.heart_full_checked_food, R.drawable.heart_full_food);
					setStarResources( holder, ratingAverage, R.drawable.star_small_full_food, R.drawable.star_small_half_food, R.drawable.star_small_empty_food);
				} else if( plcCategory.getIs_service_info().equals("1") ){
					holder.divider.setBackgroundResource( R.color.service_info_color );
					setFavouriteResources( holder, wasThere, R.drawable.heart_full_checked_service_info, R.drawable.heart_full_service_info);
					setStarResources( holder, ratingAverage, R.drawable.star_small_full_service_info, R.drawable.star_small_half_service_info, R.drawable.star_small_empty_service_info);
				} else if( plcCategory.getIs_shoping().equals("1") ){
					holder.divider.setBackgroundResource( R.color.shoping_color );
					setFavouriteResources( holder, wasThere, R.drawable.heart_full_checked_shopping, R.drawable.heart_full_shopping);
					setStarResources( holder, ratingAverage, R.drawable.star_small_full_shopping, R.drawable.star_small_half_shopping, R.drawable.star_small_empty_shopping);
				}
			}
		}
	}
	
	/**
	 * Star n is full from n - 0.25 and half from n - 0.75, else empty; the first star is full once
	 * the average is non-zero. For 3.3, stars 1 to 3 are full, 4 is half (at least 3.25) and 5 is
	 * empty. An average of 0 leaves all five as they were.
	 */
	private void setStarResources( ViewHolder holder, float average, int full, int half, int empty ){
			if( average != 0 ){
				
				holder.star1.setImageResource(full);
				if( average >= 1.75 ){
					holder.star2.setImageResource(full);
				} else if( average >= 1.25 ){
					holder.star2.setImageResource(half);
				} else {
					holder.star2.setImageResource(empty);
				}
				
				if( average >= 2.75 ){
					holder.star3.setImageResource(full);
				} else if( average >= 2.25 ){
					holder.star3.setImageResource(half);
				} else {
					holder.star3.setImageResource(empty);
				}
				
				if( average >= 3.75 ){
					holder.star4.setImageResource(full);
				} else if( average >= 3.25 ){
					holder.star4.setImageResource(half);
				} else {
					holder.star4.setImageResource(empty);
				}
				
				if( average >= 4.75 ){
					holder.star5.setImageResource(full);
				} else if( average >= 4.25 ){
					holder.star5.setImageResource(half);
				} else {
					holder.star5.setImageResource(empty);
				}
				
			}
	}
	
	/**
	 * "1" shows the checked heart and "0" the unchecked one; any other value, including getView's
	 * "-1" default, hides the heart.
	 */
	private void setFavouriteResources( ViewHolder holder, String wasThere, int full, int empty ){
		if( wasThere.equals("1") ){
			holder.favourite.setVisibility( View.VISIBLE );
			holder.favourite.setImageResource( full );
    	} else if( wasThere.equals("0") ){
    		holder.favourite.setVisibility( View.VISIBLE );
			holder.favourite.setImageResource( empty );
    	} else {
    		holder.favourite.setVisibility( View.GONE );
    	}
	}
	
	/**
	 * Holds one row's child views so that rebinding skips findViewById; it lives in the row view's
	 * tag.
	 */
	private class ViewHolder{
		public TextView name;
		public TextView subtitle;
		public TextView distance;
		public TextView averageRating;
		public ImageView star1;
		public ImageView star2;
		public ImageView star3;
		public ImageView star4;
		public ImageView star5;
		public ImageView thumbnail;
		public ImageView favourite;
		public ImageView isRecommanded;
		public View divider;
		public LinearLayout starsContainer;
	}
}
