/*
 * Maps each configurable template name to one LogTemplate instance, created when the enum loads
 * and reused for every log call; LogConfig picks one by name.
 */
package com.nhn.android.log;

import com.nhn.android.log.template.DefaultLogTemplate;
import com.nhn.android.log.template.EmptyLogTemplate;
import com.nhn.android.log.template.LogTemplate;
import com.nhn.android.log.template.NeloLogTemplate;

public enum LogTemplateType {

	DEFAULT(new DefaultLogTemplate()),
	NELO(new NeloLogTemplate()),
	EMPTY(new EmptyLogTemplate());
	
	LogTemplate template;

	LogTemplateType(LogTemplate l) {
		template = l;
	}
	
	// 정의 되지 않은 타입이 설정된 경우 강제로 DEFAULT로 로그를 찍는다
	public static LogTemplateType of(String name) {
		try {
			return valueOf(name);
		} catch (Exception e) {
			return LogTemplateType.DEFAULT;
		}
	}
}
