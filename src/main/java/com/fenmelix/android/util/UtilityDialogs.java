/*
 * Drives a host activity's sign-in and first data download through a chain of modal dialogs. Login
 * offers the device's email accounts and looks the chosen one up on a remote service in GetUser. A
 * match stores the returned id and name and pulls the user's was-there records in GetUserData; no
 * match opens a username registration form that posts to a second service. Once signed in, a
 * splash host is offered the data download, which starts SyncData, while a favourites host just
 * rebuilds its adapter. One reusable loading dialog covers every network wait, and hideAll/showAll
 * hide and restore the splash screen's own views around each dialog.
 */
package com.fenmelix.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenmelix.android.BaseActivity;
import com.fenmelix.android.FavouritesActivity;
import com.fenmelix.android.R;
import com.fenmelix.android.controllers.WasThereController;
import com.fenmelix.android.models.User;
import com.fenmelix.android.models.WasTheres;
import com.fenmelix.android.strings.AllStrings;
import com.fenmelix.android.sync.SplashScreenActivity;
import com.fenmelix.android.sync.SyncData;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UtilityDialogs {

	/**
	 * Email-like account names, read once at construction; the login list shows this array, so a
	 * tapped position indexes straight into it.
	 */
	private String[] emails;
	private BaseActivity activity;
	/**
	 * Either view may be null, which is why downloadDialogCancelAction checks each before changing
	 * it.
	 */
	private TextView login, skipAndDownload;
	/**
	 * The most recently started download, kept so cancelDownLoad can stop it.
	 */
	private SyncData syncData;
	/**
	 * Built on the first showLoadingDialog and reused afterwards; hideLoadingDialog dismisses it,
	 * so each hide pairs with an earlier show.
	 */
	private Dialog loadingDialog;
	/**
	 * The address last looked up by GetUser. It is written on that task's background thread and
	 * later sent by register, so registration needs a lookup to have run first.
	 */
	private String email;
	
	public UtilityDialogs(BaseActivity activity, TextView login,TextView skipAndDownload) {
		this.activity = activity;
		this.login = login;
		this.skipAndDownload = skipAndDownload;
		// Read only here, so accounts added later appear only in a new instance.
		emails = getEmails();
	}

	//GRABS EMAILS FROM ACCOUNT MANAGER META DATA;
    private String[] getEmails() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(activity).getAccounts();
        // A set drops repeated names, so the same address on two accounts yields one entry.
        // Iteration order, and so list order, is not defined.
        Set<String> emailSet = new HashSet<String>();
        for (Account account : accounts) {
            // Names that are not addresses, such as a plain device label, are skipped.
            if (emailPattern.matcher(account.name).matches()) {
                emailSet.add(account.name);
            }
        }
        Iterator<String> iterator = emailSet.iterator();
        String[] emails = new String[emailSet.size()];
        int i = 0;
        while(iterator.hasNext()){
        	emails[i++] = iterator.next();
        }
        return emails;
    }
    
    public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // No active network gives null, which counts as offline. A network that is still
	    // connecting counts as online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting())
	    	return true;
	    else
	    	return false;
	}
	
    /**
     * called whenever user clicks on login button.
     * displays dialog to determine which account to use
     */
	public void login() {
		if(isOnline()){
			  hideAll();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// An index of -1 leaves no item preselected, so a tap is the only way to choose.
				// With no matching accounts the list is empty and only cancelling is possible.
				builder.setSingleChoiceItems(emails, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						// The dialog is handed to GetUser, which dismisses it again on success.
						// The lookup runs off the UI thread while the loading dialog covers the
						// wait.
						new GetUser(dialog)
							.execute(emails[which]);
						//close dialog and show loading
						dialog.dismiss();
						showLoadingDialog();
					}
				});
				AlertDialog dialog = builder.create();
				// Outside taps are ignored; only the back key cancels, and that restores the
				// splash views.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showAll();
					}
				});
			} else {
				showNoInternetDialog();
			}
	}

	public void skip(String message, String positiveButtonText, String negativeButtonText) {
		if(isOnline()) {
			// Offline users get the settings prompt instead of the download question.
			showDownloadDialog(message, positiveButtonText, negativeButtonText);
		} else {
			showNoInternetDialog();
		}
	}
	
	/**
	 * if images then syncImages must be true
	 */
 	public void downloadData(boolean syncImages) {
		//show loading Dialogs
		if(!(activity instanceof SplashScreenActivity))
			showLoadingDialog();
		else if(activity instanceof SplashScreenActivity)
			((SplashScreenActivity)activity).showProgressViews();
		//downloads the data
		syncData = new SyncData(activity.getDataBase(), activity, syncImages);
		// The task reads and writes the activity's database, and passing true also fetches images.
		// A splash host shows its own progress views; other hosts get the loading dialog.
		syncData.execute();
	}
	
	public void cancelDownLoad() {
		// The task is null before any download starts. cancel(true) may interrupt the running
		// task.
		if(syncData != null)
			syncData.cancel(true);
	}
	
	/**
	 * asks whether it its okay to download data 
	 */
	public void showDownloadDialog(String message,
				   String positiveButtonText, String negativeButtonText) {
		hideAll();
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		// Back still cancels, and onCancel runs the same action as the cancel button because
		// dismiss never fires onCancel.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.download_data_dialog);
		dialog.show();
		dialog.getWindow().setBackgroundDrawableResource(
		        R.color.mask);
		dialog.findViewById(R.id.download_data_dialog).setBackgroundColor(activity.getResources().getColor(R.color.mask));
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				downloadDialogCancelAction();
			}
		});
		RadioButton noImages = (RadioButton)dialog.findViewById(R.id.download_data_no_images);
		RadioButton withImages = (RadioButton)dialog.findViewById(R.id.download_data_with_images);
		noImages.setTypeface(BaseActivity.robotoLight);
		withImages.setTypeface(BaseActivity.robotoLight);		
		noImages.setText(AllStrings.getString("no_images"));
		withImages.setText(AllStrings.getString("with_images"));
		TextView tv = (TextView) dialog.findViewById(R.id.download_data_title);
		tv.setTypeface(BaseActivity.robotoLightItalic);
		tv.setText(message);
		tv = (TextView) dialog.findViewById(R.id.download_data_cancel);
		// A null label drops the cancel button and its divider, leaving download as the only
		// choice. afterLogInOrRegister relies on this for the splash host.
		if(negativeButtonText == null){
			tv.setVisibility(View.GONE);
			dialog.findViewById(R.id.download_data_divider_between_cancel_and_download).setVisibility(View.GONE);
		} else {
			tv.setTypeface(BaseActivity.robotoLight);
			tv.setText(negativeButtonText);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					downloadDialogCancelAction();
				}
			});
		}
		tv = (TextView) dialog.findViewById(R.id.download_data_download);
		tv.setTypeface(BaseActivity.robotoLight);
		tv.setText(positiveButtonText);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A splash host hides its progress views here, and downloadData shows them again.
				// Other hosts get the loading dialog, which downloadData shows once more on the
				// same instance.
				if(activity instanceof SplashScreenActivity){
					((SplashScreenActivity)activity).hideProgressViews();
				} else {
					showLoadingDialog();
				}
				boolean syncImages;
				RadioGroup imagesGroup = (RadioGroup) dialog.findViewById(R.id.download_data_radio_group);
				// If neither radio is checked the id is -1, so images are skipped by default.
				if(imagesGroup.getCheckedRadioButtonId() == R.id.download_data_with_images) {
					syncImages = true;
				} else {
					syncImages = false;
				}
				downloadData(syncImages);
				dialog.dismiss();
			}
		});
	} 
	
	private void downloadDialogCancelAction() {
		// When the stored id equals "0" only the host views come back. Any other id also hides the
		// login button and relabels the skip button as a plain download.
		if(BaseActivity.fenmelixConfig.getUserId().equals("0")) {
			showAll();
		} else {
			showAll();
			if(login != null) {
				login.setVisibility(View.GONE);
			}
			if(skipAndDownload != null) {
				skipAndDownload.setText(AllStrings.getString("download_data"));
			}
		}
	}
	
	/**
	 * show register Dialog choose user name 
	 */
	public void showRegisterDialog(String message, 
			   String positiveButtonText, String negativeButtonText) {
		hideAll();
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.register_dialog);
		dialog.show();
		dialog.getWindow().setBackgroundDrawableResource(
		        R.color.mask);
		dialog.findViewById(R.id.register_dialog).setBackgroundColor(activity.getResources().getColor(R.color.mask));
		// Back on a favourites host closes the whole activity; on a splash host it restores the
		// hidden views.
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if(activity instanceof FavouritesActivity)
					activity.finish();
				if(activity instanceof SplashScreenActivity)
					showAll();
			}
		});
		final EditText registerBox = (EditText)dialog.findViewById(R.id.register_dialog_edit_text);
		TextView tv = (TextView) dialog.findViewById(R.id.register_dialog_title);
		tv.setTypeface(BaseActivity.robotoLightItalic);
		tv.setText(message);
		tv = (TextView) dialog.findViewById(R.id.register_dialog_cancel);
		tv.setTypeface(BaseActivity.robotoLight);
		tv.setText(negativeButtonText);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss does not fire onCancel, so the views are restored here directly and a
				// favourites host stays open.
				dialog.dismiss();
				showAll();
			}
		});
		final TextView register = (TextView) dialog.findViewById(R.id.register_dialog_register);
		register.setTypeface(BaseActivity.robotoLight);
		register.setText(positiveButtonText);
		// The button starts inactive and unclickable until text is typed.
		register.setTextColor(activity.getResources().getColor(R.color.register_inactive));
		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = registerBox.getText().toString();
				// Posts the name together with the email from the last lookup, then the loading
				// dialog covers the request.
				register(username);
				showLoadingDialog();
				dialog.dismiss();
			}
		});
		register.setClickable(false);
		
		registerBox.setTypeface(BaseActivity.robotoLight);
		registerBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only an exactly empty box disables the button; spaces alone count as text.
				if(s.toString().equals("")) {
					register.setClickable(false);
					register.setTextColor(Color.GRAY);
				} else {
					register.setClickable(true);
					// The first matching state row wins, so the empty catch-all row must stay
					// last: pressed or focused shows gray, otherwise white.
					register.setTextColor(new ColorStateList(
							new int[][]{new int[]{android.R.attr.state_pressed},new int[]{android.R.attr.state_focused},new int[]{}}, 
							new int[]{Color.GRAY, Color.GRAY, Color.WHITE}));
				}
			}
				
		});
	}
	
	public void showNoInternetDialog() {
		hideAll();
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.generic_dialog);
		dialog.show();
		dialog.getWindow().setBackgroundDrawableResource(
		        R.color.mask);
		dialog.findViewById(R.id.generic_dialog).setBackgroundColor(activity.getResources().getColor(R.color.mask));
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// Cancelling on a favourites host also finishes that activity before the splash
				// views are restored.
				if(activity instanceof FavouritesActivity)
					activity.finish();
				showAll();
			}
		});
		TextView tv = (TextView) dialog.findViewById(R.id.generic_dialog_title);
		tv.setTypeface(BaseActivity.robotoLightItalic);
		tv.setText(AllStrings.getString("no_internet_connection"));
		tv = (TextView) dialog.findViewById(R.id.generic_dialog_cancel);
		tv.setTypeface(BaseActivity.robotoLight);
		tv.setText(AllStrings.getString("cancel"));
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showAll();
			}
		});
		tv = (TextView) dialog.findViewById(R.id.generic_dialog_download);
		tv.setTypeface(BaseActivity.robotoLight);
		tv.setText(AllStrings.getString("go_to_settings"));
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system Wi-Fi settings. The host views are restored at once, so
				// returning from settings shows the normal screen.
				activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
				showAll();
			}
		});
	}
	
	/**
	 * Does not call hideAll. If the user picks login, login() hides the views itself and checks
	 * connectivity again.
	 */
	public void showOfferToLoginDialog(String message) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.generic_dialog);
		dialog.show();
		dialog.getWindow().setBackgroundDrawableResource(
		        R.color.mask);
		dialog.findViewById(R.id.generic_dialog).setBackgroundColor(activity.getResources().getColor(R.color.mask));
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if(activity instanceof FavouritesActivity)
					activity.finish();
			}
		});
		TextView tv = (TextView) dialog.findViewById(R.id.generic_dialog_title);
		tv.setTypeface(BaseActivity.robotoLightItalic);
		tv.setText(message);
		
		tv = (TextView) dialog.findViewById(R.id.generic_dialog_cancel);
		tv.setTypeface(BaseActivity.robotoLight);
		tv.setText(AllStrings.getString("cancel"));
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a favourites host, declining to log in closes the activity, the same as
				// backing out.
				dialog.dismiss();
				if(activity instanceof FavouritesActivity)
					activity.finish();
			}
		});
		
		tv = (TextView) dialog.findViewById(R.id.generic_dialog_download);
		tv.setTypeface(BaseActivity.robotoLight);
		tv.setText(AllStrings.getString("login"));
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
				dialog.dismiss();
			}
		});
	}
	
	public void register(final String username) {
		RequestParams params = new RequestParams();
		// Form fields in the AppUser[...] shape, plus a client tag.
		params.put("AppUser[email]", email);
		params.put("AppUser[username]", username);
		params.put("client", "Android");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://admin.service.example/index.php/appUser/create", params, new AsyncHttpResponseHandler() {
			 @Override
			 public void onSuccess(String result) {
				 // The raw response body is stored as the user id without parsing.
				 BaseActivity.fenmelixConfig.setUserId(result);
				 BaseActivity.fenmelixConfig.setUsername(username);
				 makeToast(AllStrings.getString("successful_register"));
				 // Runs before the loader is hidden, so a splash host moves straight on to the
				 // download offer.
				 afterLogInOrRegister();
				 hideLoadingDialog();
			 }

			@Override
			protected void handleFailureMessage(Throwable error, String content) {
				makeToast(AllStrings.getString("unsuccessful_register"));
				// A failed request reopens the form so the user can try again, then drops the
				// loading dialog.
				showRegisterDialog(AllStrings.getString("register_text"),
						   AllStrings.getString("register"), AllStrings.getString("cancel"));
				hideLoadingDialog();
			}
		 });
	}
	
	protected void afterLogInOrRegister() {
		// A splash host is offered the download with no cancel option (null label); a favourites
		// host refreshes its list.
		if(activity instanceof SplashScreenActivity){
			showDownloadDialog(AllStrings.getString("download_data_text"),
						   AllStrings.getString("download_data"), null);
		} else 	if(activity instanceof FavouritesActivity) {
			((FavouritesActivity)activity).setAdapter();
		}
	}
	
	//visiblility methods
	
	private void hideAll() {
		// Only the splash screen has views to hide; other hosts are left as they are.
		if(activity instanceof SplashScreenActivity)
			((SplashScreenActivity)activity).hideAll();
	}
	
	private void showAll() {
		if(activity instanceof SplashScreenActivity)
			((SplashScreenActivity)activity).showAll();
	}

	private void hideLoadingDialog() {
		loadingDialog.dismiss();
	}
	
	private void showLoadingDialog() {
		// The first call builds and shows the dialog; later calls only show the same instance, so
		// the animation chain set up below is built once.
		if(loadingDialog == null) {
			loadingDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			// The circular bar layout is used from Honeycomb on; older systems get a separate
			// layout and no animation.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				loadingDialog.setContentView(R.layout.loading_bar);
			} else {
				loadingDialog.setContentView(R.layout.loading_bar_pre_v11);
			}
			loadingDialog.show();
			loadingDialog.getWindow().setBackgroundDrawableResource(
			        R.color.mask);
			// A splash host leaves it cancelable; elsewhere it blocks back and outside taps until
			// code hides it.
			if(!(activity instanceof SplashScreenActivity)) {
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				final HoloCircularProgressBar progressBar = (HoloCircularProgressBar)loadingDialog.findViewById(R.id.loading_bar);
				// restart the animation each time it ends so the bar keeps spinning while the dialog
				// shows; once it is dismissed, the next show starts it again
				animate(progressBar, new AnimatorListener() {
					@Override
					public void onAnimationCancel(Animator animation) {}
					@Override
					public void onAnimationEnd(Animator animation) {
						if(loadingDialog.isShowing()) {
							animate(progressBar, this);
						} else {
							// While the dialog is hidden the chain pauses. A one-shot show
							// listener restarts it on the next show and removes itself, so later
							// shows do not start a second chain.
							final AnimatorListener listener = this;
							loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
								@Override
								public void onShow(DialogInterface dialog) {
									loadingDialog.setOnShowListener(null);
									animate(progressBar, listener);
								}
							});
						}
					}
					@Override
					public void onAnimationRepeat(Animator animation) {}
					@Override
					public void onAnimationStart(Animator animation) {}
				});
			}
		} else {
			loadingDialog.show();
		}
	}
	
	@SuppressLint("NewApi")
	private void animate(final HoloCircularProgressBar progressBar, final AnimatorListener listener) {
		// Animates the bar's progress property from 0 to 1 over 3000 ms. Each lap builds a new
		// animator.
		final ObjectAnimator progressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", 0, 1);
		progressBarAnimator.setDuration(3000);
		progressBarAnimator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationCancel(final Animator animation) {
			}
			@Override
			public void onAnimationEnd(final Animator animation) {
				// Forces a full bar at the end in case the last frame stopped short of 1.
				progressBar.setProgress(1f);
			}
			@Override
			public void onAnimationRepeat(final Animator animation) {
			}
			@Override
			public void onAnimationStart(final Animator animation) {
			}
		});
		// Added after the internal listener, so the bar is already full when the caller's restart
		// logic runs.
		progressBarAnimator.addListener(listener);
		progressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				// Progress is pushed on every frame as well as through the property animation.
				progressBar.setProgress((Float) animation.getAnimatedValue());
			}
		});
		// Places the marker at the full position, where each lap ends.
		progressBar.setMarkerProgress(1f);
		progressBarAnimator.start();
	}
	
	private void makeToast(String message) {
		// All toasts go through the host activity.
		activity.makeToast(message);
	}
	
	private class GetUser extends AsyncTask<String, Void, User> {
		/**
		 * The login list dialog, dismissed again on a successful lookup.
		 */
		private DialogInterface dialog;
		private User user;
		/**
		 * Set when the lookup throws, so onPostExecute can tell a failed request from an unknown
		 * address.
		 */
		private boolean failed;
		
		private GetUser(DialogInterface dialog){
			this.dialog = dialog;
		}
		
		@Override
		protected User doInBackground(String... emails) {
			// Stored in the outer field so a later register() posts the same address.
			email = emails[0];
			User user;
			try {
				user = getUser(email);
			} catch (Exception e) {
				e.printStackTrace();
				user = null;
				failed = true;
			}
			return user;
		}
		
		private User getUser(String email) throws Exception {
	    	// The address is URL-encoded into the query string.
	    	String url = "https://api.service.example/user.php?email=" + URLEncoder.encode(email, "UTF-8");
	    	url = url.replaceAll(" ", "%20");
	    	URL targetUrl = new URL(url);
		        URLConnection connection = targetUrl.openConnection();
		        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		        String buffer;
		        String json = "";
		        // Lines are joined with no separators before the JSON is parsed.
		        while (( buffer = in.readLine()) != null) {
		        	json += buffer;
		        }
		        in.close();
		    // A null result tells onPostExecute that no account exists for this address.
		    return new Gson().fromJson(json, User.class);
		}
		
		@Override
		protected void onPostExecute(User result) {
			user = result;
			 // Checked first, because a failed request also leaves the result null and must not
			 // open registration.
			 if(failed) {
				 // the look-up itself failed: nothing is known of this email, so log in can be tried again
				 makeToast(AllStrings.getString("no_internet_connection"));
				 showAll();
				 hideLoadingDialog();
			 } else if(user != null) {
				//login succesful
				dialog.dismiss();
				// Id and name are stored before GetUserData starts, since it reads the id. The
				// loading dialog stays up until that task ends.
				BaseActivity.fenmelixConfig.setUserId(user.getId());
				BaseActivity.fenmelixConfig.setUsername(user.getUsername());
				new GetUserData().execute();
			 } else {
				 //no user found for this email
				 showRegisterDialog(AllStrings.getString("register_text"),
						 			AllStrings.getString("register"), AllStrings.getString("cancel"));
				 hideLoadingDialog();
			 }
		}
	}
	
	private class GetUserData extends AsyncTask<Void, Void, Void> {
		private boolean failed;

		@Override
		protected Void doInBackground(Void... params) {
			// A fixed start point, so every login requests records from the same point rather than
			// from a stored last sync time.
			String lastSync = "2012-01-01 00:00:00";
			String userId = BaseActivity.fenmelixConfig.getUserId();
			try {
				WasThereController wt = new WasThereController(userId, lastSync);
				WasTheres wasTheres = wt.fetchOnlineWasTheres();
				// Records go into the host's database. Any failure in fetching or storing only
				// sets failed.
				wt.storeWasTheres(activity.getDataBase(), wasTheres);
			} catch (Exception e1) {
				e1.printStackTrace();
				failed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The greeting is shown even when the sync failed, followed by a second toast naming
			// the failure.
			makeToast(AllStrings.getString("welcome_back") + " " + BaseActivity.fenmelixConfig.getUsername());
			if(failed)
				makeToast(AllStrings.getString("db_sync_failed"));
			hideLoadingDialog();
			// Runs after the loader is hidden, so a splash host then sees the download offer.
			afterLogInOrRegister();
		}
	}
}
