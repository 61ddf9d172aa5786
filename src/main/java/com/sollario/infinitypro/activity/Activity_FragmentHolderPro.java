package com.sollario.infinitypro.activity;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_SearchContainerPro;
import com.sollario.infinitypro.object.ES_FauxMenuItem;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;

/**
 * Hosts one fragment whose class name arrives in the intent extras, full screen or as a dialog,
 * under the toolbar. It is also the toolbar interface handed to the fragments that retitle it.
 */
public class Activity_FragmentHolderPro extends Activity_BasicTitleToolbar implements Listeners.Listener_ToolBarInterface {
	/**
	 * The fully qualified name of a Fragment class with a public no-argument constructor.
	 */
	public static final String FRAGMENT_CLASS = "loadThisFragment";
	public static final String FRAGMENT_TITLE = "fragmentTitle";
	public static final String ARGS_IS_DIALOG = "isDialog";
	public static final String ARGS_DIALOG_WIDTH = "dialogWidth";
	public static final String ARGS_DIALOG_HEIGHT = "dialogHeight";
	public static final String ARGS_ACTIONBAR_REQUEST_OVERLAY = "alteredActionBar";
	public static final String ARGS_REMOVE_ACTIONBAR = "removeActionBar";
	public static final String ARGS_HIDE_ACTIONBAR = "hideActionBar";
	public static final String ARGS_ALLOW_ROTATION = "allowRotation";
	public static final String ARGS_ALLOW_CUSTOM_BACKGROUND = "allowCustomBackground";
	public static final String ARGS_NOT_TOUCH_OUTSIDE = "notTouchOutside";

	protected Fragment displayedFragment;
	protected boolean isDialog = false;
	protected boolean actionBarOverlay = false;
	protected boolean removeActionBar = false;
	protected boolean allowRotation = false;
	protected boolean allowCustomBackground = false;
	protected boolean notTouchOutside = false;
	/**
	 * Dialog size as passed in the extras; handleRotation scales it by the screen density.
	 */
	protected int dialogWidth = 570;
	protected int dialogHeight = 750;
	protected String fragmentTitle;
	protected String loadThisFragment;
	/**
	 * This activity unless changed. loadByReflection hands it to a Fragment_SearchContainerPro.
	 */
	protected Listeners.Listener_ToolBarInterface mToolbarInterface = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The extras and the theme must be in place before the base sets the layout.
			preContentSetup();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onCreate(savedInstanceState);

		try {
			// Nothing below is set up once the activity is finishing.
			if (isFinishing()) {
				return;
			}

			if (isDialog) {
				// A tap outside closes the dialog unless ARGS_NOT_TOUCH_OUTSIDE was set.
				setFinishOnTouchOutside(!notTouchOutside);
				handleRotation();
			}

			if (removeActionBar && mToolbarContainer != null) {
				mToolbarContainer.setVisibility(View.GONE);
			}

			if (allowCustomBackground && proApplication.mStyleHandler != null) {
				View container = findViewById(R.id.fragmentContainer);
				if (container != null) {
					container.setBackgroundColor(proApplication.mStyleHandler.getAppBodyColour());
				}
			}

			// A recreated activity gets its fragment back from the fragment manager.
			if (savedInstanceState == null) {
				if (!TextUtils.isEmpty(loadThisFragment)) {
					loadByReflection(loadThisFragment, getIntent().getExtras());
					// The container is empty on first creation, so the fragment is added rather
					// than replacing anything.
					loadFragment(false);
				} else {
					// Only logged: the activity stays open with an empty container.
					new Exception("Activity_FragmentHolderPro is missing what class to open!").printStackTrace();
				}
			} else {
				// The reference is read again so the menu and back handling below reach the
				// restored fragment.
				displayedFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while setting up closes the screen instead of showing it half-built.
			finish();
		}
	}

	/**
	 * Reads the extras and picks the theme; runs before anything is set up.
	 */
	protected void preContentSetup() {
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				loadThisFragment = extras.getString(FRAGMENT_CLASS);
				fragmentTitle = extras.getString(FRAGMENT_TITLE);
				isDialog = extras.getBoolean(ARGS_IS_DIALOG, false);
				// An absent size keeps the 570 by 750 default.
				dialogWidth = extras.getInt(ARGS_DIALOG_WIDTH, dialogWidth);
				dialogHeight = extras.getInt(ARGS_DIALOG_HEIGHT, dialogHeight);
				actionBarOverlay = extras.getBoolean(ARGS_ACTIONBAR_REQUEST_OVERLAY, false);
				// Either key hides the toolbar; both lead to removeActionBar.
				removeActionBar = extras.getBoolean(ARGS_REMOVE_ACTIONBAR, false) || extras.getBoolean(ARGS_HIDE_ACTIONBAR, false);
				allowRotation = extras.getBoolean(ARGS_ALLOW_ROTATION, false);
				allowCustomBackground = extras.getBoolean(ARGS_ALLOW_CUSTOM_BACKGROUND, false);
				notTouchOutside = extras.getBoolean(ARGS_NOT_TOUCH_OUTSIDE, false);
			}

			if (isDialog) {
				setTheme(R.style.FragmentHolderPro_Dialog);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_fragmentholderpro;
	}

	@Override
	protected void setRotationLock() {
		// Dialogs and screens opened with allowRotation follow the device.
		if (!allowRotation && !isDialog) {
			super.setRotationLock();
		}
	}

	@Override
	protected void setupToolbar() {
		super.setupToolbar();
		try {
			if (fragmentTitle != null) {
				updateTitle(fragmentTitle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Instantiates the named class through its no-argument constructor. The result is kept only if
	 * it is a Fragment, which receives all the intent extras as arguments.
	 */
	protected void loadByReflection(String loadThisFragment, Bundle extras) {
		try {
			// Needs a public no-argument constructor. On failure displayedFragment stays null, and
			// loadFragment then adds nothing.
			Object obj = Class.forName(loadThisFragment).newInstance();
			if (obj instanceof Fragment) {
				displayedFragment = (Fragment) obj;
				// Every intent extra, the holder's own keys included, becomes the fragment's
				// arguments.
				displayedFragment.setArguments(extras);

				if (displayedFragment instanceof Fragment_SearchContainerPro) {
					((Fragment_SearchContainerPro) displayedFragment).mToolBarInterface = mToolbarInterface;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts displayedFragment in the container: replacing what is there when replace is true, on
	 * top of it otherwise.
	 */
	protected void loadFragment(boolean replace) {
		try {
			if (displayedFragment != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				if (replace) {
					fragmentManager.beginTransaction().replace(R.id.fragmentContainer, displayedFragment).commit();
				} else {
					fragmentManager.beginTransaction().add(R.id.fragmentContainer, displayedFragment).commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the dialog window: the requested size in dp, never taller than the screen.
	 */
	protected void handleRotation() {
		try {
			if (isDialog) {
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);

				float density = StaticUtils.getScreenDensityScale(this);
				// At density 2.0 a width of 570 becomes 1140 px, cut to 1080 on a 1080-wide
				// screen. A height of 750 becomes 1500, which fits a 1920-high screen.
				int width = Math.min((int) (dialogWidth * density), size.x);
				int height = Math.min((int) (dialogHeight * density), size.y);
				getWindow().setLayout(width, height);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation swaps the screen's width and height, so the dialog is sized again. Dialogs are
		// never rotation-locked.
		handleRotation();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			if (displayedFragment instanceof Fragment_Basic) {
				Fragment_Basic basicFragment = (Fragment_Basic) displayedFragment;
				// -1 means the fragment has no menu.
				if (basicFragment.getMenuLayout() != -1) {
					getMenuInflater().inflate(basicFragment.getMenuLayout(), menu);
					basicFragment.setupMenu(menu);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Home is left to the base class so the fragment cannot swallow it.
			if (displayedFragment instanceof Fragment_Basic && item.getItemId() != android.R.id.home) {
				// true means the fragment consumed the click.
				if (((Fragment_Basic) displayedFragment).processMenuClick(new ES_FauxMenuItem(item))) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		try {
			// A basic fragment can keep the screen open by returning false from canGoBack.
			if (displayedFragment instanceof Fragment_Basic && !((Fragment_Basic) displayedFragment).canGoBack()) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	@Override
	public void updateTitle(String title) {
		try {
			if (mTitle != null) {
				mTitle.setText(title);
			} else if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setTitle(title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateTitleVisibility(boolean show) {
		try {
			if (mTitle != null) {
				mTitle.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		try {
			if (mTitle != null) {
				mTitle.setOnClickListener(listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
