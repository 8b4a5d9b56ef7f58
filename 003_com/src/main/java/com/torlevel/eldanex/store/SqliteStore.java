/*
 * Persists spaces in a SQL database through a ReceiveRuleController, and keeps three tables: one
 * row per space in the pageKeyColumn table, key/value attributes in the pageValueColumn table, and
 * per-user, per-device marks in tempTableName. The constructor creates or upgrades the schema
 * before any other call runs. Every query is built as a string with values passed through escape
 * or AccountManager.escapeQuotes. Row-returning queries go to AccountManager.fetchFromSource,
 * counts go to connection.countRules, and all other statements go to connection.disconnect.
 * Deleting a space also clears its attribute rows, its marks and its entries in the DataStore
 * cache.
 */
package com.torlevel.eldanex.store;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.RecordStore2;
import com.torlevel.eldanex.core.ResultPager;
import com.torlevel.eldanex.storage.ReceiveRuleController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements RecordStore2 by building statements from the table and keyword constants inherited
 * from SqlKeywords; most write methods swallow failures, so a caller sees no error when a
 * statement fails.
 */
public final class SqliteStore implements SqlKeywords, RecordStore2 {

    /**
     * Secondary store whose per-space data deleteRecord clears with five removal calls before it
     * drops the space row.
     */
    private DataStore cache;
    /**
     * Monitor for insertMessage only, so its look-up-then-insert sequence cannot interleave with
     * another insert on this instance.
     */
    private final Object lock = new Object();
    /**
     * Ids of spaces that deleteRecord is currently removing; it is checked and filled inside a
     * block synchronized on the collection itself, so the contains/add pair is atomic.
     */
    private Collection inProgress = Collections.synchronizedCollection(new HashSet());
    /**
     * Every statement and query in this class goes through this object.
     */
    private ReceiveRuleController connection;

    /**
     * Runs each schema statement in its own try block, so one failure (for example an ALTER the
     * database rejects) does not stop the later statements. Tables are created before the ALTER
     * and index statements that need them.
     */
    public SqliteStore(DataStore cache, ReceiveRuleController connection) {
        this.connection = connection;
        this.cache = cache;
        // Space table: ids up to 40 characters, owner up to 75, and type, created and owner
        // required.
        try {
            String statement =
                    createKeyword + " " + tableKeyword + " if not exists " + pageKeyColumn + " (" +
                    ProtocolKeys.spaceId + " " + varcharType + "(40) NOT NULL, " +
                    ProtocolKeys.parentSpaceId + " " + varcharType + "(40), " +
                    ProtocolKeys.owner + " " + varcharType + "(75) NOT NULL, " +
                    ProtocolKeys.subject + " " + longtextType + ", " +
                    ProtocolKeys.description + " " + longtextType + ", " +
                    ProtocolKeys.type + " " + tinyintType + " NOT NULL, " +
                    ProtocolKeys.created + " " + bigintType + "  NOT NULL, " +
                    ProtocolKeys.modified + " " + bigintType + ")";
            connection.disconnect(statement);
        }
        catch (Throwable e) {
        }

        // Attribute table holding any number of key/value rows per space id, with no uniqueness
        // constraint; setProperty avoids duplicate keys by looking up before it inserts.
        try {
            String statement =
                    createKeyword + " " + tableKeyword + " if not exists " + pageValueColumn + " (" +
                    ProtocolKeys.spaceId + " " + varcharType + "(40) NOT NULL, " +
                    ProtocolKeys.key + " " + longtextType + " NOT NULL, " +
                    ProtocolKeys.value + " " + longtextType + ")";
            connection.disconnect(statement);
        }
        catch (Exception e) {
        }

        // Mark table whose composite primary key on user, device and space allows at most one mark
        // per triple; setStatus also checks before inserting.
        try {
            String statement =
                    createKeyword + " " + tableKeyword + " if not exists " + tempTableName + " (" +
                    ProtocolKeys.spaceId + " " + varcharType + "(40), " +
                    ProtocolKeys.userId + " " + varcharType + "(75) , " +
                    ProtocolKeys.deviceId + " " + varcharType + "(40), primary key(" +
                    ProtocolKeys.userId + ", " + ProtocolKeys.deviceId + ", " + ProtocolKeys.spaceId + "))";
            connection.disconnect(statement);
        }
        catch (Exception e) {
        }

        // Adds the device column to a mark table that already exists without it; on a table
        // created by the statement above this is a no-op because of "if not exists".
        try {
                connection.disconnect(alterKeyword + "  " + tableKeyword + " " + tempTableName + " add if not exists " + ProtocolKeys.deviceId +
                        " " + varcharType + "(40)");
        }
        catch (Throwable e) {
        }



        // Index on space id to support the per-space lookups and deletes on the attribute table.
        try {
            connection.disconnect(createKeyword + " " + indexKeyword + " if not exists index_" + pageValueColumn + " on " + pageValueColumn + "(" +
                    ProtocolKeys.spaceId + ")");
        }
        catch (Exception e) {
        }



        // Index on (space id, user id) for the mark lookups in hasProperty, clearProperty and
        // findIdsByName.
        try {
                connection.disconnect(createKeyword + " " + indexKeyword + " if not exists index_" + tempTableName + " on " + tempTableName + "(" +
                        ProtocolKeys.spaceId + "," + ProtocolKeys.userId + ")");
        }
        catch (Exception e) {
        }



        // Adds the modified column to a space table that already exists without it, before the
        // index below refers to it.
        try {
                connection.disconnect(alterKeyword + "  " + tableKeyword + " " + pageKeyColumn + " add if not exists " + ProtocolKeys.modified +
                        " " + bigintType);
        }
        catch (Throwable e) {
        }

        // The suffixes "1" and "2" keep the two index names on the space table distinct.
        try {
            connection.disconnect(createKeyword + " " + indexKeyword + " if not exists index_" + pageKeyColumn + "1 on " + pageKeyColumn + "(" +
                    ProtocolKeys.spaceId + ")");
        }
        catch (Exception e) {
        }

        // Composite index on (type, modified) for queries that filter by type and read by
        // modification time.
        try {
            connection.disconnect(createKeyword + " " + indexKeyword + " if not exists index_" + pageKeyColumn + "2 on " + pageKeyColumn + "(" +
                    ProtocolKeys.type + "," + ProtocolKeys.modified + ")");
        }
        catch (Exception e) {
        }

        //delete duplicate rows, keeping the first one per space id and subject.
        try {
            // Uses the SQLite implicit _rowid_: if rows 3 and 7 share a space id and SUBJECT, MIN
            // keeps 3 and row 7 is deleted. Runs on every construction, before the parent index is
            // built.
            String statement = "DELETE FROM " + pageKeyColumn + " WHERE _rowid_ NOT IN " +
                    "(SELECT MIN(_rowid_) as _rowid_ FROM " + pageKeyColumn + 
                    " GROUP BY " + ProtocolKeys.spaceId + ",SUBJECT)";
            connection.disconnect(statement);
        }
        catch (Exception e) {
        }

        // Index on parentSpaceId for the parent/child joins in buildSelect and the count in
        // countMatches.
        try {
            connection.disconnect(createKeyword + " " + indexKeyword + " if not exists index_" + pageKeyColumn + "_" + ProtocolKeys.parentSpaceId +
                    " on " + pageKeyColumn + "(" + ProtocolKeys.parentSpaceId + ")");
        }
        catch (Exception e) {
        }

    }

    /**
     * Inserts a space row only if no row with the same id exists. It returns true on insert and
     * false if the id is already present, and throws RuntimeException when the insert statement
     * fails.
     */
    @Override
    public final boolean insertMessage(String parentSpaceId, String spaceId, String owner,
            String subject, String description,
            byte type, long timeCreated) {
        synchronized (lock) {
            // Ids longer than 40 characters are cut to their first 39, so a 45-character id is
            // stored as 39 characters; the parent id below gets the same treatment.
            if (spaceId.length() > 40) {
                spaceId = spaceId.substring(0, 39);
            }

            // A missing or empty parent defaults to the space itself, so a top-level space is its
            // own parent. countMatches counts such a row against its own id if its type is 6.
            if ((parentSpaceId == null) || (parentSpaceId.isEmpty())) {
                parentSpaceId = spaceId;
            }

            if ((parentSpaceId != null) && (parentSpaceId.length() > 40)) {
                parentSpaceId = parentSpaceId.substring(0, 39);
            }

            // getSummary returns an empty map when no row matches, which is the signal to insert;
            // the truncated id is the one looked up, so the check matches what will be stored.
            if (getSummary(spaceId).isEmpty()) {
                StringBuilder statement = new StringBuilder();
                statement.append("insert into " + pageKeyColumn);
                statement.append(" (" + ProtocolKeys.owner + ",");
                statement.append(ProtocolKeys.subject + ",");
                statement.append(ProtocolKeys.description);
                // parentSpaceId is never null at this point because of the default above, so the
                // parent column is always written.
                if (parentSpaceId != null) {
                    statement.append("," + ProtocolKeys.parentSpaceId);
                }
                statement.append("," + ProtocolKeys.spaceId + "," + ProtocolKeys.type + ","
                        + ProtocolKeys.created + "," + ProtocolKeys.modified + ")");
                statement.append(" ");
                statement.append(" VALUES (");
                // Owner, subject and description are quoted after escaping; a null here passes
                // through escapeQuotes unchanged by this method.
                statement.append("\'" + AccountManager.escapeQuotes(owner) + "\',");
                statement.append("\'" + AccountManager.escapeQuotes(subject) + "\',");
                statement.append("\'" + AccountManager.escapeQuotes(description) + "\'");
                if (parentSpaceId != null) {
                    statement.append(",\'" + escape(parentSpaceId) + "\'");
                }
                statement.append(",\'" + escape(spaceId) + "\',");
                // The byte type is written as a quoted literal, for example '6', into the tinyint
                // column.
                statement.append("\'" + type + "\',");
                statement.append(timeCreated + ",");
                // Modified starts equal to created; removeItem later moves it to the current time.
                statement.append( timeCreated + ")");

                try {
                    connection.disconnect(statement.toString());
                    return true;
                }
                catch (Throwable e) {
                    // Wraps the failure with the subject, id and cause message, releasing the lock
                    // as the exception leaves the synchronized block.
                    throw new RuntimeException("Unable to add space:" + subject + ", id:" +
                            spaceId + ", err:" + e.getMessage());
                }
            }
            else {
                return false;
            }
        }
    }

    /**
     * Builds the full query with buildSelect and hands it, with the page size, to a ResultPager on
     * the same connection.
     */
    @Override
    public final ResultPager createRecord(String keyword, Collection spaces, Collection blobIds, Map names, String order, boolean ascending,
            int pageSize, boolean selectShares) {
        return new ResultPager(connection, buildSelect(keyword, spaces, blobIds, names, order, ascending, selectShares), pageSize);
    }

    /**
     * Passes an empty set for spaces, null for blob ids and null for the keyword, so only the
     * attribute map adds WHERE conditions; because the keyword is null, the share union is never
     * added and whichDevice does not change the query.
     */
    @Override
    public final List findRecords(Map attributes, String order, boolean ascending, boolean whichDevice) {
        return AccountManager.fetchFromSource(buildSelect(null, new HashSet(), null, attributes, order, ascending, whichDevice), connection);
    }

    /**
     * Builds a select of the eight space columns. It adds a WHERE if any filter is present, then
     * joins up to four filter parts with " and ": search terms, type filter, column/value pairs
     * and attachment ids. It can also append a UNION branch for parents of matching shares, then
     * an optional ORDER BY over the whole result. spaces and names must be non-null; keyword and
     * blobIds may be null.
     */
    private String buildSelect(String keyword, Collection spaces, Collection blobIds, Map names, String order, boolean ascending,
            boolean selectShares) {
        StringBuilder select = new StringBuilder();
        select.append(selectKeyword + " ");
        select.append(ProtocolKeys.spaceId + ",");
        select.append(ProtocolKeys.parentSpaceId + ",");
        select.append(ProtocolKeys.owner + ",");
        select.append(ProtocolKeys.subject + ",");
        select.append(ProtocolKeys.description + ",");
        select.append(ProtocolKeys.type + ",");
        select.append(ProtocolKeys.created + ",");
        select.append(ProtocolKeys.modified + " ");
        select.append(fromKeyword + " " + pageKeyColumn + " ");

        // WHERE is written once if at least one filter will follow; the union clause below adds
        // its own WHERE and does not rely on this one.
        if (((keyword != null) && (!keyword.isEmpty())) || (!spaces.isEmpty()) || (!names.isEmpty()) ||
                ((blobIds != null) && (!blobIds.isEmpty()))) {
            select.append(whereKeyword + " ");

        }

        // A failure while adding search terms is ignored, which can leave a WHERE with no
        // condition after it.
        if ((keyword != null) && (!keyword.isEmpty())) {
            try {
                appendSearchTerms(select, keyword);
            }
            catch (Exception e) {
            }
        }
        // Each later part adds " and " only if some earlier part was written, so the first
        // condition never starts with a connector.
        if (!spaces.isEmpty()) {
            if ((keyword != null) && (!keyword.isEmpty())) {
                select.append(" and ");
            }
            select.append(typeFilter(spaces));
        }

        if (!names.isEmpty()) {
            if (((keyword != null) && (!keyword.isEmpty())) ||
                    (!spaces.isEmpty())) {
                select.append(" and ");
            }
            select.append(buildWhere(names));
        }

        // Keeps spaces that have at least one attribute row whose key is ProtocolKeys.lockKey and
        // whose value is one of the given ids; each id must be a String.
        if ((blobIds != null) && (!blobIds.isEmpty())) {
            if (((keyword != null) && (!keyword.isEmpty())) ||
                    (!spaces.isEmpty()) || (!names.isEmpty())) {
                select.append(" and ");
            }

            // The subquery refers to the outer space table by name to tie attribute rows to the
            // current space row.
            select.append(" " + existsKeyword + "(" + selectKeyword + " * " + fromKeyword + " " + pageValueColumn + " " + whereKeyword + " " +
                    pageKeyColumn + "." + ProtocolKeys.spaceId + "=" + pageValueColumn + "." +
                    ProtocolKeys.spaceId + " " + andKeyword + " (");
            Iterator iterator = blobIds.iterator();

            while (iterator.hasNext()) {
                String attachId = (String)iterator.next();
                // Because SQL AND binds tighter than OR, "key=k and value=a or key=k and value=b"
                // means either pair matches; the outer parentheses keep these ORs apart from the
                // other filters.
                select.append(" " + pageValueColumn + "." + ProtocolKeys.key + "='" + ProtocolKeys.lockKey + "' " + andKeyword +
                        " " + pageValueColumn + "." + ProtocolKeys.value + "='" + escape(attachId) + "'");

                if (iterator.hasNext()) {
                    select.append(" or ");
                }
            }

            select.append("))");
        }

        // With selectShares and a keyword, adds a UNION of spaces A that have a child B of type 6
        // whose subject or description matches the terms, so the result also includes parents of
        // matching shares. UNION also removes duplicate rows between the two branches.
        if (selectShares && (keyword != null) && (!keyword.isEmpty())) {
            select.append(" " + unionKeyword + " (" + 
                    selectKeyword + " A." + ProtocolKeys.spaceId + ",A." +
                    ProtocolKeys.parentSpaceId + ",A." + ProtocolKeys.owner + ",A." +
                    ProtocolKeys.subject + ",A." + ProtocolKeys.description + ",A." +
                    ProtocolKeys.type + ",A." + ProtocolKeys.created + ",A." + ProtocolKeys.modified);
            // The join links a child B to its parent A through B's parentSpaceId; only B's text is
            // searched.
            select.append(" " + fromKeyword + " " + pageKeyColumn + " as A join " +
                    pageKeyColumn + " as B on B." + ProtocolKeys.parentSpaceId + "=A." + ProtocolKeys.spaceId + " " +
                    whereKeyword + " B." + ProtocolKeys.type + "=6" + " " + andKeyword + " ");

            // Same term rules as appendSearchTerms, but applied to B's columns. "cat+dog" becomes
            // "cat dog", and each term must match (and); "cat dog" without a plus means any term
            // may match (or).
            String keyword2 = keyword.toLowerCase();
            boolean plus = false;
            if (keyword2.contains("+")) {
                plus = true;
                keyword2 = keyword2.replace("+", " ");
            }

            // Splitting on single spaces means two spaces in a row give an empty term, and LIKE
            // '%%' matches any non-null text.
            String[] terms = escape(keyword2).split(" ");
            Iterator iterator = Arrays.asList(terms).iterator();
            // The plus branch joins terms with " and ", the other with " or "; the iterator is
            // recreated before the else loop even though the first was not used.
            if (plus) {
                while (iterator.hasNext()) {
                    String term = (String)iterator.next();
                    select.append("(lower(B." + ProtocolKeys.subject + ") LIKE \'%" + term + "%\' or lower(B." +
                            ProtocolKeys.description + ") LIKE \'%" + term + "%\')");

                    if (iterator.hasNext()) {
                        select.append(" and ");
                    }
                }
            }
            else {
                iterator = Arrays.asList(terms).iterator();
                while (iterator.hasNext()) {
                    String term = (String)iterator.next();
                    select.append("(lower(B." + ProtocolKeys.subject + ") LIKE \'%" + term + "%\' or lower(B." +
                            ProtocolKeys.description + ") LIKE \'%" + term + "%\')");

                    if (iterator.hasNext()) {
                        select.append(" or ");
                    }
                }
            }

            select.append(") ");
        }

        // The order string is inserted as written, so it must be a column expression; the
        // direction applies to the whole union result.
        if (order != null) {
            select.append(" order by " + order + " " + ((ascending) ? ("asc") : ("desc")));
        }
        return select.toString();
    }

    /**
     * Despite the name, each element of ids is treated as a Byte type code by typeFilter, and rows
     * are sorted by subject.
     */
    @Override
    public final List findByIds(Collection ids) {
        String statement =
                selectKeyword + " * " + fromKeyword + " " + pageKeyColumn + " " + whereKeyword +
                " $TYPES order by " + ProtocolKeys.subject + " asc";
        statement = statement.replace("$TYPES", typeFilter(ids));
        return AccountManager.fetchFromSource(statement, connection);
    }

    /**
     * Returns spaces of the given types created between the two calendar instants; BETWEEN
     * includes both ends and the newest rows come first.
     */
    @Override
    public final List findByDateRange(Collection spaces, Calendar firstCal, Calendar lastCal) {
        // Times are epoch milliseconds, matching the created values that insertMessage writes; for
        // example, a calendar at 1970-01-01T00:00:01Z gives "1000".
        final String time1 = Long.toString(firstCal.getTime().getTime());
        final String time2 = Long.toString(lastCal.getTime().getTime());
        String statement =
                selectKeyword + " * " + fromKeyword + " " + pageKeyColumn + " " + whereKeyword + " " +
                "$TYPES and " + ProtocolKeys.created + " between $1 and $2 order by " +
                ProtocolKeys.created + " desc";
        statement = statement.replace("$TYPES", typeFilter(spaces));
        statement = statement.replace("$1", time1);
        statement = statement.replace("$2", time2);
        return AccountManager.fetchFromSource(statement, connection);
    }

    /**
     * Returns the first matching space row as a column map, or an empty map when none exists;
     * insertMessage and deleteRecord both use emptiness to test whether the space exists.
     */
    @Override
    public final Map getSummary(String spaceId) {
        String statement =
                selectKeyword + " * " + fromKeyword + " " + pageKeyColumn + " " + whereKeyword + " " +
                ProtocolKeys.spaceId + "= '$" + ProtocolKeys.spaceId + "'";
        statement = statement.replace("$" + ProtocolKeys.spaceId, escape(spaceId));
        List rows = AccountManager.fetchFromSource(statement, connection);

        // Only the first row is returned; the duplicate cleanup in the constructor keys on space
        // id plus subject, so it is not what makes the row unique.
        if (rows.isEmpty()) {
            return new HashMap(0);
        }
        else {
            return (Map)rows.get(0);
        }
    }

    /**
     * Removes a space and everything stored for it. A second call for the same id while one is
     * running returns at once instead of repeating the work; the id is released in finally even if
     * a step fails.
     */
    @Override
    public final void deleteRecord(String spaceId) {
        // The check and the add happen under one monitor, so two threads cannot both pass the
        // contains test for the same id.
        synchronized (inProgress) {
            //skip if this space is already being deleted
            if (inProgress.contains(spaceId)) {
                return;
            }

            //add this space to the in-progress list
            inProgress.add(spaceId);
        }

        // Every error in this block is swallowed; the caller gets no signal whether the delete
        // happened.
        try {
            //retrieve this space
            Map row = getSummary(spaceId);

            //delete its attributes and remote keys, then the space itself
            if ((row != null) && (!row.isEmpty())) {
                // Attribute rows and mark rows are each deleted in their own try, so a failure on
                // one table does not stop the rest.
                try {
                    String statement =
                            deleteKeyword + " " + fromKeyword + " " + pageValueColumn + " " + whereKeyword + " " +
                            ProtocolKeys.spaceId + "= '$" + ProtocolKeys.spaceId + "'";
                    connection.disconnect(statement.replace("$" + ProtocolKeys.spaceId, escape(spaceId)));
                }
                catch (Exception e) {

                }

                try {
                    String statement = deleteKeyword + " " + fromKeyword + " " + tempTableName + " " + whereKeyword + " " + ProtocolKeys.spaceId + "='$" +
                            ProtocolKeys.spaceId + "'";
                    connection.disconnect(statement.replace("$" + ProtocolKeys.spaceId, escape(spaceId)));
                }
                catch (Exception e) {

                }

                // Cache removals run before the space row is deleted; if one of them throws, the
                // space row stays and a later call finds it through getSummary and repeats the
                // cleanup.
                cache.removeEntries(spaceId);
                
                cache.removePages(spaceId);
                
                cache.removeProperties(spaceId);
                
                cache.removeIndex(spaceId);
                
                cache.removeMessages(spaceId);

                // The space row is deleted last so its presence shows that cleanup has not
                // finished.
                String statement =
                        deleteKeyword + " " + fromKeyword + " " + pageKeyColumn + " " + whereKeyword + " " +
                        ProtocolKeys.spaceId + "= '$" + ProtocolKeys.spaceId + "'";
                connection.disconnect(statement.replace("$" + ProtocolKeys.spaceId, escape(spaceId)));
            }
        }
        catch (Exception e) {
        }
        finally {
            //remove it from the in-progress list.
            inProgress.remove(spaceId);
        }
    }

    /**
     * Sets one column of a space row. field is placed unescaped as the column name, so it must be
     * a real column of the space table; the value is quoted after escaping, and failures are
     * ignored.
     */
    @Override
    public final void updateField(String spaceId, String field, String value) {
        try {
            // Quoting the value stores it as text even for numeric columns such as modified.
            final String statement =
                    updateKeyword + " " + pageKeyColumn + " set " + field + "=\'" + AccountManager.escapeQuotes(value) + "\' " + whereKeyword +
                    " " + ProtocolKeys.spaceId + " = \'" + escape(spaceId) + "\'";
            connection.disconnect(statement);
        }
        catch (Exception e) {
        }
    }

    /** 
     * Sets a key/value attribute of a space, inserting it if not present.
     * 
     * @param spaceId - space id
     * @param key - key
     * @param value - value
     */
    @Override
    public final void setProperty(String spaceId, String key, String value) {
        StringBuilder statement = new StringBuilder();
        // findValue returns null both when the key is absent and when the lookup fails, so either
        // case leads to an insert.
        String oldValue = findValue(spaceId, key);

        // Insert-or-update keeps one row per (space, key) as long as writes go through this
        // method; the two steps are not under a lock.
        if (oldValue == null) {
            statement.append("insert into " + pageValueColumn);
            statement.append(" (" + ProtocolKeys.spaceId + ",");
            statement.append(ProtocolKeys.key + ",");
            statement.append(ProtocolKeys.value + ")");
            statement.append(" ");
            statement.append(" VALUES ");
            statement.append("('" + escape(spaceId) + "',");
            statement.append("'" + escape(key) + "',");
            statement.append("'" + AccountManager.escapeQuotes(value) + "')");
        }
        else {
            statement.append(updateKeyword + " " + pageValueColumn + " set " + ProtocolKeys.value + "=\'" +
                    AccountManager.escapeQuotes(value) + "\' " + whereKeyword + " " + ProtocolKeys.spaceId + " = \'" +
                    escape(spaceId) + "\' and " + ProtocolKeys.key + " = \'" + escape(key) + "\'");
        }

        try {
            connection.disconnect(statement.toString());
        }
        catch (Exception e) {
        }
    }

    /** 
     * Gets the key/value attributes of a space.
     * 
     * @param spaceId1 space id
     * @return the attributes, empty if nothing found
     */
    @Override
    public final Map getDetails(String spaceId1) {
        try {
            String statement =
                    selectKeyword + " * " + fromKeyword + " " + pageValueColumn + " " + whereKeyword + " " +
                    ProtocolKeys.spaceId + "= '$" + ProtocolKeys.spaceId + "'";
            statement = statement.replace("$" + ProtocolKeys.spaceId, escape(spaceId1));
            List rows = AccountManager.fetchFromSource(statement, connection);

            if (rows.isEmpty()) {
                return new HashMap(0);
            }
            else {
                Map map = new HashMap();
                Iterator iterator = rows.iterator();

                while (iterator.hasNext()) {
                    Map row = (Map)iterator.next();
                    // Rows become key-to-value pairs; if the table holds two rows with the same
                    // key, the later one in row order overwrites the earlier one in the map.
                    map.put(row.get(ProtocolKeys.key), row.get(ProtocolKeys.value));
                }

                return map;
            }
        }
        catch (Exception e) {
            return new HashMap(0);
        }
    }

    /**
     * Returns the value of the first attribute row for (spaceId, key), or null when there is none
     * or the query throws; setProperty relies on null to choose insert over update.
     */
    private String findValue(String spaceId, String key) {
        try {
            String statement =
                    selectKeyword + " * " + fromKeyword + " " + pageValueColumn + " " + whereKeyword + " " +
                    ProtocolKeys.spaceId + "=\'" + escape(spaceId) + "\' " + andKeyword + " " +
                    ProtocolKeys.key + "=\'" + escape(key) + "\'";
            List rows = AccountManager.fetchFromSource(statement, connection);

            if (rows.isEmpty()) {
                return null;
            }
            else {
                Map row = (Map)rows.get(0);
                return (String)row.get(ProtocolKeys.value);
            }
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * No row is removed: it sets only the modified column of the space to the current time in
     * epoch milliseconds, and failures are ignored.
     */
    @Override
    public final void removeItem(String spaceId) {
        final Date now = new Date();

        //update modified info
        try {
            String statement =
                    updateKeyword + " " + pageKeyColumn + " set " + ProtocolKeys.modified + "=$" + ProtocolKeys.modified + " " + whereKeyword + " " +
                    ProtocolKeys.spaceId + " = '$" + ProtocolKeys.spaceId + "'";
            statement = statement.replace("$" + ProtocolKeys.spaceId, escape(spaceId));
            statement = statement.replace("$" + ProtocolKeys.modified, Long.toString(now.getTime()));
            connection.disconnect(statement);
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns up to 10 spaces, oldest created first, of the given types that are linked to an
     * entry row for the given user and device, either directly or through their parent. Spaces
     * that already have a mark for that user and device are left out.
     */
    @Override
    public final List findIdsByName(String spaceId, String deviceId, Collection types) {
        try {
            //select spaces with entries for the user and device that have no remote key yet
            String statement =
                    selectKeyword + " a.* " + fromKeyword + " " + pageKeyColumn + " as a, " + entryTableName + " as b" + " " + whereKeyword + " " +
                    "(a." + ProtocolKeys.spaceId + "=b." + ProtocolKeys.spaceId + " or a." + ProtocolKeys.parentSpaceId + "=b." +
                    ProtocolKeys.spaceId + ") and $TYPES and " + "b." + ProtocolKeys.userId + "=\'$" + ProtocolKeys.userId + "\' and " +
                    "b." + ProtocolKeys.deviceId + "=\'$" + ProtocolKeys.deviceId + "\' and " +
                    "not exists (SELECT * " + fromKeyword + " " + tempTableName + " as c " +
                    whereKeyword + " a." + ProtocolKeys.spaceId + "=c." + ProtocolKeys.spaceId + " and " +
                    "c." + ProtocolKeys.userId + " = \'$" + ProtocolKeys.userId + "\' and " +
                    "c." + ProtocolKeys.deviceId + "=\'$" + ProtocolKeys.deviceId + "\') order by a." + ProtocolKeys.created + " asc LIMIT 10";
            // The spaceId argument fills the user id placeholders in both the join and the NOT
            // EXISTS subquery.
            statement = statement.replace("$TYPES", typeFilter(types));
            // String.replace swaps every occurrence, so the two user placeholders and the two
            // device placeholders are each filled by a single call.
            statement = statement.replace("$" + ProtocolKeys.userId, escape(spaceId));
            statement = statement.replace("$" + ProtocolKeys.deviceId, escape(deviceId));
            return AccountManager.fetchFromSource(statement, connection);
        }
        catch (Exception e) {
            return new ArrayList(0);
        }
    }

    /**
     * Records a mark for (space, user, device) unless one exists; a null device is stored as
     * "default". A failure in the existence check is ignored and the insert is still tried, where
     * the primary key rejects a duplicate.
     */
    @Override
    public final void setStatus(String spaceId, String userId, String deviceId) {
        // Using "default" here means a later hasProperty with the same null device, which matches
        // any device through "%", finds this mark.
        String _deviceId = (deviceId == null) ? ("default") : (deviceId);
        try {
            if (hasProperty(spaceId, userId, _deviceId)) {
                return;
            }
        }
        catch (Exception e) {
        }

        StringBuilder statement = new StringBuilder();
        statement.append("insert into " + tempTableName);
        statement.append(" (" + ProtocolKeys.spaceId + ",");
        statement.append(ProtocolKeys.userId + ",");
        statement.append(ProtocolKeys.deviceId + ")");
        statement.append(" ");
        statement.append(" VALUES ");
        statement.append("('" + escape(spaceId) + "',");
        statement.append("'" + escape(userId) + "',");
        statement.append("'" + escape(_deviceId) + "')");

        try {
            connection.disconnect(statement.toString());
        }
        catch (Exception e) {
        }
    }

    @Override
    public final boolean hasProperty(String id, String userId, String _deviceId) {
        // A null device becomes the LIKE pattern "%", which matches every device value, so the
        // question becomes whether the user has a mark on this space on any device.
        String deviceId = (_deviceId == null) ? ("%") : (_deviceId);
        String statement =
                selectKeyword + " " + ProtocolKeys.userId + " " + fromKeyword + " " + tempTableName + " " +
                whereKeyword + " " +
                ProtocolKeys.spaceId + "=\'$" + ProtocolKeys.spaceId + "\' and " +
                ProtocolKeys.userId + "=\'$" + ProtocolKeys.userId + "\' and " +
                ProtocolKeys.deviceId + " LIKE \'$" + ProtocolKeys.deviceId + "\'";
        statement = statement.replace("$" + ProtocolKeys.userId, escape(userId));
        statement = statement.replace("$" + ProtocolKeys.spaceId, escape(id));
        statement = statement.replace("$" + ProtocolKeys.deviceId, escape(deviceId));
        return !AccountManager.fetchFromSource(statement, connection).isEmpty();
    }

    /**
     * Removes one exact mark; the device is compared with =, so a null device becomes the text
     * 'null' and matches no row stored as "default".
     */
    @Override
    public final void clearProperty(String spaceId, String userId, String deviceId) {
        try {
            String statement =
                    deleteKeyword + " " + fromKeyword + " " + tempTableName + " " + whereKeyword + " " +
                    ProtocolKeys.spaceId + "=\'$" + ProtocolKeys.spaceId + "\' and " +
                    ProtocolKeys.userId + "=\'$" + ProtocolKeys.userId + "\' and " +
                    ProtocolKeys.deviceId + "=\'$" + ProtocolKeys.deviceId + "\'";
            statement = statement.replace("$" + ProtocolKeys.spaceId, escape(spaceId));
            statement = statement.replace("$" + ProtocolKeys.userId, escape(userId));
            statement = statement.replace("$" + ProtocolKeys.deviceId, escape(deviceId));
            connection.disconnect(statement);
        }
        catch (Exception e) {
        }
    }

    /**
     * Runs one query for each pair of new item and filter; for example, 3 items and 2 filters give
     * 6 queries. Each query returns the distinct file rows with that item's file id whose space
     * has an entry for the filter's user and device.
     */
    @Override
    public final Collection filterNew(Collection filters, List newItems) {
        Collection out = new HashSet();
        try {
            String statement =
                    selectKeyword + " distinct b.* " + fromKeyword + " " + entryTableName + " as a, " + fileTableName + " as b" + " " +
                    whereKeyword + " " + "(a." + ProtocolKeys.spaceId + "=b." + ProtocolKeys.spaceId + " and " +
                    "a." + ProtocolKeys.userId + "=\'$USER\' and " + "a." + ProtocolKeys.deviceId + "=\'$DEVICE\') and " +
                    "($FILEIDS)";

            // Each item map must hold a String under ProtocolKeys.fileId; a wrong type stops the
            // loop, and the rows collected before the failure are still returned.
            Iterator iterator = newItems.iterator();
            while (iterator.hasNext()) {
                Map item = (Map)iterator.next();
                StringBuilder fileIds = new StringBuilder();
                fileIds.append("(");
                fileIds.append("b." + ProtocolKeys.fileId + " = \'" + escape((String)item.get(ProtocolKeys.fileId)) + "\'");
                fileIds.append(")");

                // A fresh copy of the template is filled for every filter, so placeholders
                // replaced for one filter do not carry over to the next.
                Iterator iterator2 = filters.iterator();
                while (iterator2.hasNext()) {
                    Map filter = (Map)iterator2.next();
                    String str = statement;
                    str = str.replace("$FILEIDS", fileIds.toString());
                    str = str.replace("$USER", escape((CharSequence)filter.get(ProtocolKeys.userId)));
                    str = str.replace("$DEVICE", escape((CharSequence)filter.get(ProtocolKeys.deviceId)));
                    // Results collect in a HashSet, so a row returned for several filters is kept
                    // once, since maps with equal entries are equal.
                    out.addAll(AccountManager.fetchFromSource(str, connection));
                }
            }
        }
        catch (Exception e) {
        }

        return out;
    }

    /**
     * count the spaces of type 6 whose parent is the given space.
     * @param id1 - the space id.
     * @return the number of such spaces, 0 on error
     */
   @Override
    public final int countMatches(String id1) {
        try {
            final String statement =
                    selectKeyword + " count(" + pageKeyColumn + "." + ProtocolKeys.spaceId + ") " + fromKeyword + " " +
                    pageKeyColumn + " " + whereKeyword + " " + pageKeyColumn + "." + ProtocolKeys.parentSpaceId + "=\'$" + ProtocolKeys.spaceId + "\' and " +
                    pageKeyColumn + "." + ProtocolKeys.type + "=6";
            // The count is run through countRules, not fetchFromSource, which returns an int
            // directly.
            return connection.countRules(statement.replace("$" + ProtocolKeys.spaceId, escape(id1)));
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * count the spaces of the given types whose flag attribute is 'false'.
     * @param types the space types to count
     * @return the number of matching spaces
     */
    @Override
    public final int countAll(Collection types) {
        // Restricts to the given type codes, then keeps spaces that have an attribute row with key
        // ProtocolKeys.flagKey and the literal text value 'false'; any other stored text, such as
        // 'False', is not counted.
        final String statement =
                "select count(*) from " +
                pageKeyColumn + " where " + typeFilter(types) + " and " +
                "exists(select * from " + pageValueColumn +
                " where " + ProtocolKeys.key + "=\'" + ProtocolKeys.flagKey + "\' and " +
                ProtocolKeys.value + "=\'" + "false" + "\' and " +
                pageKeyColumn + "." + ProtocolKeys.spaceId + "=" + pageValueColumn + "." + ProtocolKeys.spaceId + ")";
        return connection.countRules(statement);
    }

    /**
     * for the given column/value pairs, construct the where clause.
     * @param m column names mapped to their required values
     * @return the clause, empty if the map is empty
     */
    private static String buildWhere(Map m) {
        // Returns, for example, "(a='x' and b='y')" for a map of a to x and b to y, with pairs in
        // the map's iteration order; only values are escaped, while keys are used as column names.
        final StringBuilder where = new StringBuilder();

        if (!m.isEmpty()) {
            Iterator iterator = m.keySet().iterator();
            where.append("(");

            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                String value = (String)m.get(key);
                where.append(key + "=\'" + escape(value) + "\'");
                if (iterator.hasNext()) {
                    where.append(" and" + " ");
                }
            }

            where.append(")");
        }

        return where.toString();
    }

    /**
     * Turns a collection of Byte codes into an OR group, for example [1, 3] into "(type=1 or
     * type=3)" using the type column name; every element must be a Byte or the cast throws
     * ClassCastException.
     */
    private static String typeFilter(Collection types) {
        StringBuilder statement = new StringBuilder();
        statement.append("(");

        Iterator iterator = types.iterator();

        while (iterator.hasNext()) {
            Byte type = (Byte)iterator.next();
            statement.append(ProtocolKeys.type + "=" + type);

            if (iterator.hasNext()) {
                statement.append(" or ");
            }
        }

        statement.append(")");
        return statement.toString();
    }

    /**
     * Passes null through unchanged; concatenating that null into a statement produces the text
     * "null".
     */
    private static String escape(Object value) {
        return (value == null) ? null : AccountManager.escapeQuotes(value.toString());
    }

    /**
     * Appends the keyword conditions over subject and description, case-insensitively through
     * lower(). A "+" anywhere turns the search into match-all: "red+car" needs both "red" and
     * "car", while "red car" matches either.
     */
    private static void appendSearchTerms(StringBuilder where, String keyword) {
        String keyword2 = keyword.toLowerCase();
        boolean plus = false;
        if (keyword2.contains("+")) {
            plus = true;
            keyword2 = keyword2.replace("+", " ");
        }

        // Terms are escaped after lowering and splitting on plus, and LIKE wildcards such as % or
        // _ typed by the user keep their wildcard meaning.
        String[] terms = escape(keyword2).split(" ");
        Iterator iterator = Arrays.asList(terms).iterator();
        if (plus) {
            while (iterator.hasNext()) {
                String term = (String)iterator.next();
                where.append("(lower(" + ProtocolKeys.subject + ") LIKE \'%" + term + "%\' or lower(" +
                        ProtocolKeys.description + ") LIKE \'%" + term + "%\')");

                if (iterator.hasNext()) {
                    where.append(" and ");
                }
            }
        }
        else {
            iterator = Arrays.asList(terms).iterator();
            while (iterator.hasNext()) {
                String term = (String)iterator.next();
                where.append("(lower(" + ProtocolKeys.subject + ") LIKE \'%" + term + "%\' or lower(" +
                        ProtocolKeys.description + ") LIKE \'%" + term + "%\')");

                if (iterator.hasNext()) {
                    where.append(" or ");
                }
            }
        }

    }
}
