package com.quavivex.comm.wb;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads a set point configuration .csv file as the device container's Export writes it:
 * a header line (<code>name</code>, then one column per configured set point) and one row
 * per device. The separator is the one of the settings that wrote the file: the first of
 * <code>; , TAB | space</code> found in the header line.
 */
public class CsvParser	{

	/**
	 * Order matters: the first of these found in the header wins, so a header holding both ';' and
	 * ',' is split on ';'.
	 */
	private static final char[] SEPARATORS = { ';', ',', '\t', '|', ' ' };

	private final String[] columnNames;
	private final List<String> lines = new ArrayList<String>();
	private final String separator;

	/**
	 * Reads the whole file; empty lines are skipped.
	 * @param  reader the .csv file content.
	 */
	public CsvParser(BufferedReader reader) throws IOException	{
		for( String line = reader.readLine(); line != null; line = reader.readLine() )	{
			if( line.trim().length() > 0 )
				lines.add(line);
		}
		// The header is the first non-empty line. An empty file gives an empty header, keeps ';'
		// and yields one empty column name.
		final String header = lines.isEmpty() ? "" : lines.remove(0);
		char sep = SEPARATORS[0];
		for( final char c : SEPARATORS )	{
			if( header.indexOf(c) >= 0 )	{
				sep = c;
				break;
			}
		}
		// Quoted so that '|' splits as a plain character and not as a regex alternation.
		separator = Pattern.quote(String.valueOf(sep));
		// Limit -1 keeps trailing empty cells, so "name;a;" gives three columns.
		columnNames = header.split(separator, -1);
	}

	/**
	 * @return the header row; <code>[0]</code> is the device name column.
	 */
	public String[] getColumnNames()	{
		return columnNames;
	}

	/**
	 * @return the data rows, each split into its cells (empty cells kept).
	 */
	public String[][] parseAll()	{
		final String[][] rows = new String[lines.size()][];
		for( int i = 0; i < rows.length; ++i )
			rows[i] = lines.get(i).split(separator, -1);
		return rows;
	}
}
