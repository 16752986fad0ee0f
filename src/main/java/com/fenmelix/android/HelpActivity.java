/*
 * Fills the help screen with a title and two question-and-answer pairs. All text comes from the
 * translated string table. Headings use the shared black Roboto typeface and the answers use the
 * light one.
 */
package com.fenmelix.android;

import android.os.Bundle;
import android.widget.TextView;

import com.fenmelix.android.strings.AllStrings;

public class HelpActivity extends BaseActivity{
	private TextView text_help_title;
	private TextView text_help_faq_1;
	private TextView text_help_faq_2;
	private TextView text_help_faq_sub_1;
	private TextView text_help_faq_sub_2;
	
	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		setContentView(R.layout.help);
		
		text_help_title = (TextView) findViewById( R.id.text_help_title );
		text_help_faq_1 = (TextView) findViewById( R.id.text_help_faq_1 );
		text_help_faq_sub_1 = (TextView) findViewById( R.id.text_help_faq_sub_1 );
		text_help_faq_2 = (TextView) findViewById( R.id.text_help_faq_2 );
		text_help_faq_sub_2 = (TextView) findViewById( R.id.text_help_faq_sub_2 );
		
		text_help_title.setTypeface(robotoBlack);
		text_help_faq_1.setTypeface(robotoBlack);
		text_help_faq_sub_1.setTypeface(robotoLight);
		text_help_faq_2.setTypeface(robotoBlack);
		text_help_faq_sub_2.setTypeface(robotoLight);
		
		text_help_title.setText( AllStrings.getString("faq") );
		text_help_faq_1.setText( AllStrings.getString("faq_1") );
		text_help_faq_sub_1.setText( AllStrings.getString("faq_sub_1") );
		text_help_faq_2.setText( AllStrings.getString("faq_2") );
		text_help_faq_sub_2.setText( AllStrings.getString("faq_sub_2") );
	}
}
