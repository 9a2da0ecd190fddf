/*
 * Exports every row of a content URI as CSV to the external storage root and returns the row
 * count. flush builds the text with buildCsv, which also sets the static count, and then writes it
 * with writeToSdCard. writeToSdCard's toast reads that count, so buildCsv must run first.
 */
package kr.mirino.phoneusage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class UsageCsvExporter {
	public static int count;

	public static int flush(Context context , Uri data){
		StringBuilder csv = buildCsv(context, data);
		writeToSdCard(context, data.getLastPathSegment(), csv);
		return count;
	}
	
	/**
	 * Writes one line with the current readable time, the URI and the row count, then a line of
	 * column names, then one line per row sorted by the provider's date column, newest first. Each
	 * value is appended unquoted and followed by a comma, so every line ends with a comma.
	 */
	private static StringBuilder buildCsv(Context context , Uri data){
		final StringBuilder builder = new StringBuilder();
		
		
		builder.append( DateUtils.getReadableTime(System.currentTimeMillis()) + ",");
		builder.append( data.toString()+",");
		
		Cursor cursor = context.getContentResolver().query(data, null, null, null, "date DESC");
		builder.append( "count: " + cursor.getCount()+",");
		builder.append( "\n");
		count = cursor.getCount();
		
		
		for(int i = 0 ; i < cursor.getColumnCount() ; i ++ ){
			builder.append( cursor.getColumnName(i)+",");
		}
		
		for(int j = 0 ; j < cursor.getCount() ; j ++ ){
			builder.append( "\n");
			cursor.moveToPosition(j);
			for(int i = 0 ; i < cursor.getColumnCount() ; i ++ ){
				builder.append( cursor.getString(i)+",");
			}
		}
		
		cursor.close();
		
		return builder;
	}
	
	public static void writeToSdCard(Context context , String name,  StringBuilder data){
		OutputStreamWriter myOutWriter = null;
		try {
		    File file = new File(android.os.Environment.getExternalStorageDirectory(), name + ".csv");
		    file.createNewFile();
		    FileOutputStream fOut = new FileOutputStream(file);
		    myOutWriter = 
		                            new OutputStreamWriter(fOut);
		    myOutWriter.append(data.toString());
		    myOutWriter.close();
		    fOut.close();
		    Toast.makeText(context, count + " Done writing SD '" + file + "'",
		    Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		    Toast.makeText(context, e.getMessage(), 
		    Toast.LENGTH_SHORT).show();
		} finally {
		    // closes the stream too; a second close after success does nothing
		    try { if (myOutWriter != null) myOutWriter.close(); } catch (Exception e) { }
		}
	}
	
	
}
