/*
 * Static helpers covering several areas. They format and parse numbers with a fixed US locale, and
 * convert dates to and from compact 14-digit timestamps and locale display formats. They also log
 * to logcat only in debug mode, zip a folder tree, locate a directory on external storage,
 * serialize objects to bytes or files, read the app version, and read cursor columns. Most of them
 * catch their exceptions and return a default such as 0, "" or null instead of throwing; zipFolder
 * and the full getPrintableData_fromYYYYMMDDHHMMSS overload let some exceptions through. The only
 * shared state is bFlagModalitaDebug, which gates LogCat and LogCatEx.
 */
package zenratra.dev;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Cls_Funz {
    /**
     * Read by LogCat and LogCatEx. This is a separate field from
     * Cls_GlobalProp.bFlagModalitaDebug, so setting that one has no effect here.
     */
    public static boolean bFlagModalitaDebug = false;
    private static final Logger fLogger = Logger.getLogger(Cls_Funz.class.getPackage().getName());

    public static String ToString(final int source) {
        String sResult;

        // Locale.US fixes the decimal separator as '.', and grouping is off, so 1234567 formats as
        // "1234567" and not "1,234,567".
        final NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setParseIntegerOnly(false);
        nf.setMinimumIntegerDigits(1);
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(16);
        nf.setGroupingUsed(false);

        sResult = nf.format(source);

        return sResult;
    }

    public static String ToString(final long source) {
        String sResult;

        final NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setParseIntegerOnly(false);
        nf.setMinimumIntegerDigits(1);
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(16);
        nf.setGroupingUsed(false);

        sResult = nf.format(source);

        return sResult;
    }

    public static String ToString(final float source) {
        String sResult;

        final NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setParseIntegerOnly(false);
        nf.setMinimumIntegerDigits(1);
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(16);
        nf.setGroupingUsed(false);

        sResult = nf.format(source);

        return sResult;
    }

    public static String ToString(final double source) {
        String sResult;

        final NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setParseIntegerOnly(false);
        nf.setMinimumIntegerDigits(1);
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(16);
        nf.setGroupingUsed(false);

        // Minimum fraction digits of 0 drops trailing zeros: 1.0 gives "1" and 0.25 gives "0.25".
        // At most 16 fraction digits are kept.
        sResult = nf.format(source);

        return sResult;
    }


    public static int ParseString_toInt(final String source) {
        int nResult = 0;
        try {
            final NumberFormat nf = NumberFormat.getInstance(Locale.US);
            nf.setParseIntegerOnly(false);
            nf.setMinimumIntegerDigits(1);
            nf.setMinimumFractionDigits(0);
            nf.setMaximumFractionDigits(16);
            nf.setGroupingUsed(false);

            // parse reads only the leading number, so "12abc" gives 12, and intValue truncates, so
            // "12.7" gives 12. Null or unparsable input is caught and yields 0.
            nResult = nf.parse(source).intValue();
        } catch (final Exception ignored) {
        }
        return nResult;
    }

    public static float ParseString_toFloat(final String source) {
        float nResult = 0;
        try {
            final NumberFormat nf = NumberFormat.getInstance(Locale.US);
            nf.setParseIntegerOnly(false);
            nf.setMinimumIntegerDigits(1);
            nf.setMinimumFractionDigits(0);
            nf.setMaximumFractionDigits(16);
            nf.setGroupingUsed(false);

            // Same rules as the int version: "3.5" gives 3.5f, and anything unparsable gives 0.
            nResult = nf.parse(source).floatValue();
        } catch (final Exception ignored) {
        }
        return nResult;
    }

    public static double ParseString_toDouble(final String source) {
        double nResult = 0;
        try {
            final NumberFormat nf = NumberFormat.getInstance(Locale.US);
            nf.setParseIntegerOnly(false);
            nf.setMinimumIntegerDigits(1);
            nf.setMinimumFractionDigits(0);
            nf.setMaximumFractionDigits(16);
            nf.setGroupingUsed(false);

            // Same rules again; a failure leaves the default 0.
            nResult = nf.parse(source).doubleValue();
        } catch (final Exception ignored) {
        }
        return nResult;
    }

    public static String ConvertDate_to_YYYYMMDDHHMMSS(final Date pDate) {
        SimpleDateFormat formatter =
                new SimpleDateFormat("yyyyMMddHHmmss");
        String nStringa;

        // Produces 14 zero-padded characters: a four-digit year, then month, day, 24-hour hour,
        // minute and second. It uses the default time zone.
        nStringa = formatter.format(pDate);

        return nStringa;
    }

    public static String GetCurrentDate_YYYYMMDDHHMMSS() {
        Calendar oTimeStamp;
        String nStringa;

        oTimeStamp = Calendar.getInstance();

        // Current time in the default time zone, formatted as the 14-digit timestamp.
        nStringa = ConvertDate_to_YYYYMMDDHHMMSS(oTimeStamp.getTime());

        return nStringa;
    }

    public static String ConvertDateYMD_to_Printable_DISMESSO(final String pDate) {
        String nStringa = "???";
        try {
            // Reorders the first eight characters (year, month, day) into day/month/year separated
            // by slashes. Null input or input shorter than eight characters throws inside the try,
            // so the result stays "???".
            nStringa = pDate.substring(6, 8) + "/" +
                    pDate.substring(4, 6) + "/" +
                    pDate.substring(0, 4);

        } catch (final Exception ignored) {
        }

        return nStringa;
    }

    public static Date getDate_from_YYYYMMDDHHMMSS(final String pDate) {
        Date mRV = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // Parses the 14-digit form. Null or unparsable text is caught and returns null.
            mRV = formatter.parse(pDate);
        } catch (final Exception ignored) {

        }
        return mRV;
    }


    public static String getPrintableData_fromYYYYMMDDHHMMSS(final String pDate, final boolean bTime) {
        // Delegates using SHORT styles for both the date and the time.
        return getPrintableData_fromYYYYMMDDHHMMSS(pDate, bTime, DateFormat.SHORT, DateFormat.SHORT);
    }

    public static String getPrintable_CurrentTime() {
        Calendar oTimeStamp;
        oTimeStamp = Calendar.getInstance();
        // Only the time of day is returned, with no date part.
        return (getPrintableTime_fromDate(oTimeStamp.getTime()));
    }

    public static String getPrintableDateTime_fromDate(final Date pDate) {
        String mRV = "";
        try {
            // Builds a "date time" pattern from the default locale's SHORT patterns, joined by one
            // space. A failed cast or a null date is caught and returns "".
            SimpleDateFormat mDateFormat = (SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, Locale.getDefault());
            String mDatePattern = mDateFormat.toPattern();
            SimpleDateFormat mTimeFormat = (SimpleDateFormat) java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, Locale.getDefault());
            String mTimePattern = mTimeFormat.toPattern();
            final SimpleDateFormat pFormat = new SimpleDateFormat(mDatePattern + " " + mTimePattern);
            mRV = pFormat.format(pDate);

        } catch (final Exception ignored) {
        }
        return mRV;
    }


    public static String getPrintableTime_fromDate(final Date pDate) {
        String mRV = "";
        try {
            SimpleDateFormat mTimeFormat = (SimpleDateFormat) java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, Locale.getDefault());
            String mTimePattern = mTimeFormat.toPattern();
            // Formats with the locale's SHORT time pattern only; failures return "".
            final SimpleDateFormat pFormat = new SimpleDateFormat(mTimePattern);
            mRV = pFormat.format(pDate);

        } catch (final Exception ignored) {
        }
        return mRV;
    }


    public static String getPrintableData_fromYYYYMMDDHHMMSS(final String pDate,
                                                             final boolean bTime,
                                                             int DateStyle,
                                                             int TimeStyle) {
        // Only ParseException is caught: an unparsable timestamp returns null, while other
        // failures, such as null input, propagate to the caller.
        try {
            SimpleDateFormat mDateFormat = (SimpleDateFormat) java.text.DateFormat.getDateInstance(DateStyle, Locale.getDefault());
            String mDatePattern = mDateFormat.toPattern();
            SimpleDateFormat mInputFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            final SimpleDateFormat pFormat;
            // bTime decides whether the locale time pattern is appended to the date pattern.
            if (bTime) {
                SimpleDateFormat mTimeFormat = (SimpleDateFormat) java.text.DateFormat.getTimeInstance(TimeStyle, Locale.getDefault());
                String mTimePattern = mTimeFormat.toPattern();
                pFormat = new SimpleDateFormat(mDatePattern + " " + mTimePattern);
            } else {
                pFormat = new SimpleDateFormat(mDatePattern);
            }
            return pFormat.format(mInputFormat.parse(pDate));

        } catch (final ParseException Pex) {
            return null;
        }
    }


    /*******************************************
     *
     * LOGCAT
     *
     *******************************************/
    public static void LogCat(String pMessaggio, boolean pFlagAbilitato) {
        // Returns at once unless the debug flag is set, so release runs log nothing. The message
        // is framed by separator lines under the tag "info".
        if (! bFlagModalitaDebug)
            return;
        Log.i("info", "********************");
        Log.i("info", pMessaggio);
        Log.i("info", "********************");
    }

    public static void LogCatEx(Exception pEx, String pOrigine) {
        if (! bFlagModalitaDebug)
            return;
        Log.i("info", "************************************");
        Log.i("info", "PROC:" + pOrigine + " " + pEx.getClass().getName());
        // String.valueOf turns a null exception message into the text "null".
        Log.i("info", String.valueOf(pEx.getMessage()));
        Log.i("info", "************************************");
    }

    public static String m_GetRandomString_UUID() {
        try {
            // Returns the 36-character UUID text in upper case; the catch returns null.
            return UUID.randomUUID().toString().toUpperCase();
        } catch (final Exception ignored) {
            return null;
        }
    }

    public static void zipFolder(final String nSourceFolder, final String ZipFileFullName)
            throws Exception {
        // Creates or overwrites the target file. Exceptions from the folder walk propagate, and
        // the finally block still closes the zip stream.
        final FileOutputStream nfos = new FileOutputStream(ZipFileFullName);
        final ZipOutputStream nzos = new ZipOutputStream(nfos);

        Cls_Funz.LogCat("zip001", true);
        try {
            // An empty path marks the top level. Zipping /x/data, which holds a.txt and sub/b.txt,
            // produces the entries "data/a.txt" and "data/sub/b.txt", with the folder's own name
            // as the root.
            addFolderToZip("", nSourceFolder, nzos);

            nzos.flush();
        } finally {
            nzos.close();
        }
    }

    private static void addFileToZip(final String path,
                                     final String srcFile,
                                     final ZipOutputStream zip) throws Exception {
        byte[] buf;

        final File folder = new File(srcFile);
        // Files are copied into an entry; directories recurse through addFolderToZip with the same
        // path.
        if (!folder.isDirectory()) {
            buf = new byte[1024];
            int len;
            final FileInputStream mIn = new FileInputStream(srcFile);
            try {
                zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));

                // Copies in 1 KB chunks until read returns -1 at end of file.
                while ((len = mIn.read(buf)) > 0) {
                    zip.write(buf, 0, len);
                }
            } finally {
                mIn.close();
            }
        } else {
            addFolderToZip(path, srcFile, zip);
        }
    }

    private static void addFolderToZip(final String path,
                                       final String srcFolder,
                                       final ZipOutputStream zip
    ) throws Exception {
        final File folder = new File(srcFolder);

        Cls_Funz.LogCat("zip002_a:" + srcFolder, true);

        // list() returns null for a path that is not a readable directory, which makes this loop
        // throw. An empty folder adds no entry at all.
        for (String fileName : folder.list()) {
            if (path.equals("")) {
                Cls_Funz.LogCat("zip002_b:" + srcFolder + "/" + fileName, true);


                // At the top level the prefix is just this folder's name; deeper levels append it
                // to the existing path.
                addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip);
            } else {


                Cls_Funz.LogCat("zip002_c:" + srcFolder + "/" + fileName, true);
                addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
            }
        }
    }

    public static boolean m_checkDirectoryApp(String pAppDirectory) {
        final String extStorageState;
        extStorageState = Environment.getExternalStorageState();
        LogCat("step001b", true);
        // Works only when external storage is mounted; otherwise the method returns false.
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            String sPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            LogCat("step001a", true);
            try {
                // The target is <external root>/<pAppDirectory>/. mkdirs creates any missing
                // parents, and the result is true only if a directory exists afterwards.
                final File mFindir = new File(sPath.concat("/" + pAppDirectory + "/"));
                mFindir.mkdirs();
                if (!mFindir.exists()) {
                    mFindir.mkdirs();
                }
                return mFindir.isDirectory();
            } catch (final Exception ignored) {
            }
        }
        return false;
    }

    public static String m_getDirectoryApp(String pAppDirectory) {
        final String extStorageState;
        extStorageState = Environment.getExternalStorageState();
        LogCat("step001b", true);
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            String sPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            LogCat("step001a", true);
            // Builds the same path as m_checkDirectoryApp, with a trailing slash, but creates
            // nothing. The method returns "" when storage is not mounted.
            return (sPath.concat("/" + pAppDirectory + "/"));
        }
        return"";
    }

    public static byte[] serializeObject_asByte (final Object pObject) {
        // The object graph must be Serializable. NotSerializableException is an IOException, so
        // such objects yield null.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(pObject);
            // Closing flushes the ObjectOutputStream's buffered bytes into bos. Without this,
            // toByteArray could return incomplete data.
            out.close();

            return( bos.toByteArray());

        } catch (IOException ex) {
            return null;
        }
    }

    public static Object deserializeObject_asByte (final byte[] pDataIn) {
        Object Istanza;
        ObjectInputStream oIn;
        try
        {
            oIn =
                    new ObjectInputStream(new ByteArrayInputStream(pDataIn ));
            // Reverses serializeObject_asByte. Corrupt data or a class that is not on the
            // classpath yields null.
            Istanza = oIn.readObject();
            oIn.close();
            return(Istanza);
        } catch (IOException |ClassNotFoundException ex) {
            return (null);
        }
    }


    public static boolean serializeObject(final Object pObject,
                                   final String pFileNameFullName) {
        // Returns true once writeObject completes. Any IOException from opening or writing is
        // logged at SEVERE and gives false.
        boolean mRV = false;

        FileOutputStream mOutFile = null;
        BufferedOutputStream mBuff = null;
        ObjectOutput mObj = null;
        OutputStreamWriter mBoutS = null;
        try {
            mOutFile = new FileOutputStream(pFileNameFullName);
            mBuff = new BufferedOutputStream(mOutFile);
            mObj = new ObjectOutputStream(mBuff);
            mBoutS = new OutputStreamWriter(mBuff);
            try {
                mObj.writeObject(pObject);
                mRV = true;

            } finally {
                // Closing the writer closes the shared buffer and the file stream under it.
                mBoutS.close();
            }
        } catch (IOException ex) {
            fLogger.log(Level.SEVERE, "Cannot perform output.", ex);
        }
        return mRV;
    }

    public static Object DeSerializeObject(final String pFileNameFullName) {
        Object mRV = null;
        FileInputStream mInpfile = null;
        BufferedInputStream mBuff = null;
        ObjectInput mInp = null;
        try {
            mInpfile = new FileInputStream(pFileNameFullName);
            mBuff = new BufferedInputStream(mInpfile);
            mInp = new ObjectInputStream(mBuff);
            try {
                // Reads a single object; the finally block closes the whole stream chain.
                mRV = mInp.readObject();
            } finally {
                mInp.close();
            }
        } catch (ClassNotFoundException ex) {
            fLogger.log(Level.SEVERE, "Cannot perform input. Class not found.", ex);
        } catch (IOException ex) {
            fLogger.log(Level.SEVERE, "Cannot perform input.", ex);
            // On an I/O failure the raw file stream is closed here if it was opened, because mInp
            // may never have been created.
            try {
                if (mInpfile != null) mInpfile.close();
            } catch (IOException ignored) {
            }
        }
        return mRV;
    }

    public static String GetVersionName(Context pCtx) {
        String mRV = "";
        try {
            // Looks up this package's own info with flags 0. Any failure, such as the name not
            // being found, returns "".
            PackageInfo pInfo = pCtx.getPackageManager().getPackageInfo(pCtx.getPackageName(), 0);
            mRV = pInfo.versionName;
        } catch (final Exception ignored) {

        }
        return mRV;
    }

    public static int m_GetSQLInt(Cursor oCursor, int Colonna) {
        int mRV = 0;
        try {
            // An invalid column or any other failure returns 0.
            mRV = oCursor.getInt(Colonna);
        } catch (final Exception ignored) {

        }
        return mRV;
    }

    public static long m_GetSQLLong(Cursor oCursor, int Colonna) {
        long mRV = 0;
        try {
            mRV = oCursor.getLong(Colonna);
        } catch (final Exception ignored) {

        }
        return mRV;
    }

    public static String m_GetSQLString(Cursor oCursor, int Colonna) {
        String mRV = "";
        try {
            // Failures return "".
            mRV = oCursor.getString(Colonna);
        } catch (final Exception ignored) {

        }
        return mRV;
    }

}
