/*
 * Reads a CSV file into a set of maps, one per data row, keyed by header names with quotes
 * stripped, and can remap those maps through a regex schema. readRecords splits the first line
 * into headers with splitLine and builds each later row with parseRow. filterRecords then works on
 * the resulting collection of maps.
 */
package com.jallevel.common.model;

import com.torlevel.eldanex.transfer.HttpMessenger;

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
import java.util.StringTokenizer;

public final class CsvReader {

  public final Collection readRecords(File csv)
      throws IOException {
    // A HashSet, so rows that parse to equal maps collapse into one record and row order is lost.
    Collection list = new HashSet();
    FileReader reader = new FileReader(csv);
    BufferedReader in = new BufferedReader(reader);
    try {
    // An empty file gives a null header line, and the replace call then throws
    // NullPointerException.
    String headerLine = in.readLine();
    headerLine = headerLine.replace("\"", "");
    List headers = splitLine(headerLine);

    String line = "";
    while ((line = in.readLine()) != null) {
      try {
        Map m = parseRow(headers, line);
        list.add(m);
      } catch (Exception e) {
      }
    }
    return list;
    } finally {
      in.close();
    }
  }

  /**
   * StringTokenizer skips empty tokens, so a header of a,,b yields two names, a and b.
   */
  private static List splitLine(String line) {
    List headers = new LinkedList();
    StringTokenizer st =
        new StringTokenizer(line, ",");
    while (st.hasMoreTokens()) {
      headers.add(st.nextToken());
    }
    return headers;
  }

  private static Map parseRow(List headers, String line) {
    String[] header =
        (String[]) headers.toArray(new String[headers
            .size()]);
    String[] values = line.split(",");

    Map m = new HashMap();
    // Each header index looks up its value, and values past the last header are ignored. A row
    // shorter than the header throws ArrayIndexOutOfBoundsException for each missing column, which
    // is then skipped, and empty values are left out. Example: headers a,b,c with row 1,,"x" give
    // {a=1, c=x}, and row 1,2 gives {a=1, b=2}.
    for (int i = 0; i < header.length; i++) {
      try {
        String s = values[i].replace("\"", "");
        if (s.length() > 0) {
          m.put(header[i], s);
        }
      } catch (Exception e) {
      }
    }
    return m;
  }

  /**
   * Schema keys are regexes matched against whole column names, and schema values are the new
   * names. With requiredColumns empty, every record is kept. Otherwise a record is kept only when
   * HttpMessenger.difference of its new keys and requiredColumns is empty.
   */
  public static Collection filterRecords(
      Collection c, Map schema,
      Collection requiredColumns) {
    Collection filtered = new HashSet();
    Iterator i = c.iterator();
    while (i.hasNext()) {
      Map m = (Map) i.next();
      Iterator properties = m.keySet().iterator();
      Map m2 = new HashMap();
      while (properties.hasNext()) {
        String key = (String) properties.next();
        Iterator schemaKeys =
            schema.keySet().iterator();
        while (schemaKeys.hasNext()) {
          String schemaKey = (String) schemaKeys.next();
          // Once a new name holds a value, no later column can replace it. So when two columns
          // match schema keys for the same new name, the column the key iteration reaches first
          // wins, and columns matching no schema key are dropped.
          if (!m2.containsKey(schema.get(schemaKey))) {
            if (key.matches(schemaKey)) {
              m2.put(schema.get(schemaKey),
                  m.get(key));
            }
          }
        }
      }

      if (requiredColumns.isEmpty()) {
        filtered.add(m2);
      } else {
        Collection mismatches =
            HttpMessenger.difference(m2.keySet(),
                requiredColumns);
        if (mismatches.isEmpty()) {
          filtered.add(m2);
        }
      }
    }
    return filtered;
  }

}
