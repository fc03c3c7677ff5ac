/*
 * Parses one journal's journal.xml on a background thread, then on the main thread hands the
 * result to JournalActivity.setJournal and runs the onLoaded callback. A LoadException leaves the
 * journal null, which the activity treats as a damaged journal.
 */
package com.meldaro.kids.journal.viewer;

import android.os.AsyncTask;

import com.meldaro.kids.journal.entity.Journal;
import com.meldaro.kids.journal.parser.LoadException;
import com.meldaro.kids.journal.parser.XmlRepository;
import com.meldaro.kids.journal.util.CatalogFiles;

public class JournalLoadTask extends AsyncTask<Void, Void, Boolean> {

	private String journalId;
	private JournalActivity activity;
	private Journal journal;
	private Runnable onLoaded;

	public JournalLoadTask(String journalId) {
		this.journalId = journalId;
	}

	public JournalLoadTask(JournalActivity journalActivity, String selectedJournal, Runnable onLoaded) {
		activity = journalActivity;
		journalId = selectedJournal;
		this.onLoaded = onLoaded;
	}

	protected Journal getJournal() {
		return journal;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// CatalogFiles builds the path from the file name and the journal id.
			journal = new XmlRepository().readJournal(CatalogFiles.buildPath("journal.xml", journalId));
			return true;
		} catch (LoadException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		activity.setJournal(journal);
		onLoaded.run();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
