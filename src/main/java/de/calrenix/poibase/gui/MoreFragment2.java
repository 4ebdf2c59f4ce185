/*
 * Shows a list of MoreItem rows through MoreListAdapter, which inflates each row from
 * more_list_item and keeps its icon, title and detail views in a ViewHolder stored in the view's
 * tag. Building an adapter replaces the fragment's receiver with a new AdapterRefreshReceiver that
 * holds that adapter. onResume registers the receiver with the local broadcast manager for the
 * action "LicenseInfoUpdate", and onPause unregisters it, so listening follows the fragment's
 * resume and pause cycle. Each MoreItem carries display text and may also carry an enum radio
 * setting or a numeric range setting.
 */
package de.calrenix.poibase.gui;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import de.calrenix.poibase.R;
import de.calrenix.poibase.settings.NumericRange.SettingsNumericRange;
import de.calrenix.poibase.settings.ui.SettingsEnumRadio;
import de.calrenix.poibase.settings.values.map.AndroidAutoZoom;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class MoreFragment2 extends ListFragment
{
	/**
	 * Assigned only in MoreListAdapter's constructor, so it stays null until an adapter is built;
	 * while it is null, onResume and onPause skip the broadcast manager entirely.
	 */
	public AdapterRefreshReceiver licenseReceiver;

	@Override
	public void onPause()
	{
		super.onPause();

		// A fragment that is detached from its activity has no context for the broadcast manager,
		// so both conditions must hold before the receiver is unregistered.
		if((this.licenseReceiver != null)
				&& (this.getActivity() != null))
		{
			LocalBroadcastManager.getInstance(
					getActivity()).unregisterReceiver(
					this.licenseReceiver);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if((this.licenseReceiver != null)
				&& (this.getActivity() != null))
		{
			// The receiver only sees broadcasts whose action is exactly "LicenseInfoUpdate". A
			// receiver created while the fragment is already resumed is not registered until the
			// next onResume.
			LocalBroadcastManager.getInstance(
					getActivity()).registerReceiver(
							this.licenseReceiver,
							new IntentFilter(
									"LicenseInfoUpdate"));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * An inner class, so it can reach the enclosing fragment's licenseReceiver and swap it for one
	 * bound to this adapter.
	 */
	public final class MoreListAdapter
	extends ArrayAdapter<MoreItem>
	{
		public final LayoutInflater inflater;

		public MoreListAdapter(FragmentActivity activity,
				ArrayList<MoreItem> moreList)
		{
			super(activity,
					R.layout.more_list_item, moreList);

			this.inflater = (LayoutInflater) activity
					.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);

			/* Replace an earlier receiver
			for license update notifications
			*/
			if(MoreFragment2.this.licenseReceiver != null)
			{
				LocalBroadcastManager.getInstance(
						activity).unregisterReceiver(
						MoreFragment2.this.licenseReceiver);
			}

			// The new receiver is only created here; registration happens in onResume.
			MoreFragment2.this.licenseReceiver =
					new AdapterRefreshReceiver(this);
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent)
		{
			MoreItem e = this.getItem(position);

			/* Reuse an old view, if possible */
			View v = convertView;

			ViewHolder h = null;
			if(v == null)
			{
				/* No view to reuse */
				v = this.inflater.inflate(
						R.layout.more_list_item, parent, false);

				/* Create the viewholder-object and store it
				in the view's tag.
				*/
				h = new ViewHolder();

				// These lookups run once per inflated view, and recycled rows reach the same views
				// through the tag instead.
				h.icon = (AppCompatImageView)
						v.findViewById(R.id.icon);

				h.title = (TextView) v.findViewById(
						R.id.title);

				h.detail = (TextView) v.findViewById(
						R.id.detail);

				v.setTag(h);
			}
			else
			{
				/* Get the viewholder object from the view */
				h = (ViewHolder) v.getTag();
			}

			Drawable icon= e.icon;
			// Items built from settings without a drawable have a null icon, so their rows hide
			// the image view.
			if(icon != null)
			{
				h.icon.setImageDrawable(icon);
			}
			else
			{
				h.icon.setVisibility(View.GONE);
			}

			h.title.setText(e.title);

			h.detail.setText(e.subtitle);

			return v;
		}
	}

	public static final class ViewHolder
	{
		public AppCompatImageView icon;
		public TextView title;
		public TextView detail;
	}

	public static final class MoreItem
	{
		/**
		 * Only the first constructor sets this; the other constructors leave it at the Java
		 * default of 0.
		 */
		public int sortOrder;

		public final Drawable icon;
		public final String title;
		public final String subtitle;

		/**
		 * Set by the two SettingsEnumRadio constructors; every other constructor leaves it null.
		 */
		public SettingsEnumRadio enumRadio;

		/**
		 * Set by the SettingsNumericRange and AndroidAutoZoom constructors; every other
		 * constructor leaves it null.
		 */
		public SettingsNumericRange numericRange;

		public MoreItem(int sortOrder, Drawable icon, String title,
				String subtitle)
		{
			this.sortOrder = sortOrder;

			this.icon = icon;
			this.title = title;
			this.subtitle = subtitle;
		}

		public MoreItem(SettingsNumericRange s, String title, String subtitle)
		{
			this.numericRange = s;

			this.icon = null;
			this.title = title;
			this.subtitle = subtitle;
		}

		/**
		 * The value is stored in numericRange, so AndroidAutoZoom must be a SettingsNumericRange;
		 * title and subtitle come from its description and summary.
		 */
		public MoreItem(AndroidAutoZoom s)
		{
			this.numericRange = s;

			this.icon = null;
			this.title = s.getDescription();
			this.subtitle = s.getSummary();
		}

		public MoreItem(SettingsEnumRadio s, String title,
				String subtitle)
		{
			this.enumRadio = s;

			this.icon = null;
			this.title = title;
			this.subtitle = subtitle;
		}

		/**
		 * Title and subtitle are read from the setting itself rather than passed in.
		 */
		public MoreItem(SettingsEnumRadio s, Drawable icon)
		{
			this.enumRadio = s;

			this.icon = icon;
			this.title = s.getTitle();
			this.subtitle = s.getSummary();
		}
	}
}
