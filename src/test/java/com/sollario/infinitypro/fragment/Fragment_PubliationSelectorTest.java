package com.sollario.infinitypro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.infinitypro.component.helper.StyleHandler;
import com.sollario.infinitypro.object.AppConfig;
import com.sollario.infinitypro.object.config.AppConfig_Content;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The publication selector on a phone: each publication with its latest edition.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InfinityProApplication.class)
public class Fragment_PubliationSelectorTest {

    private static AppConfig_Publication publication(String guid, String name) {
        AppConfig_Publication publication = new AppConfig_Publication();
        publication.mPublicationGuid = guid;
        publication.mPublicationName = name;
        return publication;
    }

    @Test
    public void aPublicationWithoutEditionsLeavesTheOthersRowsTheirOwn() {
        InfinityProApplication app = InfinityProApplication.getInstance();
        app.isPhone = true;
        app.mStyleHandler = new StyleHandler(app);
        app.mAppConfig = new AppConfig();
        app.mAppConfig.mContent = new AppConfig_Content();
        app.mAppConfig.mContent.mPublications = new ArrayList<>();
        app.mAppConfig.mContent.mPublications.add(publication("P1", "Food and Travel"));
        AppConfig_Publication extra = publication("P2", "Travel Extra");
        app.mAppConfig.mContent.mPublications.add(extra);
        // The first publication's editions are not loaded yet; the second has one.
        EditionStub edition = new EditionStub();
        edition.mName = "Extra, 1 December";
        edition.mPubGuid = "P2";
        edition.mEditionGuid = "E9";
        ReaderManager.mEditionStubs = new HashMap<>();
        ArrayList<EditionStub> stubs = new ArrayList<>();
        stubs.add(edition);
        ReaderManager.mEditionStubs.put("P2", stubs);

        Intent intent = new Intent(app, Activity_FragmentHolderPro.class)
                .putExtra("loadThisFragment", Fragment_PubliationSelector.class.getName());
        Activity_FragmentHolderPro activity = Robolectric.buildActivity(Activity_FragmentHolderPro.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.publications_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertSame(extra, row.itemView.getTag());
        assertEquals("Extra, 1 December", ((TextView) row.itemView.findViewById(R.id.card_publication_subtitle)).getText().toString());
    }
}
