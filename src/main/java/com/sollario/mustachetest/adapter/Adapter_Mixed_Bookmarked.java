/*
 * Bookmarks list adapter built on the base saved-content adapter. It swaps in a holder that also
 * finds a section label and a subscriber tag, and gives rows a grey selected background. After the
 * base bind it fills the section, shows the tag for protected articles, and marks the section
 * selected for rows found in mSelected. Each extra step is wrapped so that a failure falls back to
 * the base behaviour.
 */
package com.sollario.mustachetest.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent;
import com.sollario.infinitypro.adapter.Adapter_Bookmarked;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

public class Adapter_Mixed_Bookmarked extends Adapter_Bookmarked
{
	public Adapter_Mixed_Bookmarked(InfinityProApplication _application)
	{
		super(_application);

		try
		{
			MustacheApplication app = MustacheApplication.getInstance();

			// A tint colour already set by the base constructor is kept; only zero is replaced by
			// the headline font colour.
			if (app.mStyleHandler != null && mTintColour == 0)
				mTintColour = _application.mStyleHandler.getHeadlineFontColour();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);

		try
		{
			if (viewHolder instanceof Adapter_Basic_SavedContent.SavedContentHolder)
			{
				// Only holders built by getViewHolder below get the grey selected background on
				// their container.
				if (viewHolder instanceof SavedArticleContentHolder)
				{
					try
					{
						SavedArticleContentHolder holder = (SavedArticleContentHolder) viewHolder;
						int highlight = application.getResources().getColor(R.color.FeedAppDefaultGrey);
						application.mStyleHandler.applyBackgroundSelected(holder.container, highlight, true);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		catch (Throwable e)
		{
		}

		return viewHolder;
	}

	@Override
	protected Adapter_Basic_SavedContent.SavedContentHolder getViewHolder(View layoutView, int viewType)
	{
		Adapter_Basic_SavedContent.SavedContentHolder holder;
		try
		{
			// If building the extended holder throws, the base holder is used instead. The bind
			// step below then skips the extra fields because its instanceof check fails.
			holder = new SavedArticleContentHolder(layoutView, mArticleClickListener);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			holder = super.getViewHolder(layoutView, viewType);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, int position)
	{
		super.onBindViewHolder(vh, position);

		try
		{
			// Saved items that are not articles keep only the base bind.
			Object saved = mSavedContent.get(position);
			if (saved instanceof Article && vh instanceof SavedArticleContentHolder)
			{
				Article saveItem = (Article) saved;
				SavedArticleContentHolder holder = (SavedArticleContentHolder) vh;

				if (holder.mSection != null)
					holder.mSection.setText(getSectionText(saveItem));

				if (saveItem.Protected)
					holder.mSubscriberTag.setVisibility(View.VISIBLE);
				else
					holder.mSubscriberTag.setVisibility(View.GONE);

				// indexOfKey is non-negative exactly when the position is a key in mSelected, so
				// rows the base adapter marks as selected show their section label in the selected
				// state.
				if (mSelected.indexOfKey(position) >= 0)
				{
					if (holder.mSection != null)
						holder.mSection.setSelected(true);
				}
				else
				{
					if (holder.mSection != null)
						holder.mSection.setSelected(false);
				}
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Subclasses can override this to show other section text; by default it is the article's
	 * Section field as stored.
	 */
	protected String getSectionText(Article article)
	{
		return article.Section;
	}

	protected static class SavedArticleContentHolder extends Adapter_Basic_SavedContent.SavedContentHolder
	{
		public View mSubscriberTag;
		public TextView mSection;

		public SavedArticleContentHolder(View itemView, Listeners.Listener_SavedClickListener listener)
		{
			super(itemView, listener);

			mSection = (TextView) itemView.findViewById(R.id.savedContent_section);
			mSubscriberTag = (View) itemView.findViewById(R.id.article_paidContentTag);
		}
	}
}
