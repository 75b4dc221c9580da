/*
 * Shows a dialog-style activity for picking one of five colour swatches for an item number passed
 * in the launching intent. onCreate highlights the swatch that matches the current colour value,
 * and onColorClick returns the item number and the chosen colour as the result before finishing. A
 * static instance field points at the live activity and is cleared on every exit path.
 */
package ru.talrolor.schedule.flow_main_view;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import app.theme.WidgetDialogActivity;

import app.theme.ThemeAttrs;

import ru.talrolor.schedule.R;

public class ColorMenu extends WidgetDialogActivity
{
    public static ColorMenu instance = null;
    /**
     * Item number from the "num" extra; 0 means there is no item, and the screen closes at once.
     */
    public static int selectedNum = 0;
    /**
     * Selector padding in pixels, computed once from 13dp and reused by later instances.
     */
    public static int paddingPx = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_menu);
        ColorMenu v = this;
        ColorMenu.instance = v;
        Intent intent = v.getIntent();
        if(intent == null)
        {
            finish();
            instance = null;
            return;
        }
        ColorMenu.selectedNum = intent.getIntExtra("num", 0);
        if(ColorMenu.selectedNum == 0)
        {
            finish();
            ColorMenu.instance = null;
            return;
        }
        int color = intent.getIntExtra("cur_color", 0);
        if(ColorMenu.paddingPx == 0)
            ColorMenu.paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.0f, this.getResources().getDisplayMetrics());
        ImageView selExtImg = null;
        // Values map in bands of ten, from 1-10 to colorView5 up to 41-50 to colorView1; e.g.
        // cur_color 25 highlights colorView3. A value of 0 or less, or one above 50, highlights
        // nothing.
        if(color > 0)
        {
            if (color <= 10)
                selExtImg = (ImageView)findViewById(R.id.colorView5);
            else if (color <= 20)
                selExtImg = (ImageView)findViewById(R.id.colorView4);
            else if (color <= 30)
                selExtImg = (ImageView)findViewById(R.id.colorView3);
            else if (color <= 40)
                selExtImg = (ImageView)findViewById(R.id.colorView2);
            else if (color <= 50)
                selExtImg = (ImageView)findViewById(R.id.colorView1);
            int selectorRes = ThemeAttrs.resolveAttr(R.attr.week_slide_sel);
            if(selExtImg != null)
            {
                selExtImg.setBackgroundResource(selectorRes);
                selExtImg.setPadding(ColorMenu.paddingPx, ColorMenu.paddingPx, ColorMenu.paddingPx, ColorMenu.paddingPx);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        ColorMenu.instance = null;
    }

    public void onColorClick(View v)
    {
        int color = 0;
        int id = v.getId();
        // Inverts the bands in onCreate: each swatch returns the upper bound of its band, so
        // colorView3 yields 30, and an unknown view yields 0.
        if(id == R.id.colorView5)
            color = 10;
        else if(id == R.id.colorView4)
            color = 20;
        else if(id == R.id.colorView3)
            color = 30;
        else if(id == R.id.colorView2)
            color = 40;
        else if(id == R.id.colorView1)
            color = 50;
        Intent intent = new Intent();
        intent.putExtra("num", ColorMenu.selectedNum);
        intent.putExtra("color", color);
        setResult(RESULT_OK, intent);
        finish();
        ColorMenu.instance = null;
    }
}
