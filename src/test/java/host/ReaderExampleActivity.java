package host;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sollario.readersdkv3.activities.sections.reader.V3_Reader_Fragment;

/**
 * The README's example of a caller of readersdkv3's own reader: an activity with an action bar (the reader
 * sets its title and subtitle there) that hosts V3_Reader_Fragment for an edition, the sample's.
 */
public class ReaderExampleActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate builds the window, or there is no action bar
        // for the reader's title.
        setTheme(android.R.style.Theme_Material_Light_DarkActionBar);
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the reader, so adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            Bundle edition = new Bundle();
            // Keys and types are as the fragment reads them: pageCount is a string, pageNumber an
            // int. 1 is the first page.
            edition.putString("eGuid", "E1");
            edition.putString("pageCount", "2");
            edition.putString("pubGuid", "PUB-0001");
            edition.putString("editionName", "1 December 2026");
            edition.putString("pubName", "Food and Travel");
            edition.putString("editionDate", "2026-12-01");
            edition.putInt("pageNumber", 1);
            edition.putBoolean("pageMode", false);
            V3_Reader_Fragment reader = new V3_Reader_Fragment();
            reader.setArguments(edition);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, reader).commit();
        }
    }
}
