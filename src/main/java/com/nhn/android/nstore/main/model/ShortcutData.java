package com.nhn.android.nstore.main.model;

/**
 * Plain holder. The fields are public and mutable, so callers may change them after construction.
 */
public class ShortcutData {
	public int iconResourceId;

	public String name;

	public String intentUri;

	/**
	 * shortcut icon, name, link
	 * 
	 * @param iconResourceId
	 *            icon resource id
	 * @param name
	 *            name
	 * @param intentUri
	 *            link
	 */
	public ShortcutData(int iconResourceId, String name, String intentUri) {
		this.iconResourceId = iconResourceId;
		this.name = name;
		this.intentUri = intentUri;

	}

}
