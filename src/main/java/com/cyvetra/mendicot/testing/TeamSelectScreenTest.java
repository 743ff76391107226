/*
 * Activity that fills the two list views of the team select layout with fixed lists of names. Each
 * entry becomes one row through an ArrayAdapter using the platform's simple_list_item_1 layout.
 */
package com.cyvetra.mendicot.testing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import resources.R;

public class TeamSelectScreenTest extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, because until then no views exist and the
		// lookups return null.
		setContentView(R.layout.team_select_screen);
		
		ListView teamA = (ListView) findViewById(R.id.teamAList);
		ListView teamB = (ListView) findViewById(R.id.teamBList);
		
		// The first list holds 36 entries with many repeats and one very long string. ArrayAdapter
		// shows each duplicate as its own row, and a long entry is laid out by the row's text view
		// rather than cut by the adapter.
		ArrayList<String> teamANames = new ArrayList<String>();
		
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Joey");
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Joey");
		teamANames.add("Chandlerasifbaisdfbaisdfbaisbfkasjdbfkjsdbfksjbdfajklsdbfajklsdbfajklsdbafjksdbfkl");
		teamANames.add("Joey");
		teamANames.add("Chandler");
		teamANames.add("Chandler BING");
		
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, teamANames);
		teamA.setAdapter(adapter1);
		
		// The second list holds only two entries, so the two views show lists of very different
		// lengths side by side.
		ArrayList<String> teamBNames = new ArrayList<String>();
		
		teamBNames.add("Monica");
		teamBNames.add("Rachel");
		
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, teamBNames);
		teamB.setAdapter(adapter2);
	}
}
