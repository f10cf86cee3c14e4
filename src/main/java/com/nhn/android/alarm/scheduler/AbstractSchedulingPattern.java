/*
 * Base for schedule patterns; carries a one-byte task id readable and replaceable after
 * construction.
 */
package com.nhn.android.alarm.scheduler;

public abstract class AbstractSchedulingPattern  {

	protected byte taskId;
	
	public AbstractSchedulingPattern(byte taskId) {
		this.taskId = taskId;
	}
	
	public byte getId()	{
		return taskId;
	}
	
	public void setTaskId(byte taskId)	{
		this.taskId = taskId;
	}
}
