/*
 * Holds one call's fields with package-level access. CallDatabase therefore reads and writes them
 * directly and sets id after an insert or query. Code in other packages sees only the three
 * getters.
 */
package polis.app.callrecorder.pro.data;

/**
 * One stored call: who, which direction, when, and where its recording lies. The id is the one
 * CallDatabase gives it.
 */
public class CallRecord {

    long id;
    String comment;
    String phoneNumber;
    String callState;
    long date;
    int duration;
    String filePath;
    int keepFlag;

    public CallRecord(String comment, String phoneNumber, String callState, long date, int duration, String filePath, int keepFlag) {
        this.comment = comment;
        this.phoneNumber = phoneNumber;
        this.callState = callState;
        this.date = date;
        this.duration = duration;
        this.filePath = filePath;
        this.keepFlag = keepFlag;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDate() {
        return date;
    }

    public int getKeepFlag() {
        return keepFlag;
    }
}
