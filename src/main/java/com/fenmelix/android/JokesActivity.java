/*
 * Lists the active jokes whose day is not later than the current moment, read from the local
 * database and shown through JokesAdapter.
 */
package com.fenmelix.android;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ListView;

import com.fenmelix.android.controllers.JokeController;
import com.fenmelix.android.models.Jokes;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class JokesActivity extends BaseActivity{
	private Jokes jokes;
	private JokesAdapter adapter;
	private ListView list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.jokes_activity );
		
		// Fixed-width, zero-padded fields make the text comparison day <= ? follow time order for
		// values stored in this same format.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String today = format.format( new Date() );
		
		jokes = JokeController.fetchLocalJokes( dataBase, null, "day <= ? AND is_active=1", new String[]{today} );
		
		list = (ListView) findViewById( R.id.jokes_list );
		adapter = new JokesAdapter( this, jokes.getJoke() );
		list.setAdapter( adapter );
	}
	
}
