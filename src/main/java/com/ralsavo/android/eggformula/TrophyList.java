/*
 * Shows the achievement screen. onCreate builds the layout with a header that cannot be selected,
 * holding a level label and a back button. onResume reloads progress from SharedPreferences and
 * attaches a fresh adapter, so returning to the screen reflects new unlocks. loadUser shows the
 * highest unlocked level in the header and also passes it to TrophyCharacterListAdapter as the
 * level that decides which rows are locked. The back button opens MainActivity and finishes this
 * activity, and onDestroy walks the view tree detaching background drawables.
 */
package com.ralsavo.android.eggformula;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavo.android.eggformula.entities.Achievement;

public class TrophyList extends Activity implements View.OnClickListener {
	private ListView lvTrophyList;
	private TextView lblStatus;
	private TextView lblHelp;
	Button btnBackToSplash;
	int highestLevelUnlocked;
	int currentXp;
	private String TAG = "EGGFRML - TrophyList";
	Achievement[] achArr;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.trophylist);

		// Get a handle to the ListView in trophylist.xml
		lvTrophyList = findViewById(R.id.lvTrophyList);
		// The header is inflated against the list only for its layout params; addHeaderView with
		// isSelectable false keeps it from being chosen.
		final View header = getLayoutInflater().inflate(R.layout.header, lvTrophyList, false);
		lblStatus = header.findViewById(R.id.lblStatus);
		
		btnBackToSplash = header.findViewById(R.id.buttonLevel_dlg_Back);
		btnBackToSplash.setOnClickListener(this);
		// Put the header on the top of the list
		lvTrophyList.addHeaderView(header, null, false);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the data each time the screen returns to
		// the foreground; lblStatus already exists because onCreate runs first.
		loadUser();
	}

	public void onClick(View v) {

		// Respond to button clicks
		int viewId = v.getId();

		if (viewId == R.id.buttonLevel_dlg_Back) {
			startActivity(new Intent(TrophyList.this, MainActivity.class));
			finish();
		}

	}

	private void loadUser() {
		SharedPreferences settings = getSharedPreferences(ConstantsMatch3.PREFS_NAME, 0);
		// With nothing saved yet, the level defaults to 1 and the XP to 0.
		highestLevelUnlocked = settings.getInt(ConstantsMatch3.PREFS_HIGHEST_LEVEL_UNLOCKED, 1);
		currentXp = settings.getInt(ConstantsMatch3.PREFS_XP, 0);

		achArr = ConstantsMatch3.getAchievementList();

		lblStatus.setText(String.format(getString(R.string.levelx), highestLevelUnlocked));

		// Create an adapter to show the list of trophies
		TrophyCharacterListAdapter adapter = new TrophyCharacterListAdapter(achArr, highestLevelUnlocked);

		lvTrophyList.setAdapter(adapter);
		lvTrophyList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		lvTrophyList.setSelector(R.color.greentrans);
		lvTrophyList.setDrawSelectorOnTop(true);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If no view has this id, the view is null and the resulting exception is logged by the
		// catch in unbindDrawables.
		unbindDrawables(findViewById(R.id.trophyListView));
		System.gc();
	}

	/**
	 * Clears background callbacks depth-first, then empties each ViewGroup; AdapterView subclasses
	 * are not emptied because their removeAllViews throws UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null)
				view.getBackground().setCallback(null);
			if (view instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) view;
				for (int i = 0; i < viewGroup.getChildCount(); i++)
					unbindDrawables(viewGroup.getChildAt(i));

				if (!(view instanceof AdapterView))
					viewGroup.removeAllViews();
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception in unbindDrawables", e);
		}
	}
}
