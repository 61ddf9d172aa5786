// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf): a PDF document. It is not a PDF engine: it
// reads the file, counts its pages (/Type /Page objects, else the page tree's /Count) and takes their
// size from the first /MediaBox. Saving writes the original file when the document is one source file
// unchanged, and otherwise a plain PDF with blank pages of the same sizes.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFDoc {
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");
    static final double LETTER_WIDTH = 612;
    static final double LETTER_HEIGHT = 792;

    private final List<Page> mPages = new ArrayList<Page>();
    private final ReentrantLock mLock = new ReentrantLock();

    public PDFDoc() throws PDFNetException {
    }

    public PDFDoc(String path) throws PDFNetException {
        try {
            read(new FileInputStream(path));
        } catch (IOException e) {
            throw new PDFNetException(e.getMessage());
        }
    }

    public PDFDoc(InputStream in) throws PDFNetException, IOException {
        read(in);
    }

    private void read(InputStream in) throws IOException, PDFNetException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        byte[] bytes = out.toByteArray();
        String text = new String(bytes, LATIN1);
        if (!text.startsWith("%PDF")) {
            throw new PDFNetException("Not a PDF file");
        }
        int count = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            count++;
        }
        if (count == 0) {
            Matcher pages = COUNT.matcher(text);
            while (pages.find()) {
                count = Math.max(count, Integer.parseInt(pages.group(1)));
            }
        }
        if (count == 0) {
            throw new PDFNetException("No pages found");
        }
        double width = LETTER_WIDTH;
        double height = LETTER_HEIGHT;
        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find()) {
            width = Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1));
            height = Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2));
        }
        for (int i = 1; i <= count; i++) {
            mPages.add(new Page(bytes, i, count, width, height));
        }
    }

    public void close() throws PDFNetException {
        mPages.clear();
    }

    /** The page with the given number (from 1), or null. */
    public Page getPage(int pageNumber) throws PDFNetException {
        return pageNumber >= 1 && pageNumber <= mPages.size() ? mPages.get(pageNumber - 1) : null;
    }

    public int getPageCount() throws PDFNetException {
        return mPages.size();
    }

    public boolean initSecurityHandler() throws PDFNetException {
        return true;
    }

    public void lock() throws PDFNetException {
        mLock.lock();
    }

    public void unlock() throws PDFNetException {
        mLock.unlock();
    }

    public boolean tryLock() throws PDFNetException {
        return mLock.tryLock();
    }

    /** A new blank page of letter size; like the real SDK, it is not yet in the document. */
    public Page pageCreate() throws PDFNetException {
        return new Page(null, 0, 0, LETTER_WIDTH, LETTER_HEIGHT);
    }

    public void pagePushBack(Page page) throws PDFNetException {
        mPages.add(page.copy());
    }

    /** Inserts pages start to end (from 1) of source at the given index (from 0) of this document. */
    public void insertPages(int index, PDFDoc source, int startPage, int endPage, int flag, Object progress)
            throws PDFNetException {
        int at = Math.max(0, Math.min(index, mPages.size()));
        for (int n = startPage; n <= endPage; n++) {
            Page page = source.getPage(n);
            if (page != null) {
                mPages.add(at++, page.copy());
            }
        }
    }

    public void save(String path, long flags, Object progress) throws PDFNetException {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new PDFNetException(e.getMessage());
        }
    }

    void writeTo(OutputStream out) throws IOException {
        if (isOneSourceUnchanged()) {
            out.write(mPages.get(0).mSource);
            return;
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<Integer>();
        offsets.add(pdf.length());
        pdf.append("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < mPages.size(); i++) {
            kids.append(i + 3).append(" 0 R ");
        }
        offsets.add(pdf.length());
        pdf.append("2 0 obj\n<< /Type /Pages /Kids [ ").append(kids).append("] /Count ").append(mPages.size()).append(" >>\nendobj\n");
        for (int i = 0; i < mPages.size(); i++) {
            Page page = mPages.get(i);
            offsets.add(pdf.length());
            pdf.append(i + 3).append(" 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(String.format(Locale.US, "%.2f %.2f", page.mWidth, page.mHeight))
                    .append("] >>\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(LATIN1));
    }

    /** Whether the pages are exactly all pages of one source file, in order. */
    private boolean isOneSourceUnchanged() {
        if (mPages.isEmpty() || mPages.get(0).mSource == null || mPages.size() != mPages.get(0).mSourcePageCount) {
            return false;
        }
        for (int i = 0; i < mPages.size(); i++) {
            if (mPages.get(i).mSource != mPages.get(0).mSource || mPages.get(i).mSourceIndex != i + 1) {
                return false;
            }
        }
        return true;
    }
}
