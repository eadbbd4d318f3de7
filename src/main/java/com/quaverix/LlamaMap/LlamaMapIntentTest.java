/*
 * Launches the map screen with empty location lists, in edit mode with a "Save" button and a
 * hidden second button, then logs each returned location's radius and coordinates. It launches
 * once on creation, and again each time its button is tapped.
 */
package com.quaverix.LlamaMap;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quaverix.Llama.LlamaMapConstants;

import java.util.ArrayList;

public class LlamaMapIntentTest extends Activity {
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Button b = new Button(this);
        b.setText("Run Intent");
        b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startIntent();
			}
        });
        addContentView(b, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        startIntent();
	}
	
	private void startIntent()
	{
		Intent intent = new Intent(this, LlamaMapActivity.class);
		
		ArrayList<Location> locations = new ArrayList<Location>();

		ArrayList<Location> otherLocations = new ArrayList<Location>();
		
		ArrayList<String> otherNames = new ArrayList<String>();
		
		intent.putExtra(LlamaMapConstants.EXTRA_READ_ONLY, false);
		intent.putExtra(LlamaMapConstants.EXTRA_BUTTON1_TEXT, "Save");
		// An empty string hides the second button, so only "Save" is offered.
		intent.putExtra(LlamaMapConstants.EXTRA_BUTTON2_TEXT, "");
		intent.putParcelableArrayListExtra(LlamaMapConstants.EXTRA_LOCATIONS, locations);
		intent.putParcelableArrayListExtra(LlamaMapConstants.EXTRA_OTHER_LOCATIONS, otherLocations);
		intent.putStringArrayListExtra(LlamaMapConstants.EXTRA_OTHER_LOCATION_NAMES, otherNames);
		
		// The request code has to match the check in onActivityResult, or the result is ignored.
		startActivityForResult(intent, 1234);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == 1234) {
	    	Log.i(Constants.TAG, "Result code was " + resultCode);
	        // The returned list is only read on RESULT_OK, because the cancel paths send no data.
	        if (resultCode == RESULT_OK) {
	        	ArrayList<Location> l = data.getParcelableArrayListExtra(LlamaMapConstants.EXTRA_LOCATIONS);
	        	for (Location location : l)
	        	{
	        		Log.i(Constants.TAG, "within " + location.getAccuracy() + " of " + location.getLatitude() + "," + location.getLongitude());
	        	}
	        }
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
}
