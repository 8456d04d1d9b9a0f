/*
 * Writes log lines to a file whose name is rebuilt from the base name and the current date on
 * every call, so output rolls to a new file by day, week or month. log filters by level, prefixes
 * the component and hands the text to an EventLogSink opened for that file. logData formats a byte
 * array and goes through log.
 */
package SelneNor;

import java.io.File;
import java.util.Calendar;

/**
 * FileLogger writes the given data into a rolling file log.
 */
public class FileLogger implements LogWriter {
    public static final int LEVEL_ALL_UNUSED = 0;

    public static final int SEV_DEBUG = 1;

    public static final int SEV_INFO = 2;

    public static final int SEV_WARN = 3;

    /**
     * Default file naming, by date.
     */
    public static final int PART_DEFAULT = 0;

    /**
     * One file per day.
     */
    public static final int PART_DAY = 1;

    /**
     * One file per week.
     */
    public static final int PART_WEEK = 2;

    /**
     * One file per month.
     */
    public static final int PART_MONTH = 3;

    private static String FILE_PATTERN = "{0}_{1}_{2}_{3}{4}";
    private static String WEEK_PATTERN = "{0}_Week_{1}{2}";
    private static String MONTH_PATTERN = "{0}_{1}{2}";

    private String fileName;
    private int maxLevel;
    private int rollPart;

    public FileLogger(String name, int level, int rollPartArg) {
        fileName = name;
        maxLevel = level;
        rollPart = rollPartArg;
    }

    @Override
    public void log(int level, String component, String message) {
        // Levels at or below maxLevel pass: with maxLevel SEV_INFO, debug and info lines are
        // written and warnings are dropped.
        if (level <= maxLevel) {
            String file = currentFileName();
            StringBuilder sb = new StringBuilder();
            if (!StringUtils2.isEmpty(component)) {
                sb.append("[").append(component).append("] ");
            }

            sb.append(message);
            // The sink is opened for each message with the name computed just above, which is what
            // makes the file switch when the period changes.
            EventLogSink.open(file, maxLevel, null).write(level, sb.toString());
        }
    }

    @Override
    public void logData(int level, String component, String logMessage,
                        byte[] b) {
        if (level <= maxLevel) {
            log(level, component, formatBytes(b));
        }
    }

    /**
     * Builds the filename to write to.
     */
    private String currentFileName() {
        return buildFileName(fileName, rollPart);
    }

    /**
     * When StringUtils2.isEmpty reports the base name empty, the result is an empty string.
     * Otherwise the directory comes from the absolute path of the base name, and the extension
     * comes from the base name itself.
     */
    public static String buildFileName(String baseFileName, int rollPart) {
        String[] names = {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
        "Aug", "Sep", "Oct", "Nov", "Dec"};
        String result = "";

        if (!StringUtils2.isEmpty(baseFileName)) {
            DateFormatter2 cal = DateFormatter2.now();
            int year = cal.getYear();
            int month = cal.getMonth();
            // getMonth is taken to return 1 to 12 here; month 3 picks "Mar".
            String monthName = names[month - 1];
            int day = cal.getDay();
            // The week number comes from a Calendar in the default time zone and locale, so its
            // numbering follows that locale.
            int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
            File f = new File(baseFileName);
            String name = "";
            // If getFileName throws, name stays empty and the path ends at the separator.
            try {
                name = StringUtils2.getFileName(baseFileName);

            } catch (Exception e) {
                // Simply discard.
            }

            String pathname = StringUtils2.getDirectory(f.getAbsolutePath()) + File.separator + name;
            String ext = StringUtils2.getExtension(baseFileName);

            if (rollPart == FileLogger.PART_DAY) {
                result = StringUtils2.format(FILE_PATTERN, new String[]{pathname + "", year + "", month + "", day + "", ext});
            } else if (rollPart == FileLogger.PART_WEEK) {
                result = StringUtils2.format(WEEK_PATTERN, new String[]{pathname, week + "", ext});
            } else if (rollPart == FileLogger.PART_MONTH) {
                result = StringUtils2.format(MONTH_PATTERN, new String[]{pathname, monthName, ext});
            } else {
                // PART_DEFAULT and any unknown rollPart fall back to the daily pattern. Month and
                // day are not padded, so month 3 appears as 3.
                result = StringUtils2.format(FILE_PATTERN, new String[]{pathname + "", year + "", month + "", day + "", ext});
            }

        }

        return result;
    }

    /**
     * A null array gives " (N/A)". Otherwise each byte is printed in hex without padding: {5, -1}
     * gives " 0x5, 0xff", since Formatter prints negative bytes as unsigned.
     */
    private static String formatBytes(byte[] b) {
        StringBuilder sb = new StringBuilder();
        if (b == null) {
            sb.append(" (N/A)");
        } else {
            StringBuilder sbb = new StringBuilder();
            for (int i = 0; i < b.length; i++) {
                byte idx = b[i];
                if (i > 0) {
                    sbb.append(", ");
                }
                sbb.append(String.format("0x%x", idx));
            }

            sb.append(" ").append(sbb.toString());
        }
        return sb.toString();
    }

}
