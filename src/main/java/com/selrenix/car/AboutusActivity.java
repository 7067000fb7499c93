/*
 * Screen that registers itself with DnaApplication and shows the aboutus layout.
 */
package com.selrenix.car;

import android.app.Activity;
import android.os.Bundle;

public class AboutusActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DnaApplication.getInstance().addActivity(this);
		setContentView(R.layout.aboutus);
	}
}
