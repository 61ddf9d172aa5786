/*
 * Builds the views of a tabbed drawer menu from a complex config. During drawer creation the base
 * calls addHeader, which builds a header row with an optional image, title and close control.
 * loadMenuTabButtons fills a bar of equal-width tab buttons. setupAdapter and updateAdapter take
 * one tab's items, expand them through the base getMenuItems, and then install or refresh an
 * Adapter_DynamicMenu. All text and image views come from createTextView and createImageView,
 * which resolve fonts, translations and image sources through the MetaHelper. mCloseClickListener
 * must be set before the header is built, because it is attached only at build time.
 */
package com.sollario.dynamicmenu.helpers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.dynamicmenu.MenuSingleton;
import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.adapters.Adapter_DynamicMenu;
import com.sollario.dynamicmenu.interfaces.config.IMenuClose;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuHeader;
import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.config.IMenuTabsConfig;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Complex;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import java.util.ArrayList;

public class MenuHelper_Drawer extends MenuHelper_Base<IMenu_Complex> {

    public MenuHelper_Drawer(IMenu_Complex config, MetaHelper metaHelper) {
        super(config, metaHelper);
    }

    @Override
    protected void addHeader(ViewGroup headerMenu) {
        try {
            // Menus opening as FILL or CENTER get no header content, and their header container is
            // neither filled nor hidden here.
            if (mConfig.getOpensFrom() != Gravity.FILL && mConfig.getOpensFrom() != Gravity.CENTER) {
                loadMenuHeader(headerMenu, mConfig.getHeader());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a custom header to menu drawer for opening/closing
     *
     * @param headerMenu Header menu to bind the header configuration too
     * @param headerConf Header configuration
     */
    private void loadMenuHeader(final ViewGroup headerMenu, IMenuHeader headerConf) {
        try {

            // A null header config hides the container (GONE) instead of leaving an empty strip.
            if (headerConf != null) {
                headerMenu.setVisibility(View.VISIBLE);

                //Make sure any views are removed previously
                headerMenu.removeAllViews();

                headerMenu.setBackgroundColor(headerConf.getBackgroundColor());
                //update height of header if specified
                if (headerConf.getHeight() > 0) {
                    ViewGroup.LayoutParams layOutParams = headerMenu.getLayoutParams();
                    // The configured height is in dp and is scaled by screen density, e.g. 48 at
                    // density 2.0 gives 96 px. The existing params object is changed in place and
                    // takes effect when the header is next laid out.
                    layOutParams.height = Math.round(headerConf.getHeight() * MenuSingleton.getInstance().getScreenDensity(headerMenu.getContext()));
                }

                TextView text = null;
                ImageView image = null;
                // One offset dimension serves as padding or margin for every header child.
                int offset = headerMenu.getResources().getDimensionPixelSize(R.dimen.item_offset);

                //Create image view if image is specified
                if (!TextUtils.isEmpty(headerConf.getImage())) {
                    image = createImageView(headerMenu.getContext(), headerConf.getImage(), headerConf.getTint());

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // getPosition() is used directly as the RelativeLayout rule, e.g.
                    // ALIGN_PARENT_LEFT. Any non-zero value, here 1, switches a parent-alignment
                    // rule on.
                    layoutParams.addRule(headerConf.getPosition(), 1);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                    // Horizontal padding goes only on the outer edge: a left-aligned image gets
                    // offset on its left, a right-aligned one on its right, and both get offset
                    // top and bottom.
                    image.setPadding(headerConf.getPosition() == RelativeLayout.ALIGN_PARENT_LEFT ? offset : 0, offset, headerConf.getPosition() == RelativeLayout.ALIGN_PARENT_RIGHT ? offset : 0, offset);
                    image.setLayoutParams(layoutParams);

                    if (mCloseClickListener != null) {
                        image.setOnClickListener(mCloseClickListener);
                    }
                    // Index 0 makes the image the first child, which the close-control step below
                    // treats as the view already sitting on the header's side.
                    headerMenu.addView(image, 0);
                    // The id gives the title text an anchor for RIGHT_OF or LEFT_OF.
                    image.setId(R.id.menuHeader_image);
                }

                //Create text view if text is specified
                if (!TextUtils.isEmpty(headerConf.getText())) {
                    // createTextView returns null on failure, in which case the title is skipped.
                    text = createTextView(headerMenu.getContext(), headerConf.getFont(), headerConf.getText());

                    if (text != null) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


                        //If an image position the text next to it and center the text
                        if (image != null) {
                            // The title goes on the inner side of the image: right of it when the
                            // header is left-aligned, otherwise left of it.
                            if (headerConf.getPosition() == RelativeLayout.ALIGN_PARENT_LEFT) {
                                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.menuHeader_image);
                            } else {
                                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.menuHeader_image);
                            }
                        } else {
                            //Add text to the relative rule on the left/right side
                            layoutParams.addRule(headerConf.getPosition(), 1);
                        }

                        //Always align to center vertically on menu
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                        text.setLayoutParams(layoutParams);
                        // Padding mirrors the image rule, so text on a left-aligned header gets
                        // left padding and text on a right-aligned one gets right padding.
                        text.setPadding(headerConf.getPosition() == RelativeLayout.ALIGN_PARENT_LEFT ? offset : 0, offset, headerConf.getPosition() == RelativeLayout.ALIGN_PARENT_RIGHT ? offset : 0, offset);
                        text.setGravity(Gravity.CENTER_VERTICAL);
                        headerMenu.addView(text);
                    }
                }

                IMenuClose closeConfig = headerConf.getClose();
                if (closeConfig != null) {
                    View closeView = null;

                    // For the close control an image takes precedence over text, and if neither is
                    // set no close view is added.
                    if (!TextUtils.isEmpty(closeConfig.getImage())) {
                        image = createImageView(headerMenu.getContext(), closeConfig.getImage(), closeConfig.getTint());
                        closeView = image;
                    } else if (!TextUtils.isEmpty(closeConfig.getText())) {
                        text = createTextView(headerMenu.getContext(), closeConfig.getFont(), closeConfig.getText());
                        text.setGravity(Gravity.CENTER_VERTICAL);
                        closeView = text;
                    }

                    if (closeView != null) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(closeConfig.getPosition(), 1);
                        if (closeConfig.getPosition() == RelativeLayout.ALIGN_PARENT_LEFT) {
                            layoutParams.leftMargin = offset; //add padding
                        } else if (closeConfig.getPosition() == RelativeLayout.ALIGN_PARENT_RIGHT) {
                            layoutParams.rightMargin = offset; //add padding
                        }

                        // The close control takes the menuHeader_text id, while the header title
                        // itself is given no id.
                        closeView.setId(R.id.menuHeader_text);

                        // When the close control shares the header's side, child 0 (the image if
                        // one was added, otherwise the title) is moved beside it so the close
                        // control sits at the edge. Example: header and close both
                        // ALIGN_PARENT_LEFT puts the close control at the left edge, with child 0
                        // RIGHT_OF it using leftMargin offset.
                        if (headerMenu.getChildCount() > 0 && headerConf.getPosition() == closeConfig.getPosition()) {
                            //The menu already contains another header on the same side, position the button to the other child
                            View otherView = headerMenu.getChildAt(0);
                            RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) otherView.getLayoutParams();
                            if (closeConfig.getPosition() == RelativeLayout.ALIGN_PARENT_LEFT) {
                                // The rule anchors child 0 next to the close control's id.
                                parameters.addRule(RelativeLayout.RIGHT_OF, closeView.getId());
                                parameters.leftMargin = offset; //add padding
                            } else {
                                parameters.addRule(RelativeLayout.LEFT_OF, closeView.getId());
                                parameters.rightMargin = offset; //add padding
                            }
                            // Setting the rule to 0 removes child 0's own parent alignment;
                            // otherwise it would stay pinned to the edge and overlap the close
                            // control.
                            parameters.addRule(headerConf.getPosition(), 0);
                        }

                        //Always align to center vertically on menu
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                        closeView.setLayoutParams(layoutParams);
                        // Only vertical padding is set, because horizontal spacing comes from the
                        // margins set above.
                        closeView.setPadding(0, offset, 0, offset);

                        //Add close click listener if specified.
                        if (mCloseClickListener != null) {
                            closeView.setOnClickListener(mCloseClickListener);
                        }

                        //Add view to menu
                        headerMenu.addView(closeView);
                    }
                }

            } else {
                // With no header config the container is collapsed entirely.
                headerMenu.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Expects the drawer to contain R.id.tabs_menu as a LinearLayout. Each call adds a fresh set
     * of tab views without removing earlier ones.
     */
    @Override
    public void loadMenuTabButtons(View drawer) {
        try {
            IMenuTabsConfig tabsConfig = mConfig.getTabsConfig();
            // The bar is shown only for two or more tabs; with one or none it keeps its inflated
            // visibility.
            if (tabsConfig != null && tabsConfig.getTabs() != null && tabsConfig.getTabs().size() > 1) {
                LinearLayout tabContainer = (LinearLayout) drawer.findViewById(R.id.tabs_menu);
                tabContainer.setVisibility(View.VISIBLE);

                // The weight sum equals the tab count and each tab has width 0 and weight 1, so
                // for example 4 tabs each take a quarter of the bar.
                tabContainer.setWeightSum(tabsConfig.getTabs().size()); // The equally spread the linear layouts on the x axis across the linear layout container
                tabContainer.setBackgroundColor(tabsConfig.getBackgroundColor());

                int imageWidth = drawer.getResources().getDimensionPixelSize(R.dimen.menu_tab_image_width);
                int imageHeight = drawer.getResources().getDimensionPixelSize(R.dimen.menu_tab_image_height);

                for (IMenuTab tab : tabsConfig.getTabs()) {
                    LinearLayout tabContainerContent = new LinearLayout(drawer.getContext());
                    tabContainerContent.setOrientation(LinearLayout.VERTICAL);

                    if (!TextUtils.isEmpty(tab.getIcon())) {
                        ImageView tempRsrcImageView = new ImageView(drawer.getContext());

                        // The icon path is the image helper's asset location prefix plus the tab's
                        // icon name, tinted with the tab's tint.
                        String assetLocation = mMetaHelper.getImageHelper().getAssetLocation() + tab.getIcon();
                        tempRsrcImageView.setTag(assetLocation);
                        mMetaHelper.getImageHelper().loadBitmap(assetLocation, tempRsrcImageView, tab.getTint());

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                        params.gravity = Gravity.CENTER_HORIZONTAL;

                        tempRsrcImageView.setLayoutParams(params);
                        tabContainerContent.addView(tempRsrcImageView);
                    }

                    if (!TextUtils.isEmpty(tab.getName())) {
                        // Every tab label uses the shared tabs-config font, not a per-tab font.
                        TextView tabText = createTextView(drawer.getContext(), tabsConfig.getFont(), tab.getName());

                        //Add text view if it was created
                        if (tabText != null) {
                            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            textParams.gravity = Gravity.CENTER_HORIZONTAL;
                            textParams.topMargin = drawer.getResources().getDimensionPixelSize(R.dimen.item_offset);

                            tabText.setLayoutParams(textParams);

                            tabContainerContent.addView(tabText);
                        }
                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Top and bottom padding reuse item_offset, and the label's top margin above
                    // also uses it to separate it from the icon.
                    tabContainerContent.setPadding(0, drawer.getResources().getDimensionPixelSize(R.dimen.item_offset), 0, drawer.getResources().getDimensionPixelSize(R.dimen.item_offset));

                    params.weight = 1.0f;
                    tabContainerContent.setLayoutParams(params);
                    // The tab is stored as the view tag so one listener per view can read it back
                    // at click time and pass it, with the clicked view, to performMenuTabAction.
                    tabContainerContent.setTag(tab);
                    tabContainerContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                IMenuTab menuTab = (IMenuTab) v.getTag();
                                mMetaHelper.getActionHelper().performMenuTabAction(menuTab, v);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    tabContainer.addView(tabContainerContent);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a TextView from the font parameter
     *
     * @param context  Context on the view group being attached to
     * @param fontInfo FontInfo on how the text should be set
     * @return TextView previously created to add to a layout view group
     */
    protected TextView createTextView(Context context, IMenuFont fontInfo, String text) {
        TextView view = null;
        try {

            view = new TextView(context);

            if (fontInfo != null) {
                // A colour of 0 and a size of 0 or less mean not set and leave the TextView
                // defaults, so a colour value of exactly 0 cannot be applied.
                if (fontInfo.getColor() != 0) {
                    view.setTextColor(fontInfo.getColor());
                }

                if (fontInfo.getSize() > 0) {
                    // setTextSize(float) interprets the value in scaled pixels (sp).
                    view.setTextSize(fontInfo.getSize());
                }

                if (mMetaHelper != null && !TextUtils.isEmpty(fontInfo.getName())) {
                    view.setTypeface(mMetaHelper.getFontHelper().getTypeFace(fontInfo.getName()));
                }
            }

            if (mMetaHelper != null) {
                // When a MetaHelper is present the text is passed through the translation helper
                // before display; otherwise the raw string is shown.
                text = mMetaHelper.getTranslationHelper().getTranslatedString(text);
            }
            view.setText(text);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure returns null, which the header title and tab-label callers check for.
            view = null;
        }
        return view;
    }

    /**
     * Helper method to create an image view for the menu with an optional tint.
     *
     * @param context  for the image view
     * @param imageUrl Location of image (URL/Assets etc.)
     * @param tint     Optional tint to be applied to the image
     * @return Image view with the image loaded within it.
     */
    protected ImageView createImageView(Context context, String imageUrl, int tint) {
        ImageView imageView;
        try {
            imageView = new ImageView(context);
            if (imageUrl.startsWith("drawable://")) {
                mMetaHelper.getStyleHelper().applyResourceWithTint(imageView, imageUrl, tint);
            } else if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                mMetaHelper.getImageHelper().loadImage(imageView, imageUrl, tint);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            imageView = null;
        }
        return imageView;
    }

    @Override
    public void setupAdapter(RecyclerView recyclerview, int tabToInflate) {
        try {
            // A tab index at or beyond the tab count does nothing; a negative index throws inside
            // get and is swallowed by the catch.
            if (mConfig.getTabsConfig() != null && mConfig.getTabsConfig().getTabs() != null && tabToInflate < mConfig.getTabsConfig().getTabs().size()) {
                IMenuTab currentTab = (IMenuTab) mConfig.getTabsConfig().getTabs().get(tabToInflate);
                // getMenuItems returns null on failure, and that null is handed to the adapter as
                // it is.
                ArrayList<IMenuItem> items = getMenuItems(currentTab.getItems());
                Adapter_DynamicMenu adapterNavigationMenu = getAdapter(recyclerview.getContext(), items);
                recyclerview.setAdapter(adapterNavigationMenu);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null if construction throws, in which case setupAdapter installs a null adapter.
     */
    protected Adapter_DynamicMenu getAdapter(Context context, ArrayList<IMenuItem> items) {
        Adapter_DynamicMenu adapter = null;
        try {
            adapter = new Adapter_DynamicMenu(context, items, mMetaHelper);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return adapter;
    }

    @Override
    public void updateAdapter(RecyclerView recyclerView, int myTab) {
        try {
            if (mConfig.getTabsConfig() != null && mConfig.getTabsConfig().getTabs() != null && myTab < mConfig.getTabsConfig().getTabs().size()) {
                IMenuTab currentTab = (IMenuTab) mConfig.getTabsConfig().getTabs().get(myTab);
                ArrayList<IMenuItem> items = getMenuItems(currentTab.getItems());
                //Update menu data
                if (recyclerView.getAdapter() instanceof Adapter_DynamicMenu) {
                    Adapter_DynamicMenu adp = (Adapter_DynamicMenu) recyclerView.getAdapter();
                    adp.updateData(items);
                    adp.notifyDataSetChanged();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
