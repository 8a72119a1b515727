/*
 * Shows a module's statistics as a vertical block: a fixed "Materials" heading over a single text
 * view that lists each point as a bulleted line.
 */
package com.beldario.light.installations;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralio.utils.FontProvider;

public class StatsModuleFragment extends ModuleFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setPadding(20, 35, 20, 35);

		TextView title = new TextView(context);
		title.setText("Materials");
		title.setTextSize(24);
		// 0x88ffffff is white at alpha 0x88, so the text is semi-transparent; the list below uses
		// the same colour.
		title.setTextColor(0x88ffffff);
		title.setTypeface(FontProvider.getInstance(context).getFont("serif-regular"));
		view.addView(title);

		TextView factList = new TextView(context);
		factList.setTextSize(14);
		factList.setLineSpacing(0, 1.5f);
		factList.setTextColor(0x88ffffff);
		factList.setTypeface(FontProvider.getInstance(context).getFont("sans-regular"));
		StringBuilder sb = new StringBuilder();
		String bullet = "\u2022";
		// Each point becomes one line, e.g. points ["Oak", "Steel"] give "• Oak\n• Steel\n" with a
		// trailing newline; an empty list leaves the text view blank.
		for (String pt : ((StatsModule) module).points)
		{
			sb.append(bullet + " " + pt + "\n");
		}
		factList.setText(sb.toString());
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.addView(factList, listParams);

		return view;
	}

}
