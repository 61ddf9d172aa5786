/*
 * Main content screen that first decides whether a login screen must open, then builds and themes
 * the content area and toolbar. A subscription paywall or a configured login provider can launch a
 * login activity, and a non-OK result from it closes this activity. setupViews creates the content
 * handler, choosing an edition or a section handler from proApplication.mIsContentEdition; later
 * hooks rely on it, and setupToolbar casts it, so setupViews must have run first.
 * setupContentFragment has the handler load a template into its fragment and attaches that
 * fragment, whose ready callback applies its theme and completes handler setup. Lifecycle, menu,
 * configuration and activity-result callbacks are forwarded to the handler before this class adds
 * its own behaviour.
 */
package com.sollario.infinitypro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.PressedEffectStateListDrawable;
import com.sollario.infinitypro.component.helper.mainactivity.ContentHandler;
import com.sollario.infinitypro.component.helper.mainactivity.Content_EditionHandler;
import com.sollario.infinitypro.component.helper.mainactivity.Content_SectionHandler;
import com.sollario.infinitypro.fragment.Fragment_Login;
import com.sollario.infinitypro.fragment.content.Fragment_Content;
import com.sollario.infinitypro.fragment.content.section.Fragment_Sections_WhatsNew;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.infinitypro.object.config.AppConfig_Styles;
import com.sollario.infinitypro.object.config.AppConfig_Template;
import com.sollario.infinitypro.object.config.AppConfig_TemplateGroup;
import com.sollario.infinitypro.utils.ProStaticUtils;
import com.sollario.infinitypro.widget.NewContentView;
import com.sollario.infinitypro.widget.UpdatedContentView;
import com.sollario.readersdk.utils.StaticUtils;

public class MainActivity extends Activity_BasicTitleToolbar {
	/**
	 * Request code for the help screen started in onPostCreate; onActivityResult only forwards
	 * this result to the handler and takes no further action on it.
	 */
	protected static final int REQUEST_HELP_SCREEN = 10107;

	protected Fragment_Content mContentFragment;
	
	/**
	 * Set in setupViews to a Content_EditionHandler or a Content_SectionHandler; code paths taken
	 * only when mIsContentEdition is false cast it to Content_SectionHandler.
	 */
	protected ContentHandler mContentHandler;
	/**
	 * Created once, lazily, in setupContentFragment and reused on later calls; it is handed to the
	 * content fragment before the fragment is attached.
	 */
	protected Listeners.Listener_ContentFragmentReady mContentFragmentReadyListener;
	
	protected ImageView mFacebookButton;
	protected ImageView mTwitterButton;
	protected ImageView mPaperButton;
	protected ImageView mRefreshButton;

	protected View.OnClickListener mFacebookClickListener;
	protected View.OnClickListener mTwitterClickListener;
	protected View.OnClickListener mRefreshClickListener;
	protected View.OnClickListener mContentActionClick;

	/**
	 * Template group cached from the app config at the end of applyTheme.
	 */
	protected AppConfig_TemplateGroup mTemplate;

    /**
     * Toolbar holder for the social buttons; hidden in setupToolbar when the app is not a content
     * edition.
     */
    public View mSocialMediaContainer;

    /**
     * Found in setupViews and may be null if the layout lacks it; only section apps wire its
     * button.
     */
    public UpdatedContentView mUpdatedContent;
    public NewContentView mNewContent;

    protected ImageView mBackgroundImage;

    @Override
	protected void onCreate (Bundle savedInstanceState) {
		// Call the Derived Class
		super.onCreate (savedInstanceState);
		
		// Every failure in this method is caught and logged, so an exception leaves the activity
		// open without any login screen.
		try {
			boolean requestPermission = false;
			
			//Check If Payment Is Needed
			if (proApplication.mAppConfig != null && proApplication.mAppConfig.mPaymentConfig != null && proApplication.mAppConfig.mPaymentConfig.hasAppSubscriptions && proApplication.getSubscriptionManager() != null) {
				// When the subscription manager returns true, onCreate stops here and neither
				// login check below runs.
				if (proApplication.getSubscriptionManager().requestPermission("00000000-0000-0000-0000-000000000000", "")) {
					return;
				}
				// The paywall login is opened further down only when the device is online. A
				// SOLLARIO login requirement opens it even when offline.
				requestPermission = true;
			}
			
			boolean showLogin = false;

			//Get Login Config 			
			if (proApplication.mAppConfig != null && !TextUtils.isEmpty(proApplication.mAppConfig.mLoginProvider) && 
					proApplication.mAppConfig.mLoginProvider.equals("SOLLARIO")) {
				// Same preferences file that onPostCreate reads for the help-screen flag; mode 0
				// is private mode.
				SharedPreferences mPrefs = getSharedPreferences("prefsFile", 0);
				
				//Already logged in, nothing more to do
				if (mPrefs.contains("loginExpiry")) {
					return;
				}
				showLogin = true;
			}
			
			//Login or paywall required so try and show login
			if (showLogin || (requestPermission && StaticUtils.isConnected(this))){
				// Example: provider matches and no loginExpiry key gives showLogin true, so login
				// opens even offline; with only the paywall flag set it opens only when
				// StaticUtils.isConnected is true.
				Intent mIntent = new Intent(this, Activity_FragmentHolderPro.class);
				mIntent.putExtra("loadThisFragment", Fragment_Login.class.getName());
				// On tablets the login is shown as a dialog, 550 by 600 on extra-large screens,
				// otherwise only its width of 450 is set.
				if (!proApplication.isPhone) {
					mIntent.putExtra("isDialog", true);
					
					if (StaticUtils.isXLargeTablet(this)) {
						mIntent.putExtra("dialogWidth", 550);
						mIntent.putExtra("dialogHeight", 600);
					} else {
						mIntent.putExtra("dialogWidth", 450);					
					}			
				}
				mIntent.putExtra("fragmentTitle", getResources().getString(R.string.Login));
				mIntent.putExtra("hideActionBar", true);
				// Keeps the login dialog from being dismissed by a touch outside it.
				mIntent.putExtra("notTouchOutside", true);
		
				// Request code 4321 is matched in onActivityResult, where any result other than
				// RESULT_OK finishes this activity.
				startActivityForResult(mIntent, 4321);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings ("deprecation")
	@Override
	protected void setupToolbar () {
		// Call Derived Method
		super.setupToolbar ();

		try {
			// Remove Title From Toolbar
			getSupportActionBar ().setDisplayShowTitleEnabled(false);

            // Buttons come from the toolbar set up by super.setupToolbar, so that call must come
            // first.
            mRefreshButton = (ImageView) mToolbar.findViewById(R.id.toolbar_refreshButton);
            mPaperButton = (ImageView) mToolbar.findViewById(R.id.toolbar_paperButton);

            mSocialMediaContainer = mToolbar.findViewById(R.id.toolbar_socialMedia);
            if (mSocialMediaContainer != null) {
                mFacebookButton = (ImageView) mSocialMediaContainer.findViewById(R.id.socialMedia_facebookButton);
                if (mFacebookButton != null) {
                    // A listener is created only if none is set yet, so one assigned before this
                    // runs is kept.
                    if (mFacebookClickListener == null) {
                        mFacebookClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick (View v) {
                            }
                        };
                    }

                    mFacebookButton.setOnClickListener(mFacebookClickListener);
                }

                mTwitterButton = (ImageView) mSocialMediaContainer.findViewById(R.id.socialMedia_twitterButton);
                if (mTwitterButton != null) {
                    if (mTwitterClickListener == null) {
                        mTwitterClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        };
                    }

                    mTwitterButton.setOnClickListener(mTwitterClickListener);
                }
            }

            // Edition apps: refresh clears the update alert and asks the handler to refresh, and
            // the paper button is hidden.
            if (proApplication.mIsContentEdition) {
                mRefreshClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        try {
                            hideUpdateAvailable();
                            mContentHandler.refreshClicked();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };

                mPaperButton.setVisibility(View.GONE);

                // Re-anchors the title image to be vertically centred and sized to its content
                // once the paper button is gone.
                ImageView mTitleImage = (ImageView) mToolbar.findViewById(R.id.toolbar_imageView);
                if (mTitleImage != null) {
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mTitleImage.getLayoutParams();
                    // An anchor of 0 clears the LEFT_OF rule, and -1 (RelativeLayout.TRUE) turns
                    // on vertical centring.
                    rlp.addRule(RelativeLayout.LEFT_OF, 0);
                    rlp.addRule(RelativeLayout.CENTER_VERTICAL, -1);

                    rlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    rlp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                }

                if (mRefreshButton != null)
                    mRefreshButton.setOnClickListener(mRefreshClickListener);
            } else {
                // Hide Social Media Icons
                if (mSocialMediaContainer != null)
                    mSocialMediaContainer.setVisibility(View.GONE);

                // Section apps also cancel any loading in the content fragment after asking for
                // the refresh.
                mRefreshClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        try {
                            hideUpdateAvailable();
                            mContentHandler.refreshClicked();
                            mContentHandler.mContentFragment.cancelLoading(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };

                if (mRefreshButton != null) {
                    mRefreshButton.setOnClickListener(mRefreshClickListener);
                }

                // Tapping the new-content banner does the same refresh as the toolbar button.
                if (mNewContent != null) mNewContent.mNewContentContainer.setOnClickListener(mRefreshClickListener);

                if (mPaperButton != null) {
                    // Check if the app has an editions feed configured.
                    AppConfig_Publication mPublication = proApplication.getDefaultInfinityPublication();
                    // A null default publication means no editions feed, so the paper button is
                    // hidden rather than wired.
                    if (mPublication == null) {
                        // Publication Not Configured For View, Hide Eshop Icon
                        mPaperButton.setVisibility(View.GONE);
                    } else {
                        // The cast holds here because setupViews creates a Content_SectionHandler
                        // whenever mIsContentEdition is false.
                        mPaperButton.setOnClickListener(((Content_SectionHandler)mContentHandler).mPaperClickListener);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	protected void setupComponents () {
		try {
			// Only section apps with the updated-content banner wire its button, which opens the
			// What's New sections as a dialog on tablets.
			if (!proApplication.mIsContentEdition && mUpdatedContent != null) {
				mContentActionClick = new View.OnClickListener() {
					@Override
					public void onClick (View v) {
						try {
							Intent mIntent = new Intent (v.getContext (), Activity_FragmentHolderPro.class);
							mIntent.putExtra ("fragmentTitle", getString (R.string.content_whatsNew));
							mIntent.putExtra ("loadThisFragment", Fragment_Sections_WhatsNew.class.getName ());
							if (!proApplication.isPhone) {
								mIntent.putExtra("isDialog", true);
							}
							startActivity (mIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				mUpdatedContent.mUpdatedContentButton.setOnClickListener(mContentActionClick);
			}

			//Load Content
			setupContentFragment();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	

	/**
	 * Builds and attaches the content fragment at most once: it needs a handler with no fragment
	 * yet and a loaded app config, so repeat calls do not add a second fragment.
	 */
	public void setupContentFragment() {
		try {			
			if (mContentFragmentReadyListener == null) {
				mContentFragmentReadyListener = new Listeners.Listener_ContentFragmentReady () {

					@Override
					public void ready () {
						try {
							//Apply Content Theme
							mContentHandler.mContentFragment.applyTheme();

							//Complete Setup for Content Handler
							mContentHandler.completeSetup();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
			}
			
			if (mContentHandler != null && mContentHandler.mContentFragment == null && proApplication.mAppConfig != null) {
				AppConfig_Template mTemplatesConfig = proApplication.mAppConfig.mTemplate;
				if (mTemplatesConfig != null) {
					// Template choice: an edition uses mFrontPage as given; a section app uses
					// mStandard only when non-empty. If the result stays empty, loadTemplate is
					// skipped and the fragment check below logs the failure.
					String mTemplate = "";
					
					//Get Correct Template From Config
					if (mTemplatesConfig.mGroup != null) {
						if (proApplication.mIsContentEdition)
							mTemplate = mTemplatesConfig.mGroup.mFrontPage;
						else if (!TextUtils.isEmpty(mTemplatesConfig.mGroup.mStandard))
							mTemplate = mTemplatesConfig.mGroup.mStandard;
					}
					
					//Check Template Found
					if (!TextUtils.isEmpty(mTemplate)) {
						//Load Template For Content Handler
						mContentHandler.loadTemplate(mTemplate);
					}
				}
				
				// loadTemplate is expected to create the handler's fragment; the ready listener is
				// set before the commit so it is in place when the fragment reports ready.
				if (mContentHandler != null && mContentHandler.mContentFragment != null) {
					mContentHandler.mContentFragment.mReadyListener = mContentFragmentReadyListener;

					// Added under the tag "ContentFragment" into the main content frame.
					FragmentManager mFragmentManager = getSupportFragmentManager ();

					// Lastly Attach The Fragment To Our Activity
					mFragmentManager.beginTransaction ().add (R.id.mainActivity_contentFrame, mContentHandler.mContentFragment, "ContentFragment").commit ();
				} else {
					Log.e (getClass ().getSimpleName (), "### Fatal ### Could not create content fragment!");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Swaps in the alert icon; the new drawable is re-tinted because setImageResource replaces the
	 * previously styled one.
	 */
	public void showUpdateAvailable(){
		try {
			if (mRefreshButton != null) {
				mRefreshButton.setImageResource(R.drawable.ic_refresh_update_alert);

				proApplication.mStyleHandler.applyTint(mRefreshButton.getDrawable());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Restores the plain refresh icon and re-tints it the same way.
	 */
	public void hideUpdateAvailable() {
		try {
			if (mRefreshButton != null){
				mRefreshButton.setImageResource(R.drawable.ic_refresh);
									
				proApplication.mStyleHandler.applyTint(mRefreshButton.getDrawable());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void setupViews () {
		try {
			//Config Based On Content Edition
			if (proApplication.mIsContentEdition) {				
				// The handler type is fixed here for the activity's life; later code casts based
				// on the same flag.
				mContentHandler = new Content_EditionHandler (this);
			} else{
				mContentHandler = new Content_SectionHandler (this);
			}

            mBackgroundImage = (ImageView) findViewById(R.id.backgroundImg);

            mUpdatedContent = (UpdatedContentView) findViewById(R.id.mainActivity_updatedContent);
            // Either view may be null when absent from the layout; later code checks before using
            // them.
            mNewContent = (NewContentView) findViewById(R.id.mainActivity_newContent);

            // Setup background image
            loadBackgroundImage(getResources().getConfiguration());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Edition apps show a background image chosen by orientation; section apps always hide it and
     * colour the content frame instead.
     */
    protected void loadBackgroundImage(Configuration config) {
        try {
            if (proApplication.mIsContentEdition) {
                // Get Correct Background Image Based Off Device Orientation
                String mBackgroundImgUrl = null;
                // The portrait URL is the default for every device and orientation.
                if (proApplication.mAppConfig != null) {
                    if (!TextUtils.isEmpty(proApplication.mAppConfig.mBackgroundImgPort))
                        mBackgroundImgUrl = proApplication.mAppConfig.mBackgroundImgPort;
                }

                // Check If Device Is Tablet And Orientation
                if (config.orientation == 2 && !proApplication.isPhone) {
                    // Check BG Land Option
                    if (proApplication.mAppConfig != null && !TextUtils.isEmpty(proApplication.mAppConfig.getmBackgroundImgLand)) {
                        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. Only tablets
                        // switch to the landscape URL, and only when one is set; for example, a
                        // phone in landscape keeps the portrait image.
                        mBackgroundImgUrl = proApplication.mAppConfig.getmBackgroundImgLand;
                    }
                }

                //Check Background URL Not Just Found
                if (!TextUtils.isEmpty(mBackgroundImgUrl)) {
                    mBackgroundImage.setVisibility(View.VISIBLE);

                    //Load Background Image
                    mBackgroundImage.setTag(mBackgroundImgUrl);
                    // The URL is stored as the view's tag before loading, the same pattern used
                    // for the toolbar logo.
                    proApplication.mImageHandler.loadImage(mBackgroundImage, mBackgroundImgUrl, true);
                } else {
                    // With no URL the image is hidden and the content frame takes the app body
                    // colour instead.
                    mBackgroundImage.setVisibility(View.GONE);

                    FrameLayout contentFrame = (FrameLayout) findViewById(R.id.mainActivity_contentFrame);
                    if (contentFrame != null) {
                        contentFrame.setBackgroundColor(proApplication.mStyleHandler.getAppBodyColour());
                    }
                }
            } else {
                //Hide and Reset
                mBackgroundImage.setVisibility(View.GONE);

                //Update Background Colour For News Template
                FrameLayout contentFrame = (FrameLayout) findViewById(R.id.mainActivity_contentFrame);
                // A standard template name starting with "News_" gets a grey rgb(190, 190, 190)
                // background; all others get opaque white 0xFFFFFFFF.
                if (contentFrame != null) {
                    //Replace White BG With Kinda Grey For Special Match News BG
                    if (proApplication.mAppConfig != null && proApplication.mAppConfig.mTemplate.mGroup != null && proApplication.mAppConfig.mTemplate.mGroup.mStandard != null && proApplication.mAppConfig.mTemplate.mGroup.mStandard.startsWith("News_"))
                        contentFrame.setBackgroundColor(ProStaticUtils.convertRgbToColour("rgb(190, 190, 190)"));
                    else //Go White =D
                        contentFrame.setBackgroundColor(0xFFFFFFFF);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	@Override
	protected void applyTheme () {
		// Call Derived Class
		super.applyTheme ();

		try {
			// The resource colour is only a fallback; when an app config exists it is overwritten
			// just below with the style handler's scroller colour.
			if (!proApplication.mIsContentEdition && mContentHandler != null)
				((Content_SectionHandler) mContentHandler).mDefaultTabColour = getResources().getColor(R.color.ScrollerBgColor);

			if (proApplication.mAppConfig != null) {
				if (!proApplication.mIsContentEdition){
					if (mContentHandler != null)
						((Content_SectionHandler)mContentHandler).mDefaultTabColour = proApplication.mStyleHandler.getScrollerBackgroundColour();
				} else {
                    // Social buttons are themed only for edition apps, since setupToolbar hides
                    // them otherwise.
                    if (mSocialMediaContainer != null) {
                        if (mFacebookButton != null) {
                            // Background is applied first, then the drawable is tinted and wrapped
                            // for its pressed look.
                            proApplication.mStyleHandler.applyBackground(mFacebookButton, false, false);

                            // Replace colour within drawable
                            mFacebookButton.getDrawable().mutate().setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);

                            // mutate() before setColorFilter keeps the tint from reaching other
                            // users of the same drawable; the tinted drawable is then wrapped with
                            // the scroller colour and mNavTint.
                            mFacebookButton.setImageDrawable(new PressedEffectStateListDrawable(mFacebookButton.getDrawable(), proApplication.mStyleHandler.getScrollerBackgroundColour(), mNavTint));
                        }

                        if (mTwitterButton != null) {
                            proApplication.mStyleHandler.applyBackground(mTwitterButton, false, false);

                            // Replace colour within drawable
                            mTwitterButton.getDrawable().mutate().setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);

                            mTwitterButton.setImageDrawable(new PressedEffectStateListDrawable(mTwitterButton.getDrawable(), proApplication.mStyleHandler.getScrollerBackgroundColour(), mNavTint));
                        }
                    }
				}

				// Apply System Toolbar With Styles
                if (mToolbar != null) {
                    // Apply Toolbar Logo Image
                    AppConfig_Styles mHeader = proApplication.mAppConfig.mStyles;
                    if (mHeader != null) {
                        //Apply Logo Image
                        if (!TextUtils.isEmpty(mHeader.mHeaderImageUrl)) {
                            // The logo loads only when a header image URL is configured; otherwise
                            // the toolbar keeps its default image.
                            ImageView mTitleImage = (ImageView) mToolbar.findViewById(R.id.toolbar_imageView);
                            if (mTitleImage != null) {
                                //Load Header Image In Toolbar
                                mTitleImage.setTag(mHeader.mHeaderImageUrl);
                                proApplication.mImageHandler.loadImage(mTitleImage, mHeader.mHeaderImageUrl, false);
                            }
                        }
                    }
                }
				
				// Apply Refresh Button
				if (mRefreshButton != null) {
                    // Apply drawable and background colour
                    mRefreshButton.getDrawable().mutate().setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
                    // Same tint-then-wrap steps as the social buttons, with the background applied
                    // afterwards.
                    mRefreshButton.setImageDrawable(new PressedEffectStateListDrawable(mRefreshButton.getDrawable(), proApplication.mStyleHandler.getScrollerBackgroundColour(), mNavTint));
                    proApplication.mStyleHandler.applyBackground(mRefreshButton, false, false);
				}
				
				// Apply Paperbutton
				if (mPaperButton != null) {
                    // Apply drawable and background colour
					mPaperButton.getDrawable().mutate().setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
                    // Paper button is styled even when hidden, so it matches if shown later.
                    mPaperButton.setImageDrawable(new PressedEffectStateListDrawable(mPaperButton.getDrawable(), proApplication.mStyleHandler.getScrollerBackgroundColour(), mNavTint));
                    proApplication.mStyleHandler.applyBackground(mPaperButton, false, false);
                }
					
				// Apply Content Handler Theme
				if (mContentHandler != null)
					mContentHandler.applyTheme ();
				
				// The template group is cached last, after all theming steps.
				AppConfig_Template mTemplate = proApplication.mAppConfig.mTemplate;
				if (mTemplate != null)
					this.mTemplate = mTemplate.mGroup;		
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

        try {
            // A section requested through the application is used once: the handler jumps to it
            // only for section apps, and it is cleared either way so the next resume does not
            // repeat the jump.
            if (proApplication.mArticleSection != null) {
                if (mContentHandler != null && mContentHandler instanceof Content_SectionHandler)
                    ((Content_SectionHandler) mContentHandler).jumpToSection(proApplication.mArticleSection);
                proApplication.mArticleSection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	protected void onDestroy () {
		try {
			// Handler cleanup and unbinding the background refresh service run before
			// super.onDestroy.
			if (proApplication != null) {
				if (mContentHandler != null)
					mContentHandler.onDestroy();

                // Unbind Refresh/Notification Service
                proApplication.mBackgroundRefreshHandler.unbindBackgroundRefreshService();                
			}

            // Navigation threads are stopped whenever a navigation handler exists, even if
            // proApplication was null.
            if(mContentHandler != null && mContentHandler.mNavigationHandler != null) {
				mContentHandler.mNavigationHandler.stopThreads();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		try {
			// Replace All Menu Items Based On Activity
			menu.clear ();

			// Create The Menu To Use In The Action Bar
			MenuInflater inflater = getMenuInflater ();
			inflater.inflate (R.menu.activity_main, menu);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return super.onCreateOptionsMenu (menu);
	}

	@Override
	protected void onPostCreate (Bundle savedInstanceState) {
		// Call Derived Method
		super.onPostCreate (savedInstanceState);

		try {
			// Check If We Have A Content Handler
			if (mContentHandler != null)
				mContentHandler.onPostCreate (savedInstanceState);
			
			
			// The help screen appears on every creation of a section app until the shownHelpScreen
			// key exists; this class only reads that key.
			SharedPreferences mPrefs = getSharedPreferences("prefsFile", 0);
			
			//Display Help Screen If We Haven't Yet..
			if (!proApplication.mIsContentEdition && !mPrefs.contains("shownHelpScreen")){								
				Intent helpIntent = new Intent (this, Activity_HelpScreen.class);
				
				// The result comes back under REQUEST_HELP_SCREEN and needs no handling beyond
				// forwarding.
				startActivityForResult (helpIntent, REQUEST_HELP_SCREEN);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayout () {
		// Layout used by the base class to build this screen.
		return R.layout.activity_main;
	}

	/**
	 * Overridden as a no-op; configuration changes are handled in onConfigurationChanged below.
	 */
	@Override
	protected void setupConfigChangeListener() {
		//Do Nothing..
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		try {
			// Check If We Have A Content Handler
			if (mContentHandler != null)
				mContentHandler.onConfigurationChanged (newConfig);

            // After the handler adapts, the content is reloaded and the background is re-chosen
            // for the new orientation.
            if (mContentFragment != null)
                mContentFragment.loadContent();

            // Example: rotating a tablet edition to landscape swaps to the landscape background
            // when one is configured.
            loadBackgroundImage(newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		try {
			// The handler gets first chance at each menu item; a true result consumes the event
			// before the base class sees it.
			if (mContentHandler != null) {
				//Attempt To Open One Of The Options Menu Items
				if (mContentHandler.onOptionsItemSelected (item))
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		try {
			// The handler adjusts the menu before the base class prepares it.
			if (mContentHandler != null)
				mContentHandler.onPrepareOptionsMenu (menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.onPrepareOptionsMenu (menu);
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {		
		// call derived class
		super.onActivityResult (requestCode, resultCode, data);

		try {
			// Check If We Have A Content Handler
			if (mContentHandler != null)
				mContentHandler.onActivityResult (requestCode, resultCode, data);
			
			// For the login request code 4321, any non-OK result, including a cancel, finishes
			// this activity.
			if (requestCode == REQUEST_HELP_SCREEN) {
				//Do Nothing...
			} else if (requestCode == 4321) {
				//Logging in is required, failed or cancelled in some way, so close the app
				if (resultCode != RESULT_OK) finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
