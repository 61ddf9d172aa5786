/*
 * Gathers the string keys, numeric codes and debug flag shared across the reader SDK as
 * compile-time constants, grouped into nested classes by area; nothing here computes anything, so
 * callers only read these values.
 */
package com.sollario.readersdk.components;

public class Consts
{
    /**
     * Not final, so it can be switched at runtime; CachedImageNetwork and DownloadErrorHolder
     * check it before logging.
     */
    public static boolean isDebug = false;

    public static final String PDF_PREVIEW_ALT = "image";
    public static final String PDF_PREVIEW = "preview";

    /**
     * The nested classes are non-static but hold only static constants, so their values are read
     * as Consts.Requests.NAME without creating any instance.
     */
    public class Requests
    {
        public static final int REQUEST_INTERNAL_URI = 785;
    }

    public class ReaderRelated
    {
        /**
         * These ints are all distinct, so a single switch on a received code can tell them apart.
         */
        public static final int SAVED_RESULT = 1985;
        public static final int ARCHIVE_RESULT = 1987;
        public static final int SEARCH_RESULT = 1988;
        public static final int PAGES_RESULT = 1989;
        public static final int BOOKMARK_RESULT = 1990;
        public static final int SECTIONS = 2000;

        public static final String ARGS_EDITION = "edition";
        public static final String ARGS_EDITION_PAGE = "editionPage";

        public static final String READER_BUNDLE_PUBGUID = "PUBLICATIONGUID";
        public static final String READER_BUNDLE_PUBNAME = "PUBLICATIONNAME";
        public static final String READER_BUNDLE_SAVED_PAGE = "savedPage";
        public static final String READER_BUNDLE_ENAME = "EDITIONNAME";
        public static final String READER_BUNDLE_EGUID="eGuid";
        public static final String READER_BUNDLE_SECTIONS="sections";
        public static final String READER_BUNDLE_PAGENUM= "PAGENUMBER";
        public static final String READER_BUNDLE_EDATE = "editionDate";
        public static final String READER_BUNDLE_PAGECOUNT = "pageCount";

    }

    public class PopoverOrigins
    {
        public static final String POPOVERORIGIN_NEXT = "Next Article";
        public static final String POPOVERORIGIN_PREVIOUS = "Previous Article";
        public static final String POPOVERORIGIN_CLICK = "Article Click";
    }

    public class DownloadDatabase
    {
        public final static String DOWNLOADTYPE_MANAGER = "downloadmanager";
        public final static String DOWNLOADTYPE_BACKUP = "backup";
        public static final String BACKUPDL_FILECOUNT = "backupDLFileCount";
    }
}
