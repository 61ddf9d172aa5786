package com.sollario.dynamicmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.sollario.dynamicmenu.adapters.Adapter_DynamicMenu;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.dynamicmenu.widgets.DynamicMenu;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.mustachetest.object.config.AppConfig_Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * A settings menu built from its menu config, as the settings screen builds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicMenuTest {

    @Test
    public void menuShowsTheConfiguredRowsWithSectionsExpandedAndLogoutLeftOut() {
        AppConfig_Settings config = new AppConfig_Settings();
        config.mMenuItems = new ArrayList<>(Arrays.asList(
                item("normal", "Home"), item("sections", null), item("logout", "Log out"), item("app-version", "Version")));
        final ArrayList<Section> sections = new ArrayList<>(Arrays.asList(section("News"), section("Sport")));
        MetaHelper metaHelper = new MetaHelper(null, null, null, () -> sections, null, null,
                text -> text.toUpperCase(Locale.US));

        DynamicMenu menu = laidOut(config, metaHelper);

        Adapter_DynamicMenu adapter = (Adapter_DynamicMenu) menu.getAdapter();
        assertEquals(4, adapter.getItemCount());
        assertEquals("News", adapter.getItem(1).getText());
        assertEquals("Sport", adapter.getItem(2).getText());
        assertEquals(R.layout.card_menu_normal, adapter.getItemViewType(0));
        assertEquals(R.layout.card_menu_section, adapter.getItemViewType(1));
        assertEquals(R.layout.card_menu_setting_version, adapter.getItemViewType(3));

        assertEquals(4, menu.getChildCount());
        TextView title = (TextView) menu.getChildAt(0).findViewById(R.id.card_title);
        assertEquals("HOME", title.getText().toString());
    }

    @Test
    public void sectionRowsKeepTheirTitleColourWhenTheSectionsItemHasNoTextColour() {
        AppConfig_Settings config = new AppConfig_Settings();
        config.mMenuItems = new ArrayList<>(Arrays.asList(item("sections", null)));
        final ArrayList<Section> sections = new ArrayList<>(Arrays.asList(section("News")));
        MetaHelper metaHelper = new MetaHelper(null, null, null, () -> sections, null, null, text -> text);

        DynamicMenu menu = laidOut(config, metaHelper);

        TextView title = (TextView) menu.getChildAt(0).findViewById(R.id.card_title);
        assertEquals("News", title.getText().toString());
        assertNotEquals(0, title.getCurrentTextColor());
    }

    /** The menu set up from the config in an activity, measured and laid out on a phone's screen. */
    private static DynamicMenu laidOut(AppConfig_Settings config, MetaHelper metaHelper) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DynamicMenu menu = new DynamicMenu(activity);
        activity.setContentView(menu);
        menu.setup(config, metaHelper);
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 480, 1600);
        return menu;
    }

    private static AppConfig_MenuItem item(String type, String text) {
        AppConfig_MenuItem item = new AppConfig_MenuItem();
        item.type = type;
        item.text = text;
        item.action = "donothing";
        return item;
    }

    private static Section section(String name) {
        Section section = new Section();
        section.name = name;
        return section;
    }
}
