/*
 * Shows a help screen whose two text views get the bundled Fkdn.ttf typeface once views are bound,
 * and closes itself when the exit button is tapped.
 */
package com.mad.omplayer.Player.Helper;

import android.app.Activity;
import android.widget.TextView;

import com.mad.omplayer.R;
import com.mad.omplayer.Util.TypefaceUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.fragment_help_2_1)
public class Helper1Fragment extends Activity {

	@ViewById
	TextView text, text1;

	/**
	 * Runs after AndroidAnnotations binds text and text1, so both are non-null here.
	 */
	@AfterViews
	public void init(){
		TypefaceUtil.setTypeFace(this, text, "Fkdn.ttf");
		TypefaceUtil.setTypeFace(this, text1, "Fkdn.ttf");
	}

	@Click(R.id.fabExit)
	void exit(){
		finish();
	}
}
