/*
 * Drives the tablet front-page section grid. getItemViewType assigns each row a type from its
 * position, orientation, screen size and whether a cover wrap or cube ad is present; getLayout
 * maps that type to a row layout, and onCreateViewHolder builds styled holders for two of the
 * types. Portrait rows repeat in blocks of four, while landscape rows alternate between two kinds.
 * Unhandled types fall back to the superclass front-page adapter, as do getItemViewType and
 * onCreateViewHolder after an exception. Images load through the same tag-checked chain as the
 * phone sections adapter: requested URL, placeholder file, then bundled drawable.
 */
package com.sollario.mustachetest.adapter.sections;

import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Magazine;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_News_FrontPage;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Panel;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.mustachetest.R;

public class Adapter_MixedSections_NeptuneTablet extends Adapter_SectionContent_News_FrontPage {

    public Adapter_MixedSections_NeptuneTablet(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    protected int getLayout(int viewType) {
        // Types 0 and 9 share the triple-article row; the other types are matched below, and
        // unlisted ones such as 4 and 10 are left to the superclass.
        if (viewType != 0 && viewType != 9) {
            if (viewType == 1) {
                return R.layout.row_section_neptune_triplelinear;
            } else if (viewType == 2) {
                return R.layout.row_section_neptune_doubletext;
            } else if (viewType == 3) {
                return R.layout.row_section_neptune_header;
            } else if (viewType == 5) {
                return R.layout.row_section_neptune_quintuplearticle;
            } else if (viewType == 6) {
                return R.layout.row_section_neptune_cubead;
            } else if (viewType == 7) {
                return R.layout.row_section_neptune_quintuple_cubead;
            } else if (viewType == 11) {
                return R.layout.row_section_neptune_triplearticle_header;
            } else if (viewType == 12) {
                return R.layout.row_section_neptune_single;
            }
            return super.getLayout(viewType);
        }
        return R.layout.row_section_neptune_triplearticle;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Type 2 reuses the magazine adapter's double-text holder, which has two article
            // panels, so each panel's background, headline and description is styled separately.
            if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription holder = new Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription(view, mArticleClickListener, mArticleLongClickListener);
                application.mStyleHandler.applyBackground(holder.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyBackground(holder.mArticle2, false, usesWhite, true);
                application.mStyleHandler.applyHeadlineColour(holder.mHeadline);
                application.mStyleHandler.applyHeadlineColour(holder.mHeadline2);
                application.mStyleHandler.applyBodyColour(holder.mDescription);
                application.mStyleHandler.applyBodyColour(holder.mDescription2);
                return holder;
            } else if (viewType == 12) {
                View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                Adapter_SectionContent_Panel.TabletHolder_SingleArticle_Description holder = new Adapter_SectionContent_Panel.TabletHolder_SingleArticle_Description(view, mArticleClickListener, mArticleLongClickListener);
                application.mStyleHandler.applyBackground(holder.mArticle, false, usesWhite, true);
                application.mStyleHandler.applyHeadlineColour(holder.mHeadline);
                application.mStyleHandler.applyBodyColour(holder.mDescription);
                return holder;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for every other type and after any exception while inflating or styling the two
        // custom holders.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected int getLastItemViewType(int chain) {
        switch (chain) {
            case 1:
                return 12;
            case 2:
                return 2;
            case 3:
                return 1;
            case 4:
                return 4;
        }
        return 12;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // A cover wrap takes the first row, so the remaining rows are shifted by one
            int normalizedPosition = position;
            if (mCoverWrap != null) {
                // The cover wrap row itself is always type 10.
                if (position == 0) {
                    return 10;
                }
                normalizedPosition--;
            }

            // An explicit type stored in mViewType wins over the computed pattern; the lookup uses
            // the raw position rather than the shifted one, and -1 marks no entry.
            int viewType = mViewType.get(position, -1);
            if (viewType != -1) {
                return viewType;
            }

            // Any orientation other than portrait, including undefined, uses the alternating
            // landscape pattern.
            if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
                // Odd rows become quintuple-article rows, or the cube-ad variant when an ad
                // exists; e.g. with a cover wrap and no explicit entry, position 4 has
                // normalizedPosition 3 and gets 7 or 5.
                if (normalizedPosition != 0 && normalizedPosition % 2 != 0) {
                    if (mCubeAd != null) {
                        return 7;
                    }
                    return 5;
                }
                // Even rows use the triple-article header row on extra-large tablets, and type 4,
                // whose layout comes from the superclass, elsewhere.
                if (application.isXLargeTablet()) {
                    return 11;
                }
                return 4;
            }

            // Portrait cycles through header, triple linear, triple article and double text for
            // remainders 0, 1, 2 and 3; e.g. normalizedPosition 6 has remainder 2 and gets type 0.
            if (normalizedPosition % 4 == 0) {
                return 3;
            }
            // On extra-large tablets with a cube ad, the double-text slot becomes the cube-ad row;
            // e.g. normalizedPosition 7 gets 6 instead of 2.
            if (mCubeAd != null && normalizedPosition % 4 == 3 && normalizedPosition > 1 && application.isXLargeTablet()) {
                return 6;
            }
            if (normalizedPosition % 4 == 1) {
                return 1;
            }
            if (normalizedPosition % 4 == 2) {
                return 0;
            }
            if (normalizedPosition % 4 == 3) {
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For non-negative positions every remainder returns above, so this is reached only after
        // an exception or with a negative normalizedPosition.
        return super.getItemViewType(position);
    }

    @Override
    protected void loadImage(final ImageView imageView, String url) {
        if (imageView != null) {
            try {
                if (!TextUtils.isEmpty(url)) {
                    // Tagging with the requested URL lets the callbacks detect that a recycled
                    // view has since asked for another image.
                    imageView.setTag(url);
                    application.mImageHandler.loadImage(imageView, url, false, new Listeners.Listener_ImageLoader() {

                        @Override
                        public void complete(String resultedUrl) {
                            try {
                                // A different tag means this result belongs to an earlier binding,
                                // so the view is left alone.
                                if (imageView != null && imageView.getTag().equals(resultedUrl)) {
                                    if (imageView.getVisibility() != View.VISIBLE) {
                                        imageView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(String resultedUrl) {
                            try {
                                if (imageView != null && imageView.getTag().equals(resultedUrl)) {
                                    // Falls back to the image handler's placeholder file,
                                    // retagging first so any late callback for the failed URL is
                                    // ignored.
                                    String placeHolder = "file://" + application.mImageHandler.mPlaceHolderPath;
                                    imageView.setTag(placeHolder);
                                    // When the placeholder itself was what failed, the bundled
                                    // drawable is set instead of repeating the same load.
                                    if (!placeHolder.equalsIgnoreCase(resultedUrl)) {
                                        application.mImageHandler.loadImage(imageView, placeHolder, false, new Listeners.Listener_ImageLoader() {

                                            @Override
                                            public void complete(String resultedUrl) {
                                                if (imageView.getVisibility() != View.VISIBLE) {
                                                    imageView.setVisibility(View.VISIBLE);
                                                }
                                            }

                                            @Override
                                            public void failed(String resultedUrl) {
                                                // Last resort when the placeholder file also fails
                                                // to load.
                                                imageView.setImageResource(R.drawable.placeholder);
                                                if (imageView.getVisibility() != View.VISIBLE) {
                                                    imageView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                    } else {
                                        imageView.setImageResource(R.drawable.placeholder);
                                        if (imageView.getVisibility() != View.VISIBLE) {
                                            imageView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // An empty or null URL shows the blank image and skips the image handler.
                    imageView.setImageDrawable(mBlankImage);
                    if (imageView.getVisibility() != View.VISIBLE) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
