/*
 * Watches a folder tree by keeping one SingleFileObserver per folder, each passing its events with
 * the full path to the outer onEvent; the overridden startWatching never starts the outer watch
 * itself. onEvent adds an observer for each folder created later and stops them all when the root
 * is deleted or moved. The observer list, which is also its own lock, is empty exactly while
 * nothing is watched.
 */
package com.nhn.android.appwatcher.util;

import android.os.FileObserver;

import com.nhn.android.appwatcher.client.AppstoreAppWatcher;
import com.nhn.android.log.NLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 폴더와 그 아래 모든 하위 폴더를 감시하는 FileObserver.
 * FileObserver 하나는 한 폴더만 보므로, startWatching() 때 있는 하위 폴더마다 하나씩 붙인다.
 * 감시하는 최상위 폴더가 지워지면(앱 삭제) 감시를 멈춘다.
 */
public class RecursiveFileObserver extends FileObserver {
    private static final String TAG = "AppWatcher";

    /**
     * Only creation, deletion and moves are watched; writing to or reading a file produces no
     * event.
     */
    private static final int WATCH_MASK = FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF
            | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.MOVE_SELF;

    private final String mPath;
    private final AppstoreAppWatcher mAppWatcher;
    private final List<SingleFileObserver> mObservers = new ArrayList<SingleFileObserver>();

    public RecursiveFileObserver(String path, AppstoreAppWatcher appWatcher) {
        super(path, WATCH_MASK);
        mPath = path;
        mAppWatcher = appWatcher;
    }

    @Override
    public void startWatching() {
        synchronized (mObservers) {
            // Already watching: returning here keeps a second call from adding a duplicate
            // observer for every folder.
            if (!mObservers.isEmpty()) {
                return;
            }
            Stack<String> stack = new Stack<String>();
            stack.push(mPath);
            while (!stack.isEmpty()) {
                String dir = stack.pop();
                mObservers.add(new SingleFileObserver(dir));
                // Null when the folder cannot be listed, for instance if it was removed meanwhile;
                // the folder is still watched, but its subfolders are not found.
                File[] children = new File(dir).listFiles();
                if (children == null) {
                    continue;
                }
                for (File child : children) {
                    if (child.isDirectory()) {
                        stack.push(child.getPath());
                    }
                }
            }
            for (SingleFileObserver observer : mObservers) {
                observer.startWatching();
            }
        }
    }

    @Override
    public void stopWatching() {
        synchronized (mObservers) {
            for (SingleFileObserver observer : mObservers) {
                observer.stopWatching();
            }
            mObservers.clear();
        }
    }

    /**
     * path is the full path of the file or folder the event is about.
     */
    @Override
    public void onEvent(int event, String path) {
        // Keeps only the event-type bits and drops flags such as the directory bit, so the
        // equality tests below can match.
        event &= FileObserver.ALL_EVENTS;
        if (event == FileObserver.CREATE) {
            // A folder made after startWatching gets its own observer.
            File file = new File(path);
            if (file.isDirectory()) {
                synchronized (mObservers) {
                    // An event that arrives after stopWatching must not start a lone observer on
                    // an otherwise stopped tree.
                    if (!mObservers.isEmpty()) {
                        SingleFileObserver observer = new SingleFileObserver(path);
                        mObservers.add(observer);
                        observer.startWatching();
                    }
                }
            }
        } else if ((event == FileObserver.DELETE_SELF || event == FileObserver.MOVE_SELF) && mPath.equals(path)) {
            // Only the root matches: its self events arrive with a null path, which
            // SingleFileObserver turns into mDir, equal to mPath; a removed subfolder carries its
            // own path and is only passed on.
            NLogger.d(TAG, "watched folder removed : " + mPath + ", watcher parent pid = "
                    + (mAppWatcher == null ? -1 : mAppWatcher.getParentPid()));
            stopWatching();
        }
    }

    /**
     * Watches one folder and passes each event on with its full path.
     */
    private class SingleFileObserver extends FileObserver {
        private final String mDir;

        SingleFileObserver(String dir) {
            super(dir, WATCH_MASK);
            mDir = dir;
        }

        @Override
        public void onEvent(int event, String path) {
            // Self events have no name, so the folder's own path is used instead.
            RecursiveFileObserver.this.onEvent(event, path == null ? mDir : mDir + "/" + path);
        }
    }
}
