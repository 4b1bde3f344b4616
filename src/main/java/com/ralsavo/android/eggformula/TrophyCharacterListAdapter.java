/*
 * Supplies the rows of a ListView of achievements, one row per array entry, each with a trophy
 * image, a name and two text lines. The constructor keeps the array and the player's level, and
 * takes Resources and a LayoutInflater from MyApp.getContext(). getView compares each
 * achievement's required level with that stored level to choose a locked or an unlocked look. It
 * builds resource names at runtime and resolves them with getIdentifier, so those names must exist
 * among the app's drawables and strings. Rows alternate their background colour by position.
 */
package com.ralsavo.android.eggformula;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralsavo.android.eggformula.entities.Achievement;
import com.ralsavo.android.eggformula.entities.TrophyCharacter;

import java.util.Locale;

public class TrophyCharacterListAdapter extends BaseAdapter {
	private Achievement[] achievementList;
	private Resources res;
	/**
	 * The level is fixed for the adapter's life, so TrophyList builds a new adapter on each resume
	 * to show newly unlocked rows.
	 */
	private int currentLevel = 0;
	
	public TrophyCharacterListAdapter(Achievement[] achievementList, int currentLevel) {
		super();
		this.achievementList = achievementList;
	    res = MyApp.getContext().getResources();
	    this.currentLevel = currentLevel;
	    // Field initializers run before the constructor body, so the later "inflater = null"
	    // declaration cannot overwrite this value.
	    inflater = (LayoutInflater) MyApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }

	public int getCount() {
		return achievementList.length;
	}

	public Object getItem(int position) {
		return achievementList[position];
	}

	public long getItemId(int position) {
		// Row ids come from Achievement.getId(), while getItem returns the Achievement itself.
		return achievementList[position].getId();
	}

	private LayoutInflater inflater = null;

	/**
	 * An instance is stored as the row view's tag, so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
	    public ImageView imgTrophyCharacter;
	    public TextView lblTrophyCharacterName;
	    public TextView lblTrophyCharacterDescription1;
	    public TextView lblTrophyCharacterDescription2;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The false flag applies the parent's layout params without attaching the view,
			// because the ListView adds returned rows itself.
			convertView = inflater.inflate(R.layout.trophycharacter, parent, false);

			holder = new ViewHolder();

			holder.imgTrophyCharacter = convertView.findViewById(R.id.imgTrophyCharacter);
			holder.lblTrophyCharacterName = convertView.findViewById(R.id.lblTrophyCharacterName);
			holder.lblTrophyCharacterDescription1 = convertView.findViewById(R.id.lblTrophyCharacterDescription1);
			holder.lblTrophyCharacterDescription2 = convertView.findViewById(R.id.lblTrophyCharacterDescription2);
			convertView.setTag(holder);
			}
		else
			holder = (ViewHolder) convertView.getTag();

		Achievement achievement = achievementList[position];
		TrophyCharacter trophy = achievement.getTrophy();
		
		try {
			// A row is locked only when the player's level is below the requirement: at
			// currentLevel 3, a level 5 achievement shows the egg image, and at level 5 or higher
			// it shows the trophy.
			if (currentLevel < achievement.getLevel()) {
				// The drawable name and the string name are both taken from the container type's
				// value, e.g. a value of 2 gives "egg2" for each lookup.
				String strResName = String.format(Locale.US, "egg%d", trophy.getContainerType().getValue());
				String strDesName = String.format(Locale.US, "egg%d", trophy.getContainerType().getValue());
				int resId = res.getIdentifier(strResName, "drawable", MyApp.getContext().getPackageName());
				Drawable drawable = ContextCompat.getDrawable(MyApp.getContext(),resId);

				holder.imgTrophyCharacter.setImageDrawable(drawable);
				holder.imgTrophyCharacter.setFocusable(true);
				// The image's own tag carries the trophy id, separate from the row's tag, which
				// holds the ViewHolder.
				holder.imgTrophyCharacter.setTag(trophy.getId());

				int desResId = res.getIdentifier(strDesName, "string", MyApp.getContext().getPackageName());
				holder.imgTrophyCharacter.setContentDescription(res.getString(desResId));
				holder.lblTrophyCharacterName.setText(trophy.getHumanName());
				holder.lblTrophyCharacterDescription1.setText(res.getString(R.string.locked));
				holder.lblTrophyCharacterDescription1.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.red));
				// minlevelx is a format string that receives the required level.
				holder.lblTrophyCharacterDescription2.setText(String.format(res.getString(R.string.minlevelx), achievement.getLevel()));
			}
			else {
				// Unlocked rows use variant 0 of the trophy drawables, e.g. trophy id 7 gives
				// "trophycharacter7_0", with "trophy7name" as the string.
				String strResName = String.format(Locale.US, "trophycharacter%d_%d", trophy.getId(), 0);
				String strDesName = String.format(Locale.US, "trophy%dname", trophy.getId());
				int resId = res.getIdentifier(strResName, "drawable", MyApp.getContext().getPackageName());
				Drawable drawable = ContextCompat.getDrawable(MyApp.getContext(),resId);
	
				holder.imgTrophyCharacter.setImageDrawable(drawable);
				holder.imgTrophyCharacter.setFocusable(true);
				holder.imgTrophyCharacter.setTag(trophy.getId());
	
				int desResId = res.getIdentifier(strDesName, "string", MyApp.getContext().getPackageName());
				holder.imgTrophyCharacter.setContentDescription(res.getString(desResId));
				holder.lblTrophyCharacterName.setText(trophy.getHumanName());
				// The same string serves as both the content description and the first text line.
				holder.lblTrophyCharacterDescription1.setText(res.getString(desResId));
				holder.lblTrophyCharacterDescription1.setTextColor(ContextCompat.getColor(MyApp.getContext(), R.color.black));
				// The text is cleared and the colour reset because a recycled row may still show a
				// locked row's red "locked" and level text.
				holder.lblTrophyCharacterDescription2.setText("");
			}
		}
		catch (Exception e) {
		}

		// The colour is set on every call, not only at inflation, because a recycled view keeps
		// the colour of its previous position.
		if (position % 2 == 0)
			convertView.setBackgroundColor(Color.rgb(230, 230, 250)); // lavender
		else
			convertView.setBackgroundColor(Color.rgb(255, 255, 255)); // white

		// Lastly return the constructed view
		return convertView;

	}

}
