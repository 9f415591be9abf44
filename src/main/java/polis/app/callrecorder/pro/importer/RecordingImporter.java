/*
 * Scans the recordings directory once, then works on a worker thread. For each regular file whose
 * name matches the pattern and whose path the database does not hold yet, it adds a CallRecord.
 * With showProgress, a non-cancelable horizontal dialog shows how many files have been examined,
 * and it is dismissed on the UI thread when the thread ends. Known files are detected by full
 * path, so the same file under a different storage path counts as new.
 */
package polis.app.callrecorder.pro.importer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import polis.app.callrecorder.pro.data.AppSettings;
import polis.app.callrecorder.pro.data.CallDatabase;
import polis.app.callrecorder.pro.data.CallRecord;

/**
 * Adds to the database the recordings in the recordings folder that it does not hold yet, reading
 * date, number and direction from names of the form yyyy_MM_dd_HH_mm_<number>_<In|Out>.<format>.
 */
public class RecordingImporter {

    /**
     * For example, 2020_01_02_03_04_555_In.wav gives date 2020_01_02_03_04, number 555 and state
     * In. Because \w also matches letters and underscores, the number group takes everything up to
     * the last _In or _Out before the extension.
     */
    private static final Pattern NAME = Pattern.compile("(\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2})_(\\w+)_(In|Out)\\.\\w+");

    final Context context;
    final Activity activity;
    ProgressDialog progressDialog;

    public RecordingImporter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void startImport(final boolean showProgress) {
        AppSettings settings = AppSettings.getInstance();
        settings.init(context);
        File[] listed = new File(settings.getRecordingsDirectory()).listFiles();
        // listFiles returns null for a missing or unreadable directory; the empty array then
        // imports nothing and sets the dialog's maximum to 0.
        final File[] files = listed == null ? new File[0] : listed;

        if (showProgress) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMax(files.length);
            progressDialog.show();
        }

        new Thread(() -> {
            importFiles(files, showProgress);
            if (showProgress) activity.runOnUiThread(progressDialog::dismiss);
        }).start();
    }

    void importFiles(File[] files, boolean showProgress) {
        CallDatabase database = new CallDatabase(context);
        Set<String> known = new HashSet<>();
        for (CallRecord record : database.getAllRecords()) known.add(record.getFilePath());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.getDefault());

        for (int i = 0; i < files.length; i++) {
            Matcher name = NAME.matcher(files[i].getName());
            if (files[i].isFile() && name.matches() && !known.contains(files[i].getPath())) {
                try {
                    // Parsed in the device's default time zone to the minute, so seconds are 0.
                    // The new record starts with an empty comment and with duration and keep flag
                    // at 0.
                    long date = dateFormat.parse(name.group(1)).getTime();
                    database.addRecord(new CallRecord("", name.group(2), name.group(3), date, 0, files[i].getPath(), 0));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Every file counts, matched or not, so the progress ends at files.length.
            if (showProgress) progressDialog.setProgress(i + 1);
        }
        database.close();
    }
}
