/*
 * Builds the storage settings screen: an SD-write checkbox, a spinner of storage roots, import and
 * clean buttons, a day-limit button, and figures for file count, used space and free space. The
 * spinner's adapter and the listeners share the storagePaths list, so it is refilled in place. The
 * figures are recomputed on a background thread after each path change and after each cleaning,
 * through onCleaningFinished.
 */
package polis.app.callrecorder.pro.storage;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.data.AppSettings;

public class StorageSettingsFragment extends Fragment implements CleanFinishedListener {

	View rootView;
	AppSettings settings;
	ArrayAdapter<String> pathAdapter;
	ArrayList<String> storagePaths;
	Spinner storageSpinner;
	Button deleteOlderButton;

	/**
	 * Each call starts a new thread, and the task posts its results back to the UI thread.
	 */
	void startStatsTask(View view) {
		new Thread(new StorageStatsTask(this, view)).start();
	}

	@Override
	public void onCleaningFinished() {
		startStatsTask(rootView);
	}

	/**
	 * Picks the first root that the saved path contains, so a saved path inside a volume selects
	 * that volume's root. With no match the index stops at the last item, and with an empty list
	 * it stays -1.
	 */
	final void selectCurrentPath() {
		final String currentPath = settings.getStoragePath();
		int select = -1;
		String candidatePath;
		for (final Iterator<String> iterator = this.storagePaths.iterator(); ; ) {
			if (!iterator.hasNext()) break;
			candidatePath = iterator.next();
			select++;
			if (currentPath.contains(candidatePath)) {
				break;
			}
		}
		if (currentPath != null) {
			storageSpinner.setSelection(select);
		}
	}

	final void showDaysDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.number_of_days);
		final View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_clean_storage, (ViewGroup)getView(), false);
		final EditText editText = (EditText)inflate.findViewById(R.id.edit_text_input_clean_storage_deys);
		builder.setView(inflate);
		builder.setPositiveButton(android.R.string.ok, new DaysInputOkListener(this, editText));
		builder.setNegativeButton(android.R.string.cancel, new DaysInputCancelListener(this));
		builder.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_storage, container, false);

		settings = AppSettings.getInstance();
		settings.init(getActivity().getApplicationContext());

		final ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setTitle(getString(R.string.storage));
		}
		final CheckBox checkBox = (CheckBox)rootView.findViewById(R.id.checkbox_sd_card_allow_to_write);
		checkBox.setChecked(settings.isSdCardWriteAllowed());
		// The SD-write option shows only above API 18, the same condition that makes
		// listStoragePaths use per-volume app directories.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			rootView.findViewById(R.id.frame_layout_allow_to_write_sd).setVisibility(View.VISIBLE);
		}
		// The listener is attached after setChecked, so loading the saved state does not fire it.
		checkBox.setOnCheckedChangeListener(new SdCardWriteToggleListener(this));
		storageSpinner = (Spinner)rootView.findViewById(R.id.spinner_sd_card_selection);
		storagePaths = listStoragePaths();
		// The adapter wraps storagePaths itself, which is why the toggle listener clears and
		// refills that list.
		pathAdapter = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_spinner_item, storagePaths);
		pathAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		storageSpinner.setAdapter(pathAdapter);
		selectCurrentPath();
		storageSpinner.setOnItemSelectedListener(new SdCardSelectionListener(this));
		startStatsTask(rootView);
		((Button) rootView.findViewById(R.id.button_import_recordings))
				.setOnClickListener(new ImportRecordingsClickListener(this));
		deleteOlderButton = (Button)rootView.findViewById(R.id.button_number_picker_delete_records_older_then);
		deleteOlderButton.setText(String.valueOf(settings.getDeleteOlderThanDays()));
		deleteOlderButton.setOnClickListener(new DeleteOlderClickListener(this));
		// The context is cast to Activity because the cleaner needs one for its dialog and its
		// UI-thread callback; this fragment receives the finish call.
		StorageCleaner cleaner = new StorageCleaner(rootView.getContext(), (Activity)rootView.getContext(), this);
		((Button) rootView.findViewById(R.id.button_clean_now)).setOnClickListener(new CleanNowClickListener(this, cleaner));
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}


	final long getFreeSpaceBytes() {
		// File.getFreeSpace gives 0 when the recordings directory does not exist.
		return new File(settings.getRecordingsDirectory()).getFreeSpace();
	}

	// Collects the storage roots offered in the spinner; older systems rely on environment variables
	final ArrayList<String> listStoragePaths() {
		boolean numeric = false;
		ArrayList<String> paths = new ArrayList<>();
		// Above API 18, each volume's app-specific directory is listed, and stripping the package
		// suffix from its path gives the volume root.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			File[] externalDirs = getActivity().getExternalFilesDirs(null);
			String volumeRoot;
			int i = 0;
			if (externalDirs != null) {
				int j = externalDirs.length;
				while (i < j) {
					// An unavailable volume, such as a removed SD card, gives a null entry.
					if (externalDirs[i] == null) {
						i++;
						continue;
					}
					String dirPath = externalDirs[i].getAbsolutePath();
					// With SD writes allowed, a CallRecorder folder is created inside the app's
					// own directory and tested there. Without it, the folder at the volume root
					// must already be writable. Either way, the volume root is what gets listed.
					if (settings.isSdCardWriteAllowed()) {
						volumeRoot = dirPath.replaceAll("/Android/data/polis.app.callrecorder.pro/files", "");
						File file = new File(dirPath + "/CallRecorder/");
						file.mkdir();
						if (file.canWrite()) {
							paths.add(volumeRoot);
						}
					} else {
						volumeRoot = dirPath.replaceAll("/Android/data/polis.app.callrecorder.pro/files", "");
						if (new File(volumeRoot + "/CallRecorder/").canWrite()) {
							paths.add(volumeRoot);
						}
					}
					i++;
				}
			} else {
				paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
			}
		} else {
			String externalStorage = System.getenv("EXTERNAL_STORAGE");
			String secondaryStorage = System.getenv("SECONDARY_STORAGE");
			String emulatedTarget = System.getenv("EMULATED_STORAGE_TARGET");
			// Without an emulated target, the primary storage variable is used, or a fixed default
			// when that variable is empty.
			if (TextUtils.isEmpty(emulatedTarget)) {
				if (TextUtils.isEmpty(externalStorage)) {
					paths.add("/storage/sdcard0");
				} else {
					paths.add(externalStorage);
				}
			} else {
				Pattern pattern = Pattern.compile("/");
				String userFolder = "";
				// From API 17, a numeric last segment of the primary storage path counts as the
				// user folder: a path ending in /0 adds emulatedTarget plus /0, while a
				// non-numeric ending adds emulatedTarget alone.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					String[] segments = pattern.split(Environment.getExternalStorageDirectory().getAbsolutePath());
					userFolder = segments[segments.length - 1];
					try {
						Integer.valueOf(userFolder);
						numeric = true;
					} catch (NumberFormatException e) {
						numeric = false;
					}
					if (!numeric) {
						userFolder = "";
					}
				}
				if (TextUtils.isEmpty(userFolder)) {
					paths.add(emulatedTarget);
				} else {
					paths.add(emulatedTarget + File.separator + userFolder);
				}
			}
			if (!TextUtils.isEmpty(secondaryStorage)) {
				// The secondary variable may join several roots with the path separator, and each
				// becomes its own entry.
				Collections.addAll(paths, secondaryStorage.split(File.pathSeparator));
			}
		}
		return paths;
	}

	/**
	 * Counts the entries directly in the recordings directory, folders included. listFiles gives
	 * null for a missing directory, which is caught so the count stays 0.
	 */
	final int countFiles() {
		int i = 0;
		String s = settings.getRecordingsDirectory();
		try {
			i = (new File(s)).listFiles().length;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Formats bytes with one decimal. si true uses steps of 1000 (kB, MB); false uses 1024 (KiB,
	 * MiB). 1500 with si true gives "1.5 kB", and values below the base print as plain bytes.
	 */
	static String formatFileSize(long l, boolean si) {
		String s;
		int i = 1000;
		if (!si) {
			i = 1024;
		}
		if (l < i) {
			s = l + " B";
		} else {
			// j is the power of the base: 3,500,000 with si true gives a log ratio near 2.18, so j
			// = 2, prefix M, and "3.5 MB".
			int j = (int) (Math.log(l) / Math.log(i));
			String prefixes;
			if (si) {
				prefixes = "kMGTPE";
			} else {
				prefixes = "KMGTPE";
			}
			// Index j - 1, because the k or K prefix stands for the first power.
			char prefix = prefixes.charAt(j - 1);
			String binarySuffix;
			if (si) {
				binarySuffix = "";
			} else {
				binarySuffix = "i";
			}
			String unit = prefix + binarySuffix;
			s = String.format(Locale.getDefault(), "%.1f %sB", l / Math.pow(i, j), unit);
		}
		return s;
	}

	/**
	 * Adds up file sizes under path, recursing into subfolders; a missing path or a plain file
	 * gives 0. Each file's name and size is printed to standard output.
	 */
	static long calculateDirectorySize(String path) {
		long result = 0L;
		final File directory = new File(path);
		if (!directory.exists() || !directory.isDirectory()) {
			return result;
		}
		final File[] allFiles = directory.listFiles();
		for (int i = 0; i < allFiles.length; i++) {
			if (allFiles[i].isFile()) {
				System.out.println(allFiles[i].getName() + " " + allFiles[i].length());
				result += allFiles[i].length();
			} else {
				result += calculateDirectorySize(allFiles[i].getPath());
			}
		}
		return result;
	}
}
