/*
 * Displays the activity_question layout and has no behaviour of its own beyond passing itself to
 * DnaApplication's addActivity.
 */
package com.selrenix.car;

import android.app.Activity;
import android.os.Bundle;

public class QuestionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DnaApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_question);
	}
}
