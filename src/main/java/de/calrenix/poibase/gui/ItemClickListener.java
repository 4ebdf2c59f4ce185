/*
 * Dispatches taps in the More list by the tapped item's sortOrder, a fixed id that MoreFragment
 * gives each entry, not its position. Depending on the id, a tap opens a web page, an in-app
 * activity, a web view with a fallback, the store page, an analytics choice dialog, or the
 * activation-code dialog. The activation dialog is wired in three steps: this class builds it,
 * ShowListener hooks its button once shown, and CouponClickListener checks the entered code.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.routing.AppUtils;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;

public final class ItemClickListener
    implements AdapterView.OnItemClickListener
{

    public ItemClickListener(MoreFragment morefragment)
    {
        fragment = morefragment;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // Without an adapter there is no item to look up, so the tap is ignored.
        if(fragment.getListAdapter() != null)
        {
            // Position i indexes the adapter built in MoreFragment; the sortOrder, not i, selects
            // the action, so hiding or reordering entries does not change what each one does.
            MoreFragment2.MoreItem moreitem = (MoreFragment2.MoreItem)fragment.getListAdapter().getItem(i);
            if(moreitem.sortOrder == 4)
            {
                boolean shown = PoibaseApp.dialogShown;
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://www.roadguide.example"));
                fragment.startActivity(intent);
            } else
            if(moreitem.sortOrder == 1)
            {
                boolean shown = PoibaseApp.dialogShown;
                String contactUrl = "https://www.travelhelp.example/pois/blitzer-app-android/";
                // Camping builds open a different help page.
                if(AppUtils.isCampingVersion() == true)
                {
                    contactUrl = "https://www.travelhelp.example/pois/anleitung-camping-info/";
                }
                AppUtils.openHelpActivity(fragment.getActivity(), fragment.getString(R.string.help_title), contactUrl);
            } else
            if(moreitem.sortOrder == 2)
            {
                // The dialog needs an activity context; while the fragment is detached, nothing
                // happens.
                if(fragment.getActivity() != null)
                {
                    boolean shown = PoibaseApp.dialogShown;
                    EditText edittext = new EditText(fragment.getActivity());
                    // 4097 is the text input class combined with the cap-characters flag (1 +
                    // 4096); the AllCaps filter also uppercases pasted text, so the coupon digest
                    // always sees uppercase input.
                    edittext.setInputType(4097);
                    edittext.setFilters(new InputFilter[] {
                        new android.text.InputFilter.AllCaps()
                    });
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.myDialog);
                    builder.setView(edittext);
                    builder.setTitle(builder.getContext().getText(R.string.fillin_activationcode));
					// The positive button gets no listener here, because a default one would
					// dismiss the dialog on every press; ShowListener replaces the handler once
					// the dialog is shown, so a wrong code can keep the dialog open.
					builder.setPositiveButton(17039370, null);
                    builder.setNegativeButton(android.R.string.cancel, null);
                    AlertDialog alertdialog = builder.create();
                    alertdialog.setOnShowListener(new ShowListener(this, alertdialog, edittext));
                    alertdialog.show();
                }
            } else
            if(moreitem.sortOrder == 5)
            {
                boolean shown = PoibaseApp.dialogShown;
                Intent intent1 = new Intent("android.intent.action.VIEW");
                intent1.setData(Uri.parse("https://de-de.facebook.com/RoadGuide"));
                fragment.startActivity(intent1);
            } else
            if(moreitem.sortOrder == 0)
            {
                boolean shown = PoibaseApp.dialogShown;
                fragment.startActivity(new Intent(fragment.getActivity(), PremiumActivity.class));
            } else
            if(moreitem.sortOrder == 6)
            {
                boolean shown = PoibaseApp.dialogShown;
                fragment.startActivity(new Intent(fragment.getActivity(), LicenseActivity.class));
            } else
            if(moreitem.sortOrder == 7)
            {
                boolean shown = PoibaseApp.dialogShown;
                fragment.startActivity(new Intent(fragment.getActivity(), VersionActivity.class));
            } else
            if(moreitem.sortOrder == 9)
            {
                boolean shown = PoibaseApp.dialogShown;
                fragment.startActivity(new Intent(fragment.getActivity(), PrivacyActivity.class));
            } else
            if(moreitem.sortOrder == 3)
            {
                boolean shown = PoibaseApp.dialogShown;
				// If the web view cannot be launched, the tap falls back to the native contact
				// screen.
				if (!WebViewPoibase.launch(fragment.getActivity(), "https://web.roadguide.example/pb/home/support/", fragment.getString(R.string.contact_title), R.layout.contact_activity)) 
				{
					fragment.startActivity(new Intent(fragment.getActivity(), ContactActivity.class));
				}
            } else
            if(moreitem.sortOrder == 200)
            {
                if(fragment.getActivity() != null)
                {
                    // Set before leaving for the store; MoreFragment.onResume clears it again on
                    // return.
                    PoibaseApp.dialogShown = true;
                    AppUtils.openStorePage(fragment.getActivity());
                }
            } else if(moreitem.sortOrder == 8)
            {
                // Shows an allow or deny choice for analytics, bound to the
                // AppSettings.abstractBit2048 setting.
                AppUtils.showChoiceDialog(fragment.getActivity(), PoibaseApp.getInstance().getString(R.string.str_morefragment_analyticstitle), PoibaseApp.getInstance().getString(R.string.allow), PoibaseApp.getInstance().getString(R.string.dontallow), 1, AppSettings.abstractBit2048, null);
            } else if(moreitem.sortOrder == 10)
            {
				// If the web view cannot be launched, a text description is shown instead.
				if (!WebViewPoibase.launch(fragment.getActivity(), "https://web.roadguide.example/pb/home/karte-pois-blitzer-melden/my-points-edits/", fragment.getString(R.string.lastChanges), R.layout.help_activity)) 
				{
					AppUtils.showInfoDialogOnMain(fragment.getString(R.string.lastChangesDescr));
				}
            } else if((moreitem.sortOrder == 11) && (!WebViewPoibase.launch(fragment.getActivity(), "https://www.travelhelp-net.example/app/pb/home/poi-controller/", "POI-Controller", R.layout.help_activity)))
            {
           		// The launch in the condition is evaluated only when sortOrder is 11, so this
           		// message appears only when that launch fails.
           		AppUtils.showInfoDialogOnMain(fragment.getString(R.string.lastChangesDescr));
            }
        }
    }

    /**
     * Supplies the adapter, strings, activity and startActivity for every action.
     */
    public final MoreFragment fragment;
}
