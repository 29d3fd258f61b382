/*
 * Lets the user pick .mp3 files from the device's external audio store and hands the picks back to
 * the caller. onCreate wires the views and starts LoadAudioTask, which runs the unfiltered query
 * off the main thread and attaches the resulting adapter when done. Each change to the search text
 * reruns the query on the main thread and feeds the rows into the same adapter. AudioAdapter
 * reports taps through addSelected and removeSelected. The add button publishes selectedEntries
 * through AppLockUtils.selectedAudios before finishing with RESULT_OK.
 */
package pe.talrolor.applock.Audio;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;

import pe.talrolor.applock.AppLockUtils;
import pe.talrolor.applock.R;

public class SelectAudioActivity extends AppCompatActivity implements TextWatcher {
	boolean searching = false;
	ImageView addButton;
	ImageView backButton;
	AudioAdapter adapter;
	EditText searchEdit;
	Button clearButton;
	RecyclerView recyclerView;
	public ArrayList<AudioEntry> selectedEntries;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_audio);
		this.clearButton = (Button) findViewById(R.id.btnClear);
		recyclerView = (RecyclerView) findViewById(R.id.rcMusicList);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires onTextChanged, which reloads the full list.
				searchEdit.setText("");
			}
		});
		this.addButton = (ImageView) findViewById(R.id.addmusic);
		this.backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		searchEdit = (EditText) findViewById(R.id.edtMname);
		searchEdit.addTextChangedListener(this);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
		selectedEntries = new ArrayList<>();
		selectedEntries.clear();
		new LoadAudioTask().execute();
	}

	private void returnResult() {
		// The result intent carries no extras, so the caller reads the picks from the static list.
		Intent data = new Intent();
		// Empties the list the static held before it is swapped out, which may be a list a
		// previous picker left there.
		AppLockUtils.selectedAudios.clear();
		// The static now points at this activity's list itself, not a copy, so later changes to
		// selectedEntries show through it.
		AppLockUtils.selectedAudios = selectedEntries;

		SelectAudioActivity.this.setResult(RESULT_OK, data);
		SelectAudioActivity.this.finish();
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	class LoadAudioTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Runs on the worker thread, so loadAudio only builds the adapter here; attaching it waits
		 * for showAudioList.
		 */
		protected Boolean loadAudioInBackground(Void... params) {
			loadAudio("");

			return true;
		}

		/**
		 * Runs on the main thread after the load and attaches whatever adapter the field holds at
		 * that moment.
		 */
		protected void showAudioList(Boolean result) {
			super.onPostExecute(result);
			SelectAudioActivity.this.recyclerView.setAdapter(adapter);
		}

		@Override
		protected Boolean doInBackground(Void[] objects) {
			return loadAudioInBackground(objects);
		}

		@Override
		protected void onPostExecute(Boolean s) {
			showAudioList(s);
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// From now on loadAudio swaps items into the existing adapter, once one is built, instead
		// of building a new one.
		this.searching = true;
		// With text present, the button shows a close icon and clears the field. With no text, it
		// shows a search icon and ignores taps.
		if (this.searchEdit.length() > 0) {
			this.clearButton.setBackgroundResource(R.drawable.closeblack);
			this.clearButton.setClickable(true);
		} else if (this.searchEdit.length() == 0) {
			this.clearButton.setBackgroundResource(R.drawable.search);
			this.clearButton.setClickable(false);
		}
		loadAudio(s.toString());
	}

	void loadAudio(String strSearch) {
		// The first pattern matches names that start with the typed text, and the second matches
		// paths ending in .mp3. Typing lo gives lo% and %.mp3, and an empty search gives %, which
		// matches every name.
		String[] args = {strSearch + "%", "%" + ".mp3"};
		// Rows come back newest first by date added.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.DATA}, "_display_name LIKE ? AND _data LIKE ? ", args, "date_added DESC");
		ArrayList<AudioEntry> list = new ArrayList();
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// Each entry is built from the display name, the file path and the duration in
				// milliseconds.
				list.add(new AudioEntry(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME)),
						cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA)),
						cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION))));
			}
		}
		Log.d("Music", list.size() + "");
		cursor.close();
		// The first load builds the adapter; later searches reuse it. A search typed before the
		// first load ends builds it too.
		if (this.searching && adapter != null) {
			adapter.setItems(list);
		} else {
			adapter = new AudioAdapter(this, list);
		}
	}

	/**
	 * Called by the adapter when a row is selected. The same entry object is kept, so its flag
	 * stays shared with the row.
	 */
	public void addSelected(AudioEntry audioEntry) {
		if (selectedEntries != null) {
			selectedEntries.add(audioEntry);
		}
	}
	public void removeSelected(AudioEntry audioEntry) {
		if (selectedEntries != null) {
			// ArrayList.remove drops the first element equal to the given entry.
			selectedEntries.remove(audioEntry);
		}
	}
}
