/*
 * A row of TextView children that acts as a single-choice selector. Each child's text is parsed as
 * an integer to give the selection. The chosen child is drawn in the accent colour with a thin
 * typeface, while the previous one reverts to the primary colour and light typeface. Subclasses
 * can change which children count, which child is the default and how an index is parsed.
 */
package app.selector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.calrenix.poibase.R;

import androidx.core.content.ContextCompat;
import ui.style.ThemeFonts;
import android.widget.LinearLayout;

public abstract class SelectorView extends LinearLayout implements View.OnClickListener {
    
    public View indicator;
    public int selectedIndex;
    public final int primaryTextColor;
    public int accentColor;
    
    public SelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        primaryTextColor = ContextCompat.getColor(context,R.color.bsp_text_color_primary_light);
        accentColor = ThemeFonts.getAccentColor(context);
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        
        // Listeners are attached from the first child onward and stop at the first child that
        // isSelectable rejects; children after it get no listener, even if they are TextViews.
        for(int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if(!isSelectable(child)) {
                break;
            }
            
            child.setOnClickListener(this);
        }
        
        // The default child must be a TextView whose text is an integer; otherwise the cast fails,
        // or Integer.parseInt throws NumberFormatException.
        View child = getChildAt(getDefaultIndex());
        selectedIndex = parseIndex(child);
        setIndicator(child);
    }
    
    public boolean isSelectable(View view) {
        return view instanceof TextView;
    }
    
    public int getDefaultIndex() {
        return 0;
    }
    
    public int parseIndex(View view) {
        // Uses the label text, not the child's position: a child showing "5" yields 5 wherever it
        // sits.
        return Integer.parseInt(((TextView) view).getText().toString());
    }
    
    @Override
    public void onClick(View view) {
        // The highlight moves before the index is parsed, so a child with non-numeric text is
        // highlighted and then throws.
        setIndicator(view);
        selectedIndex = parseIndex(view);
    }
    
    public void setIndicator(View newIndicator) {
        if(indicator != null) {
            TextView old = (TextView) indicator;
            old.setTextColor(primaryTextColor);
            old.setTypeface(ThemeFonts.light);
            indicator = null;
        }
        
        TextView text = (TextView) newIndicator;
        text.setTextColor(accentColor);
        text.setTypeface(ThemeFonts.thin);
        indicator = newIndicator;
    }

    public int getSelection() {
        return selectedIndex;
    }

    /**
     * Stores the index only; the highlighted child does not change.
     */
    public void setSelection(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Affects only children highlighted after this call; the current indicator keeps its colour.
     */
    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }
}
