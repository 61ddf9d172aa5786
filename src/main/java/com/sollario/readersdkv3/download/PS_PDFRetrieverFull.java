package com.sollario.readersdkv3.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the whole edition PDF (getFullPDFLocation) to getFullEditionPath, the file the reader
 * opens once the edition is marked finished. There is no resume: a failed or cancelled download
 * removes its partial file, and the next start downloads it again from the beginning.
 */
public class PS_PDFRetrieverFull extends PS_EditionDownloader {

	private File file;
	private String lastModified;

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			// The first 0 tells the listener the download has started before the connection is
			// made.
			publishProgress(0);

			file = new File(application.getFullEditionPath(edition.guid));
			// If the folder cannot be made, opening the output file throws and the download fails.
			file.getParentFile().mkdirs();

			// Cancellation is checked before each slow step: connecting, then reading.
			if (isCancelled()) {
				return false;
			}
			URL url = new URL(application.getFullPDFLocation(edition.guid));
			HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
			ucon.connect();
			if (isCancelled()) {
				return false;
			}

			// getInputStream throws for an error response, which ends as a failed download.
			BufferedInputStream input = new BufferedInputStream(ucon.getInputStream(), 8192);
			// -1 when the server sends no length.
			int fileLength = ucon.getContentLength();
			lastModified = ucon.getHeaderField("Last-Modified");

			FileOutputStream output = new FileOutputStream(file);
			byte data[] = new byte[8192];
			long total = 0;
			int lastProgress = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
				total += count;

				// Reported only when the percentage changes, since each report is written to the
				// database. Without a content length no progress is reported.
				if (fileLength > 0) {
					// total is a long, so total * 100 cannot overflow; 30,000,000 of 60,000,000
					// bytes gives 50.
					int progress = (int) (total * 100 / fileLength);
					if (progress != lastProgress) {
						publishProgress(progress);
						lastProgress = progress;
					}
				}

				// Checked after each chunk of up to 8192 bytes, so a cancel stops within one read.
				if (isCancelled()) {
					break;
				}
			}
			output.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
			// Becomes interupted through onPostExecute.
			return false;
		}

		// A cancelled task ends in onCancelled, which removes the file.
		return !isCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			// Stored only after a complete download; null when the server sent no Last-Modified
			// header.
			editionDataSource.setLastModifiedDate(edition.guid, lastModified);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		// Also reached when the cancel came after the last read, so a cancelled download never
		// leaves a file behind.
		if (file != null) {
			file.delete();
		}
		super.onCancelled();
	}
}
