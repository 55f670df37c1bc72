/*
 * Checks the row views MenuAdapter builds: text, optional left icon, dp sizes at xhdpi density,
 * the title colour states, and reuse of a recycled row.
 */
package com.videogo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavel.smarthome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The rows of a title drop-down menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void rowsShowTextIconAndTheTitleColoursInDp() {
        Context context = RuntimeEnvironment.getApplication();
        TitleMenuItem scan = new TitleMenuItem();
        scan.text = "扫一扫";
        scan.iconResId = R.drawable.scene_add;
        // No iconResId is set on this item, so its row should show no icon.
        TitleMenuItem add = new TitleMenuItem();
        add.text = "添加设备";
        MenuAdapter adapter = new MenuAdapter(context, Arrays.asList(scan, add));
        ListView menu = new ListView(context);

        TextView row = (TextView) adapter.getView(0, null, menu);
        assertEquals("扫一扫", row.getText().toString());
        assertNotNull("left icon", row.getCompoundDrawables()[0]);
        assertEquals("40 dp at 2 px a dp", 80, row.getLayoutParams().height);
        assertEquals(20, row.getPaddingLeft());
        assertEquals(8, row.getCompoundDrawablePadding());
        ColorStateList colours = row.getTextColors();
        // The selected state takes colorAccent; every other state falls back to the default,
        // text_main.
        assertEquals(context.getColor(R.color.colorAccent), colours.getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertEquals(context.getColor(R.color.text_main), colours.getDefaultColor());

        // Passing the first row back as the recycled view checks that the adapter reuses it and
        // clears the icon it had, instead of leaving the scan icon beside the second item.
        TextView again = (TextView) adapter.getView(1, row, menu);
        assertSame(row, again);
        assertEquals("添加设备", again.getText().toString());
        assertNull("no icon", again.getCompoundDrawables()[0]);
    }
}
