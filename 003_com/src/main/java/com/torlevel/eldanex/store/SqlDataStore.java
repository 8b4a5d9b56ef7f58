/*
 * Keeps message rows, per-file lock rows and folder index rows in SQL tables, building every
 * statement as a string and handing it to one ReceiveRuleController. The constructor creates the
 * tables and indexes first, and every other method assumes they exist. String values go through
 * literal or AccountManager.escapeQuotes before being placed inside single quotes, while column
 * names and numbers are appended as they are. Reads either go through
 * AccountManager.fetchFromSource into lists of row maps or are wrapped in a ResultPager. The
 * DataStore delegate supplies history updates, record lists and summaries that some methods fold
 * into their work.
 */
package com.torlevel.eldanex.store;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.MessageStore;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.ResultPager;
import com.torlevel.eldanex.storage.ReceiveRuleController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Takes the table names nameColumn, lockTableName, indexTableName, pageTableName, pageKeyColumn
 * and entryTableName from its interfaces, since none is declared in this class.
 */
public final class SqlDataStore implements MessageStore, SqlKeywords {
	
	/**
	 * Every statement, query and pager in this class goes through this one connection, which is
	 * only assigned in the constructor.
	 */
	private ReceiveRuleController connection;
	/**
	 * Other store used for work this class does not do itself: updateHistoryStatus after a
	 * status-24 insert, listRecords inside the search query and getSummary in listRange.
	 */
	private DataStore delegate;

    // space ids whose rows are currently being deleted
    private Collection pending;

    /**
     * Creates the schema before any other method can run. Each statement sits in its own try so
     * that one failing, for instance adding a primary key the table already has, does not stop the
     * ones after it. Tables are created before the indexes that name them.
     */
    public SqlDataStore(DataStore datastore, ReceiveRuleController connection) {
        // A synchronized view over a HashSet, so add and remove in deleteMessage are atomic across
        // threads and a space id is held at most once.
        pending = Collections.synchronizedCollection(new HashSet());
		this.connection = connection;
		this.delegate = datastore;
        // Message table with one row per (spaceId, fileId) pair, enforced by the composite primary
        // key; uriId is its only nullable column.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(SqlKeywords.createKeyword).append(" ").append(SqlKeywords.tableKeyword).append(" if not exists ").append(nameColumn).append(" (");
            builder.append(ProtocolKeys.spaceId).append(" ").append(SqlKeywords.varcharType).append("(40) NOT NULL,");
            builder.append(ProtocolKeys.fileId).append(" ").append(SqlKeywords.varcharType).append("(40) NOT NULL, ");
            builder.append(ProtocolKeys.fileName).append(" ").append(SqlKeywords.longtextType).append(" NOT NULL, ");
            builder.append(ProtocolKeys.length).append(" ").append(SqlKeywords.bigintType).append(" NOT NULL, ");
            builder.append(ProtocolKeys.uri).append(" ").append(SqlKeywords.longtextType).append(" NOT NULL, ");
            builder.append(ProtocolKeys.owner).append(" ").append(SqlKeywords.varcharType).append("(75) NOT NULL, ");
            builder.append(ProtocolKeys.status).append(" ").append(SqlKeywords.tinyintType).append(" NOT NULL, ");
            builder.append(ProtocolKeys.created).append(" ").append(SqlKeywords.bigintType).append(" NOT NULL, ");
            builder.append(ProtocolKeys.uriId).append(" ").append(SqlKeywords.varcharType).append("(40), ");
            builder.append("primary key(").append(ProtocolKeys.spaceId).append(", ").append(ProtocolKeys.fileId).append("))");
            // Every DDL statement is handed to connection.disconnect, the same call used below for
            // inserts, updates and deletes.
            this.connection.disconnect(builder.toString());
        } catch (Exception ignore) {
        }
        // Lock table keyed by (spaceId, fileId, name), so one file can hold several rows that
        // differ only by name; insertRow, updateRow, clearFolder and openPagerAt use it.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(SqlKeywords.createKeyword).append(" ").append(SqlKeywords.tableKeyword).append(" if not exists ").append(lockTableName).append(" (");
            builder.append(ProtocolKeys.spaceId).append(" ").append(SqlKeywords.varcharType).append("(40), ");
            builder.append(ProtocolKeys.fileId).append(" ").append(SqlKeywords.varcharType).append("(40), ");
            builder.append(ProtocolKeys.name).append(" ").append(SqlKeywords.varcharType).append("(40), ");
            builder.append(ProtocolKeys.created).append(" ").append(SqlKeywords.bigintType).append(", ");
            builder.append("primary key(").append(ProtocolKeys.spaceId).append(", ").append(ProtocolKeys.fileId).append(", ").append(ProtocolKeys.name).append("))");
            this.connection.disconnect(builder.toString());
        } catch (Exception ignore) {
        }
        // Brings a message table created without uriId up to date; insertMessage and updateStatus
        // always write uriId, so the column must exist before they run.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(SqlKeywords.alterKeyword).append("  ").append(SqlKeywords.tableKeyword).append(" ").append(nameColumn);
            builder.append(" add IF NOT EXISTS ").append(ProtocolKeys.uriId).append(" ").append(SqlKeywords.varcharType).append("(40)");
            this.connection.disconnect(builder.toString());
        } catch (Throwable ignore) {
        }
        // Adds the (spaceId, fileId) key to a message table that lacks one; any failure is ignored
        // and construction goes on.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(SqlKeywords.alterKeyword).append("  ").append(SqlKeywords.tableKeyword).append(" ").append(nameColumn);
            builder.append(" add primary key(").append(ProtocolKeys.spaceId).append(", ").append(ProtocolKeys.fileId).append(")");
            this.connection.disconnect(builder.toString());
        } catch (Throwable ignore) {
        }
        // Folder index table with no primary key, so repeated insertFull calls for the same
        // (spaceId, folderId) add separate rows and mapByTwoKeys returns only the first match.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(SqlKeywords.createKeyword).append(" ").append(SqlKeywords.tableKeyword).append(" if not exists ").append(indexTableName).append(" (");
            builder.append(ProtocolKeys.spaceId).append(" ").append(SqlKeywords.varcharType).append("(40), ");
            builder.append(ProtocolKeys.folderId).append(" ").append(SqlKeywords.varcharType).append("(40), ");
            builder.append(ProtocolKeys.uri).append(" ").append(SqlKeywords.longtextType).append(", ");
            builder.append(ProtocolKeys.count).append(" ").append(SqlKeywords.bigintType).append(", ");
            builder.append(ProtocolKeys.length).append(" ").append(SqlKeywords.bigintType).append(", ");
            builder.append(ProtocolKeys.modified).append(" ").append(SqlKeywords.bigintType).append(", ");
            builder.append(ProtocolKeys.status).append(" ").append(SqlKeywords.tinyintType).append(")");
            this.connection.disconnect(builder.toString());
        } catch (Exception ignore) {
        }
        // Index names are formed as index_ plus the table name plus a digit, e.g. index_<table>1,
        // so the three message-table indexes and the two index-table indexes stay distinct.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(SqlKeywords.createKeyword).append(" ").append(SqlKeywords.indexKeyword).append(" if not exists index_").append(nameColumn).append("1 on ").append(nameColumn).append("(").append(ProtocolKeys.spaceId).append(",").append(ProtocolKeys.uriId).append(")");
            this.connection.disconnect(builder.toString());
        } catch (Exception exception) {
        }
        // (status, owner) matches the status=21 and owner filters used by listRange and exists2.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(SqlKeywords.createKeyword).append(" ").append(SqlKeywords.indexKeyword).append(" if not exists index_").append(nameColumn).append("2 on ").append(nameColumn).append("(").append(ProtocolKeys.status).append(",").append(ProtocolKeys.owner).append(")");
            this.connection.disconnect(builder.toString());
        } catch (Exception exception) {
        }
        // (spaceId, status) matches listByStatus and the space and status filters of the search
        // query.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(SqlKeywords.createKeyword).append(" ").append(SqlKeywords.indexKeyword).append(" if not exists index_").append(nameColumn).append("3 on ").append(nameColumn).append("(").append(ProtocolKeys.spaceId).append(",").append(ProtocolKeys.status).append(")");
            this.connection.disconnect(builder.toString());
        } catch (Exception exception) {
        }
        // On the folder index table, (spaceId, status) matches openPagerByStatus.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(SqlKeywords.createKeyword).append(" ").append(SqlKeywords.indexKeyword).append(" if not exists index_").append(indexTableName).append("1 on ").append(indexTableName).append("(").append(ProtocolKeys.spaceId).append(",").append(ProtocolKeys.status).append(")");
            this.connection.disconnect(builder.toString());
        } catch (Exception exception) {
        }
        // (spaceId, folderId) matches the lookups, updates and deletes that name a single folder.
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(SqlKeywords.createKeyword).append(" ").append(SqlKeywords.indexKeyword).append(" if not exists index_").append(indexTableName).append("2 on ").append(indexTableName).append("(").append(ProtocolKeys.spaceId).append(",").append(ProtocolKeys.folderId).append(")");
            this.connection.disconnect(builder.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Inserts one message row and reports success as a boolean. Null key values are rejected
     * before the try with a RuntimeException that lists all four, because those columns are NOT
     * NULL. uri is not checked here, so a null uri fails inside the try at uri.getBytes and the
     * method returns false.
     */
    @Override
    public final boolean insertMessage(String spaceId, String fileId, String fileName, long length, String uri, long created, String owner, byte status) {
		if(spaceId == null || fileId == null || fileName == null || owner == null) {
			throw new RuntimeException(new StringBuilder("Invalid data.").append("spaceid:").append(spaceId).append(", fileid:").append(fileId).append(", name:").append(fileName).append(", owner:").append(owner).toString());
		}
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(insertKeyword).append(" into ").append(nameColumn);
			builder.append(" (").append(ProtocolKeys.spaceId).append(",").append(ProtocolKeys.fileId).append(",").append(ProtocolKeys.fileName).append(",").append(ProtocolKeys.length).append(",").append(ProtocolKeys.uri).append(",");
			builder.append(ProtocolKeys.owner).append(",").append(ProtocolKeys.status).append(",").append(ProtocolKeys.created).append(",").append(ProtocolKeys.uriId).append(")");
			// Text columns are wrapped in single quotes after escaping; length, status and created
			// go in as bare numbers.
			builder.append("  VALUES ").append("('").append(literal(spaceId)).append("',").append("'").append(literal(fileId)).append("',");
			builder.append("'").append(AccountManager.escapeQuotes(fileName)).append("',").append(length).append(",'");
			builder.append(AccountManager.escapeQuotes(uri)).append("',").append("'").append(literal(owner)).append("',").append(status).append(",").append(created);
			// nameUUIDFromBytes is deterministic, so the same uri string always gives the same
			// uriId, which lets updateStatus recompute it the same way; getBytes uses the platform
			// default charset.
			builder.append(",'").append(UUID.nameUUIDFromBytes(uri.getBytes()).toString()).append("')");
			connection.disconnect(builder.toString());
			// A row saved with status 24 also updates the delegate's history; if that call throws,
			// the method returns false even though the insert statement already went through.
			if(status == 24) {
				this.delegate.updateHistoryStatus(spaceId, fileId);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Rewrites status, uri, length and uriId of one (spaceId, fileId) row and stores modified in
	 * the created column. uriId is recomputed from the new uri exactly as insertMessage does, so
	 * the two stay in step. Unlike insertMessage, failures are rethrown wrapped in a
	 * RuntimeException rather than turned into a return value.
	 */
	@Override
	public final void updateStatus(String spaceId, String fileId, String uri, long length, byte status, long modified) {
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(SqlKeywords.updateKeyword).append(" ").append(nameColumn).append(" set ").append(ProtocolKeys.status).append("=").append(Byte.toString(status)).append(",").append(ProtocolKeys.uri).append(" ='").append(AccountManager.escapeQuotes(uri)).append("',").append(ProtocolKeys.length).append("=").append(length).append(",").append(ProtocolKeys.created).append("=").append(modified);
			builder.append(",").append(ProtocolKeys.uriId).append("='").append(UUID.nameUUIDFromBytes(uri.getBytes()).toString()).append("' ").append(SqlKeywords.whereKeyword).append(" ").append(ProtocolKeys.spaceId);
			builder.append(" = '").append(literal(spaceId)).append("' and ").append(ProtocolKeys.fileId).append(" = '").append(literal(fileId)).append("'");
			this.connection.disconnect(builder.toString());
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}
	
	/**
	 * Deletes every message row of one space; statement failures are swallowed.
	 */
	@Override
	public final void deleteMessage(String spaceId) {
		// While one call for a space id is running, a second call's add returns false and it
		// returns at once without deleting anything, so concurrent deletes of the same space
		// collapse into one.
		if(!pending.add(spaceId)) {
			return;
		}
		try {
            // The $-prefixed column name is a placeholder that String.replace swaps for the
            // escaped space id, giving a clause of the form column='value'.
            String sql = SqlKeywords.deleteKeyword + " " + SqlKeywords.fromKeyword +" " + nameColumn+" " + SqlKeywords.whereKeyword +" " + ProtocolKeys.spaceId +"='$" + ProtocolKeys.spaceId + "'";
			sql = sql.replace(new StringBuilder("$").append(ProtocolKeys.spaceId).toString(), literal(spaceId));
			connection.disconnect(sql);
		} catch (Exception ignore) {
			
		} finally {
			// Runs even after a failure, so the id is never left in pending and later deletes of
			// the same space still proceed.
			pending.remove(spaceId);
		}
	}
	
	/**
	 * Deletes the single message row for (spaceId, fileId), leaving the other rows of the space
	 * alone; errors are swallowed, so the caller cannot tell whether a row was removed.
	 */
	@Override
	public final void updateField(String spaceId, String fileId) {
		try {
			String sql = SqlKeywords.deleteKeyword + " " + SqlKeywords.fromKeyword +" " + nameColumn+" " + SqlKeywords.whereKeyword +" " + ProtocolKeys.spaceId +"='$" + ProtocolKeys.spaceId + "' and "+ ProtocolKeys.fileId +"='$"+ ProtocolKeys.fileId + "'";
			sql = sql.replace(new StringBuilder("$").append(ProtocolKeys.spaceId).toString(), literal(spaceId)).replace(new StringBuilder("$").append(ProtocolKeys.fileId).toString(), literal(fileId));
			connection.disconnect(sql);
		} catch (Exception ignore) {
		}
	}
	
	/**
	 * Returns all rows of one space sorted by the caller's column; orderedBy is placed into the
	 * SQL unescaped, so it has to be a column name, and ascended picks asc or desc.
	 */
	@Override
	public final List listByFolder(String spaceId, String orderedBy, boolean ascended) {
		String sql = SqlKeywords.selectKeyword + " * " + SqlKeywords.fromKeyword +" " + nameColumn+" " + SqlKeywords.whereKeyword +" " + ProtocolKeys.spaceId +"= '$" + ProtocolKeys.spaceId + "' order by $ORDERBY $ORDERASC";
		if(ascended) {
			sql = sql.replace(new StringBuilder("$").append(ProtocolKeys.spaceId).toString(), literal(spaceId)).replace("$ORDERBY", orderedBy).replace("$ORDERASC", "asc");
		} else {
			sql = sql.replace(new StringBuilder("$").append(ProtocolKeys.spaceId).toString(), literal(spaceId)).replace("$ORDERBY", orderedBy).replace("$ORDERASC", "desc");
		}
		// fetchFromSource returns the rows as a list; other methods here cast each element to a
		// Map of column to value.
		return AccountManager.fetchFromSource(sql, connection);
	}
	
	/**
	 * Counts the space's message rows through connection.countRules; any exception gives 0, so a
	 * failed query looks the same as an empty space.
	 */
	@Override
	public final int countMessages(String spaceId) {
		try {
            String sql = SqlKeywords.selectKeyword + " count(" + SqlDataStore.nameColumn+"." + ProtocolKeys.fileId +") " + SqlKeywords.fromKeyword +" " + SqlDataStore.nameColumn+" " + SqlKeywords.whereKeyword +" " + SqlDataStore.nameColumn+"." + ProtocolKeys.spaceId +"='$" + ProtocolKeys.spaceId + "'";
			sql = sql.replace(new StringBuilder("$").append(ProtocolKeys.spaceId).toString(), literal(spaceId));
			return connection.countRules(sql);
		} catch (Exception ignore) {
			return 0;
		}
	}

	// first page of the status-24 search, oldest first
	@Override
	public final List listPage(String spaceId, String searchText, String sipKey, int pageSize) {
		System.currentTimeMillis();
		try {
			// Status 24 with zero start and end dates means no date bounds; ordering by created
			// ascending gives oldest first, and only the first page is fetched. Any failure gives
			// an empty list.
			return openSearchPager(spaceId, searchText, sipKey, (byte) 24, pageSize, 0L, 0L, ProtocolKeys.created, true).nextPage();
		} catch (Exception e) {
			return new ArrayList(0);
		}
	}

	/**
	 * Rows of one space with the given status, oldest created first; hold is written as a decimal
	 * number, so 21 becomes status = 21.
	 */
	@Override
	public final List listByStatus(String spaceId, byte hold) {
        String sql = SqlKeywords.selectKeyword + " * " + SqlKeywords.fromKeyword +" " + nameColumn+" " + SqlKeywords.whereKeyword +" " + ProtocolKeys.spaceId +"= '$" + ProtocolKeys.spaceId + "' and " + ProtocolKeys.status +" = $" + ProtocolKeys.status + " order by " + ProtocolKeys.created + " asc";
		sql = sql.replace(new StringBuilder("$").append(ProtocolKeys.spaceId).toString(), literal(spaceId)).replace(new StringBuilder("$").append(ProtocolKeys.status).toString(), Byte.toString(hold));
		return AccountManager.fetchFromSource(sql, connection);
	}

	/**
	 * Pages over the messages of every space whose parentSpaceId in the pageKeyColumn table equals
	 * spaceId, so the given id acts as a parent id; rows are ordered by created in the requested
	 * direction.
	 */
	@Override
	public final ResultPager openPagerFrom(String spaceId, long pageSize, boolean ascended) {
		String sql = SqlKeywords.selectKeyword + " * " + SqlKeywords.fromKeyword +" " + nameColumn+" " + SqlKeywords.whereKeyword +" " + ProtocolKeys.spaceId +" IN (" + SqlKeywords.selectKeyword +" " + ProtocolKeys.spaceId +" " + SqlKeywords.fromKeyword +" " + SqlDataStore.pageKeyColumn+" " + SqlKeywords.whereKeyword +" " + ProtocolKeys.parentSpaceId +"='" + literal(spaceId) + "') order by " + ProtocolKeys.created + (ascended ? " asc" : " desc");
		return new ResultPager(connection, sql, pageSize);
	}

	/**
	 * Finds the first message row with this exact uri among the child spaces of spaceId, using the
	 * same parentSpaceId subquery as openPagerFrom. No match or any error yields an empty map, so
	 * the result is never null.
	 */
	@Override
	public final Map mapByPair(String spaceId, String uri) {
        String sql = SqlKeywords.selectKeyword + " * " + SqlKeywords.fromKeyword +" " + nameColumn  + " " + SqlKeywords.whereKeyword +" " + ProtocolKeys.uri +"='" + AccountManager.escapeQuotes(uri) + "'" + " " + andKeyword +" " + ProtocolKeys.spaceId +" IN (" + SqlKeywords.selectKeyword + " " + ProtocolKeys.spaceId +" " + SqlKeywords.fromKeyword +" " + SqlDataStore.pageKeyColumn+" " + SqlKeywords.whereKeyword +" " + ProtocolKeys.parentSpaceId +"='" + literal(spaceId) + "')";
		try {
			List list = AccountManager.fetchFromSource(sql, connection);
			if(list.isEmpty()) {
				return new HashMap(0);
			} 
			return (Map)list.get(0);
		} catch (Exception e) {
			return new HashMap(0);
		}
	}

    /**
     * Unordered pager over all message rows of one space.
     */
    @Override
    public final ResultPager openPager(String spaceId, long pageSize) {
        String sql = SqlKeywords.selectKeyword + " * " + SqlKeywords.fromKeyword +" " + nameColumn+" " + SqlKeywords.whereKeyword +" " + ProtocolKeys.spaceId +"= '" + literal(spaceId)  + "'";
        return new ResultPager(connection, sql, pageSize);
    }

	/**
	 * Builds one of three queries chosen by holdOrOut: 2 filters the message table only by space
	 * and dates, 24 and 21 join messages to pageKeyColumn and add text filters through EXISTS and
	 * NOT EXISTS subqueries, and 26 and 23 read pageTableName directly. Any other value leaves the
	 * builder empty and the pager receives an empty string. A null spaceId drops the space filter,
	 * and 0 for startDate or endDate means no bound on that side; startDate is exclusive and
	 * endDate inclusive.
	 */
	@Override
	public final ResultPager openSearchPager(String spaceId, String searchText, String sipKey, byte holdOrOut, long pageSize, long startDate, long endDate, String orderedBy, boolean ascended) {
		StringBuilder builder = new StringBuilder();
		// Each optional clause picks where or and depending on whether an earlier clause was
		// written: with spaceId null, startDate 100 and endDate 200 the tail reads where
		// created>100 and created<=200.
		if(holdOrOut == 2) {
			builder.append(selectKeyword).append(" * ").append(fromKeyword).append(" ").append(nameColumn);
			if(spaceId != null) {
				builder.append(" ").append(whereKeyword).append(" ").append(nameColumn).append(".").append(ProtocolKeys.spaceId).append("='").append(literal(spaceId)).append("'");
			}
			if(startDate != 0l) {
                builder.append(" ").append(spaceId != null ? andKeyword : whereKeyword).append(" ").append(nameColumn).append(".").append(ProtocolKeys.created).append(">").append(startDate);
			}
			if(endDate != 0l) {
                builder.append(" ").append(spaceId != null || startDate != 0l ? andKeyword : whereKeyword).append(" ").append(nameColumn).append(".").append(ProtocolKeys.created).append("<=").append(endDate);
			}
			if(orderedBy != null) {
				// orderedBy is prefixed with the table name, so it has to name a column of that
				// table.
				builder.append(" order by ").append(nameColumn).append(".").append(orderedBy).append(ascended ? " asc" : " desc");
			}
		} else if(holdOrOut == 24 || holdOrOut == 21) {
			// Comma join with pageKeyColumn on equal spaceId, so only messages whose space has a
			// row there are returned.
			builder.append(selectKeyword).append(" * ").append(fromKeyword).append(" ").append(nameColumn).append(",").append(pageKeyColumn);
			builder.append(" ").append(whereKeyword).append(" ");
			builder.append(nameColumn).append(".").append(ProtocolKeys.spaceId).append("=").append(pageKeyColumn).append(".").append(ProtocolKeys.spaceId);
			builder.append(" ").append(andKeyword).append(" ").append(nameColumn).append(".").append(ProtocolKeys.status).append("=").append(holdOrOut);
			if(spaceId != null) {
				builder.append(" ").append(andKeyword).append(" ").append(nameColumn).append(".").append(ProtocolKeys.spaceId).append("='").append(literal(spaceId)).append("'");	
			}
			
			// listRecords is asked with the possibly null spaceId; the EXISTS block is added only
			// when it returns records, otherwise the entry-table name and text filters are skipped
			// entirely.
			List records = this.delegate.listRecords(spaceId);
			if(!records.isEmpty()) {
				builder.append(" ").append(andKeyword).append(" ").append(existsKeyword).append("(");
				builder.append(selectKeyword).append(" * ").append(fromKeyword).append(" ").append(entryTableName).append(" ").append(whereKeyword).append(" ");
				// With a space id the subquery checks that space's entries; without one it
				// correlates on the outer message row's spaceId.
				if(spaceId != null) {
					builder.append(" ").append(entryTableName).append(".").append(ProtocolKeys.spaceId).append("='").append(literal(spaceId)).append("'");	
				} else {
					builder.append(" ").append(entryTableName).append(".").append(ProtocolKeys.spaceId).append("=").append(nameColumn).append(".").append(ProtocolKeys.spaceId);
				}
				
				// A sipKey of % is treated as no name filter, since LIKE '%' would match every
				// non-null name anyway.
				if(sipKey != null && !sipKey.equalsIgnoreCase("%")) {
					builder.append(" ").append(andKeyword).append(" ").append(entryTableName).append(".").append(ProtocolKeys.name).append(" LIKE '").append(literal(sipKey)).append("'");
				}
				// searchText narrows entries only when there is no sipKey, so a given sipKey takes
				// precedence over the text in this subquery.
				if(sipKey == null && searchText != null) {
					builder.append(" ").append(andKeyword).append(" ");
					builder.append(" ").append(entryTableName).append(".").append(ProtocolKeys.text).append(" LIKE '").append(literal(searchText)).append("'");
				}
				builder.append(")");
			}
            // Always added in this branch: it excludes messages that have a page row for the same
            // fileId whose text matches searchText and, when given, whose name matches sipKey; the
            // space condition is fixed or correlated as in the EXISTS block.
            builder.append(" ").append(andKeyword).append(" ").append(notKeyword).append(" ").append(existsKeyword).append("(");
            builder.append(selectKeyword).append(" ").append(ProtocolKeys.spaceId).append(",").append(ProtocolKeys.fileId).append(",").append(ProtocolKeys.text).append(",").append(ProtocolKeys.name);
            builder.append(" ").append(fromKeyword).append(" ").append(pageTableName).append(" ").append(whereKeyword).append(" ").append(pageTableName).append(".").append(ProtocolKeys.fileId).append("=").append(nameColumn).append(".").append(ProtocolKeys.fileId);

            builder.append(" ").append(andKeyword).append(" ").append(pageTableName).append(".").append(ProtocolKeys.text).append(" LIKE '").append(literal(searchText)).append("'");
            if(sipKey != null && !sipKey.equalsIgnoreCase("%")) {
                builder.append(" ").append(andKeyword).append(" ").append(pageTableName).append(".").append(ProtocolKeys.name).append(" LIKE '").append(literal(sipKey)).append("'");
            }
            if(spaceId != null) {
                builder.append(" ").append(andKeyword).append(" ").append(pageTableName).append(".").append(ProtocolKeys.spaceId).append("='").append(literal(spaceId)).append("'");
            } else {
                builder.append(" ").append(andKeyword).append(" ").append(pageTableName).append(".").append(ProtocolKeys.spaceId).append("=").append(nameColumn).append(".").append(ProtocolKeys.spaceId);
            }
            builder.append(")");

			// Date bounds here always use and, because the where clause was already opened by the
			// join condition.
			if(startDate != 0l) {
                builder.append(" ").append(andKeyword).append(" ").append(nameColumn).append(".").append(ProtocolKeys.created).append(">").append(startDate);
			}
			if(endDate != 0) {
                builder.append(" ").append(andKeyword).append(" ").append(nameColumn).append(".").append(ProtocolKeys.created).append("<=").append(endDate);
			}
			if(orderedBy != null) {
				builder.append(" order by ").append(nameColumn).append(".").append(orderedBy).append(ascended ? " asc" : " desc");
			}
		} else if(holdOrOut == 26 || holdOrOut == 23) {
			// Reads pageTableName alone, so these statuses return page rows rather than message
			// rows; where is always followed by the status test, so every later clause uses and.
			builder.append(selectKeyword).append("  * ").append(fromKeyword).append(" ").append(pageTableName).append(" ").append(whereKeyword);
			builder.append(" ").append(pageTableName).append(".").append(ProtocolKeys.status).append("=").append(holdOrOut);
			if(spaceId != null) {
				builder.append(" ").append(andKeyword).append(" ").append(pageTableName).append(".").append(ProtocolKeys.spaceId).append("='").append(literal(spaceId)).append("'");	
			}
			if(searchText != null) {
				builder.append(" ").append(andKeyword).append(" ");
				builder.append(" ").append(pageTableName).append(".").append(ProtocolKeys.text).append(" LIKE '").append(literal(searchText)).append("'");
			}
			if(startDate != 0l) {
                builder.append(" ").append(andKeyword).append(" ").append(pageTableName).append(".").append(ProtocolKeys.created).append(">").append(startDate);
			}
			if(endDate != 0l) {
                builder.append(" ").append(andKeyword).append(" ").append(pageTableName).append(".").append(ProtocolKeys.created).append("<=").append(endDate);
			}
			if(orderedBy != null) {
				builder.append(" order by ").append(pageTableName).append(".").append(orderedBy).append(ascended ? " asc" : " desc");
			}
		}
		return new ResultPager(connection, builder.toString(), pageSize);
	}

	/**
	 * First message row of a space whose colname column equals rowValue; colname goes in unescaped
	 * as a column name while rowValue is escaped and quoted. An empty map comes back when nothing
	 * matches or the query fails.
	 */
	@Override
	public final Map mapByKey(String spaceId, String colname, String rowValue) {
        String sql = SqlKeywords.selectKeyword + " * " + SqlKeywords.fromKeyword +" " + nameColumn+" " + SqlKeywords.whereKeyword +" " + ProtocolKeys.spaceId +"='" + literal(spaceId) + "' and " + colname +"='" + literal(rowValue)  + "'";
		try {
			List list = AccountManager.fetchFromSource(sql, connection);
			if(list.isEmpty()) {
				return new HashMap(0);
			} 
			return (Map)list.get(0);
		} catch (Exception e) {
			return new HashMap(0);
		}
	}

	/**
	 * Returns up to limit status-21 rows owned by owner whose space has an entry named linkKey,
	 * then copies each space's subject from the delegate's summary into every row. Rows are
	 * changed in place and the same list is returned.
	 */
	@Override
	public final List listRange(String owner, String linkKey, int limit) {
        String sql = SqlKeywords.selectKeyword + " * " + SqlKeywords.fromKeyword +" " + nameColumn + " as A " + SqlKeywords.whereKeyword + " A." + ProtocolKeys.status + "=21 and A." + ProtocolKeys.owner + "='$" + ProtocolKeys.owner + "' and EXISTS(";
        sql += SqlKeywords.selectKeyword + " * " + SqlKeywords.fromKeyword + " " + entryTableName+" as B " + SqlKeywords.whereKeyword + " B." + ProtocolKeys.spaceId + "=A." + ProtocolKeys.spaceId + " and B." + ProtocolKeys.name + "='$" + ProtocolKeys.name + "') limit " + limit;
		// Placeholders are replaced owner first, then name, each with its escaped value; limit is
		// appended as a plain int.
		sql = sql.replace(new StringBuilder("$").append(ProtocolKeys.owner).toString(), literal(owner)).replace(new StringBuilder("$").append(ProtocolKeys.name).toString(), literal(linkKey));
		List list = AccountManager.fetchFromSource(sql, connection);
		// summaries cached per space id for this call
		Map map = new HashMap();
		for(Iterator iterator = list.iterator(); iterator.hasNext(); ) {
			Map map2 = (Map)iterator.next();
			Map map3 = (Map)map.get(map2.get(ProtocolKeys.spaceId));
			// An empty cached summary is fetched again, so only spaces with a non-empty summary
			// are looked up once: three rows of such a space cost one getSummary call, not three.
			if(map3 == null || map3.isEmpty()) {
				map3 = this.delegate.getSummary((String)map2.get(ProtocolKeys.spaceId));
				map.put(map2.get(ProtocolKeys.spaceId), map3);
			}
			// Every row gets a subject entry, set to whatever the summary holds under that key.
			map2.put(ProtocolKeys.subject, map3.get(ProtocolKeys.subject));
		}
		// The cache lives only for this call; clearing it drops the summary maps once their
		// subjects have been copied.
		map.clear();
		return list;
	}

	/**
	 * Same query as listRange with limit 1, reporting only whether any row matched.
	 */
	@Override
	public final boolean exists2(String owner, String linkKey) {
		String sql = SqlKeywords.selectKeyword + " * " + SqlKeywords.fromKeyword +" " + nameColumn + " as A " + SqlKeywords.whereKeyword + " A." + ProtocolKeys.status + "=21 and A." + ProtocolKeys.owner + "='$" + ProtocolKeys.owner + "' and EXISTS(";
		sql += SqlKeywords.selectKeyword + " * " + SqlKeywords.fromKeyword + " " + entryTableName+" as B " + SqlKeywords.whereKeyword + " B." + ProtocolKeys.spaceId + "=A." + ProtocolKeys.spaceId + " and B." + ProtocolKeys.name + "='$" + ProtocolKeys.name + "') limit 1";
		sql = sql.replace(new StringBuilder("$").append(ProtocolKeys.owner).toString(), literal(owner)).replace(new StringBuilder("$").append(ProtocolKeys.name).toString(), literal(linkKey));
		List list = AccountManager.fetchFromSource(sql, connection);
		return !list.isEmpty();
	}

	/**
	 * Adds one lock row; a duplicate (spaceId, fileId, name) would violate the primary key and,
	 * like any other failure, is ignored.
	 */
	@Override
	public final void insertRow(String spaceId, String fileId, String name, long createdOn) {
        StringBuilder builder = new StringBuilder();
        builder.append(SqlKeywords.insertKeyword).append(" into ").append(lockTableName);
        builder.append(" (").append(ProtocolKeys.spaceId).append(",").append(ProtocolKeys.fileId).append(",").append(ProtocolKeys.name).append(",").append(ProtocolKeys.created).append(")");
        builder.append("  VALUES ");
        builder.append("('").append(literal(spaceId)).append("',").append("'").append(literal(fileId)).append("',").append("'").append(literal(name)).append("',").append(createdOn).append(")");
        try {
            connection.disconnect(builder.toString());
        } catch (Exception exception) {
        }
	}

	/**
	 * Deletes every lock row of the space, whatever its fileId or name.
	 */
	@Override
	public final void clearFolder(String spaceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(SqlKeywords.deleteKeyword).append(" ").append(SqlKeywords.fromKeyword).append(" ").append(lockTableName).append(" ").append(SqlKeywords.whereKeyword).append(" ");
        builder.append(ProtocolKeys.spaceId).append("='").append(literal(spaceId)).append("'");
        try {
            connection.disconnect(builder.toString());
        } catch (Exception exception) {
        }
	}

	/**
	 * Removes exactly the lock row that matches all three key columns; failures are ignored.
	 */
	@Override
	public final void updateRow(String spaceId, String fileId, String name) {
        StringBuilder builder = new StringBuilder();
        builder.append(SqlKeywords.deleteKeyword).append(" ").append(SqlKeywords.fromKeyword).append(" ").append(lockTableName).append(" ").append(SqlKeywords.whereKeyword).append(" ");
        builder.append(ProtocolKeys.spaceId).append("='").append(literal(spaceId)).append("' ").append(SqlKeywords.andKeyword);
        builder.append(" ").append(ProtocolKeys.fileId).append("='").append(literal(fileId)).append("' ");
        builder.append(" ").append(SqlKeywords.andKeyword).append("  ").append(ProtocolKeys.name).append("='").append(literal(name)).append("'");
        try {
            connection.disconnect(builder.toString());
        } catch (Exception exception) {
        }
	}

	/**
	 * Pages lock rows whose name column equals the given value, across all spaces and files, with
	 * no order set.
	 */
	@Override
	public final ResultPager openPagerAt(String parentSpaceId, int pageSize) {
        StringBuilder builder = new StringBuilder();
        builder.append(SqlKeywords.selectKeyword).append(" *  ").append(SqlKeywords.fromKeyword).append(" ").append(lockTableName).append(" ");
        builder.append(SqlKeywords.whereKeyword).append(" ").append(ProtocolKeys.name).append("='").append(literal(parentSpaceId)).append("'");

		return new ResultPager(connection, builder.toString(), pageSize);
	}
	
	/**
	 * Adds a folder index row; with no key on the table, calling it twice for one folder stores
	 * two rows. Errors are ignored.
	 */
	@Override
	public final void insertFull(String spaceId, String folderId, String uri, long count, long length, long modified, byte status) {
		try {
            StringBuilder builder = new StringBuilder();
            builder.append(SqlKeywords.insertKeyword).append(" into ").append(indexTableName);
            builder.append(" (").append(ProtocolKeys.spaceId).append(",").append(ProtocolKeys.folderId).append(",").append(ProtocolKeys.uri).append(",");
            builder.append(ProtocolKeys.count).append(",").append(ProtocolKeys.length).append(",").append(ProtocolKeys.modified).append(",").append(ProtocolKeys.status).append(")");
            builder.append("  VALUES ").append("('").append(literal(spaceId)).append("',").append("'").append(literal(folderId)).append("',");
            builder.append("'").append(AccountManager.escapeQuotes(uri)).append("',").append(count).append(",").append(length).append(",");
			builder.append(modified).append(",").append(status).append(")");
			connection.disconnect(builder.toString());
        } catch (Exception exception) {
        }
	}

	/**
	 * Drops every index row of a space, across all folder ids.
	 */
	@Override
	public final void purgeFolder(String spaceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(SqlKeywords.deleteKeyword).append(" ").append(SqlKeywords.fromKeyword).append(" ").append(indexTableName).append(" ").append(SqlKeywords.whereKeyword).append(" ");
        builder.append(ProtocolKeys.spaceId).append("='").append(literal(spaceId)).append("'");
        try {
            connection.disconnect(builder.toString());
        } catch (Exception exception) {
        }
	}

	/**
	 * Drops the index rows of one folder in one space.
	 */
	@Override
	public final void removeFolder(String spaceId, String folderId) {
        StringBuilder builder = new StringBuilder();
        builder.append(SqlKeywords.deleteKeyword).append(" ").append(SqlKeywords.fromKeyword).append(" ").append(indexTableName).append(" ").append(SqlKeywords.whereKeyword).append(" ");
        builder.append(ProtocolKeys.spaceId).append("='").append(literal(spaceId)).append("' ").append(SqlKeywords.andKeyword);
        builder.append(" ").append(ProtocolKeys.folderId).append("='").append(literal(folderId)).append("'");
        try {
            connection.disconnect(builder.toString());
        } catch (Exception exception) {
        }
	}
	
	/**
	 * Builds the set list from the map: each key is used as a column name, String values are
	 * escaped and quoted, and anything else is appended through its string form. A map holding
	 * count=3 and uri=x gives count=3,uri='x' in the map's iteration order. Only rows of the given
	 * space and folder change; errors are ignored.
	 */
	@Override
	public final void updateMap(String spaceId, String folderId, Map map) {
		try {
            StringBuilder builder = new StringBuilder();
            builder.append(SqlKeywords.updateKeyword).append(" ").append(indexTableName).append(" set ");
			for(Iterator iterator = map.keySet().iterator(); iterator.hasNext(); ) {
				String key = (String) iterator.next();
				Object val = map.get(key);
				builder.append(key).append("=");
				if(val instanceof String) {
					builder.append("'").append(literal((String) val)).append("'");
				} else {
					builder.append(val);
				}
				// The comma is added only while more keys follow, so the last assignment is not
				// followed by one.
				if(iterator.hasNext()) {
					builder.append(",");
				}
			}
			builder.append(" ").append(whereKeyword).append(" ").append(ProtocolKeys.spaceId).append("='").append(literal(spaceId)).append("' ").append(andKeyword).append(" ").append(ProtocolKeys.folderId).append("='").append(literal(folderId)).append("'");
			connection.disconnect(builder.toString());
        } catch (Exception exception) {
        }
	}

    /**
     * First index row for the space and folder, or an empty map when none exists or the query
     * fails.
     */
    @Override
    public final Map mapByTwoKeys(String spaceId, String folderId) {
        StringBuilder builder = new StringBuilder();
        builder.append(SqlKeywords.selectKeyword).append(" *  ").append(SqlKeywords.fromKeyword).append(" ").append(indexTableName).append(" ");
        builder.append(SqlKeywords.whereKeyword).append(" ").append(ProtocolKeys.spaceId).append("='").append(literal(spaceId)).append("' ");
        builder.append(SqlKeywords.andKeyword).append(" ").append(ProtocolKeys.folderId).append("='").append(literal(folderId)).append("'");
        try {
            List list = AccountManager.fetchFromSource(builder.toString(), connection);
            if(list.isEmpty()) {
                return new HashMap(0);
            }
            return (Map)list.get(0);
        } catch (Exception e) {
            return new HashMap(0);
        }
    }

    /**
     * Index rows of a space with the given status, paged with a fixed size of 10 rather than a
     * size from the caller.
     */
    @Override
    public final ResultPager openPagerByStatus(String spaceId, byte hold) {
        StringBuilder builder = new StringBuilder();
        builder.append(SqlKeywords.selectKeyword).append("  * ").append(" ").append(fromKeyword).append(" ").append(indexTableName);
        builder.append(" ").append(whereKeyword).append(" ").append(ProtocolKeys.spaceId).append("='").append(literal(spaceId)).append("' ").append(andKeyword).append(" ").append(ProtocolKeys.status).append("=").append(hold);
        return new ResultPager(connection, builder.toString(), 10);
    }

    /**
     * Escapes quotes through AccountManager.escapeQuotes; a null value is returned as is without
     * calling it.
     */
    private static String literal(String value) {
        return value == null ? null : AccountManager.escapeQuotes(value);
    }
}
