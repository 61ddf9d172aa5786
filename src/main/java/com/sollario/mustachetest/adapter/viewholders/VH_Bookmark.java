/*
 * Shows a menu item's title and styles it from the item's font. It can also switch the title
 * between the add-bookmark and remove-bookmark strings. bindViewHolder applies only the font
 * properties that are set: a nonzero color, a positive size, and a nonempty font name. The font
 * name also needs mMetaHelper from the base class. updateBookmarkButtonText picks the remove
 * string whenever isBookmarked returns a non-null list, even an empty one, and passes the chosen
 * string through the translation helper.
 */
package com.sollario.mustachetest.adapter.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollario.dynamicmenu.adapters.viewholders.VH_Base;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.helper.Mixed_ReaderHelper;
import com.sollario.readersdk.components.objects.SavedReaderPage;

import java.util.ArrayList;

public class VH_Bookmark extends VH_Base
{
    protected TextView mTitle;

    public VH_Bookmark(View itemView) {
        super(itemView);
        mTitle = (TextView) itemView.findViewById(R.id.card_title);
    }

    @Override
    public void bindViewHolder(IMenuItem itemToBind)
    {
        super.bindViewHolder(itemToBind);
        // Any exception from the font lookup is caught and printed, so the row still shows with
        // whatever styling was applied before the failure.
        try
        {
            if(itemToBind.getFont() != null)
            {
                if(itemToBind.getFont().getColor() != 0)
                    mTitle.setTextColor(itemToBind.getFont().getColor());
                if(itemToBind.getFont().getSize() > 0)
                    mTitle.setTextSize(itemToBind.getFont().getSize());
                if(mMetaHelper != null && !TextUtils.isEmpty(itemToBind.getFont().getName()))
                    mTitle.setTypeface(mMetaHelper.getFontHelper().getTypeFace(itemToBind.getFont().getName()));
            }
        }
        catch(Exception ex){ex.printStackTrace();}
    }

    public void updateBookmarkButtonText(Context context, Mixed_ReaderHelper readerHelper)
    {
        String titleString = mMetaHelper.getTranslationHelper().getTranslatedString(context.getString(R.string.reader_bookmark_add));
        if(readerHelper != null)
        {
            ArrayList<SavedReaderPage> savedPages = readerHelper.isBookmarked(readerHelper.mEditionStub);
            if(savedPages!=null)
                titleString = mMetaHelper.getTranslationHelper().getTranslatedString(context.getString(R.string.reader_bookmark_remove));
        }

        if(mTitle != null)
            mTitle.setText(titleString);
    }
}
