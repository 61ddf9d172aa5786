package com.sollario.readersdk.utils;

import static org.junit.Assert.assertEquals;

import com.sollario.readersdk.readertools.PDFUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The article dates of the sections feed, as SectionParserRunnable converts them with the app
 * config's formats.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticUtilsTest {

    @Test
    public void feedDatesUseTheShortFormatTodayAndTheLongerOneBefore() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + " 00:05:00";
        assertEquals("00:05", StaticUtils.convertLastUpdated(today, false, "dd.MM.yyyy", "HH:mm"));

        assertEquals("05.03.2020", StaticUtils.convertLastUpdated("2020-03-05 14:30:00", false, "dd.MM.yyyy", "HH:mm"));
        // The second feed form is read too, and empty formats fall back to the defaults.
        assertEquals("05 March 2020", StaticUtils.convertLastUpdated("05/03/2020 14:30:00", false, "", ""));
        assertEquals("Thursday 14:30", StaticUtils.convertLongLastUpdated("2020-03-05 14:30:00", "EEEE HH:mm"));

        assertEquals("yesterday-ish", StaticUtils.convertLastUpdated("yesterday-ish", false, "dd.MM.yyyy", "HH:mm"));
        assertEquals("yesterday-ish", StaticUtils.convertLongLastUpdated("yesterday-ish", "EEEE HH:mm"));
    }

    @Test
    public void aPageVideoLinkInTheWatchFormGivesItsVideoId() {
        assertEquals("ytlisbon01", PDFUtils.getVideoIdFromYoutubeLink("http://www.youtube.com/v/ytlisbon01"));
        assertEquals("ytlisbon01", PDFUtils.getVideoIdFromYoutubeLink("https://www.youtube.com/watch?v=ytlisbon01"));
    }
}
