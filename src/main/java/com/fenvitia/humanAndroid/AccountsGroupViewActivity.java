/*
 * Shows the groups a user belongs to and lets them join another by code. onCreate reads the stored
 * credentials JSON from shared preferences, lists each organization's name through an adapter over
 * userGroups, and wires the add button and the contact link. The add button sends the typed code
 * and the stored uid to GroupService, whose callback reaches groupQueryComplete. On success that
 * method broadcasts a group update, confirms in a dialog and appends the new name to the shared
 * list; on failure it shows the server's error message. JSON errors are swallowed, so the list
 * stays short or no dialog appears.
 */
package com.fenvitia.humanAndroid;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilor.activity.ArtisanActivity;
import com.fenvitia.humanAndroid.services.GroupService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountsGroupViewActivity extends ArtisanActivity {
	/**
	 * Opened in the browser by the contact-us text view.
	 */
	private static final String CONTACT_US_URL = "https://www.anatomy-vendor.example/enroll/mode/group";

	/**
	 * Read once in onCreate from the "uid" preference; it is empty when none is stored, and is
	 * passed as is to GroupService.addUser.
	 */
	String _uid = "";
	/**
	 * Backing list of the adapter, so every change to it must be followed by
	 * adapter.notifyDataSetChanged() to show up.
	 */
	ArrayList<String> userGroups;
	EditText enterGroupCodeEditText;
	
	ArrayAdapter<String> adapter;
	
	@Override protected void onCreate (Bundle savedInstanceState) {
	   super.onCreate (savedInstanceState);
	   setContentView (R.layout.layout_accounts_group_view);
	   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   
	   getActionBar().setDisplayHomeAsUpEnabled(true);
	   
	   userGroups = new ArrayList<String>();
		
	   SharedPreferences prefs = getApplicationContext().getSharedPreferences("BDHPreferences", MODE_PRIVATE);
	   _uid = prefs.getString("uid", "");
	   
	   // populate the viewable group list here...
	   try
	   {
		   // With no stored credentials the default empty string fails to parse, the catch below
		   // skips the rest, and the list stays empty.
		   JSONObject json = new JSONObject(prefs.getString("userCredentials", ""));
		   
			// A missing "organizations" key gives "", which makes the JSONArray constructor throw
			// and also leaves the list empty.
			String groupsStr = unpackString(json, "organizations");
			
			JSONArray groups = new JSONArray(groupsStr);
			
			for (int i = 0; i < groups.length(); i++)
			{
				JSONObject group = groups.getJSONObject(i);
				
				// If one entry lacks "name", the loop stops there: names already added stay and
				// later ones are dropped.
				userGroups.add(group.getString("name"));
			}
	   
	   }
	   catch (JSONException e){}
	   
	   ListView groupListView = (ListView) findViewById(R.id.groupAccountListView);
	    
	   adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, userGroups) {
		   	
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // A fresh TextView is built for every row and convertView is ignored, so the
	            // styling below always applies.
	            TextView v = new TextView(getContext());
	            v.setText(getItem(position));
	            v.setTextColor(getResources().getColor(R.color.gray3));
	            v.setTextSize(16);
	            v.setPadding(0,  20, 0,  20);
	            return v;
	        }
	   };
	   
	   groupListView.setAdapter(adapter);
	   
	   Button addGroup = (Button) findViewById(R.id.addGroupButton);
	   addGroup.setOnClickListener(new View.OnClickListener() {
		   
		   @Override
		   public void onClick(View v)
		   {
			   performAddGroupQuery();
		   }
		});
	   
	   enterGroupCodeEditText = (EditText)findViewById(R.id.enterGroupEditText);
	   
	   TextView contactUs = (TextView) findViewById(R.id.groupAccountsContactUs);
	   contactUs.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View view) {
			  final Intent intent = new Intent(Intent.ACTION_VIEW,
			    	    Uri.parse(CONTACT_US_URL));
			startActivity(intent);
		   }
		});
	   
	}
		
	@Override public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; go home
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Returns the key's value as a string, or "" when the key is missing or not convertible, so
	 * callers never see the exception.
	 */
	private String unpackString(JSONObject json, String key)
	{
		String unpack = "";
		try
		{
			unpack = json.getString(key);
		}
		catch (JSONException e){}
		
		return unpack;
	}
	
	protected void performAddGroupQuery() {
		
		// The code is sent exactly as typed, with no trimming and no check for empty input.
		String groupCode = enterGroupCodeEditText.getText().toString();
		
		GroupService.addUser(_uid, groupCode, new GroupService.OnGroupUserAdded() {
            @Override
            public void onComplete(String responseString, boolean success)
            {
                groupQueryComplete(responseString, success);
            }
        });
	}
	
	protected void groupQueryComplete(String response, boolean success) {
		
		if (success)
		{
		
			try
			{
				// The broadcast goes out before the reply is parsed, so listeners hear of the
				// update even when "organization_name" turns out to be missing.
				Intent intent = new Intent(Config.BDHBroadcastChannels.GROUP_UPDATE.name());
			    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				
				JSONObject reply = new JSONObject(response);
				
				String organizationName = reply.getString("organization_name");
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage("Successfully added to group " + organizationName);
				
				alert.setPositiveButton("OK", null);
				alert.show();
				
				// The name is appended locally rather than reread from preferences, so the list
				// updates at once.
				userGroups.add(organizationName);
				adapter.notifyDataSetChanged();
			}
			catch (JSONException e){}
		}
		else
		{
			try
			{
				// A failure reply is expected to look like {"error":{"message":...}}; any other
				// shape is caught and no dialog is shown.
				JSONObject reply = new JSONObject(response);
				
				JSONObject error = reply.getJSONObject("error");
				
				String errorMessage = error.getString("message");
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage(errorMessage);
				
				alert.setPositiveButton("OK", null);
				alert.show();
			}
			catch (JSONException e){}
		}
	}
}
