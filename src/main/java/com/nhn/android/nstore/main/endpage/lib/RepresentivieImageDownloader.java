/*
 * Adds nothing to PushImageDownloader; all behavior is inherited.
 */
package com.nhn.android.nstore.main.endpage.lib;

import com.nhn.android.nstore.dao.push.PushImageDownloader;

public class RepresentivieImageDownloader extends PushImageDownloader {

}
