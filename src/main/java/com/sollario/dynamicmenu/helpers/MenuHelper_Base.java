package com.sollario.dynamicmenu.helpers;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.dynamicmenu.MenuSingleton;
import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.interfaces.config.IMenu;
import com.sollario.dynamicmenu.interfaces.objects.IArticle;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.dynamicmenu.interfaces.objects.ISection;
import com.sollario.dynamicmenu.models.SectionHeader;

import java.util.ArrayList;

/**
 * Shared drawer and menu logic. leftDrawer and rightDrawer stay null until addListWithGravity
 * builds that side, and a non-null value means the side is already built.
 */
public abstract class MenuHelper_Base<T extends IMenu> {

    protected T mConfig;
    protected MetaHelper mMetaHelper;
    public View.OnClickListener mCloseClickListener;

    public View leftDrawer;
    public RecyclerView leftRecycler;
    public View rightDrawer;
    public RecyclerView rightRecycler;

    /**
     * Class constructor.
     *
     * @param config     Menu configuration
     * @param metaHelper For translations and styling etc.
     */
    protected MenuHelper_Base(T config, MetaHelper metaHelper) {
        mConfig = config;
        mMetaHelper = metaHelper;
    }

    /**
     * Helper method to expand "sections" and "headlines" menu items into their sections/articles
     * and to drop "logout" items.
     *
     * @param originalMenuItems Configured menu items
     * @return Menu items to display, or null on failure
     */
    public ArrayList<IMenuItem> getMenuItems(ArrayList<? extends IMenuItem> originalMenuItems) {
        // Stays null if the loop throws. Callers then pass null on to the adapter rather than a
        // partial list.
        ArrayList<IMenuItem> outPutMenuItems = null;
        try {
            outPutMenuItems = new ArrayList<>();

            //Loop through list of menu items for this tab
            for (IMenuItem item : originalMenuItems) {

                if (!TextUtils.isEmpty(item.getType())) {

                    // Type names are compared ignoring case, so "Sections" and "SECTIONS" are
                    // treated the same way.
                    if (item.getType().equalsIgnoreCase("sections")) {
                        //Add all sections
                        if (mMetaHelper.getSectionHelper().getSections() != null) {
                            // Every section is cast to ISection, so a section helper that returns
                            // other item types makes the whole method return null.
                            for (IMenuItem section : mMetaHelper.getSectionHelper().getSections()) {
                                ISection m = (ISection) section;

                                //Apply dimensions of sections menu item to any nested sections
                                m.setHeight(item.getHeight());
                                // This mutates the shared section objects. If several "sections"
                                // items exist, the last one processed sets the styling seen by all
                                // of them.
                                m.setFill(item.getFill());
                                m.setFont(item.getFont());
                                m.setBackgroundColor(item.getBackgroundColor());
                                outPutMenuItems.add(m);
                            }
                        }

                    } else if (item.getType().equalsIgnoreCase("headlines")) {
                        //Add all sections/articles, with optional headers

                        boolean showHeadline = false;
                        // A header row is added only when settings exist and ask for it. A missing
                        // setting means no headers.
                        if (item.getSetting() != null && item.getSetting().getShowSectionHeader()) {
                            showHeadline = true;
                        }

                        if (mMetaHelper.getSectionHelper().getSections() != null) {
                            //Cycle through all sections
                            for (IMenuItem section : mMetaHelper.getSectionHelper().getSections()) {
                                ISection m = (ISection) section;
                                // Sections with no articles get no header and no article rows, but
                                // the section itself is still added below.
                                if (m.getArticles() != null && m.getArticles().size() > 0) {

                                    if (showHeadline) {
                                        SectionHeader header = new SectionHeader();
                                        header.title = m.getText();
                                        header.height = item.getHeight();
                                        //Apply color of menu item if configured using menu item settings
                                        if (item.getSetting() != null && item.getSetting().getSectionHeader() != null) {
                                            header.backgroundColor = item.getSetting().getSectionHeader().getBackgroundColor();
                                            header.font = item.getSetting().getSectionHeader().getFont();
                                        }
                                        header.fill = item.getFill();
                                        outPutMenuItems.add(header);
                                    }

                                    // Articles are restyled in place from the menu item, the same
                                    // way sections are, so their styling is shared wherever these
                                    // objects appear.
                                    for (IMenuItem article : m.getArticles()) {
                                        ((IArticle) article).setHeight(item.getHeight());
                                        ((IArticle) article).setFill(item.getFill());
                                        ((IArticle) article).setFont(item.getFont());
                                        ((IArticle) article).setBackgroundColor(item.getBackgroundColor());
                                        outPutMenuItems.add(article);
                                    }
                                }

                                //Add section if it has articles or not
                                outPutMenuItems.add(m);
                            }
                        }

                    } else if (item.getType().equalsIgnoreCase("logout")) {
                        //Do not add a logout
                    } else {
                        //Add link/setting/button etc.
                        outPutMenuItems.add(item);
                    }

                } else {
                    //show object if no type specified
                    outPutMenuItems.add(item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Null signals failure to callers. An empty list would mean there is nothing to show.
            outPutMenuItems = null;
        }

        return outPutMenuItems;
    }

    protected abstract void addHeader(ViewGroup menuHeader);

    /**
     * Sets up Menu Drawer Tab buttons if configured.
     *
     * @param drawer Drawer view to inflate the layout onto
     */
    public abstract void loadMenuTabButtons(View drawer);

    public T getConfig() {
        return mConfig;
    }

    /**
     * Builds a drawer only once per side. A repeat call for the same gravity returns without
     * rebuilding, so config changes must go through updateAdapter. Gravities other than LEFT or
     * RIGHT are built and added but never stored.
     */
    public void addListWithGravity(ViewGroup drawerLayout, int gravity) {
        try {

            if ((gravity == Gravity.LEFT && leftDrawer != null) || (gravity == Gravity.RIGHT && rightDrawer != null)) {
                //Menu already added just needs updating
                return;
            } else {//Add drawer layout

                //Wrapper view to get layout parameters
                ViewGroup drawerParent = (ViewGroup) LayoutInflater.from(drawerLayout.getContext()).inflate(R.layout.recyclerview_menu, drawerLayout, false);
                RecyclerView menuView = (RecyclerView) drawerParent.findViewById(R.id.recyclerview_menu);
                // The recycler gets a side-specific id so left and right menus do not share one id
                // inside the same DrawerLayout.
                menuView.setId(gravity == Gravity.LEFT ? R.id.menu_recyclerview_left : R.id.menu_recyclerview_right);
                menuView.setBackgroundColor(mConfig.getBackgroundColor());
                menuView.setLayoutManager(new LinearLayoutManager(drawerLayout.getContext()));

                //update menu position
                DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams((int) (mConfig.getWidth() * MenuSingleton.getInstance().getScreenDensity(drawerLayout.getContext())), DrawerLayout.LayoutParams.MATCH_PARENT);
                params.gravity = gravity;
                // A FILL opening overrides the configured width with half the screen width, for
                // example 540 px on a 1080 px screen.
                if (mConfig.getOpensFrom() == Gravity.FILL) {
                    params.width = MenuSingleton.getInstance().getScreenWidth(drawerLayout.getContext()) / 2;
                }

                drawerParent.setLayoutParams(params);

                //Add header to the menu if required
                ViewGroup headerMenu = (ViewGroup)  drawerParent.findViewById(R.id.header_menu);
                // Consumes every touch on the header so touches do not fall through to views
                // behind it.
                headerMenu.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                // Subclasses fill the header before the drawer is attached to the layout.
                addHeader(headerMenu);

                //Update menu
                if (gravity == Gravity.LEFT) {
                    leftDrawer = drawerParent;
                    leftRecycler = menuView;

                } else if (gravity == Gravity.RIGHT) {
                    rightDrawer = drawerParent;
                    rightRecycler = menuView;
                }

                // Adding the view last means a failure earlier in this method leaves no half-built
                // drawer attached.
                drawerLayout.addView(drawerParent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the menu configuration.
     *
     * @param config Menu configuration
     */
    public void updateConfig(T config) {
        try {
            // Only the config reference is swapped. Drawers that already exist keep their old
            // width, colour and header.
            mConfig = config;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates and sets the adapter on the recycler view for the first time.
     *
     * @param recyclerView Recycler view for this adapter
     * @param tabToInflate Tab number for this adapter
     */
    public abstract void setupAdapter(RecyclerView recyclerView, int tabToInflate);

    /**
     * Used to update current adapter with new data.
     *
     * @param recyclerView Menu RecyclerView to update the adapter of.
     * @param tabs         Tab Number of adapter to update
     */
    public abstract void updateAdapter(RecyclerView recyclerView, int tabs);
}
