/*
 * Builds a search menu of image buttons at runtime. Each addMenuItem call inflates one button and
 * sizes its padding and text from the screen dimensions, then adds it to one of four row layouts.
 * Which row it goes to depends on numItems, so the calls must be made in display order.
 * setContentView in onCreate must run first, because the row layouts are looked up from that
 * layout.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;

import app.routing.AppUtils;
import de.calrenix.poibase.R;
import de.calrenix.poibase.gui.BaseActivity;

public class SearchMenuActivity2 extends BaseActivity {
    /**
     * Count of buttons added so far; it picks the target row and is incremented at the end of each
     * addMenuItem.
     */
    public int numItems;

    public SearchMenuActivity2() {
        numItems = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // reading this makes sure AppCompatDelegate is initialized before the activity
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_search_menu_template);
    }

    public final void addMenuItem(String caption, int id, View.OnClickListener listener) {
        // The display size is read in pixels on every call, so each button reflects the
        // orientation at the moment it is added.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        boolean landscape = false;

        if (width > height) {
            landscape = true;
            // In landscape, height takes the larger dimension, so all of the scaling below works
            // from the long side.
            height = width;
        }

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuBtn = inflater.inflate(R.layout.tab_search_menu_item_template, null);

        if (landscape){
            // For example, a long side of 1920 gives 1920 / 46.11, which is about 41 px above and
            // below the button.
            int padVertical = (int) (height / 46.11);
            menuBtn.setPadding(0, padVertical, 0, padVertical);
        }

        menuBtn.setOnClickListener(listener);

        AppCompatImageView menuImage = menuBtn.findViewById(R.id.menuBtnImage);
        menuImage.setImageResource(id);
        // A bottom gap under the image that scales with the long side: 1920 / 350 gives 5 px.
        menuImage.setPadding(0,0,0,(int)(height/350.0));

        LinearLayout parent;

        // Two buttons per row: items 0 and 1 go in row 1, items 2 and 3 in row 2, items 4 and 5 in
        // row 3, and items 6 and 7 in row 4.
        if(numItems <= 1)
            parent = findViewById(R.id.menu_frame_row1);
        else if(numItems <= 3)
            parent = findViewById(R.id.menu_frame_row2);
        else if(numItems <= 5)
            parent = findViewById(R.id.menu_frame_row3);
        else if(numItems <= 7)
            parent = findViewById(R.id.menu_frame_row4);
        else
            parent = findViewById(0);

        if (landscape) {
            // Row padding grows with the square of the long side: 1920 gives about 29 px left and
            // right and 13 px top and bottom.
            double div1 = Math.pow(height, 2) / 126480.9;
            double div2 = Math.pow(height, 2) / 268564.5;
            parent.setPadding((int) div1, (int) div2, (int) div1, (int) div2);
        } else {
            // Portrait row padding grows with the cube of the long side: 1920 gives about 19 px
            // top and bottom.
            double div = Math.pow(height, 3) / 3.542706653E8;
            parent.setPadding(0, (int) div, 0, (int) div);
        }

        // The orientation is checked again through Configuration. Landscape stacks the buttons
        // with a vertical weight, and portrait spreads them with a horizontal weight. The index
        // argument, MATCH_PARENT, equals -1, which addView takes as "append at the end".
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            parent.addView(menuBtn, LinearLayout.LayoutParams.MATCH_PARENT,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            0,
                            1.0f));
        else
            parent.addView(menuBtn, LinearLayout.LayoutParams.MATCH_PARENT,
                    new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1.0f));

        TextView menuCaption = menuBtn.findViewById(R.id.menuBtnLabel);

        // Both branches divide the short side by 20.46: 1080 px gives about 52.8 px text in either
        // orientation.
        if(!landscape)
            menuCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, width/(float)20.46);
        else
            menuCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.y/(float)20.46);

        menuCaption.setText(AppUtils.capitalizeFirst(caption));

        // Incremented after the button is placed, so the next call moves on to the next slot.
        numItems++;
    }
}
