/*
 * Shows a promotional message with yes and no buttons: yes opens PremiumActivity with startBuyPro
 * set, except in the offline version, and no simply closes. The message is rendered as HTML. It
 * and the showProPlus flag come from the intent on first start and from saved state after
 * recreation, and showProPlus swaps the pro layout for the pro-plus one.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import app.routing.AppUtils;

public class TeaserActivity extends BaseActivity
{
  public boolean showProPlus = false;
  private String message = null;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.teaser_activity);

    message = null;
    // On first start the message and showProPlus come from the intent. After recreation both are
    // read from saved state.
    if (savedInstanceState == null)
    {
      Bundle extras = getIntent().getExtras();
      if (extras == null)
      {
        message = null;
      }
      else
      {
        message = extras.getString("msg");
        showProPlus = extras.getBoolean("showProPlus", false);
      }
    }
    else
    {
      message = (String) savedInstanceState.getSerializable("msg");
      showProPlus = savedInstanceState.getBoolean("showProPlus", false);
    }

    TextView labelMsg = (TextView) findViewById(R.id.labelMsg);
    if (message != null)
    {
      // Html.fromHtml turns the message markup into styled text; a null message leaves the label
      // with its layout text.
      labelMsg.setText(Html.fromHtml(message));
    }

    Button btnNo = (Button) findViewById(R.id.button_no);
    btnNo.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        boolean shown = PoibaseApp.dialogShown;
        finish();
      }
    });

    Button btnYes = (Button) findViewById(R.id.button_yes);
    btnYes.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (AppUtils.isOfflineVersion())
        {
          // In the offline version yes does nothing and the teaser stays open.
          return;
        }
        boolean shown = PoibaseApp.dialogShown;
        Intent intent = new Intent(TeaserActivity.this, PremiumActivity.class);
        intent.putExtra("startBuyPro", "true");
        startActivity(intent);
        // The teaser finishes after starting the premium screen, so back from there does not
        // return to it.
        finish();
      }
    });

    if (showProPlus)
    {
      final LinearLayout proLayout = (LinearLayout) findViewById(R.id.pro_layout);
      final LinearLayout proPlusLayout = (LinearLayout) findViewById(R.id.proplus_layout);
      proLayout.setVisibility(View.GONE);
      proPlusLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    // Both values are saved so onCreate can restore them; msg is stored as a Serializable and read
    // back with getSerializable.
    super.onSaveInstanceState(outState);
    outState.putSerializable("msg", message);
    outState.putBoolean("showProPlus", showProPlus);
  }
}
