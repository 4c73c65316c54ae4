/*
 * Accepts a file name when its lowercased form ends with one of a fixed list of video extensions.
 * A single shared instance is handed out through getInstance, since the constructor is private.
 */
package com.actions.ipush2.library.util;

import java.io.File;
import java.io.FilenameFilter;

public class VideoFileFilter implements FilenameFilter {
	
	static VideoFileFilter instance = new VideoFileFilter();
	/**
	 * 构造器
	 */
	private VideoFileFilter(){}
    
    public static VideoFileFilter getInstance(){
        return instance;
    }
	
    @Override
	public boolean accept(File dir, String filename) {
		// Lowercasing makes the match case-insensitive, so MOVIE.MKV passes. The suffixes carry no
		// dot, so any name that ends in those letters is accepted, such as clip.ts.
		filename = filename.toLowerCase();
		if( filename.endsWith("rmvb")		||
			filename.endsWith("rm")			||
			filename.endsWith("avi")		||
			filename.endsWith("mkv")		||
			filename.endsWith("mp4")		||
			filename.endsWith("wmv")		||
			filename.endsWith("m2ts")		||
			filename.endsWith("ts")			||
			filename.endsWith("mov")		||
			filename.endsWith("flv")		||
			filename.endsWith("asf")		||
			filename.endsWith("3gp")		||
			filename.endsWith("mpg")		||
			filename.endsWith("mpeg")		||
			filename.endsWith("vob")		||
			filename.endsWith("swf")		||
			filename.endsWith("divx")		||
			filename.endsWith("f4v")        ||
            filename.endsWith("3gpp2")      ||
            filename.endsWith("3g2")        ||
            filename.endsWith("3gpp")       ||
            filename.endsWith("webm")       ||
            filename.endsWith("m4v")        ||
            filename.endsWith("dat") ){
			return true;
		}
		return false;
	}

}
