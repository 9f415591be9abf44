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

/**
 * Storage settings screen. It picks the recordings root, toggles SD write access, sets the
 * cleaning age limit and shows file count and space figures.
 */
public class StorageSettingsFragment extends Fragment implements CleanFinishedListener {

	View rootView;
	AppSettings settings;
	ArrayAdapter<String> pathAdapter;
	ArrayList<String> storagePaths;
	Spinner storageSpinner;
	Button deleteOlderButton;

	/**
	 * Each call gathers stats on a new thread. StorageStatsTask posts the results back to the UI
	 * thread.
	 */
	void startStatsTask(View view) {
		new Thread(new StorageStatsTask(this, view)).start();
	}

	@Override
	public void onCleaningFinished() {
		startStatsTask(rootView);
	}

	/**
	 * Selects the first listed path contained in the saved storage path. If nothing matches, the
	 * index ends on the last entry; an empty list leaves it at -1.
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
		// The SD write option is revealed only above API 18.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			rootView.findViewById(R.id.frame_layout_allow_to_write_sd).setVisibility(View.VISIBLE);
		}
		checkBox.setOnCheckedChangeListener(new SdCardWriteToggleListener(this));
		storageSpinner = (Spinner)rootView.findViewById(R.id.spinner_sd_card_selection);
		storagePaths = listStoragePaths();
		pathAdapter = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_spinner_item, storagePaths);
		pathAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		storageSpinner.setAdapter(pathAdapter);
		selectCurrentPath();
		storageSpinner.setOnItemSelectedListener(new SdCardSelectionListener(this));
		startStatsTask(rootView);
		rootView.findViewById(R.id.button_import_recordings)
				.setOnClickListener(new ImportRecordingsClickListener(this));
		deleteOlderButton = (Button)rootView.findViewById(R.id.button_number_picker_delete_records_older_then);
		deleteOlderButton.setText(String.valueOf(settings.getDeleteOlderThanDays()));
		deleteOlderButton.setOnClickListener(new DeleteOlderClickListener(this));
		// The view's context is cast to Activity, so this fragment must be hosted by one.
		StorageCleaner cleaner = new StorageCleaner(rootView.getContext(), (Activity)rootView.getContext(), this);
		rootView.findViewById(R.id.button_clean_now).setOnClickListener(new CleanNowClickListener(this, cleaner));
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
		return new File(settings.getRecordingsDirectory()).getFreeSpace();
	}

	// Collects the storage roots offered in the spinner; older systems rely on environment variables
	final ArrayList<String> listStoragePaths() {
		boolean flag = false;
		ArrayList<String> arraylist = new ArrayList<>();
		// API 19 and later: each returned directory is cut back to its volume root by removing
		// "/Android/data/polis.app.callrecorder.pro/files".
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			File afile[] = getActivity().getExternalFilesDirs(null);
			String s1;
			int i = 0;
			if (afile != null) {
				int j = afile.length;
				while (i < j) {
					// An unavailable volume, such as a removed SD card, gives a null entry.
					if (afile[i] == null) {
						i++;
						continue;
					}
					String s = afile[i].getAbsolutePath();
					// With SD write allowed, the CallRecorder folder is created inside the app
					// directory and tested there. Otherwise only a writable CallRecorder folder at
					// the volume root qualifies.
					if (settings.isSdCardWriteAllowed()) {
						s1 = s.replaceAll("/Android/data/polis.app.callrecorder.pro/files", "");
						File file = new File(s + "/CallRecorder/");
						file.mkdir();
						if (file.canWrite()) {
							arraylist.add(s1);
						}
					} else {
						s1 = s.replaceAll("/Android/data/polis.app.callrecorder.pro/files", "");
						if (new File(s1 + "/CallRecorder/").canWrite()) {
							arraylist.add(s1);
						}
					}
					i++;
				}
			} else {
				// With no directories returned, primary external storage is the only choice.
				arraylist.add(Environment.getExternalStorageDirectory().getAbsolutePath());
			}
		} else {
			// Older systems build the list from storage environment variables.
			String s2 = System.getenv("EXTERNAL_STORAGE");
			String s3 = System.getenv("SECONDARY_STORAGE");
			String s4 = System.getenv("EMULATED_STORAGE_TARGET");
			if (TextUtils.isEmpty(s4)) {
				if (TextUtils.isEmpty(s2)) {
					arraylist.add("/storage/sdcard0");
				} else {
					arraylist.add(s2);
				}
			} else {
				// With emulated storage, the last segment of the external path is appended only if
				// it is numeric, e.g. ".../0" gives EMULATED_STORAGE_TARGET + "/0".
				Pattern pattern = Pattern.compile("/");
				String s5 = "";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					String as[] = pattern.split(Environment.getExternalStorageDirectory().getAbsolutePath());
					s5 = as[as.length - 1];
					try {
						Integer.valueOf(s5);
						flag = true;
					} catch (NumberFormatException numberformatexception) {
						flag = false;
					}
					if (!flag) {
						s5 = "";
					}
				}
				if (TextUtils.isEmpty(s5)) {
					arraylist.add(s4);
				} else {
					arraylist.add(s4 + File.separator + s5);
				}
			}
			if (!TextUtils.isEmpty(s3)) {
				// SECONDARY_STORAGE may hold several paths joined by the path separator.
				Collections.addAll(arraylist, s3.split(File.pathSeparator));
			}
		}
		return arraylist;
	}

	/**
	 * Returns 0 when the directory is missing or unreadable, since listFiles then gives null.
	 */
	final int countFiles() {
		int i = 0;
		String s = settings.getRecordingsDirectory();
		try {
			i = (new File(s)).listFiles().length;
		} catch (NullPointerException nullpointerexception) {
			nullpointerexception.printStackTrace();
		}
		return i;
	}

	/**
	 * Formats bytes with one decimal. flag true uses steps of 1000 (kB, MB); false uses 1024 (KiB,
	 * MiB). 1500 with flag true gives "1.5 kB", and values below the base print as plain bytes.
	 */
	static String formatFileSize(long l, boolean flag) {
		String s;
		int i = 1000;
		if (!flag) {
			i = 1024;
		}
		if (l < i) {
			s = l + " B";
		} else {
			// Unit power. For 2,500,000 with base 1000 the ratio is about 2.13, so j = 2, giving
			// "2.5 MB".
			int j = (int) (Math.log(l) / Math.log(i));
			StringBuilder stringbuilder = new StringBuilder();
			String s1;
			if (flag) {
				s1 = "kMGTPE";
			} else {
				s1 = "KMGTPE";
			}
			char c = s1.charAt(j - 1);
			String s2;
			if (flag) {
				s2 = "";
			} else {
				s2 = "i";
			}
			String s3 = stringbuilder.append(c).append(s2).toString();
			Locale locale = Locale.getDefault();
			Object aobj[] = new Object[2];
			aobj[0] = Double.valueOf(l / Math.pow(i, j));
			aobj[1] = s3;
			// The default locale picks the decimal separator, e.g. "1,5 kB" in some locales.
			s = String.format(locale, "%.1f %sB", aobj);
		}
		return s;
	}

	/**
	 * Recursive total of file sizes under path. Returns 0 when the path is missing or not a
	 * directory.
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
