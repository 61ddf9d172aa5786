/*
 * Adds an optional date filter to the archive grid. When the showSelector argument is present, a
 * selector text opens a month-and-year dialog. The chosen date either loads stubs already in
 * ReaderManager's map or starts a download, and a listener swaps the downloaded editions into the
 * adapter. Without that argument the fragment behaves like its parent apart from using its own
 * layout. The picked date is held in myCalendar and the three mUpdated fields, while mFilterDate
 * keeps the last applied date string so choosing the same date again does nothing.
 */
package com.sollario.readersdk.fragments.subsections;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A fragment representing a list of Items.
 */
public class Fragment_EditionArchiveWithSelector extends Fragment_EditionArchive {

    /**
     * Only the key's presence is checked; its value is ignored.
     */
    public static final String ARGS_SHOW_SELECTOR = "showSelector";

    /**
     * Last applied filter string in dd/MM/yy form; null before the first pick and "" after the
     * filter is cleared.
     */
    protected String mFilterDate;
    protected DatePicker mDatePicker;
    protected AlertDialog mDatePickerDialog;
    protected Calendar myCalendar;
    /**
     * URL template: {PUB_GUID} is filled once during setup and {DATE} is filled for each request
     * in updateSelectedMonth.
     */
    protected String mArchiveUrl;

    protected ProgressDialog mProgressDialog;
    /**
     * Built once here, but registered with ReaderManager only when a download actually starts.
     */
    protected Listeners.EditionsDownloadListener mEditionsDownloadListener;

    //Views
    protected TextView mSelectorText;
    protected TextView mNoResultsText;

    //User selected date
    protected int mUpdatedYear = -1;
    /**
     * -1 means the picker has not reported that field since the fields were created or last
     * cleared, so the OK handler leaves that calendar field alone.
     */
    protected int mUpdatedMonth = -1;
    protected int mUpdatedDay = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        try {
            mSelectorText = (TextView) root.findViewById(R.id.selector_textView);
            mNoResultsText = (TextView)root.findViewById(R.id.selector_noResultsTextView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The parent's onActivityCreated has already run setupViews unless the activity was
        // finishing, so recyclerView normally has its ArchiveAdapter before the listener below
        // casts to it.
        super.onActivityCreated(savedInstanceState);
        try {

            Bundle args = getArguments();
            if (args != null) {
                if (args.containsKey(ARGS_SHOW_SELECTOR)) {
                    // Without a GUID argument, the publicationGuid resource stands in, as getStubs
                    // does.
                    mSelectorText.setVisibility(View.VISIBLE);

                    //Dialog
                    mProgressDialog = new ProgressDialog(getActivity());
                    mProgressDialog.setMessage(getTranslatedString(R.string.str_loading) + getString(R.string.ellipsis));

                    mArchiveUrl = getString(R.string.urls_getArchiveForDate);
                    if (TextUtils.isEmpty(publicationGuid)) {
                        publicationGuid = getString(R.string.publicationGuid);
                    }
                    // Only the publication placeholder is filled here; the {DATE} placeholder
                    // stays for each later request.
                    mArchiveUrl = mArchiveUrl.replace("{PUB_GUID}", publicationGuid);

                    mEditionsDownloadListener = new Listeners.EditionsDownloadListener() {
                        @Override
                        public void editionsDownloaded(ArrayList<EditionStub> editions) {
                            try {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                // An empty list is treated like a failure and shows the no-results
                                // view.
                                if (editions != null && editions.size() > 0) {
                                    showResults();
                                    ((ArchiveAdapter) recyclerView.getAdapter()).editionStubs = editions;
                                    // The adapter's list is replaced first, then
                                    // notifyDataSetChanged redraws the grid with the new editions.
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                } else {
                                    showNoResults();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void editionsFailed() {
                            try {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                showNoResults();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };

                    // Starts at the current date; the dialog is initialised from this calendar and
                    // the OK button writes back into it.
                    myCalendar = Calendar.getInstance();

                    //Clicking the "filter" text
                    mSelectorText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                showDatePicker(v);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout(){
        return R.layout.fragment_reader_archive_selector;
    }

    /**
     * Returns the plain resource string; button labels and the loading message all go through it,
     * so a subclass can override it to supply other text.
     */
    protected String getTranslatedString(int input) {
        String str = getString(input);
        return str;
    }

    /**
     * View.post runs the change on the UI thread, so this is safe to call from the download
     * listener whatever thread it runs on.
     */
    protected void showResults(){
        try {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        recyclerView.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            hideNoResults();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showNoResults(){
        try {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        recyclerView.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // instanceof also acts as a null check, so a layout without the no-results view skips
            // this step.
            if (mNoResultsText instanceof TextView) {
                mNoResultsText.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mNoResultsText.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void hideNoResults(){
        try {
            if (mNoResultsText instanceof TextView) {
                mNoResultsText.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mNoResultsText.setVisibility(View.GONE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the dialog only on the first tap and reuses it afterwards, so the picker keeps its
     * last position and listener between openings.
     */
    protected void showDatePicker(final View view) {
        try {
            if (mDatePickerDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

                if (mDatePicker == null) {
                    LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    mDatePicker = (DatePicker) inflater.inflate(R.layout.dialog_datepicker, null);
                }

                mDatePicker.init(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH) + 1, myCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            // Values are only recorded here; they reach myCalendar only when OK is
                            // pressed.
                            mUpdatedDay = dayOfMonth;
                            mUpdatedMonth = monthOfYear;
                            mUpdatedYear = year;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Stops the user from picking a date later than now.
                mDatePicker.setMaxDate(System.currentTimeMillis());

                // Looks up the platform's internal "day" spinner id to hide it, leaving only month
                // and year. If the id does not resolve, findViewById returns null and the
                // instanceof check skips hiding it.
                View dayPicker = mDatePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                if (dayPicker instanceof View) {
                    dayPicker.setVisibility(View.GONE);
                }

                builder.setView(mDatePicker);
                // Cancel changes nothing, but values already recorded in the mUpdated fields stay
                // and are applied on a later OK.
                builder.setNegativeButton(getTranslatedString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setNeutralButton(getTranslatedString(R.string.reader_clearFilter), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Show the full archive
                        mFilterDate = "";
                        // Setting mFilterDate to "" lets the next pick of the same date run a
                        // fresh lookup instead of being treated as unchanged.
                        mUpdatedYear = -1;
                        mUpdatedMonth = -1;
                        mUpdatedDay = -1;
                        mAdapter.editionStubs = getStubs();
                        // Visibility changes only when the unfiltered list has items; otherwise it
                        // is left as it was.
                        if (mAdapter.editionStubs != null && mAdapter.editionStubs.size() > 0) {
                            hideNoResults();
                            showResults();
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
                builder.setPositiveButton(getTranslatedString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            //Update the date
                            if (mUpdatedYear != -1) {
                                myCalendar.set(Calendar.YEAR, mUpdatedYear);
                            }
                            // Each field is applied only when the picker reported it, so untouched
                            // fields keep the calendar's current value.
                            if (mUpdatedMonth != -1) {
                                myCalendar.set(Calendar.MONTH, mUpdatedMonth);
                            }
                            if (mUpdatedDay != -1) {
                                myCalendar.set(Calendar.DAY_OF_MONTH, mUpdatedDay);
                            }
                            // Runs only after the calendar holds the new date, because it formats
                            // myCalendar to build the filter key.
                            updateSelectedMonth();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                mDatePickerDialog = builder.create();
            }
            mDatePickerDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Formats the calendar as two-digit day, month and year separated by slashes. It then uses
     * publicationGuid plus that string as the lookup key in ReaderManager's map, and downloads
     * only when nothing is stored under that key.
     */
    protected void updateSelectedMonth() {
        try {
            String myFormat = "dd/MM/yy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
            String newFilterDate = sdf.format(myCalendar.getTime());
            // equalsIgnoreCase(null) is false, so the first pick always proceeds; picking the same
            // date again does nothing.
            if (!newFilterDate.equalsIgnoreCase(mFilterDate)) {
                mFilterDate = newFilterDate;
                // mArchiveUrl stays null unless the selector was set up, so without it no lookup
                // or download happens.
                if (!TextUtils.isEmpty(mArchiveUrl)) {

                    //Check to see if we already have search results cached first.
                    ArrayList<EditionStub> stubs = ReaderManager.mEditionStubs.get(publicationGuid + mFilterDate);
                    // A null entry means nothing is stored for this date, so the download path
                    // runs.
                    if (stubs == null) {

                        //If we're here, then we don't have cached results so need to get some.
                        hideNoResults();
                        if (mProgressDialog != null) {
                            mProgressDialog.show();
                        }

                        // ReaderManager holds a single static listener; this assignment replaces
                        // any listener that was there before.
                        ReaderManager.mEditionsDownloadlistener = mEditionsDownloadListener;
                        String newArchiveUrl = mArchiveUrl;
                        // The template itself is left unchanged, so later dates can fill {DATE}
                        // again.
                        newArchiveUrl = newArchiveUrl.replace("{DATE}", mFilterDate);
                        ReaderManager.downloadEditions(publicationGuid, newArchiveUrl);

                    } else {
                        //We have results cached already
                        ((ArchiveAdapter) recyclerView.getAdapter()).editionStubs = stubs;
                        // The cached path swaps the data without calling showResults, so the
                        // current visibility of the grid and no-results text is kept.
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
