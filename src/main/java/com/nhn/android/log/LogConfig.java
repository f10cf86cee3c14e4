/*
 * Reads the log template type and minimum level from AppstoreAppConfig once, when the eager
 * singleton is built, and hands both to NLogger; later config changes go unseen.
 */
package com.nhn.android.log;

import com.nhn.android.log.template.LogTemplate;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;

public class LogConfig {

	private static final String KEY_LOG_TYPE_PROPERTY = "log.type";
	private static final String KEY_LOG_LEVEL_PROPERTY = "log.level";

	private static final LogConfig instance = new LogConfig();
	
	private LogTemplate template;
	private LogLevel level;
	
	public static LogConfig getInstance() {
		return LogConfig.instance;
	}

	private LogConfig() {
		// An absent type key selects EMPTY, but an unrecognized value becomes DEFAULT via
		// LogTemplateType.of.
		template = LogTemplateType
				.of(AppstoreAppConfig.getInstance().getValue(KEY_LOG_TYPE_PROPERTY,
						LogTemplateType.EMPTY.toString())).template;
		level = LogLevel.of(AppstoreAppConfig.getInstance().getValue(
						KEY_LOG_LEVEL_PROPERTY, LogLevel.RELEASE.toString()));
	}

	public LogTemplate getTemplate() {
		return template;
	}
	
	public LogLevel getLevel() {
		return level;
	}
}
