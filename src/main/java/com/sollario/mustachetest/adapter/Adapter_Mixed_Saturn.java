/*
 * Feeds a RecyclerView of editions, giving position zero a highlight card with read and archive
 * controls and later positions compact cards, each with a separate variant while that edition is
 * downloading. getItemViewType picks one of six type codes from the edition list and
 * ReaderManager's download state, onCreateViewHolder inflates the matching layout through
 * getLayout and wires the inherited click listeners, and onBindViewHolder fills in cover, title,
 * button label and progress. Inherited download callbacks find the bound holder through the
 * ListenerStub in mDownloadListenersMap and post progress, percentage text and button label to the
 * views. onViewRecycled clears the cover and progress before a holder is reused.
 */
package com.sollario.mustachetest.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.object.ListenerStub;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;

/**
 * Extends the basic edition adapter and overrides its view type, layout, bind and download
 * notification steps. Type codes it does not produce or recognise fall through to the base class.
 */
public class Adapter_Mixed_Saturn extends Adapter_EditionContent_Basic {

   /**
    * View type codes returned by getItemViewType. getLayout compares against their literal values
    * 0 to 5 rather than these names, so renumbering a constant means updating getLayout as well.
    */
   protected static final int POSITION_NORMAL = 0;
   protected static final int POSITION_ZERO_DOWNLOADING = 1;
   protected static final int POSITION_ZERO = 2;
   protected static final int NO_EDITIONS = 3;
   protected static final int EDITION_GUID_BLANK = 4;
   protected static final int EDITION_DOWNLOADING = 5;

   /**
    * Looked up once in the constructor and used for translated strings and the mixed style handler
    * used by every holder constructor.
    */
   protected MustacheApplication mApplication;
   protected String mDownloadingText;
   protected float mScreenDensity;
   protected int mTopMargin;

   /**
    * Colour applied to each highlight or edition title on every bind. It is public and read at
    * bind time, so a change takes effect for cards bound afterwards.
    */
   public int mTextColour = Color.BLACK;

   /**
    * Caches the translated downloading string, the screen density scale and the item offset in
    * pixels. If a lookup throws, the trace is printed and the remaining fields keep their Java
    * defaults.
    */
   public Adapter_Mixed_Saturn(InfinityProApplication _application) {
      super(_application);

      try {
         mApplication = MustacheApplication.getInstance();
         mDownloadingText = mApplication.getTranslatedString(R.string.str_downloading);
         mScreenDensity = StaticUtils.getScreenDensityScale(_application);
         mTopMargin = _application.getResources().getDimensionPixelSize(R.dimen.item_offset);

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Chooses a card type in this order: the list is null or empty (NO_EDITIONS), position zero
    * (highlight, downloading or not), an edition being downloaded, the "isBlank" guid marker, then
    * a normal card. Because the download check comes first, a downloading entry is never reported
    * as blank. For example, position 3 whose edition is downloading yields EDITION_DOWNLOADING
    * (5), and position 3 with guid "isBlank" and no download yields EDITION_GUID_BLANK (4).
    */
   @Override
   public int getItemViewType(int position) {

      try {
         if(mEditionList != null) {
            if(mEditionList.size() > 0) {
               if(position == 0) {

                  // A null stub at position zero still gets the plain highlight card.
                  EditionStub editionStub = (EditionStub)mEditionList.get(position);
                  if(editionStub != null) {
                     return ((ReaderManager.isDownloadingEdition(editionStub.mEditionGuid, editionStub.mPubGuid)) ? POSITION_ZERO_DOWNLOADING : POSITION_ZERO);
                  }

                  return POSITION_ZERO;
               }

               EditionStub editionStub = (EditionStub)mEditionList.get(position);
               if(editionStub != null) {
                  if(ReaderManager.isDownloadingEdition(editionStub.mEditionGuid, editionStub.mPubGuid)) {
                     return EDITION_DOWNLOADING;
                  }

                  if(editionStub.mEditionGuid.equals("isBlank")) {
                     return EDITION_GUID_BLANK;
                  }
               }

               return POSITION_NORMAL;

            } else {
               return NO_EDITIONS;
            }
         }
      } catch(Exception ex) {
         ex.printStackTrace();
      }
      // Reached when the list is null or any lookup throws, so such failures show the no editions
      // card.
      return NO_EDITIONS;
   }


   /**
    * Binds every HighlightViewHolder subtype, which covers the highlight, edition and both
    * downloading holders. Blank placeholders get no binding, and anything else, such as the no
    * editions card, is passed to the base adapter.
    */
   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

      try {

         if (holder instanceof HighlightViewHolder) {
            if (mEditionList != null && mEditionList.size() > 0) {
               EditionStub stub = (EditionStub) mEditionList.get(position);

               // Builds the cover URL from the template resource by filling the {EID} and {HEIGHT}
               // placeholders, then appends page number 1 and the publication guid as query
               // parameters.
               final String imageUrl = ReaderManager.getString(R.string.urls_getImage).replace("{EID}", stub.mEditionGuid).replace("{HEIGHT}", ReaderManager.mEditionCoverSize) + "&pnum=" + Integer.toString(1) + "&pguid=" + stub.mPubGuid;

               HighlightViewHolder viewHolder = (HighlightViewHolder)holder;

               // The URL is stored as the image view's tag before loading starts, which ties this
               // view to the cover it is currently showing.
               viewHolder.mEditionImage.setTag(imageUrl);
               application.mImageHandler.loadImage(viewHolder.mEditionImage, imageUrl, false);
               viewHolder.mTitle.setText(stub.mName);
               viewHolder.mTitle.setTextColor(mTextColour);

               // The shared click listeners are installed once per holder in onCreateViewHolder,
               // so the stub and position are attached to the clicked views on every bind to say
               // which edition a click refers to.
               viewHolder.itemView.setTag(R.id.tag_editionStub, stub);
               viewHolder.itemView.setTag(R.id.tag_recyclerPosition, position);

               if(viewHolder.mReadButton != null) {
                  viewHolder.mReadButton.setTag(R.id.tag_editionStub, stub);
                  viewHolder.mReadButton.setTag(R.id.tag_recyclerPosition, position);
               }
               viewHolder.mDownloadButton.setTag(R.id.tag_recyclerPosition, position);
               viewHolder.mDownloadButton.setTag(R.id.tag_editionStub, stub);
               if(viewHolder.mArchiveBar != null) {
                  viewHolder.mArchiveBar.setTag(R.id.tag_recyclerPosition, position);
               }

               // Already downloaded: plain edition cards turn the download button into a Read
               // button routed to mButtonClickListener, while other holders only relabel it as
               // downloaded and keep the listener they already have.
               if(ReaderManager.isDownloadedEdition(stub.mEditionGuid)) {

                  if(holder instanceof EditionViewHolder) {
                     if(viewHolder.mDownloadButtonText != null) {
                        viewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.Read));
                     }
                     viewHolder.mDownloadButton.setOnClickListener(mButtonClickListener);
                  } else {
                     if(viewHolder.mDownloadButtonText != null) {
                        viewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.Downloaded));
                     }

                  }

               } else {
                  //item is currently downloading or in download queue
                  if(holder instanceof DownloadingEditionViewHolder || holder instanceof DownloadingHighlightViewHolder) {
                     if(viewHolder.mDownloadButtonText != null) {
                        viewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.translations_editionDownloadQueued));
                     }
                     viewHolder.mDownloadButton.setOnClickListener(mSavedClickListener);
                  } else {
                     if(viewHolder.mDownloadButtonText != null) {
                        viewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.Download));
                     }
                     viewHolder.mDownloadButton.setOnClickListener(mSavedClickListener);
                  }
               }

               // Also matches DownloadingEditionViewHolder, because it extends
               // DownloadingHighlightViewHolder.
               if(holder instanceof DownloadingHighlightViewHolder) {

                  DownloadingHighlightViewHolder downloadingViewHolder = (DownloadingHighlightViewHolder) holder;

                  // Progress is looked up by edition guid. With no entry the card is reset to a
                  // queued state at 0%.
                  if (mDownloadProgress != null && mDownloadProgress.containsKey(stub.mEditionGuid)) {

                     Integer progress = mDownloadProgress.get(stub.mEditionGuid);
                     if(downloadingViewHolder.progressText != null) {

                        downloadingViewHolder.progressText.setTextColor(Color.WHITE);
                        // A stored progress of 42 is shown as "42%".
                        downloadingViewHolder.progressText.setText("" + progress + "%");

                        // Once progress reaches the integer resource threshold the percentage text
                        // is hidden, and below it the text is kept visible.
                        if(progress >= downloadingViewHolder.progressText.getResources().getInteger(R.integer.edition_saturn_progresscheck)) {
                           downloadingViewHolder.progressText.setVisibility(View.GONE);
                        } else {

                           downloadingViewHolder.progressText.setVisibility(View.VISIBLE);

                           //works out the progress position; the result is not applied
                           if(downloadingViewHolder.progressBar != null) {

                              RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downloadingViewHolder.progressText.getLayoutParams();
                              int measuredHeight = downloadingViewHolder.progressBar.getMeasuredHeight();
                              float progress01 = (float)progress / 100;
                              int progressY = Math.round((progress01 * measuredHeight));
                           }
                        }
                     }

                     // Puts the ring at the stored percentage, which matches the maximum of 100
                     // set in the holder constructor.
                     if(downloadingViewHolder.progressBar != null) {
                        downloadingViewHolder.progressBar.setProgress(progress);
                     }
                  } else {

                     if(downloadingViewHolder.progressText != null) {
                        downloadingViewHolder.progressText.setTextColor(Color.WHITE);
                        downloadingViewHolder.progressText.setText("0%");
                        if(downloadingViewHolder.mDownloadButtonText != null) {
                           downloadingViewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.translations_editionDownloadQueued));
                        }

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downloadingViewHolder.progressText.getLayoutParams();
                     }

                     downloadingViewHolder.progressBar.setProgress(0);
                     downloadingViewHolder.progressText.setVisibility(View.VISIBLE);
                  }

                  //listen for download progress
                  assignListener(stub, downloadingViewHolder, position);

               }
            }

         } else if(holder instanceof BlankEditionViewHolder) {
            //blank placeholders need no binding
         } else {

            super.onBindViewHolder(holder, position);

         }
      } catch(Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Inflates getLayout(viewType) and wires listeners once per holder: item taps, read buttons and
    * the archive bar go to mButtonClickListener, and download buttons go to mSavedClickListener.
    * Types not handled here are created by the base adapter.
    */
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      RecyclerView.ViewHolder viewHolder = null;

      try {
         if(viewType == POSITION_ZERO) {

            View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
            viewHolder = new HighlightViewHolder(view);
            HighlightViewHolder highlightViewHolder = (HighlightViewHolder)viewHolder;

            viewHolder.itemView.setOnClickListener(this.mButtonClickListener);
            // Only the position zero highlight card wires its archive bar and read button here.
            highlightViewHolder.mArchiveBar.setOnClickListener(mButtonClickListener);
            highlightViewHolder.mReadButton.setOnClickListener(this.mButtonClickListener);
            highlightViewHolder.mDownloadButton.setOnClickListener(this.mSavedClickListener);

         } else if(viewType == POSITION_NORMAL) {

            View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
            viewHolder = new EditionViewHolder(view);

            EditionViewHolder editionViewHolder = (EditionViewHolder)viewHolder;

            viewHolder.itemView.setOnClickListener(this.mButtonClickListener);
            editionViewHolder.mDownloadButton.setOnClickListener(this.mSavedClickListener);

         } else if(viewType == POSITION_ZERO_DOWNLOADING) {

            View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
            viewHolder = new DownloadingHighlightViewHolder(view);

            viewHolder.itemView.setOnClickListener(this.mButtonClickListener);
            DownloadingHighlightViewHolder downloadViewHolder = (DownloadingHighlightViewHolder)viewHolder;
            downloadViewHolder.mReadButton.setOnClickListener(this.mButtonClickListener);
            downloadViewHolder.mDownloadButton.setOnClickListener(this.mSavedClickListener);

         } else if(viewType == Adapter_Mixed_Saturn.EDITION_DOWNLOADING) {

            View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
            viewHolder = new DownloadingEditionViewHolder(view);

            viewHolder.itemView.setOnClickListener(this.mButtonClickListener);
            DownloadingEditionViewHolder downloadViewHolder = (DownloadingEditionViewHolder)viewHolder;

            // The downloading edition card starts with the untranslated Cancel string from the
            // application resources, while other labels in this class use getTranslatedString.
            downloadViewHolder.mDownloadButtonText.setText(mApplication.getString(R.string.Cancel));
            downloadViewHolder.mDownloadButton.setOnClickListener(this.mSavedClickListener);

         } else if(viewType == NO_EDITIONS) {

            View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
            viewHolder = new NoEditionsViewHolder(view);

         } else if(viewType == EDITION_GUID_BLANK) {

            View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
            viewHolder = new BlankEditionViewHolder(view);

         } else {
            viewHolder = super.onCreateViewHolder(parent, viewType);
         }

         if(viewHolder != null) {
            // A mainBackgroundColor of -1 means no override, so the layout's own background is
            // kept.
            if(mainBackgroundColor != -1) {
               viewHolder.itemView.setBackgroundColor(mainBackgroundColor);
            }
         }

      } catch(Exception e) {
         e.printStackTrace();
      }

      return viewHolder;
   }


   /**
    * After the base handling, relabels the button of the bound highlight card with the queued
    * string. The string resource id is passed directly to setText.
    */
   @Override
   protected void notifyEditionDownloadQueued(Listeners.EditionDownloadListener editionDownloadListener) {
      super.notifyEditionDownloadQueued(editionDownloadListener);

      try {
         if (mDownloadListenersMap != null) {
            ListenerStub packet = mDownloadListenersMap.get(editionDownloadListener);
            if (packet != null) {
               if (packet.mViewHolder instanceof HighlightViewHolder) {

                  DownloadingHighlightViewHolder viewHolder = (DownloadingHighlightViewHolder) packet.mViewHolder;

                  if (viewHolder.mDownloadButtonText != null) {
                     viewHolder.mDownloadButtonText.setText(R.string.translations_editionDownloadQueued);
                  }
               }
            }
         }
      } catch(Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Looks up the stub for the failed listener, then leaves the failure handling to the base
    * adapter.
    */
   @Override
   protected void notifyEditionDownloadFailed(Listeners.EditionDownloadListener editionDownloadListener, DownloaderException exception) {
      try {
         if(mDownloadListenersMap != null) {
            ListenerStub packet = mDownloadListenersMap.get(editionDownloadListener);
         }
      } catch(Exception ex){
         ex.printStackTrace();
      }
      super.notifyEditionDownloadFailed(editionDownloadListener, exception);
   }

   /**
    * Lets the base adapter handle completion first, then looks up the stub for the listener.
    */
   @Override
   protected void notifyEditionDownloadFinished(Listeners.EditionDownloadListener editionDownloadListener) {
      super.notifyEditionDownloadFinished(editionDownloadListener);
      try {
         if (mDownloadListenersMap != null) {
            ListenerStub packet = mDownloadListenersMap.get(editionDownloadListener);
         }

      } catch(Exception ex){
         ex.printStackTrace();
      }
   }

   /**
    * Runs the base handling, then updates the highlight card bound to this listener. Each change
    * is posted to the view, so it runs on the UI thread whatever thread delivers the callback.
    */
   @Override
   protected void notifyEditionDownloadProgress(final Listeners.EditionDownloadListener editionDownloadListener, final int progress) {
      super.notifyEditionDownloadProgress(editionDownloadListener, progress);

      try {
         if (mDownloadListenersMap != null) {
            ListenerStub packet = mDownloadListenersMap.get(editionDownloadListener);
            if(packet != null)
            {
               if (packet.mViewHolder instanceof HighlightViewHolder) {
                  final DownloadingHighlightViewHolder viewHolder = (DownloadingHighlightViewHolder) packet.mViewHolder;

                  if (viewHolder.progressBar != null) {
                     // Recolours the ring for the new progress through the style handler, animates
                     // it towards the value and makes it visible.
                     viewHolder.progressBar.post(new Runnable() {
                        @Override
                        public void run() {

                           try {
                              if (viewHolder.progressBar instanceof CircularProgressBar) {
                                 CircularProgressBar progressBar = viewHolder.progressBar;

                                 application.mStyleHandler.setProgressColor(progressBar, progress);
                                 animateProgressBar(progressBar, progress);
                                 viewHolder.progressBar.setVisibility(View.VISIBLE);
                              }
                           } catch (Exception ex) {
                              ex.printStackTrace();
                           }
                        }
                     });
                  }

                  if (viewHolder.progressText != null) {
                     // Writes the percentage, so a progress of 75 shows "75%", and makes the text
                     // visible again in case bind had hidden it at the threshold.
                     viewHolder.progressText.post(new Runnable() {
                        @Override
                        public void run() {
                           try {
                              if (viewHolder.progressText instanceof TextView) {
                                 TextView progressText = viewHolder.progressText;
                                 progressText.setText(String.valueOf(progress) + "%");
                                 viewHolder.progressText.setVisibility(View.VISIBLE);
                              }
                           } catch (Exception ex) {
                              ex.printStackTrace();
                           }
                        }
                     });
                  }

                  //change button text
                  if (progress > 0 && viewHolder.mDownloadButtonText != null) {
                     viewHolder.mDownloadButtonText.post(new Runnable() {
                        @Override
                        public void run() {
                           try {
                              viewHolder.mDownloadButtonText.setText(R.string.button_cancel);
                           } catch (Exception ex) {
                              ex.printStackTrace();
                           }
                        }
                     });
                  }
               }
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Clears the cover so a reused holder does not show the previous edition's image while the new
    * one loads, and resets downloading holders to 0% so stale progress is not shown.
    */
   @Override
   public void onViewRecycled(RecyclerView.ViewHolder holder) {
      super.onViewRecycled(holder);

      try {
         if (holder instanceof HighlightViewHolder) {
            HighlightViewHolder viewHolder = (HighlightViewHolder) holder;

            // Clear the old cover image
            if (viewHolder.mEditionImage instanceof View) {
               // Both the drawable and the bitmap are cleared, and the image is then reloaded from
               // the URL on the next bind.
               viewHolder.mEditionImage.setImageDrawable(null);
               viewHolder.mEditionImage.setImageBitmap(null);
            }

            if (holder instanceof DownloadingHighlightViewHolder) {
               DownloadingHighlightViewHolder downloadingViewHolder = (DownloadingHighlightViewHolder) holder;

               // reset progress items
               downloadingViewHolder.progressBar.setProgress(0);
               downloadingViewHolder.progressText.setText("0%");
               downloadingViewHolder.progressText.setVisibility(View.VISIBLE);
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Maps type codes to layouts: 2 (POSITION_ZERO) uses the saturn card, 1 its downloading
    * variant, 0 and 4 (normal and blank) share the card without controls, 3 the no editions card
    * and 5 the downloading card without controls. Other codes use the base adapter's layout.
    */
   @Override
   protected int getLayout(int viewType) {
      return viewType == 2 ? R.layout.card_edition_saturn :
            viewType == 1 ? R.layout.card_edition_saturn_downloading :
                  (viewType == 0 || viewType == 4 ? R.layout.card_edition_nocontrols :
                        (viewType == 3 ? R.layout.card_edition_noeditions :
                              (viewType == 5 ? R.layout.card_edition_nocontrols_downloading : super.getLayout(viewType))));
   }

   /**
    * Holds the views shared by every edition card. The read button, archive bar, title and icon
    * may be absent from a layout, so the bind and style code checks them for null.
    */
   public class HighlightViewHolder extends RecyclerView.ViewHolder {
      public ImageView mEditionImage;
      public TextView mTitle;
      public View mArchiveBar;
      public TextView mDownloadButtonText;
      public ImageView mDownloadButtonIcon;
      public TextView mArchiveBarText;
      public Button mReadButton;
      public View mDownloadButton;

      public HighlightViewHolder(View itemView) {
         super(itemView);

         try {

            this.mReadButton = (Button) itemView.findViewById(R.id.editionContent_readEditionButton);
            this.mDownloadButton = itemView.findViewById(R.id.editionContent_downloadEditionButton);
            // The download label and icon are looked up inside the download button, not the whole
            // card.
            this.mDownloadButtonText = (TextView) this.mDownloadButton.findViewById(R.id.editionContent_downloadEditionText);
            this.mDownloadButtonIcon = (ImageView) this.mDownloadButton.findViewById(R.id.editionContent_downloadEditionIcon);
            this.mEditionImage = (ImageView) itemView.findViewById(R.id.editionContent_editionImage);

            //apply the style
            if(this.mReadButton != null) {
               // Applies the mixed read and download button styles, then hides the download icon
               // so the button shows only its label.
               mApplication.getMixedStyleHandler().modifyButtonStyleToRead(mReadButton);
            }
            if(this.mDownloadButton != null) {
               mApplication.getMixedStyleHandler().modifyButtonStyleToDownload(mDownloadButton);
               if(this.mDownloadButtonIcon != null) {
                  if (mDownloadButtonIcon.getVisibility() == View.VISIBLE) {
                     mDownloadButtonIcon.setVisibility(View.GONE);
                  }
               }
            }

            this.mTitle = (TextView) itemView.findViewById(R.id.edition_title);
            this.mArchiveBar = itemView.findViewById(R.id.archive_bar);

            // The archive bar is styled and its label looked up only when the bar is a
            // LinearLayout. In other layouts mArchiveBarText stays null.
            if (this.mArchiveBar instanceof LinearLayout) {
               mApplication.getMixedStyleHandler().modifyArchiveBtnStyle((LinearLayout)mArchiveBar);
               this.mArchiveBarText = (TextView)itemView.findViewById(R.id.archive_bar_text);
            }


         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
   }

   /**
    * Adds the circular progress ring and percentage text used by cards whose edition is
    * downloading. The base constructor runs first, so the buttons are found and styled before the
    * ring is set up.
    */
   public class DownloadingHighlightViewHolder extends HighlightViewHolder {
      public CircularProgressBar progressBar;
      public ProgressBar indeterminateProgressBar;
      public TextView progressText;

      public DownloadingHighlightViewHolder(View itemView) {

         super(itemView);

         try {
            this.progressBar = (CircularProgressBar) itemView.findViewById(R.id.editionContent_progressBar);

            String defaultProgressColour = "#eeffffff";
            int defaultProgressColorInt = Color.parseColor(defaultProgressColour);

            // Gives the ring its colour for progress 0 before anything is drawn, the same call the
            // progress callback repeats with each new value.
            application.mStyleHandler.setProgressColor(this.progressBar, 0);
            float density = itemView.getContext().getResources().getDisplayMetrics().density;
            // The stroke is 8 dp converted to pixels, so on a density of 2.0 it is 16 pixels.
            progressBar.setStrokeWidth(((int)(8 * density)));
            progressBar.setShowRemaining(false);

            int diameter = (int)itemView.getContext().getResources().getDimension(R.dimen.section_archive_circularProgress_radius);

            // The ring is a square of the dimension resource's size, centred in its RelativeLayout
            // parent. A maximum of 100 lets progress values be passed directly as percentages.
            RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(diameter, diameter);
            progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            this.progressBar.setLayoutParams(progressBarParams);
            this.progressBar.setMax(100);
            this.progressBar.setProgress(0);

            this.progressText = (TextView) itemView.findViewById(R.id.editionContent_progressText);
            if (this.progressText != null) {
               // tintColour comes from the base adapter, but bind later sets this text to white.
               progressText.setTextColor(tintColour);
            }

         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
   }

   /**
    * Compact card for a normal edition. It runs after the base constructor, so the archive button
    * style replaces the download style already applied to its download button.
    */
   public class EditionViewHolder extends HighlightViewHolder {
      public EditionViewHolder(View view) {
         super(view);

         if(this.mDownloadButton != null) {
            mApplication.getMixedStyleHandler().modifyArchiveBtnStyle(this.mDownloadButton);
         }
      }
   }

   /**
    * Compact card for an edition being downloaded, with the ring and text from its parent. As with
    * EditionViewHolder, the archive button style is applied last and wins.
    */
   public class DownloadingEditionViewHolder extends DownloadingHighlightViewHolder {
      public DownloadingEditionViewHolder(View itemView) {
         super(itemView);

         if(this.mDownloadButton != null) {
            mApplication.getMixedStyleHandler().modifyArchiveBtnStyle(this.mDownloadButton);
         }
      }
   }

   /**
    * Card shown for an empty or missing edition list, whose message is tinted with the base
    * adapter's tintColour.
    */
   public class NoEditionsViewHolder extends RecyclerView.ViewHolder {
      public TextView mNoEditionsText;

      public NoEditionsViewHolder(View itemView) {
         super(itemView);

         try {

            this.mNoEditionsText = (TextView)itemView.findViewById(R.id.editionContent_nocontent_text);

            // The instanceof test also acts as a null check when the layout has no such text view.
            if(this.mNoEditionsText instanceof TextView) {
               this.mNoEditionsText.setTextColor(tintColour);
            }

         } catch(Exception ex) {
            ex.printStackTrace();
         }
      }
   }

   /**
    * Placeholder card for entries whose guid is the "isBlank" marker, and onBindViewHolder skips
    * it.
    */
   public class BlankEditionViewHolder extends RecyclerView.ViewHolder {

      public TextView mText1;
      public TextView mText2;
      public ImageView mImageView;

      public BlankEditionViewHolder(View itemView) {
         super(itemView);

         try {

            mText1 = (TextView)itemView.findViewById(R.id.edition_title);
            if(mText1 != null) {
               // INVISIBLE rather than GONE keeps the title, subtitle and image taking up their
               // space, so the placeholder stays the same size as a real card.
               mText1.setVisibility(View.INVISIBLE);
            }

            mText2 = (TextView)itemView.findViewById(R.id.edition_subtitle);
            if(mText2 != null) {
               mText2.setVisibility(View.INVISIBLE);
            }

            mImageView = (ImageView)itemView.findViewById(R.id.edition_imageView);
            if(mImageView != null) {
               mImageView.setVisibility(View.INVISIBLE);
            }

         } catch(Exception ex) {
            ex.printStackTrace();
         }
      }
   }
}
