/*
 * Theme list entry that Gson reads and that is also Serializable. SerializedName maps the
 * snake_case JSON keys onto the camelCase fields.
 */
package com.telredex.packet.pts;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A charge lock theme of the store's list (req_theme_list).
 */
public class ThemeItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int idx;
	public String title;
	@SerializedName("thumb_url")
	public String thumbUrl;
	@SerializedName("modify_date")
	public Long modifyDate;
	@SerializedName("file_url")
	public String fileUrl;
}
