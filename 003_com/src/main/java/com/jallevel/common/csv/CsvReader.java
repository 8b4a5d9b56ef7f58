/*
 * Reads a comma-separated file into a set of row maps keyed by header name, and renames the
 * columns of such maps by regex. load takes the first line as the header, splits each later line
 * on commas, strips double quotes and keeps only non-empty values; a row that throws is skipped.
 * Rows go into a HashSet, so identical rows collapse into one and file order is lost.
 */
package com.jallevel.common.csv;

import com.eldanex.email.AccountManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public final class CsvReader {

	public final Collection load(File file) throws IOException {
		Collection collection = new HashSet();
		FileReader reader = new FileReader(file);
		BufferedReader in = new BufferedReader(reader);
		try {
			String line = null;
			line = in.readLine().replace("\"", ""); // header row
			List columns = parseColumns(line);
			while ((line = in.readLine()) != null) {
				try {
					Map row = parseRow(columns, line);
					collection.add(row);
				} catch (Exception e) {
				}
			}

			return collection;
		} finally {
			in.close();
		}
	}

	private static List parseColumns(String columns) {
		List list = new LinkedList();
		StringTokenizer st = new StringTokenizer(columns, ",");
		while (st.hasMoreTokens()) {
			list.add(st.nextToken());
		}

		return list;
	}

	private static Map parseRow(List columns, String row) {
		Map record = new HashMap();
		String[] keys = (String[]) columns.toArray(new String[columns.size()]);
		// split drops trailing empty fields, and a row shorter than the header raises an index
		// error that is caught below, so those columns are simply absent. For example, header
		// a,b,c with row 1,,3 gives {a=1, c=3}.
		String[] vals = row.split(",");
		for (int i = 0; i < keys.length; i++) {
			try {
				String val = vals[i].replace("\"", "");
				if (val.length() > 0) record.put(keys[i], val);
			} catch (Exception e) {
			}
		}

		return record;
	}

	/**
	 * Renames the columns of each record whose names match the regex keys of columnMAP.
	 */
	public static Collection filterRecords(Collection records, Map columnMAP, Collection keys) {
		Collection results = new HashSet();
		for (Iterator it = records.iterator(); it.hasNext();) {
			Object element = it.next();
			Map source = (Map) element;
			Map renamed = new HashMap();
			Set set = source.keySet();
			for (Iterator it2 = set.iterator(); it2.hasNext();) {
				String key = (String) it2.next();
				for (Iterator it3 = columnMAP.keySet().iterator(); it3.hasNext();) {
					String col = (String) it3.next();
					// Once a target name is filled, later matching patterns are skipped. When
					// several source keys match one target name, the first one visited wins, and
					// HashMap order decides which that is.
					if (!renamed.containsKey(columnMAP.get(col))) {
						if (key.matches(col)) {
							renamed.put(columnMAP.get(col), source.get(key));
						}
					}
				}
			}
			if (keys.isEmpty()) {
				results.add(renamed);
			} else {
				Collection test = AccountManager.subtractCollections(renamed.keySet(), keys);
				if (test.isEmpty()) results.add(renamed);
			}
		}

		return results;
	}

}
