/*
 * Hosts a reader component, a fragment from getReaderContainer() by default, and wires it to a
 * page navigation bar, a toolbar title and a themed pop-up menu. setupViews finds the navigation
 * widget and builds its click listeners. Those listeners read readerContainer only when clicked,
 * so they act once setupComponents has assigned it. setupComponents picks what to open from the
 * launching Intent, or else the first ReaderManager stub for the app's publication, then attaches
 * the fragment. Page changes, edition loads, menu taps and configuration changes come back through
 * the listener callbacks and overrides here, which update the page counter, the title, the tablet
 * navigation items and double-page mode.
 */
package com.sollario.infinitypro.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.helper.ES_ReaderHelper;
import com.sollario.infinitypro.fragment.reader.Fragment_ReaderProContainer;
import com.sollario.infinitypro.object.ES_FauxMenuItem;
import com.sollario.infinitypro.object.config.AppConfig_Menu;
import com.sollario.infinitypro.object.config.AppConfig_Readeritems;
import com.sollario.infinitypro.widget.ProPageNavigation;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.FauxMenuItem;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

/**
 * Reader activity is the container Activity for the Readers of choice
 */
public class Activity_Reader extends Activity_BasicTitleToolbar implements Listeners.EditionLoadedListener
{
    /**
     * Reader component every navigation, menu and page-change path delegates to; set in
     * setupComponents and nulled in onDestroy.
     */
    protected Listeners.Listener_Reader readerContainer;
    /**
     * Forwards the reader's page changes to pageChange so the "current / total" counter stays in
     * step.
     */
    protected Listeners.PageChangeListener mPageChangeListener;

    /**
     * Last orientation passed to readerContainerConfigCheck. It starts at -1, which matches no
     * Configuration orientation constant, so the first check always counts as a change.
     */
    protected int mPrevOrientation = -1;
    /**
     * Always this activity once set, so editionLoaded receives the reader's load callbacks.
     */
    protected Listeners.EditionLoadedListener mEditionLoadedListener;

    /**
     * Stays null when the reader_pageNavigation view is missing or is not a ProPageNavigation, and
     * every use checks for that.
     */
    protected ProPageNavigation mPageNavigation;
    /**
     * Image view in the layout that opens the dialog-based menu built by showFakeMenu.
     */
    protected ImageView mFakeOverflow;
    /**
     * Saved position from the "editionPage" extra. When set, it takes priority over the edition
     * extra, and it is cleared once the jump has been requested.
     */
    protected SavedReaderPage mSavedReaderPage;

    /**
     * Navigation click handlers are kept as fields so subclasses can reuse or rebind them; each
     * calls readerContainer at click time.
     */
    protected View.OnClickListener leftClickListener;
    protected View.OnClickListener rightClickListener;
    protected View.OnClickListener startClickListener;
    protected View.OnClickListener endClickListener;

    /**
     * Also caches the menu text colour as mNavTint, which applyTheme later uses to tint the
     * overflow icon and the navigation bar.
     */
    @Override
    protected void setupColours()
    {
        super.setupColours();
        mNavTint = getMenuTextColour();
    }

    /**
     * Empty override, so no superclass rotation lock runs; orientation changes are handled in
     * onConfigurationChanged.
     */
    @Override
    protected void setRotationLock()
    {
    }

    /**
     * Inject type specific view requirements
     */
    @Override
    protected void setupViews()
    {
        // Superclass view setup runs first so the shared toolbar views exist before the
        // reader-specific ones are looked up.
        super.setupViews();
        try
        {
            // May be null if the layout has no fakeOverflow view; setupComponents and applyTheme
            // both check for that.
            mFakeOverflow = (ImageView) findViewById(R.id.fakeOverflow);
            setupReaderNavigation();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Instantiates Reader Navigation and adds on click listeners
     */
    protected void setupReaderNavigation()
    {
        try
        {
            // Looked up only once, so calling this method again just rebuilds and rebinds the
            // listeners on the same widget.
            if(mPageNavigation == null)
            {
                View pnv = findViewById(R.id.reader_pageNavigation);
                if(pnv instanceof ProPageNavigation)
                {
                    mPageNavigation = (ProPageNavigation) pnv;
                }
            }

            // Direction -1 moves back and 1 moves forward. Exceptions are caught per click, which
            // includes the case where readerContainer is not yet assigned.
            leftClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        readerContainer.moveDirection(-1);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };

            rightClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        readerContainer.moveDirection(1);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };

            startClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        readerContainer.moveStart();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };

            endClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        readerContainer.moveEnd();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };

            // Every button is optional in the widget, so each one is bound only when it exists.
            if(mPageNavigation != null)
            {
                if(mPageNavigation.startButton != null) { mPageNavigation.startButton.setOnClickListener(startClickListener); }
                if(mPageNavigation.endButton != null) { mPageNavigation.endButton.setOnClickListener(endClickListener); }
                if(mPageNavigation.leftButton != null) { mPageNavigation.leftButton.setOnClickListener(leftClickListener); }
                if(mPageNavigation.rightButton != null) { mPageNavigation.rightButton.setOnClickListener(rightClickListener); }
                if(mPageNavigation.pageNumber != null)
                {
                    mPageNavigation.pageNumber.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            try
                            {
                                // Tapping the "3 / 12" counter opens the reader helper's page
                                // number picker.
                                readerContainer.getReaderHelper().openPageNumberSpinner();
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });
                }

                //Archive editions on tablets: hide the buttons and stretch the page number
                if(proApplication.mIsArchiveEdition && mPageNavigation.getVisibility() == View.VISIBLE)
                {
                    // On phones archive editions keep the full button set; only tablets switch to
                    // the counter-only bar.
                    if(!proApplication.isPhone)
                    {
                        if(mPageNavigation.startButton != null)
                        {
                            mPageNavigation.startButton.setVisibility(View.GONE);
                        }
                        if(mPageNavigation.endButton != null)
                        {
                            mPageNavigation.endButton.setVisibility(View.GONE);
                        }
                        if(mPageNavigation.leftButton != null)
                        {
                            mPageNavigation.leftButton.setVisibility(View.GONE);
                        }
                        if(mPageNavigation.rightButton != null)
                        {
                            mPageNavigation.rightButton.setVisibility(View.GONE);
                        }
                        if(mPageNavigation.pageNumber != null)
                        {
                            // Assumes the counter's parent is a RelativeLayout whose own layout
                            // params are RelativeLayout params, and widens that parent to fill the
                            // bar.
                            RelativeLayout rl = (RelativeLayout)mPageNavigation.pageNumber.getParent();
                            RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)rl.getLayoutParams();
                            rllp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs after setupViews, so mFakeOverflow and mPageNavigation already exist when the listeners
     * and the reader are wired here.
     */
    @Override
    protected void setupComponents()
    {
        super.setupComponents();

        try
        {
            if (mFakeOverflow != null)
            {
                mFakeOverflow.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        try
                        {
                            showFakeMenu(v);
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            // Wraps pageChange in its own try/catch so a failure to update the counter never
            // reaches the reader component's callback.
            mPageChangeListener = new Listeners.PageChangeListener()
            {
                @Override
                public void pageChangedTo(int pageNumber, ReaderAdvert readerAdvert)
                {
                    try
                    {
                        pageChange(pageNumber, readerAdvert);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };

            // Subclasses can supply a different reader by overriding getReaderContainer. The
            // listeners are registered before any edition is set so no early callback is missed.
            readerContainer = getReaderContainer();
            readerContainer.setPageChangeListener(mPageChangeListener);

            mEditionLoadedListener = this;
            readerContainer.setEditionLoadedListener(mEditionLoadedListener);

            // Asks the reader component to show its own loading spinners.
            readerContainer.setUseInternalProgressSpinners(true);

            //Load last viewed edition here
            int ipage = -1;
            EditionStub edition = null;

            // Two launch modes come through extras: an "edition" parcelable with an optional
            // Integer "editionPage", or a SavedReaderPage under the same "editionPage" key.
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null)
            {
                Bundle extras = intent.getExtras();

                // Passes all launch extras to the fragment. This has to happen before the
                // transaction below attaches it, because arguments cannot be set on a fragment
                // that has already been added.
                if(readerContainer instanceof Fragment)
                {
                    ((Fragment) readerContainer).setArguments(extras);
                }

                if(extras.containsKey("edition"))
                {
                    edition = extras.getParcelable("edition");
                }

                // "editionPage" is checked twice, once for each type it may hold; at most one of
                // the two branches matches.
                if(extras.containsKey("editionPage"))
                {
                    Object o = extras.get("editionPage");
                    if(o instanceof SavedReaderPage)
                    {
                        mSavedReaderPage = (SavedReaderPage)extras.getSerializable("editionPage");
                    }
                }

                // Example: editionPage = 5 (an Integer) sets ipage to 5, and the edition branch
                // below then jumps to page 5 of that edition.
                if(extras.containsKey("editionPage"))
                {
                    Object o = extras.get("editionPage");
                    if(o instanceof Integer)
                    {
                        ipage = (Integer)o;
                    }
                }
            }

            //Load from ReaderManager
            if(mSavedReaderPage == null)
            {
                if(edition == null)
                {
                    // Fallback when no edition was passed. mEditionStubs maps a publication GUID
                    // to its stub list, and the first stub in this app's list is opened.
                    if((ReaderManager.mEditionStubs != null && ReaderManager.mEditionStubs.size() > 0))
                    {
                        String publicationGuid = proApplication.getPublicationGuid();
                        ArrayList<EditionStub> editionStubs = ReaderManager.mEditionStubs.get(publicationGuid);
                        if(editionStubs != null && editionStubs.size() > 0)
                        {
                            edition = editionStubs.get(0);
                        }
                    }
                }

                if(edition != null)
                {
                    // Passes -1 as the second argument; any requested page is applied separately
                    // with jumpToPage.
                    readerContainer.setEdition(edition, -1);
                    if(mTitle != null)
                    {
                        mTitle.setText(edition.mName);
                    }

                    // -1 means no Integer page was supplied, so the reader keeps whatever starting
                    // page setEdition chose.
                    if(ipage != -1)
                    {
                        readerContainer.jumpToPage(edition.mEditionGuid, ipage, 0);
                    }
                }
            }
            else
            {
                //Load from SavedPage
                if(mSavedReaderPage != null)
                {
                    // Opens the saved edition and page directly by GUID without calling
                    // setEdition.
                    readerContainer.jumpToPage(mSavedReaderPage.editionGuid, mSavedReaderPage.pageNumber, 0);

                    if(mTitle != null)
                    {
                        if(edition != null)
                        {
                            mTitle.setText(mSavedReaderPage.editionName);
                        }
                    }

                    //Flag last position has been loaded
                    mSavedReaderPage = null;
                }
            }

            // Attached last, so the arguments, listeners and initial edition or jump are all in
            // place before the fragment starts.
            if(readerContainer instanceof Fragment)
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.add(R.id.reader_pdfComponent, (Fragment)readerContainer);
                fragmentTransaction.commit();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Ignores both parameters and reads page number and count back from the reader, so the counter
     * always shows the reader's own state, e.g. "3 / 12".
     */
    protected void pageChange(final int pageNumber, final ReaderAdvert readerAdvert)
    {
        try
        {
            String pageNumberOf = readerContainer.getPageNumber() + " / " + readerContainer.getPageCount();
            if(mPageNavigation != null && mPageNavigation.pageNumber != null)
            {
                mPageNavigation.pageNumber.setText(pageNumberOf);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Used by setupComponents()
     *
     * @return Listener Reader Container used
     */
    protected Listeners.Listener_Reader getReaderContainer()
    {
        // Default reader component; subclasses override this to host a different reader.
        return new Fragment_ReaderProContainer();
    }

    /**
     * Setup Reader Toolbar
     */
    @Override
    protected void setupToolbar()
    {
        super.setupToolbar();

        try
        {
            //Hide home on tablet content editions that have top nav items
            if(proApplication.mAppConfig != null)
            {
                if(proApplication.mAppConfig.mReaderConfigs != null)
                {
                    if(proApplication.mAppConfig.mReaderConfigs.topNavLeftItems != null)
                    {
                        if(proApplication.mIsContentEdition && getSupportActionBar() != null && !proApplication.isPhone)
                        {
                            // Removes every home/up affordance, leaving the left side of the
                            // toolbar free for the configured top navigation items.
                            getSupportActionBar().setHomeButtonEnabled(false);
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            getSupportActionBar().setDisplayShowHomeEnabled(false);
                        }
                    }
                }
            }

            // Fills the navigation bar with configured items for the current configuration.
            // onConfigurationChanged repeats this with the new configuration.
            setupAlteredPageNavigationBar(getResources().getConfiguration());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Results go to the activity first and then to the reader fragment, which is attached by this
     * activity and so would not otherwise see them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            if(readerContainer instanceof Fragment)
            {
                //Forward to the reader fragment
                ((Fragment)readerContainer).onActivityResult(requestCode, resultCode, data);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Theme this Activity with the menu colours
     */
    @Override
    protected void applyTheme()
    {
        // Runs after the base theme is applied so the menu colours below override it.
        super.applyTheme();

        try
        {
            int nbg = getMenuBackgroundColour();

            // Removes the gap the toolbar leaves between the navigation icon and the title.
            if(mToolbar != null)
            {
                mToolbar.setContentInsetStartWithNavigation(0);
            }

            if(mFakeOverflow != null)
            {
                Drawable drawable = mFakeOverflow.getDrawable();
                if(drawable != null)
                {
                    // Wrapping and mutating gives this view its own drawable state, so the tint
                    // does not spread to other users of the same resource.
                    drawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(drawable.mutate(), mNavTint);
                    mFakeOverflow.setImageDrawable(drawable);
                }
            }

            if(mPageNavigation != null)
            {
                // Clears any background from the layout before applying the configured menu
                // background colour.
                View pnc = mPageNavigation.findViewById(R.id.pageNavigation_container);
                pnc.setBackgroundResource(0);
                pnc.setBackgroundColor(nbg);
                mPageNavigation.setTintColour(mNavTint, nbg);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Get layout
     *
     * @return Layout xml resource id
     */
    @Override
    protected int getLayout()
    {
        return R.layout.activity_reader;
    }

    /**
     * Builds a menu in a title-less Dialog anchored at the top right instead of a standard
     * PopupMenu, so the items can use the configured colours and typeface.
     */
    protected void showFakeMenu(View view)
    {
        try
        {
            ScrollView scrollView = new ScrollView(this);
            int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            scrollView.setLayoutParams(lp);

            int nbg = getMenuBackgroundColour();
            scrollView.setBackgroundColor(nbg);

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(lp);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            // The PopupMenu is never shown; it only serves as a source of inflated and filtered
            // menu items.
            PopupMenu popup = sortFakeMenuItems(view);

            int menuSize = popup.getMenu().size();
            // An empty menu, for example when inflation failed inside sortFakeMenuItems, means no
            // dialog is created.
            if(menuSize > 0)
            {
                Dialog alertDialog = new Dialog(this);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
                alertDialog.setContentView(scrollView);

                // Each item tap is handled first and the dialog dismissed afterwards, so an
                // exception in processMenuClick leaves the dialog open.
                final View.OnClickListener listener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            processMenuClick(v);
                            alertDialog.dismiss();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };

                // Rows are added to the layout after it is already set as the scroll view's child,
                // and the dialog is shown only after that.
                int color = getMenuTextColour();
                generateFakeMenuList(color, listener, linearLayout, menuSize, popup.getMenu());

                scrollView.addView(linearLayout);
                alertDialog.show();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses the menu resource and adjusts item visibility. The returned popup is never null,
     * though its menu may be empty if inflation throws.
     */
    protected PopupMenu sortFakeMenuItems(View view)
    {
        PopupMenu popup = new PopupMenu(this, view);
        try
        {
            if(proApplication.mIsArchiveEdition)
            {
                popup.getMenuInflater().inflate(R.menu.reader_main_archivetemplate, popup.getMenu());

                Menu menu = popup.getMenu();

                MenuItem pageBrowser = menu.findItem(R.id.action_pages);
                if (pageBrowser != null)
                {
                    if (proApplication.mAppConfig != null)
                    {
                        if (proApplication.mAppConfig.mReaderConfigs != null)
                        {
                            if (proApplication.mAppConfig.mReaderConfigs.topNavLeftItems != null)
                            {
                                // With configured top navigation items, the page browser entry is
                                // renamed to the translated "stories" label.
                                pageBrowser.setTitle(proApplication.getTranslatedString(R.string.reader_stories));
                            }
                        }
                    }
                }

                // May be null; it is only touched inside the tablet branch and after a null check.
                MenuItem sections = menu.findItem(R.id.action_readersections);
                if (!proApplication.isPhone)
                {
                    // Pages stays visible on tablets unless the device is an extra-large tablet or
                    // the screen is in landscape; phones skip this block and keep the inflated
                    // defaults.
                    boolean en = true;
                    boolean vis = true;

                    //Hide Pages for tablets
                    if (StaticUtils.isXLargeTablet(Activity_Reader.this))
                    {
                        en = false;
                        vis = false;
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        en = false;
                        vis = false;
                    }

                    if (pageBrowser != null)
                    {
                        pageBrowser.setEnabled(en);
                        pageBrowser.setVisible(vis);
                    }

                    // On any non-phone device the sections entry is always disabled and hidden.
                    if (sections != null)
                    {
                        sections.setEnabled(false);
                        sections.setVisible(false);
                    }
                }
            }
            else
            {
                // Non-archive editions use the standard reader menu with no adjustment.
                popup.getMenuInflater().inflate(R.menu.reader_main, popup.getMenu());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return popup;
    }

    /**
     * Phones use mForeColor and every other device uses mForeColourTablet1. Color.BLACK is
     * returned when no menu config exists or reading it throws.
     */
    protected int getMenuTextColour()
    {
        try
        {
            if(proApplication.mAppConfig != null)
            {
                if(proApplication.mAppConfig.mMenu != null)
                {
                    AppConfig_Menu menu = proApplication.mAppConfig.mMenu;
                    int color = menu.mForeColor;
                    if(!proApplication.isPhone)
                    {
                        color = menu.mForeColourTablet1;
                    }

                    return color;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return Color.BLACK;
    }

    /**
     * Config menu background colour, or Color.WHITE when no menu config exists or reading it
     * throws.
     */
    protected int getMenuBackgroundColour()
    {
        try
        {
            if(proApplication.mAppConfig != null)
            {
                if(proApplication.mAppConfig.mMenu != null)
                {
                    AppConfig_Menu menu = proApplication.mAppConfig.mMenu;
                    return menu.mBgColor;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return Color.WHITE;
    }

    /**
     * Generate Fake Menu List
     * @param color Color
     * @param listener Listener
     * @param linearLayout Layout
     * @param menuSize Menu Size
     * @param menu Menu
     */
    protected void generateFakeMenuList(int color, View.OnClickListener listener, ViewGroup linearLayout, int menuSize, Menu menu)
    {
        try
        {
            // Sizes are given in density-independent units and rounded to pixels. Example: scale
            // 2.0 gives rows 100px high with 16px side and 8px vertical padding.
            float densityScale = StaticUtils.getScreenDensityScale(this);

            int height = Math.round(50 * densityScale);
            int left = Math.round(8 * densityScale);
            int right = Math.round(8 * densityScale);
            int bottom = Math.round(4 * densityScale);
            int top = Math.round(4 * densityScale);

            Typeface typeface = proApplication.mStyleHandler.mAppTypeface;
            // The bookmark row switches to the "remove" label when isBookmarked returns a non-null
            // list for the current edition.
            String addBookmark = proApplication.getTranslatedString(R.string.reader_bookmark_add);

            ES_ReaderHelper rhlp = (ES_ReaderHelper)readerContainer.getReaderHelper();
            ArrayList<SavedReaderPage> bookmarks = rhlp.isBookmarked(readerContainer.getEdition());
            if(bookmarks != null)
            {
                addBookmark = proApplication.getTranslatedString(R.string.reader_bookmark_remove);
            }

            // One shared params object for every row: full width and a fixed height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            for (int i = 0; i < menuSize; i++)
            {
                MenuItem item = menu.getItem(i);
                // The help item is left out, so the dialog can show fewer rows than menuSize.
                if(item.getItemId() == R.id.action_showHelp)
                {
                    continue;
                }

                // Borderless buttons with no text transformation show titles in their original
                // case.
                Button tv = new Button(this, null, android.R.attr.borderlessButtonStyle);
                tv.setTransformationMethod(null);
                tv.setLayoutParams(lp);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setPadding(left, top, right, bottom);

                if(item.getItemId() == R.id.action_bookmark)
                {
                    tv.setText(addBookmark);
                }
                else
                {
                    tv.setText(item.getTitle().toString());
                }

                tv.setOnClickListener(listener);
                // The MenuItem tag is what processMenuClick later reads to find out which entry
                // was tapped.
                tv.setTag(item);
                tv.setTypeface(typeface);

                tv.setTextColor(color);
                linearLayout.addView(tv);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reader callback: shows the loaded edition's name in the title and reports the load to the
     * tracking handler when one exists.
     */
    @Override
    public void editionLoaded(EditionStub editionStub)
    {
        try
        {
            if(mTitle != null)
            {
                mTitle.setText(editionStub.mName);
            }

            if(proApplication.mTrackingHandler != null)
            {
                proApplication.mTrackingHandler.trackEditionLoaded(editionStub);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Turns a tapped row's tag into a FauxMenuItem and passes it to the reader helper with the
     * current edition, which performs the action.
     */
    protected void processMenuClick(View view)
    {
        try
        {
            FauxMenuItem fmi = null;
            Object o = view.getTag();

            // Rows built by generateFakeMenuList carry a MenuItem, which is wrapped; a tag that is
            // already a FauxMenuItem is used as it is.
            if (o instanceof MenuItem)
            {
                fmi = new ES_FauxMenuItem((MenuItem) o);
            }
            else if (o instanceof FauxMenuItem)
            {
                fmi = (ES_FauxMenuItem) o;
            }

            ES_ReaderHelper rhlp = (ES_ReaderHelper)readerContainer.getReaderHelper();
            if (fmi != null && rhlp != null)
            {
                rhlp.processMenuClick(fmi, readerContainer.getEdition());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs only for tablet content editions with configured top navigation items; in every other
     * case the bar is left untouched.
     */
    protected void setupAlteredPageNavigationBar(Configuration config)
    {
        try
        {
            //Inject here with data from Appconfig

            if(!proApplication.isPhone && proApplication.mIsContentEdition)
            {
                if(proApplication.mAppConfig != null)
                {
                    if(proApplication.mAppConfig.mReaderConfigs != null)
                    {
                        if(proApplication.mAppConfig.mReaderConfigs.topNavLeftItems != null)
                        {
                            mPageNavigation.pageNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

                            //Reset
                            mPageNavigation.leftContainer.removeAllViews();
                            // Both containers are emptied first, so repeated calls on each
                            // configuration change do not add the items twice.
                            mPageNavigation.rightContainer.removeAllViews();

                            ArrayList<AppConfig_Readeritems> landLeftNavItems = proApplication.mAppConfig.mReaderConfigs.topNavLeftItems;
                            ArrayList<AppConfig_Readeritems> landRightNavItems = null;

                            // On tablets that are not seven-inch, landLeftNavItems is the
                            // configured list itself and every item goes on the left.
                            int leftSize = proApplication.mAppConfig.mReaderConfigs.topNavLeftItems.size();
                            if(leftSize > 0)
                            {
                                if(StaticUtils.isSevenInch(this))
                                {
                                    landLeftNavItems = new ArrayList<AppConfig_Readeritems>();
                                    landRightNavItems = new ArrayList<AppConfig_Readeritems>();

                                    //Fill new left list based on criteria below
                                    for(int i = 0; i < leftSize; i++)
                                    {
                                        // Seven-inch split: item 0 goes left, item 1 goes right,
                                        // item 2 goes left only in landscape, and any item after
                                        // index 2 is dropped. Example: four items in portrait give
                                        // left [0] and right [1]; in landscape they give left [0,
                                        // 2] and right [1].
                                        switch(i)
                                        {
                                            case 0:
                                            {
                                                //First item stays on the left
                                                landLeftNavItems.add(proApplication.mAppConfig.mReaderConfigs.topNavLeftItems.get(0));
                                                break;
                                            }
                                            case 1:
                                            {
                                                //Second item moves to the right
                                                landRightNavItems.add(proApplication.mAppConfig.mReaderConfigs.topNavLeftItems.get(1));
                                                break;
                                            }
                                            case 2:
                                            {
                                                //Third item only shown on the left in landscape
                                                if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                                                {
                                                    landLeftNavItems.add(proApplication.mAppConfig.mReaderConfigs.topNavLeftItems.get(2));
                                                }
                                                break;
                                            }
                                        }
                                    }

                                    // leftSize now counts the filtered left list rather than the
                                    // configured one, so the loop below stays within
                                    // landLeftNavItems.
                                    leftSize = landLeftNavItems.size();
                                }

                                //Add left menu items
                                for(int i = 0; i < leftSize; i++)
                                {
                                    AppConfig_Readeritems item = landLeftNavItems.get(i);
                                    TextView textView = createMenuTextView(item);
                                    mPageNavigation.leftContainer.addView(textView);
                                }

                                // Only the seven-inch split fills this list; otherwise it stays
                                // null and nothing goes on the right.
                                if(landRightNavItems != null && landRightNavItems.size() > 0)
                                {
                                    //Add right menu items
                                    leftSize = landRightNavItems.size();
                                    for(int i = 0; i < leftSize; i++)
                                    {
                                        AppConfig_Readeritems item = landRightNavItems.get(i);
                                        TextView textView = createMenuTextView(item);
                                        mPageNavigation.rightContainer.addView(textView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one tappable 20dip label for a configured navigation item. Returns null if building
     * it throws.
     */
    protected TextView createMenuTextView(AppConfig_Readeritems item)
    {
        try
        {
            TextView textView = new TextView(this);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

            // Padding is 4dp truncated to whole pixels; for example density 1.5 gives 6px. The
            // same value is used as the right margin.
            float density = getResources().getDisplayMetrics().density;
            int px = (int)(4 * density);

            textView.setPadding(px, px, px, px);

            // The item's text is used as the label when present, with its action as the fallback.
            String text = item.action;
            if(!TextUtils.isEmpty(item.text))
            {
                text = item.text;
            }

            textView.setText(text);
            // Uses the header foreground colour, not the menu colour, because these labels sit in
            // the navigation bar.
            textView.setTextColor(proApplication.mStyleHandler.getHeaderForegroundColour());

            Typeface appFontTypeface = proApplication.mStyleHandler.mAppTypeface;
            if(appFontTypeface != null)
            {
                textView.setTypeface(appFontTypeface);
            }

            LinearLayout.LayoutParams tVLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tVLP.gravity = Gravity.CENTER_VERTICAL;
            tVLP.rightMargin = px;

            //Set on click listener
            textView.setTag(item);
            // The tag holds the config item so onReaderItemClicked can read its type.
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if(v.getTag() != null)
                        {
                            onReaderItemClicked(v);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            textView.setLayoutParams(tVLP);

            return textView;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    protected void onReaderItemClicked(View v)
    {
        try
        {
            // Matching ignores case. A null type throws inside the try block and is only printed.
            final AppConfig_Readeritems item = (AppConfig_Readeritems)v.getTag();
            if(item != null)
            {
                //Only EDITIONS has an action: it closes the reader
                if(item.type.equalsIgnoreCase("EDITIONS"))
                {
                    this.finish();
                }
                else if(item.type.equalsIgnoreCase("SECTIONS"))
                {
                }
                else if(item.type.equalsIgnoreCase("STORIES"))
                {
                }
            }
        }
        catch(Exception ex) { ex.printStackTrace(); }
    }

    /**
     * The framework calls this only for changes the activity declares it handles itself, so the
     * activity is not recreated and must adjust its own layout and reader mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        //Re evaluate and add add/remove menu items
        try
        {
            // The nav bar is rebuilt before the reader checks its paging mode.
            setupAlteredPageNavigationBar(newConfig);
            readerContainerConfigCheck(newConfig);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Flips double-page mode whenever the orientation differs from the last one seen, rather than
     * picking a mode for each orientation. The result therefore depends on the mode the reader
     * started in.
     */
    protected void readerContainerConfigCheck(Configuration newConfig)
    {
        try
        {
            if (readerContainer != null)
            {
                if (newConfig.orientation != mPrevOrientation)
                {
                    mPrevOrientation = newConfig.orientation;

                    // Passes the new orientation along with the flipped flag so the reader can lay
                    // out for it.
                    readerContainer.setDoublePaged(!readerContainer.isDoublePaged(), newConfig.orientation);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            if(readerContainer != null)
            {
                // Assumes the reader container is a Fragment, as with the default container.
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove((Fragment) readerContainer);
                // Allows state loss because by this point the activity's state may already be
                // saved, when a plain commit would throw.
                fragmentTransaction.commitAllowingStateLoss();

                // Nulling the field stops any late listener call from reaching the removed reader.
                readerContainer = null;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Superclass teardown runs last, after the fragment removal has been committed.
        super.onDestroy();
    }
}
