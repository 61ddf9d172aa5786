/*
 * Hosts the reader's article popover pager and adds toolbar actions for sharing, printing,
 * changing text size and speaking the current headline. loadFragment forwards the pager's page
 * selections to pageSelected, which stops speech and decides from the configured frequency when to
 * slide in an interstitial advert; the toolbar is hidden while that advert is visible. Page
 * fragments register through deliver into a position-keyed map. Text-size changes use that map to
 * refresh neighbouring pages, and printing uses it to fetch the current page's HTML. The text size
 * step is stored in shared preferences, and the lifecycle callbacks pass pause, resume and destroy
 * on to the advert and stop or shut down speech.
 */
package com.sollario.mustachetest.activity.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.sollario.infinitypro.component.PressedEffectStateListDrawable;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.fragment.Fragment_Mixed_PopoverItem;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_ReaderPopover;
import com.sollario.mustachetest.widget.InterstitialAdvert;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.Locale;

public class Activity_Mixed_ReaderArticlePopups extends Activity_Mixed_FragmentHolderPro implements Listeners.InterfaceDeliverer<Listeners.TextSizeUpdater> {
   protected ImageView mShareButton;
   /**
    * Null when the layout has no interstitial container or the cast fails; every advert path
    * checks it before use.
    */
   protected InterstitialAdvert mInterstitialContainer;
   protected Fragment_Mixed_ReaderPopover mPopoversFragment;
   /**
    * Advert settings whose mFreq sets how many pages lie between interstitials; it stays null when
    * no container was found or the application has no "ReaderPopups" interstitial.
    */
   protected AppConfig_Advert mInterstitialConfig;
   protected WebView mWebView;

   /**
    * Set on a configuration change so the next pageSelected recomputes direction even for the same
    * page, and consumes that selection without moving mPrevPage.
    */
   protected boolean mConfigChanged = false;
   /**
    * Starts at -1 so the first selected page always counts as different from the previous one.
    */
   protected int mPrevPage = -1;
   /**
    * 1 when the last move went to a lower page number, -1 otherwise; pageSelected converts it into
    * the advert's slide direction.
    */
   protected int mPageDirection = 1;

   /**
    * Page callbacks keyed by pager position, filled lazily by deliver; it stays null until the
    * first page delivers one.
    */
   private SparseArray<Listeners.TextSizeUpdater> passengers;

   private TextToSpeech ttS;
   /**
    * The text size step is kept within -MAX_STEP..MAX_STEP, so seven sizes in all with 0 as the
    * default.
    */
   protected static final int MAX_STEP = 3;
   /**
    * Working copy of the stored step; it is reloaded from preferences before every change.
    */
   protected int mCurrentStep = 0;

   protected void setupViews(){
      super.setupViews();

      // A failed lookup or cast only prints the exception and leaves the container null, which
      // turns adverts off for the rest of the activity.
      try{
         //get interstitial container
         mInterstitialContainer = (InterstitialAdvert)findViewById(R.id.popups_interstitial_container);
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   protected void setRotationLock(){
      //No rotation lock on this activity
   }

   protected void setupComponents(){
      super.setupComponents();

      try{
         if(mInterstitialContainer != null){
            // The config is only fetched when a container exists; without a config no listener is
            // attached and pageSelected never shows an advert.
            mInterstitialConfig = application.getAdvertObject("Interstitial", "ReaderPopups");

            if(mInterstitialConfig != null){
               //set the config on the advert container
               mInterstitialContainer.setAdConfig(mInterstitialConfig);

               //pass in application instance
               mInterstitialContainer.setApplication(application);

               //attach listener
               mInterstitialContainer.mListener = new com.sollario.mustachetest.component.Listeners.Listener_Interstitial() {

                  // Called when the advert is dismissed; the direction is passed back so the
                  // container hides it the same way it was swiped.
                  @Override
                  public void hidden(boolean outToLeft) {
                     try{
                        hideInterstitial(outToLeft);
                     }catch(Exception ex){
                        ex.printStackTrace();
                     }
                  }

                  // Called once the advert is on screen, so the toolbar can be hidden behind it.
                  @Override
                  public void shown() {
                     try{
                        shownInterstitial();
                     }catch(Exception ex){
                        ex.printStackTrace();
                     }
                  }
               };
            }
         }

         //create TTS object
         ttS = new TextToSpeech(Activity_Mixed_ReaderArticlePopups.this, new TextToSpeech.OnInitListener() {
            // The engine starts asynchronously; the language is set to US English only after a
            // successful init, and speak calls made before that are left to the engine.
            @Override
            public void onInit(int status) {
               if(status == TextToSpeech.SUCCESS){
                  try{
                     ttS.setLanguage(Locale.US);
                  }catch(Exception ex){
                     ex.printStackTrace();
                  }
               }
            }
         });
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   protected void loadFragment(boolean replace){
      super.loadFragment(replace);

      try{
         // Only a popover fragment is wired up; with any other fragment mPopoversFragment stays
         // null and share, print, speech and textSizeChange skip their work.
         if(displayedFragment instanceof  Fragment_Mixed_ReaderPopover){
            mPopoversFragment = (Fragment_Mixed_ReaderPopover)displayedFragment;

            // Only page selection is used; scroll position and scroll state callbacks are ignored.
            mPopoversFragment.mListener = new ViewPager.OnPageChangeListener() {
               @Override
               public void onPageSelected(int position) {
                  try{
                     pageSelected(position);
                  }catch(Exception ex){
                     ex.printStackTrace();
                  }
               }

               @Override
               public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

               @Override
               public void onPageScrollStateChanged(int state) {}
            };
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   @Override
   protected void setupToolbar(){
      super.setupToolbar();

      try{
         // Both colours are read once from the "reader" header style and reused to tint every
         // toolbar button below.
         int bg = application.getMixedStyleHandler().getHeaderBackgroundColour("reader");
         int fg = application.getMixedStyleHandler().getHeaderForegroundColour("reader");

         if(mToolbar != null){
            //locate share icon button
            mShareButton = (ImageView)mToolbar.findViewById(R.id.toolbar_share);

            if(mShareButton != null){
               //style this button
               mShareButton.getDrawable().mutate().setColorFilter(fg, PorterDuff.Mode.SRC_ATOP);
               // The tinted icon is wrapped so that pressed and normal states swap between the
               // header background and foreground colours.
               mShareButton.setImageDrawable( new PressedEffectStateListDrawable( mShareButton.getDrawable(), bg, fg ) );
               application.mStyleHandler.applyBackground(mShareButton, false, false);

               mShareButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     try{
                        doShare();
                     }catch(Exception ex){
                        ex.printStackTrace();
                     }
                  }
               });
            }

            //locate print icon button
            ImageView printButton = (ImageView)mToolbar.findViewById(R.id.toolbar_print);

            if(printButton != null){
               //check we want to use printing
               if(application.mEnableReaderPopupPrinting && Build.VERSION.SDK_INT >= 19){
                  //WebView printing needs API 19 or above
                  printButton.setVisibility(View.VISIBLE);

                  printButton.getDrawable().mutate().setColorFilter(fg, PorterDuff.Mode.SRC_ATOP);
                  printButton.setImageDrawable( new PressedEffectStateListDrawable( printButton.getDrawable(), bg, fg ) );
                  application.mStyleHandler.applyBackground(printButton, false, false);

                  printButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        try{
                           doPrint();
                        }catch(Exception ex){
                           ex.printStackTrace();
                        }
                     }
                  });
               }
            }

            //locate textsize up icon button
            ImageView textSizeUpButton = (ImageView)mToolbar.findViewById(R.id.toolbar_textsize_up);
            if(textSizeUpButton != null){
               textSizeUpButton.getDrawable().mutate().setColorFilter(fg, PorterDuff.Mode.SRC_ATOP);
               textSizeUpButton.setImageDrawable( new PressedEffectStateListDrawable( textSizeUpButton.getDrawable(), bg, fg ) );
               application.mStyleHandler.applyBackground(textSizeUpButton, false, false);

               textSizeUpButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     try{
                        increaseTextSize();
                     }catch(Exception ex){
                        ex.printStackTrace();
                     }
                  }
               });
            }

            //locate textsize down icon button
            ImageView textSizeDownButton = (ImageView)mToolbar.findViewById(R.id.toolbar_textsize_down);
            if(textSizeDownButton != null){
               textSizeDownButton.getDrawable().mutate().setColorFilter(fg, PorterDuff.Mode.SRC_ATOP);
               textSizeDownButton.setImageDrawable( new PressedEffectStateListDrawable( textSizeDownButton.getDrawable(), bg, fg ) );
               application.mStyleHandler.applyBackground(textSizeDownButton, false, false);

               textSizeDownButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     try{
                        decreaseTextSize();
                     }catch(Exception ex){
                        ex.printStackTrace();
                     }
                  }
               });
            }

            //locate text to speech icon button
            ImageView textToSpeechButton = (ImageView)mToolbar.findViewById(R.id.toolbar_texttospeech);
            if(textToSpeechButton != null){
               textToSpeechButton.getDrawable().mutate().setColorFilter(fg, PorterDuff.Mode.SRC_ATOP);
               textToSpeechButton.setImageDrawable( new PressedEffectStateListDrawable( textToSpeechButton.getDrawable(), bg, fg ) );
               application.mStyleHandler.applyBackground(textToSpeechButton, false, false);

               textToSpeechButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                     // Unlike the other buttons there is no try here; doTextToSpeech catches its
                     // own exceptions.
                     doTextToSpeech();
                  }
               });
            }
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   public void increaseTextSize() {
      // The step is re-read so that a value saved earlier, or on another launch, is the starting
      // point.
      mCurrentStep = getArticleTextSizeStepSharedPrefs();

      // The visible page is looked up in the adapter's registered fragments by the pager's current
      // position.
      Fragment_Mixed_PopoverItem popover = (Fragment_Mixed_PopoverItem) mPopoversFragment.mPagerAdapter.
              registeredFragments.get(mPopoversFragment.getCurrentPosition());

      // No change until the page reports it is loaded; for example a stored step of 2 becomes 3
      // and is saved, while a step of 3 leaves the size unchanged.
      if (mCurrentStep < MAX_STEP && popover.isLoaded) {
         mCurrentStep++;
         textSizeChange("increaseText()");
         setArticleTextSizeStepSharedPrefs();
      }
   }

   public void decreaseTextSize() {
      mCurrentStep = getArticleTextSizeStepSharedPrefs();

      Fragment_Mixed_PopoverItem popover = (Fragment_Mixed_PopoverItem) mPopoversFragment.mPagerAdapter.
              registeredFragments.get(mPopoversFragment.getCurrentPosition());

      // Mirror of increaseTextSize with a floor of -MAX_STEP; for example -2 becomes -3, while -3
      // is left unchanged.
      if (mCurrentStep > -MAX_STEP && popover.isLoaded) {
         mCurrentStep--;
         textSizeChange("decreaseText()");
         setArticleTextSizeStepSharedPrefs();
      }
   }

   /**
    * The method name is passed to the popover fragment, which applies the size change to the
    * visible page. The pages either side are then asked to refresh so they already show the new
    * size when swiped to. For example, at position 2 with passengers for 0..4, pages 1 and 3 are
    * refreshed.
    */
   protected void textSizeChange(String method){
      try{
         if(mPopoversFragment != null){
            //get the current page we are on
            int currentItem = mPopoversFragment.getCurrentPosition();

            // A negative position means the pager has no current page, so nothing is adjusted.
            if(currentItem >= 0){
               //adjust the current page
               mPopoversFragment.adjustFontSize(method);

               //adjust the neighbour pages
               if(currentItem - 1 >= 0) {
                  //pages exists, get the passenger
                  passengers.get(currentItem - 1).refreshPage();
               }

               if(currentItem + 1 < passengers.size()) {
                  //pages exists, get the passenger
                  passengers.get(currentItem + 1).refreshPage();
               }
            }
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   /**
    * Shares the current popover's shareLink with its headline as the title; when there is no
    * current popover a "nothing to share" toast is shown instead.
    */
   protected void doShare(){
      try{
         if(mPopoversFragment != null){
            Popover pop = mPopoversFragment.getCurrentPopover();

            if(pop != null){
               String url = pop.shareLink;
               String headline = pop.headline;

               application.share(Activity_Mixed_ReaderArticlePopups.this, url, headline);
            }else{
               Toast.makeText(Activity_Mixed_ReaderArticlePopups.this, application.getTranslatedString(R.string.toast_nothingToShare), Toast.LENGTH_SHORT).show();
            }
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   /**
    * The current page's callback builds the printable HTML asynchronously. Its result is posted to
    * the UI thread because a WebView has to be created and used there.
    */
   protected void doPrint(){
      try{
         if(mPopoversFragment != null){
            //get the current page we are on
            int currentItem = mPopoversFragment.getCurrentPosition();

            // Positions below zero mean no page is showing, so no print is requested.
            if(currentItem >= 0){
               //get the passenger
               passengers.get(currentItem).getPrintPage(new Listeners.PrintStringGetter() {
                  @Override
                  public void getPrintString(final String printString) {
                     Activity_Mixed_ReaderArticlePopups.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           try{
                              createWebPrintJob(printString);
                           }catch (Exception ex){
                              ex.printStackTrace();
                           }
                        }
                     });
                  }
               });
            }
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   @SuppressLint("NewApi")
   private void createWebPrintJob(String htmlDocString) {
      try{
         // A fresh WebView is built per print job and kept in the field until its page has loaded,
         // so it is not collected before it is printed.
         mWebView = new WebView(this);
         mWebView.getSettings().setDefaultTextEncodingName("utf-8");
         // Printing starts only from onPageFinished, so the adapter is created after the HTML has
         // been laid out.
         mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
               try{
                  // Get a PrintManager instance
                  PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

                  // Get a print adapter instance
                  String jobName = getString(R.string.app_name) + " Document";

                  //create print adapter
                  PrintDocumentAdapter printAdapter;

                  //check API level
                  if(Build.VERSION.SDK_INT >= 21) {
                     //use API level 21 method
                     printAdapter = view.createPrintDocumentAdapter(jobName);
                  }else{
                     //use API level 19 method
                     printAdapter = view.createPrintDocumentAdapter();
                  }

                  // Create a print job with name and adapter instance
                  printManager.print(jobName, printAdapter,
                          new PrintAttributes.Builder().build());
               }catch (Exception ex){
                  ex.printStackTrace();
               }
            }
         });
         // The HTML string is loaded directly as UTF-8 text with no base URL, and loading it
         // triggers onPageFinished and then the print dialog.
         mWebView.loadDataWithBaseURL(null, htmlDocString, "text/html", "utf-8", null);
      }catch (Exception ex){
         ex.printStackTrace();
      }
   }

   /**
    * Reads only the current popover's headline aloud; QUEUE_FLUSH drops anything still being
    * spoken, so repeated presses restart speech instead of queuing it.
    */
   protected void doTextToSpeech(){
      try{
         if(mPopoversFragment != null){
            Popover pop = mPopoversFragment.getCurrentPopover();

            if(ttS != null && pop != null){
               String headline = pop.headline;

               // API 21 added the speak overload with a Bundle and an utterance id; both are
               // passed as null here.
               if(Build.VERSION.SDK_INT >= 21) {
                  ttS.speak(headline, TextToSpeech.QUEUE_FLUSH, null, null);
               }else{
                  ttS.speak(headline, TextToSpeech.QUEUE_FLUSH, null);
               }

            }
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   @Override
   protected int getLayout() {
      return R.layout.activity_mixed_reader_articlepopups;
   }

   /**
    * Each page fragment hands over its callback with its pager position; a later delivery for the
    * same position replaces the earlier one.
    */
   @Override
   public void deliver(Listeners.TextSizeUpdater passenger, int position) {
      try{
         //check we need to add a passenger
         if(passengers == null){
            passengers = new SparseArray<>();
         }

         passengers.put(position, passenger);

      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   /**
    * Selecting any page stops speech first. An advert is then considered only for pages above 0,
    * when the device is online and a container, a config and a non-zero frequency exist.
    */
   protected void pageSelected(int pageNum){
      try{
         //stop any text to speech playback when the page changes
         if(ttS != null){
            ttS.stop();
         }

         if(pageNum > 0){
            //check the app is connected to the internet
            if(StaticUtils.isConnected(this)){
               if(mInterstitialContainer != null && mInterstitialConfig != null){
                  //check the freq config is not 0
                  if(mInterstitialConfig.mFreq != 0){
                     //get current article we are going to show and workout if we need to show an interstitial
                     int freq = mInterstitialConfig.mFreq;
                     // Pages whose number is a multiple of the frequency get an advert; with mFreq
                     // 3 those are pages 3, 6, 9 and so on.
                     int remainder = pageNum % freq;

                     //we need to be a checked different value or the config must have changed
                     if(mPrevPage != pageNum || mConfigChanged){
                        //check the next number is larger or smaller
                        if(mPrevPage > pageNum){
                           mPageDirection = 1;
                        }else{
                           mPageDirection = -1;
                        }
                     }

                     boolean outToLeft = true;
                     if(mPageDirection == 1){
                        outToLeft = false;
                     }

                     // The container is told the direction on every qualifying selection, even
                     // when no advert is shown, so a later swipe-away matches.
                     mInterstitialContainer.setSwipeDirection(outToLeft);

                     //check remainder is 0
                     if(remainder == 0){
                        //check we are not on the same article and the interstitial is not already visible
                        if(pageNum != mPrevPage && mInterstitialContainer.getVisibility() != View.VISIBLE){
                           //show the interstitial
                           mInterstitialContainer.showInterstitial(outToLeft);
                        }
                     }
                  }
               }
            }
         }

         // After a configuration change this selection only clears the flag, so mPrevPage keeps
         // the page from before the change.
         if(mConfigChanged){
            mConfigChanged = false;
         }else{
            mPrevPage = pageNum;
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   /**
    * The toolbar is hidden so the advert covers the whole screen.
    */
   protected void shownInterstitial() {
      try{
         //hide toolbar
         if(mToolbarContainer != null){
            mToolbarContainer.setVisibility(View.GONE);
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   /**
    * Closes the advert in the given direction and always restores the toolbar, even when no
    * container exists.
    */
   protected void hideInterstitial(boolean outToLeft) {
      try{
         if(mInterstitialContainer != null){
            mInterstitialContainer.hideInterstitial(outToLeft);
         }

         //show toolbar
         if(mToolbarContainer != null){
            mToolbarContainer.setVisibility(View.VISIBLE);
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   /**
    * Missing values default to 0, so a first-time reader starts at the middle step.
    */
   private int getArticleTextSizeStepSharedPrefs(){
      //get shared prefs
      SharedPreferences sp = getSharedPreferences("userPreferences", MODE_PRIVATE);

      //get step from prefs
      return sp.getInt("articlePopupTextSizeStep", 0);
   }

   private void setArticleTextSizeStepSharedPrefs(){
      //get shared prefs
      SharedPreferences sp = getSharedPreferences("userPreferences", MODE_PRIVATE);

      //set step to prefs
      sp.edit().putInt("articlePopupTextSizeStep", mCurrentStep).commit();
   }

   /**
    * A back press while the advert is visible closes the advert, sliding it out to the left, and
    * stays on this screen; only otherwise does the parent handle it.
    */
   @Override
   public void onBackPressed(){
      try{
         if(mInterstitialContainer != null && mInterstitialContainer.getVisibility() == View.VISIBLE){
            hideInterstitial(true);
         }else{
            super.onBackPressed();
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   @Override
   public void onResume(){
      super.onResume();

      try{
         //resume interstitial if exists
         if(mInterstitialContainer != null){
            mInterstitialContainer.onResume();
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   /**
    * Speech is stopped when the activity leaves the foreground but the engine is kept for when it
    * resumes.
    */
   @Override
   protected void onPause(){
      try{
         //pause interstitial if exists
         if(mInterstitialContainer != null){
            mInterstitialContainer.onPause();
         }

         //stop TTS
         if(ttS != null){
            ttS.stop();
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }

      super.onPause();
   }

   /**
    * shutdown releases the speech engine; ttS is not used again after this.
    */
   @Override
   protected void onDestroy(){
      try{
         //destroy interstitial if exists
         if(mInterstitialContainer != null){
            mInterstitialContainer.onDestroy();
         }

         //shutdown TTS
         if(ttS != null){
            ttS.shutdown();
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }

      super.onDestroy();
   }

   /**
    * Only runs its logic when an advert container exists. It flags the change for pageSelected and
    * asks the advert whether to reload for the new orientation. With mFreq 3, page 6 (remainder 0)
    * always reloads, page 4 (remainder 1) reloads only in portrait, and page 5 never does. Page 1
    * never reloads.
    */
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);

      try{
         //flag the configuration change
         if(mInterstitialContainer != null){
            mConfigChanged = true;

            //determine the orientation
            boolean isPortrait = true;
            // Any orientation other than landscape is treated as portrait.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
               isPortrait = false;
            }

            //get the current page
            int currentPage = mPopoversFragment.getCurrentPosition();

            //get number of pages per interstitial
            int freq = mInterstitialConfig.mFreq;

            //get remainder of pages and freq
            int remainder = currentPage % freq;

            //check the interstitial exists
            boolean shouldRequestReload = false;

            if (mInterstitialContainer != null) {
               //skip page 1
               if (currentPage != 1) {
                  //determine if we need to update the interstitial dimensions
                  if (remainder == 0) {
                     shouldRequestReload = true;
                  } else if (remainder == 1 && isPortrait) {
                     shouldRequestReload = true;
                  }
               }
            }

            //request interstitial to reload if needed
            mInterstitialContainer.requestReload(shouldRequestReload);
         }
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

}
