/*
 * A general-purpose host screen that creates one fragment from a class name passed in the intent
 * extras and shows it in a fixed container. In onCreate, extras pick the theme (popup dialog,
 * coloured action bar or normal), an action-bar overlay, a title, whether the back arrow is hidden
 * and a dialog height. The order of these steps matters: the theme is applied before
 * super.onCreate, and the window feature is requested before setContentView. The created fragment
 * is kept in displayedFragment, which the menu, options and back-key handlers consult. When that
 * fragment is a Fragment_Basic, they let it handle those events first. In dialog mode,
 * handleRotation sizes the window from the screen height and density on creation and after each
 * configuration change.
 */
package com.sollario.readersdk.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.objects.FauxMenuItem;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;

public class FragmentHolderActivity extends BaseActivity {
	/**
	 * For the theme and overlay flags only the key's presence is checked, so whatever value is
	 * stored under them is ignored.
	 */
	public static final String ARGS_IS_DIALOG = "isDialog";
	public static final String ARGS_USE_COLOURED_ACTIONBAR = "colouredActionBar";
	public static final String ARGS_ACTIONBAR_REQUEST_OVERLAY = "alteredActionBar";
	public static final String ARGS_REMOVE_BACK_ARROW = "removeBackArrow";
	public static final String ARGS_DIALOG_HEIGHT = "dialogHeight";

	public static final String FRAGMENT_CLASS = "loadThisFragment";
	public static final String FRAGMENT_TITLE = "fragmentTitle";


	protected boolean isDialog = false;
	protected boolean actionBarOverlay = false;
	/**
	 * Height before density scaling. It can be overridden by ARGS_DIALOG_HEIGHT and is capped to
	 * the screen height in handleRotation.
	 */
	protected int dialogHeight = 750;
	/**
	 * Set either by reflection or from the restored fragment manager. It stays null if the class
	 * cannot be created or is not a Fragment.
	 */
	protected Fragment displayedFragment;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(final Bundle savedInstanceState) {
		try {
			Bundle extras = getIntent().getExtras();

			// Dialog handling
			if (extras != null) {
				// The dialog key takes priority. If ARGS_IS_DIALOG and ARGS_USE_COLOURED_ACTIONBAR
				// are both present, only the popup theme is applied.
				if (extras.containsKey(ARGS_IS_DIALOG)) { // Popup dialog type
					isDialog = true;
					setTheme(R.style.PopupTheme);
				} else if (extras.containsKey(ARGS_USE_COLOURED_ACTIONBAR)) { // Coloured
					setTheme(R.style.ColouredActionBarTheme);
				} else { // Normal
					setTheme(R.style.NormalTheme);
				}


				// Actionbar - enable overlay
				if (extras.containsKey(ARGS_ACTIONBAR_REQUEST_OVERLAY)) {
					actionBarOverlay = true;
				}
			} else {
				setTheme(R.style.NormalTheme);
			}

			String loadThisFragment = null;
			String fragmentTitle = null;

			if (extras != null) {
				if (extras.containsKey(FRAGMENT_CLASS)) {
					loadThisFragment = extras.getString(FRAGMENT_CLASS);
				}

				if (extras.containsKey(FRAGMENT_TITLE)) {
					fragmentTitle = extras.getString(FRAGMENT_TITLE);
				}
			}

			// Extras are read and the theme is chosen before this call, so the window is built
			// with the chosen theme.
			super.onCreate(savedInstanceState);

			// Tell window to actionbar overlay
			if (actionBarOverlay) {
				// This must run before setContentView, because a window feature cannot be
				// requested once content has been added.
				requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			}

			setContentView(R.layout.activity_fragmentholder);

			if (isDialog) {
				// Try to retrieve a height to set, else keep the default height
				if (extras != null) {
					if (extras.containsKey(ARGS_DIALOG_HEIGHT)) {
						dialogHeight = extras.getInt(ARGS_DIALOG_HEIGHT,
								dialogHeight);
					}
				}

				// Alter the size of the dialog
				handleRotation();

				// Apply rounded dialog background
				LinearLayout fragCont = (LinearLayout) findViewById(R.id.fragmentHolder_container);

				if (fragCont != null) {
                    // setBackground exists from API 16 on, so older devices fall back to
                    // setBackgroundDrawable.
                    if(Build.VERSION.SDK_INT >= 16) {
                        fragCont.setBackground(getResources().getDrawable(
                                R.drawable.rounded_dialog));
                    } else {
                        fragCont.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.rounded_dialog));
                    }
				}
			}
			
			if (loadThisFragment != null) {
				setupActionBar(fragmentTitle);

				if (fragmentTitle != null) {
					// If the theme provides no action bar this throws; the outer catch then prints
					// the error and finishes the activity.
					getActionBar().setDisplayShowTitleEnabled(true);
					getActionBar().setTitle(fragmentTitle);

					// Clicking title closes activity
					int abTitleId = getResources().getIdentifier(
							"action_bar_title", "id", "android");

					View titleView = findViewById(abTitleId);
					if (titleView != null) {
						titleView.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(final View v) {
										try {
											finish();
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								});
					}
				}

				// extras is non-null here, because loadThisFragment can only be set when extras
				// exist.
				if (extras.containsKey(ARGS_REMOVE_BACK_ARROW)) {
					ActionBar actionBar = getActionBar();
					if (actionBar != null) {
						actionBar.setHomeButtonEnabled(false);
						actionBar.setDisplayHomeAsUpEnabled(false);
						actionBar.setDisplayShowHomeEnabled(false);
					}
				}

				if (!TextUtils.isEmpty(loadThisFragment)) {
					// After a restore the fragment manager has already re-created the fragment, so
					// it is reused and a second copy is not added.
					if (savedInstanceState != null) {
						displayedFragment = getSupportFragmentManager()
								.findFragmentById(R.id.fragmentHolder_fragment);
					}
					if (displayedFragment == null) {
						// The whole extras bundle becomes the fragment's arguments, so the
						// fragment can read the same keys, such as the title.
						loadByReflection(loadThisFragment, extras);
						loadFragment(false);
					}
				}
			} else {
				new Exception(
						"FragmentHolderActivity is missing what class to open!")
						.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	protected void loadByReflection(final String loadThisFragment,
			final Bundle extras) {
		try {
			// Needs a public no-argument constructor. Any failure is only printed, which leaves
			// displayedFragment null, so loadFragment then adds nothing.
			Class c = Class.forName(loadThisFragment);
			Object obj = c.newInstance();
			if (obj instanceof Fragment) {
				displayedFragment = (Fragment)obj;
				displayedFragment.setArguments(extras);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * replace swaps out whatever is in the container, while add places the fragment alongside any
	 * existing one. onCreate uses add because the container is empty at that point.
	 */
	protected void loadFragment(final boolean replace) {
		try {
			if(displayedFragment != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();

				if (replace) {
					fragmentManager
							.beginTransaction()
							.replace(R.id.fragmentHolder_fragment, displayedFragment)
							.commit();
				} else {
					fragmentManager
							.beginTransaction()
							.add(R.id.fragmentHolder_fragment, displayedFragment)
							.commit();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void setupActionBar(final String fragmentTitle) {
		try {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setIcon(android.R.color.transparent);
				actionBar.setDisplayUseLogoEnabled(false);

				if (fragmentTitle != null) {
					actionBar.setDisplayShowTitleEnabled(true);
					actionBar.setTitle(fragmentTitle);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		try {
			if (displayedFragment != null) {
				if (displayedFragment instanceof Fragment_Basic) {
					Fragment_Basic basicFragment = (Fragment_Basic) displayedFragment;
					// -1 means the fragment has no menu. Returning false then shows no options
					// menu.
					if (basicFragment.getMenuLayout() != -1) {
						MenuInflater inflater = getMenuInflater();
						inflater.inflate(basicFragment.getMenuLayout(), menu);
						basicFragment.setupMenu(menu);

						return true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		try {
			if (displayedFragment != null) {
				if (displayedFragment instanceof Fragment_Basic) {
					// The fragment gets the first chance to handle the click. Only an unhandled
					// Home/Up press closes the activity.
					boolean menuClicked = ((Fragment_Basic) displayedFragment)
							.processMenuClick(new FauxMenuItem(item));

					if (menuClicked) {
						return true;
					} else if (item.getItemId() == android.R.id.home) {
						finish();
						return true;
					}
				} else if (item.getItemId() == android.R.id.home) {
					finish();
					return true;
				}
			} else if (item.getItemId() == android.R.id.home) {
				finish();
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		try {
			if (displayedFragment != null) {
				if (displayedFragment instanceof Fragment_Basic) {
					boolean goBack = ((Fragment_Basic) displayedFragment)
							.canGoBack();
					// When a Fragment_Basic reports it cannot go back, the key press is consumed
					// and nothing happens.
					if (goBack) {
						super.onBackPressed();
					}
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.
	 * Configuration)
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		try {
			// The dialog is re-sized before the superclass handles the change, so a rotation uses
			// the new screen height.
			handleRotation();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onConfigurationChanged(newConfig);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void handleRotation() {
		try {
			// handle sizing
			if (isDialog) {
				Display display = getWindowManager().getDefaultDisplay();
				int height = 0;
				// Display.getSize exists from API 13 on; older devices use the deprecated
				// getHeight.
				if (android.os.Build.VERSION.SDK_INT >= 13) {
					Point size = new Point();
					display.getSize(size);

					height = size.y;
				} else {
					height = display.getHeight();
				}

				float density = StaticUtils.getScreenDensityScale(this);
				int requestedHeight = (int) (dialogHeight * density);

				// Width is a fixed 570 scaled by density. Height is the smaller of the requested
				// and screen heights, minus a 30-unit margin. Example: dialogHeight 750 at density
				// 2.0 requests 1500; on a 1280-pixel-high screen the height becomes 1280 − 60 =
				// 1220 and the width 1140.
				getWindow().setLayout(
						(int) (570f * density),
						(int) (Math.min(requestedHeight, height) - 30f
								* density));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
