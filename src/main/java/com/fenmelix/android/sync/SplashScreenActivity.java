package com.fenmelix.android.sync;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenmelix.android.BaseActivity;
import com.fenmelix.android.MainActivity;
import com.fenmelix.android.R;
import com.fenmelix.android.strings.AllStrings;
import com.fenmelix.android.util.UtilityDialogs;

/**
 * The lint suppression covers String.format in humanReadableByteCount, which has no explicit
 * Locale, so the decimal separator follows the device locale.
 */
@SuppressLint("DefaultLocale")
/*
 *  class for the first screen that the user sees
 *  If the user hasn't logged in yet or if this is a first usage, the user will be prompted to select
 *  a language , login (if he/she has an account), or to skip that, in which case he will have to
 *  download the data inside the application (offline map and etc...)
 *  The actual progression of downloading is updated from here
 *  If the user is already logged in and the data has already been downloaded to the application, the
 *  user will be taken directly in MainActivity
 */ 
public class SplashScreenActivity extends BaseActivity{
	
	private TextView  banjaLukaAtYourHand, appName,chooseLanguage , login, skipAndDownload, currentDownloadingItem, numberOfItemsToDownload, displayProgress;
	private RadioButton srpski, english;
	private RadioGroup languageGroup; 
	private ProgressBar progressBar;
	private View languageContainer;
	private UtilityDialogs utilityDialogs;
	
    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
    	super.onCreate(savedInstanceState);
        setContentView( R.layout.splash_screen );
    
        IntializeUIElements();
        
        // If the application has downloaded data previously, go to MainActivity directly after one second
        if( !fenmelixConfig.getTimestamp().equals("2010-01-01 00:00:00") ) {
        	// Hide the buttons so nothing can be pressed during the one-second wait.
        	hideAll();
        	handler = new Handler();	
        	runnable = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
        	};
			handler.postDelayed(runnable, 1000);
        }
        else // Keep screen on, we don't want the device to go to sleep
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    

    @Override
    protected void onStart() {
    	super.onStart();
		if( languageId.equals("1") ) {
    		// Checking a button fires the group listener, which stores the language, sets the
    		// checked label white and refreshes the texts. A languageId other than "1" or "2"
    		// leaves both buttons unchecked.
    		srpski.setChecked(true);
    		english.setTextColor(getResources().getColor(R.color.language_inactive));
    	} else if ( languageId.equals("2") ){
    		english.setChecked(true);
    		srpski.setTextColor(getResources().getColor(R.color.language_inactive));
    	}
		login.setText(AllStrings.getString("login"));
		skipAndDownload.setText(AllStrings.getString("skip"));
		banjaLukaAtYourHand.setText(AllStrings.getString("banja_luka_at_your_hand"));
		chooseLanguage.setText(AllStrings.getString("choose_language"));
    }

    
	@Override
	protected void onStop() {
		super.onStop();
		if( handler != null ) { 
			// If the user leaves within the second, onRestart posts the start of MainActivity again.
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if( handler != null )
			handler.postDelayed(runnable, 1000);
	}
   
	@Override
    protected void onDestroy() {
    	super.onDestroy();
		utilityDialogs.cancelDownLoad();
    }
	
    
    /*
     * Only executed when skip button is pressed
     */
    public void skip(View v) {
    	utilityDialogs.skip(AllStrings.getString("download_data_text"), AllStrings.getString("download_data"), null);
    }
    
    /*
     * Only executed when login button is pressed
     */
    public void login(View v) {
    	utilityDialogs.login();
    }
    /*
     * Methods for hiding and showing progress bar, text for the current item being downloaded and
     * the progress of that item
     */
	public void hideAll ()
	{
		login.setVisibility(View.GONE);
		skipAndDownload.setVisibility(View.GONE);
		languageContainer.setVisibility(View.GONE);		
	}
	public void showAll()
	{
		login.setVisibility(View.VISIBLE);
		skipAndDownload.setVisibility(View.VISIBLE);
		languageContainer.setVisibility(View.VISIBLE);
		// Buttons and progress views are never both visible after showAll.
		hideProgressViews();
	}
	public void showProgressViews()
	{
		progressBar.setVisibility(View.VISIBLE);
		currentDownloadingItem.setVisibility(View.VISIBLE);
		numberOfItemsToDownload.setVisibility(View.VISIBLE);
		displayProgress.setVisibility(View.VISIBLE);
	}
	public void hideProgressViews()
	{	
		progressBar.setVisibility(View.GONE);
		currentDownloadingItem.setVisibility(View.GONE);
		numberOfItemsToDownload.setVisibility(View.GONE);
		displayProgress.setVisibility(View.GONE);
	}
    
	
	/*
	 * Called when progress events happen
	 */
	public void updateProgress( Integer ...params ) {
		// params needs at least three values, in this order: item index, current value, maximum.
		final int itemCurrentlyDownloading = params[0];
		final int currentProgress = params[1];
	    final int maxProgress = params[2];

	    progressBar.setMax(maxProgress);
		progressBar.setProgress(currentProgress);
		// A maximum of 0 means the size is still unknown. Only the progress text changes, and the
		// item labels keep their previous values.
		if( maxProgress == 0 )
			displayProgress.setText(AllStrings.getString("calculating_size"));
		else {
			// Indexes outside 0 to 3 update only the bar. Only item 0 reports bytes; the others
			// show plain counts.
			switch( itemCurrentlyDownloading ){
			case 0:
				currentDownloadingItem.setText(AllStrings.getString("downloading_map"));
				numberOfItemsToDownload.setText("1 / 4");
				displayProgress.setText(humanReadableByteCount(currentProgress, false) + " / " + humanReadableByteCount(maxProgress, false));
				break;
			case 1:
				currentDownloadingItem.setText(AllStrings.getString("downloading_data"));
				numberOfItemsToDownload.setText("2 / 4");
				displayProgress.setText(currentProgress + " / " + maxProgress);
				break;
			case 2:
				currentDownloadingItem.setText(AllStrings.getString("deleting_images"));
				numberOfItemsToDownload.setText("3 / 4");
				displayProgress.setText(currentProgress + " / " + maxProgress);
				break;
			case 3:
				currentDownloadingItem.setText(AllStrings.getString("downloading_images"));
				numberOfItemsToDownload.setText("4 / 4");
				displayProgress.setText(currentProgress + " / " + maxProgress);
				break;
			}
		}

	}
    
    
	/*
	 * helper method to convert bytes into a human readable string
	 */
	private String humanReadableByteCount(int bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    
	    // Below one unit the raw count is shown, for example 900 gives "900 B".
	    if ( bytes < unit )
	    	return bytes + " B";
	    else {
		    // The exponent picks the prefix. For example, 1536 with unit 1024 gives exp 1, "K" and
		    // "1.5 KB", and 5242880 gives exp 2 and "5.0 MB". An int tops out near 2 GB, so exp
		    // never passes 3.
		    int exp = (int) (Math.log(bytes) / Math.log(unit));
		    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + "";
		    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	    }
	}
	
	private void IntializeUIElements() {
		appName = (TextView) findViewById(R.id.splash_screen_title);
		banjaLukaAtYourHand = (TextView) findViewById(R.id.splash_screen_subtitle);
		appName.setTypeface(robotoThinItalic);
		banjaLukaAtYourHand.setTypeface(robotoRegular);
        
        chooseLanguage = (TextView) findViewById(R.id.splash_screen_choose_language);
        srpski = (RadioButton) findViewById(R.id.splash_screen_language_radio_srpski);
        english = (RadioButton) findViewById(R.id.splash_screen_language_radio_english);
        chooseLanguage.setTypeface(robotoLightItalic);
        srpski.setTypeface(robotoLight);
        english.setTypeface(robotoLight);
        
        login = (TextView) findViewById(R.id.splash_screen_login);
        skipAndDownload = (TextView) findViewById(R.id.splash_screen_skip);
        login.setTypeface(robotoLight);
        skipAndDownload.setTypeface(robotoLight);
        
        languageContainer = findViewById(R.id.splash_screen_language_container);
        progressBar = (ProgressBar )findViewById(R.id.splash_screen_progress_bar);
        // Only the bar starts hidden here; the other progress views keep their layout visibility.
        progressBar.setVisibility(View.INVISIBLE);
        currentDownloadingItem = (TextView) findViewById(R.id.splash_screen_current_downloading_item);
        numberOfItemsToDownload = (TextView) findViewById(R.id.splash_screen_number_of_item_to_download);
        displayProgress = (TextView) findViewById(R.id.splash_screen_display_progress);
        currentDownloadingItem.setTypeface(robotoThinItalic);
        numberOfItemsToDownload.setTypeface(robotoThinItalic);
        displayProgress.setTypeface(robotoThinItalic);
        languageGroup = (RadioGroup) findViewById(R.id.splash_screen_language_radio_group);
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if ( checkedId == R.id.splash_screen_language_radio_srpski ) {
					// Language "1" is Serbian and "2" is English. The config and AllStrings are
					// both set, so the stored choice and the current lookups stay in step.
					fenmelixConfig.setLanguage("1");
					AllStrings.setLanguageId("1");
					srpski.setTextColor(Color.WHITE);
					english.setTextColor(getResources().getColor(R.color.language_inactive));
				} else if ( checkedId == R.id.splash_screen_language_radio_english ) {
					fenmelixConfig.setLanguage("2");
					AllStrings.setLanguageId("2");
					srpski.setTextColor(getResources().getColor(R.color.language_inactive));
					english.setTextColor(Color.WHITE);
				}
				login.setText(AllStrings.getString("login"));
				skipAndDownload.setText(AllStrings.getString("skip"));
				srpski.setText(AllStrings.getString("srpski"));
				english.setText(AllStrings.getString("english"));
				banjaLukaAtYourHand.setText(AllStrings.getString("banja_luka_at_your_hand"));
				chooseLanguage.setText(AllStrings.getString("choose_language"));
			}
		});

        // This runs last because UtilityDialogs receives the login and skip views, which must
        // already be looked up.
        utilityDialogs = new UtilityDialogs(this , login, skipAndDownload);
	}
}
