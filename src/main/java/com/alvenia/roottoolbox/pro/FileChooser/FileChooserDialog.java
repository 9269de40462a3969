package com.alvenia.roottoolbox.pro.FileChooser;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvenia.roottoolbox.pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog that browses the folders. It hands the file that is tapped, or in folder mode the
 * folder that is open when OK is tapped, to its listeners.
 */
public class FileChooserDialog extends Dialog {

	/**
	 * Told of the file or folder that was chosen.
	 */
	public interface OnFileSelectedListener {
		void onFileSelected(Dialog source, File file);

		void onFileSelected(Dialog source, File folder, String name);
	}

	private List<OnFileSelectedListener> listeners = new ArrayList<OnFileSelectedListener>();
	private LinearLayout filesLayout;
	private View okButton;
	private File currentFolder;
	private String filter;
	private boolean folderMode = false;

	public FileChooserDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_file_chooser);
		setTitle(R.string.dialog_select);
		filesLayout = (LinearLayout) findViewById(R.id.linearLayoutFiles);
		okButton = findViewById(R.id.buttonOk);
		// OK stays hidden until setFolderMode(true); only folder mode hands on a folder this way.
		okButton.setVisibility(View.GONE);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hands on the folder open when OK is tapped, not a row of the list.
				for (OnFileSelectedListener listener : listeners)
					listener.onFileSelected(FileChooserDialog.this, currentFolder);
			}
		});
	}

	public void addListener(OnFileSelectedListener listener) {
		listeners.add(listener);
	}

	/**
	 * @param filter A regular expression that the names of the files shown match
	 */
	public void setFilter(String filter) {
		this.filter = filter;
		reload();
	}

	/**
	 * @param folderMode true to choose a folder (with OK) instead of a file
	 */
	public void setFolderMode(boolean folderMode) {
		this.folderMode = folderMode;
		// Folder mode also hides every file once the list reloads.
		okButton.setVisibility(folderMode ? View.VISIBLE : View.GONE);
		reload();
	}

	/**
	 * Shows a folder's contents: its parent (".."), its folders, then its files.
	 */
	public void loadFolder(String folderPath) {
		currentFolder = new File(folderPath);
		filesLayout.removeAllViews();
		// A root such as "/" has no parent, so it gets no ".." entry.
		if (currentFolder.getParentFile() != null)
			addItem("..", R.drawable.folder, currentFolder.getParentFile());
		File[] files = currentFolder.listFiles();
		// null for an unreadable path or one that is not a folder; the list then holds at most
		// "..".
		if (files == null)
			return;
		// Sorts by path, case-sensitively on Unix, so "B" comes before "a".
		Arrays.sort(files);
		for (File file : files)
			if (file.isDirectory())
				addItem(file.getName(), R.drawable.folder, file);
		// A second pass, so files follow all folders. Entries that are neither file nor folder
		// never show.
		for (File file : files)
			if (file.isFile() && !folderMode && (filter == null || file.getName().matches(filter)))
				addItem(file.getName(), R.drawable.document, file);
	}

	private void reload() {
		// Before the first loadFolder there is nothing shown, so a new filter or mode only takes
		// effect then.
		if (currentFolder != null)
			loadFolder(currentFolder.getPath());
	}

	private void addItem(String label, int icon, final File file) {
		// Inflated against filesLayout for its layout params but not attached; addView below
		// attaches it.
		TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.dialog_file_item, filesLayout, false);
		item.setText(label);
		item.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checked at tap time: a folder, ".." included, opens in place instead of going to
				// the listeners.
				if (file.isDirectory()) {
					loadFolder(file.getPath());
					return;
				}
				for (OnFileSelectedListener listener : listeners)
					listener.onFileSelected(FileChooserDialog.this, file);
			}
		});
		filesLayout.addView(item);
	}
}
