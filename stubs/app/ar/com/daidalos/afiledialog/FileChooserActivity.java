/*
 * Stand-in for the file chooser library's FileChooserActivity, which no package registry serves.
 * It lists one folder at a time and returns the picked File as "output_file_object". It takes the
 * extras the app passes: input_folder_mode, input_start_folder, input_show_confirmation_on_select
 * and input_show_only_selectable.
 */
package ar.com.daidalos.afiledialog;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserActivity extends ListActivity {

	public static final String INPUT_FOLDER_MODE = "input_folder_mode";
	public static final String INPUT_START_FOLDER = "input_start_folder";
	public static final String INPUT_SHOW_CONFIRMATION_ON_SELECT = "input_show_confirmation_on_select";
	public static final String INPUT_SHOW_ONLY_SELECTABLE = "input_show_only_selectable";
	public static final String OUTPUT_FILE_OBJECT = "output_file_object";

	private static final String SELECT_FOLDER = "[Select this folder]";
	private static final String PARENT = "..";

	private boolean folderMode;
	private boolean confirm;
	private boolean onlySelectable;
	private File current;
	private final List<String> rows = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		folderMode = in.getBooleanExtra(INPUT_FOLDER_MODE, false);
		confirm = in.getBooleanExtra(INPUT_SHOW_CONFIRMATION_ON_SELECT, false);
		onlySelectable = in.getBooleanExtra(INPUT_SHOW_ONLY_SELECTABLE, false);
		String start = in.getStringExtra(INPUT_START_FOLDER);
		current = new File(start != null ? start : "/").getAbsoluteFile();
		while (!current.isDirectory() && current.getParentFile() != null) {
			current = current.getParentFile();
		}
		show(current);
	}

	/** Lists the folder: the select row in folder mode, "..", then folders and files by name. */
	public void show(File folder) {
		current = folder;
		setTitle(folder.getAbsolutePath());
		rows.clear();
		if (folderMode) {
			rows.add(SELECT_FOLDER);
		}
		if (folder.getParentFile() != null) {
			rows.add(PARENT);
		}
		File[] children = folder.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory()) {
					rows.add(child.getName() + "/");
				} else if (!(folderMode && onlySelectable)) {
					rows.add(child.getName());
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String row = rows.get(position);
		if (row.equals(SELECT_FOLDER)) {
			select(current);
		} else if (row.equals(PARENT)) {
			show(current.getParentFile());
		} else if (row.endsWith("/")) {
			show(new File(current, row.substring(0, row.length() - 1)));
		} else if (!folderMode) {
			select(new File(current, row));
		}
	}

	private void select(final File file) {
		if (!confirm) {
			finishWith(file);
			return;
		}
		new AlertDialog.Builder(this)
				.setMessage("Select " + file.getName() + "?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finishWith(file);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void finishWith(File file) {
		Intent result = new Intent();
		result.putExtra(OUTPUT_FILE_OBJECT, file);
		setResult(RESULT_OK, result);
		finish();
	}
}
