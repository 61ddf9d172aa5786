/*
 * Lays out phone section content as cards and loads their images with a fallback chain. getLayout
 * picks a header, standard or advert card for view types 0–2 and leaves every other type to the
 * superclass table adapter. loadImage tags each ImageView with the URL it asked for, so callbacks
 * that arrive after the view has been rebound to another URL are ignored. On failure it tries the
 * image handler's placeholder file and, if that also fails, the bundled placeholder drawable.
 * onBindViewHolder lets the superclass bind first, then sets the headline again with this
 * adapter's typeface.
 */
package com.sollario.mustachetest.adapter.sections;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Table;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.R;

public class Adapter_MixedSections_NeptunePhone extends Adapter_SectionContent_Table {

    public Adapter_MixedSections_NeptunePhone(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    protected int getLayout(int viewType) {
        if (viewType == 0) {
            return R.layout.card_article_neptune_header;
        } else if (viewType == 1) {
            return R.layout.card_article_neptune_standard;
        } else if (viewType == 2) {
            return R.layout.card_article_neptune_advert;
        }
        return super.getLayout(viewType);
    }

    @Override
    protected void loadImage(final ImageView imageView, String url) {
        // A null view is skipped, and exceptions from tagging or starting the load are logged
        // rather than thrown.
        if (imageView != null) {
            try {
                if (!TextUtils.isEmpty(url)) {
                    // The tag records the URL this view currently wants; both outer callbacks
                    // compare against it before touching the view.
                    imageView.setTag(url);
                    application.mImageHandler.loadImage(imageView, url, false, new Listeners.Listener_ImageLoader() {

                        @Override
                        public void complete(String resultedUrl) {
                            try {
                                // A different tag means the view was recycled and asked for
                                // another image, so this result is stale and ignored.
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
                                    // The placeholder path is turned into a file URL so the same
                                    // image handler can load it.
                                    String placeHolder = "file://" + application.mImageHandler.mPlaceHolderPath;
                                    // Retagging before the second load makes any late callback for
                                    // the original URL see a mismatch.
                                    imageView.setTag(placeHolder);
                                    // If the URL that just failed was already the placeholder, the
                                    // bundled drawable is set directly instead of repeating the
                                    // same load; the comparison ignores case.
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
                                                // Last resort when even the placeholder file cannot
                                                // be loaded.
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
                    // An empty or null URL shows the adapter's blank image without calling the
                    // image handler at all.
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

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The superclass binds first, so the headline set below is the last text written to the
        // title view.
        super.onBindViewHolder(holder, position);
        try {
            if (holder instanceof ArticleHolder) {
                // The position indexes mArticles directly, so the list must line up one-to-one
                // with adapter positions.
                Article article = mArticles.get(position);
                ArticleHolder articleHolder = (ArticleHolder) holder;
                loadText(articleHolder.titleTextView, article.Headline, mTypeface, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        try {
            if (holder instanceof ArticleHolder) {
                ArticleHolder articleHolder = (ArticleHolder) holder;
                ImageView imageView = articleHolder.imageView;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
