/*
 * Downloads a captcha sound over HTTP into a temporary .wav in the cache directory, then plays it
 * with MediaPlayer. One SoundCaptchaLoadTask does the work, with the download in the background
 * and playback in onPostExecute. A cancelled flag is checked between the stages, and
 * releaseResources deletes the file and frees the player on completion, failure or cancel. The
 * loading flag, guarded by the player's own lock, lets one load run at a time. A second request
 * while loading cancels the running task and can schedule a restart 200 ms after it releases.
 */
package com.nhn.android.login.proguard;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.nhn.android.login.R;
import com.nhn.android.login.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 캡챠 음성 플레이어.
 */
public class SoundCaptchaPlayer {
    /**
     * The last URL passed to loadAndPlay.
     */
    private String captchaUrl;

    private PlayerState state = PlayerState.INIT; // player-状态机(0:init,1:loading,2:playing,3:playingdone)
    /**
     * True from startLoading until releaseResources. It is read and written only while holding the
     * player's lock.
     */
    private boolean loading = false;
    /**
     * Created on the thread that builds the player, which is where the delayed restart runs.
     */
    private Handler handler = new Handler();
    private Context context = null;
    private SoundCaptchaLoadTask loadTask = null;

    public enum PlayerState {
        INIT(0), LOADING(1), PLAYING(2), PLAYINGDONE(3);
        private int code = 0;

        PlayerState(int code) {
            this.code = code;
        }
    }

    /**
     * One download-and-play attempt for one URL. A new instance is made for every load, and the
     * player keeps the latest in loadTask.
     */
    private class SoundCaptchaLoadTask extends
            AsyncTask<Void, Void, InputStream> {
        private String url = null;

        private MediaPlayer mediaPlayer = null;
        private File tempFile = null;

        /**
         * Set by releaseResources or onCancelled. Each stage checks it and stops early.
         */
        private boolean cancelled = false;
        /**
         * When set, releaseResources schedules startLoading with this task's URL 200 ms later.
         */
        private boolean restartRequested = false;

        public SoundCaptchaLoadTask(String url) {
            this.url = url;
        }

        /**
         * Copies the stream in 16 KB blocks. If the task is cancelled before the copy, no file is
         * made; if cancelled during it, the finished file is deleted and tempFile is left null.
         */
        private void writeToTempFile(InputStream is) throws Exception {
            if (cancelled) {
                tempFile = null;
                return;
            }

            String targetDir = CacheDirectory.getCachePath(context);
            tempFile = File.createTempFile("example_captcha_sound", ".wav",
                    new File(targetDir));
            FileOutputStream fos = new FileOutputStream(tempFile);

            try {
                int readLength = 0;
                byte[] buf = new byte[1024 * 16];

                while (true) {
                    readLength = is.read(buf);
                    if (readLength == -1) {
                        break;
                    }

                    fos.write(buf, 0, readLength);
                }
            } finally {
                // The output stream is closed even when a read or write throws.
                fos.close();
            }

            if (cancelled) {
                tempFile.delete();
                tempFile = null;
            }
        }

        /**
         * Throws when cancelled or when no file exists, so onPostExecute shows the not-available
         * toast.
         */
        private void playDownloadedFile() throws Exception {
            if (cancelled) {
                throw new Exception("loading sound captcha cancelled");
            }

            if (tempFile == null) {
                throw new Exception("sound captcha file is null");
            }

            String dataSource = tempFile.getAbsolutePath();
            // Any earlier player is stopped and released first, so only one plays at a time.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            // When playback finishes, the file is deleted and the player freed.
                            releaseResources();
                        }
                    });

            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare is synchronous, so the file must be complete here.
            mediaPlayer.prepare();

            // PLAYING is set before start, while PLAYINGDONE comes only from releaseResources.
            setState(PlayerState.PLAYING);
            mediaPlayer.start();
        }

        @Override
        protected InputStream doInBackground(Void... params) {
            InputStream inputStream = null;
            HttpClient httpClient;
            HttpResponse httpResponse = null;

            if (cancelled) {
                return null;
            }

            // The HTTP client comes from the shared network base rather than being built here.
            httpClient = NetworkRequestBase.createHttpClient(context);
            try {
                HttpGet httpGet = new HttpGet(url);

                httpResponse = httpClient.execute(httpGet);
                // A cancel during the request stops the task before anything is written to disk.
                if (cancelled) {
                    return null;
                }

                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream content = httpEntity.getContent();
                inputStream = content;

                writeToTempFile(content);
                // On failure releaseResources has set cancelled, so onPostExecute shows the
                // not-available toast. A non-null stream is closed there.
            } catch (Exception e) {
                releaseResources();
                Logger.a(e);
                Logger.c("LoadCaptchaImageFromUrlOperation",
                        "FAIL : loading captcha sound");
            }

            // The stream is returned so onPostExecute can close it once playback has been
            // attempted.
            return inputStream;
        }

        public void requestRestart() {
            restartRequested = true;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            try {
                // Runs on the UI thread. Any failure in the earlier stages shows up here as an
                // exception.
                playDownloadedFile();
            } catch (Exception e) {
                releaseResources();
                Toast.makeText(
                        context,
                        R.string.nloginglobal_signin_sound_captchar_notavilable,
                        Toast.LENGTH_LONG).show();
                Logger.c("LoadCaptchaImageFromUrlOperation",
                        "FAIL : loading captcha sound");
                Logger.a(e);
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.a(e);
                }
            }
        }

        /**
         * Shared cleanup for completion, failure, onCancelled and cancelLoading. It marks the task
         * cancelled so no later stage proceeds, then clears loading last so a new load can start.
         */
        public void releaseResources() {
            setState(PlayerState.PLAYINGDONE);
            cancelled = true;
            if (tempFile != null) {
                tempFile.delete();
                tempFile = null;
            }

            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // The flag is cleared first, so each restart request triggers at most one reload.
            if (restartRequested) {
                restartRequested = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLoading(url);
                    }
                }, 200);
            }

            // Locked on the outer player, the same lock startLoading uses.
            synchronized (SoundCaptchaPlayer.this) {
                loading = false;
            }
        }

        /**
         * Runs on the UI thread in place of onPostExecute after cancel.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancelled = true;
            releaseResources();
        }
    }

    /**
     * Records the new state; the switch takes no action for any value.
     */
    private void setState(PlayerState state) {
        this.state = state;
        switch (this.state) {
            case INIT:
            case PLAYINGDONE:
            case LOADING:
            case PLAYING: {
            }
        }
    }

    public SoundCaptchaPlayer(Context context) {
        this.context = context;
    }

    /**
     * Rejects a URL that is null or shorter than 10 characters with a short toast. If a load is
     * running, it cancels that load with restart instead of starting a second one. The restart
     * reloads the running task's own URL, not this one.
     */
    private void startLoading(String url) {
        if (url == null || url.length() < 10) {
            Toast.makeText(context,
                    R.string.nloginglobal_signin_sound_captchar_notavilable,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        synchronized (this) {
            if (loading) {
                cancelLoading(true);
                return;
            }

            loading = true;
        }

        // loading was claimed under the lock above, so only one caller reaches this point at a
        // time.
        setState(PlayerState.LOADING);
        loadTask = new SoundCaptchaLoadTask(url);
        loadTask.execute();
    }

    public void loadAndPlay(String url) {
        captchaUrl = url;
        // The URL is logged after loading starts, whether or not it was accepted.
        startLoading(captchaUrl);
        Logger.c("SoundCaptchaPlayer", "captcha-url:" + captchaUrl);
    }

    /**
     * A finished task may still be playing, so its resources are released directly. A task that is
     * still pending or running is cancelled instead, and its onCancelled does the release.
     * loadTask is cleared in every case.
     */
    public void cancelLoading(boolean restart) {
        if (loadTask != null) {
            if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                if (restart) {
                    loadTask.requestRestart();
                }

                loadTask.releaseResources();
            }
            else if (!loadTask.isCancelled()) {
                if (restart) {
                    loadTask.requestRestart();
                }

                // restart also serves as mayInterruptIfRunning, so a restart request interrupts
                // the download thread.
                loadTask.cancel(restart);
            }

            loadTask = null;
        }
    }
}
