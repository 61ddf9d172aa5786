package com.sollario.mustachetest.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.component.PressedEffectStateListDrawable;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.helper.MixedStyleHandler;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.FontCache;

import java.util.ArrayList;

/**
 * Class which extends {@link RelativeLayout} to use it to load a header to populate items.
 * These items will have an {@link View.OnClickListener} set on each child View.
 */
public class HeaderView extends RelativeLayout {

    /**
     * Horizontal/vertical {@link android.widget.LinearLayout} {@link android.view.ViewGroup} which holds all items and attaches the correct content to the {@link android.widget.RelativeLayout}
     */
    protected ViewGroup mToolbarLeft, mToolbarMiddle, mToolbarRight;

    /**
     * Value which is to apply the correct scale for each screen density
     */
    protected float mScreenDensityScale;

    /**
     * Attached {@link AppConfig_Header} item loaded from the {@link com.sollario.mustachetest.object.AppConfigRoot}
     */
    protected AppConfig_Header mHeader;
    protected String mAssetLocation;
    protected AppBarLayout mAppBarLayout;
    public Listeners.Listener_Header mListener;
    public MustacheApplication mApplication;
    protected MixedStyleHandler mixedStyleHandler;
    protected Toolbar mToolbar;

    protected View mHeaderKeyLine; //Key line along the bottom of the toolbar

    protected boolean mApplyHeaderBackgroundAsHighlight;//When set, no click highlight background is applied to header images.

    public HeaderView(final Context context) {
        super(context);
        init(context);
    }

    public HeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public HeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Method which loads the toolbar from {@link R.layout#view_header} and captures the three {@link ViewGroup}s which hold the toolbar items
     *
     * @param context
     */
    protected void init(final Context context) {
        try {
            // In the layout editor, nothing is inflated and every field stays null or unset, so
            // calling the other methods in edit mode only reaches their catch blocks.
            if (!isInEditMode()) {
                mApplication = MustacheApplication.getInstance();
                // When this flag is set, the pressed highlight background is skipped for header
                // images in createImageView.
                mApplyHeaderBackgroundAsHighlight = mApplication.getResources().getBoolean(R.bool.buildFlag_header_ignoreClickHighlight);
                mixedStyleHandler = mApplication.getMixedStyleHandler();
                mScreenDensityScale = StaticUtils.getScreenDensityScale(mApplication);
                mAssetLocation = mApplication.mCacheDir + "/config/assets/";

                final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layoutInflater.inflate(R.layout.view_header, this, true);
                mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
                if (mAppBarLayout != null) {
                    mToolbar = (Toolbar) mAppBarLayout.findViewById(R.id.toolbar);
                    if (mToolbar != null) {
                        mToolbarLeft = (LinearLayout) mToolbar.findViewById(R.id.toolbar_left);
                        mToolbarMiddle = (LinearLayout) mToolbar.findViewById(R.id.toolbar_middle);
                        mToolbarRight = (LinearLayout) mToolbar.findViewById(R.id.toolbar_right);
                        mHeaderKeyLine = (View) mToolbar.findViewById(R.id.toolbar_keyLine);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the header of the given type (falling back to the default header), applies its colours and height
     * and populates the left, middle and right toolbar items.
     *
     * @param type
     * @param context
     */
    public void loadHeader(final String type, Context context) {
        try {
            // When no headers are loaded this does nothing, and the previous header's views stay
            // on screen.
            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mHeaders != null && mApplication.mAppConfigRoot.mHeaders.size() > 0) {
                mHeader = mApplication.mAppConfigRoot.mHeaders.get(type);
                if (mHeader == null) {
                    // This falls back to the header keyed "default", in lower case, so the type
                    // lookup is case-sensitive but the fallback key must be stored in lower case.
                    mHeader = mApplication.mAppConfigRoot.mHeaders.get("Default".toLowerCase());
                }

                if (mHeader != null) {
                    // The old items are cleared before new ones are added, so a repeated load does
                    // not stack views.
                    clearViews();

                    // Night mode overrides the configured header colour with black, and elsewhere
                    // in this class images and text are forced to white to match.
                    if (mApplication.mIsNightMode) {
                        mAppBarLayout.setBackgroundColor(Color.BLACK);
                        mToolbar.setBackgroundColor(Color.BLACK);
                    } else {
                        mAppBarLayout.setBackgroundColor(mHeader.mBackgroundColour);
                        mToolbar.setBackgroundColor(mHeader.mBackgroundColour);
                    }
                    //Apply correct height to loaded header.
                    float targetHeight = mHeader.mHeight * mScreenDensityScale;
                    AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
                    toolbarLayoutParams.height = (int) targetHeight;
                    mToolbar.setLayoutParams(toolbarLayoutParams);
                    if (mAppBarLayout.getVisibility() != VISIBLE) {
                        // Showing the bar is posted to the message queue, so it takes effect after
                        // the current layout pass rather than during it.
                        mAppBarLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mAppBarLayout.setVisibility(VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    setupHeaderItems(context, mToolbarLeft, mHeader.mLeftItems, LinearLayout.HORIZONTAL);
                    setupHeaderItems(context, mToolbarMiddle, mHeader.mMiddleItems, LinearLayout.HORIZONTAL);
                    setupHeaderItems(context, mToolbarRight, mHeader.mRightItems, LinearLayout.HORIZONTAL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Which will clear the current items on display from each side to redisplay new items. Stops overlapping of views.
     */
    public void clearViews() {
        try {
            mToolbarLeft.removeAllViews();
            mToolbarMiddle.removeAllViews();
            mToolbarRight.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This will inspect the current header item and determine the type that is required to be displayed.
     * It determines if the type is a URL Image or local asset image though the different {@link #createImageView(Context, AppConfig_HeaderItem, LinearLayout.LayoutParams)} or {@link #createTextView(Context, AppConfig_HeaderItem, LinearLayout.LayoutParams)}.
     *
     * @param context
     * @param container    - ViewGroup which is to attach the Views to.
     * @param headerItems  - ArrayList of {@link AppConfig_HeaderItem} or null to just hide container.
     * @param orientation1 - Orientation of the parent,the value to be applied to the childrens will be the opposite.
     */
    protected void setupHeaderItems(final Context context, final ViewGroup container, final ArrayList<AppConfig_HeaderItem> headerItems, final int orientation1) {
        if (container != null) {
            try {
                if (headerItems != null && headerItems.size() > 0) {
                    container.setVisibility(VISIBLE);
                    View currentView;
                    LinearLayout.LayoutParams linearLayoutParams;
                    LinearLayout linearLayout;
                    // The children of a nested group are laid out across the parent's direction: a
                    // horizontal parent gets a vertical child group and the reverse, so two-level
                    // items stack inside a single toolbar slot.
                    final int orientation = (orientation1 == LinearLayout.VERTICAL) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;//Inverse the orientation level when adding a second level to a header item.

                    for (AppConfig_HeaderItem headerItem : headerItems) {
                        // These params are the fallback for any item type; both branches below
                        // replace them, so a new object is built for each item and no margins leak
                        // from one item to the next.
                        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;

                        if (headerItem.mType.equalsIgnoreCase("customText")) {
                            linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); //Manually create a new LayoutParams here to allow for the following to be applied correctly.
                            if (orientation1 == LinearLayout.HORIZONTAL) {
                                linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                            } else {
                                linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                            }
                            // A customText item with an image adds that image here, once, and it
                            // is reported to the listener.
                            if (!TextUtils.isEmpty(headerItem.mImage)) {
                                currentView = createImageView(context, headerItem, linearLayoutParams);
                                container.addView(currentView);
                                if (mListener != null) {
                                    mListener.headerItemCreated(currentView, headerItem);
                                }
                            }
                            // A nested group is built only when there are two or more child items;
                            // with exactly one child, the item falls through to the single image
                            // or text branch below and the child is ignored.
                            if (headerItem.mChildItems != null && headerItem.mChildItems.size() > 1) {
                                linearLayout = new LinearLayout(context);
                                linearLayout.setOrientation(orientation);
                                linearLayout.setLayoutParams(linearLayoutParams);
                                setupHeaderItems(context, linearLayout, headerItem.mChildItems, orientation);
                                container.addView(linearLayout);
                            } else {
                                // Views added in this branch are not passed to headerItemCreated,
                                // unlike every other item type.
                                if (!TextUtils.isEmpty(headerItem.mImage)) {
                                    // The image was already added above.
                                } else if (!TextUtils.isEmpty(headerItem.mMeta)) {
                                    currentView = createTextView(context, headerItem, linearLayoutParams);
                                    // The text margins are set after createTextView has been given
                                    // the params, which works because the TextView keeps the same
                                    // LayoutParams object, so these values still reach the layout.
                                    linearLayoutParams.leftMargin = mApplication.fullMargin;
                                    linearLayoutParams.rightMargin = mApplication.fullMargin;
                                    container.addView(currentView);
                                }
                            }


                        } else {
                            if (orientation1 == LinearLayout.HORIZONTAL) {
                                linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT); //Manually create a new LayoutParams here to allow for the following to be applied correctly.
                                linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                            } else {
                                linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); //Manually create a new LayoutParams here to allow for the following to be applied correctly.
                                linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                            }

                            // The configured padding is applied as outer margins in pixels, for
                            // example a padding of 4 at density 2.0 gives 8px; any side left at 0
                            // can later get the default image padding in createImageView.
                            linearLayoutParams.topMargin = Math.round(mScreenDensityScale * headerItem.mPaddingTop);
                            linearLayoutParams.bottomMargin = Math.round(mScreenDensityScale * headerItem.mPaddingBottom);
                            linearLayoutParams.leftMargin = Math.round(mScreenDensityScale * headerItem.mPaddingLeft);
                            linearLayoutParams.rightMargin = Math.round(mScreenDensityScale * headerItem.mPaddingRight);

                            // The weathericon check is a separate if rather than part of the chain
                            // below, so it runs alongside the type chain; for any other type the
                            // chain still runs but none of its branches match.
                            if (headerItem.mType.equalsIgnoreCase("weathericon")) {
                                if (!TextUtils.isEmpty(headerItem.mImage)) {
                                    currentView = createImageView(context, headerItem, linearLayoutParams);
                                    container.addView(currentView);
                                    if (mListener != null) {
                                        mListener.headerItemCreated(currentView, headerItem);
                                    }
                                }
                            }
                            if (headerItem.mType.equalsIgnoreCase("weather")) {
                                // The view is inflated with attachToRoot false and then added by
                                // hand, so the addView call below is the only place it joins the
                                // container.
                                View v = LayoutInflater.from(context).inflate(R.layout.accuweather, container, false);
                                container.addView(v);
                                if (mListener != null) {
                                    mListener.headerItemCreated(v, headerItem);
                                    // A weather item gets its click action from mAction, while
                                    // createImageView looks up weather and logo images by their
                                    // type name.
                                    v.setOnClickListener(mListener.getHeaderItemListener(headerItem.mAction));
                                }
                            } else if (headerItem.mType.equalsIgnoreCase("logo")) {
                                if (!TextUtils.isEmpty(headerItem.mImage)) {
                                    // A logo is given new params that fill the slot, so the
                                    // per-item margins set above do not apply to it.
                                    linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); //Manually create a new LayoutParams here to allow for the following to be applied correctly.
                                    linearLayoutParams.gravity = Gravity.CENTER;
                                    currentView = createImageView(context, headerItem, linearLayoutParams);


                                    container.addView(currentView);
                                    if (mListener != null) {
                                        mListener.headerItemCreated(currentView, headerItem);
                                    }
                                }
                            } else if (headerItem.mType.equalsIgnoreCase("customweatherimage")) {
                                if (!TextUtils.isEmpty(headerItem.mImage)) {
                                    currentView = createImageView(context, headerItem, linearLayoutParams);
                                    container.addView(currentView);
                                    if (mListener != null) {
                                        mListener.headerItemCreated(currentView, headerItem);
                                    }
                                }
                            } else if (headerItem.mType.equalsIgnoreCase("sectionheader")) {
                                if (!TextUtils.isEmpty(headerItem.mMeta)) {
                                    currentView = createTextView(context, headerItem, linearLayoutParams);
                                    linearLayoutParams.leftMargin = mApplication.fullMargin;
                                    linearLayoutParams.rightMargin = mApplication.fullMargin;
                                    container.addView(currentView);
                                    if (mListener != null) {
                                        mListener.headerItemCreated(currentView, headerItem);
                                    }
                                }
                            } else if (headerItem.mType.equalsIgnoreCase("readerPageCount")) {
                                // A page count item is added even when mMeta is empty, so
                                // createTextView receives whatever mMeta holds.
                                currentView = createTextView(context, headerItem, linearLayoutParams);
                                linearLayoutParams.leftMargin = mApplication.fullMargin;
                                linearLayoutParams.rightMargin = mApplication.fullMargin;
                                container.addView(currentView);
                                if (mListener != null) {
                                    mListener.headerItemCreated(currentView, headerItem);
                                }
                            } else if (headerItem.mType.equalsIgnoreCase("normal")) {
                                if (!TextUtils.isEmpty(headerItem.mImage)) {
                                    currentView = createImageView(context, headerItem, linearLayoutParams);
                                    container.addView(currentView);
                                    if (mListener != null) {
                                        mListener.headerItemCreated(currentView, headerItem);
                                    }
                                } else if (!TextUtils.isEmpty(headerItem.mMeta)) {
                                    currentView = createTextView(context, headerItem, linearLayoutParams);
                                    container.addView(currentView);
                                    if (mListener != null) {
                                        mListener.headerItemCreated(currentView, headerItem);
                                    }
                                }
                            }
                        }
                    }

                    // This is called once per container after all its items are added, including
                    // nested groups, which report their own content separately.
                    if (mListener != null) {
                        mListener.headerContentChanged(container, headerItems);//Inform the listener that the header content has been changed.
                    }
                } else {
                    // An empty or null item list hides the container, so a slot with no items
                    // takes no space in the toolbar.
                    container.setVisibility(GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This will determine by the item type if the image is to be created using a just be passed as an icon image or a logo image
     *
     * @param context
     * @param headerItem
     * @param linearLayoutParams
     * @return the created ImageView, or null if it could not be created
     */
    protected ImageView createImageView(final Context context, final AppConfig_HeaderItem headerItem, final LinearLayout.LayoutParams linearLayoutParams) {
        ImageView imageView = null;
        try {
            imageView = new ImageView(context);
            imageView.setLayoutParams(linearLayoutParams);
            // The untagged tag holds the full asset path, which is later replaced by the raw URL
            // when the image is remote.
            imageView.setTag(mAssetLocation + headerItem.mImage);
            imageView.setTag(R.id.metaItem, headerItem);
            imageView.setAdjustViewBounds(true);
            if (!imageView.hasOnClickListeners()) {
                if (mListener != null) {
                    View.OnClickListener onClickListener = null;
                    // Weather and logo images look up their listener by type name, and mAction is
                    // not used for them.
                    if (headerItem.mType.equalsIgnoreCase("weather") || headerItem.mType.equalsIgnoreCase("logo")) {
                        String key = headerItem.mType;
                        if (!TextUtils.isEmpty(headerItem.mAction)) {
                        }
                        // In a content edition no listener is looked up for these two types, so
                        // the image gets no click handler from here.
                        if (mApplication.mIsContentEdition) { //By setting the key value to null for said items should stop onClickListeners being applied in content edition mode
                            key = null;
                        }
                        onClickListener = mListener.getHeaderItemListener(key);
                    } else {
                        // This reads mAction without a null check, so a non-weather, non-logo item
                        // with no action throws here, and the method then returns null.
                        if (headerItem.mAction.equalsIgnoreCase("openurl")) {
                            imageView.setTag(R.id.tag_openurl, headerItem.mMeta);
                        }
                        onClickListener = mListener.getHeaderItemListener(headerItem.mAction);
                    }
                    if (onClickListener != null) {
                        imageView.setOnClickListener(onClickListener);
                    }
                }

                if (!mApplyHeaderBackgroundAsHighlight) {
                    mixedStyleHandler.applyBackground(imageView, false, false); //Will apply just the highlight colour when clicked.
                }
            }

            if (!TextUtils.isEmpty(headerItem.mImage)) {
                if ("logo".equalsIgnoreCase(headerItem.mType)) {
                    // Logos keep their own colours and also skip the default top and bottom
                    // padding.
                    mApplication.mImageHandler.loadBitmap(mAssetLocation + headerItem.mImage, imageView); //Loaded without a tint
                } else {
                    final int padding = mApplication.getResources().getDimensionPixelSize(R.dimen.header_image_padding);
                    //Only apply default padding for the none custom set items
                    if (linearLayoutParams.topMargin == 0) {
                        linearLayoutParams.topMargin = padding;
                    }
                    if (linearLayoutParams.bottomMargin == 0) {
                        linearLayoutParams.bottomMargin = padding;
                    }
                    int tint = mApplication.mIsNightMode ? Color.WHITE : headerItem.mTint; //Ensures if night mode is present that the images are forced to white.
                    if (headerItem.mImage.startsWith("http://") || headerItem.mImage.startsWith("https://")) {
                        imageView.setTag(headerItem.mImage);
                        mApplication.mImageHandler.loadImage(imageView, headerItem.mImage, tint);
                    } else {
                        if (headerItem.mImage.startsWith("drawable://")) { //If the icon starts with a drawable:// then pass it into the MixedStyleHandler
                            // Drawable resources are drawn at their natural size, which overrides
                            // the fill or match-parent size set by the caller.
                            linearLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            linearLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            mApplication.getMixedStyleHandler().applyResourceWithTint(imageView, headerItem.mImage, tint);
                        } else {
                            mApplication.mImageHandler.loadBitmap(mAssetLocation + headerItem.mImage, imageView, tint);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the method returns null, and callers add that result to their
            // container without checking it.
            imageView = null;
        }
        return imageView;
    }

    /**
     * This method will setup the top item whether it be a dateStamp, section name or a custom item to attach to the relativeLayout
     *
     * @param context
     * @param headerItem
     * @param linearLayoutParams
     * @return the created TextView, or null if it could not be created
     */
    protected TextView createTextView(final Context context, final AppConfig_HeaderItem headerItem, final LinearLayout.LayoutParams linearLayoutParams) {
        TextView textView = null;
        try {
            textView = new TranslatedTextView(context);
            ((TranslatedTextView) textView).mTypeFaceAssetPath = mApplication.getString(R.string.customFonts_regular);
            // The placeholder tokens are matched case-insensitively; any other meta text is shown
            // as it is.
            if (headerItem.mMeta.equalsIgnoreCase("{{sectionname}}")) {
                if (mListener != null) {
                    textView.setText(mListener.getTitle());
                }
            } else if (headerItem.mMeta.equalsIgnoreCase("{{datestamp-short}}")) {
                // A format set in the app config takes priority over the translated default
                // format.
                String dateStampFormat = mApplication.mAppConfigRoot.mSettings.mShortDateFormat;
                if (TextUtils.isEmpty(dateStampFormat)) {
                    dateStampFormat = mApplication.getString(R.string.translations_shortDateStampFormat);
                }
                textView.setText(UpdatedStaticUtils.getDateStamp(dateStampFormat));
            } else if (headerItem.mMeta.equalsIgnoreCase("{{datestamp}}")) {
                String dateStampFormat = mApplication.mAppConfigRoot.mSettings.mDateFormat;
                if (TextUtils.isEmpty(dateStampFormat)) {
                    dateStampFormat = mApplication.getString(R.string.translations_dateStampFormat);
                }
                textView.setText(UpdatedStaticUtils.getDateStamp(dateStampFormat));
            } else {
                textView.setText(headerItem.mMeta);
            }
            textView.setLayoutParams(linearLayoutParams);
            textView.setGravity(Gravity.CENTER_VERTICAL);

            // Text colour priority is night mode white first, then a non-zero item tint, then the
            // font colour, or black when no font is set.
            if (headerItem.mFont != null) {
                if (mApplication.mIsNightMode) { //Force white text if nightmode is enabled
                    textView.setTextColor(Color.WHITE);
                } else if (headerItem.mTint != 0) {
                    textView.setTextColor(headerItem.mTint);
                } else {
                    textView.setTextColor(headerItem.mFont.mColour);
                }
                textView.setTextSize(headerItem.mFont.mSize);
                // Font names are mapped through the fonts helper, and an unmapped name keeps the
                // regular custom font.
                final String fontName = mApplication.mFontsHelper.mFontsMap.get(headerItem.mFont.mName);
                if (!TextUtils.isEmpty(fontName)) {
                    textView.setTypeface(FontCache.get(fontName, mApplication, true));
                }
            } else {
                if (headerItem.mTint != 0) {
                    textView.setTextColor(headerItem.mTint);
                } else {
                    textView.setTextColor(Color.BLACK);
                }
            }

            if (!textView.hasOnClickListeners() && !TextUtils.isEmpty(headerItem.mAction)) {
                if (mListener != null) {
                    final View.OnClickListener onClickListener = mListener.getHeaderItemListener(headerItem.mAction);
                    if (onClickListener != null) {
                        textView.setOnClickListener(onClickListener);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            textView = null;
        }
        return textView;
    }


    /**
     * This will populate an image view with the required icon on the right of the toolbar and handle click events from itself.
     *
     * @param context
     * @param drawableIcon
     * @param onClickListener
     */
    public void createToolbarIcon(final Context context, final int drawableIcon, final OnClickListener onClickListener) {
        // The one-argument form places the icon on the right.
        createToolbarIcon(context, drawableIcon, onClickListener, Gravity.RIGHT);
    }

    /**
     * This will add the drawable ID provided as a toolbar icon using the default header colours for its pressed state.
     *
     * @param context
     * @param drawableIcon
     * @param onClickListener
     * @param position        - {@link Gravity#RIGHT} or {@link Gravity#LEFT}
     */
    public void createToolbarIcon(final Context context, final int drawableIcon, final OnClickListener onClickListener, final int position) {
        ImageView imageView;
        try {
            imageView = new ImageView(context);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            linearLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.item_halfOffset);
            linearLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_offset);
            linearLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.item_halfOffset);
            imageView.setLayoutParams(linearLayoutParams);

            // mutate gives this view its own copy of the drawable state, so tinting through the
            // pressed-effect wrapper does not change other users of the same resource.
            Drawable settingsDrawable = getResources().getDrawable(drawableIcon).mutate();
            imageView.setImageDrawable(settingsDrawable);

            // Toolbar icons always use the default header's colours, whatever header is currently
            // loaded.
            final int backgroundColour = mixedStyleHandler.getHeaderBackgroundColour("Default"); //Pick as default header background colour
            final int foregroundColour = mixedStyleHandler.getHeaderForegroundColour("Default"); //Pick as default header foreground colour
            imageView.setImageDrawable(new PressedEffectStateListDrawable(imageView.getDrawable(), backgroundColour, foregroundColour));


            final Drawable drawable = mApplication.mStyleHandler.selectorBackgroundColor(backgroundColour, foregroundColour);
            // setBackground was added in Jelly Bean, so older devices use the deprecated setter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackgroundDrawable(drawable);
            } else {
                imageView.setBackground(drawable);
            }

            imageView.setOnClickListener(onClickListener);

            // Any position other than LEFT or RIGHT builds the icon but never adds it to the
            // toolbar.
            if (position == Gravity.RIGHT) {
                mToolbarRight.addView(imageView);
            } else if (position == Gravity.LEFT) {
                mToolbarLeft.addView(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows/hides the logo in the middle of the toolbar
     *
     * @param hide - if true will hide middle and right layout otherwise aligns the middle layout to the parent's right.
     */
    public void showLogo(final boolean hide) {
        try {
            if (hide) {
                mToolbarMiddle.setVisibility(GONE);
                mToolbarRight.setVisibility(GONE);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mToolbarMiddle.getLayoutParams();
                // The middle slot is anchored to the right and its centring rule is cleared; the
                // right slot stays visible in this case.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create the logo on the left of the action bar.
     *
     * @param context
     */
    public void createLogo(final Context context) {
        createLogo(context, Gravity.LEFT);
    }

    /**
     * Given a position to show the logo on will populate the ImageView and stretch it to fill the imageView.
     *
     * @param context
     * @param position
     */
    public void createLogo(final Context context, final int position) {
        try {
            // When no placeholder image URL is set, the method does nothing.
            String logoUrl = "";
            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mPlaceholders != null) {
                logoUrl = mApplication.mAppConfigRoot.mPlaceholders.mHeaderImageUrl;
            }
            if (!TextUtils.isEmpty(logoUrl)) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;

                imageView.setLayoutParams(linearLayoutParams);
                imageView.setTag(logoUrl);
                imageView.setAdjustViewBounds(true);

                if (position == Gravity.LEFT) {
                    mToolbarLeft.addView(imageView);
                    // When the middle slot is empty it is hidden, and the left slot is anchored to
                    // the right slot so the logo can use the freed width.
                    if (mToolbarMiddle.getChildCount() == 0) {
                        mToolbarMiddle.setVisibility(GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mToolbarLeft.getLayoutParams();
                        layoutParams.addRule(LEFT_OF, R.id.toolbar_right);
                        layoutParams = (RelativeLayout.LayoutParams) mToolbarRight.getLayoutParams();
                        layoutParams.addRule(LEFT_OF, 0);
                        layoutParams.alignWithParent = false;
                    }
                } else if (position == Gravity.CENTER) {
                    // Clearing the side anchors and placing the middle slot between the left and
                    // right slots centres the logo in the space between them.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mToolbarLeft.getLayoutParams();
                    layoutParams.addRule(LEFT_OF, 0);
                    layoutParams = (RelativeLayout.LayoutParams) mToolbarRight.getLayoutParams();
                    layoutParams.addRule(RIGHT_OF, 0);
                    layoutParams = (RelativeLayout.LayoutParams) mToolbarMiddle.getLayoutParams();
                    layoutParams.addRule(LEFT_OF, R.id.toolbar_right);
                    layoutParams.addRule(RIGHT_OF, R.id.toolbar_left);
                    // This changes params already applied to the image, and it takes effect
                    // because the view holds this same object.
                    linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    mToolbarMiddle.addView(imageView);
                } else if (position == Gravity.RIGHT) {
                    mToolbarRight.addView(imageView);
                }
                // Removing the inset after the navigation icon lets a left-hand logo sit against
                // the start edge of the toolbar.
                mToolbar.setContentInsetStartWithNavigation(0);
                mApplication.mImageHandler.loadImage(imageView, mApplication.mAppConfigRoot.mPlaceholders.mHeaderImageUrl, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
