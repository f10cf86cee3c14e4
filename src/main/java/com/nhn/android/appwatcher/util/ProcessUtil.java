/*
 * Kills processes by scanning the numeric entries under /proc, parsing each status file into a
 * ProcessData and killing those whose name matches a pattern and whose parent is pid 1.
 * preDeleteProcess drives that scan with a pattern for app_watcher names. Separate static helpers
 * read the current user's serial number through reflection, copy the bundled app_watcher asset to
 * a file and run a command, returning its standard output.
 */
package com.nhn.android.appwatcher.util;

import android.content.Context;

import com.nhn.android.log.NLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessUtil {
    private static final String TAG = "ProcessFileFilter";

    public void appProcessKill(String keyword, int uid) {
        appProcessAllKill(keyword, uid);
    }

    /**
     * A process whose name matches keyword or contains "appstore" is logged, but it is killed only
     * when its PPid is "1"; a matching process with PPid 523 is logged and left running.
     */
    private void appProcessAllKill(String keyword, int uid) {
        File procFs = new File("/proc");
        // listFiles returns null when /proc cannot be listed, in which case nothing is scanned.
        File[] runningPIDs = procFs.listFiles(new ProcessFileFilter());
        File status;
        ProcessData psinfo;
        Pattern pattern1, pattern2;
        Matcher matcher1, matcher2;


        if (runningPIDs != null) {
            int length = runningPIDs.length;
            for (int i = 0; i < length; i++) {
                File mPid = runningPIDs[i];
                status = new File(mPid, "status");
                // A process may exit between listing and reading, so its status file is checked
                // again before parsing.
                if (status.exists() && status.canRead()) {
                    psinfo = readFile(status, uid, new ProcessData());

                    if (psinfo != null) {
                        // keyword is a regular expression that must match the whole process name,
                        // for example ".*app_watcher.*".
                        pattern1 = Pattern.compile(keyword);
                        matcher1 = pattern1.matcher(psinfo.getProcessName());
                        boolean matcherFlag1 = matcher1.matches();

                        pattern2 = Pattern.compile(".*appstore.*");
                        matcher2 = pattern2.matcher(psinfo.getProcessName());
                        boolean matcherFlag2 = matcher2.matches();
                        if (psinfo.getProcessName() != null && (matcherFlag1 || matcherFlag2)) {
                            if(psinfo.getPpid() != null && psinfo.getPpid().equals("1")) {
                                android.os.Process.killProcess(Integer.parseInt(psinfo.getPid()));
                            }
                            NLogger.d("AppWatcher", "processName= " + psinfo.getProcessName() + "  pid = " + psinfo.getPid() + "ppid = " + psinfo.getPpid());
                        }
                    }
                }
            }
        }

    }

    /**
     * Fills processData from "Key: value" lines of a /proc status file, keeping only the first
     * whitespace-separated token after the key. A name "foo bar" is stored as "foo", and the Uid
     * line keeps only its first, real uid. Returns null if the file cannot be read; fields whose
     * lines are absent stay unset.
     */
    private ProcessData readFile(File procfsStatus, int uid, ProcessData processData) {
        String line;
        try {
            BufferedReader in = new BufferedReader(new FileReader(procfsStatus));

            while ((line = in.readLine()) != null) {
                line = line.trim();

                if (line.matches("Name:\\s+.*")) {
                    if (line.split("\\s+").length > 1) {
                        String processName = line.split("\\s+")[1];

                        processData.setProcessName(processName);
                    }
                }

                if (line.matches("Uid:\\s+.*")) {
                    if (line.split("\\s+").length > 1) {
                        String uidStr = line.split("\\s+")[1];
                        if (processData != null) {
                            processData.setUid(uidStr);
                        }
                    }
                }

                if (line.matches("PPid:\\s+.*")) {
                    if (line.split("\\s+").length > 1) {
                        String strppid = line.split("\\s+")[1];
                        if (processData != null) {
                            processData.setPpid(strppid);
                        }
                    }
                }

                // Because matches must cover the whole line, "Pid:" does not also match the
                // "PPid:" or "TracerPid:" lines.
                if (line.matches("Pid:\\s+.*")) {
                    if (line.split("\\s+").length > 1) {
                        String strPid = line.split("\\s+")[1];
                        if (processData != null) {
                            processData.setPid(strPid);
                        }
                    }
                }
            }


            in.close();
        } catch (IOException ioe) {
            System.err.println(ioe);
            return null;
        }
        return processData;
    }

    /**
     * Calls Process.myUserHandle and UserManager.getSerialNumberForUser through reflection and
     * returns the serial as a decimal string. Returns null when there is no user service or when
     * either method cannot be found or invoked.
     */
    public static String getUserSerial(Context context) {
        Object userManager = context.getSystemService(Context.USER_SERVICE);


        if (userManager == null) {
            return null;
        }

        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());

            long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            return String.valueOf(userSerial);
        } catch (NoSuchMethodException nsme) {
            NLogger.d(TAG, "" + nsme);
        } catch (IllegalArgumentException e) {
            NLogger.d(TAG, "" + e);
        } catch (IllegalAccessException e) {
            NLogger.d(TAG, "" + e);
        } catch (InvocationTargetException e) {
            NLogger.d(TAG, "" + e);
        }
        return null;
    }

    /**
     * Targets processes whose names contain app_watcher, plus the appstore names appProcessAllKill
     * always adds, among those whose parent is pid 1.
     */
    public void preDeleteProcess() {
        int uid = android.os.Process.myUid();

        appProcessKill(".*app_watcher.*", uid);
    }

    /**
     * Copies the asset named app_watcher to newFilePath in 4096-byte chunks, creating or
     * overwriting that file. I/O failures are rethrown unchecked, and the finally block closes
     * both streams again, ignoring close errors, so they are released even when the copy stops
     * midway.
     */
    public static void assetOfCopyFile(Context context, String newFilePath) {
        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = context.getAssets().open("app_watcher");
            out = new FileOutputStream(newFilePath);

            byte b[] = new byte[4096];
            int len;
            while((len = in.read(b)) > 0) {
                out.write(b, 0, len);
            }

            out.close();
            in.close();
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Runs execString as a process and returns all of its standard output once it exits.
     * Runtime.exec splits the string on whitespace without a shell, so pipes and quotes are not
     * interpreted. Output is read fully before waitFor so the child is not left blocked on a full
     * pipe, and the process is destroyed in every case.
     */
    public static String exec(String execString) {
        Process proc = null;
        StringBuffer sb = null;
        BufferedReader read = null;
        try {
            proc = Runtime.getRuntime().exec(execString);
            read = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            char[] tmpOutput = new char[4096];
            int readSize = -1;
            sb = new StringBuffer();
            while((readSize = read.read(tmpOutput)) > 0) {
                sb.append(tmpOutput, 0, readSize);
            }

            read.close();
            proc.waitFor();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            if (read != null) {
                try {
                    read.close();
                } catch (IOException e) {
                }
            }
            if (proc != null) {
                proc.destroy();
            }
        }

        return sb.toString();
    }
}
