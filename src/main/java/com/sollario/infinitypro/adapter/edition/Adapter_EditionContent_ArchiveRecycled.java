/*
 * Shows archived editions in a RecyclerView using two card kinds: view type 1 when ReaderManager
 * reports that the edition is downloading, and 0 otherwise. getItemViewType picks the type,
 * getLayout maps it to a layout, and onCreateViewHolder builds the matching holder.
 * onBindViewHolder then fills in the subtitle, the download button or the progress ring, using
 * mEditionList and mDownloadProgress from the base adapter. onViewRecycled clears what binding
 * set, so a reused holder never shows another edition's state. Both holder kinds extend
 * ArchiveEditionViewHolder, which adds the subtitle.
 */
package com.sollario.infinitypro.adapter.edition;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

public class Adapter_EditionContent_ArchiveRecycled extends Adapter_EditionContent_Basic {

    /**
     * Holder for editions that are not downloading; its download button triggers the base
     * adapter's mSavedClickListener.
     */
    public class ArchiveButtonViewHolder extends ArchiveEditionViewHolder {


        public RelativeLayout downloadButton;
        public View downloadIcon, imageViewCover;

        public ArchiveButtonViewHolder(View itemView) {
            super(itemView);
            try {
                downloadIcon = itemView.findViewById(R.id.edition_downloadicon);
                downloadButton = (RelativeLayout) itemView.findViewById(R.id.edition_downloadbutton);
                imageViewCover = itemView.findViewById(R.id.edition_imageViewCover);
                //Assign our layout listener
                downloadButton.setOnClickListener(mSavedClickListener);
                // If any lookup above throws, the later fields stay null and the error is only
                // printed.
                if(application.mStyleHandler != null) {
                    // The cast assumes the download icon is an ImageView; a ClassCastException is
                    // caught below.
                    application.mStyleHandler.applyTint(((ImageView)downloadIcon).getDrawable(), application.mStyleHandler.getScrollerForegroundColour());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holder for editions that are downloading; it builds its progress views in code and adds them
     * to the inflated container.
     */
    public class ArchiveDownloadingViewHolder extends ArchiveEditionViewHolder {


        public TextView progressText;
        public CircularProgressBar progressBar;
        public ProgressBar indeterminateProgressBar;
        public RelativeLayout progressContainer;

        public ArchiveDownloadingViewHolder(View itemView) {
            super(itemView);
            try {
                progressText = (TextView) itemView.findViewById(R.id.edition_downloadingtext);
                // The instanceof test also rejects null, so the typeface is applied only when the
                // view was found.
                if (progressText instanceof TextView) {
                    if (mTypeface != null) {
                        progressText.setTypeface(mTypeface);
                    }
                }
                progressContainer = (RelativeLayout) itemView.findViewById(R.id.edition_downloading);
                // The ring is created here rather than inflated, and it starts with the colour for
                // 0 percent.
                progressBar = new CircularProgressBar(itemView.getContext(), null);
                application.mStyleHandler.setProgressColor(progressBar, 0);
                //Apply style sizing
                final float density = itemView.getContext().getResources().getDisplayMetrics().density;
                // The stroke is 8dp converted to pixels; for example, at density 2.0 it is 16px.
                progressBar.setStrokeWidth((int) (8f * density));

                progressBar.setShowRemaining(false);

                // The radius dimension is used as both width and height, so the ring sits in a
                // square box of that many pixels.
                int radius = (int)itemView.getContext().getResources().getDimension(R.dimen.section_archive_circularProgress_radius);
                //Apply same CircularProgress params here
                RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(radius, radius);
                progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

                progressBar.setLayoutParams(progressBarParams);
                // A maximum of 100 lets the stored download percentage be passed straight to
                // setProgress.
                progressBar.setMax(100);

                progressContainer.addView(progressBar);

                progressBar.setVisibility(View.VISIBLE);
                // The spinner reuses the ring's params, so it occupies the same centred box; it
                // starts GONE, so only the ring shows.
                indeterminateProgressBar = new ProgressBar(itemView.getContext());
                indeterminateProgressBar.setIndeterminate(true);
                indeterminateProgressBar.setIndeterminateDrawable(itemView.getContext().getResources().getDrawable(R.drawable.circularprogressbar_indeterminate));
                indeterminateProgressBar.setLayoutParams(progressBarParams);

                progressContainer.addView(indeterminateProgressBar);
                indeterminateProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared base for both archive holders; it adds a subtitle tinted with tintColour and set in
     * the adapter typeface.
     */
    public class ArchiveEditionViewHolder extends Adapter_EditionContent_Basic.EditionViewHolder {

        public TextView subtitle;

        public ArchiveEditionViewHolder(View itemView) {
            super(itemView);
            try {
                subtitle = (TextView) itemView.findViewById(R.id.edition_subtitle);
                if (subtitle instanceof TextView) {
                    subtitle.setTextColor(tintColour);
                    if (mTypeface != null) {
                        subtitle.setTypeface(mTypeface);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any failure, a null or empty list, or an edition that is not downloading all give type 0.
     */
    @Override
    public int getItemViewType(int position) {
        int result = 0;
        try {
            // A position outside the list throws, which is caught below, so the method still
            // returns 0.
            if (mEditionList != null && mEditionList.size() > 0) {
                EditionStub edition = mEditionList.get(position);
                if(ReaderManager.isDownloadingEdition(edition.mEditionGuid, edition.mPubGuid)) {
                    result = 1;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View view;
        try {
            // Both branches inflate through getLayout, so the holder class and the layout always
            // come from the same viewType.
            if(viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                viewHolder = new ArchiveDownloadingViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                viewHolder = new ArchiveButtonViewHolder(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewHolder;
    }

    @Override
    protected int getLayout(int viewType) {
        int result = 0;
        try {
            if(viewType == 1) {
                result = R.layout.card_edition_archivedownloading;
            } else {
                result = R.layout.card_edition_archive;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = super.getLayout(viewType);
        }
        return result;
    }

    public Adapter_EditionContent_ArchiveRecycled(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binding runs first, and the archive-specific fields are layered on top of it.
        super.onBindViewHolder(holder, position);

        try {
            if (mEditionList != null && mEditionList.size() > 0) {
                EditionStub stub = mEditionList.get(position);
                // Both concrete holders pass this check, so every archive card gets its subtitle
                // set.
                if(holder instanceof ArchiveEditionViewHolder) {
                    ArchiveEditionViewHolder editionViewHolder = (ArchiveEditionViewHolder)holder;
                    if (stub != null) {
                        editionViewHolder.subtitle.setText(getSubtitleText(stub));
                    }
                }
                if(holder instanceof ArchiveButtonViewHolder) {
                    ArchiveButtonViewHolder buttonViewHolder = (ArchiveButtonViewHolder)holder;
                    if (stub != null) {
                        View imgCoverCover = buttonViewHolder.imageViewCover;
                        RelativeLayout downloadButton = buttonViewHolder.downloadButton;
                        // The stub and position are tagged on the button so the shared click
                        // listener can tell which edition was tapped.
                        downloadButton.setTag(R.id.tag_editionStub, stub);
                        downloadButton.setTag(R.id.tag_recyclerPosition, position);

                        // Both branches set visibility because holders are reused; recycling hides
                        // the button, so this is what shows it again.
                        if (ReaderManager.isDownloadedEdition(stub.mEditionGuid)) {
                            downloadButton.setVisibility(View.GONE);
                            imgCoverCover.setVisibility(View.GONE);
                        } else {
                            downloadButton.setVisibility(View.VISIBLE);
                            imgCoverCover.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if(holder instanceof ArchiveDownloadingViewHolder) {
                    ArchiveDownloadingViewHolder downloadingViewHolder = (ArchiveDownloadingViewHolder)holder;
                    if (stub != null) {
                        // Progress changes only when an entry exists; otherwise the holder keeps
                        // its reset 0%. For example, a value of 42 shows "42%" and fills 42 of
                        // 100.
                        if(mDownloadProgress != null && mDownloadProgress.containsKey(stub.mEditionGuid)) {
                            Integer downloadPercentage = mDownloadProgress.get(stub.mEditionGuid);
                            downloadingViewHolder.progressText.setText(downloadPercentage.intValue() + "%");
                            application.mStyleHandler.setProgressColor(downloadingViewHolder.progressBar, downloadPercentage);
                            downloadingViewHolder.progressBar.setProgress(downloadPercentage);
                        }

                        assignListener(stub, downloadingViewHolder, position);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The subtitle and the title come from the same name, formatted by sortDate with false here
     * and with true for the title.
     */
    protected String getSubtitleText(EditionStub stub) {
        return (sortDate(stub.mName, false));
    }

    @Override
    protected String setTitleText(EditionStub stub) {
        // An empty title is returned if formatting throws.
        String text = "";
        try {
            text = sortDate(stub.mName, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return text;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clears what onBindViewHolder set, so a reused holder starts blank until it is bound
        // again.
        super.onViewRecycled(holder);

        try {
            if(holder instanceof ArchiveButtonViewHolder) {
                ArchiveButtonViewHolder buttonViewHolder = (ArchiveButtonViewHolder) holder;

                buttonViewHolder.downloadButton.setVisibility(View.GONE);
                buttonViewHolder.textView.setText("");
                buttonViewHolder.subtitle.setText("");
                // Both the drawable and the bitmap are cleared, and the image is hidden.
                buttonViewHolder.imageView.setImageDrawable(null);
                buttonViewHolder.imageView.setImageBitmap(null);
                buttonViewHolder.imageView.setVisibility(View.INVISIBLE);
            }
            if(holder instanceof  ArchiveDownloadingViewHolder) {
                ArchiveDownloadingViewHolder downloadingViewHolder = (ArchiveDownloadingViewHolder)holder;
                // Resetting to 0 means a reused holder whose edition has no progress entry yet
                // shows 0% rather than an old value.
                downloadingViewHolder.progressBar.setProgress(0f);
                application.mStyleHandler.setProgressColor(downloadingViewHolder.progressBar, 0);
                downloadingViewHolder.progressText.setText("0%");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
