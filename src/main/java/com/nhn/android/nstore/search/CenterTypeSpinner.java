/*
 * A three-entry enum for a spinner: each entry has an empty code, a Korean label and a position.
 * find maps a selected position back to an entry.
 */
package com.nhn.android.nstore.search;

enum CenterTypeSpinner {
	BOTH_GAME_APP("", "전체", 0),
	GAME("", "게임", 1),
	APP("", "앱", 2);
	
	String code, desc;
	int position;
	
	CenterTypeSpinner(String code, String desc, int position) {
        this.code = code;
        this.desc = desc;
        this.position = position;
    }
	
	public String getCode() {
		return code;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public int getPosition() {
		return position;
	}
	
	/**
	 * Labels are listed in position order, so index i holds the label of the entry whose position
	 * is i.
	 */
	final static String [] centerType = {BOTH_GAME_APP.getDesc(), GAME.getDesc(), APP.getDesc()};
	/**
	 * Scans all entries for a matching position, e.g. find(2, d) returns APP, and any position
	 * outside 0 to 2 returns d.
	 */
	public static CenterTypeSpinner find(int position, CenterTypeSpinner defaultValue) {
		for(CenterTypeSpinner value : CenterTypeSpinner.values()) {
    		if(value.getPosition() == position) {
    			return value;
    		}
    	}
		
		return defaultValue;
	}
}
