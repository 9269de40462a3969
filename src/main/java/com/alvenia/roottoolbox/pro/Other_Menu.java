/*
 * Builds the "other" tools preference screen and carries out its root actions. onCreate applies
 * the same stored-license check as OfflineWork, opens one ShellExecutor kept in exe, and binds a
 * click listener to each preference, giving the SDK level to the version-dependent ones. The final
 * methods show a ProgressDialog held in pd and start a worker Runnable on a new Thread.
 * installDspManager instead downloads a zip and pushes its files into /system through exe.
 * onActivityResult starts an install task for a picked file, and Back returns to Main_Menu.
 */
package com.alvenia.roottoolbox.pro;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class Other_Menu extends PreferenceActivity {

    /**
     * Shared root shell for every command in this class. It stays null when the ShellExecutor
     * constructor throws in onCreate; each execute call then throws a NullPointerException, which
     * the catch blocks around every call absorb.
     */
    ShellExecutor exe;
    /**
     * Holds the most recent progress dialog. Each start method overwrites it, and
     * installDspManager dismisses whichever dialog it holds when it ends.
     */
    ProgressDialog pd;


    final void installJellybeanKeyboard(String sdk) {

        // SDK is compared as text, so only "14", "15" and "16" pass. For example "17" or "13" gets
        // the unsupported toast and no thread starts.
        if (sdk.equals("16") || sdk.equals("15") || sdk.equals("14")) {
            pd = ProgressDialog.show(this,
                    getString(R.string.downloading_installing_jellybean_keyboard),
                    getString(R.string.please_wait));
            // Cancelable, so the user can close the dialog; nothing here stops the worker thread
            // when that happens.
            pd.setCancelable(true);
            new Thread(new KeyboardInstallTask(Other_Menu.this)).start();
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.your_android_version_is_not_supported),
                    Toast.LENGTH_LONG).show();
        }

    }

    final void downloadUpdate() {
        pd = ProgressDialog.show(this,
                getString(R.string.downloading_update_zip),
                getString(R.string.please_wait));
        // Back can't close this dialog, so it stays on screen until code dismisses it.
        pd.setCancelable(false);
        new Thread(new UpdateDownloadTask(Other_Menu.this)).start();
    }

    final void installJellybeanCamera(String SDK) {

        // Accepts the seven strings "10" through "16". The check is textual, so "9" or "17" fall
        // through to the toast.
        if (SDK.equals("16") || SDK.equals("15") || SDK.equals("14")
                || SDK.equals("13") || SDK.equals("12") || SDK.equals("11")
                || SDK.equals("10")) {
            pd = ProgressDialog.show(this,
                    getString(R.string.downloading_installing_jellybean_camera),
                    getString(R.string.please_wait));
            pd.setCancelable(true);

            new Thread(new CameraInstallTask(Other_Menu.this)).start();
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.your_android_version_is_not_supported),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as downloadUpdate but runs UpdateDownloadFallbackTask. Both write pd, so starting
     * one after the other replaces the first dialog reference.
     */
    final void downloadUpdateSecondary() {
        pd = ProgressDialog.show(this,
                getString(R.string.downloading_update_zip),
                getString(R.string.please_wait));
        pd.setCancelable(false);
        new Thread(new UpdateDownloadFallbackTask(Other_Menu.this)).start();
    }

    final void installDspManager(String SDK) {
        // Creates the target folder first so the FileOutputStream below can open DSP.zip. mkdirs
        // simply returns false when the folder already exists.
        new File(Environment.getExternalStorageDirectory() + "/RootToolbox/DSP").mkdirs();
        // Integer.valueOf throws NumberFormatException for a non-numeric string before any
        // download starts.
        int sdkInt = Integer.valueOf(SDK);
        // Picks one of three archives by level: 14 and above, 9 to 13, or exactly 8. Below 8
        // nothing is downloaded and only the dialog is dismissed.
        if (sdkInt >= 14) {
            try {
                URL url = new URL(
                        "https://downloads.example/toolbox/in%20app%20downloads/DSPManager/DSP-Manager-Min14.zip");
                URLConnection conn = url.openConnection();
                // The reported length sizes the buffer and readFully fills it exactly. When the
                // server sends no length the value is -1 and the array allocation throws; the
                // catch then dismisses pd and returns without touching /system.
                int ziplength = conn.getContentLength();
                DataInputStream fileInputStream = new DataInputStream(
                        url.openStream());

                byte[] fileData = new byte[ziplength];
                fileInputStream.readFully(fileData);
                fileInputStream.close();
                DataOutputStream output = new DataOutputStream(
                        new FileOutputStream(
                                Environment.getExternalStorageDirectory()
                                        + "/RootToolbox/DSP/DSP.zip"));
                output.write(fileData);
                output.flush();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
                pd.dismiss();
                return;
            }
            try {

                // The relative paths that follow (DSP.zip, system/...) only resolve if the shell
                // keeps this working directory across execute calls.
                exe.execute("cd /sdcard/RootToolbox/DSP");
                // Clears any earlier extraction so unzip writes a fresh system tree; the unzip
                // leaves out META-INF.
                exe.execute("rm -rf system");
                exe.execute("unzip DSP.zip -x META-INF/*");

                // /system is writable only around the copies and is set read-only again after
                // them. If any command throws, the catch skips everything after it, including that
                // remount.
                exe.execute("mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system");

                exe.execute("cp -f system/app/DSPManager.apk /system/app/DSPManager.apk");
                exe.execute("cp -f system/etc/audio_effects.conf /system/etc/audio_effects.conf");
                exe.execute("cp -f system/lib/soundfx/libaudiopreprocessing.so /system/lib/soundfx/libaudiopreprocessing.so");
                exe.execute("cp -f system/lib/soundfx/libbundlewrapper.so /system/lib/soundfx/libbundlewrapper.so");
                exe.execute("cp -f system/lib/soundfx/libcyanogen-dsp.so /system/lib/soundfx/libcyanogen-dsp.so");
                exe.execute("cp -f system/lib/soundfx/libdownmix.so /system/lib/soundfx/libdownmix.so");
                exe.execute("cp -f system/lib/soundfx/libreverbwrapper.so /system/lib/soundfx/libreverbwrapper.so");
                exe.execute("cp -f system/lib/soundfx/libvisualizer.so /system/lib/soundfx/libvisualizer.so");

                // Mode 0644 gives the owner read-write and everyone else read-only, applied to
                // every copied file.
                exe.execute("chmod 0644 /system/app/DSPManager.apk");
                exe.execute("chmod 0644 /system/etc/audio_effects.conf");
                exe.execute("chmod 0644 /system/lib/soundfx/libaudiopreprocessing.so");
                exe.execute("chmod 0644 /system/lib/soundfx/libbundlewrapper.so");
                exe.execute("chmod 0644 /system/lib/soundfx/libcyanogen-dsp.so");
                exe.execute("chmod 0644 /system/lib/soundfx/libdownmix.so");
                exe.execute("chmod 0644 /system/lib/soundfx/libreverbwrapper.so");
                exe.execute("chmod 0644 /system/lib/soundfx/libvisualizer.so");

                exe.execute("mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system");

                // Deletes only the extracted tree; DSP.zip stays in the DSP folder.
                exe.execute("rm -rf system");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sdkInt < 14 && sdkInt >= 9) {
            try {
                URL url = new URL(
                        "https://downloads.example/toolbox/in%20app%20downloads/DSPManager/DSP-Manager-Min9.zip");
                // Same download steps as the first branch, into the same DSP.zip, using the Min9
                // archive.
                URLConnection conn = url.openConnection();
                int ziplength = conn.getContentLength();
                DataInputStream fileInputStream = new DataInputStream(
                        url.openStream());

                byte[] fileData = new byte[ziplength];
                fileInputStream.readFully(fileData);
                fileInputStream.close();
                DataOutputStream output = new DataOutputStream(
                        new FileOutputStream(
                                Environment.getExternalStorageDirectory()
                                        + "/RootToolbox/DSP/DSP.zip"));
                output.write(fileData);
                output.flush();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
                pd.dismiss();
                return;
            }
            try {

                exe.execute("cd /sdcard/RootToolbox/DSP");
                exe.execute("rm -rf system");
                exe.execute("unzip DSP.zip -x META-INF/*");

                exe.execute("mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system");

                exe.execute("cp -f system/app/DSPManager.apk /system/app/DSPManager.apk");
                exe.execute("cp -f system/lib/soundfx/libbundlewrapper.so /system/lib/soundfx/libbundlewrapper.so");
                exe.execute("cp -f system/lib/soundfx/libcyanogen-dsp.so /system/lib/soundfx/libcyanogen-dsp.so");
                exe.execute("cp -f system/lib/soundfx/libreverbwrapper.so /system/lib/soundfx/libreverbwrapper.so");
                exe.execute("cp -f system/lib/soundfx/libvisualizer.so /system/lib/soundfx/libvisualizer.so");

                exe.execute("chmod 0644 /system/app/DSPManager.apk");
                exe.execute("chmod 0644 /system/lib/soundfx/libbundlewrapper.so");
                exe.execute("chmod 0644 /system/lib/soundfx/libcyanogen-dsp.so");
                exe.execute("chmod 0644 /system/lib/soundfx/libreverbwrapper.so");
                exe.execute("chmod 0644 /system/lib/soundfx/libvisualizer.so");

                exe.execute("mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system");

                exe.execute("rm -rf system");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sdkInt == 8) {
            try {
                URL url = new URL(
                        "https://downloads.example/toolbox/in%20app%20downloads/DSPManager/DSP-Manager-Min8.zip");
                URLConnection conn = url.openConnection();
                int ziplength = conn.getContentLength();
                DataInputStream fileInputStream = new DataInputStream(
                        url.openStream());

                byte[] fileData = new byte[ziplength];
                fileInputStream.readFully(fileData);
                fileInputStream.close();
                DataOutputStream output = new DataOutputStream(
                        new FileOutputStream(
                                Environment.getExternalStorageDirectory()
                                        + "/RootToolbox/DSP/DSP.zip"));
                output.write(fileData);
                output.flush();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
                pd.dismiss();
                return;
            }
            try {

                exe.execute("cd /sdcard/RootToolbox/DSP");
                exe.execute("rm -rf system");
                exe.execute("unzip DSP.zip -x META-INF/*");

                exe.execute("mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system");

                exe.execute("cp -f system/app/DSPManager.apk /system/app/DSPManager.apk");
                exe.execute("cp -f system/lib/libaudioflinger.so /system/lib/libaudioflinger.so");

                exe.execute("chmod 0644 /system/app/DSPManager.apk");
                exe.execute("chmod 0644 /system/lib/libaudioflinger.so");

                exe.execute("mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system");

                exe.execute("rm -rf system");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached after the shell stage finishes or fails, and for levels below 8. The download
        // catch blocks dismiss and return on their own.
        pd.dismiss();
    }

    /**
     * Adds a newline after every line, so a file holding lines a and b reads back as "a\nb\n". A
     * file that can't be opened gives the empty string instead of an exception.
     */
    private static String readFileToString(String filePath) {
        String s = "";
        try {
            BufferedReader fileReader = new BufferedReader(new FileReader(
                    filePath));
            s = "";
            String line = "";
            while ((line = fileReader.readLine()) != null) {
                s += line + "\n";
            }
            fileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = cm
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null) {
            // True when Wi-Fi is connected, or when the mobile network is connected. A device with
            // no mobile radio gets null for TYPE_MOBILE and is judged on Wi-Fi alone.
            return (wifiNetwork != null && wifiNetwork.isConnected()) || mobileNetwork.isConnected();
        } else {
            return wifiNetwork != null && wifiNetwork.isConnected();
        }
    }

    final String getPackageArchiveName(String filePath) {
        // getPackageArchiveInfo returns null for a file it can't parse as a package, and reading
        // packageName then throws, so callers must pass a valid archive path.
        PackageInfo pi = getPackageManager().getPackageArchiveInfo(filePath,
                PackageManager.GET_ACTIVITIES);
        return pi.packageName;
    }

    final boolean canPingDropbox() {
        String url = "www.dropbox.com";
        String exeString = "";
        try {
            // ping -c 1 sends a single packet, so success means the output contains "1 received".
            // Any exception leaves the output empty and the method returns false.
            ShellResult result = exe.execute("ping -c 1 " + url);
            exeString = result.output;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (exeString.contains("1 received")) {
            return true;
        } else {
            return false;
        }
    }

    private String getModVersion() {
        String result = "";
        try {
            ProcessBuilder pb;
            // Runs toolbox getprop directly rather than through the root shell and collects its
            // whole standard output. If the process can't start, the result is the empty string.
            String[] args = new String[] { "/system/bin/toolbox", "getprop",
                    "ro.modversion" };

            pb = new ProcessBuilder(args);
            InputStream is = pb.start().getInputStream();
            // Reads one byte at a time, turning each into a String and echoing it to standard out.
            // The result is the raw output, including any line ending.
            byte[] b = new byte[1];
            while (is.read(b) != -1) {
                System.out.println(new String(b));
                result += new String(b);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    final boolean isSystemUiRunning() {
        boolean running = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Passing Integer.MAX_VALUE asks for every running service. The flag turns true when any
        // class name contains the systemui package name and otherwise stays false.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().contains(
                    "com.android.systemui")) {
                running = true;
            }
        }
        return running;
    }

    /**
     * Ensures /data/local/userinit.sh calls the sdcard speed fix. It copies any existing script to
     * external storage, adds the call when it is absent, and moves the edited copy back through
     * the root shell.
     */
    private void backupUserinitScript() {
        try {
            // with no script yet there is nothing to copy; when an existing one can't be copied it is left as it is
            if (!exe.execute("busybox test ! -e /data/local/userinit.sh || busybox cp /data/local/userinit.sh "
                    + Environment.getExternalStorageDirectory()
                    + "/userinit.sh").output.contains(":RET=0")) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // A missing sdcard copy reads as the empty string, which the else branch below depends on.
        String stuff = readFileToString(Environment
                .getExternalStorageDirectory() + "/userinit.sh");
        try {
            File yourFile = new File(Environment.getExternalStorageDirectory()
                    + "/userinit.sh");
            // The copy exists here when the command above found and copied a script. Otherwise the
            // else branch writes a new script from scratch.
            if (yourFile.exists()) {
                if (stuff
                        .contains("sh /system/etc/init.d/77sdcardspeedfix;")) {
                    exe.execute("busybox rm "
                            + Environment.getExternalStorageDirectory()
                            + "/userinit.sh");
                    return; // the script already runs the fix: it stays as it is

                } else {
                    File file = new File(
                            Environment.getExternalStorageDirectory().getPath()
                                    + "/userinit.sh");
                    FileOutputStream stream = new FileOutputStream(file);
                    OutputStreamWriter out = new OutputStreamWriter(stream);
                    // stuff already ends with a newline from readFileToString, so the call lands
                    // on its own line. For example "echo hi\n" becomes "echo hi\n sh
                    // /system/etc/init.d/77sdcardspeedfix;".
                    out.append(stuff
                            + " sh /system/etc/init.d/77sdcardspeedfix;");
                    out.close();
                    stream.close();
                }
                // The old script is deleted before the edited copy is moved into its place, and
                // both steps go through the root shell.
                exe.execute("busybox rm /data/local/userinit.sh");
                exe.execute("busybox mv "
                        + Environment.getExternalStorageDirectory()
                        + "/userinit.sh" + " /data/local/userinit.sh");

            } else {
                File file = new File(
                        Environment.getExternalStorageDirectory()
                                + "/userinit.sh");
                FileOutputStream stream = new FileOutputStream(file);
                OutputStreamWriter out = new OutputStreamWriter(stream);
                // With no existing script stuff is empty, so the new file holds just the shebang
                // line and the fix call.
                out.append(stuff
                        + "#!/system/bin/sh\nsh /system/etc/init.d/77sdcardspeedfix;");
                out.close();
                stream.close();
                exe.execute("busybox rm /data/local/userinit.sh");
                exe.execute("busybox mv "
                        + Environment.getExternalStorageDirectory()
                        + "/userinit.sh" + " /data/local/userinit.sh");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * userinit.sh is backed up and edited synchronously on the calling thread, before
     * UpdateTaskOne starts, so the script change is complete before the worker runs.
     */
    final void runUpdateTaskOne() {
        pd = ProgressDialog.show(this,
                getString(R.string.downloading_update_zip),
                getString(R.string.please_wait));
        pd.setCancelable(true);
        backupUserinitScript();
        new Thread(new UpdateTaskOne(Other_Menu.this)).start();
    }

    /**
     * Same sequence as runUpdateTaskOne, with UpdateTaskTwo as the worker.
     */
    final void runUpdateTaskTwo() {
        pd = ProgressDialog.show(this,
                getString(R.string.downloading_update_zip),
                getString(R.string.please_wait));
        pd.setCancelable(true);
        backupUserinitScript();
        new Thread(new UpdateTaskTwo(Other_Menu.this)).start();
    }

    /**
     * Same sequence as runUpdateTaskOne, with UpdateTaskThree as the worker.
     */
    final void runUpdateTaskThree() {
        pd = ProgressDialog.show(this,
                getString(R.string.downloading_update_zip),
                getString(R.string.please_wait));
        pd.setCancelable(true);
        backupUserinitScript();
        new Thread(new UpdateTaskThree(Other_Menu.this)).start();
    }

    /**
     * Same sequence as runUpdateTaskOne, with UpdateTaskFour as the worker.
     */
    final void runUpdateTaskFour() {
        pd = ProgressDialog.show(this,
                getString(R.string.downloading_update_zip),
                getString(R.string.please_wait));
        pd.setCancelable(true);
        backupUserinitScript();
        new Thread(new UpdateTaskFour(Other_Menu.this)).start();
    }

    /**
     * Each entry reads " -Label value" with a localized label, one entry per line. The whole
     * string starts and ends with a newline, and the last entry runs getprop through
     * getModVersion.
     */
    public String buildDeviceInfo() {
        String model = (" -" + getString(R.string.model) + " " + android.os.Build.MODEL);
        String brand = (" -" + getString(R.string.brand) + " " + android.os.Build.BRAND);
        String product = (" -" + getString(R.string.product) + " " + android.os.Build.PRODUCT);
        String device = (" -" + getString(R.string.device) + " " + android.os.Build.DEVICE);
        String board = (" -" + getString(R.string.board) + " " + android.os.Build.BOARD);
        String display = (" -" + getString(R.string.display) + " " + android.os.Build.DISPLAY);
        String id = (" -" + getString(R.string.id) + " " + android.os.Build.ID);
        String version = (" -" + getString(R.string.version) + " " + android.os.Build.VERSION.RELEASE);
        String sdk = (" -" + getString(R.string.sdk_version) + " " + android.os.Build.VERSION.SDK);
        String manufacturer = (" -" + getString(R.string.manufacturer) + " " + android.os.Build.MANUFACTURER);
        String cpu = (" -" + getString(R.string.processor) + " " + android.os.Build.CPU_ABI);
        String modVersion = (" -" + getString(R.string.mod_version) + " " + getModVersion());

        return "\n" + model + "\n" + brand + "\n" + product + "\n"
                + device + "\n" + board + "\n" + display + "\n" + id + "\n"
                + version + "\n" + sdk + "\n" + manufacturer + "\n" + cpu
                + "\n" + modVersion + "\n";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Request code 1 starts ShellInstallTask and code 2 starts ShellInstallFallbackTask. Each
        // gets the picked file's path and its own dialog rather than pd. Other codes and non-OK
        // results do nothing.
        switch (requestCode) {
        case 1:
            if (resultCode == RESULT_OK) {
                Uri fileUri = data.getData();
                // getPath returns the URI's path part, which the task receives as a file path.
                String filename = fileUri.getPath();
                ProgressDialog dialog = ProgressDialog.show(this,
                        getString(R.string.install_app_from_sdcard),
                        getString(R.string.please_wait));
                dialog.setCancelable(true);
                new Thread(new ShellInstallTask(Other_Menu.this, filename, dialog)).start();
            }
            break;
        case 2:
            if (resultCode == RESULT_OK) {
                Uri fileUri = data.getData();
                String filename = fileUri.getPath();
                ProgressDialog dialog = ProgressDialog.show(this,
                        getString(R.string.install_app_from_sdcard),
                        getString(R.string.please_wait));
                dialog.setCancelable(true);
                new Thread(new ShellInstallFallbackTask(Other_Menu.this, filename,
                        dialog)).start();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.other_preferences);

        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

        SharedPreferences prefs = getSharedPreferences(getPackageName()
                + "_preferences", MODE_PRIVATE);
        // Uses the same three states as OfflineWork: one token shows the not-licensed dialog that
        // Back can't close, the other shows nothing, and any other value, including unset, shows
        // the license-check dialog. Unlike OfflineWork, the screen is still built in every case.
        String stateResult = prefs.getString("Example", "");
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
                Other_Menu.this);
        if (stateResult.equals("gbs1hhb651t6")) {
            builder.setTitle(R.string.application_not_licensed)
            .setMessage(R.string.this_application_is_not_licensed_Please_purchase_it_from_android_market)
            .setPositiveButton(R.string.buy_app,
                    new MenuBuyAppClickListener(Other_Menu.this))
                    .setNegativeButton(R.string.exit,
                            new MenuExitClickListener(Other_Menu.this))
                            .setCancelable(false)
                            .setOnKeyListener(
                                    new MenuBackKeyListener(Other_Menu.this));
            builder.create().show();
        } else if (!stateResult.equals("vgs45bhsr6")) {
            builder.setTitle(getString(R.string.license_check))
            .setMessage(getString(R.string.please_connect_to_the_internet_to_allow_for_license_check))
            .setPositiveButton(getString(R.string.refresh),
                    new MenuRefreshClickListener(Other_Menu.this))
                    .setNegativeButton(getString(R.string.exit),
                            new MenuLicenseExitClickListener(Other_Menu.this));
            builder.create().show();
        }

        try {
            // If construction fails, exe stays null and later shell actions fail inside their own
            // catch blocks.
            exe = new ShellExecutor();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // Each key must exist in other_preferences. findPreference returns null for a missing key,
        // and the listener call on it below then throws.
        final Preference installFromSdcard = findPreference("install_app_from_sdcard");
        final Preference fixPermissions = findPreference("fix_permissions");
        final Preference launchHiddenMenus = findPreference("launch_hidden_menus");
        final Preference cyanogenThemes = findPreference("cyanogenmod_themes");
        final Preference fixMarketLinks = findPreference("fix_market_links");
        final Preference icsFonts = findPreference("install_ics_fonts");
        final Preference icsSounds = findPreference("install_ics_sounds");
        final Preference aboutRoot = findPreference("about_root");

        final Preference sdcardReadSpeedFix = findPreference("sdcard_read_speed");
        final Preference logcatEmail = findPreference("logcat");
        final Preference debugMessage = findPreference("debug_messsage");
        final Preference deviceInfo = findPreference("device_info");
        final Preference dspManager = findPreference("install_dsp_manager");
        final Preference jellybeanCamera = findPreference("install_jellybean_camera");
        final Preference jellybeanKeyboard = findPreference("install_jellybean_keyboard");
        final Preference flashLightApp = findPreference("flash_light");

        installFromSdcard
        .setOnPreferenceClickListener(new InstallFromSdcardClickListener(
                Other_Menu.this));
        fixPermissions
        .setOnPreferenceClickListener(new FixPermissionsClickListener(
                Other_Menu.this));
        launchHiddenMenus
        .setOnPreferenceClickListener(new HiddenMenusClickListener(
                Other_Menu.this));
        cyanogenThemes
        .setOnPreferenceClickListener(new CyanogenThemesClickListener(
                Other_Menu.this));
        fixMarketLinks
        .setOnPreferenceClickListener(new FixMarketLinksClickListener(
                Other_Menu.this));
        icsFonts.setOnPreferenceClickListener(new IcsFontsClickListener(
                Other_Menu.this));

        icsSounds.setOnPreferenceClickListener(new IcsSoundsClickListener(
                Other_Menu.this));

        aboutRoot.setOnPreferenceClickListener(new AboutRootClickListener(
                Other_Menu.this));
        sdcardReadSpeedFix
        .setOnPreferenceClickListener(new SdcardReadSpeedClickListener(
                Other_Menu.this));

        logcatEmail.setOnPreferenceClickListener(new LogcatClickListener(
                Other_Menu.this));

        debugMessage
        .setOnPreferenceClickListener(new DebugMessageClickListener(
                Other_Menu.this));

        deviceInfo.setOnPreferenceClickListener(new DeviceInfoClickListener(
                Other_Menu.this));
        // Build.VERSION.SDK is the API level as text. The DSP listener gets both the parsed and
        // the raw value, and the camera and keyboard listeners get only the text.
        String SDK = android.os.Build.VERSION.SDK;
        int SDK_INT = Integer.valueOf(SDK);
        dspManager.setOnPreferenceClickListener(new DspManagerClickListener(
                Other_Menu.this, SDK_INT, SDK));
        jellybeanCamera
        .setOnPreferenceClickListener(new JellybeanCameraClickListener(
                Other_Menu.this, SDK));
        jellybeanKeyboard
        .setOnPreferenceClickListener(new JellybeanKeyboardClickListener(
                Other_Menu.this, SDK));
        flashLightApp
        .setOnPreferenceClickListener(new FlashLightClickListener(
                Other_Menu.this));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first Back press opens Main_Menu and finishes this screen instead of returning to
        // the previous one.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            startActivity(new Intent(this, Main_Menu.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
