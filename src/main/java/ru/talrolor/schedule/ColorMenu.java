/*
 * Lets the user pick one of five colour swatches for the item named by the "num" extra. The choice
 * goes back to the caller as 10 to 50 in steps of 10. On start, the swatch matching the
 * "cur_color" extra is highlighted with a themed background and padding.
 */
package ru.talrolor.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

public class ColorMenu extends BaseActivity2 {
    /**
     * Static, so onColorClick returns the num from the most recent onCreate.
     */
    public static int selectedNum = 0;
    public static int dotPadding = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_menu);

        Intent intent = this.getIntent();
        if (intent == null) {
            finish();
            return;
        }
        selectedNum = intent.getIntExtra("num", 0);
        // A missing or zero num means there is nothing to colour, so the activity closes without
        // setting a result.
        if (selectedNum == 0) {
            finish();
            return;
        }

        int curColor = intent.getIntExtra("cur_color", 0);
        ImageView iv = null;
        if (dotPadding == 0) {
            // Computed once from 13 dp and cached across instances.
            dotPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        }
        ;
        // Each band of ten maps to one swatch, with higher values on lower-numbered views; for
        // example, 25 selects colorView3. Values at or below 0 or above 50 highlight nothing.
        if (curColor > 0) {
            if (curColor <= 10) {
                iv = (ImageView) findViewById(R.id.colorView5);
            } else if (curColor <= 20) {
                iv = (ImageView) findViewById(R.id.colorView4);
            } else if (curColor <= 30) {
                iv = (ImageView) findViewById(R.id.colorView3);
            } else if (curColor <= 40) {
                iv = (ImageView) findViewById(R.id.colorView2);
            } else if (curColor <= 50) {
                iv = (ImageView) findViewById(R.id.colorView1);
            }
            int slideDrawable = ThemeUtils.getAttrResId(R.attr.week_slide_sel);
            if (iv != null) {
                iv.setBackgroundResource(slideDrawable);
                iv.setPadding(dotPadding, dotPadding, dotPadding, dotPadding);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onColorClick(View v) {
        int resId = v.getId();
        int color = 0;
        if (resId == R.id.colorView5) {
            // These are the band tops used in onCreate, so colorView3 returns 30, which highlights
            // colorView3 again next time. Any other view returns 0.
            color = 10;
        } else if (resId == R.id.colorView4) {
            color = 20;
        } else if (resId == R.id.colorView3) {
            color = 30;
        } else if (resId == R.id.colorView2) {
            color = 40;
        } else if (resId == R.id.colorView1) {
            color = 50;
        }
        ;
        Intent intent = new Intent();
        intent.putExtra("num", selectedNum);
        intent.putExtra("color", color);
        setResult(RESULT_OK, intent);
        finish();
    }
}
