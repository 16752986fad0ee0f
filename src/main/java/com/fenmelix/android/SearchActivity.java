/*
 * Runs a text search over locally stored news and active places and lists the matches. onCreate
 * takes the query from MainActivity's QUERY extra, shows a modal loading dialog and starts
 * SearchDataBase; the search button reruns it with the edit box text, reusing that dialog. Matches
 * from both sources go into one Parcelable list, news first, which feeds the list adapter and is
 * passed whole to ViewSingleItemActivity with the tapped position. firstSearch lets cancelling the
 * dialog close the screen only while the first search is loading.
 */
package com.fenmelix.android;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenmelix.android.controllers.NewsController;
import com.fenmelix.android.controllers.PlaceController;
import com.fenmelix.android.models.News;
import com.fenmelix.android.models.Newsis;
import com.fenmelix.android.models.Place;
import com.fenmelix.android.models.Places;
import com.fenmelix.android.strings.AllStrings;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

	private ListView list;
	private String query;
	private String title;
	private EditText editText;
	private Dialog dialog = null;
	private boolean firstSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		
		// The activity must be started with extras holding the QUERY string, as
		// startSearchActivity does.
		query = getIntent().getExtras().getString(MainActivity.QUERY);

		list = (ListView) findViewById(R.id.search_activity_list);

		editText = (EditText) findViewById(R.id.search_activity_edit_text);
		editText.setText(query);

		firstSearch = true;
		
		showLoadingDialog();

		new SearchDataBase().execute(query);
	}

	@Override
	protected void onStart() {
		super.onStart();
		editText.setHint(AllStrings.getString("search_small"));
		// Kept in a field so the detail screen opens with the same localised heading; refreshed on
		// each onStart.
		title = AllStrings.getString("search_small");
		setTitle(title);
	}

	@SuppressLint("NewApi")
	private void showLoadingDialog() {
		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		// API 11 and later get the animated circular bar; older versions get a separate layout and
		// no animation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			dialog.setContentView(R.layout.loading_bar);
		else
			dialog.setContentView(R.layout.loading_bar_pre_v11);	
		
		dialog.show();
		dialog.getWindow().setBackgroundDrawableResource(R.color.mask);
		dialog.setCanceledOnTouchOutside(false);
		// Back cancels the dialog. During the first search that also closes the screen, since no
		// list has been shown yet; later, cancelling only hides the dialog while the search keeps
		// running.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(firstSearch)
					finish();
			}
		});
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final HoloCircularProgressBar progressBar = (HoloCircularProgressBar) dialog.findViewById(R.id.loading_bar);
			
			// Restarts the animation each time it ends while the dialog shows, and again when the
			// dismissed dialog is shown for the next search
			Animator.AnimatorListener reverse = new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (dialog.isShowing()) {
						animate(progressBar, this);
					} else {
						final Animator.AnimatorListener listener = this;
						dialog.setOnShowListener(new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface shown) {
								// Clearing the show listener first makes the restart happen once
								// per show rather than on every later show.
								dialog.setOnShowListener(null);
								animate(progressBar, listener);
							}
						});
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			};

			animate(progressBar, reverse);
		}
	}
	
	

	@SuppressLint("NewApi")
	private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener) {
		// Animates the bar's "progress" property from 0 up to 1 over 3000 ms. The end listener is
		// added before the caller's listener, so progress is set to 1 before the next loop starts.
		final ObjectAnimator progressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", 0, 1);
		progressBarAnimator.setDuration(3000);

		progressBarAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(final Animator animation) {
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				progressBar.setProgress(1f);
			}

			@Override
			public void onAnimationRepeat(final Animator animation) {
			}

			@Override
			public void onAnimationStart(final Animator animation) {
			}
		});
		progressBarAnimator.addListener(listener);
		progressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				progressBar.setProgress((Float) animation.getAnimatedValue());
			}
		});
		// The marker stays at full progress for the whole run.
		progressBar.setMarkerProgress(1f);
		progressBarAnimator.start();
	}
	
	
	public void search(View v) {
		// Reuses the dialog from onCreate; each click starts a new task without cancelling one
		// still running.
		dialog.show();
		query = editText.getText().toString();
		new SearchDataBase().execute(query);
	}
	
	public class SearchDataBase extends AsyncTask<String, Void, ArrayList<Parcelable>> {

		@Override
		protected ArrayList<Parcelable> doInBackground(String... params) {		
			ArrayList<Parcelable> results = new ArrayList<Parcelable>();
			
			// A null or empty query gives an empty list without touching the database. The text is
			// wrapped in % for a substring LIKE match, so "bar" becomes "%bar%", and any % or _
			// the user types keeps its wildcard meaning. News rows match without an active filter,
			// places only when is_active=1.
			if(params[0] != null && !params[0].equals("")){				
				News news = NewsController.fetchLocalNews(
						
						getDataBase(),
						null,
						"title LIKE ? OR text LIKE ? OR description LIKE ?",
						new String[] { "%" + params[0] + "%", "%" + params[0] + "%", "%" + params[0] + "%" });
				
				for (Newsis nws : news.getNewsis()) {
					results.add(nws);
				}
				
				Places places = PlaceController.fetchLocalPlaces(
						getDataBase(),  
						SearchActivity.this,
						null, 
						"is_active=1 AND (name LIKE ? OR text LIKE ? OR description LIKE ?)", 
						new String[] { "%" + params[0] + "%", "%" + params[0] + "%", "%" + params[0] + "%" },
						null);
				
				
				for (Place plc : places.getPlace()) {
					results.add(plc);
				}
			}
			return results;
		}

		@Override
		protected void onPostExecute(final ArrayList<Parcelable> results) {
			// Dismissed only if still showing, since the user may have cancelled it; clearing
			// firstSearch means later cancels no longer finish the activity.
			if(dialog.isShowing()) dialog.dismiss();
			firstSearch = false;
			CategoryListViewAdapter adapter = new CategoryListViewAdapter(SearchActivity.this, results, null);
			
			list.setAdapter(adapter);
			
			// The whole result list goes to the detail screen with the tapped index; each search
			// sets a new adapter and listener that capture that search's own list.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(SearchActivity.this, ViewSingleItemActivity.class);
					intent.putExtra("position", position);
					intent.putParcelableArrayListExtra("parcelables", results);
					intent.putExtra("title", title);
					startActivity(intent);
				}
			});
		}
	}
}
