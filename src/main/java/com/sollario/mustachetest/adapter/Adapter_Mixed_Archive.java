/*
 * Archive list adapter that reuses the base archive adapter's rows but resizes each cover image to
 * fixed dimension resources. It picks the broadsheet dimensions when the application's
 * mEditionBroadsheetImage flag is set. It also trades the two text lines: the title slot shows the
 * base subtitle text and the subtitle slot shows the base title text.
 */
package com.sollario.mustachetest.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_ArchiveRecycled;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.objects.EditionStub;

public class Adapter_Mixed_Archive extends Adapter_EditionContent_ArchiveRecycled
{
	public Adapter_Mixed_Archive(InfinityProApplication _application)
	{
		super(_application);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);

		try
		{
			if (viewHolder instanceof Adapter_EditionContent_Basic.EditionViewHolder)
			{
				Adapter_EditionContent_Basic.EditionViewHolder holder = (Adapter_EditionContent_Basic.EditionViewHolder) viewHolder;
				MustacheApplication _application = MustacheApplication.getInstance();

				// The params object is changed in place. The cast needs the image to sit in a
				// RelativeLayout; if it throws, the error is printed and the holder keeps its
				// original size.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
				// getDimension returns pixels as a float and the cast truncates, so 120.75 becomes
				// 120.
				int height = (int) parent.getContext().getResources().getDimension(R.dimen.section_archive_img_height);
				int width = (int) parent.getContext().getResources().getDimension(R.dimen.section_archive_img_width);

				if (_application.mEditionBroadsheetImage)
				{
					height = (int) parent.getContext().getResources().getDimension(R.dimen.section_archive_img_height_broadsheet);
					width = (int) parent.getContext().getResources().getDimension(R.dimen.section_archive_img_width_broadsheet);
				}

				params.height = height;
				params.width = width;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return viewHolder;
	}

	@Override
	protected String getTitleText(EditionStub edition)
	{
		return super.getSubtitleText(edition);
	}

	@Override
	protected String getSubtitleText(EditionStub edition)
	{
		return super.getTitleText(edition);
	}
}
